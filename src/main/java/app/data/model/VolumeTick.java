/*
 * Serialises a tick made of an int channel, a CalendarDate header and a double volume. A static
 * per-thread cache keeps the version settled by the first read or write of this type in a thread,
 * and only that first call moves a version byte. Only version 1 exists, so write never consults
 * the writer magic or type version except to pass them to the header. sendMessage clears this type
 * and CalendarDate for the current thread and then writes the magic number, the version and the
 * fields.
 */
package app.data.model;

public class VolumeTick extends ProtocolMessage {
    
    // per-thread version cache
    protected static ThreadVersions threadVersions = new ThreadVersions();
            
    // member fields
    public int channel;
	public CalendarDate header;
	public double volume;
        
    public static final short MAGIC = 13;
    public short getMagicNumber() {
        return 13;
    }

    public static final short MAX_MAGIC = 32;

    public static final short MAGIC_NUMBER = 13;

    /**
     * Resets CalendarDate as well, because header is read and written under the same thread's
     * cache. A null thread means the current one.
     */
    static void clearThreadState(Thread thread) {

        // clear thread data of this type and all sub types
        if (thread == null) {
            thread = Thread.currentThread();
        }
        threadVersions.resetVersion(thread);
        CalendarDate.resetState(thread);
    }

    public VolumeTick() {

        // init member data
        header = new CalendarDate();
    }
        
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) 
    throws ProtocolException, CommunicationException {

        try {
            // check version in thread cache
            if (thread == null) {
                thread = Thread.currentThread();
            }
            byte thread_version = threadVersions.getVersion(thread);
            // A cached 0 means the version is unknown in this thread, so one byte is read and
            // cached.
            if (thread_version == 0) {
                thread_version = reader.readByte();
                threadVersions.setVersion(thread, thread_version);
            }
            this.version = thread_version;

            // read values and sub objects
            if (thread_version == 0) {
                // A version byte of 0 leaves every field at its default.
                return;
            } 
            else if (thread_version == 1) {
                // Order: channel, header, volume. write mirrors it with write(int), the header and
                // write(double).
                this.channel = reader.readInt();
                header.read(reader, listener, thread);
                this.volume = reader.readDouble();
            } 
            else {
                fail("VolumeTick.read:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) { 
            // A null reader or a null header ends up here.
            fail("VolumeTick.read:: NetworkStream not initialised in thread: " + thread, e); 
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

            // Version 1 is chosen regardless of writer_magic. The byte is written once per thread
            // until the cache is cleared.
            if (thread_version == 0) {
                // only one version of this type exists
                thread_version = 1;
                stream.write(thread_version);
                threadVersions.setVersion(thread, thread_version);
            }

            // write values and sub objects
            if (thread_version == 0) {
                return;
            } 
            else if (thread_version == 1) {
                stream.write(this.channel);
                // The header receives the caller's writer_magic and type_version for its own
                // mapping.
                header.write(stream, writer_magic, type_version, thread);
                stream.write(this.volume);
            } 
            else {
                fail("VolumeTick.write:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) {
            fail("VolumeTick.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread)
    throws ProtocolException, CommunicationException {
        // Magic 13 and version 1 only matter to the header, since this type always uses version 1.
        sendMessage(stream, (short) 13, (byte) 1, thread);
    }

    public void sendMessage(DataStream stream, short writer_magic, byte type_version, Thread thread)
    throws ProtocolException, CommunicationException {
        
        try {
            // reset any thread caches and write message
            clearThreadState(null);
            write(stream, writer_magic, type_version, thread);
        } 
        catch (NullPointerException e) {
            fail("VolumeTick.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    
}
