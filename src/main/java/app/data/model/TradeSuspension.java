/*
 * Reads and writes a trade suspension record of two ints and a string behind a version byte that
 * appears once per thread, as tracked by threadState. Unlike the other messages, write ignores
 * magic and protocolVersion and always selects version 1.
 */
package app.data.model;

public class TradeSuspension extends MessageBase
{
	protected static ThreadVersions threadState = new ThreadVersions();

	public int suspendFrom;
	public int suspendTo;
	public String reason = "";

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

			// A non-zero cached version means this thread already passed the version byte, so
			// decoding goes straight to the fields.
			byte version = threadState.getVersion (currentThread);
			if (version == 0)
			{
				version = networkStream.readByte ();
				threadState.setVersion (currentThread, version);
			}

			super.version = version;

			switch (version)
			{
				// Version 0 decodes nothing and leaves the fields as they were.
				case 0:
				{
					break;
				}

				case 1:
				{
					// Same order as write: suspendFrom, suspendTo, reason.
					suspendFrom = networkStream.readInt ();
					suspendTo = networkStream.readInt ();
					reason = networkStream.readString ();
					break;
				}

				default:
				{
					MessageBase.fail ("TradeSuspension.read:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("TradeSuspension.read:: NetworkStream not initialised in thread: " + thread, e);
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

			byte version = threadState.getVersion (currentThread);
			// With nothing cached, version 1 is written and stored, so later records on this
			// thread omit the byte until clearThreadState runs.
			if (version == 0)
			{
				version = 1;
				networkStream.write (version);
				threadState.setVersion (currentThread, version);
			}

			switch (version)
			{
				case 0:
				{
					break;
				}

				case 1:
				{
					networkStream.write (suspendFrom);
					networkStream.write (suspendTo);
					networkStream.write (reason);
					break;
				}

				default:
				{
					MessageBase.fail ("TradeSuspension.write:: unknown version in thread: " + currentThread, new UnknownVersionException (version));
				}
			}
		}
		catch (NullPointerException e)
		{
			MessageBase.fail ("TradeSuspension.write:: NetworkStream not initialised in thread: " + thread, e);
		}
	}
}
