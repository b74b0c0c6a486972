/*
 * Serializes an auction price tick made of an int id, a nested CalendarDate and a double price.
 * The wire version is tracked per thread in a static ThreadVersions. Because of that, the version
 * byte is read or written only the first time a thread handles this type, until resetThread clears
 * it. sendMessage clears the current thread's state, including CalendarDate's, and then calls
 * write. write emits the magic number, then the version byte if none is recorded, then the fields
 * in the order read expects.
 */
package app.data.model;

public class AuctionPriceTick extends ProtocolMessage {
    /**
     * Shared by every instance and keyed by thread; a stored version of 0 means none has been
     * recorded yet for that thread.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public final static short legacyTypeId = 262;
    public final static short typeId = 208;

    public int auctionId;
    public CalendarDate priceLevel = new CalendarDate();
    public double price;

    /**
     * A null argument means the current thread; CalendarDate's state is reset for the same thread
     * so the nested priceLevel also starts afresh.
     */
    static void resetThread(Thread t) {
      if (t == null) {
          t = Thread.currentThread();
      }
      threadVersions.resetVersion(t);
      CalendarDate.resetState(t);
    }

    /**
     * Holds the same value as typeId and getMagicNumber; write emits getMagicNumber, so all three
     * must change together.
     */
    public static final short MAGIC = 208;
    public short getMagicNumber() {
        return 208;
    }
  
    /**
     * read does not consume the magic number that write puts first, so the reader must already be
     * past it.
     */
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Version 0 reads no fields; version 1 reads auctionId, priceLevel and price, the same
            // order write uses.
            switch( version ) {
            case 0:
                break;
            case 1:
                auctionId = reader.readInt();
                priceLevel.read(reader, listener, thread);
                price = reader.readDouble();
                break;
            default:
                fail("AuctionPriceTick.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("AuctionPriceTick.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The magic number is written on every call, even when the version byte is skipped.
            stream.write(getMagicNumber());

            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            // Version 1 is fixed here, so magic and defaultVersion only reach priceLevel. Example:
            // the first write after a reset emits 208, version 1, then the fields; a second write
            // on the same thread emits 208 and the fields only.
            if( version == 0 ) {
                version = 1;
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
                break;
            case 1:
                stream.write(auctionId);
                priceLevel.write(stream, magic, defaultVersion, thread);
                stream.write(price);
                break;
            default:
                fail("AuctionPriceTick.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("AuctionPriceTick.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        // Always sends with magic 208 and default version 1.
        sendMessage(stream, (short)208, (byte)1, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Clears the current thread's recorded versions so the message starts with its version
            // byte.
            resetThread(null);
            write(stream, magic, defaultVersion, thread);
        } catch (NullPointerException npe) {
            fail("AuctionPriceTick.sendMessage:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }
}
