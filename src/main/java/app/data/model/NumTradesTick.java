/*
 * Serializes a tick message holding buy and sell counts as two ints. On write it is preceded by
 * its message ID as a short and, when no version is stored for the thread, by a version byte. Read
 * takes the version from per-thread state or from the stream, and only version 1 has a body.
 * sendMessage resets the stored version first, so every send starts with a version byte.
 */
package app.data.model;

public class NumTradesTick extends ProtocolMessage {
	protected static ThreadVersions threadState = new ThreadVersions();
	public static final short ALT_MESSAGE_ID = 264;
	public static final short MESSAGE_ID = 210;
	public int buyCount;
	public int sellCount;

	static void clearThreadState(Thread thread) {
		if (thread == null) {
			thread = Thread.currentThread();
		}
		threadState.resetVersion(thread);
	}

	public static final short MAGIC = 210;
	public short getMagicNumber() {
		return MESSAGE_ID;
	}

	public void read(NetworkReader ns, ProgressListener l, Thread thread) throws ProtocolException, CommunicationException {
		try {
			if (thread == null) {
				thread = Thread.currentThread();
			}
			byte ver = threadState.getVersion(thread);
			// Only the first read on a thread after a reset consumes a version byte; later reads
			// reuse the stored value.
			if (ver == 0) {
				ver = ns.readByte();
				threadState.setVersion(thread, ver);
			}
			version = ver;
			switch (ver) {
				case 0:
					break;
				case 1:
					buyCount = ns.readInt();
					sellCount = ns.readInt();
					break;
				default:
					fail("NumTradesTick.read:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("NumTradesTick.read:: NetworkStream not initialised in thread: "+thread,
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
			// Unlike the magic-driven messages, this ignores magic and magicVersion: a missing
			// version always becomes 1.
			if (ver == 0) {
				ver = 1;
				ns.write(ver);
				threadState.setVersion(thread, ver);
			}
			switch (ver) {
				case 0:
					break;
				case 1:
					ns.write(buyCount);
					ns.write(sellCount);
					break;
				default:
					fail("NumTradesTick.write:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("NumTradesTick.write:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}

	public void send(DataStream ns, Thread thread) throws ProtocolException, CommunicationException {
		sendMessage(ns, MESSAGE_ID, (byte) 1,
			thread);
	}

	public void sendMessage(DataStream ns, short magic, byte magicVersion,
		Thread thread)
	throws ProtocolException, CommunicationException {
		try {
			// Without this reset, a second send on the same thread would omit the version byte.
			clearThreadState(null);
			write(ns, magic, magicVersion, thread);
		} catch (NullPointerException npex) {
			fail("NumTradesTick.sendMessage:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}
}
