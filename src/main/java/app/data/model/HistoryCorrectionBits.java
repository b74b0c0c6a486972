/*
 * Encodes a message whose only wire content is a version byte. read and write exchange that byte
 * once per thread and cache it in the shared static ThreadVersions. After that they accept
 * versions 0 and 0x01 and carry no further fields. resetThread clears the cache, so the next call
 * on that thread exchanges the byte again.
 */
package app.data.model;

public class HistoryCorrectionBits extends MessageBase {
	/**
	 * Shared by every instance; a cached 0 means no version has been exchanged yet on that thread.
	 */
	protected static ThreadVersions threadVersions = new ThreadVersions();

	static void resetThread(Thread thread) {
		if (thread == null) thread = Thread.currentThread();
		threadVersions.resetVersion(thread);
	}

	public static final int FLAG_ONE  = 1;
	public static final int FLAG_TWO  = 2;
	public static final int FLAG_FOUR  = 4;
	public static final int FLAG_EIGHT  = 8;
	/**
	 * 7 is FLAG_ONE | FLAG_TWO | FLAG_FOUR; FLAG_EIGHT lies outside it.
	 */
	public static final int ALL_FLAGS  = 7;

	public void read(NetworkReader stream, ProgressListener monitor, Thread thread) throws ProtocolException, CommunicationException {
		try {
			if (thread == null) thread = Thread.currentThread();
			byte lVersion = threadVersions.getVersion(thread);
			// Only the first read on a thread consumes the version byte; later reads reuse the
			// cached value.
			if (lVersion == 0) {
				lVersion = stream.readByte();
				threadVersions.setVersion(thread, lVersion);
			}
			version = lVersion;
			switch(lVersion) {
			case 0:
			case 0x01: // latest
				break;
			default:
				fail("HistoryCorrectionBits.read:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("HistoryCorrectionBits.read:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void write(DataStream stream, short coderMagic, byte coderVersion, Thread thread) throws ProtocolException, CommunicationException {
		try {
			if (thread == null) thread = Thread.currentThread();
			byte lVersion = threadVersions.getVersion(thread);
			// Only the first write on a thread emits 0x01; later writes on the same thread add
			// nothing to the stream.
			if (lVersion == 0) {
				lVersion = 0x01; // latest
				stream.write(lVersion);
				threadVersions.setVersion(thread, lVersion);
			}
			switch(lVersion) {
			case 0:
			case 0x01: // latest
				break;
			default:
				fail("HistoryCorrectionBits.write:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("HistoryCorrectionBits.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
