/*
 * Serialises one tick message carrying a size, a CalendarDate and a price in both directions over
 * the wire. receiveMessage in ProtocolMessage reads the magic number and then calls read, while
 * write emits the magic number itself, then a version byte, then the fields. The version is kept
 * per thread in versionStore, and a version byte is transferred only when the thread has none
 * recorded (0). send and receive reset that state first, and read and write must list the fields
 * in the same order.
 */
package app.data.model;

public class AskTick extends ProtocolMessage {

    protected static ThreadVersions versionStore = new ThreadVersions();

    public static final short MAGIC = 149;

    public int size;
    public CalendarDate extra = new CalendarDate();
    public double price;
    public static final short LEGACY_MAGIC = 195;

    /**
     * Resets this type's and the nested CalendarDate's per-thread state; a null thread stands for
     * the calling thread.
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

            version = ver;

            switch (ver) {
                // Version 1 layout is an int size, then the CalendarDate, then a double price;
                // write must keep this exact order.
                case 1:
                    size = s.readInt();
                    extra.read(s, progress, t);
                    price = s.readDouble();
                    break;

                case 0:
                    break;

                default:
                    fail("AskTick.read:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            // A NullPointerException from anywhere in the body, such as from a null stream, is
            // turned into a ProtocolException by fail.
            fail("AskTick.read:: NetworkStream not initialised in thread: " + t, x);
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
                // write always chooses version 1 here; magic and defaultVersion only reach the
                // nested CalendarDate.
                ver = 1;
                s.write(ver);
                versionStore.setVersion(t, ver);
            }

            switch (ver) {
                case 1:
                    s.write(size);
                    extra.write(s, magic, defaultVersion, t);
                    s.write(price);
                    break;
                case 0:
                    break;
                default:
                    fail("AskTick.write:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            fail("AskTick.write:: NetworkStream not initialised in thread: " + t, x);
        }
    }

    public void send(DataStream s, Thread t) throws ProtocolException, CommunicationException {
        sendMessage(s, MAGIC, (byte) 1, t);
    }

    public void sendMessage(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException {
        try {
            // The calling thread's version state is reset before each send, matching receive,
            // which resets on the reading side.
            resetVersion(null);
            write(s, magic, defaultVersion, t);
        } catch (NullPointerException x) {
            fail("AskTick.sendMessage:: NetworkStream not initialised in thread: " + t, x);
        }
    }
}
