/*
 * Serves HTTP on a loopback port and answers each request from the shared MarketData clock and
 * files in its directory; the constructor reads news.txt, binds the server, registers itself for
 * every path and starts it, so it answers from construction until close. handle picks the reply by
 * path: for /tcs/ and /tcsrt/ it decodes a hex message (form field X, else the last path segment)
 * through Wire, builds a history or intraday answer in answer() and deflates its bytes; other
 * paths give an ISIN lookup, news lines, a news page or portfolio.txt. Unknown paths get 404, and
 * any exception while building a reply gets 400.
 */
package stubs;

import app.data.model.HistoryAnswer;
import app.data.model.HistoryByDateRequest;
import app.data.model.IntraDaySubSample;
import app.data.model.IntraDaySubSampleAnswer;
import app.data.model.IntraDaySubSampleRequest;
import app.data.model.ProtocolMessage;
import app.data.model.Quote;
import app.data.model.CalendarDate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the FTS host, the HTTP server of history, ISIN lookup, news and portfolio (on a
 * loopback port), answering from {@link MarketData} and the files in stubs/data:
 * <ul>
 * <li><code>POST /tcs/</code> and <code>/tcsrt/</code> with <code>X=&lt;hex&gt;</code>: a
 * HistoryByDateRequest gets the daily bars of its range (and <code>offset</code> bars before it)
 * with the symbol's quote as summary, an IntraDaySubSampleRequest the bars of the trades of its days;
 * both zlib-compressed.</li>
 * <li><code>GET /imilib/isin2sym.html?isin=</code>: <code>CODE.EXCHANGE</code>, empty when unknown.</li>
 * <li><code>GET /news?maxresults=&amp;maxage=</code>: the published news items younger than
 * <code>maxage</code> seconds, at most <code>maxresults</code>, oldest first, as id (the URL of the
 * item's page <code>/news/&lt;n&gt;.html</code>), time and headline lines.</li>
 * <li><code>GET /portfolio.txt</code>: the portfolio text.</li>
 * </ul>
 */
public final class FtsHost implements HttpHandler {

	private static final DateTimeFormatter NEWS_TIME = DateTimeFormatter.ofPattern("dd.MM. HH:mm").withZone(ZoneId.of("Europe/Paris"));

	private final HttpServer server;
	private final MarketData data;
	private final File dir;
	private final List<String[]> news;

	public FtsHost(int port, MarketData data, File dir) throws IOException {
		this.data = data;
		this.dir = dir;
		news = MarketData.read(new File(dir, "news.txt"), "\\|", 3);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> query = query(x.getRequestURI().getRawQuery());
		byte[] body;
		try {
			if (path.startsWith("/tcs/") || path.startsWith("/tcsrt/")) {
				Map<String, String> form = query(new String(readAll(x.getRequestBody()), "ISO-8859-1"));
				String hex = form.containsKey("X") ? form.get("X") : path.substring(path.lastIndexOf('/') + 1);
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				DeflaterOutputStream zip = new DeflaterOutputStream(zipped);
				zip.write(Wire.bytes(answer(Wire.read(hex))));
				zip.close();
				body = zipped.toByteArray();
			}
			else if (path.equals("/imilib/isin2sym.html")) {
				String symbol = "";
				for (MarketData.Sym s : data.symbols)
					if (s.isin.equals(query.get("isin")))
						symbol = s.code + "." + s.exchange;
				body = symbol.getBytes("ISO-8859-1");
			}
			else if (path.equals("/news"))
				body = news(x, query).getBytes("ISO-8859-1");
			else if (path.matches("/news/\\d+\\.html") && item(path) < news.size()) {
				String[] n = news.get(item(path));
				body = ("<html><body><h3>" + n[1] + "</h3><p>" + n[2] + "</p></body></html>").getBytes("ISO-8859-1");
				x.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
			}
			else if (path.equals("/portfolio.txt"))
				body = Files.readAllBytes(new File(dir, "portfolio.txt").toPath());
			else {
				x.sendResponseHeaders(404, -1);
				x.close();
				return;
			}
		}
		catch (Exception e) {
			x.sendResponseHeaders(400, -1);
			x.close();
			return;
		}
		x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** The answer to a history or an intraday request; an unknown symbol gets none of its bars. */
	private ProtocolMessage answer(ProtocolMessage request) {
		long now = data.now();
		if (request instanceof HistoryByDateRequest) {
			HistoryByDateRequest r = (HistoryByDateRequest)request;
			HistoryAnswer a = new HistoryAnswer();
			a.symbol = r.shareId.shareCode;
			a.summary = data.quote(r.shareId, now);
			MarketData.Sym s = data.find(r.shareId);
			List<MarketData.Bar> bars = s == null ? new ArrayList<MarketData.Bar>() : MarketData.daily(s, now);
			int from = 0, to = 0;
			for (MarketData.Bar b : bars) {
				if (b.time < day(r.fromDate))
					from++;
				if (b.time <= day(r.toDate))
					to++;
			}
			from = Math.max(0, from - r.offset);
			a.entries = new Quote[Math.max(0, to - from)];
			for (int i = 0; i < a.entries.length; i++) {
				MarketData.Bar b = bars.get(from + i);
				Quote q = a.entries[i] = new Quote();
				q.header = r.shareId;
				q.balance = MarketData.date(b.time);
				q.averagePrice = b.open;
				q.highPrice = b.high;
				q.closePrice = b.low;
				q.nominalValue = b.close;
				q.openPrice = b.volume;
			}
			return a;
		}
		IntraDaySubSampleRequest r = (IntraDaySubSampleRequest)request;
		IntraDaySubSampleAnswer a = new IntraDaySubSampleAnswer();
		a.symbol = r.startTime.shareCode;
		MarketData.Sym s = data.find(r.startTime);
		List<MarketData.Bar> bars = s == null ? new ArrayList<MarketData.Bar>()
			: MarketData.bars(s, day(r.endTime), Math.min(now, day(r.subSampleSpec) + 86399), r.sampleCount > 0 ? r.sampleCount : 60);
		a.subSamples = new IntraDaySubSample[bars.size()];
		for (int i = 0; i < bars.size(); i++) {
			MarketData.Bar b = bars.get(i);
			IntraDaySubSample sample = a.subSamples[i] = new IntraDaySubSample();
			sample.open = b.open;
			sample.high = b.high;
			sample.low = b.low;
			sample.close = b.close;
			sample.volume = sample.amount = b.volume;
			sample.header = MarketData.date(b.time);
			sample.tickCount = b.count;
			sample.adjustFlag = 1;
		}
		return a;
	}

	/** The published news younger than maxage, the newest maxresults of them, oldest first. */
	private String news(HttpExchange x, Map<String, String> query) {
		long now = data.now();
		long maxage = query.containsKey("maxage") ? Long.parseLong(query.get("maxage")) : Long.MAX_VALUE / 2;
		int max = query.containsKey("maxresults") ? Integer.parseInt(query.get("maxresults")) : news.size();
		StringBuilder items = new StringBuilder();
		int n = 0;
		for (int i = news.size() - 1; i >= 0 && n < max; i--) {
			long time = data.start / 1000 - Long.parseLong(news.get(i)[0]) * 60;
			if (time > now || now - time >= maxage)
				continue;
			items.insert(0, "http://" + x.getRequestHeaders().getFirst("Host") + "/news/" + i + ".html\n"
				+ NEWS_TIME.format(Instant.ofEpochSecond(time)) + "\n" + news.get(i)[1] + "\n");
			n++;
		}
		return items.toString();
	}

	private static int item(String path) {
		return Integer.parseInt(path.substring(6, path.length() - 5));
	}

	private static long day(CalendarDate d) {
		return LocalDate.of(d.year, d.month, d.day).toEpochDay() * 86400;
	}

	private static Map<String, String> query(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.indexOf('=') > 0)
					map.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}
}
