/*
 * Reads and writes a share identifier made of a short number and a string code. It is preceded by
 * a version byte only when none is stored for the thread. HistoryByDateRequest writes it as a
 * nested part and resets its per-thread version through clearThreadState.
 */
package app.data.model;

public class ShareID extends MessageBase {
	protected static ThreadVersions threadState = new ThreadVersions();
	public short shareNumber;
	public String shareCode = "";

	static void clearThreadState(Thread thread) {
		if (thread == null) {
			thread = Thread.currentThread();
		}
		threadState.resetVersion(thread);
	}

	public void read(NetworkReader ns, ProgressListener l, Thread thread) throws ProtocolException, CommunicationException {
		try {
			if (thread == null) {
				thread = Thread.currentThread();
			}
			byte ver = threadState.getVersion(thread);
			// When a version is already stored, the stream is taken to continue directly with the
			// fields.
			if (ver == 0) {
				ver = ns.readByte();
				threadState.setVersion(thread, ver);
			}
			version = ver;
			switch (ver) {
				case 0:
					break;
				case 1:
					// Short before string, matching the write order.
					shareNumber = ns.readShort();
					shareCode = ns.readString();
					break;
				default:
					fail("AktienID.read:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("AktienID.read:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}

	public void write(DataStream ns, short magic, byte magicVersion,
		Thread thread)
	throws ProtocolException, CommunicationException {
		try {
			if (thread == null) {
				thread = Thread.currentThread();
			}
			byte ver = threadState.getVersion(thread);
			// Magic values are ignored here; version 1 is the only layout with fields.
			if (ver == 0) {
				ver = 1;
				ns.write(ver);
				threadState.setVersion(thread, ver);
			}
			switch (ver) {
				case 0:
					break;
				case 1:
					ns.write(shareNumber);
					ns.write(shareCode);
					break;
				default:
					fail("AktienID.write:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("AktienID.write:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}
}
