/*
 * Builds and parses a request for a share's history: a nested ShareID followed by levels, mode and
 * limit, all under version 28. write prefixes the magic number. If this thread has no cached
 * version, it picks one from the magic arguments and writes it as a byte. read consumes that byte
 * only while its thread cache is 0. resetState clears both this cache and the ShareID thread state
 * so that send starts each message afresh.
 */
package app.data.model;

/**
 * Requests a history for a share
 */
public class HistoryRequest extends ProtocolMessage
{
    /**
     * Static, so all instances on a thread share one cached version.
     */
    protected static ThreadVersions tickVersions = new ThreadVersions();
    
    public static final short LEGACY_MAGIC_NUMBER = 0x004f;
    /**
     * 0x0033 equals MAGIC, which is 51.
     */
    public static final short MAGIC_NUMBER = 0x0033;

    static void resetState(Thread thread)
    {
        if (thread == null)
        {
            thread = Thread.currentThread();
        }

        tickVersions.resetVersion(thread);
        
        // The nested ShareID keeps its own per-thread state, which has to be cleared together with
        // this one.
        ShareID.clearThreadState(thread);
    }
    
    public ShareID order = new ShareID();
    public short levels;
    public byte mode;
    public int limit;

    public static final short MAGIC = 51;
    @Override
    public short getMagicNumber()
    {
        return MAGIC_NUMBER;
    }
    
    public void read(NetworkReader reader, 
                     ProgressListener progressListener, 
                     Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        try
        {
            if (thread == null)
            {
                thread = Thread.currentThread();
            }

            byte objectVersion;

            objectVersion = tickVersions.getVersion(thread);

            if (objectVersion == 0)
            {
                objectVersion = reader.readByte();

                tickVersions.setVersion(thread, objectVersion);
            }

            version = objectVersion;
            
            switch (objectVersion)
            {
              case 0:
                // No data read.
                break;
                
              // 28 is the only layout this class knows, so every other nonzero version goes to the
              // failure branch.
              case 28:
                order.read(reader, progressListener, thread);

                levels = reader.readShort();

                mode = reader.readByte();

                limit = reader.readInt();

                break;

              default:
                fail("HistoryRequest.read:: unknown version in thread: " + thread,
                     new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("HistoryRequest.read:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void write(DataStream stream,
                      short magicNumber,
                      byte magicVersion,
                      Thread thread)
          throws ProtocolException,
                 CommunicationException
    {
        try
        {
            stream.write(getMagicNumber());

            if (thread == null)
            {
                thread = Thread.currentThread();
            }

            byte objectVersion;

            objectVersion = tickVersions.getVersion(thread);

            if (objectVersion == 0)
            {
                // Magic number 0 means the default version 28, this class's own MAGIC_NUMBER takes
                // magicVersion as given, and any other magic number fails. For example, send
                // passes MAGIC_NUMBER with 28, giving version 28.
                switch (magicNumber)
                {
                    case 0x0000:
                        objectVersion = 28;
                        break;

                    case MAGIC_NUMBER:
                        // The caller's version is written as the version byte before the switch
                        // below checks it, so a value other than 28 is already on the stream when
                        // that switch fails.
                        objectVersion = magicVersion;
                        break;

                    default:
                        fail("HistoryRequest.write:: unknown magic number in thread: " + thread,
                             new UnknownMagicException(magicNumber) );
                }

                stream.write(objectVersion);

                tickVersions.setVersion(thread, objectVersion);
            }

            switch (objectVersion)
            {
                case 0:
                    // No data written.
                    break;

                case 28:

                    // magicNumber and magicVersion are forwarded so the ShareID receives the same
                    // protocol arguments.
                    order.write(stream, magicNumber, magicVersion, thread);

                    stream.write(levels);

                    stream.write(mode);

                    stream.write(limit);
            
                    break;

                default:
                    fail("HistoryRequest.write:: unknown version in thread: " + thread,
                         new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("HistoryRequest.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        // Sends with this class's own magic number and the single supported version 28.
        sendMessage(stream, MAGIC_NUMBER, (byte) 28, thread);
    }

    public void sendMessage(DataStream stream, 
                            short magicNumber, 
                            byte magicVersion, 
                            Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        try
        {
            // Null resets the calling thread's caches, so the version bytes of this request and of
            // its ShareID are written again.
            resetState(null);

            write(stream, magicNumber, magicVersion, thread);
        }
        catch (NullPointerException e)
        {
            fail("HistoryRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
