package example;

import app.data.HighlightThread;
import app.grid2.ColumnLayout;
import app.grid2.GridView;
import app.grid2.PortfolioEntry;
import app.ui.widgets.SplitPanel;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The host's part, and no more: one window with the library's components, against the servers at
 * 127.0.0.1 (the stand-ins of stubs.StandIns). Arguments: spreader port, HTTP port, and optionally
 * the ISIN of the chart's symbol.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String host = "http://127.0.0.1:" + args[1];
		final Settings settings = new Settings();
		settings.addExchange("XET", (short) 7);
		settings.addExchange("IDX", (short) 9);
		settings.setRealtimeExchanges(new short[] { 9 });
		settings.setFTSHostname(host);
		settings.setSpreaderHostname("127.0.0.1", Integer.parseInt(args[0]));
		settings.setLogLevel(Settings.WARNING);
		String symbol = args.length > 2 ? settings.ISIN2Symbol(args[2]) : "SAP.XET";

		final JFrame frame = new JFrame("Market data " + Settings.VERSION + ": " + symbol);
		SplitPanel split = new SplitPanel(Color.gray, 4);

		final TimesAndSalesPanel ts = TimesAndSalesPanel.createTimesAndSalesList(new TSSettings(), settings, frame);
		ts.subscribeSymbol(symbol);
		split.setFirstPanel(ts);

		final GridModel model = new GridModel(settings);
		GridView grid = new GridView(5, ColumnLayout.parse("0,180;3,70;20,70;4,90;2,70;51,70;52,70;55,80", frame), model);
		model.setListener(grid);
		// unchanged, up, down
		grid.setValueColors(new Color[] { Color.black, new Color(0, 128, 0), Color.red });
		grid.setHighlightColors(new Color[] { Color.lightGray, new Color(170, 240, 170), new Color(250, 170, 170) });
		final HighlightThread highlights = new HighlightThread();
		highlights.start();
		grid.setModel(highlights);
		model.setEntries(PortfolioEntry.loadPortfolio(host + "/portfolio.txt", 6000));
		split.addPanel(grid);

		NewsSettings ns = new NewsSettings();
		ns.NewsURL = host + "/news";
		final NewsPanel news = NewsPanel.createNewsPanel(ns, frame);
		final HTMLPanel body = new HTMLPanel();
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
		split.addPanel(wrap(body));

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ts.dispose();
				news.dispose();
				model.setEntries(null);
				highlights.requestStop();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.getContentPane().add(split);
		frame.setSize(1000, 900);
		frame.setVisible(true);
	}

	private static JPanel wrap(Component c) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(c);
		return p;
	}
}
