/*
 * Serializes a bid tick made of an int sequence, a nested CalendarDate header and a double bid
 * price. Each thread's wire version is kept in a static ThreadVersions, so the version byte
 * travels only once per thread until resetThread clears it. send fixes magic 148 and version 1 and
 * goes through sendMessage. sendMessage resets the current thread before write, so each sent
 * message carries its version byte.
 */
package app.data.model;

public class BidTick extends ProtocolMessage {
    /**
     * Per-thread version store shared by every BidTick; 0 stands for no version recorded.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public final static short legacyTypeId = 194;
    public final static short typeId = 148;

    public int sequence;
    public CalendarDate header = new CalendarDate();
    public double bidPrice;

    /**
     * Resets the nested CalendarDate state as well, because header is serialized through
     * CalendarDate on the same thread.
     */
    static void resetThread(Thread t) {
      if (t == null) {
          t = Thread.currentThread();
      }
      threadVersions.resetVersion(t);
      CalendarDate.resetState(t);
    }

    /**
     * Must match typeId and getMagicNumber, since write puts getMagicNumber on the wire.
     */
    public static final short MAGIC = 148;
    public short getMagicNumber() {
        return 148;
    }
  
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            // The version byte is consumed only when this thread has none recorded; later reads go
            // straight to the fields.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Field order for version 1 is sequence, header, bidPrice, matching write.
            switch( version ) {
            case 0:
                break;
            case 1:
                sequence = reader.readInt();
                header.read(reader, listener, thread);
                bidPrice = reader.readDouble();
                break;
            default:
                fail("BidTick.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("BidTick.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The magic number leads every write, while the version byte follows only once per
            // thread.
            stream.write(getMagicNumber());

            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            // The version is always 1 here; magic and defaultVersion are only forwarded to
            // header.write.
            if( version == 0 ) {
                version = 1;
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
                break;
            case 1:
                stream.write(sequence);
                header.write(stream, magic, defaultVersion, thread);
                stream.write(bidPrice);
                break;
            default:
                fail("BidTick.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("BidTick.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        sendMessage(stream, (short)148, (byte)1, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Resets before writing so that a thread which has already written this type still
            // emits the version byte again.
            resetThread(null);
            write(stream, magic, defaultVersion, thread);
        } catch (NullPointerException npe) {
            fail("BidTick.sendMessage:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }
}
