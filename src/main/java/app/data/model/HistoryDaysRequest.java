/*
 * Serialises a history request for a symbol covering a number of days back and ahead, with flags,
 * a format byte and a date filter. Like the tick messages it writes its own magic number and a
 * per-thread version byte. Unlike them it chooses the version from the magic argument, and only
 * version 20 has a field layout. Its reset also clears the nested ShareID and CalendarDate state
 * for the thread.
 */
package app.data.model;

public class HistoryDaysRequest extends ProtocolMessage {
    /**
     * symbol identification
     */
    public ShareID range = new ShareID();

    protected static ThreadVersions versionStore = new ThreadVersions();


    public static final short MAGIC = 53;
    public int daysBack;
    public short flags;
    public CalendarDate filter = new CalendarDate();
    public byte format;
    public int daysAhead;
    public static final short LEGACY_MAGIC = 81;

    /**
     * Resets this type's, ShareID's and CalendarDate's per-thread state; null stands for the
     * calling thread.
     */
    static void resetVersion(Thread t) {
        if (t == null)
            t = Thread.currentThread();
        versionStore.resetVersion(t);
        ShareID.clearThreadState(t);
        CalendarDate.resetState(t);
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
                // The version 20 wire order differs from the field declaration order: range,
                // daysBack int, flags short, format byte, filter, daysAhead int.
                case 20:
                    range.read(s, progress, t);
                    daysBack = s.readInt();
                    flags = s.readShort();
                    format = s.readByte();
                    filter.read(s, progress, t);
                    daysAhead = s.readInt();
                    break;

                case 0:
                    break;

                default:
                    fail("HistoryDaysRequest.read:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            // A NullPointerException, such as from a null stream, becomes a ProtocolException.
            fail("HistoryDaysRequest.read:: NetworkStream not initialised in thread: " + t, x);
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

            // When no version is recorded, magic 0 gives version 20 and magic 53 (MAGIC) gives
            // defaultVersion. Any other magic fails with UnknownMagicException before anything
            // after the magic number is written.
            if (ver == 0) {
                switch (magic) {
                    case 0:
                        ver = 20;
                        break;

                    case MAGIC:
                        ver = defaultVersion;
                        break;

                    default:
                        this.fail("HistoryDaysRequest.write:: unknown magic number in thread: " + t, new UnknownMagicException(magic));
                        break;
                }
                // The version byte is written before it is checked, so sendMessage(s, 53, 5, t)
                // emits byte 5 and then fails on unknown version 5. A defaultVersion of 0 emits 0
                // and writes no fields.
                s.write(ver);
                versionStore.setVersion(t, ver);
            }

            switch (ver) {
                case 20:
                    range.write(s, magic, defaultVersion, t);
                    s.write(daysBack);
                    s.write(flags);
                    s.write(format);
                    // Both nested parts get the same magic and defaultVersion, and they are
                    // written between format and daysAhead, mirroring read.
                    filter.write(s, magic, defaultVersion, t);
                    s.write(daysAhead);
                    break;
                case 0:
                    break;
                default:
                    fail("HistoryDaysRequest.write:: unknown version in thread: " + t, new UnknownVersionException(ver));
            }
        } catch (NullPointerException x) {
            fail("HistoryDaysRequest.write:: NetworkStream not initialised in thread: " + t, x);
        }
    }

    public void send(DataStream s, Thread t) throws ProtocolException, CommunicationException {
        // Passes MAGIC with default version 20, so the magic switch in write picks version 20.
        sendMessage(s, MAGIC, (byte) 20, t);
    }

    public void sendMessage(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException {
        try {
            // The calling thread's state for this type and its nested parts is reset before
            // writing, as receive does before reading.
            resetVersion(null);
            write(s, magic, defaultVersion, t);
        } catch (NullPointerException x) {
            fail("HistoryDaysRequest.sendMessage:: NetworkStream not initialised in thread: " + t, x);
        }
    }
}
