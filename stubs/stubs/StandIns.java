package stubs;

import java.io.File;

/**
 * Starts the stand-ins for the servers the library talks to, on loopback ports: the
 * {@link Spreader} (real-time quotes) and the {@link FtsHost} (history, ISIN lookup, news,
 * portfolio), both over the {@link MarketData} in stubs/data.
 * <p>
 * Arguments: <code>[spreaderPort [httpPort [speed]]]</code>; a port of 0 (the default) takes a free
 * port, and speed (default 1) is how many times faster than real time the trades are replayed.
 */
public final class StandIns {

	public final MarketData data;
	public final Spreader spreader;
	public final FtsHost host;

	public StandIns(int spreaderPort, int httpPort, double speed) throws Exception {
		File dir = new File("stubs/data");
		data = new MarketData(dir, speed);
		spreader = new Spreader(spreaderPort, data);
		host = new FtsHost(httpPort, data, dir);
	}

	public void close() throws Exception {
		spreader.close();
		host.close();
	}

	public static void main(String[] args) throws Exception {
		StandIns s = new StandIns(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0,
			args.length > 2 ? Double.parseDouble(args[2]) : 1);
		String url = "http://127.0.0.1:" + s.host.getPort();
		System.out.println("spreader: 127.0.0.1 port " + s.spreader.getPort());
		System.out.println("FTS host: " + url + " (news: " + url + "/news, portfolio: " + url + "/portfolio.txt)");
	}
}
