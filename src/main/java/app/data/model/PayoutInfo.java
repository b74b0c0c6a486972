/*
 * Reads and writes a payout record of five numeric fields behind a per-thread version byte. As a
 * MessageBase it has no magic number or send methods. write emits the version byte only when the
 * thread has no version recorded, then the fields, and read consumes them in the same order.
 * Version 0 carries no fields, and any version other than 0 or 1 raises ProtocolException through
 * fail.
 */
package app.data.model;

public class PayoutInfo extends MessageBase {

    protected static ThreadVersions versionStore = new ThreadVersions();

    public int payoutId;
    public double payoutRate;
    public int payoutCount;
    public short payoutType;
    public byte payoutStatus;

    /**
     * Resets only PayoutInfo's own per-thread store; null stands for the calling thread.
     */
    static void resetVersion(Thread t) {
        if (t == null)
            t = Thread.currentThread();
        versionStore.resetVersion(t);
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

            // version records the version actually used, whether it was stored or just read.
            version = ver;

            switch (ver) {
                // Version 1 layout is int id, double rate, int count, short type, byte status;
                // write must match.
                case 1:
                    payoutId = s.readInt();
                    payoutRate = s.readDouble();
                    payoutCount = s.readInt();
                    payoutType = s.readShort();
                    payoutStatus = s.readByte();
                    break;

                case 0:
                    break;

                default:
                    fail("PayoutInfo.read:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            fail("PayoutInfo.read:: NetworkStream not initialised in thread: " + t, x);
        }
    }

    public void write(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException {
        try {
            byte ver = 0;
            if (t == null) {
                t = Thread.currentThread();
            }
            ver = versionStore.getVersion(t);

            // the version byte is only transferred once per thread
            if (ver == 0) {
                // Version 1 is chosen regardless of magic and defaultVersion.
                ver = 1;
                s.write(ver);
                versionStore.setVersion(t, ver);
            }

            switch (ver) {
                case 1:
                    s.write(payoutId);
                    s.write(payoutRate);
                    s.write(payoutCount);
                    s.write(payoutType);
                    s.write(payoutStatus);
                    break;
                case 0:
                    break;
                default:
                    fail("PayoutInfo.write:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            // A NullPointerException from the body, such as from a null stream, becomes a
            // ProtocolException.
            fail("PayoutInfo.write:: NetworkStream not initialised in thread: " + t, x);
        }
    }
}
