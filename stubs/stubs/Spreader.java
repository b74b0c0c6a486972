package stubs;

import app.data.model.AskTick;
import app.data.model.BidTick;
import app.data.model.CalendarDate;
import app.data.model.ProtocolMessage;
import app.data.model.Quote;
import app.data.model.RTAddRequest;
import app.data.model.RTAnswer;
import app.data.model.RTSubRequest;
import app.data.model.RoundTripPing;
import app.data.model.PriceTick;
import app.data.model.RtRequest;
import app.data.model.ShareID;
import app.data.model.VolumeTick;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the spreader, the real-time quote server (TCP, on a loopback port).
 * <p>
 * Each connection reads requests as <code>GET /&lt;hex&gt; HTTP/1.0</code> lines, sends one HTTP
 * header, then answers each request (full, add, remove) with an RTAnswer of the requested symbols'
 * quotes and keeps its lists of value indexes as the client keeps them. It then replays the trades
 * of {@link MarketData} as price, volume, bid and ask ticks to each index that holds their symbol,
 * and sends a ping every 12 seconds. A request with feature flag 1 gets a zlib stream; scrambling
 * (flag 2) is not offered, as the stand-in holds no user keys.
 */
public final class Spreader extends Thread {

	static final long PING_MILLIS = 12000;

	private final ServerSocket server;
	private final MarketData data;

	public Spreader(int port, MarketData data) throws IOException {
		super("Spreader");
		this.data = data;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		try {
			while (true)
				new Connection(server.accept()).start();
		}
		catch (IOException e) {
			// closed
		}
	}

	/** One client: its reader is this thread, its replay another. */
	private final class Connection extends Thread {
		private final Socket socket;
		private OutputStream out;
		/** The client's neartime and realtime values; an index counts the neartime ones first. */
		private final List<ShareID> near = new ArrayList<ShareID>(), real = new ArrayList<ShareID>();

		Connection(Socket socket) {
			super("Spreader-" + socket.getPort());
			this.socket = socket;
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
				for (String line; (line = in.readLine()) != null;)
					if (line.startsWith("GET /"))
						answer(Wire.read(line.substring(5, line.indexOf(' ', 5))));
			}
			catch (Exception e) {
				// the client went away or sent what the protocol does not know
			}
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}

		private synchronized void answer(ProtocolMessage request) throws Exception {
			RTAnswer a = new RTAnswer();
			boolean first = out == null;
			if (request instanceof RtRequest) {
				RtRequest r = (RtRequest)request;
				if (first) {
					socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes("ISO-8859-1"));
					out = (r.channel & 1) != 0 ? new DeflaterOutputStream(socket.getOutputStream(), true) : socket.getOutputStream();
				}
				near.clear();
				real.clear();
				a.entries = add(near, r.items);
				a.extraEntries = add(real, r.secondaryItems);
			}
			else if (request instanceof RTAddRequest) {
				a.entries = add(near, ((RTAddRequest)request).orders);
				a.extraEntries = add(real, ((RTAddRequest)request).extraOrders);
			}
			else if (request instanceof RTSubRequest) {
				remove(near, ((RTSubRequest)request).items);
				remove(real, ((RTSubRequest)request).altItems);
			}
			a.header = MarketData.date(data.now());
			send(a);
			if (first)
				new Thread(this::replay, getName() + "-replay").start();
		}

		private Quote[] add(List<ShareID> values, ShareID[] ids) {
			values.addAll(Arrays.asList(ids));
			Quote[] quotes = new Quote[ids.length];
			for (int i = 0; i < ids.length; i++)
				quotes[i] = data.quote(ids[i], data.now());
			return quotes;
		}

		/** Drops each id, or else the same code with exchange 0, as the client does; skips one not found. */
		private void remove(List<ShareID> values, ShareID[] ids) {
			for (ShareID id : ids) {
				int i = indexOf(values, id.shareNumber, id.shareCode);
				if (i < 0)
					i = indexOf(values, (short)0, id.shareCode);
				if (i < 0)
					continue;
				values.remove(i);
			}
		}

		private int indexOf(List<ShareID> values, short number, String code) {
			for (int i = 0; i < values.size(); i++)
				if (values.get(i).shareNumber == number && values.get(i).shareCode.equals(code))
					return i;
			return -1;
		}

		private void replay() {
			List<MarketData.Trade> trades = data.trades;
			int next = 0;
			for (long now = data.now(); next < trades.size() && trades.get(next).time <= now;)
				next++;
			long ping = System.currentTimeMillis() + PING_MILLIS;
			try {
				while (!socket.isClosed()) {
					long due = next < trades.size() ? data.wallMillis(trades.get(next).time) : Long.MAX_VALUE;
					long wait = Math.min(due, ping) - System.currentTimeMillis();
					if (wait > 0)
						Thread.sleep(wait);
					else if (due <= ping)
						ticks(trades.get(next++));
					else {
						RoundTripPing p = new RoundTripPing();
						p.payload = MarketData.date(data.now());
						send(p);
						ping += PING_MILLIS;
					}
				}
			}
			catch (Exception e) {
				// the connection is gone
			}
		}

		/**
		 * A trade goes to every index of its symbol as price and volume tick; bid and ask go as the
		 * ticks that the client puts in its bid column (149) and its ask column (148).
		 */
		private synchronized void ticks(MarketData.Trade t) throws Exception {
			CalendarDate time = MarketData.date(t.time);
			for (int i = 0; i < near.size() + real.size(); i++) {
				if (!t.sym.is(i < near.size() ? near.get(i) : real.get(i - near.size())))
					continue;
				PriceTick price = new PriceTick();
				price.quantity = i;
				price.header = time;
				price.price = t.price;
				send(price);
				VolumeTick volume = new VolumeTick();
				volume.channel = i;
				volume.header = time;
				volume.volume = t.size;
				send(volume);
				if (t.bid > 0) {
					AskTick bid = new AskTick();
					bid.size = i;
					bid.extra = time;
					bid.price = t.bid;
					send(bid);
					BidTick ask = new BidTick();
					ask.sequence = i;
					ask.header = time;
					ask.bidPrice = t.ask;
					send(ask);
				}
			}
		}

		private synchronized void send(ProtocolMessage m) throws Exception {
			out.write(Wire.bytes(m));
			out.flush();
		}
	}
}
