/*
 * Serializes a subsample request made of a ShareID, two CalendarDates, an int count and a short
 * flags value. Unlike the single-version messages, write picks the version from the magic argument
 * when this thread has none recorded. Magic 0 selects 2, and this type's own magic 205 selects
 * defaultVersion. The chosen version is written once and stored per thread in a static
 * ThreadVersions. sendMessage resets the current thread's state for this type, ShareID and
 * CalendarDate before calling write, and send fixes magic 205 and version 2.
 */
package app.data.model;

public class IntraDaySubSampleRequest extends ProtocolMessage {
    /**
     * Per-thread version record for this type; 0 means unset.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public final static short legacyTypeId = 258;
    public final static short typeId = 205;

    public ShareID startTime = new ShareID();
    public CalendarDate endTime = new CalendarDate();
    public CalendarDate subSampleSpec = new CalendarDate();
    public int sampleCount;
    public short sampleFlags;

    /**
     * Clears the state of both nested types too, since startTime goes through ShareID and endTime
     * and subSampleSpec go through CalendarDate.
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
     * Equal to typeId and getMagicNumber, and also the magic value that write's version choice
     * treats as "use defaultVersion".
     */
    public static final short MAGIC = 205;
    public short getMagicNumber() {
        return 205;
    }
  
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                version = reader.readByte();
                 threadVersions.setVersion(thread, version);
            }
            this.version = version;
            // Only version 2 has fields, read in this order: startTime, endTime, subSampleSpec,
            // sampleCount, sampleFlags; version 0 reads nothing.
            switch( version ) {
            case 0:
                break;
            case 2:
                startTime.read(reader, listener, thread);
                endTime.read(reader, listener, thread);
                subSampleSpec.read(reader, listener, thread);
                this.sampleCount = reader.readInt();
                this.sampleFlags = reader.readShort();
                break;
            default:
                fail("IntraDaySubSampleRequest.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("IntraDaySubSampleRequest.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The magic number is written before the version logic, on every call.
            stream.write(getMagicNumber());

            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                // Example: magic 0 gives version 2; magic 205 with defaultVersion 2 gives 2; magic
                // 205 with defaultVersion 3 writes byte 3 and then reaches the unknown-version
                // branch below.
                switch( magic ) {
                case 0:
                    version = 2;
                    break;
                case 205:
                    version = defaultVersion;
                    break;
                default:
                    fail("IntraDaySubSampleRequest.write:: unknown magic number in thread: " + thread, new UnknownMagicException(magic));
                }
                // The version byte is written and stored only on this first-time path.
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
                break;
            case 2:
                // The nested writes receive the same magic and defaultVersion, so they may choose
                // their own versions from them.
                startTime.write(stream, magic, defaultVersion, thread);
                endTime.write(stream, magic, defaultVersion, thread);
                subSampleSpec.write(stream, magic, defaultVersion, thread);
                stream.write(sampleCount);
                stream.write(sampleFlags);
                break;
            default:
                fail("IntraDaySubSampleRequest.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("IntraDaySubSampleRequest.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        // The default version must be 2, the only one write serializes fields for.
        sendMessage(stream, (short)205, (byte)2, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Resets the current thread so the version byte is emitted again for this message.
            resetThread(null);
            write(stream, magic, defaultVersion, thread);
        } catch (NullPointerException npe) {
            fail("IntraDaySubSampleRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }
}
