/*
 * Carries two ShareID arrays, orders and extraOrders, each sent as an int count followed by that
 * many ShareIDs, under object version 12. write emits the magic number, then a version byte only
 * while this thread's cache is empty, choosing the version from the magic arguments. read takes
 * the version from the stream or the cache and rebuilds both arrays, reporting progress per
 * element. resetState must run before a fresh message so that the version bytes of this type and
 * of ShareID appear again.
 */
package app.data.model;

/**
 * Real-time add request carrying two lists of share ids
 */
public class RTAddRequest extends ProtocolMessage
{
    /**
     * One cache for all instances; its per-thread entry is set by the first read or write and
     * lasts until resetState.
     */
    protected static ThreadVersions tickVersions = new ThreadVersions();
    
    public static final short LEGACY_MAGIC_NUMBER = 0x00e0;
    public static final short MAGIC_NUMBER = 0x00af;

    static void resetState(Thread thread)
    {
        if (thread == null)
        {
            thread = Thread.currentThread();
        }

        tickVersions.resetVersion(thread);
        
        ShareID.clearThreadState(thread);
    }
    
    /**
     * Starts empty rather than null, so an unfilled request writes a count of 0.
     */
    public ShareID[] orders = new ShareID[0];
    public ShareID[] extraOrders = new ShareID[0];

    public static final short MAGIC = 175;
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
                
              case 12:
                {
                    int ordersDim0;

                    // The count comes straight from the stream. A negative value makes the
                    // allocation throw NegativeArraySizeException, which the NullPointerException
                    // handler does not catch.
                    ordersDim0 = reader.readInt();

                    orders = new ShareID[ordersDim0];

                    for (int i0 = 0; i0 < ordersDim0; i0++)
                    {
                        // Each element is a fresh ShareID, so the previous array contents are
                        // discarded.
                        orders[i0] = new ShareID();

                        orders[i0].read(reader, progressListener, thread);

                        // Called after each element with its zero-based index and the total. For
                        // example, 3 orders give (0, 3), (1, 3), (2, 3), and an empty list makes
                        // no calls. A null progressListener throws here once a list is non-empty.
                        progressListener.loadedFromNetwork(i0, ordersDim0);
                    }

                    int extraOrdersDim0;

                    // The second count follows the whole first list, so both lists must be read in
                    // this order.
                    extraOrdersDim0 = reader.readInt();

                    extraOrders = new ShareID[extraOrdersDim0];

                    for (int i0 = 0; i0 < extraOrdersDim0; i0++)
                    {
                        extraOrders[i0] = new ShareID();

                        extraOrders[i0].read(reader, progressListener, thread);

                        progressListener.loadedFromNetwork(i0, extraOrdersDim0);
                    }
                }
                 
                break;

              default:
                fail("RTAddRequest.read:: unknown version in thread: " + thread,
                     new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("RTAddRequest.read:: NetworkStream not initialised in thread: " + thread, e);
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
                // Magic number 0 selects the default 12, MAGIC_NUMBER passes magicVersion through,
                // and anything else fails.
                switch (magicNumber)
                {
                    case 0x0000:
                        objectVersion = 12;
                        break;

                    case MAGIC_NUMBER:
                        objectVersion = magicVersion;
                        break;

                    default:
                        fail("RTAddRequest.write:: unknown magic number in thread: " + thread,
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

                case 12:

                    // The count is taken from the array length and written before the elements,
                    // which is what read expects.
                    int ordersDim0 = orders.length;

                    stream.write(ordersDim0);

                    for (int i0 = 0; i0 < ordersDim0; i0++)
                    {
                        // A null element throws NullPointerException, which the handler below
                        // turns into a fail call.
                        orders[i0].write(stream, magicNumber, magicVersion, thread);
                    }

                    int extraOrdersDim0 = extraOrders.length;

                    stream.write(extraOrdersDim0);

                    for (int i0 = 0; i0 < extraOrdersDim0; i0++)
                    {
                        extraOrders[i0].write(stream, magicNumber, magicVersion, thread);
                    }
            
                    break;

                default:
                    fail("RTAddRequest.write:: unknown version in thread: " + thread,
                         new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("RTAddRequest.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        // Uses this type's own magic number with version 12, the only layout it handles.
        sendMessage(stream, MAGIC_NUMBER, (byte) 12, thread);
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
            // Null resets the calling thread, so the request and its ShareIDs start with fresh
            // version handling.
            resetState(null);

            write(stream, magicNumber, magicVersion, thread);
        }
        catch (NullPointerException e)
        {
            fail("RTAddRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
