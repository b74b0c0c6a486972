/*
 * Carries an array of Quote records as one message. write emits the magic number from
 * getMagicNumber, then a version byte once per thread, then the count and each Quote. read starts
 * at the version byte and rebuilds the array, reporting progress per element. send fixes magic 8
 * and version 13, and sendMessage first clears this class's and Quote's cached versions so the
 * message starts with a fresh version byte.
 */
package app.data.model;

public class WerteAnswer extends ProtocolMessage
{
	protected static ThreadVersions threadState = new ThreadVersions();

	public static final short MAGIC_NUMBER = 26;
	public static final short MAGIC_NUMBER_ALT = 8;

	/**
	 * Defaults to an empty array, so a version-13 write with no quotes emits a count of 0.
	 */
	public Quote[] answers = new Quote [0];

	static void clearThreadState (Thread currentThread)
	{
		if (currentThread == null)
		{
			currentThread = Thread.currentThread ();
		} 

		threadState.resetVersion (currentThread);	
		// Quote's cached version is cleared too, because quotes are read and written on the same
		// thread and would otherwise inherit the previous message's version.
		Quote.clearAll (currentThread);
	}
	public static final short MAGIC = 8;
	public short getMagicNumber ()
	{
		// Returns MAGIC_NUMBER_ALT (8), the same value the magic switch in write treats as a
		// pass-through.
		return MAGIC_NUMBER_ALT;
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

				case 13:
				{
					int i, il;
					int iLength;

					// The layout is a count followed by that many Quotes; a negative count throws
					// from the array allocation and is not handled by the catch below.
					iLength = networkStream.readInt ();
					answers = new Quote [iLength];
					il = iLength;
					for (i = 0; i < il; i ++)
					{
						answers [i] = new Quote ();
						answers [i].read (networkStream, progressListener, currentThread);
						// Progress uses the zero-based index, so two quotes report (0,2) then
						// (1,2).
						progressListener.loadedFromNetwork (i, iLength);
					} 

					break;
				}

				default:
				{
					MessageBase.fail ("WerteAnswer.read:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("WerteAnswer.read:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void write (DataStream networkStream, short magic, byte protocolVersion, Thread currentThread) throws ProtocolException, CommunicationException
	{
		Thread thread = currentThread;

		try
		{
			// Written on every call, before the version logic runs.
			networkStream.write (getMagicNumber ());
			if (currentThread == null)
			{
				currentThread = Thread.currentThread ();
			} 

			thread = currentThread;

			byte version = threadState.getVersion (currentThread);
			if (version == 0)
			{
				// Magic 8 passes protocolVersion through as the version, and magic 0 fixes 13.
				// Magic 7 maps protocol versions to record versions: for example, protocol 14
				// gives 13, and protocol 4 or 5 gives 4.
				switch (magic)
				{
					case MAGIC_NUMBER_ALT:
					{
						version = protocolVersion;
						break;
					}

					case 0:
					{
						version = 13;
						break;
					}

					case 7:
					{
						if (protocolVersion >= 1 && protocolVersion <= 1)
						{
							version = 1;
							break;
						}

						if (protocolVersion >= 2 && protocolVersion <= 2)
						{
							version = 2;
							break;
						}

						if (protocolVersion >= 3 && protocolVersion <= 3)
						{
							version = 3;
							break;
						}

						if (protocolVersion >= 4 && protocolVersion <= 5)
						{
							version = 4;
							break;
						}

						if (protocolVersion == 6)
						{
							version = 5;
							break;
						}

						if (protocolVersion == 7)
						{
							version = 6;
							break;
						}

						if (protocolVersion == 8)
						{
							version = 7;
							break;
						}

						if (protocolVersion == 9)
						{
							version = 8;
							break;
						}

						if (protocolVersion == 10)
						{
							version = 9;
							break;
						}

						if (protocolVersion == 11)
						{
							version = 10;
							break;
						}

						if (protocolVersion == 12)
						{
							version = 11;
							break;
						}

						if (protocolVersion == 13)
						{
							version = 12;
							break;
						}

						if (protocolVersion == 14)
						{
							version = 13;
							break;
						}

						MessageBase.fail ("WerteAnswer.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
						break;
					}

					default:
					{
						MessageBase.fail ("WerteAnswer.write:: unknown magic number in thread: " + currentThread, new UnknownMagicException (magic));
					}
				}

				networkStream.write (version);
				// Caching the version means the Quotes written afterward on this thread see a
				// stored version for this class only, not for Quote.
				threadState.setVersion (currentThread, version);
			}

			switch (version)
			{
				case 0:
				{
					break;
				}

				case 13:
				{
					int i, il;

					int iLength = answers.length;
					networkStream.write (iLength);
					il = iLength;
					for (i = 0; i < il; i ++)
					{
						// Each Quote chooses its own layout from the caller's magic and
						// protocolVersion.
						answers [i].write (networkStream, magic, protocolVersion, currentThread);
					} 

					break;
				}

				default:
				{
					MessageBase.fail ("WerteAnswer.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("WerteAnswer.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}

	public void send (DataStream networkStream, Thread currentThread) throws ProtocolException, CommunicationException
	{
		sendMessage (networkStream, MAGIC_NUMBER_ALT, (byte) 13, currentThread);
	}

	public void sendMessage (DataStream networkStream, short magic, byte protocolVersion, Thread currentThread) throws ProtocolException, CommunicationException
	{
		Thread thread = currentThread;

		try
		{
			// The null argument resets the calling thread's cache, so this message and its quotes
			// start with fresh version bytes.
			WerteAnswer.clearThreadState (null);
			write (networkStream, magic, protocolVersion, currentThread);
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("WerteAnswer.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
