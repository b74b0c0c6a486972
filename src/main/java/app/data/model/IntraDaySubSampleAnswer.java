/*
 * Holds a symbol and an array of IntraDaySubSample bars and moves them over the network. send
 * fixes type 206 and version 2 and goes through sendMessage. sendMessage clears this class's and
 * the sample class's cached versions for the calling thread, then write emits the type code, the
 * version byte and the fields. read starts at the version byte, rebuilds the array item by item
 * and reports progress to the callback.
 */
package app.data.model;

import java.util.Vector;

public class IntraDaySubSampleAnswer extends ProtocolMessage {
    protected static ThreadVersions versions = new ThreadVersions();
    static void clearVersions(Thread thread) {
        if (thread == null) thread = Thread.currentThread();
        versions.resetVersion(thread);
        // Chains into IntraDaySubSample, which in turn resets CalendarDate, so one call readies
        // every type this message contains.
        IntraDaySubSample.clearVersion(thread);
    }

    public static final short MAGIC_NUMBER = 260;
    public static final short MESSAGE_TYPE = 206;

    public String symbol;
    public IntraDaySubSample[] subSamples;

    public IntraDaySubSampleAnswer() {
        symbol = "";
        subSamples = new IntraDaySubSample[0];
    }

    public static final short MAGIC = 206;
    /**
     * Returns MESSAGE_TYPE (206), the code write puts first on the wire.
     */
    public short getMagicNumber() {
        return MESSAGE_TYPE;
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
                case 2 : {
                    symbol = stream.readString();
                    // Each sample reads with the same thread, so only the first finds its version
                    // uncached and reads a version byte; the rest reuse it. With 3 samples the
                    // callback sees (0,3), (1,3) and (2,3).
                    int subSamplesCount = readCount(stream, thread);
                    Vector subSamplesList = new Vector();
                    for (int i = 0; i < subSamplesCount; ++i) {
                        IntraDaySubSample item = new IntraDaySubSample();
                        item.read(stream, callback, thread);
                        subSamplesList.addElement(item);
                        callback.loadedFromNetwork(i, subSamplesCount);
                    }
                    // Collected items are copied into an exactly sized array that replaces the
                    // previous one.
                    subSamples = new IntraDaySubSample[subSamplesList.size()];
                    subSamplesList.copyInto(subSamples);
                    break;
                }
                default :
                    fail("IntraDaySubSampleAnswer.read:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("IntraDaySubSampleAnswer.read:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    private int readCount(NetworkReader stream, Thread thread) throws ProtocolException, CommunicationException {
        int count = stream.readInt();
        // If fail returns, a negative count is clamped to 0 so the loop reads no samples.
        if (count < 0) {
            fail("IntraDaySubSampleAnswer.read:: negative element count in thread: " + thread, new IllegalArgumentException(String.valueOf(count)));
            count = 0;
        }
        return count;
    }

    public void write(DataStream stream, short magic, byte mgVsn, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The type code is written on every call, while the version byte below is written only
            // when this thread has none cached.
            stream.write(getMagicNumber());
            // setup version for this thread
            if (thread == null) thread = Thread.currentThread();
            byte vsn = versions.getVersion(thread);
            if (vsn == 0) {
                // Magic 205 maps mgVsn 1 and 2 to themselves, magic 206 takes mgVsn as it is, and
                // magic 0 gives 2; only version 2 has fields below.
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
                                fail("IntraDaySubSampleAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    case 206 :
                        vsn = mgVsn;
                        break;
                    case 0 :
                        vsn = 2;
                        break;
                    default :
                        fail("IntraDaySubSampleAnswer.write:: unknown magic number in thread: " + thread, new UnknownMagicException(magic));
                }
                stream.write(vsn);
                versions.setVersion(thread, vsn);
            }

            // send data
            switch (vsn) {
                case 0 :
                    break;
                case 2 : {
                    stream.write(this.symbol);
                    int subSamplesCount = this.subSamples.length;
                    stream.write(subSamplesCount);
                    for (int i = 0; i < subSamplesCount; ++i) {
                        IntraDaySubSample tmpSubSamples = this.subSamples[i]; 
                        // Samples get the caller's magic and mgVsn, so with magic 206 and mgVsn 2
                        // each resolves to its own version 2 layout.
                        tmpSubSamples.write(stream, magic, mgVsn, thread);
                    }
                    break;
                }
                default :
                    fail("IntraDaySubSampleAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            fail("IntraDaySubSampleAnswer.write:: NetworkStream not initialised in thread: " + thread, e);
        }

    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        this.sendMessage(stream, MESSAGE_TYPE, (byte)2, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte mgVsn, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Passing null resets the calling thread, which is the thread write uses when its
            // thread argument is null.
            clearVersions(null);
            write(stream, magic, mgVsn, thread);
        } catch (NullPointerException e) {
            fail("IntraDaySubSampleAnswer.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
