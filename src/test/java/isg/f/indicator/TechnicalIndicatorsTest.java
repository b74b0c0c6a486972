/*
 * Checks indicator arrays computed over ten bars whose closes run 1, 2, 3, 2, 3, 4, 3, 4, 5, 6.
 * The on-balance volume expected below bears out volumes of 100, 200 and so on up to 1000.
 * Indicators that need a full window are NaN before it, except sma, which returns only the full
 * windows.
 */
package isg.f.indicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chart.Bars;
import app.chart.ChartDataImpl;

import org.junit.Test;

public class TechnicalIndicatorsTest {
	private final ChartDataImpl bars = Bars.history(1, 2, 3, 2, 3, 4, 3, 4, 5, 6);

	@Test
	public void movingAveragesAndBandsOfTheCloses() {
		// A period of 3 gives 10 - 3 + 1 = 8 entries, running from (1 + 2 + 3) / 3 = 2 to (4 + 5 +
		// 6) / 3 = 5.
		assertArrayEquals(new double[] { 2, 7 / 3.0, 8 / 3.0, 3, 10 / 3.0, 11 / 3.0, 4, 5 }, TechnicalIndicators.sma(bars, 3, false), 1e-9);
		// Entry i after the first follows sample i + 2.
		double[] ema = TechnicalIndicators.ema(bars, 2 / 3.0, 2);
		assertEquals(1.5, ema[0], 1e-9);
		assertEquals(1.8333333, ema[1], 1e-6);
		assertEquals(5.5251486, ema[7], 1e-6);
		double[] upper = TechnicalIndicators.bollingerBand(bars, true, 3, 2.0);
		double[] lower = TechnicalIndicators.bollingerBand(bars, false, 3, 2.0);
		assertTrue(Double.isNaN(upper[1]));
		// The closes 1, 2, 3 have a mean of 2 and a population deviation of sqrt(2/3), so the
		// bands lie at 2 plus or minus 2 * 0.8165.
		assertEquals(3.6329932, upper[2], 1e-6);
		assertEquals(0.3670068, lower[2], 1e-6);
		assertEquals(6.6329932, upper[9], 1e-6);
	}

	@Test
	public void oscillatorsOfTheCloses() {
		double[] rsi = TechnicalIndicators.rsi(bars, 3);
		assertTrue(Double.isNaN(rsi[2]));
		// The changes over bars 1 to 3 are +1, +1 and -1, so gains of 2 against losses of 1 give
		// 100 - 100 / 3.
		assertEquals(200 / 3.0, rsi[3], 1e-9);
		// The last three changes are all rises, so the value is 100.
		assertEquals(100, rsi[9], 1e-9);
		double[] macd = TechnicalIndicators.macd(bars, 2, 3);
		assertTrue(Double.isNaN(macd[2]));
		assertEquals(-1 / 6.0, macd[3], 1e-9);
		assertEquals(0.3845236, macd[9], 1e-6);
		// Williams %R from the first full window: bars 1 to 3 have high 4, low 1 and close 2.
		double[] wpr = TechnicalIndicators.williamsPercentR(bars, 3);
		assertTrue(Double.isNaN(wpr[2]));
		assertEquals(-200 / 3.0, wpr[3], 1e-9);
		// Rate of change: in percent of the close two bars before, from the third bar on.
		double[] roc = TechnicalIndicators.percentChange(bars, 2);
		assertTrue(Double.isNaN(roc[1]));
		// Bar 2 closes at 3 against 1 two bars before, which is +200 percent.
		assertEquals(200, roc[2], 1e-9);
		// Bar 8 closes at 5 against 3 at bar 6, which is 2 / 3 of 100 percent.
		assertEquals(200 / 3.0, roc[8], 1e-9);
		// The line starts at the first volume, then adds rising and takes falling days' volumes.
		assertArrayEquals(new double[] { 100, 300, 600, 200, 700, 1300, 600, 1400, 2300, 3300 }, TechnicalIndicators.onBalanceVolume(bars), 1e-9);
	}

	@Test
	public void parabolicSarStartsUnderThePeakAfterATopAndRunsOnAPlainRise() {
		// The rise tops at bar 2 (high 4); the SAR restarts just under that high.
		double[] sar = TechnicalIndicators.parabolicSar(bars, 0.02, 0.2);
		assertTrue(Double.isNaN(sar[1]));
		assertEquals(3.94, sar[2], 1e-9);
		// A rise without a reversal still gets a SAR, below the lows.
		double[] rise = TechnicalIndicators.parabolicSar(Bars.history(1, 2, 3, 4, 5), 0.02, 0.2);
		assertFalse(Double.isNaN(rise[4]));
		assertTrue(rise[4] < 4);
	}
}
