package stubs;

import app.data.PTLDate;
import app.data.model.CalendarDate;
import app.data.model.Quote;
import app.data.model.ShareID;
import app.data.model.TaggedName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The market behind the stand-ins for the servers the library talks to (the spreader and the FTS
 * host): the symbol table, daily bars and trades read from the text files in stubs/data.
 * <p>
 * The trades are replayed as if today: the last data day becomes today and the days before it the
 * weekdays before today, and all trade times are shifted so that the start of the stand-ins falls
 * at 40% of the last day's trading (early in the day, sooner). A clock running at <code>speed</code> times real time (0
 * stands still) decides which trades have happened; every answer is computed from those.
 */
public final class MarketData {

	/** One line of the symbol table. */
	public static final class Sym {
		public final String code, exchange, isin, wkn, name;
		public final short id, currency;
		public final byte decimals;
		final List<Bar> bars = new ArrayList<Bar>();
		final List<Trade> trades = new ArrayList<Trade>();

		Sym(String[] f) {
			code = f[0];
			id = Short.parseShort(f[1]);
			exchange = f[2];
			isin = f[3];
			wkn = f[4];
			currency = Short.parseShort(f[5]);
			decimals = Byte.parseByte(f[6]);
			name = f[7];
		}

		boolean is(ShareID s) {
			return s.shareNumber == id && code.equals(s.shareCode);
		}
	}

	/** A trade at a shifted time (epoch seconds, UTC). Index values have no size, bid or ask. */
	public static final class Trade {
		public final Sym sym;
		public final long time;
		public final double price, size, bid, ask;

		Trade(Sym sym, long time, String[] f) {
			this.sym = sym;
			this.time = time;
			price = Double.parseDouble(f[1]);
			size = f.length > 2 ? Double.parseDouble(f[2]) : 0;
			bid = f.length > 4 ? Double.parseDouble(f[3]) : 0;
			ask = f.length > 4 ? Double.parseDouble(f[4]) : 0;
		}
	}

	/** A bar of <code>len</code> seconds starting at <code>time</code>. */
	static final class Bar {
		final long time;
		double open, high, low, close, volume, turnover;
		int count;

		Bar(long time, double price) {
			this.time = time;
			open = high = low = close = price;
		}

		void add(Trade t) {
			high = Math.max(high, t.price);
			low = Math.min(low, t.price);
			close = t.price;
			volume += t.size;
			turnover += t.size * t.price;
			count++;
		}
	}

	public final List<Sym> symbols = new ArrayList<Sym>();
	/** All trades of all symbols, by time. */
	public final List<Trade> trades = new ArrayList<Trade>();
	final long start = System.currentTimeMillis();
	private final double speed;

	public MarketData(File dir, double speed) throws IOException {
		this.speed = speed;
		for (String[] f : read(new File(dir, "symbols.txt"), " +", 8))
			symbols.add(new Sym(f));
		// the last data day becomes today; its trading from first to end gives the shift of the times
		List<List<String[]>> files = new ArrayList<List<String[]>>();
		LocalDate day = null, last = LocalDate.MIN;
		int first = 0, end = 0;
		for (Sym s : symbols) {
			files.add(read(new File(dir, s.code + ".trades"), " +", 0));
			for (String[] f : files.get(files.size() - 1)) {
				if (f.length == 1 && (day = LocalDate.parse(f[0])).isAfter(last)) {
					last = day;
					first = 86400;
					end = 0;
				}
				else if (f.length > 1 && day.equals(last)) {
					first = Math.min(first, seconds(f[0]));
					end = Math.max(end, seconds(f[0]));
				}
			}
		}
		long now = start / 1000;
		// today's trading stays on today's date: early in the day the start falls nearer its first trade
		long shift = Math.max(now % 86400 - (first + (end - first) * 2 / 5), -first);
		LocalDate today = LocalDate.ofEpochDay(now / 86400);
		for (int i = 0; i < symbols.size(); i++) {
			Sym s = symbols.get(i);
			long date = 0;
			for (String[] f : files.get(i)) {
				if (f.length == 1)
					date = asToday(LocalDate.parse(f[0]), last, today);
				else
					s.trades.add(new Trade(s, date * 86400 + seconds(f[0]) + shift, f));
			}
			trades.addAll(s.trades);
			long firstDay = s.trades.get(0).time - Math.floorMod(s.trades.get(0).time, 86400);
			for (String[] f : read(new File(dir, s.code + ".daily"), " +", 6)) {
				Bar b = new Bar(asToday(LocalDate.parse(f[0]), last, today) * 86400, Double.parseDouble(f[1]));
				b.high = Double.parseDouble(f[2]);
				b.low = Double.parseDouble(f[3]);
				b.close = Double.parseDouble(f[4]);
				b.volume = Double.parseDouble(f[5]);
				if (b.time < firstDay)
					s.bars.add(b);
			}
		}
		Collections.sort(trades, new Comparator<Trade>() {
			public int compare(Trade a, Trade b) {
				return Long.compare(a.time, b.time);
			}
		});
	}

	/** The clock of the replay, in epoch seconds. */
	public long now() {
		return (start + (long)((System.currentTimeMillis() - start) * speed)) / 1000;
	}

	/** The real time in milliseconds at which the clock shows <code>time</code>. */
	long wallMillis(long time) {
		return start + (long)((time * 1000 - start) / speed);
	}

	public Sym find(ShareID id) {
		for (Sym s : symbols)
			if (s.is(id))
				return s;
		return null;
	}

	/** Bars of <code>len</code> seconds over the trades of <code>s</code> from <code>from</code> to <code>to</code>. */
	static List<Bar> bars(Sym s, long from, long to, long len) {
		List<Bar> bars = new ArrayList<Bar>();
		Bar b = null;
		for (Trade t : s.trades) {
			if (t.time < from || t.time > to)
				continue;
			long time = t.time - Math.floorMod(t.time, len);
			if (b == null || b.time != time)
				bars.add(b = new Bar(time, t.price));
			b.add(t);
		}
		return bars;
	}

	/** The daily bars of <code>s</code> up to <code>now</code>, today's bar from the trades so far. */
	static List<Bar> daily(Sym s, long now) {
		List<Bar> bars = new ArrayList<Bar>(s.bars);
		bars.addAll(bars(s, 0, now, 86400));
		return bars;
	}

	/**
	 * The quote of <code>id</code> at <code>now</code>: last trade, today's volume, turnover, low,
	 * high, open and trade count, and the previous close. An unknown symbol gets a record that only
	 * echoes its id.
	 */
	public Quote quote(ShareID id, long now) {
		Quote q = new Quote();
		q.header.shareNumber = id.shareNumber;
		q.header.shareCode = id.shareCode;
		Sym s = find(id);
		if (s == null)
			return q;
		q.isin = s.isin;
		q.wkn = s.wkn;
		q.positions = new TaggedName[] { new TaggedName() };
		q.positions[0].name = s.name;
		q.sectorCode = s.currency;
		q.exchangeCode = s.decimals;
		long today = now - Math.floorMod(now, 86400);
		q.dividend = date(today);
		for (Bar b : daily(s, now)) {
			if (b.time < today) {
				q.marketCap = b.close;
				q.balance = date(b.time);
				q.nominalValue = b.close;
			}
			else {
				q.openPrice = b.volume;
				q.turnover = b.turnover;
				q.closePrice = b.low;
				q.highPrice = b.high;
				q.averagePrice = b.open;
				q.tradeCount = b.count;
			}
		}
		for (Trade t : s.trades)
			if (t.time <= now) {
				q.balance = date(t.time);
				q.nominalValue = t.price;
			}
		return q;
	}

	static CalendarDate date(long time) {
		return PTLDate.fromUnixSecondsGmt(time);
	}

	/** The epoch day that <code>day</code> stands for when <code>last</code> is today. */
	private static long asToday(LocalDate day, LocalDate last, LocalDate today) {
		long back = weekdays(last) - weekdays(day);
		return back == 0 ? today.toEpochDay() : weekday(weekdays(today) - back);
	}

	/** Counts weekdays from Monday 29.12.1969; a Saturday or Sunday counts as the Monday after it. */
	private static long weekdays(LocalDate d) {
		long days = d.toEpochDay() + 3;
		return Math.floorDiv(days, 7) * 5 + Math.min(Math.floorMod(days, 7), 5);
	}

	private static long weekday(long n) {
		return Math.floorDiv(n, 5) * 7 + Math.floorMod(n, 5) - 3;
	}

	private static int seconds(String hms) {
		String[] f = hms.split(":");
		return (Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1])) * 60 + Integer.parseInt(f[2]);
	}

	/**
	 * The lines of a data file without comments, split at <code>separator</code> into at most
	 * <code>fields</code> fields (0: any number).
	 */
	static List<String[]> read(File file, String separator, int fields) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			for (String line; (line = in.readLine()) != null;)
				if (line.trim().length() > 0 && !line.startsWith("#"))
					lines.add(line.trim().split(separator, fields));
		}
		finally {
			in.close();
		}
		return lines;
	}
}
