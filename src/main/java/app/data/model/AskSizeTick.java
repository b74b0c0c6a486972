/*
 * Serialises an ask-size tick in both directions. write emits the magic number, a version byte,
 * the book id, a nested CalendarDate and then the ask size. read consumes the same layout but
 * starts at the version byte, not the magic number. The static per-thread cache in tickVersions
 * decides whether a version byte is read or written at all: this happens only while the cache for
 * that thread is 0, and later ticks on the same thread reuse the cached value. sendMessage clears
 * this cache and CalendarDate's first, so each sent tick starts with full version bytes.
 */
package app.data.model;

/**
 * Ask size tick with an id, a date and the ask size.
 */
public class AskSizeTick extends ProtocolMessage
{
    /**
     * Shared by every AskSizeTick instance; holds the version last read or written on each thread,
     * with 0 meaning none yet.
     */
    protected static ThreadVersions tickVersions = new ThreadVersions();
    
    public static final short LEGACY_MAGIC_NUMBER = 0x00c5;
    /**
     * Equals MAGIC, since 0x0097 is 151; this is what getMagicNumber returns and what send passes.
     */
    public static final short MAGIC_NUMBER = 0x0097;

    /**
     * A null thread means the calling thread. The CalendarDate cache is cleared too because every
     * tick embeds a date with its own version cache.
     */
    static void resetState(Thread thread)
    {
        if (thread == null)
        {
            thread = Thread.currentThread();
        }

        tickVersions.resetVersion(thread);
        CalendarDate.resetState(thread);
    }

    public int bookId;
    /**
     * Timestamp of the tick
     */
    public CalendarDate date = new CalendarDate();
    public double askSize;

    public static final short MAGIC = 151;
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

            // Only the first tick read on a thread after a reset carries a version byte. For
            // example, with cache 0 the byte 1 is read and stored, and the next tick on that
            // thread reads bookId straight away.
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
                
              case 1:
                bookId = reader.readInt();
                // The date consumes its own version byte only if CalendarDate's cache for this
                // thread is still 0.
                date.read(reader, progressListener, thread);
                askSize = reader.readDouble();

                break;

              default:
                // Any version other than 0 or 1 has no known layout.
                fail("AskSizeTick.read:: unknown version in thread: " + thread,
                     new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            // A NullPointerException anywhere in the body, such as from a null reader, is reported
            // through fail rather than propagated.
            fail("AskSizeTick.read:: NetworkStream not initialised in thread: " + thread, e);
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
            // The magic number goes out before the version check, so it is written on every call
            // even when the version byte is skipped.
            stream.write(getMagicNumber());

            if (thread == null)
            {
                thread = Thread.currentThread();
            }

            byte objectVersion;

            objectVersion = tickVersions.getVersion(thread);

            if (objectVersion == 0)
            {

                // This type only ever writes version 1. magicNumber and magicVersion do not select
                // it and are just passed on to the date.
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

                    stream.write(bookId);

                    date.write(stream, magicNumber, magicVersion, thread);

                    stream.write(askSize);
            
                    break;

                default:
                    fail("AskSizeTick.write:: unknown version in thread: " + thread,
                         new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("AskSizeTick.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        // The version 1 passed here becomes magicVersion, which write does not use to pick this
        // type's version.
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
            // Passing null resets the calling thread's caches, so the written tick starts with its
            // version byte and so does its date.
            resetState(null);

            write(stream, magicNumber, magicVersion, thread);
        }
        catch (NullPointerException e)
        {
            fail("AskSizeTick.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
