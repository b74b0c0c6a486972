/*
 * Defines six single-bit flag masks and a message with no payload fields. Serialization carries
 * only the version byte, which is read or written once per thread through a static ThreadVersions
 * until resetThread clears it. Versions 0 and 1 are accepted; any other value is reported through
 * fail. Like other MessageBase types here, it writes no magic number.
 */
package app.data.model;

public class FeatureFlags extends MessageBase {
    protected static ThreadVersions threadVersions = new ThreadVersions();

    /**
     * Each mask sets one distinct bit, so masks can be combined with OR and tested with AND; for
     * example FLAG_BIT_1 | FLAG_BIT_8 is 9, and 9 & FLAG_BIT_8 is nonzero.
     */
    public final static int FLAG_BIT_1 = 0x00000001;
    public final static int FLAG_BIT_2 = 0x00000002;
    public final static int FLAG_BIT_4 = 0x00000004;
    public final static int FLAG_BIT_8 = 0x00000008;
    /**
     * 0x10 is 16 and 0x20 is 32, continuing the powers of two.
     */
    public final static int FLAG_BIT_16 = 0x00000010;
    public final static int FLAG_BIT_32 = 0x00000020;
    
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
            // With a version already recorded for this thread, nothing is read from the stream at
            // all.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Versions 0 and 1 carry no fields, so the only effect of read is to record the
            // version.
            switch( version ) {
            case 0:
            case 1:
                break;
            default:
                fail("FeatureFlags.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("FeatureFlags.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            // The first write on a thread emits version byte 1; later writes on the same thread
            // emit nothing.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = 1;
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
            case 1:
                break;
            default:
                fail("FeatureFlags.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("FeatureFlags.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

}
