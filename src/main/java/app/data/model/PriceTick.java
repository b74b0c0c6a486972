/*
 * Serializes a price tick as a short type id, then a version byte sent once per thread, then
 * quantity, a nested CalendarDate and price. read expects the type id to be consumed already and
 * reads the remaining fields in the same order that write produces them. send and sendMessage
 * clear the calling thread's cached versions before writing.
 */
package app.data.model;

public class PriceTick extends ProtocolMessage {
	protected static ThreadVersions threadVersions = new ThreadVersions();

	/**
	 * Also clears CalendarDate's per-thread state, so the nested header is reset together with
	 * this message.
	 */
	static void resetThread(Thread thread) {
		if (thread == null) thread = Thread.currentThread();
		threadVersions.resetVersion(thread);
		CalendarDate.resetState(thread);
	}

	public static final short MAGIC_NUMBER = 0x1f;
	public static final short TYPE_ID = 0xc;
	public static final short MAGIC = 12;
	/**
	 * Returns TYPE_ID (0xc, the same value as MAGIC), not MAGIC_NUMBER; write puts this value at
	 * the front of every tick.
	 */
	public short getMagicNumber() { return TYPE_ID; }
	public CalendarDate header = new CalendarDate();
	public int quantity;
	public double price;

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
			// Field order must match write: quantity, header, price.
			case 0x01: // latest
				quantity = stream.readInt();
				header.read(stream, monitor, thread);
				price = stream.readDouble();
				break;
			default:
				fail("PriceTick.read:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("PriceTick.read:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void write(DataStream stream, short coderMagic, byte coderVersion, Thread thread) throws ProtocolException, CommunicationException {
		try {
			// The type id goes out on every call, before the version byte, even when the version
			// is already cached.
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
				stream.write(quantity);
				header.write(stream, coderMagic, coderVersion, thread);
				stream.write(price);
				break;
			default:
				fail("PriceTick.write:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("PriceTick.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
		// coderMagic and coderVersion are only forwarded to the header's write; the tick's own
		// version comes from the cache or defaults to 0x01.
		sendMessage(stream, TYPE_ID, (byte)0x01, thread);
	}

	public void sendMessage(DataStream stream, short coderMagic, byte coderVersion, Thread thread) throws ProtocolException, CommunicationException {
		try {
			resetThread(null);
			write(stream, coderMagic, coderVersion, thread);
		} catch (NullPointerException e) {
			fail("PriceTick.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
