/*
 * Reads and writes a news article id as two ints behind a per-thread version byte. As a
 * MessageBase rather than a ProtocolMessage, it has no magic number and no send methods of its
 * own. write emits only the version byte, when the thread has none recorded, and then the fields.
 * Version 0 carries no fields, and other unknown versions raise ProtocolException.
 */
package app.data.model;

/**
 * id of a news article
 */
public class NewsId extends MessageBase {
    protected static ThreadVersions versionStore = new ThreadVersions();

    public int providerCode;
    public int articleNumber;

    /**
     * Resets only NewsId's own store, since it has no nested parts.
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

            // A version is read from the stream only when this thread has none recorded; otherwise
            // the stored one is reused.
            if (ver == 0) {
                ver = s.readByte();
                versionStore.setVersion(t, ver);
            }

            version = ver;
            switch (ver) {
                // The provider code comes before the article number, in the same order that write
                // uses.
                case 1:
                    providerCode = s.readInt();
                    articleNumber = s.readInt();
                    break;

                case 0:
                    break;

                default:
                    fail("NewsId.read:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            fail("NewsId.read:: NetworkStream not initialised in thread: " + t, x);
        }
    }

    public void write(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException {
        try {
            byte ver = 0;
            if (t == null) {
                t = Thread.currentThread();
            }
            ver = versionStore.getVersion(t);

            if (ver == 0) {
                // Always version 1; magic and defaultVersion are not used.
                ver = 1;
                s.write(ver);
                versionStore.setVersion(t, ver);
            }

            switch (ver) {
                case 1:
                    s.write(this.providerCode);
                    s.write(this.articleNumber);
                    break;
                case 0:
                    break;
                default:
                    fail("NewsId.write:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            fail("NewsId.write:: NetworkStream not initialised in thread: " + t, x);
        }
    }
}
