/*
 * Serialises a numerator and a denominator as two ints behind a version byte, using the same
 * per-thread version cache as the message types. It has no magic number and no send method, so it
 * only travels inside an enclosing message, and its cache is cleared through resetState.
 */
package app.data.model;

/**
 * Fraction.
 * 
 */
public class Fraction extends MessageBase
{
    /**
     * Per-thread version cache; while it is 0, the next read consumes a version byte and the next
     * write emits one.
     */
    protected static ThreadVersions tickVersions = new ThreadVersions();
    
    static void resetState(Thread thread)
    {
        if (thread == null)
        {
            thread = Thread.currentThread();
        }

        tickVersions.resetVersion(thread);
    }

    public int numerator;
    public int denominator;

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

            // Once a version is cached for the thread, later fractions are read with no version
            // byte. For two fractions in a row, only the first is preceded by one.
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
                // The values are stored as read; a zero denominator is not checked for.
                numerator = reader.readInt();

                denominator = reader.readInt();

                break;

              default:
                fail("Bruch.read:: unknown version in thread: " + thread,
                     new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("Bruch.read:: NetworkStream not initialised in thread: " + thread, e);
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
            if (thread == null)
            {
                thread = Thread.currentThread();
            }

            byte objectVersion;

            objectVersion = tickVersions.getVersion(thread);

            if (objectVersion == 0)
            {

                // Version 1 is the only layout and is fixed whatever the magic arguments say.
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

                    // Numerator precedes denominator, matching read.
                    stream.write(numerator);

                    stream.write(denominator);
            
                    break;

                default:
                    fail("Bruch.write:: unknown version in thread: " + thread,
                         new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("Bruch.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
