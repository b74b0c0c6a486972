/*
 * Serialises a tick made of an int tick value and a Quote payload. A static per-thread cache keeps
 * the version settled by the first read or write of this type in a thread, and only that first
 * call moves a version byte. On writing, the version comes from the caller's writer magic number
 * and type version through a fixed table, but only version 13 has a field layout. sendMessage
 * clears this type and Quote for the current thread and then writes the magic number, the version
 * and the fields.
 */
package app.data.model;

public class WerteTick extends ProtocolMessage {
    
    // per-thread version cache
    protected static ThreadVersions threadVersions = new ThreadVersions();
            
    // member fields
    public int tick;
    /**
     * The constructor allocates payload; read fills it in place and never replaces it.
     */
    public Quote payload;
        
    public static final short MAGIC = 15;
    public short getMagicNumber() {
        return 15;
    }

    public static final short MAX_MAGIC = 34;

    public static final short MAGIC_NUMBER = 15;

    /**
     * Resets Quote too, so the payload's version is settled again together with this one. A null
     * thread means the current one.
     */
    static void clearThreadState(Thread thread) {

        // clear thread data of this type and all sub types
        if (thread == null) {
            thread = Thread.currentThread();
        }
        threadVersions.resetVersion(thread);
        Quote.clearAll(thread);
    }

    public WerteTick() {

        // init member data
        payload = new Quote();
    }
        
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) 
    throws ProtocolException, CommunicationException {

        try {
            // check version in thread cache
            if (thread == null) {
                thread = Thread.currentThread();
            }
            byte thread_version = threadVersions.getVersion(thread);
            // A cached 0 means no version yet, so one byte is read and cached; later WerteTick
            // reads in this thread take no version byte.
            if (thread_version == 0) {
                thread_version = reader.readByte();
                threadVersions.setVersion(thread, thread_version);
            }
            this.version = thread_version;

            // read values and sub objects
            if (thread_version == 0) {
                // A version byte of 0 leaves tick and payload unchanged.
                return;
            } 
            else if (thread_version == 13) {
                // Order: tick, then payload; write keeps the same order.
                this.tick = reader.readInt();
                payload.read(reader, listener, thread);
            } 
            else {
                fail("WerteTick.read:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) { 
            // A null reader or a null payload ends up here.
            fail("WerteTick.read:: NetworkStream not initialised in thread: " + thread, e); 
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

            // Runs only while the cache for this thread holds 0. Once a version is cached, later
            // writes skip this table.
            if (thread_version == 0) {
                // map the writer's magic number and version to this type's version
                if (writer_magic == 0) {
                    // Writer magic 0 selects 13, the only version with a layout.
                    thread_version = 13;
                } else if (writer_magic == 10) {
                    // For writer magic 10, bands of type versions map to one version each. For
                    // example, 3 gives 2 and 13 gives 7.
                    if (type_version == 1){
                        thread_version = 1;
                    }else if ((type_version == 2) || (type_version == 3)){
                        thread_version = 2;
                    }else if ((type_version == 4) || (type_version == 5)){
                        thread_version = 3;
                    }else if ((type_version == 6) || (type_version == 7)){
                        thread_version = 4;
                    }else if ((type_version == 8) || (type_version == 9)){
                        thread_version = 5;
                    }else if ((type_version == 10) || (type_version == 11)){
                        thread_version = 6;
                    }
                    else if ((type_version == 12) || (type_version == 13) || (type_version == 14)){
                        thread_version = 7;
                    }
                    else if ((type_version == 15) || (type_version == 16) || (type_version == 17) || (type_version == 18) || (type_version == 19) || (type_version == 20) || (type_version == 21) || (type_version == 22)){
                        // Type versions 15 through 22 all map to 8; for example, 20 gives 8.
                        thread_version = 8;
                    }
                    else if ((type_version == 23) || (type_version == 24)){
                        thread_version = 9;
                    }
                    else if ((type_version == 25) || (type_version == 26)){
                        thread_version = 10;
                    }
                    else if ((type_version == 27) || (type_version == 28) || (type_version == 29) || (type_version == 30) || (type_version == 31)){
                        thread_version = 11;
                    }

                    else if ((type_version == 32) || (type_version == 33)){
                        thread_version = 12;
                    }

                    else if ((type_version == 34) || (type_version == 35) || (type_version == 36) || (type_version == 37)){
                        // Type versions 34 to 37 map to 13, the only version written below.
                        thread_version = 13;
                    }

                    else {
                        // A type version outside 1..37 calls fail with thread_version still 0 in
                        // the exception.
                        fail("WerteTick.write:: unknown version in thread: " + thread, 
                            new UnknownVersionException(thread_version));
                    }
                    
                }

                else if (writer_magic == 15){
                    // Under this type's own magic, the type version passes through, so send's pair
                    // (15, 13) yields 13.
                    thread_version = type_version;
                }

                else {
                    fail("WerteTick.write:: unknown magic number in thread: " + thread, 
                        new UnknownMagicException(writer_magic));
                }
                // Written as one byte through write(byte) and cached for this thread.
                stream.write(thread_version);
                threadVersions.setVersion(thread, thread_version);
            }

            // write values and sub objects
            if (thread_version == 0) {
                return;
            } 
            else if (thread_version == 13) {
                stream.write(this.tick);
                // payload receives the caller's writer_magic and type_version and maps them
                // itself.
                payload.write(stream, writer_magic, type_version, thread);
            } 
            else {
                fail("WerteTick.write:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) {
            fail("WerteTick.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread)
    throws ProtocolException, CommunicationException {
        // Sends with this type's own magic and version 13, which the pass-through branch keeps.
        sendMessage(stream, (short) 15, (byte) 13, thread);
    }

    public void sendMessage(DataStream stream, short writer_magic, byte type_version, Thread thread)
    throws ProtocolException, CommunicationException {
        
        try {
            // reset any thread caches and write message
            clearThreadState(null);
            write(stream, writer_magic, type_version, thread);
        } 
        catch (NullPointerException e) {
            fail("WerteTick.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    
}
