/*
 * Serializes a subscription request as a short magic number, a per-thread version byte, then two
 * count-prefixed ShareID arrays, items followed by altItems. When no version is cached, write
 * picks it from coderMagic and coderVersion, and the only version with a payload is 0x0c. send
 * passes MAGIC_NUMBER and 0x0c, so a normal send encodes version 0x0c after resetThread has
 * cleared this class's and ShareID's cached state.
 */
package app.data.model;

public class RTSubRequest extends ProtocolMessage {
	protected static ThreadVersions threadVersions = new ThreadVersions();

	static void resetThread(Thread thread) {
		if (thread == null) thread = Thread.currentThread();
		threadVersions.resetVersion(thread);
		ShareID.clearThreadState(thread);
	}

	public static final short SECONDARY_MAGIC = 0xe1;
	public static final short MAGIC_NUMBER = 0xb0;
	public static final short MAGIC = 176;
	/**
	 * Returns MAGIC_NUMBER 0xb0, which equals MAGIC (176).
	 */
	public short getMagicNumber() { return MAGIC_NUMBER; }
	public ShareID[] items = {};
	public ShareID[] altItems = {};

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
			// Both arrays are read in the order write uses, each sized from its own count; an
			// empty array is just a count of 0.
			case 0x0c: // latest
				int newSize = stream.readInt();
				items = new app.data.model.ShareID[newSize];
				for (int i = 0; i < newSize; i++) {
					items[i] = new ShareID();
					items[i].read(stream, monitor, thread);
					monitor.loadedFromNetwork(i, newSize);
				}
				newSize = stream.readInt();
				altItems = new app.data.model.ShareID[newSize];
				for (int i = 0; i < newSize; i++) {
					altItems[i] = new ShareID();
					altItems[i].read(stream, monitor, thread);
					monitor.loadedFromNetwork(i, newSize);
				}
				break;
			default:
				fail("RTSubRequest.read:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("RTSubRequest.read:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void write(DataStream stream, short coderMagic, byte coderVersion, Thread thread) throws ProtocolException, CommunicationException {
		try {
			stream.write(getMagicNumber());
			if (thread == null) thread = Thread.currentThread();
			byte lVersion = threadVersions.getVersion(thread);
			if (lVersion == 0) {
				// coderMagic 0 selects 0x0c, coderMagic equal to MAGIC_NUMBER adopts coderVersion
				// as it is, and any other value goes to fail.
				switch (coderMagic) {
				case 0: lVersion = 0x0c; break; // latest
				case MAGIC_NUMBER: lVersion = coderVersion; break;
				default: fail("RTSubRequest.write:: unknown magic number in thread: " + thread, new UnknownMagicException(coderMagic));
				}
				// The chosen version is written and cached before the switch below checks it, so
				// an unsupported coderVersion such as 0x02 is already on the stream when fail is
				// called.
				stream.write(lVersion);
				threadVersions.setVersion(thread, lVersion);
			}
			switch(lVersion) {
			// A version of 0, for example coderMagic MAGIC_NUMBER with coderVersion 0, writes no
			// arrays after the magic and version bytes.
			case 0:
				break;
			case 0x0c: // latest
				// altItemsSize first holds the items count and is then reused for altItems.
				int altItemsSize = items.length;
				stream.write(altItemsSize);
				for(int i = 0; i < altItemsSize; i++) {
					items[i].write(stream, coderMagic, coderVersion, thread);
				}
				altItemsSize = altItems.length;
				stream.write(altItemsSize);
				for(int i = 0; i < altItemsSize; i++) {
					altItems[i].write(stream, coderMagic, coderVersion, thread);
				}
				break;
			default:
				fail("RTSubRequest.write:: unknown version in thread: " + thread, new UnknownVersionException(lVersion));
			}
		} catch (NullPointerException e) {
			fail("RTSubRequest.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
		sendMessage(stream, MAGIC_NUMBER, (byte)0x0c, thread);
	}

	public void sendMessage(DataStream stream, short coderMagic, byte coderVersion, Thread thread) throws ProtocolException, CommunicationException {
		try {
			resetThread(null);
			write(stream, coderMagic, coderVersion, thread);
		} catch (NullPointerException e) {
			fail("RTSubRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
