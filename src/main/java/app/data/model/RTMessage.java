/*
 * Serializes a structure made of an int code, a byte type and three strings, versioned per thread
 * like the top-level messages. Write emits no magic number before the version byte. Read and write
 * agree on one layout, version 1, with the same field order.
 */
package app.data.model;

public class RTMessage extends MessageBase {
	protected static ThreadVersions threadState = new ThreadVersions();
	public static final int VERSION_ONE = 1;
	public static final int VERSION_TWO = 2;
	public int rtCode;
	public byte rtType;
	/**
	 * Strings start empty, and a version-1 read replaces them with what the stream holds.
	 */
	public String rtSymbol = "";
	public String rtText = "";
	public String rtDetail = "";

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
			// The version byte is read only once per thread until clearThreadState resets it;
			// nothing in this class calls that reset.
			byte ver = threadState.getVersion(thread);
			if (ver == 0) {
				ver = ns.readByte();
				threadState.setVersion(thread, ver);
			}
			version = ver;
			switch (ver) {
				case 0:
					break;
				case 1:
					rtCode = ns.readInt();
					rtType = ns.readByte();
					rtSymbol = ns.readString();
					rtText = ns.readString();
					rtDetail = ns.readString();
					break;
				default:
					fail("RTMessage.read:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("RTMessage.read:: NetworkStream not initialised in thread: "+thread,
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
			// Version 1 is chosen whatever magic and magicVersion say.
			if (ver == 0) {
				ver = 1;
				ns.write(ver);
				threadState.setVersion(thread, ver);
			}
			switch (ver) {
				case 0:
					break;
				case 1:
					ns.write(rtCode);
					ns.write(rtType);
					ns.write(rtSymbol);
					ns.write(rtText);
					ns.write(rtDetail);
					break;
				default:
					fail("RTMessage.write:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("RTMessage.write:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}
}
