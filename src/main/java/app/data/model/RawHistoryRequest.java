/*
 * Serialises a request made of a ShareID followed by a short offset. A static per-thread cache
 * keeps the version settled by the first read or write of this type in a thread, and that first
 * call moves one version byte. On writing, writer magic 0 selects version 12 and this type's own
 * magic passes the type version through. Version 12 is the only layout. sendMessage clears this
 * type and ShareID for the current thread and then writes the magic number, the version and the
 * fields.
 */
package app.data.model;

public class RawHistoryRequest extends ProtocolMessage {
    
    // per-thread version cache
    protected static ThreadVersions threadVersions = new ThreadVersions();
            
    // member fields
    public ShareID range;
	public short offset;
        
    public static final short MAGIC = 143;
    public short getMagicNumber() {
        return 143;
    }

    public static final short MAX_MAGIC = 189;

    public static final short MAGIC_NUMBER = 143;

    /**
     * Also resets ShareID for the same thread, since range is read and written under that thread's
     * cache. A null thread means the current one.
     */
    static void clearThreadState(Thread thread) {

        // clear thread data of this type and all sub types
        if (thread == null) {
            thread = Thread.currentThread();
        }
        threadVersions.resetVersion(thread);
        ShareID.clearThreadState(thread);
    }

    public RawHistoryRequest() {

        // init member data
        range = new ShareID();
    }
        
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) 
    throws ProtocolException, CommunicationException {

        try {
            // check version in thread cache
            if (thread == null) {
                thread = Thread.currentThread();
            }
            byte thread_version = threadVersions.getVersion(thread);
            // A cached 0 means no version yet, so one byte is read and cached; later reads in this
            // thread consume no version byte.
            if (thread_version == 0) {
                thread_version = reader.readByte();
                threadVersions.setVersion(thread, thread_version);
            }
            this.version = thread_version;

            // read values and sub objects
            if (thread_version == 0) {
                // A version byte of 0 leaves range and offset untouched.
                return;
            } 
            else if (thread_version == 12) {
                // Order: range first, then the short offset; write keeps the same order.
                range.read(reader, listener, thread);
                this.offset = reader.readShort();
            } 
            else {
                fail("RawHistoryRequest.read:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) { 
            // A null reader or a null range ends up here.
            fail("RawHistoryRequest.read:: NetworkStream not initialised in thread: " + thread, e); 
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

            // Example: writer magic 0 gives 12. For writer magic 143, type version 12 stays 12.
            // Writer magic 5 calls fail with UnknownMagicException.
            if (thread_version == 0) {
                // map the writer's magic number and version to this type's version
                if (writer_magic == 0) {
                    thread_version = 12;
                } else if (writer_magic == 143) {
                    thread_version = type_version;
                } else {
                    fail("RawHistoryRequest.write:: unknown magic number in thread: " + thread, 
                        new UnknownMagicException(writer_magic));
                }
                // The version byte is written and cached, so later RawHistoryRequest writes in
                // this thread skip both the mapping and the byte.
                stream.write(thread_version);
                threadVersions.setVersion(thread, thread_version);
            }

            // write values and sub objects
            if (thread_version == 0) {
                return;
            } 
            else if (thread_version == 12) {
                // range receives the caller's writer_magic and type_version for its own mapping.
                range.write(stream, writer_magic, type_version, thread);
                // offset is a short, so this uses write(short), matching readShort in read.
                stream.write(this.offset);
            } 
            else {
                fail("RawHistoryRequest.write:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) {
            fail("RawHistoryRequest.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread)
    throws ProtocolException, CommunicationException {
        // Writer magic 143 with version 12 passes straight through to the only layout.
        sendMessage(stream, (short) 143, (byte) 12, thread);
    }

    public void sendMessage(DataStream stream, short writer_magic, byte type_version, Thread thread)
    throws ProtocolException, CommunicationException {
        
        try {
            // reset any thread caches and write message
            clearThreadState(null);
            write(stream, writer_magic, type_version, thread);
        } 
        catch (NullPointerException e) {
            fail("RawHistoryRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    
}
