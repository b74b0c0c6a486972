/*
 * Encodes and decodes a request holding two ShareID arrays followed by a fixed run of scalar
 * fields, using the same per-thread version cache as the other messages. send fixes magic 10 and
 * version 37. sendMessage resets this class's and ShareID's cached versions before delegating to
 * write, which emits the magic number, the version byte once per thread, and then the body. read
 * does not consume the magic number that write emits; it starts at the version byte. Nested
 * ShareIDs run on the same thread, so their own version byte appears only with the first element.
 */
package app.data.model;

public class RtRequest extends ProtocolMessage
{
	protected static ThreadVersions threadState = new ThreadVersions();

	public static final short MAGIC_NUMBER_ALT = 29;
	public static final short MAGIC_NUMBER = 10;

	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;
	public static final int FLAG_16 = 16;
	public static final int FLAG_32 = 32;
	public static final int FLAG_64 = 64;
	public static final int FLAG_128 = 128;
	public static final int FLAG_256 = 256;
	public static final int FLAG_512 = 512;

	public static final int STATE_NONE = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_A = 1;
	public static final int STATE_B = 2;

	public ShareID[] items = new ShareID[0];
	public int sequenceNumber;
	public short channel;
	public String label = "";
	public int firstValue;
	public int secondValue;
	public int thirdValue;
	public int fourthValue;
	public int fifthValue;
	public byte tag;
	public int trailer;
	public ShareID[] secondaryItems = new ShareID[0];

	/**
	 * Also clears ShareID's cached version, since the nested items share the thread and would
	 * otherwise reuse the version from the previous message.
	 */
	static void clearThreadState (Thread currentThread)
	{
		if (currentThread == null)
		{
			currentThread = Thread.currentThread ();
		} 

		threadState.resetVersion (currentThread);	
		ShareID.clearThreadState (currentThread);
	}
	public static final short MAGIC = 10;
	/**
	 * Always returns MAGIC_NUMBER (10), which write puts in front of the version byte.
	 */
	public short getMagicNumber ()
	{
		return MAGIC_NUMBER;
	}


	public void read (NetworkReader networkStream, ProgressListener progressListener, Thread currentThread) throws ProtocolException, CommunicationException
	{
		Thread thread = null;

		try
		{
			if (currentThread == null)
			{
				currentThread = Thread.currentThread ();
			} 

			thread = currentThread;

			// A non-zero cached version means this thread already passed the version byte for the
			// current message.
			byte version = threadState.getVersion (currentThread);
			if (version == 0)
			{
				version = networkStream.readByte ();
				threadState.setVersion (currentThread, version);
			}

			super.version = version;

			switch (version)
			{
				case 0:
				{
					break;
				}

				// The wire order is items, secondaryItems, then the scalars, which differs from
				// the field declaration order; write uses the same order.
				case 37:
				{
					int i, il;
					int iLength;

					// A negative count makes the array allocation throw
					// NegativeArraySizeException, which the NullPointerException handler below
					// does not catch.
					iLength = networkStream.readInt ();
					items = new ShareID [iLength];
					il = iLength;
					for (i = 0; i < il; i ++)
					{
						items [i] = new ShareID ();
						items [i].read (networkStream, progressListener, currentThread);
						// Reports progress with the zero-based index, so three items give calls
						// (0,3), (1,3), (2,3); a null listener raises a NullPointerException that
						// ends in the catch below.
						progressListener.loadedFromNetwork (i, iLength);
					} 

					iLength = networkStream.readInt ();
					secondaryItems = new ShareID [iLength];
					il = iLength;
					for (i = 0; i < il; i ++)
					{
						secondaryItems [i] = new ShareID ();
						secondaryItems [i].read (networkStream, progressListener, currentThread);
						progressListener.loadedFromNetwork (i, iLength);
					} 

					sequenceNumber = networkStream.readInt ();
					channel = networkStream.readShort ();
					label = networkStream.readString ();
					firstValue = networkStream.readInt ();
					secondValue = networkStream.readInt ();
					thirdValue = networkStream.readInt ();
					fourthValue = networkStream.readInt ();
					fifthValue = networkStream.readInt ();
					tag = networkStream.readByte ();
					trailer = networkStream.readInt ();
					break;
				}

				default:
				{
					MessageBase.fail ("RTRequest.read:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("RTRequest.read:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void write (DataStream networkStream, short magic, byte protocolVersion, Thread currentThread) throws ProtocolException, CommunicationException
	{
		Thread thread = currentThread;

		try
		{
			// The magic number is written on every call, even when the version byte is skipped
			// because this thread already has a cached version.
			networkStream.write (getMagicNumber ());
			if (currentThread == null)
			{
				currentThread = Thread.currentThread ();
			} 

			thread = currentThread;

			byte version = threadState.getVersion (currentThread);
			if (version == 0)
			{
				// For magic 10 the protocolVersion argument becomes the version directly, so
				// send's (10, 37) gives 37. Magic 0 also gives 37, and any other magic is reported
				// as unknown.
				switch (magic)
				{
					case MAGIC_NUMBER:
					{
						version = protocolVersion;
						break;
					}

					case 0:
					{
						version = 37;
						break;
					}

					default:
					{
						MessageBase.fail ("RTRequest.write:: unknown magic number in thread: " + currentThread, new UnknownMagicException (magic));
					}
				}

				networkStream.write (version);
				threadState.setVersion (currentThread, version);
			}

			switch (version)
			{
				case 0:
				{
					break;
				}

				case 37:
				{
					int i, il;
					int iLength;

					iLength = items.length;
					networkStream.write (iLength);
					il = iLength;
					for (i = 0; i < il; i ++)
					{
						// Each ShareID receives the caller's magic and protocolVersion, not this
						// message's version, to choose its own layout.
						items [i].write (networkStream, magic, protocolVersion, currentThread);
					} 

					iLength = secondaryItems.length;
					networkStream.write (iLength);
					il = iLength;
					for (i = 0; i < il; i ++)
					{
						secondaryItems [i].write (networkStream, magic, protocolVersion, currentThread);
					} 

					networkStream.write (sequenceNumber);
					networkStream.write (channel);
					networkStream.write (label);
					networkStream.write (firstValue);
					networkStream.write (secondValue);
					networkStream.write (thirdValue);
					networkStream.write (fourthValue);
					networkStream.write (fifthValue);
					networkStream.write (tag);
					networkStream.write (trailer);
					break;
				}

				default:
				{
					MessageBase.fail ("RTRequest.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("RTRequest.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void send (DataStream networkStream, Thread currentThread) throws ProtocolException, CommunicationException
	{
		sendMessage (networkStream, MAGIC_NUMBER, (byte) 37, currentThread);
	}

	public void sendMessage (DataStream networkStream, short magic, byte protocolVersion, Thread currentThread) throws ProtocolException, CommunicationException
	{
		Thread thread = currentThread;

		try
		{
			// The null argument resets the calling thread's cache, so a fresh version byte is
			// written for this message and its nested items.
			RtRequest.clearThreadState (null);
			write (networkStream, magic, protocolVersion, currentThread);
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("RTRequest.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
