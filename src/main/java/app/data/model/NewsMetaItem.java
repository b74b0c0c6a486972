/*
 * Serializes a news item made of an int id and three strings: headline, source and category. The
 * wire version comes from a static per-thread ThreadVersions. The version byte is exchanged only
 * when the thread has no recorded version, and resetThread clears that record. As a MessageBase it
 * writes no magic number and has no send method; read and write share one field order.
 */
package app.data.model;

public class NewsMetaItem extends MessageBase {

    /**
     * Shared by every instance; 0 for a thread means its version is not yet known.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public int newsId;
    /**
     * The string fields default to empty strings, so a fresh item writes empty values rather than
     * passing null to the stream.
     */
    public String headline = "";
    public String source = "";
    public String category = "";
    
    static void resetThread(Thread t) {
      if (t == null) {
          t = Thread.currentThread();
      }
      threadVersions.resetVersion(t);
    }

    public void read(NetworkReader reader, ProgressListener listener, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            // A recorded version skips the version byte, so the reader must then be at newsId.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Version 1 reads newsId, headline, source, category; version 0 reads nothing and
            // keeps the current values.
            switch( version ) {
            case 0:
                break;
            case 1:
                newsId = reader.readInt();
                headline = reader.readString();
                source = reader.readString();
                category = reader.readString();
                break;
            default:
                fail("NewsMetaItem.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("NewsMetaItem.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            // The version is fixed at 1; magic and defaultVersion play no part in this class.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = 1;
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            // The write order must stay identical to read, because strings are positional with no
            // field tags.
            switch( version ) {
            case 0:
                break;
            case 1:
                stream.write(newsId);
                stream.write(headline);
                stream.write(source);
                stream.write(category);
                break;
            default:
                fail("NewsMetaItem.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("NewsMetaItem.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

}
