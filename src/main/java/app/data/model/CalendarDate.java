/*
 * Holds a calendar date with an optional time of day and a derived timestamp. It is serialised as
 * a version byte followed by year, month, day, hour, minute and second. Tick messages embed it,
 * call its read and write, and clear its per-thread version cache from their own resetState.
 * Unlike top-level messages it writes no magic number. timestamp is never sent; the constructors
 * and read recompute it through PTLDate.toEpochSeconds once all fields are set.
 */
package app.data.model;

import app.data.PTLDate;

/**
 * Message representing date
 */
public class CalendarDate extends MessageBase
{
    /**
     * Per-thread version cache shared by all dates; 0 means the next read or write on that thread
     * handles a version byte.
     */
    protected static ThreadVersions tickVersions = new ThreadVersions();
    
    static void resetState(Thread thread)
    {
        if (thread == null)
        {
            thread = Thread.currentThread();
        }

        tickVersions.resetVersion(thread);
    }

    public short year;
    public byte month;
    public byte day;
    
    /**
     * Optional time part
     */
    public byte hour;
    /**
     * Optional time part
     */
    public byte minute;
    /**
     * Optional time part
     */
    public byte second;
    
    /**
     * Derived from date and time.
     */
    public long timestamp;

    /**
     * Leaves every field, including timestamp, at 0.
     */
    public CalendarDate()
    {
    }
    
    public CalendarDate(byte day, byte month, short year)
    {
        // The int literals 0 cannot be passed to the byte overload in a method call, so this
        // resolves to the int constructor with its reversed time order. With all three values
        // zero, that order makes no difference.
        this(day, month, year, 0, 0, 0);
    }
    
    public CalendarDate(byte day, byte month, short year, byte hour, byte minute, byte second)
    {
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        
        // Must come after the assignments because toEpochSeconds is given this object and works
        // from its fields.
        this.timestamp = PTLDate.toEpochSeconds(this);
    }
    
    // Time parts are taken in reverse order: second, minute, hour
    public CalendarDate(int day, int month, int year, int second, int minute, int hour)
    {
        // Values are narrowed by cast with no range check. For example, 200 becomes the byte -56,
        // and a year above 32767 wraps to a negative short.
        this.day = (byte)day;
        this.month = (byte)month;
        this.year = (short)year;
        this.second = (byte)second;
        this.minute = (byte)minute;
        this.hour = (byte)hour;
        
        this.timestamp = PTLDate.toEpochSeconds(this);
    }
    
    public void read(NetworkReader reader, 
                     ProgressListener progressListener, 
                     Thread thread) 
           throws ProtocolException,
                  CommunicationException
    {
        try
        {
            if (thread == null)
            {
                thread = Thread.currentThread();
            }

            byte objectVersion;

            objectVersion = tickVersions.getVersion(thread);

            if (objectVersion == 0)
            {
                objectVersion = reader.readByte();

                tickVersions.setVersion(thread, objectVersion);
            }

            version = objectVersion;
            
            switch (objectVersion)
            {
              case 0:
                // No data read.
                break;
                
              case 1:
                // The wire order is year, month, day, hour, minute, second, which is the reverse
                // of the constructor's argument order for the date part.
                year = reader.readShort();

                month = reader.readByte();

                day = reader.readByte();
                
                hour = reader.readByte();
                
                minute = reader.readByte();
                
                second = reader.readByte();
                
                // Recomputed here because the wire carries no timestamp. With version 0 nothing is
                // read, and the old fields and timestamp stay.
                timestamp = PTLDate.toEpochSeconds(this);
                break;

              default:
                fail("Date.read:: unknown version in thread: " + thread,
                     new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("Date.read:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    public void write(DataStream stream,
                      short magicNumber,
                      byte magicVersion,
                      Thread thread)
          throws ProtocolException,
                 CommunicationException
    {
        try
        {
            if (thread == null)
            {
                thread = Thread.currentThread();
            }

            byte objectVersion;

            objectVersion = tickVersions.getVersion(thread);

            if (objectVersion == 0)
            {

                // Only version 1 is ever written; magicNumber and magicVersion play no part in
                // this class.
                objectVersion = 1;

                stream.write(objectVersion);

                tickVersions.setVersion(thread, objectVersion);
            }

            switch (objectVersion)
            {
                case 0:
                    // No data written.
                    break;

                case 1:

                    // Must match the read order exactly; timestamp is left out.
                    stream.write(year);

                    stream.write(month);

                    stream.write(day);

                    stream.write(hour);
                    
                    stream.write(minute);
                    
                    stream.write(second);
                    break;

                default:
                    fail("Date.write:: unknown version in thread: " + thread,
                         new UnknownVersionException(objectVersion) );
            }
        }
        catch (NullPointerException e)
        {
            fail("Date.write:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
