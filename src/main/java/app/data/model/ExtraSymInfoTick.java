/*
 * Serialises a message made of an int flags value and two length-prefixed arrays, ExtraSymInfoText
 * elements and then ExtraSymInfoVal elements. read and write share a static per-thread version
 * cache. Whichever of them first handles this type in a thread settles the version and reads or
 * writes one version byte. Later objects in that thread use the cached value and put no version
 * byte on the wire. sendMessage clears the current thread's cache for this type and both element
 * types, then write emits the magic number, the version and the fields, passing the same thread to
 * every element.
 */
package app.data.model;

public class ExtraSymInfoTick extends ProtocolMessage {
    
    // per-thread version cache
    protected static ThreadVersions threadVersions = new ThreadVersions();
            
    // member fields
    public int flags;
    public ExtraSymInfoText[] symbols;
    public ExtraSymInfoVal[] extraInfos;
        
    public static final short MAGIC = 209;
    /**
     * Returns the same value as MAGIC and MAGIC_NUMBER; write emits it through write(short) at the
     * start of every object.
     */
    public short getMagicNumber() {
        return 209;
    }

    public static final short WRITE_MAGIC = 263;

    public static final short MAGIC_NUMBER = 209;

    /**
     * A null thread means the current thread. The element types are reset for the same thread so
     * that their cached versions start over along with this one.
     */
    static void clearThreadState(Thread thread) {

        // clear thread data of this type and all sub types
        if (thread == null) {
            thread = Thread.currentThread();
        }
        threadVersions.resetVersion(thread);
        ExtraSymInfoText.resetThread(thread);
        ExtraSymInfoVal.clearVersion(thread);
    }

    public ExtraSymInfoTick() {

        // init member data
        symbols = new ExtraSymInfoText[0];
        // Empty arrays let write send zero counts for an object that was never filled, instead of
        // failing on null arrays.
        extraInfos = new ExtraSymInfoVal[0];
    }
        
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) 
    throws ProtocolException, CommunicationException {

        try {
            // check version in thread cache
            if (thread == null) {
                thread = Thread.currentThread();
            }
            byte thread_version = threadVersions.getVersion(thread);
            // A cached 0 means no version has been seen in this thread yet, so one byte is
            // consumed and stored; otherwise nothing is read for the version.
            if (thread_version == 0) {
                thread_version = reader.readByte();
                threadVersions.setVersion(thread, thread_version);
            }
            this.version = thread_version;

            // read values and sub objects
            if (thread_version == 0) {
                // A version byte of 0 leaves every field at its constructor default.
                return;
            } 
            else if (thread_version == 1) {
                this.flags = reader.readInt();
                // A negative count makes the allocation throw NegativeArraySizeException, which is
                // not caught here. After each element the listener gets its zero-based index and
                // the count, so an empty array produces no listener call.
                int symbols_length = reader.readInt();
                symbols = new ExtraSymInfoText[symbols_length];
                for (int i = 0; i < symbols_length; i++) {
                    symbols[i] = new ExtraSymInfoText();
                    symbols[i].read(reader, listener, thread);
                    listener.loadedFromNetwork(i, symbols_length);
                }
                int extraInfos_length = reader.readInt();
                extraInfos = new ExtraSymInfoVal[extraInfos_length];
                for (int i = 0; i < extraInfos_length; i++) {
                    extraInfos[i] = new ExtraSymInfoVal();
                    extraInfos[i].read(reader, listener, thread);
                    listener.loadedFromNetwork(i, extraInfos_length);
                }
            } 
            else {
                fail("ExtraSymInfoTick.read:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) { 
            // A null reader, or a null listener once an element has been loaded, ends up here and
            // is reported through fail.
            fail("ExtraSymInfoTick.read:: NetworkStream not initialised in thread: " + thread, e); 
        }
    }

    public void write(DataStream stream, short writer_magic, byte type_version, Thread thread) 
    throws ProtocolException, CommunicationException {

        try {
            // write magic number of the corresponding message type
            stream.write(getMagicNumber());

            // check thread version cache
            if (thread == null) {
                thread = Thread.currentThread();
            }
            byte thread_version = threadVersions.getVersion(thread);

            // Only version 1 exists, so writer_magic and type_version play no part in choosing it;
            // they are only passed on to the elements.
            if (thread_version == 0) {
                // only one version of this type exists
                thread_version = 1;
                // thread_version is a byte, so this resolves to write(byte).
                stream.write(thread_version);
                threadVersions.setVersion(thread, thread_version);
            }

            // write values and sub objects
            if (thread_version == 0) {
                return;
            } 
            else if (thread_version == 1) {
                // The order must match read: flags, then the symbol count and elements, then the
                // info count and elements.
                stream.write(this.flags);
                int symbols_length = symbols.length;
                stream.write(symbols_length);
                for (int i = 0; i < symbols_length; i++) {
                    symbols[i].write(stream, writer_magic, type_version, thread);
                }
                int extraInfos_length = extraInfos.length;
                stream.write(extraInfos_length);
                for (int i = 0; i < extraInfos_length; i++) {
                    extraInfos[i].write(stream, writer_magic, type_version, thread);
                }
            } 
            else {
                fail("ExtraSymInfoTick.write:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) {
            fail("ExtraSymInfoTick.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread)
    throws ProtocolException, CommunicationException {
        // Uses writer magic 209 and version 1. This type ignores them, but the elements receive
        // them.
        sendMessage(stream, (short) 209, (byte) 1, thread);
    }

    public void sendMessage(DataStream stream, short writer_magic, byte type_version, Thread thread)
    throws ProtocolException, CommunicationException {
        
        try {
            // reset any thread caches and write message
            clearThreadState(null);
            write(stream, writer_magic, type_version, thread);
        } 
        catch (NullPointerException e) {
            fail("ExtraSymInfoTick.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    
}
