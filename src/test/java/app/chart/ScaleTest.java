/*
 * Checks how the chart's scales map values to pixels. The linear Scale2 picks rounded bounds and a
 * tick step when drawScale runs. LogarithmicScale wraps a Scale2 so that each decade gets the same
 * height. BenchmarkScale shows every series in percent of its own base value. valueToPixel(value,
 * height) counts pixels down from the top, so the maximum maps to 0 and the minimum to the height.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Globals;
import app.data.Tick;
import app.data.model.Quote;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ScaleTest {
	/**
	 * An off-screen 300 by 240 image gives drawScale a Graphics object without needing a display.
	 */
	private final Graphics g = new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB).getGraphics();

	private final Font font = new Font("SansSerif", Font.PLAIN, 11);

	@Test
	public void linearScaleFindsRoundTicksAndMapsLinearly() {
		Scale2 scale = new Scale2(Color.gray, Color.black, font, 3);
		// A high of 97 and a low of 3 widen to 0 to 100 in steps of 20. On 200 pixels, 25 lies a
		// quarter of the way up, at 200 - 50 = 150.
		scale.drawScale(g, 300, 240, 7, 40, 20, 20, 97, 3, false);
		assertEquals(100, scale.maxValue, 1e-9);
		assertEquals(0, scale.minValue, 1e-9);
		assertEquals(20, scale.step, 1e-9);
		assertEquals(0, scale.valueToPixel(100, 200));
		assertEquals(150, scale.valueToPixel(25, 200));
		assertEquals(200, scale.valueToPixel(0, 200));
		// The data from 1.02 to 1.37 gets bounds of 0.96 and 1.44, which is six steps of 0.08.
		scale.drawScale(g, 300, 240, 7, 40, 20, 20, 1.37, 1.02, false);
		assertEquals(1.44, scale.maxValue, 1e-9);
		assertEquals(0.96, scale.minValue, 1e-9);
		assertEquals(0.08, scale.step, 1e-9);
		// A range around 0 keeps 0 on a tick.
		scale.drawScale(g, 300, 240, 7, 40, 20, 20, 12, -7, false);
		// The range -7 to 12 widens to -8 to 16, which is six steps of 4 with 0 on the third tick.
		assertEquals(16, scale.maxValue, 1e-9);
		assertEquals(-8, scale.minValue, 1e-9);
		assertEquals(4, scale.step, 1e-9);
	}

	@Test
	public void logarithmicScaleGivesEachDecadeTheSameHeight() {
		Scale2 scale = new LogarithmicScale(new Scale2(Color.gray, Color.black, font, 3), 100, 1);
		assertEquals(0, scale.valueToPixel(100, 200));
		// 10 lies one decade above 1 out of the two decades up to 100, so it lands halfway, at
		// pixel 100.
		assertEquals(100, scale.valueToPixel(10, 200));
		assertEquals(200, scale.valueToPixel(1, 200));
		// A scale from 0 puts 0 at the bottom.
		scale = new LogarithmicScale(new Scale2(Color.gray, Color.black, font, 3), 100, 0);
		assertEquals(200, scale.valueToPixel(0, 200));
	}

	@Test
	public void percentScaleTakesEachSeriesInPercentOfItsBase() {
		ChartDataImpl main = Bars.history(40, 45, 50, 55, 60, 65);
		// The benchmark has no bar on 3 March, the date of the main base, so its base is its
		// next bar.
		Quote[] days = { Bars.bar(0, 10), Bars.bar(1, 20), Bars.bar(3, 40), Bars.bar(4, 44), Bars.bar(5, 48) };
		ChartDataImpl benchmark = new ChartDataImpl();
		benchmark.setData(days, Tick.fromRawArray(days));
		ItemList items = new ItemList();
		items.add(new ChartRef(new StandardChart(2), main));
		items.add(new ChartRef(new StandardChart(12), benchmark));
		BenchmarkScale scale = new BenchmarkScale(Color.gray, Color.black, font, 3);
		scale.setScaleParams(main.getValueAt(2), 2);
		// The main base is 50, at index 2, so the main close of 60 is 120 percent and 55 is 110
		// percent. The benchmark's base is its next bar, which closes at 40, so 44 is also 110
		// percent.
		scale.paintScale(g, 300, 240, 7, 40, 20, 20, items, false, 4, Double.NaN);
		// Lows and highs of the days shown: main 49 to 66 on 50, benchmark 39 to 49 on 40.
		assertTrue(scale.minValue <= 97.5 && scale.maxValue >= 132);
		assertEquals(scale.valueToPixel(120, 200), scale.computeOffset(60, 200, main));
		assertEquals(scale.valueToPixel(110, 200), scale.computeOffsetFor(44, 200, benchmark, -1, 12));
		assertEquals(Globals.formatNumber(110, 2) + " %", scale.formatPercentAt(44, 2, benchmark, -1, 12));
		assertEquals(Globals.formatNumber(110, 2) + " %", scale.formatPercentAt(55, 2, main, -1, 2));
	}
}
