/*
 * Transfers an order-book snapshot: a sequence number, a nested CalendarDate, then bid and ask
 * OrderBookEntry arrays, each written as an int count followed by its entries. write outputs the
 * magic number. When the thread's version cache is 0, it derives a version from the magic
 * arguments and writes it as a byte. read mirrors this, rebuilding both arrays and calling the
 * progress listener for each entry. resetState clears the caches of this type, CalendarDate and
 * OrderBookEntry, and sendMessage calls it first so that a sent tick carries every version byte.
 */
package app.data.model;

/**
 * Tick carrying the current order books
 */
public class RTOrderBookTick extends ProtocolMessage
{
    /**
     * Static per-thread version cache; 0 means the next read or write handles a version byte.
     */
    protected static ThreadVersions tickVersions = new ThreadVersions();
    
    public static final short LEGACY_MAGIC_NUMBER = 0x0105;
    /**
     * 0x00cf equals MAGIC, which is 207.
     */
    public static final short MAGIC_NUMBER = 0x00cf;

    static void resetState(Thread thread)
    {
        if (thread == null)
        {
            thread = Thread.currentThread();
        }

        tickVersions.resetVersion(thread);
        CalendarDate.resetState(thread);
        // Order-book entries keep their own per-thread state, which must be cleared along with the
        // tick's.
        OrderBookEntry.clearThreadState(thread);
    }

    public int sequenceNumber;
    /**
     * Timestamp of the tick
     */
    public CalendarDate date = new CalendarDate();
    /**
     * Bid entries
     */
    public OrderBookEntry[] bids = new OrderBookEntry[0];
    /**
     * Ask entries
     */
    public OrderBookEntry[] asks = new OrderBookEntry[0];

    public static final short MAGIC = 207;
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

            // Only the first tick on a thread after a reset reads the version byte; later ones
            // reuse the cached value.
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
                
              // Version 2 is the only layout read here; the braces scope its local counters.
              case 2:
                {
                    sequenceNumber = reader.readInt();

                    date.read(reader, progressListener, thread);

                    int bidsDim0;

                    // The bid count is read as an int. A negative count throws
                    // NegativeArraySizeException, which is not caught here.
                    bidsDim0 = reader.readInt();

                    bids = new OrderBookEntry[bidsDim0];

                    for (int i0 = 0; i0 < bidsDim0; i0++)
                    {
                        bids[i0] = new OrderBookEntry();

                        bids[i0].read(reader, progressListener, thread);

                        // Progress is reported per entry with a zero-based index and the total,
                        // restarting at 0 for the asks. For example, 2 bids and 1 ask give (0, 2),
                        // (1, 2), (0, 1).
                        progressListener.loadedFromNetwork(i0, bidsDim0);
                    }

                    int asksDim0;

                    asksDim0 = reader.readInt();

                    asks = new OrderBookEntry[asksDim0];

                    for (int i0 = 0; i0 < asksDim0; i0++)
                    {
                        asks[i0] = new OrderBookEntry();

                        asks[i0].read(reader, progressListener, thread);

                        progressListener.loadedFromNetwork(i0, asksDim0);
                    }
                }
                 
                break;

              default:
                // Any version other than 0 or 2 ends here.
                fail("RTOrderBookTick.read:: unknown version in thread: " + thread,
                     new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("RTOrderBookTick.read:: NetworkStream not initialised in thread: " + thread, e);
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
                // There are three ways to pick a version. Magic number 0 gives the default 2.
                // Magic number 0x000a maps the caller's magicVersion onto an object version. This
                // class's own MAGIC_NUMBER takes magicVersion as it is.
                switch (magicNumber)
                {
                    case 0x0000:
                        objectVersion = 2;
                        break;

                    case 0x000a:
                        // magicVersion 1 to 26 maps to object version 1, and 27 to 37 maps to
                        // version 2; for example, magicVersion 30 yields 2. Values outside 1 to 37
                        // fail.
                        switch (magicVersion)
                        {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                                objectVersion = 1;
                                break;
                                
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                                objectVersion = 2;
                                break;
                                
                            default:
                                fail("RTOrderBookTick.write:: unknown version in thread: " + thread,
                                     new UnknownVersionException(objectVersion) );
                        }
                        // Needed so that a mapped version does not fall through into the
                        // MAGIC_NUMBER case and get overwritten by magicVersion.
                        break;

                    case MAGIC_NUMBER:
                        objectVersion = magicVersion;
                        break;

                    default:
                        // Any magic number other than 0, 0x000a or this class's own is rejected.
                        fail("RTOrderBookTick.write:: unknown magic number in thread: " + thread,
                             new UnknownMagicException(magicNumber) );
                }

                // The chosen version is written before the switch below checks it, so the byte is
                // already on the stream even when that switch fails.
                stream.write(objectVersion);

                tickVersions.setVersion(thread, objectVersion);
            }

            // Only 0 and 2 have a case here; any other value reaches fail.
            switch (objectVersion)
            {
                case 0:
                    // No data written.
                    break;

                case 2:

                    stream.write(sequenceNumber);

                    // magicNumber and magicVersion are forwarded so the date and the entries
                    // receive the same arguments; CalendarDate does not use them.
                    date.write(stream, magicNumber, magicVersion, thread);

                    // bids and asks start as empty arrays, so a fresh tick writes counts of 0. A
                    // null entry throws NullPointerException, which ends in fail.
                    int bidsDim0 = bids.length;

                    stream.write(bidsDim0);

                    for (int i0 = 0; i0 < bidsDim0; i0++)
                    {
                        bids[i0].write(stream, magicNumber, magicVersion, thread);
                    }

                    int asksDim0 = asks.length;

                    stream.write(asksDim0);

                    for (int i0 = 0; i0 < asksDim0; i0++)
                    {
                        asks[i0].write(stream, magicNumber, magicVersion, thread);
                    }
            
                    break;

                default:
                    fail("RTOrderBookTick.write:: unknown version in thread: " + thread,
                         new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("RTOrderBookTick.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        // Sends with this class's own magic number and version 2, the layout both read and write
        // handle.
        sendMessage(stream, MAGIC_NUMBER, (byte) 2, thread);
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
            // Null resets the calling thread, so the tick, its date and its entries all write
            // their version bytes again.
            resetState(null);

            write(stream, magicNumber, magicVersion, thread);
        }
        catch (NullPointerException e)
        {
            fail("RTOrderBookTick.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
