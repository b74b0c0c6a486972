/*
 * Builds chart test data the way server answers arrive: history turns each close into a Quote from
 * bar, packs them into a HistoryAnswer and hands it to a ChartDataImpl, while intraday packs one
 * IntraDaySubSample per price into an IntraDaySubSampleAnswer for an IntradayChartDataImpl bound
 * to a quote. The tests then point a builder from chart at such data and render it with paint to
 * check pixels.
 */
package app.chart;

import app.data.PTLDate;
import app.data.model.CalendarDate;
import app.data.model.HistoryAnswer;
import app.data.model.IntraDaySubSample;
import app.data.model.IntraDaySubSampleAnswer;
import app.data.model.Quote;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Test data as the servers deliver it: daily bars in a HistoryAnswer and minute bars in an
 * IntraDaySubSampleAnswer, and a chart to draw them.
 */
public class Bars {
	/** One bar a day from Friday 1 March 2024: open close - 0.5, high close + 1, low close - 1. */
	public static ChartDataImpl history(double... closes) {
		HistoryAnswer answer = new HistoryAnswer();
		answer.entries = new Quote[closes.length];
		for (int i = 0; i < closes.length; i++)
			answer.entries[i] = bar(i, closes[i]);
		ChartDataImpl data = new ChartDataImpl();
		data.PTLAnswerReceived(answer);
		return data;
	}

	/** The bar of day (counted from 1 March 2024) with volume 100 times its number. */
	public static Quote bar(int day, double close) {
		Quote q = new Quote();
		// Days 0 to 30 fall in March and later ones in April, so day 8 is 9 March and day 39 is 9
		// April.
		q.balance = new CalendarDate(day < 31 ? day + 1 : day - 30, day < 31 ? 3 : 4, 2024, 0, 0, 0);
		q.header.shareCode = "SAP";
		q.averagePrice = close - 0.5;
		q.highPrice = close + 1;
		q.closePrice = close - 1;
		q.nominalValue = close;
		// The volume read by the charts comes from openPrice, so day 3 gets 400 and day 9 gets
		// 1000.
		q.openPrice = 100 * (day + 1);
		return q;
	}

	/**
	 * One bar a minute from 9:00 GMT today, each labelled by the end of its minute, for a quote
	 * of today.
	 */
	public static IntradayChartDataImpl intraday(Quote quote, double... prices) {
		CalendarDate today = PTLDate.fromTime(0, 0, 0);
		// The quote is moved to today at hour 10, the same day as the samples built below.
		quote.balance = new CalendarDate(today.day, today.month, today.year, 0, 0, 10);
		IntraDaySubSampleAnswer answer = new IntraDaySubSampleAnswer();
		answer.subSamples = new IntraDaySubSample[prices.length];
		for (int i = 0; i < prices.length; i++) {
			IntraDaySubSample s = new IntraDaySubSample();
			// Minutes wrap into the hour every 60 bars: bar 61 lands at 10:01.
			s.header = new CalendarDate(today.day, today.month, today.year, 0, i % 60, 9 + i / 60);
			s.open = s.high = prices[i];
			s.low = prices[i] - 0.5;
			s.close = prices[i] + 0.5;
			s.amount = 10;
			s.adjustFlag = 1;
			answer.subSamples[i] = s;
		}
		IntradayChartDataImpl data = new IntradayChartDataImpl(quote);
		data.setSessionFilter(false, (byte) 18, (byte) 0, (byte) 7, (byte) 0);
		data.PTLAnswerReceived(answer);
		return data;
	}

	/** A chart with the series in blue. */
	public static ChartBuilder chart() {
		ChartBuilder chart = new ChartBuilder(true, Color.gray, 3, null, null, null, null, null, null);
		chart.legendSettings = new TextFormat(0, Color.blue);
		return chart;
	}

	/** The panel painted at 400 by 300. */
	public static BufferedImage paint(ChartPanel2 panel) {
		panel.setSize(400, 300);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		panel.paint(image.getGraphics());
		return image;
	}
}
