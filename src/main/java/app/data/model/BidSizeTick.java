/*
 * Serialises a tick message with a bid size, a CalendarDate and a price. After receiveMessage has
 * read the magic number, read takes a version byte if this thread has none recorded for the type,
 * then the fields. write emits the magic number, the same optional version byte and the fields in
 * the same order. Version 0 carries no fields, and any version other than 0 or 1 raises
 * ProtocolException through fail; send and receive both reset the per-thread state first.
 */
package app.data.model;

public class BidSizeTick extends ProtocolMessage {

    protected static ThreadVersions versionStore = new ThreadVersions();

    public static final short MAGIC = 150;

    public CalendarDate extra = new CalendarDate();
    public int bidSize;
    public double price;

    public static final short LEGACY_MAGIC = 196;

    /**
     * Resets this type and its nested CalendarDate for the thread; null stands for the calling
     * thread.
     */
    static void resetVersion(Thread t) {
        if (t == null)
            t = Thread.currentThread();
        versionStore.resetVersion(t);
        CalendarDate.resetState(t);
    }

    public short getMagicNumber() {
        return MAGIC;
    }

    public void read(NetworkReader s, ProgressListener progress, Thread t) throws ProtocolException, CommunicationException {
        try {
            byte ver = 0;
            if (t == null) {
                t = Thread.currentThread();
            }
            ver = versionStore.getVersion(t);

            // the version byte is only transferred once per thread
            if (ver == 0) {
                ver = s.readByte();
                versionStore.setVersion(t, ver);
            }

            // version holds the version in effect for this message, whether it was stored for the
            // thread or just read.
            version = ver;

            switch (ver) {
                // Version 1 layout is an int bidSize, the CalendarDate, then a double price.
                case 1:
                    bidSize = s.readInt();
                    extra.read(s, progress, t);
                    price = s.readDouble();
                    break;

                case 0:
                    break;

                default:
                    fail("BidSizeTick.read:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            // A NullPointerException, for instance from a null stream, is rethrown as a
            // ProtocolException via fail.
            fail("BidSizeTick.read:: NetworkStream not initialised in thread: " + t, x);
        }
    }

    public void write(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException {
        try {
            s.write(getMagicNumber());
            byte ver = 0;
            if (t == null) {
                t = Thread.currentThread();
            }
            ver = versionStore.getVersion(t);

            // the version byte is only transferred once per thread
            if (ver == 0) {
                // Version 1 is fixed; magic and defaultVersion are only passed on to the
                // CalendarDate.
                ver = 1;
                s.write(ver);
                versionStore.setVersion(t, ver);
            }

            switch (ver) {
                case 1:
                    s.write(bidSize);
                    extra.write(s, magic, defaultVersion, t);
                    s.write(price);
                    break;
                case 0:
                    break;
                default:
                    fail("BidSizeTick.write:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            fail("BidSizeTick.write:: NetworkStream not initialised in thread: " + t, x);
        }
    }

    public void send(DataStream s, Thread t) throws ProtocolException, CommunicationException {
        sendMessage(s, MAGIC, (byte) 1, t);
    }

    public void sendMessage(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException {
        try {
            resetVersion(null);
            write(s, magic, defaultVersion, t);
        } catch (NullPointerException x) {
            fail("BidSizeTick.sendMessage:: NetworkStream not initialised in thread: " + t, x);
        }
    }
}
