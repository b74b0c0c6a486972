/*
 * Reads and writes a KZS tick made of a sequence int, a nested CalendarDate and a flags int under
 * version 1. Outgoing ticks carry the magic number first, then a version byte only while this
 * thread's cached version is 0, then the fields in that order. read mirrors this but starts at the
 * version byte. Both paths share the static per-thread cache, so a version written or read once on
 * a thread is assumed for later ticks there until resetState runs.
 */
package app.data.model;

/**
 * KZS tick with a sequence number, a date and flags
 */
public class KZSTick extends ProtocolMessage
{
    protected static ThreadVersions tickVersions = new ThreadVersions();
    
    public static final short LEGACY_MAGIC_NUMBER = 0x00e2;
    /**
     * 0x00b1 is 177, matching MAGIC.
     */
    public static final short MAGIC_NUMBER = 0x00b1;

    static void resetState(Thread thread)
    {
        if (thread == null)
        {
            thread = Thread.currentThread();
        }

        tickVersions.resetVersion(thread);
        // Reset together with the tick because each tick embeds a date that keeps its own version
        // cache.
        CalendarDate.resetState(thread);
    }

    public int sequence;
    /**
     * Timestamp of the tick
     */
    public CalendarDate date = new CalendarDate();
    public int flags;

    public static final short MAGIC = 177;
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
                // Consumed only for the first tick on this thread since the last reset; afterwards
                // the cached value stands in for it.
                objectVersion = reader.readByte();

                tickVersions.setVersion(thread, objectVersion);
            }

            version = objectVersion;
            
            switch (objectVersion)
            {
              case 0:
                // No data read.
                break;
                
              case 1:
                sequence = reader.readInt();

                // The date sits between sequence and flags, so these reads must stay in the same
                // order as the writes below.
                date.read(reader, progressListener, thread);

                flags = reader.readInt();

                break;

              default:
                // Only versions 0 and 1 are understood.
                fail("KZSTick.read:: unknown version in thread: " + thread,
                     new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("KZSTick.read:: NetworkStream not initialised in thread: " + thread, e);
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

                // Fixed at 1; the magic arguments only reach the nested date.
                objectVersion = 1;

                stream.write(objectVersion);

                tickVersions.setVersion(thread, objectVersion);
            }

            switch (objectVersion)
            {
                case 0:
                    // No data written.
                    break;

                case 1:

                    // The magic number and, if needed, the version byte are already written, so
                    // the fields follow directly.
                    stream.write(sequence);

                    date.write(stream, magicNumber, magicVersion, thread);

                    stream.write(flags);
            
                    break;

                default:
                    fail("KZSTick.write:: unknown version in thread: " + thread,
                         new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("KZSTick.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        // magicVersion 1 matches the only version this type writes.
        sendMessage(stream, MAGIC_NUMBER, (byte) 1, thread);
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
            // Clears the calling thread's cached versions so the tick and its date both emit
            // version bytes.
            resetState(null);

            write(stream, magicNumber, magicVersion, thread);
        }
        catch (NullPointerException e)
        {
            fail("KZSTick.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
