/*
 * Serialises one order-book row of three doubles (price, quantity, total) to and from a binary
 * stream, guarded by a one-byte layout version that is kept per thread in a static table shared by
 * every instance. Both read and write first look up the calling thread's version and treat 0 as
 * unset. On an unset thread, read takes the version byte from the stream, while write derives a
 * version from its magic and exception arguments, emits it and stores it. While a non-zero version
 * stays recorded for a thread, later calls on that thread neither read nor write a version byte,
 * so both ends must follow the same per-thread sequence, and clearThreadState resets a thread's
 * entry. Unknown versions, unknown magic numbers and NullPointerExceptions are passed to the
 * inherited fail method with a message naming the thread.
 */
package app.data.model;

public class OrderBookEntry extends MessageBase
{
	/**
	 * Per-thread version table. It is static, so every OrderBookEntry used on a given thread
	 * shares one entry. read, write and clearThreadState all key it by the Thread they resolve,
	 * and read and write take a 0 from getVersion to mean no version has been settled for that
	 * thread yet.
	 */
	protected static ThreadVersions threadState = new ThreadVersions();
	/**
	 * Row fields, public and unguarded. For version 2, read fills them and write emits them in the
	 * order price, quantity, total. That order must match on both sides, because the doubles are
	 * read back by position with no tags.
	 */
	public double price;
	/**
	 * Handled second, between price and total. Under version 0, read leaves this and the other two
	 * fields as they were.
	 */
	public double quantity;
	/**
	 * Read and written as a plain double like the other two fields. Nothing here computes it from
	 * price and quantity, so whatever value the caller set is what goes out.
	 */
	public double total;
	
	/**
	 * Calls resetVersion for the given thread, or for the current one when the argument is null,
	 * so later read and write calls there can start over from the version-byte step. Without a
	 * reset, a thread keeps reusing whatever non-zero version it last stored.
	 */
	static void clearThreadState(Thread thread)
	{
		// A null argument selects the caller's own thread, the same defaulting read and write use,
		// so a reset from the thread that later reads or writes hits the same table entry.
		if(thread == null) thread = Thread.currentThread();
		threadState.resetVersion(thread);
	}
	
	/**
	 * Decodes one row from reader. It resolves the thread and makes sure a version is known for
	 * it, consuming one byte only when none is recorded. It then copies that version into the
	 * inherited version field and reads the payload the version calls for; progressListener is not
	 * used. Example: on a fresh thread with bytes 2 then three doubles, the 2 is read and stored
	 * and the three fields are filled. A second call on that thread reads three doubles at once,
	 * with no version byte.
	 */
	@Override
	public void read(NetworkReader reader, ProgressListener progressListener, Thread thread)
	throws ProtocolException, CommunicationException
	{
		try
		{
			// Resolving inside the try means every later fail message, including the one in the
			// catch block, names a real thread rather than null.
			if(thread == null) thread = Thread.currentThread();
			// Looked up before touching the stream. A non-zero value means an earlier read or
			// write on this thread has already settled the layout, and no header byte is consumed.
			byte tVersion = threadState.getVersion(thread);
			if( tVersion == 0 )
			{
				// Consumes exactly one byte as the version header. It has to come before the
				// payload reads so that the doubles are taken from the right offset.
				tVersion = reader.readByte();
				// Stored so later rows on this thread reuse it without another header byte. A
				// header byte of 0 stores 0, which leaves the entry looking unset, so the next
				// call reads a header again.
				threadState.setVersion(thread, tVersion);
			}
			// Copies the version in force for this thread into the inherited version field of this
			// instance, whether it was just read or recorded earlier.
			version = tVersion;
			// Dispatches on the layout. Versions 0 and 2 are the two values with a branch here.
			switch(tVersion)
			{
				// Version 0 carries no payload, so nothing more is read and the three fields keep
				// their previous values.
				case 0:
					break;
				// Version 2 layout is three doubles in a fixed order, which mirrors the order used
				// in write.
				case 2:
					price = reader.readDouble();
					quantity = reader.readDouble();
					total = reader.readDouble();
					break;
				// Any other value goes to fail with an UnknownVersionException carrying that
				// value. No payload bytes are consumed for it.
				default:
					fail("OrderBookEntry.read:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
					break;
			}
		}
		catch( NullPointerException ex )
		{
			// Any NullPointerException raised in the try block, for example from a null reader,
			// lands here and is reported through fail together with the thread. The catch does not
			// distinguish which statement threw.
			fail("OrderBookEntry.read:: NetworkStream not initialised in thread: " + thread, ex);
		}
	}
	
	/**
	 * Encodes one row to output. If no version is recorded for the thread, it picks one from magic
	 * and the exception value, writes that byte and records it; then it writes the payload the
	 * version calls for. Example: on a fresh thread with magic 0, the version becomes 2, the byte
	 * 2 is written and stored, and price, quantity and total follow. A second write on that thread
	 * emits only the three doubles.
	 */
	@Override
	public void write(DataStream output, short magic, byte exception, Thread thread)
	throws ProtocolException, CommunicationException
	{
		try
		{
			// Uses the same defaulting as read, so a read followed by a write on one thread shares
			// a single table entry, and that write then emits no version byte.
			if(thread == null) thread = Thread.currentThread();
			// When this is non-zero, the whole magic lookup below is skipped and the recorded
			// version decides the payload, whatever magic and exception hold.
			byte tVersion = threadState.getVersion(thread);
			// Only a 0 from the table triggers the lookup. The value chosen is then written and
			// stored at the end of this block.
			if( tVersion == 0 )
			{
				// no version stored for this thread yet: pick it from the magic number and sub-type
				switch(magic)
				{
					// Magic 0 is the one case that ignores the exception argument and goes
					// straight to version 2.
					case 0:
						tVersion = 2;
						break;
					// Magic 5: exception values 1–18 give version 1 and 19–24 give version 2, so
					// 19 gives 2. Every nested table below has the same shape: a run from 1 giving
					// version 1, then a run giving version 2. Magics 223 and 224 have only the
					// second run, and an exception of 0, a negative value or one past the end
					// lands in the default.
					case 5:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 1;
								break;
							case 17:
								tVersion = 1;
								break;
							case 18:
								tVersion = 1;
								break;
							case 19:
								tVersion = 2;
								break;
							case 20:
								tVersion = 2;
								break;
							case 21:
								tVersion = 2;
								break;
							case 22:
								tVersion = 2;
								break;
							case 23:
								tVersion = 2;
								break;
							case 24:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 6: 1–11 give version 1 and 12–15 give version 2. For example,
					// exception 12 gives 2, while 16 falls to the default.
					case 6:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 2;
								break;
							case 13:
								tVersion = 2;
								break;
							case 14:
								tVersion = 2;
								break;
							case 15:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 7: 1–11 give version 1 and 12–14 give version 2, so this table ends
					// one entry earlier than magic 6's.
					case 7:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 2;
								break;
							case 13:
								tVersion = 2;
								break;
							case 14:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 8: 1–10 give version 1 and 11–13 give version 2. For example,
					// exception 11 gives 2.
					case 8:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							case 13:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 10 has one of the longest tables: 1–26 give version 1 and 27–37 give
					// version 2. For example, 27 gives 2 and 38 hits the default.
					case 10:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 1;
								break;
							case 17:
								tVersion = 1;
								break;
							case 18:
								tVersion = 1;
								break;
							case 19:
								tVersion = 1;
								break;
							case 20:
								tVersion = 1;
								break;
							case 21:
								tVersion = 1;
								break;
							case 22:
								tVersion = 1;
								break;
							case 23:
								tVersion = 1;
								break;
							case 24:
								tVersion = 1;
								break;
							case 25:
								tVersion = 1;
								break;
							case 26:
								tVersion = 1;
								break;
							case 27:
								tVersion = 2;
								break;
							case 28:
								tVersion = 2;
								break;
							case 29:
								tVersion = 2;
								break;
							case 30:
								tVersion = 2;
								break;
							case 31:
								tVersion = 2;
								break;
							case 32:
								tVersion = 2;
								break;
							case 33:
								tVersion = 2;
								break;
							case 34:
								tVersion = 2;
								break;
							case 35:
								tVersion = 2;
								break;
							case 36:
								tVersion = 2;
								break;
							case 37:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 11: 1–13 give version 1 and 14–18 give version 2. For example, 13
					// gives 1 and 14 gives 2.
					case 11:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 2;
								break;
							case 15:
								tVersion = 2;
								break;
							case 16:
								tVersion = 2;
								break;
							case 17:
								tVersion = 2;
								break;
							case 18:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 15: 1–10 give version 1 and 11–13 give version 2, the same split as
					// magic 8.
					case 15:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							case 13:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 21: 1–26 give version 1 and 27–33 give version 2. The switch point
					// matches magic 10, but the table ends at 33.
					case 21:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 1;
								break;
							case 17:
								tVersion = 1;
								break;
							case 18:
								tVersion = 1;
								break;
							case 19:
								tVersion = 1;
								break;
							case 20:
								tVersion = 1;
								break;
							case 21:
								tVersion = 1;
								break;
							case 22:
								tVersion = 1;
								break;
							case 23:
								tVersion = 1;
								break;
							case 24:
								tVersion = 1;
								break;
							case 25:
								tVersion = 1;
								break;
							case 26:
								tVersion = 1;
								break;
							case 27:
								tVersion = 2;
								break;
							case 28:
								tVersion = 2;
								break;
							case 29:
								tVersion = 2;
								break;
							case 30:
								tVersion = 2;
								break;
							case 31:
								tVersion = 2;
								break;
							case 32:
								tVersion = 2;
								break;
							case 33:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 22: 1–10 give version 1 and 11–13 give version 2. For example,
					// exception 14 goes to the default.
					case 22:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							case 13:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 28: 1–10 give version 1 and 11–13 give version 2, the same as magics
					// 8, 15 and 22.
					case 28:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							case 13:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 33: 1–21 give version 1 and 22–28 give version 2. For example, 21
					// gives 1 and 22 gives 2.
					case 33:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 1;
								break;
							case 17:
								tVersion = 1;
								break;
							case 18:
								tVersion = 1;
								break;
							case 19:
								tVersion = 1;
								break;
							case 20:
								tVersion = 1;
								break;
							case 21:
								tVersion = 1;
								break;
							case 22:
								tVersion = 2;
								break;
							case 23:
								tVersion = 2;
								break;
							case 24:
								tVersion = 2;
								break;
							case 25:
								tVersion = 2;
								break;
							case 26:
								tVersion = 2;
								break;
							case 27:
								tVersion = 2;
								break;
							case 28:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 34: 1–7 give version 1 and 8–10 give version 2. For example, exception
					// 8 gives 2.
					case 34:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 38: 1–17 give version 1 and 18–23 give version 2. For example, 18
					// gives 2 and 24 hits the default.
					case 38:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 1;
								break;
							case 17:
								tVersion = 1;
								break;
							case 18:
								tVersion = 2;
								break;
							case 19:
								tVersion = 2;
								break;
							case 20:
								tVersion = 2;
								break;
							case 21:
								tVersion = 2;
								break;
							case 22:
								tVersion = 2;
								break;
							case 23:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 39: 1–8 give version 1 and 9–12 give version 2.
					case 39:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 50: 1–7 give version 1 and 8–10 give version 2, the same split as
					// magic 34.
					case 50:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 51: 1–20 give version 1 and 21–28 give version 2. For example, 20
					// gives 1 and 21 gives 2.
					case 51:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 1;
								break;
							case 17:
								tVersion = 1;
								break;
							case 18:
								tVersion = 1;
								break;
							case 19:
								tVersion = 1;
								break;
							case 20:
								tVersion = 1;
								break;
							case 21:
								tVersion = 2;
								break;
							case 22:
								tVersion = 2;
								break;
							case 23:
								tVersion = 2;
								break;
							case 24:
								tVersion = 2;
								break;
							case 25:
								tVersion = 2;
								break;
							case 26:
								tVersion = 2;
								break;
							case 27:
								tVersion = 2;
								break;
							case 28:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 52: 1–22 give version 1 and 23–30 give version 2. For example, 23
					// gives 2 and 31 hits the default.
					case 52:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 1;
								break;
							case 17:
								tVersion = 1;
								break;
							case 18:
								tVersion = 1;
								break;
							case 19:
								tVersion = 1;
								break;
							case 20:
								tVersion = 1;
								break;
							case 21:
								tVersion = 1;
								break;
							case 22:
								tVersion = 1;
								break;
							case 23:
								tVersion = 2;
								break;
							case 24:
								tVersion = 2;
								break;
							case 25:
								tVersion = 2;
								break;
							case 26:
								tVersion = 2;
								break;
							case 27:
								tVersion = 2;
								break;
							case 28:
								tVersion = 2;
								break;
							case 29:
								tVersion = 2;
								break;
							case 30:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 53: 1–15 give version 1 and 16–20 give version 2.
					case 53:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 1;
								break;
							case 15:
								tVersion = 1;
								break;
							case 16:
								tVersion = 2;
								break;
							case 17:
								tVersion = 2;
								break;
							case 18:
								tVersion = 2;
								break;
							case 19:
								tVersion = 2;
								break;
							case 20:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 54: 1–13 give version 1 and 14–18 give version 2, the same split as
					// magic 11.
					case 54:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 1;
								break;
							case 11:
								tVersion = 1;
								break;
							case 12:
								tVersion = 1;
								break;
							case 13:
								tVersion = 1;
								break;
							case 14:
								tVersion = 2;
								break;
							case 15:
								tVersion = 2;
								break;
							case 16:
								tVersion = 2;
								break;
							case 17:
								tVersion = 2;
								break;
							case 18:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 55: 1–8 give version 1 and 9–12 give version 2, the same as magic 39.
					case 55:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 56 uses the same table as magic 55: 1–8 give version 1 and 9–12 give
					// version 2.
					case 56:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 63: 1–8 give version 1 and 9–11 give version 2. It is one entry
					// shorter than magics 55 and 56, so 12 hits the default here.
					case 63:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 64: 1–6 give version 1 and 7–9 give version 2. For example, exception
					// 7 gives 2.
					case 64:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 68: 1–6 give version 1 and 7–9 give version 2, the same as magic 64.
					case 68:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 91: 1–6 give version 1 and 7–9 give version 2.
					case 91:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 92 has the same split as magic 91: 1–6 give version 1 and 7–9 give
					// version 2.
					case 92:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 93 also has that split: 1–6 give version 1 and 7–9 give version 2.
					case 93:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 94: 1–9 give version 1 and 10–14 give version 2. For example, 10 gives
					// 2.
					case 94:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 1;
								break;
							case 9:
								tVersion = 1;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							case 13:
								tVersion = 2;
								break;
							case 14:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 100: 1–5 give version 1 and 6–9 give version 2. For example, exception
					// 6 gives 2.
					case 100:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 2;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 101: 1–5 give version 1 and 6–9 give version 2, the same as magic 100.
					case 101:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 2;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 116: 1–5 give version 1 and 6–8 give version 2, so 9 falls to the
					// default here, unlike in magics 100 and 101.
					case 116:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 2;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 143: 1–7 give version 1 and 8–12 give version 2.
					case 143:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 144: 1–7 give version 1 and 8–12 give version 2, the same as magic
					// 143.
					case 144:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 1;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 145: 1–4 give version 1 and 5–7 give version 2. For example, exception
					// 5 gives 2.
					case 145:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 2;
								break;
							case 6:
								tVersion = 2;
								break;
							case 7:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 165: 1–4 give version 1 and 5–7 give version 2, the same as magic 145.
					case 165:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 2;
								break;
							case 6:
								tVersion = 2;
								break;
							case 7:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 166 has the same split again: 1–4 give version 1 and 5–7 give version
					// 2.
					case 166:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 2;
								break;
							case 6:
								tVersion = 2;
								break;
							case 7:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 175: 1–6 give version 1 and 7–12 give version 2.
					case 175:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 176: 1–6 give version 1 and 7–12 give version 2, the same as magic
					// 175.
					case 176:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 1;
								break;
							case 5:
								tVersion = 1;
								break;
							case 6:
								tVersion = 1;
								break;
							case 7:
								tVersion = 2;
								break;
							case 8:
								tVersion = 2;
								break;
							case 9:
								tVersion = 2;
								break;
							case 10:
								tVersion = 2;
								break;
							case 11:
								tVersion = 2;
								break;
							case 12:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 182: 1–3 give version 1 and 4–6 give version 2. For example, exception
					// 4 gives 2.
					case 182:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 2;
								break;
							case 5:
								tVersion = 2;
								break;
							case 6:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 183 has the same split as magic 182: 1–3 give version 1 and 4–6 give
					// version 2.
					case 183:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 1;
								break;
							case 4:
								tVersion = 2;
								break;
							case 5:
								tVersion = 2;
								break;
							case 6:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 202: 1 and 2 give version 1 and 3 gives version 2. Any other exception
					// value hits the default.
					case 202:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 1;
								break;
							case 3:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 207: 1 gives version 1 and 2 gives version 2.
					case 207:
						switch(exception)
						{
							case 1:
								tVersion = 1;
								break;
							case 2:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 223 accepts only exception 1, which maps to version 2. There is no run
					// giving version 1.
					case 223:
						switch(exception)
						{
							case 1:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic 224 matches magic 223: only exception 1 is accepted, and it gives
					// version 2.
					case 224:
						switch(exception)
						{
							case 1:
								tVersion = 2;
								break;
							default:
								fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
								break;
						}
						break;
					// Magic values with no case, for instance 1 through 4, go to fail with an
					// UnknownMagicException holding the magic.
					default:
						fail("OrderBookEntry.write:: unknown magic number in thread: " + thread, new UnknownMagicException(magic));
						break;
				}
				// The version byte goes out before any payload field, matching read's readByte
				// that comes before its double reads. It is written only on this first-use path,
				// so later rows on this thread carry no header.
				output.write(tVersion);
				// Recording right after the header ties the two together. Once a non-zero value is
				// stored, later write and read calls on this thread skip the header entirely until
				// clearThreadState resets the entry.
				threadState.setVersion(thread, tVersion);
			}
			// The payload depends on the version actually in force, whether just chosen or
			// recorded earlier. Versions 0 and 2 are the two values with a branch here.
			switch(tVersion)
			{
				// Version 0 writes nothing after the optional header byte.
				case 0:
					break;
				// Writes three doubles in the order read expects. Changing this order without
				// changing read would swap values between fields on decode.
				case 2:
					output.write(price);
					output.write(quantity);
					output.write(total);
					break;
				// Any other version is sent to fail with its value, and no payload fields are
				// written for it.
				default:
					fail("OrderBookEntry.write:: unknown version in thread: " + thread, new UnknownVersionException(tVersion));
					break;
			}
		}
		catch( NullPointerException ex )
		{
			// Mirrors read: a NullPointerException from anywhere in the try, for example a null
			// output, is reported through fail with the thread.
			fail("OrderBookEntry.write:: NetworkStream not initialised in thread: " + thread, ex);
		}
	}
}
