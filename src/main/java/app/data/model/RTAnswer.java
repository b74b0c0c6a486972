/*
 * Serialises a message made of two Quote arrays, three ints, a CalendarDate header and an
 * RTMessage array. As in the other messages, a static per-thread cache holds the negotiated
 * version. The first read or write of this type in a thread settles the version with one byte on
 * the wire, and later objects in that thread reuse the cached value. On writing, the version is
 * derived from the caller's writer magic number and type version through fixed tables, but only
 * version 18 has a field layout. sendMessage clears the caches of this type and of Quote,
 * CalendarDate and RTMessage for the current thread before writing.
 */
package app.data.model;

public class RTAnswer extends ProtocolMessage {
    
    // per-thread version cache
    protected static ThreadVersions threadVersions = new ThreadVersions();
            
    // member fields
    public Quote[] entries;
    public int mode;
    public int level;
    public int index;
	/**
	 * The constructor always allocates header, and read fills it in place. If it is set to null,
	 * read and write fail with a NullPointerException, which their catch blocks report.
	 */
	public CalendarDate header;
    public RTMessage[] listings;
    public Quote[] extraEntries;
        
    public static final short MAGIC = 11;
    public short getMagicNumber() {
        return 11;
    }

    public static final short MAX_MAGIC = 30;

    public static final short MAGIC_NUMBER = 11;

    /**
     * Resets this type and every nested type reached from read and write, so that a new message
     * restarts version handling for all of them in the given thread. A null thread means the
     * current one.
     */
    static void clearThreadState(Thread thread) {

        // clear thread data of this type and all sub types
        if (thread == null) {
            thread = Thread.currentThread();
        }
        threadVersions.resetVersion(thread);
        Quote.clearAll(thread);
        CalendarDate.resetState(thread);
        RTMessage.clearThreadState(thread);
    }

    public RTAnswer() {

        // init member data
        entries = new Quote[0];
        // Empty arrays and a fresh header let a freshly built object be written with zero counts
        // instead of failing on nulls.
        header = new CalendarDate();
        listings = new RTMessage[0];
        extraEntries = new Quote[0];
    }
        
    public void read(NetworkReader reader, ProgressListener listener, Thread thread) 
    throws ProtocolException, CommunicationException {

        try {
            // check version in thread cache
            if (thread == null) {
                thread = Thread.currentThread();
            }
            byte thread_version = threadVersions.getVersion(thread);
            // A cached 0 means the version has not been settled in this thread, so one byte is
            // read and cached; later RTAnswer reads in this thread consume no version byte.
            if (thread_version == 0) {
                thread_version = reader.readByte();
                threadVersions.setVersion(thread, thread_version);
            }
            this.version = thread_version;

            // read values and sub objects
            if (thread_version == 0) {
                // A version byte of 0 returns with all fields at their defaults.
                return;
            } 
            else if (thread_version == 18) {
                // The wire order differs from the declaration order: entries, extraEntries, mode,
                // level, index, header, listings. write uses the same order, so the two must
                // always change together. A negative count throws NegativeArraySizeException,
                // which is not caught here.
                int entries_length = reader.readInt();
                entries = new Quote[entries_length];
                for (int i = 0; i < entries_length; i++) {
                    entries[i] = new Quote();
                    entries[i].read(reader, listener, thread);
                    listener.loadedFromNetwork(i, entries_length);
                }
                int extraEntries_length = reader.readInt();
                extraEntries = new Quote[extraEntries_length];
                for (int i = 0; i < extraEntries_length; i++) {
                    extraEntries[i] = new Quote();
                    extraEntries[i].read(reader, listener, thread);
                    listener.loadedFromNetwork(i, extraEntries_length);
                }
                this.mode = reader.readInt();
                this.level = reader.readInt();
                this.index = reader.readInt();
                // Reads into the CalendarDate created by the constructor rather than allocating a
                // new one.
                header.read(reader, listener, thread);
                int listings_length = reader.readInt();
                listings = new RTMessage[listings_length];
                for (int i = 0; i < listings_length; i++) {
                    listings[i] = new RTMessage();
                    listings[i].read(reader, listener, thread);
                    listener.loadedFromNetwork(i, listings_length);
                }
            } 
            else {
                fail("RTAnswer.read:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) { 
            // A null reader, or a null listener once an element is loaded, lands here.
            fail("RTAnswer.read:: NetworkStream not initialised in thread: " + thread, e); 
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

            // The mapping runs only once per thread until clearThreadState. After that, the cached
            // version decides the layout, and the writer arguments of later calls no longer matter
            // for this type.
            if (thread_version == 0) {
                // map the writer's magic number and version to this type's version
                if (writer_magic == 0) {
                    // Writer magic 0 selects version 18, the only one with a layout below.
                    thread_version = 18;
                } else if (writer_magic == 10) {
                    // For writer magic 10, bands of type versions collapse to one version each.
                    // For example, 16 falls in 15..18 and gives 8, 30 gives 14, and 37 gives 18. A
                    // value outside 1..37 calls fail, with thread_version still 0 in the
                    // exception.
                    if (type_version == 1)
                    {
                        thread_version = 1;
                    }
                    else if ((type_version >= 2) && (type_version <= 3))
                    {
                        thread_version = 2;
                    }
                    else if ((type_version >= 4) && (type_version <= 5))
                    {
                        thread_version = 3;
                    }
                    else if ((type_version >= 6) && (type_version <= 7))
                    {
                        thread_version = 4;
                    }
                    else if ((type_version >= 8) && (type_version <= 9))
                    {
                        thread_version = 5;
                    }
                    else if ((type_version >= 10) && (type_version <= 11))
                    {
                        thread_version = 6;
                    }
                    else if ((type_version >= 12) && (type_version <= 14))
                    {
                        thread_version = 7;
                    }
                    else if ((type_version >= 15) && (type_version <= 18))
                    {
                        thread_version = 8;
                    }
                    else if (type_version == 19)
                    {
                        thread_version = 9;
                    }
                    else if (type_version == 20)
                    {
                        thread_version = 10;
                    }
                    else if ((type_version == 21) || (type_version == 22))
                    {
                        thread_version = 11;
                    }
                    else if ((type_version == 23) || (type_version == 24))
                    {
                        thread_version = 12;
                    }
                    else if ((type_version == 25) || (type_version == 26))
                    {
                        thread_version = 13;
                    }
                    else if ((type_version == 27) || (type_version == 28) || (type_version == 29) || (type_version == 30))
                    {
                        thread_version = 14;
                    }
                    else if (type_version == 31)
                    {
                        thread_version = 15;
                    }
                    else if ((type_version == 32) || (type_version == 33))
                    {
                        thread_version = 16;
                    }
                    else if (type_version == 34 || type_version == 35 || type_version == 36)
                    {
                        thread_version = 17;
                    }
                    else if (type_version == 37)
                    {
                        thread_version = 18;
                    }
                    else
                    {
                        fail("RTAnswer.write:: unknown version in thread: " + thread, 
                            new UnknownVersionException(thread_version));
                    }
                }

                else if (writer_magic == 11)
                {
                    // When the writer is this type itself, its version is taken unchanged, so
                    // send's pair (11, 18) yields 18.
                    thread_version = type_version;
                }

                else if ((writer_magic == 175) || (writer_magic == 176))
                {
                    // For writer magic 175 or 176, the type versions map to 9..18. For example, 1
                    // and 2 both give 9, 8 gives 15, and 11 and 12 give 18.
                    if ((type_version == 1) || (type_version == 2))
                    {
                        thread_version = 9;
                    }
                    else if (type_version == 3)
                    {
                        thread_version = 10;
                    }
                    else if (type_version == 4)
                    {
                        thread_version = 11;
                    }
                    else if (type_version == 5)
                    {
                        thread_version = 12;
                    }
                    else if (type_version == 6)
                    {
                        thread_version = 13;
                    }
                    else if (type_version == 7)
                    {
                        thread_version = 14;
                    }
                    else if (type_version == 8)
                    {
                        thread_version = 15;
                    }
                    else if (type_version == 9)
                    {
                        thread_version = 16;
                    }
                    else if (type_version == 10)
                    {
                        thread_version = 17;
                    }
                    else if ((type_version == 11) || (type_version == 12))
                    {
                        thread_version = 18;
                    }
                    else
                    {
                        fail("RTAnswer.write:: unknown version in thread: " + thread, 
                            new UnknownVersionException(thread_version));
                    }
                }

                else
                {
                    // Any other writer magic value goes to fail with UnknownMagicException.
                    fail("RTAnswer.write:: unknown magic number in thread: " + thread, 
                        new UnknownMagicException(writer_magic));
                }
                // The chosen version goes out as one byte through write(byte) and is cached for
                // this thread.
                stream.write(thread_version);
                threadVersions.setVersion(thread, thread_version);
            }

            // write values and sub objects
            if (thread_version == 0) {
                return;
            } 
            else if (thread_version == 18) {
                int entries_length = entries.length;
                stream.write(entries_length);
                for (int i = 0; i < entries_length; i++) {
                    // Nested objects get the caller's writer_magic and type_version, not this
                    // type's resolved version, so each applies its own mapping.
                    entries[i].write(stream, writer_magic, type_version, thread);
                }
                int extraEntries_length = extraEntries.length;
                stream.write(extraEntries_length);
                for (int i = 0; i < extraEntries_length; i++) {
                    extraEntries[i].write(stream, writer_magic, type_version, thread);
                }
                stream.write(this.mode);
                stream.write(this.level);
                stream.write(this.index);
                header.write(stream, writer_magic, type_version, thread);
                int listings_length = listings.length;
                stream.write(listings_length);
                for (int i = 0; i < listings_length; i++) {
                    listings[i].write(stream, writer_magic, type_version, thread);
                }
            } 
            else {
                fail("RTAnswer.write:: unknown version in thread: " + thread, 
                    new UnknownVersionException(thread_version));
            }
        } 
        catch (NullPointerException e) {
            fail("RTAnswer.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void send(DataStream stream, Thread thread)
    throws ProtocolException, CommunicationException {
        // Writes as this type's own writer magic with version 18, which the magic-11 branch passes
        // through unchanged.
        sendMessage(stream, (short) 11, (byte) 18, thread);
    }

    public void sendMessage(DataStream stream, short writer_magic, byte type_version, Thread thread)
    throws ProtocolException, CommunicationException {
        
        try {
            // reset any thread caches and write message
            clearThreadState(null);
            // The caches were cleared just before, so this write always performs the mapping and
            // emits the version byte.
            write(stream, writer_magic, type_version, thread);
        } 
        catch (NullPointerException e) {
            fail("RTAnswer.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    
}
