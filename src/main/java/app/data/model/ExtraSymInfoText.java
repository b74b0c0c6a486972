/*
 * Serializes an int id and a string as a MessageBase, with no magic number and no send method. A
 * static per-thread ThreadVersions decides whether the version byte is present. It is read or
 * written only when the thread has no recorded version, and resetThread clears that record. Fields
 * follow the version byte in the same order in read and write.
 */
package app.data.model;

public class ExtraSymInfoText extends MessageBase {
    /**
     * A value of 0 for a thread means no version has been recorded yet.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public int infoId;
    public String text = "";
    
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
            // When a version is already recorded, the reader must be positioned at infoId, not at
            // a version byte.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Version 0 leaves infoId and text unchanged; version 1 reads infoId and then text.
            switch( version ) {
            case 0:
                break;
            case 1:
                infoId = reader.readInt();
                text = reader.readString();
                break;
            default:
                fail("ExtraSymInfoText.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("ExtraSymInfoText.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            // The first write on a thread emits version byte 1 before the fields; later writes on
            // the same thread emit only infoId and text.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = 1;
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
                break;
            case 1:
                stream.write(infoId);
                // text starts as an empty string, so an unset instance still writes a string value
                // here.
                stream.write(text);
                break;
            default:
                fail("ExtraSymInfoText.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("ExtraSymInfoText.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

}
