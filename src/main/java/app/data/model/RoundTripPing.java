/*
 * Serializes a ping whose only field is a nested CalendarDate payload. It writes its magic number
 * 179, then a version byte the first time a thread writes this type, then the payload. The
 * per-thread version lives in a static ThreadVersions. sendMessage resets it for the current
 * thread, along with CalendarDate's state, so every sent ping carries its version byte.
 */
package app.data.model;

public class RoundTripPing extends ProtocolMessage {
    /**
     * Shared across instances and keyed by thread; 0 means no version yet.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public final static short legacyTypeId = 228;
    public final static short typeId = 179;

    public CalendarDate payload = new CalendarDate();

    /**
     * Resets CalendarDate state too, because payload is read and written through it on the same
     * thread.
     */
    static void resetThread(Thread t) {
      if (t == null) {
          t = Thread.currentThread();
      }
      threadVersions.resetVersion(t);
      CalendarDate.resetState(t);
    }

    /**
     * Matches typeId and getMagicNumber; write sends getMagicNumber, so these must change
     * together.
     */
    public static final short MAGIC = 179;
    public short getMagicNumber() {
        return 179;
    }
  
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            // read expects the magic number already consumed and reads a version byte only when
            // this thread has none recorded.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Version 1 reads just the payload; version 0 reads nothing.
            switch( version ) {
            case 0:
                break;
            case 1:
                payload.read(reader, listener, thread);
                break;
            default:
                fail("RTPing.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("RTPing.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The magic number is written before the version byte on every call.
            stream.write(getMagicNumber());

            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            // Version 1 is fixed, so magic and defaultVersion only reach payload.write. Example:
            // the first write after a reset emits 179, version 1 and the payload; a later write on
            // the same thread emits 179 and the payload.
            if( version == 0 ) {
                version = 1;
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
                break;
            case 1:
                payload.write(stream, magic, defaultVersion, thread);
                break;
            default:
                fail("RTPing.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("RTPing.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        // Fixed magic 179 and default version 1.
        sendMessage(stream, (short)179, (byte)1, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Resets the current thread's record so the version byte is included.
            resetThread(null);
            write(stream, magic, defaultVersion, thread);
        } catch (NullPointerException npe) {
            fail("RTPing.sendMessage:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }
}
