/*
 * Serializes a history request made of a ShareID start point, two CalendarDates, an int count and
 * a short interval. When this thread has no recorded version, write picks one from the magic
 * argument: 0 selects 12 and 144 selects defaultVersion. The chosen version is written once and
 * kept in a static per-thread ThreadVersions. send passes magic 144 and version 12 to sendMessage.
 * sendMessage clears this type's, ShareID's and CalendarDate's state for the current thread, then
 * writes the magic number, the version byte and the fields.
 */
package app.data.model;

public class RawHistoryByDateRequest extends ProtocolMessage {
    /**
     * Version record per thread for this type; 0 stands for unset.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public final static short legacyTypeId = 190;
    public final static short typeId = 144;

    public ShareID startPoint = new ShareID();
    public CalendarDate endPoint = new CalendarDate();
    public CalendarDate filter = new CalendarDate();
    public int count;
    public short interval;

    /**
     * Also resets ShareID and CalendarDate state, because startPoint, endPoint and filter are
     * serialized through those types on the same thread.
     */
    static void resetThread(Thread t) {
      if (t == null) {
          t = Thread.currentThread();
      }
      threadVersions.resetVersion(t);
      ShareID.clearThreadState(t);
      CalendarDate.resetState(t);
    }

    /**
     * Same value as typeId and getMagicNumber and the magic case in write that defers to
     * defaultVersion.
     */
    public static final short MAGIC = 144;
    public short getMagicNumber() {
        return 144;
    }
  
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            // If this thread already has a version, no version byte is read and the stream must be
            // at startPoint.
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Version 12 is the only one with fields, read in write's order; version 0 reads
            // nothing.
            switch( version ) {
            case 0:
                break;
            case 12:
                startPoint.read(reader, listener, thread);
                endPoint.read(reader, listener, thread);
                filter.read(reader, listener, thread);
                this.count = reader.readInt();
                this.interval = reader.readShort();
                break;
            default:
                fail("RawHistoryByDateRequest.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("RawHistoryByDateRequest.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The magic number precedes the optional version byte on every write.
            stream.write(getMagicNumber());

            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                // Example: a send call passes magic 144 and defaultVersion 12, so version 12 is
                // written; passing magic 0 also yields 12 whatever defaultVersion is.
                switch( magic ) {
                case 0:
                    version = 12;
                    break;
                case 144:
                    version = defaultVersion;
                    break;
                default:
                    fail("RawHistoryByDateRequest.write:: unknown magic number in thread: " + thread, new UnknownMagicException(magic));
                }
                // The version byte is written only on this first-time path, so later writes on the
                // thread carry the fields directly.
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
                break;
            case 12:
                // magic and defaultVersion are passed to the nested fields, which may use them to
                // choose their own versions.
                startPoint.write(stream, magic, defaultVersion, thread);
                endPoint.write(stream, magic, defaultVersion, thread);
                filter.write(stream, magic, defaultVersion, thread);
                stream.write(count);
                stream.write(interval);
                break;
            default:
                fail("RawHistoryByDateRequest.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("RawHistoryByDateRequest.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        // 12 is the only version for which write serializes fields.
        sendMessage(stream, (short)144, (byte)12, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Clears the current thread first so a previously recorded version does not suppress
            // the version byte.
            resetThread(null);
            write(stream, magic, defaultVersion, thread);
        } catch (NullPointerException npe) {
            fail("RawHistoryByDateRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }
}
