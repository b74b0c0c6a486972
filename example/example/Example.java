/*
 * Starts the library's chart, times-and-sales list, portfolio grid and news list in one window,
 * all fed by the servers whose ports come as arguments. main first fills one Settings object that
 * every component receives. It then sets the chart's static toolbar images, builds the
 * ChartSettings and the chart panel, wires the grid model, the highlight thread and the news click
 * handler, and stacks everything in a SplitPanel. Closing the window disposes the components,
 * empties the grid, stops the highlight thread and ends the process.
 */
package example;

import app.data.HighlightThread;
import app.grid2.ColumnLayout;
import app.grid2.GridView;
import app.grid2.PortfolioEntry;
import app.ui.widgets.SplitPanel;
import isg.lib.ChartPanel;
import isg.lib.ChartSettings;
import isg.lib.GridModel;
import isg.lib.HTMLPanel;
import isg.lib.NewsListener;
import isg.lib.NewsPanel;
import isg.lib.NewsSettings;
import isg.lib.Settings;
import isg.lib.TSSettings;
import isg.lib.TimesAndSalesPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The host's part, and no more: one window with the library's components, against the servers at
 * 127.0.0.1 (the stand-ins of stubs.StandIns). Arguments: spreader port, HTTP port, and optionally
 * the ISIN of the chart's symbol.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The base URL is reused for the FTS host, the portfolio file and the news list, so every
		// HTTP request goes to the one port in args[1].
		String host = "http://127.0.0.1:" + args[1];
		final Settings settings = new Settings();
		settings.addExchange("XET", (short) 7);
		settings.addExchange("IDX", (short) 9);
		// Only exchange code 9, the code given to IDX just above, is marked realtime.
		settings.setRealtimeExchanges(new short[] { 9 });
		settings.setFTSHostname(host);
		settings.setSpreaderHostname("127.0.0.1", Integer.parseInt(args[0]));
		settings.setLogLevel(Settings.WARNING);
		// Without a third argument the chart opens on the built-in default symbol. An ISIN that
		// Settings cannot map yields null and ends the program with status 1.
		String symbol = args.length > 2 ? settings.ISIN2Symbol(args[2]) : "SAP.XET";
		if (symbol == null) {
			System.err.println("Unknown ISIN: " + args[2]);
			System.exit(1);
		}

		final JFrame frame = new JFrame("Market data " + Settings.VERSION + ": " + symbol);
		SplitPanel split = new SplitPanel(Color.gray, 4);

		// The toolbar's images are the host's to give: placeholders drawn here.
		ChartSettings.IconSettings = icon("S", Color.black);
		ChartSettings.IconSettingsDisabled = icon("S", Color.lightGray);
		ChartSettings.IconZoomOut = icon("Z", Color.black);
		// Each cursor gets two images in turn, even slots black and odd slots blue, both labelled
		// with the pair number: slots 0 and 1 show "1", slots 2 and 3 show "2".
		for (int i = 0; i < ChartSettings.IconCursors.length; i++)
			ChartSettings.IconCursors[i] = icon(String.valueOf(i / 2 + 1), i % 2 == 0 ? Color.black : Color.blue);
		ChartSettings cs = new ChartSettings(settings);
		cs.FrameOfDialogs = frame;
		cs.bTicksLimit = false;	// the stand-ins trade at any hour
		cs.setSymbol(symbol);
		final ChartPanel chart = new ChartPanel(cs, settings);
		chart.addBenchmark("DAX", "DAX.IDX");
		chart.addBenchmark("BMW", "BMW.XET");
		chart.addBenchmark("Allianz", "ALV.XET");
		split.setFirstPanel(wrap(chart));

		final TimesAndSalesPanel ts = TimesAndSalesPanel.createTimesAndSalesList(new TSSettings(), settings, frame);
		ts.subscribeSymbol(symbol);
		ts.setPreferredSize(new Dimension(0, 150));
		split.addPanel(ts);

		final GridModel model = new GridModel(settings);
		GridView grid = new GridView(5, ColumnLayout.parse("0,180;3,70;20,70;4,90;2,70;51,70;52,70;55,80", frame), model);
		// The model reports its changes to the grid, so the listener is in place before entries
		// are loaded further down.
		model.setListener(grid);
		// unchanged, up, down
		grid.setValueColors(new Color[] { Color.black, new Color(0, 128, 0), Color.red });
		grid.setHighlightColors(new Color[] { Color.lightGray, new Color(170, 240, 170), new Color(250, 170, 170) });
		// The thread is started before the grid takes it as its model, and it is stopped through
		// requestStop when the window closes.
		final HighlightThread highlights = new HighlightThread();
		highlights.start();
		grid.setModel(highlights);
		model.setEntries(PortfolioEntry.loadPortfolio(host + "/portfolio.txt", 6000));
		split.addPanel(grid);

		NewsSettings ns = new NewsSettings();
		ns.NewsURL = host + "/news";
		final NewsPanel news = NewsPanel.createNewsPanel(ns, frame);
		final HTMLPanel body = new HTMLPanel();
		// A clicked headline loads its URL into the HTML panel below the list; a failed load only
		// prints its stack trace.
		news.addNewsListener(new NewsListener() {
			public void newsClicked(String url) {
				try {
					body.setPage(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		news.subscribeNews(null);
		split.addPanel(news);
		JPanel page = wrap(body);
		page.setPreferredSize(new Dimension(0, 120));
		split.addPanel(page);

		// On close the chart, the list and the news panel are disposed first, then the grid model
		// is emptied with setEntries(null) and the highlight thread is asked to stop, and only
		// then are the frame and the JVM ended.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				chart.dispose();
				ts.dispose();
				news.dispose();
				model.setEntries(null);
				highlights.requestStop();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.getContentPane().add(split);
		frame.setSize(1000, 1000);
		frame.setVisible(true);
	}

	private static Image icon(String text, Color color) {
		// A new ARGB image starts fully transparent, so only the border and the text show;
		// drawRect(0, 0, 15, 15) covers pixels 0 to 15, the whole 16-pixel edge.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.drawRect(0, 0, 15, 15);
		g.drawString(text, 4, 13);
		g.dispose();
		return img;
	}

	private static JPanel wrap(Component c) {
		// In BorderLayout's centre the component fills the whole panel, which gives the chart and
		// the HTML panel a container whose preferred size can be set.
		JPanel p = new JPanel(new BorderLayout());
		p.add(c);
		return p;
	}
}
