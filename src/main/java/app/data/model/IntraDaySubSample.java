/*
 * Carries one intraday bar in the per-thread versioned format: six doubles (open, high, low,
 * close, volume, amount), a CalendarDate, a tick count and an adjust flag. The version byte
 * appears only before the first sample a thread handles after clearVersion. clearVersion also
 * resets CalendarDate's state for that thread. Only layout version 2 carries data, and write picks
 * the version from the enclosing message's magic and version.
 */
package app.data.model;

public class IntraDaySubSample extends MessageBase {
    protected static ThreadVersions versions = new ThreadVersions();
    static void clearVersion(Thread thread) {
        if (thread == null) thread = Thread.currentThread();
        versions.resetVersion(thread);
        // The nested header's per-thread state is reset along with this class's, because
        // header.read and header.write run with the same thread.
        CalendarDate.resetState(thread);
    }

    public double open;
    public double high;
    public double low;
    public double close;
    public double volume;
    public double amount;
    public CalendarDate header;


    public IntraDaySubSample() {
        // header is never left null, so read can fill it in place and write can delegate to it.
        header = new CalendarDate();
    }

    public byte adjustFlag;
    public int tickCount;

    public void read(NetworkReader stream, ProgressListener callback, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if (thread == null) thread = Thread.currentThread();
            byte vsn = versions.getVersion(thread);
            // A cached nonzero version means an earlier sample in this thread already consumed the
            // version byte, so this one starts directly with open.
            if (vsn == 0) {
                vsn = stream.readByte();
                versions.setVersion(thread, vsn);
            }
            this.version = vsn;
            switch (vsn) {
                case 0 :
                    break;
                case 2 :
                    open = stream.readDouble();
                    high = stream.readDouble();
                    low = stream.readDouble();
                    close = stream.readDouble();
                    volume = stream.readDouble();
                    amount = stream.readDouble();
                    header.read(stream, callback, thread);
                    // On the wire tickCount comes before adjustFlag, the reverse of the field
                    // declarations; write follows the same order.
                    tickCount = stream.readInt();
                    adjustFlag = stream.readByte();
                    break;
                default :
                    fail("IntraDaySubSample.read:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("IntraDaySubSample.read:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void write(DataStream stream, short magic, byte mgVsn, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // setup version for this thread
            if (thread == null) thread = Thread.currentThread();
            byte vsn = versions.getVersion(thread);
            if (vsn == 0) {
                // Magic 205 and 206 both map mgVsn 1 to 1 and 2 to 2, and magic 0 gives 2. E.g.
                // magic 206 with mgVsn 2 gives 2, the only version whose fields are written below;
                // version 1 reaches the default branch of the data switch.
                switch (magic) {
                    case 205 : {
                        switch (mgVsn) {
                            case 1 :
                                vsn = 1;
                                break;
                            case 2 :
                                vsn = 2;
                                break;
                            default :
                                fail("IntraDaySubSample.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    case 206 : {
                        switch (mgVsn) {
                            case 1 :
                                vsn = 1;
                                break;
                            case 2 :
                                vsn = 2;
                                break;
                            default :
                                fail("IntraDaySubSample.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    case 0 :
                        vsn = 2;
                        break;
                    default :
                        fail("IntraDaySubSample.write:: unknown magic number in thread: " + thread, new UnknownMagicException(magic));
                }
                stream.write(vsn);
                versions.setVersion(thread, vsn);
            }

            // send data
            switch (vsn) {
                case 0 :
                    break;
                case 2 :
                    stream.write(this.open);
                    stream.write(this.high);
                    stream.write(this.low);
                    stream.write(this.close);
                    stream.write(this.volume);
                    stream.write(this.amount);
                    // The header receives the same magic and mgVsn so it can choose its own layout
                    // version.
                    header.write(stream, magic, mgVsn, thread);
                    stream.write(this.tickCount);
                    stream.write(this.adjustFlag);
                    break;
                default :
                    fail("IntraDaySubSample.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("IntraDaySubSample.write:: NetworkStream not initialised in thread: " + thread, e);
        }

    }
}
