/*
 * Serialises a name string followed by an int tag id in the per-thread version scheme. The first
 * read or write in a thread carries a version byte, which is then cached. clearVersion resets the
 * cache to 0 so the next read or write carries the byte again. Only version 1 has a layout.
 */
package app.data.model;

public class TaggedName extends MessageBase {
    protected static ThreadVersions versions = new ThreadVersions();
    static void clearVersion(Thread thread) {
        if (thread == null) thread = Thread.currentThread();
        versions.resetVersion(thread);
    }

    public String name;
    public int tagId;

    public TaggedName() {
        // Starts as an empty string so a fresh instance has a non-null name.
        name = "";
    }

    public void read(NetworkReader stream, ProgressListener callback, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if (thread == null) thread = Thread.currentThread();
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
                    // Field order on the wire is name then tagId, and read and write must keep it
                    // in step.
                    name = stream.readString();
                    tagId = stream.readInt();
                    break;
                default :
                    fail("TaggedName.read:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("TaggedName.read:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void write(DataStream stream, short magic, byte mgVsn, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // setup version for this thread
            if (thread == null) thread = Thread.currentThread();
            byte vsn = versions.getVersion(thread);
            if (vsn == 0) {
                // magic and mgVsn play no part: a thread with no cached version always gets 1,
                // written before the fields.
                vsn = 1;
                stream.write(vsn);
                versions.setVersion(thread, vsn);
            }

            // send data
            switch (vsn) {
                case 0 :
                    break;
                case 1 :
                    stream.write(this.name);
                    stream.write(this.tagId);
                    break;
                default :
                    fail("TaggedName.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("TaggedName.write:: NetworkStream not initialised in thread: " + thread, e);
        }

    }
}
