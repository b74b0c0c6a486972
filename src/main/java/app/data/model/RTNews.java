/*
 * Serializes a news item as a short type id, a per-thread version byte, a NewsId header, a
 * CalendarDate footer, the headline string and a count-prefixed array of NewsMetaItem. read
 * rebuilds the array from the count and reports progress after each element, and write produces
 * the same order. resetThread cascades to all three nested types, so sendMessage starts a message
 * with none of their cached state for the calling thread.
 */
package app.data.model;

public class RTNews extends ProtocolMessage {
	protected static ThreadVersions threadVersions = new ThreadVersions();

	static void resetThread(Thread thread) {
		if (thread == null) thread = Thread.currentThread();
		threadVersions.resetVersion(thread);
		NewsId.resetVersion(thread);
		CalendarDate.resetState(thread);
		NewsMetaItem.resetThread(thread);
	}

	public static final short MAGIC_NUMBER = (short)0x122;
	public static final short TYPE_ID = 0xe6;
	/**
	 * Returns TYPE_ID 0xe6 rather than MAGIC_NUMBER; write sends it first.
	 */
	public short getMagicNumber() { return TYPE_ID; }
	public NewsId header = new NewsId();
	public CalendarDate footer = new CalendarDate();
	public String headline = "";
	/**
	 * These defaults let a fresh instance write an empty headline and a count of 0.
	 */
	public NewsMetaItem[] items = {};

	public void read(NetworkReader stream, ProgressListener monitor, Thread thread) throws ProtocolException, CommunicationException {
		try {
			if (thread == null) thread = Thread.currentThread();
			byte lVersion = threadVersions.getVersion(thread);
			if (lVersion == 0) {
				lVersion = stream.readByte();
				threadVersions.setVersion(thread, lVersion);
			}
			version = lVersion;
			switch(lVersion) {
			case 0:
				break;
			case 0x01: // latest
				header.read(stream, monitor, thread);
				footer.read(stream, monitor, thread);
				headline = stream.readString();
				// A negative count makes the array allocation throw NegativeArraySizeException,
				// which the NullPointerException handler does not catch.
				int newSize = stream.readInt();
				items = new app.data.model.NewsMetaItem[newSize];
				for (int i = 0; i < newSize; i++) {
					items[i] = new NewsMetaItem();
					items[i].read(stream, monitor, thread);
					// Progress runs i from 0 to count-1, so 3 items report (0,3), (1,3), (2,3);
					// with a count of 0 the monitor is never called.
					monitor.loadedFromNetwork(i, newSize);
				}
				break;
			default:
				fail("RTNews.read:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("RTNews.read:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void write(DataStream stream, short coderMagic, byte coderVersion, Thread thread) throws ProtocolException, CommunicationException {
		try {
			stream.write(getMagicNumber());
			if (thread == null) thread = Thread.currentThread();
			byte lVersion = threadVersions.getVersion(thread);
			if (lVersion == 0) {
				lVersion = 0x01; // latest
				stream.write(lVersion);
				threadVersions.setVersion(thread, lVersion);
			}
			switch(lVersion) {
			case 0:
				break;
			case 0x01: // latest
				header.write(stream, coderMagic, coderVersion, thread);
				footer.write(stream, coderMagic, coderVersion, thread);
				stream.write(headline);
				// The count is written before the elements, so read can size the array first.
				int newsSize = items.length;
				stream.write(newsSize);
				for(int i = 0; i < newsSize; i++) {
					// A null element raises NullPointerException, which is reported through the
					// handler below.
					items[i].write(stream, coderMagic, coderVersion, thread);
				}
				break;
			default:
				fail("RTNews.write:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("RTNews.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
		sendMessage(stream, TYPE_ID, (byte)0x01, thread);
	}

	public void sendMessage(DataStream stream, short coderMagic, byte coderVersion, Thread thread) throws ProtocolException, CommunicationException {
		try {
			resetThread(null);
			write(stream, coderMagic, coderVersion, thread);
		} catch (NullPointerException e) {
			fail("RTNews.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
