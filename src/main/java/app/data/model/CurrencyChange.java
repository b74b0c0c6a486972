/*
 * Serializes a currency change record (an id, a code, two decimal counts, a rate pair and two flag
 * bytes) to and from the wire behind one version byte. Both read and write consult a per-thread
 * version cache in threadState. The first call on a thread reads or writes the version byte and
 * stores it, and later calls on that thread reuse it without touching the stream, so many records
 * in one message share a single version byte. clearThreadState must run before each new message on
 * a thread, or the previous message's version is reused.
 */
package app.data.model;

public class CurrencyChange extends MessageBase
{
	/**
	 * Holds one version per thread for this class only; 0 means no version has been fixed yet on
	 * that thread.
	 */
	protected static ThreadVersions threadState = new ThreadVersions();

	public int currencyId;
	public String currencyCode = "";
	public short decimalsOld;
	public short decimalsNew;
	public double rate;
	public double inverseRate;
	public byte flagA;
	public byte flagB;

	/**
	 * Resets this thread's cached version so the next read or write handles a version byte again;
	 * a null argument means the calling thread.
	 */
	static void clearThreadState (Thread currentThread)
	{
		if (currentThread == null)
		{
			currentThread = Thread.currentThread ();
		} 

		threadState.resetVersion (currentThread);	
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

			// A cached non-zero version means an earlier record in the same message already
			// consumed the version byte, so none is read here.
			byte version = threadState.getVersion (currentThread);
			if (version == 0)
			{
				version = networkStream.readByte ();
				threadState.setVersion (currentThread, version);
			}

			// Copies the version into the base class so callers can see which layout was decoded.
			super.version = version;

			switch (version)
			{
				// A version of 0 decodes no fields and leaves every field at its previous value.
				case 0:
				{
					break;
				}

				case 3:
				{
					// Field order here must match write exactly; the stream carries no field tags,
					// so reordering one side misaligns every later value.
					currencyId = networkStream.readInt ();
					currencyCode = networkStream.readString ();
					decimalsOld = networkStream.readShort ();
					decimalsNew = networkStream.readShort ();
					rate = networkStream.readDouble ();
					inverseRate = networkStream.readDouble ();
					flagA = networkStream.readByte ();
					flagB = networkStream.readByte ();
					break;
				}

				default:
				{
					MessageBase.fail ("CurrencyChange.read:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			// Any NullPointerException in the body, such as one from a null stream, is reported
			// through MessageBase.fail with the thread that was being served.
			MessageBase.fail ("CurrencyChange.read:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void write (DataStream networkStream, short magic, byte protocolVersion, Thread currentThread) throws ProtocolException, CommunicationException
	{
		Thread thread = null;

		try
		{
			if (currentThread == null)
			{
				currentThread = Thread.currentThread ();
			} 

			thread = currentThread;

			// The version is chosen only once per thread; after that, the magic and
			// protocolVersion arguments no longer affect this method.
			byte version = threadState.getVersion (currentThread);
			if (version == 0)
			{
				// Maps the peer's magic number and protocol version to a record version, with
				// boundaries that differ per magic. For example, magic 51 with protocol 27 falls
				// in 26..28 and gives 3, while magic 52 needs protocol 28..30 for the same result.
				switch (magic)
				{
					case 51:
					{
						if (protocolVersion >= 1 && protocolVersion <= 8)
						{
							version = 1;
							break;
						}

						if (protocolVersion >= 9 && protocolVersion <= 25)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 26 && protocolVersion <= 28)
						{
							version = 3;
							break;
						}

						// Reached when protocolVersion lies outside all three ranges for this
						// magic; version is still 0 at this point.
						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					case 100: // Fallthrough intended
					case 101:
					{
						if (protocolVersion >= 1 && protocolVersion <= 1)
						{
							version = 1;
							break;
						}

						if (protocolVersion >= 2 && protocolVersion <= 7)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 8 && protocolVersion <= 9)
						{
							version = 3;
							break;
						}

						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					case 52:
					{
						if (protocolVersion >= 1 && protocolVersion <= 9)
						{
							version = 1;
							break;
						}

						if (protocolVersion >= 10 && protocolVersion <= 27)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 28 && protocolVersion <= 30)
						{
							version = 3;
							break;
						}

						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					case 53:
					{
						if (protocolVersion >= 1 && protocolVersion <= 6)
						{
							version = 1;
							break;
						}

						if (protocolVersion >= 7 && protocolVersion <= 18)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 19 && protocolVersion <= 20)
						{
							version = 3;
							break;
						}

						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					case 54:
					{
						if (protocolVersion >= 1 && protocolVersion <= 5)
						{
							version = 1;
							break;
						}

						if (protocolVersion >= 6 && protocolVersion <= 16)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 17 && protocolVersion <= 18)
						{
							version = 3;
							break;
						}

						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					case 94:
					{
						if (protocolVersion >= 1 && protocolVersion <= 12)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 13 && protocolVersion <= 14)
						{
							version = 3;
							break;
						}

						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					case 102:
					{
						if (protocolVersion == 1)
						{
							version = 1;
							break;
						}

						if (protocolVersion == 2)
						{
							version = 2;
							break;
						}

						if (protocolVersion == 3)
						{
							version = 3;
							break;
						}

						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					case 143: // Fallthrough intended
					case 144:
					{
						if (protocolVersion >= 1 && protocolVersion <= 10)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 11 && protocolVersion <= 12)
						{
							version = 3;
							break;
						}

						MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					// Magic 0 selects version 3 without looking at protocolVersion.
					case 0:
					{
						version = 3;
						break;
					}

					default:
					{
						MessageBase.fail ("CurrencyChange.write:: unknown magic number in thread: " + currentThread, new UnknownMagicException (magic));
					}
				}

				// The version byte is written once per thread before the first body, mirroring the
				// readByte in read.
				networkStream.write (version);
				threadState.setVersion (currentThread, version);
			}

			switch (version)
			{
				case 0:
				{
					break;
				}

				case 3:
				{
					// Same order as read: id, code, both decimal counts, rate, inverse rate, then
					// the two flags.
					networkStream.write (currencyId);
					networkStream.write (currencyCode);
					networkStream.write (decimalsOld);
					networkStream.write (decimalsNew);
					networkStream.write (rate);
					networkStream.write (inverseRate);
					networkStream.write (flagA);
					networkStream.write (flagB);
					break;
				}

				default:
				{
					MessageBase.fail ("CurrencyChange.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("CurrencyChange.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
