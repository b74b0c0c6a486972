/*
 * Serialises a tick message whose only content is a nested RTMessage payload. write emits the
 * magic number 211, then a version byte when the thread has no version recorded, and then
 * delegates to the payload. read, called after receiveMessage has consumed the magic number,
 * mirrors this. Version state lives per thread in versionStore and is reset together with
 * RTMessage's state before each send.
 */
package app.data.model;

public class TickMessage extends ProtocolMessage {

    protected static ThreadVersions versionStore = new ThreadVersions();

    public static final short MAGIC = 211;

    public RTMessage payload = new RTMessage();

    public static final short LEGACY_MAGIC = 265;

    /**
     * Resets both this type's and RTMessage's per-thread state; a null thread stands for the
     * calling thread.
     */
    static void resetVersion(Thread t) {
        if (t == null)
            t = Thread.currentThread();
        versionStore.resetVersion(t);
        RTMessage.clearThreadState(t);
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
                // Version 1 consists of the payload alone, which is read with the same thread and
                // progress listener.
                case 1:
                    payload.read(s, progress, t);
                    break;

                case 0:
                    break;

                default:
                    fail("TickMessage.read:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            // Any NullPointerException in the body, including one raised inside the payload,
            // becomes a ProtocolException.
            fail("TickMessage.read:: NetworkStream not initialised in thread: " + t, x);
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
                // Always version 1; magic and defaultVersion are only forwarded to the payload.
                ver = 1;
                s.write(ver);
                versionStore.setVersion(t, ver);
            }

            switch (ver) {
                case 1:
                    payload.write(s, magic, defaultVersion, t);
                    break;
                case 0:
                    break;
                default:
                    fail("TickMessage.write:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            fail("TickMessage.write:: NetworkStream not initialised in thread: " + t, x);
        }
    }

    public void send(DataStream s, Thread t) throws ProtocolException, CommunicationException {
        // Passes MAGIC and version 1, but neither changes which version this class writes.
        sendMessage(s, MAGIC, (byte) 1, t);
    }

    public void sendMessage(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException {
        try {
            // The state is reset before writing, as receive resets before reading, so both sides
            // start from reset state.
            resetVersion(null);
            write(s, magic, defaultVersion, t);
        } catch (NullPointerException x) {
            fail("TickMessage.sendMessage:: NetworkStream not initialised in thread: " + t, x);
        }
    }
}
