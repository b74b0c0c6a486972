/*
 * Serializes a request carrying a share identifier, a date range and paging values to and from the
 * wire, tagged with a per-thread format version. On write it emits the magic number, then a
 * version byte if none is yet stored for the thread, then the nested ShareID and two CalendarDate
 * structures, then the scalar fields. Read consumes the same sequence without the magic number.
 * Each class keeps its own static per-thread version, so clearThreadState must reset this class
 * and its nested types before a fresh message, which sendMessage does.
 */
package app.data.model;

public class HistoryByDateRequest extends ProtocolMessage {
	/**
	 * Per-thread version shared by every instance of this class; while it holds a nonzero value,
	 * read and write skip the version byte.
	 */
	protected static ThreadVersions threadState = new ThreadVersions();
	public static final short ALT_MESSAGE_ID = 80;
	public static final short MESSAGE_ID = 52;
	public ShareID shareId = new ShareID();
	public CalendarDate fromDate = new CalendarDate();
	public CalendarDate toDate = new CalendarDate();
	public short limit;
	public CalendarDate filter = new CalendarDate();
	public int offset;
	public byte sortOrder;
	public int maxEntries;

	static void clearThreadState(Thread thread) {
		if (thread == null) {
			thread = Thread.currentThread();
		}
		// Nested types are reset too, because their own stored versions would otherwise suppress
		// their version bytes in the next message.
		threadState.resetVersion(thread);
		ShareID.clearThreadState(thread);
		CalendarDate.resetState(thread);
	}

	public static final short MAGIC = 52;
	public short getMagicNumber() {
		return MESSAGE_ID;
	}

	public void read(NetworkReader ns, ProgressListener l, Thread thread) throws ProtocolException, CommunicationException {
		try {
			if (thread == null) {
				thread = Thread.currentThread();
			}
			// A stored nonzero version means this thread's version byte was already consumed, so
			// none is read from the stream.
			byte ver = threadState.getVersion(thread);
			if (ver == 0) {
				ver = ns.readByte();
				threadState.setVersion(thread, ver);
			}
			version = ver;
			switch (ver) {
				case 0:
					break;
				// Field order must match write exactly: share, two dates, int offset, short limit,
				// byte sort order, int max entries.
				case 30:
					shareId.read(ns, l, thread);
					fromDate.read(ns, l, thread);
					toDate.read(ns, l, thread);
					offset = ns.readInt();
					limit = ns.readShort();
					sortOrder = ns.readByte();
					maxEntries = ns.readInt();
					break;
				default:
					fail("HistoryByDateRequest.read:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("HistoryByDateRequest.read:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}

	public void write(DataStream ns, short magic, byte magicVersion,
		Thread thread)
	throws ProtocolException, CommunicationException {
		try {
			ns.write(getMagicNumber());
			if (thread == null) {
				thread = Thread.currentThread();
			}
			byte ver = threadState.getVersion(thread);
			if (ver == 0) {
				// Example: send passes magic 52 and version 30, so ver becomes 30. Magic 0 also
				// selects 30, and any other magic goes to fail.
				switch (magic) {
					case MESSAGE_ID : {
						ver = magicVersion;
						break;
					}
					case 0 : {
						ver = 30;
						break;
					}
					default:
						fail("HistoryByDateRequest.write:: unknown magic number in thread: "+thread,
							new UnknownMagicException(magic));
						break;
				}
				ns.write(ver);
				threadState.setVersion(thread, ver);
			}
			switch (ver) {
				case 0:
					break;
				case 30:
					// Nested structures receive the same magic and magicVersion, so they can
					// choose their own layout from them.
					shareId.write(ns, magic, magicVersion, thread);
					fromDate.write(ns, magic, magicVersion, thread);
					toDate.write(ns, magic, magicVersion, thread);
					ns.write(offset);
					ns.write(limit);
					ns.write(sortOrder);
					ns.write(maxEntries);
					break;
				default:
					fail("HistoryByDateRequest.write:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("HistoryByDateRequest.write:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}

	public void send(DataStream ns, Thread thread) throws ProtocolException, CommunicationException {
		sendMessage(ns, MESSAGE_ID, (byte) 30,
			thread);
	}

	public void sendMessage(DataStream ns, short magic, byte magicVersion,
		Thread thread)
	throws ProtocolException, CommunicationException {
		try {
			// Clears the current thread's versions rather than the passed thread's, so the next
			// write on it emits fresh version bytes.
			clearThreadState(null);
			write(ns, magic, magicVersion, thread);
		} catch (NullPointerException npex) {
			fail("HistoryByDateRequest.sendMessage:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}
}
