package app.data.model;

import java.util.ArrayList;

/**
 * Serializes a value request made of a length-prefixed array of ShareID items followed by a short
 * status. When this thread has no recorded version, write picks one from the magic argument: 0
 * selects 14 and 7 selects defaultVersion. The version is stored once per thread in a static
 * ThreadVersions. While reading, listener is called after each item, so progress is reported as
 * the array fills. sendMessage resets this type's and ShareID's state for the current thread
 * before writing, and send uses magic 7 with version 14.
 */
public class ValueRequest extends ProtocolMessage {
    protected static ThreadVersions threadVersions = new ThreadVersions();

    public final static short legacyTypeId = 25;
    public final static short typeId = 7;

    /**
     * Starts as an empty array, so a fresh request writes a count of 0 and no items.
     */
    public ShareID[] items = new ShareID[0];
    public short status;

    /**
     * ShareID state is cleared too, because every item is serialized through ShareID on this
     * thread.
     */
    static void resetThread(Thread t) {
        if (t == null) {
            t = Thread.currentThread();
        }
        threadVersions.resetVersion(t);
        ShareID.clearThreadState(t);
    }

    /**
     * Same value as typeId and getMagicNumber and the magic case in write that defers to
     * defaultVersion.
     */
    public static final short MAGIC = 7;
    public short getMagicNumber() {
        return 7;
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
            // Only version 14 has fields; version 0 reads nothing and leaves items and status
            // unchanged.
            switch( version ) {
            case 0:
                break;
            case 14:
                {
                    int count = reader.readInt();
                    // A negative count is passed to fail and the break leaves the switch, so items
                    // and status keep their old values and status is not read.
                    if( count < 0 ) {
                        fail("WerteRequest.read:: invalid item count " + count + " in thread: " + thread, new IllegalArgumentException("item count: " + count));
                        break;
                    }
                    // Items are collected in a list and copied into items only after all of them
                    // are read.
                    ArrayList<ShareID> readItems = new ArrayList<ShareID>();
                    for( int i=0; i<count; i++ ) {
                        ShareID item = new ShareID();
                        item.read(reader, listener, thread);
                        readItems.add(item);
                        // Reports progress as zero-based index and total, for example 0 of 3, 1 of
                        // 3, 2 of 3. A null listener with a positive count ends in the
                        // NullPointerException handler.
                        listener.loadedFromNetwork(i, count);
                    }
                    items = readItems.toArray(new ShareID[readItems.size()]);
                    status = reader.readShort();
                }
                break;
            default:
                fail("WerteRequest.read:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("WerteRequest.read:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void write(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The magic number leads every write, ahead of the optional version byte.
            stream.write(getMagicNumber());

            if( thread == null ) {
                thread = Thread.currentThread();
            }
            byte version = threadVersions.getVersion(thread);
            if( version == 0 ) {
                // Example: send passes magic 7 and defaultVersion 14, so version 14 is written;
                // magic 0 yields 14 regardless of defaultVersion.
                switch( magic ) {
                case 0:
                    version = 14;
                    break;
                case 7:
                    version = defaultVersion;
                    break;
                default:
                    fail("WerteRequest.write:: unknown magic number in thread: " + thread, new UnknownMagicException(magic));
                }
                stream.write(version);
                threadVersions.setVersion(thread, version);
            }

            switch( version ) {
            case 0:
                break;
            case 14:
                {
                    // The count is written before the items so that read knows how many ShareIDs
                    // follow; a null element would end in the NullPointerException handler.
                    int length = items.length;
                    stream.write(length);
                    for( int i=0; i<length; i++ ) {
                        items[i].write(stream, magic, defaultVersion, thread);
                    }
                    stream.write(status);
                    break;
                }
            default:
                fail("WerteRequest.write:: unknown version in thread: " + thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException npe) {
            fail("WerteRequest.write:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        // 14 is the only version for which write serializes fields.
        sendMessage(stream, (short)7, (byte)14, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte defaultVersion, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Resets the current thread so the version byte is written for this message.
            resetThread(null);
            write(stream, magic, defaultVersion, thread);
        } catch (NullPointerException npe) {
            fail("WerteRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, npe);
        }
    }
}
