/*
 * Serialises an int session count and a double weight in the per-thread versioned format. The
 * first instance a thread reads or writes carries a version byte. Later instances in that thread
 * reuse the cached version until clearVersion sets it back to 0. Only layout version 1 carries
 * data.
 */
package app.data.model;

public class ExtraSymInfoVal extends MessageBase {
    protected static ThreadVersions versions = new ThreadVersions();
    static void clearVersion(Thread thread) {
        if (thread == null) thread = Thread.currentThread();
        versions.resetVersion(thread);
    }

    public int sessionCount;
    public double weight;

    public ExtraSymInfoVal() {
    }

    public void read(NetworkReader stream, ProgressListener callback, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if (thread == null) thread = Thread.currentThread();
            // Zero means no version is cached for this thread yet, so the byte is taken from the
            // stream. A stream byte of 0 is cached as 0, so the next read fetches a fresh byte.
            byte vsn = versions.getVersion(thread);
            if (vsn == 0) {
                vsn = stream.readByte();
                versions.setVersion(thread, vsn);
            }
            this.version = vsn;
            switch (vsn) {
                case 0 :
                    break;
                case 1 :
                    sessionCount = stream.readInt();
                    weight = stream.readDouble();
                    break;
                default :
                    fail("ExtraSymInfoVal.read:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("ExtraSymInfoVal.read:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void write(DataStream stream, short magic, byte mgVsn, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // setup version for this thread
            if (thread == null) thread = Thread.currentThread();
            byte vsn = versions.getVersion(thread);
            if (vsn == 0) {
                // magic and mgVsn play no part here: a thread with no cached version always gets
                // 1, written once before the fields.
                vsn = 1;
                stream.write(vsn);
                versions.setVersion(thread, vsn);
            }

            // send data
            switch (vsn) {
                case 0 :
                    break;
                case 1 :
                    stream.write(this.sessionCount);
                    stream.write(this.weight);
                    break;
                default :
                    fail("ExtraSymInfoVal.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("ExtraSymInfoVal.write:: NetworkStream not initialised in thread: " + thread, e);
        }

    }
}
