/*
 * Collects a request as hex text through the write methods, sends it with connect2 and then
 * decodes the binary reply through the read methods. The reply goes either over a TCP socket,
 * where the request is written as an HTTP GET line, or through an HTTP GET or POST connection to
 * the server's URL. The reply stream is optionally unscrambled and then inflated before a
 * DataInputStream reads it. Calls must run in order: the write methods, then connect2, then the
 * read methods. Any connect or read failure calls close2, which drops both stream and socket, so
 * the next connect2 opens a fresh socket.
 */
package app.data;

import app.Globals;
import app.crypto.MathUtil;
import app.crypto.Scrambler;
import app.crypto.ScramblerInputStream;
import app.data.model.CommunicationException;
import app.data.model.DataStream;
import app.data.model.NetworkReader;
import gui.AccessInfo;
import gui.HexCodec;
import gui.SocketConnector;
import gui.NetAccessChecker;
import gui.TimedHTTPRequest;
import app.log.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.URLConnection;
import java.util.zip.InflaterInputStream;

/**
Sends a hex-encoded query to a server, over a TCP socket or over HTTP,
and reads the binary answer, optionally scrambled and compressed.
*/
public final class NetworkStream implements DataStream, NetworkReader
{
    public static final String PATH_SEPARATOR = "/";
    /**
     * Static and shared by every instance; it is handed to TimedHTTPRequest at each HTTP connect,
     * so a change affects all later requests.
     */
    public static int httpTimeout = 25000;
    private static Log log = Log.getLog("isg.ptl");
    /**
     * Source of each instance's id, which appears in every log line through toString.
     */
    private static int instanceCount = 0;
    /**
     * Sum of bytes counted by all instances; getTotalBytesRead exposes it.
     */
    private static long totalBytesRead = 0;
    private int id; // network stream id

    private AccessInfo serverInfo; // the place to download from
    private boolean usePost;
    private DataOutputStream output;
    private DataInputStream input; // data stream from socket
    private Socket socket; // local client socket (client endpoint)
    private Scrambler scrambleKey; // key for scrambler algorithm
    private long bytesRead = 0;

    // Setup options of this DataStream:
    // Bit 0 (LSB): 1 = compression, 0 = no compression
    // Bit 1: 1 = scrambled answer, 0 = plain answer
    private short flags;

    /** buffer that is used to receive strings */
    private byte buffer[] = new byte[64]; // initial buffer size
    /**
     * Fixed-width scratch buffers for readLong; each array's length decides how many bytes a
     * single read consumes.
     */
    protected byte[] byteBuf = new byte[1];
    protected byte[] shortBuf = new byte[2];
    protected byte[] intBuf = new byte[4];
    protected byte[] longBuf = new byte[8];
    /** query parameters for the outgoing request */
	StringBuffer query;

    public NetworkStream(AccessInfo serverInfo, short flags, Scrambler scrambleKey)
    {
        this.serverInfo = serverInfo;
        this.flags = flags;

        // The key is kept only when flag bit 1 asks for a scrambled answer, matching the check in
        // connect2 that wraps the stream.
        if ((flags & 2) == 2) this.scrambleKey = scrambleKey;
        else this.scrambleKey = null;

        this.id = instanceCount++;

        if (log.isLoggable(4))
            log.info("Creating new " + toString());

        this.query = new StringBuffer();
    }

    /**
    Sets the network driver to send HTTP POST requests.
    POST is never used with Netscape browsers.
    @param flag true = use HTTP-POST, false = use HTTP-GET requests
    */
    public void setUsePost(boolean flag)
    {
        // POST is enabled only when requested and Globals.isNetscape is false; otherwise requests
        // are sent as GET.
        usePost = flag && !Globals.isNetscape();
		}

    public boolean isUsePost()
    {
		return usePost;
		}

	/** Returns the query collected so far. */
	public String readString2()
	{
		return query.toString();
		}

    /**
     * Reads exactly buf.length bytes, adds them to both counters and assembles the first bytecount
     * bytes, last byte most significant; callers narrow the result with a cast, so a single byte
     * 0xFF read by readByte yields -1.
     */
    private long readLong(byte[] buf, int bytecount) throws CommunicationException
    {
        long retval;
        try
        {
            int count = buf.length;
            input.readFully(buf);
            bytesRead += count;
            totalBytesRead += count;
            retval = 0;
        }
        catch (Exception e)
        {
            // Closing before the throw leaves isConnected false, so the caller must connect again.
            close2();
            throw new CommunicationException("read failed.", e);
        }
        // little-endian: the last byte is the most significant one
        for (int i = bytecount - 1; i >= 0; i--) retval = (retval << 8) + MathUtil.toUnsignedByte(buf[i]);
        return retval;
    }

	public void write(byte l) throws CommunicationException
    {
		// Nothing is sent here; the encoded text only accumulates in query until connect2
		// transmits it.
		query.append(HexCodec.byteToHex(l));
	}

	public void write(short l) throws CommunicationException
    {
		query.append(HexCodec.intToHex(l));
   }

	public void write(int i) throws CommunicationException
    {
		query.append(HexCodec.intToLittleEndianHex(i));
	}

	public void write(float i) throws CommunicationException
    {
		query.append(HexCodec.floatToHex(i));
	}

	public void write(double i) throws CommunicationException
    {
		query.append(HexCodec.doubleToHex(i));
	}

	public void write(String str) throws CommunicationException
    {
		query.append(HexCodec.encodeWithLength(str));
	}

    public byte readByte() throws CommunicationException
    {
        return (byte) readLong(byteBuf, 1);
    }

    public short readShort() throws CommunicationException
    {
        return (short) readLong(shortBuf, 2);
    }

    public int readInt() throws CommunicationException
    {
        return (int) readLong(intBuf, 4);
    }

    public float readFloat() throws CommunicationException
    {
        return Float.intBitsToFloat((int) readLong(intBuf, 4));
    }

    public double readDouble() throws CommunicationException
    {
        return Double.longBitsToDouble(readLong(longBuf, 8));
    }

    public String readString() throws CommunicationException
    {
        // A string arrives as a 4-byte little-endian length followed by that many raw bytes,
        // decoded with the platform default charset.
        int count = readInt();
        String data = "";
        try
        {
            // A negative length is rejected before any memory is allocated; it still ends in
            // close2 and a CommunicationException.
            if (count < 0) throw new IOException("invalid string length: " + count);
            bytesRead += count;
            totalBytesRead += count;
            readIntoBuffer(count);
            return (new String(buffer, 0, count));
        }
        catch(OutOfMemoryError e)
        {
            log.fatal(toString() + ": readString: OutOfMemoryError, length:" + count, e);
            close2();
            throw e;
        }
        catch (Exception e)
        {
            log.warn(toString() + ": readString.", e);
            close2();
            throw new CommunicationException("readString failed", e);
        }
     }

    /** Reads the HTTP header up to the empty line, at most about 500 characters. */
    private String readHttpHeader(InputStream is) throws IOException
    {
        // Reads one byte at a time until CR LF CR LF, or stops after more than 500 loop passes.
        // This leaves a new socket's stream positioned at the binary answer.
        StringBuffer received = new StringBuffer();
        boolean notAtEnd = true;
        int test;
        int count = 0;
        int cr = '\r', lf = '\n', length = 500;

        while(notAtEnd)
        {
            test = is.read();
            if (test == cr)
            {
                test = is.read();
                if (test == lf)
                {
                    test = is.read();
                    if (test == cr)
                    {
                        test = is.read();
                        if (test == lf) notAtEnd = false;
                        received.append("\r\n\r");
                    }
                    else
                    {
                        received.append("\r\n");
                    }
                }
                else
                {
                    received.append("\r");
                }
            }
            received.append((char) test);
            count++;
            if (count > length)
            {
                log.error(toString() + ": readHTTPHeader: failed to read HTTP-Header: " + received);
                notAtEnd = false;
            }
        }
        return received.toString();
    }

    /**
    Sends the query as HTTP GET request over a socket to the server,
    creating the socket if there is none yet.
    @return InputStream of the socket
    */
    private InputStream openSocketConnection(String coded2) throws IOException
    {
        InputStream mySocketStream = null;
        // Only a newly created socket gets its reply header skipped; on a reused socket the answer
        // is read directly from the stream.
        boolean newToSocket = this.socket == null;
        if (newToSocket)
        {
            if (log.isLoggable(4))
                log.info(toString() + ": initSocketConnection, creating socket.");
            this.socket = SocketConnector.connect(serverInfo, 5000);
            output = new DataOutputStream(socket.getOutputStream());
        }
        else
        {
            if (log.isLoggable(4))
                log.info(toString() + ": initSocketConnection: reusing socket.");
        }
        // The whole query becomes the request path, followed by an HTTP/1.0 request line and an
        // empty line.
        String request = "GET /" + coded2 + " HTTP/1.0\r\n\r\n";
        output.writeBytes(request);
        output.flush();
        mySocketStream = this.socket.getInputStream();

        if (newToSocket)
        {
            String response = readHttpHeader(mySocketStream);
            if (log.isLoggable(4))
                log.info(toString() + ": initSocketConnection got HTTP header: \"" + response + "\"");
        }
        return mySocketStream;
    }

    public boolean isConnected()
    {
        // The HTTP path never sets socket, so a stream opened over HTTP reports false here even
        // while input is open.
        return this.input != null && this.socket != null;
    }

    /**
    Sends the collected query to the server and opens the stream for its answer.
    A TCP socket is used if the server has a port and it can be reached,
    otherwise an HTTP connection to the server's URL.
    */
    public void connect2() throws Exception
    {
        try
        {
            long time1 = System.currentTimeMillis(), time2;
            InputStream isTemp = null;
            // A negative port goes straight to HTTP without the warning below; a non-negative port
            // falls back to HTTP only when NetAccessChecker reports the server unreachable.
            if (serverInfo.port >= 0 && NetAccessChecker.isReachable(serverInfo))
            {
                isTemp = openSocketConnection(query.toString());
            }
            else
            {
                if (serverInfo.port >= 0 && log.isLoggable(3))
                    log.warn(toString() + ": TCP connection failed.\n    Now trying HTTP connection.");
                StringBuffer sb = new StringBuffer(serverInfo.url);
                // Adds a slash only when the URL lacks one, so the query follows exactly one
                // separator.
                if (!serverInfo.url.endsWith("/")) sb.append("/");
                URLConnection connection;

                if (usePost)
                {
                    // For POST the query is sent as the value of a form field named X; for GET it
                    // is appended to the URL path.
                    connection = TimedHTTPRequest.connectString(
                        sb.toString(), httpTimeout, "X=" + query,
                        null);
                }
                else
                {
                    sb.append(query);
                    connection = TimedHTTPRequest.connectString(
                        sb.toString(),
                        httpTimeout, null, null);
                }

                isTemp = connection.getInputStream();
                if (log.isLoggable(4))
                    log.info(toString() + ": connect: HTTP connection established.");
            }
            // The decoder chain is built only when no input exists yet; otherwise the existing
            // input and its state are kept.
            if (input == null)
            {
                if ((flags & 2) == 2)
                {
                    if (log.isLoggable(4))
                        log.info(toString() + ": connect: Using scrambler");
                    // The scrambler wraps the raw stream and the inflater wraps the scrambler, so
                    // bytes are unscrambled first and then decompressed.
                    isTemp = new ScramblerInputStream(isTemp, scrambleKey);
                }
                if ((flags & 1) == 1)
                {
                    if (log.isLoggable(4))
                        log.info(toString() + ": connect: Using compression");
                    isTemp = new InflaterInputStream(isTemp);
                }
                this.input = new DataInputStream(isTemp);
            }
            if (log.isLoggable(4))
            {
                time2 = System.currentTimeMillis();;
                log.info(toString() + "method connect() took " + (time2 - time1) + "ms.");
            }
        }
        catch (InterruptedIOException ex)
        {
            close2();
            log.error(toString() + ": connect: Opening connection failed.");
            throw new CommunicationException(toString() + ": connect failed.", ex);
        }
        catch(Exception e)
        {
            close2();
            log.warn(toString() + ": connect: Opening connection failed.", e);
            throw new CommunicationException(toString() + ": connect", e);
        }
        finally
        {
            // Runs on success and failure alike, so a failed request must be written again before
            // retrying.
            query = new StringBuffer(); // release memory (parameters!)
        }
    }

	/**
	 * Synchronized so concurrent callers do not close the same stream twice. Every Throwable is
	 * only logged, and the finally block always clears input and socket.
	 */
	public final synchronized void close2()
    {
        long time1 = System.currentTimeMillis(), time2;
		try
		{
			if (input != null)
			{
				if (log.isLoggable(4))
    				log.info(toString() + ": close() closing stream.");
				input.close();
				this.input = null;
			}
			if (socket != null)
			{
				if (log.isLoggable(4))
					log.info(toString() + ": close() closing socket.");
				socket.close();
			}
			System.gc();
			System.runFinalization();
		}
		catch (Exception e)
		{
			// exception at close: just log it
			log.error(toString() + ": close : internal network problem: terminating connection failed.", e);
		}
		catch (Throwable e) // catch also OutOfMemoryError
		{
			// exception at close: just log it
            log.fatal(toString() + ": close (2): internal network problem: terminating connection failed.", e);
		}
        finally
        {
            this.input = null;
            this.socket = null;
        }
		if (log.isLoggable(4))
    	{
			time2 = System.currentTimeMillis();;
			log.info(toString() + ": close took " + (time2 - time1) + "ms.");
    	}
	}

    /** Reads count bytes into the buffer, growing it only as the data arrives. */
    private void readIntoBuffer(int count) throws IOException
    {
        // Grows the shared buffer only as bytes arrive, doubling with a minimum of 64 and capping
        // at count. Example: buffer 64, count 200 reads 64, grows to 128, reads 64, grows to
        // min(200, 256) = 200, then reads 72.
        int offset = 0;
        while (offset < count)
        {
            if (offset >= buffer.length)
            {
                int newLength = (int) Math.min((long) count, Math.max(64L, (long) buffer.length * 2));
                byte[] grown = new byte[newLength];
                System.arraycopy(buffer, 0, grown, 0, offset);
                buffer = grown;
            }
            int n = Math.min(count - offset, buffer.length - offset);
            this.input.readFully(buffer, offset, n);
            offset += n;
        }
    }

    /**
     * Replaces a too-small buffer with one of length + 1 bytes; the old contents are not copied.
     */
    private void ensureBufferCapacity(int length)
    {
        if (buffer.length < length)
        {
            buffer = null;
            buffer = new byte[length + 1];
        }
    }

    public String toString()
    {
        // Serves as the prefix of this instance's log messages.
        return "NetworkStream[" + id + ", " + serverInfo + "]";
    }

    /**
     * String payload bytes are counted before they are read, so the total includes any that failed
     * to arrive.
     */
    public static long getTotalBytesRead()
    {
        return totalBytesRead;
    }
}
