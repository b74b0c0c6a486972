/*
 * Tests drawn lines on a history chart of closes 100 to 139 with the view starting at bar 8, the
 * third argument of every pixelForIndex call. A line drawn with mouse events is written by
 * drawer.serialize and rebuilt from those fields, a stored line is clipped to the edges after a
 * drag zooms the view, and a text note is written with its label. Further tests paint the text
 * dialog's preview and check that painting a fan on very large values ends.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.PTLDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineDrawerTest {
	/** One month of a chart of rising closes, from bar 8 on. */
	private final double[] closes = new double[40];
	private final ChartDataImpl data;
	private final ChartBuilder chart = Bars.chart();
	private final ChartPanel2 panel;
	{
		for (int i = 0; i < closes.length; i++)
			closes[i] = 100 + i;
		// closes[i] equals 100 + i, so a bar's index can be read off its value and the lines below
		// pass straight through the bars.
		data = Bars.history(closes);
		chart.chartData = data;
		chart.configure(1, 0, 0, 2, null, null, null, false);
		panel = chart.panel;
	}

	@Test
	public void aLineDrawnWithTheMouseIsWrittenAndReadBack() {
		panel.bufferImage = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		panel.bufferGraphics = panel.bufferImage.getGraphics();
		Bars.paint(panel);
		chart.sourceIndex = 0;
		chart.reversed = false;
		// Both points lie exactly on bars 12 and 30 at their closes, so the written times and
		// values can be checked against the data.
		Point a = new Point(panel.pixelForIndex(12, data, 8), panel.valueToY(closes[12], data));
		Point b = new Point(panel.pixelForIndex(30, data, 8), panel.valueToY(closes[30], data));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, a.x, a.y, 1, false));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, b.x, b.y, 1, false));

		// Splitting on both separators turns a single line's record into its fields: the type, the
		// two times in unix seconds and the two values.
		String[] fields = panel.drawer.serialize().split(";|~");
		assertEquals(5, fields.length);
		assertEquals("0", fields[0]);
		assertEquals(PTLDate.toUnixSeconds(data.getNodeAt(12)), Long.parseLong(fields[1]));
		assertEquals(PTLDate.toUnixSeconds(data.getNodeAt(30)), Long.parseLong(fields[2]));
		// Values come back from pixel positions, so they may be off by less than half a unit.
		assertEquals(closes[12], Double.parseDouble(fields[3]), 0.5);
		assertEquals(closes[30], Double.parseDouble(fields[4]), 0.5);

		// read back as the chart reads a saved string, then placed by the next paint
		panel.drawer.items.removeAllElements();
		// Only the times and values are given, and the pixel fields checked below are filled in by
		// the next paint.
		ChartLine line = new ChartLine(Long.parseLong(fields[1]), Long.parseLong(fields[2]), Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
		line.setType(0);
		panel.drawer.items.addElement(line);
		Bars.paint(panel);
		assertEquals(a.x, line.x1);
		assertEquals(b.x, line.x2);
		// The y positions may be off by one pixel because the values were rounded through pixels.
		assertTrue(Math.abs(a.y - line.y1) <= 1 && Math.abs(b.y - line.y2) <= 1);
	}

	@Test
	public void aLineCutByAZoomKeepsItsValuesAtTheEdges() {
		Bars.paint(panel);
		long from = PTLDate.toUnixSeconds(data.getNodeAt(10));
		long to = PTLDate.toUnixSeconds(data.getNodeAt(38));
		// The line runs from bar 10 to bar 38 at exactly their closes, 110 to 138.
		ChartLine line = new ChartLine(from, to, 110, 138);
		line.setType(0);
		panel.drawer.items.addElement(line);
		// drag over bars 15 to 30 with no drawing tool chosen
		int y = panel.valueToY(120, data);
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, panel.pixelForIndex(15, data, 8), y, 1, false));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, panel.pixelForIndex(30, data, 8), y, 1, false));
		Bars.paint(panel);
		long start = panel.axisModel.getStartTime();
		long end = panel.axisModel.getEndTime();
		// The zoomed view has to start and end inside the line, so it is cut at both edges.
		assertTrue(from < start && end < to);
		assertEquals(panel.getLeftEdge(), line.x1);
		// At the cut the value follows the line's slope: 28 units over its time span, so a start
		// halfway along would give 124.
		assertEquals(panel.valueToY(110 + 28.0 * (start - from) / (to - from), data), line.y1, 1);
		assertEquals(panel.getRightEdge(), line.x2);
		assertEquals(panel.valueToY(110 + 28.0 * (end - from) / (to - from), data), line.y2, 1);
	}

	@Test
	public void aTextNoteIsWrittenWithItsLabel() {
		LineDrawer drawer = new ChartPanel2(false, null).drawer;
		ChartLine note = new ChartLine(1709251200L, 0L, 12.5, 12.5);
		note.setType(9);
		note.label = new TextLabel();
		note.label.text = "Buy; now";
		note.label.font = new Font("Dialog", Font.BOLD, 12);
		note.label.alignment = 2;
		note.label.underlined = true;
		note.label.textWidth = 40;
		note.label.textHeight = 20;
		note.label.foreground = Color.red;
		drawer.items.addElement(note);
		// The text is URL-encoded so its semicolon becomes %3B and cannot break the field split.
		// The two 1s come from the bold font and the underline, then come the alignment, the
		// colours and the font size 12.
		assertEquals("9;1709251200;12.5;40;20;1;1;2;" + Color.red.getRGB() + ";" + Color.white.getRGB() + ";" + Color.black.getRGB() + ";12;Buy%3B+now~",
				drawer.serialize());
	}

	@Test
	public void theTextDialogPaintsThePreviewOfItsLabel() {
		ChartPanel form = new ChartPanel(null);
		form.label = new TextLabel();
		form.label.text = "Preview";
		form.label.background = Color.yellow;
		BufferedImage image = new BufferedImage(380, 380, BufferedImage.TYPE_INT_RGB);
		form.paint(image.getGraphics());
		// the box of the label, centred on (190, 45) of the preview strip at (1, 253), just inside its border
		assertEquals(Color.yellow.getRGB(), image.getRGB(1 + 190 - (form.label.textWidth - 6) / 2 + 1, 253 + 39));
		assertEquals(Color.white.getRGB(), image.getRGB(5, 260));
	}

	@Test(timeout = 10000)
	public void aFanOnAWideRangeIsDrawnAndPaintingEnds() {
		// Values run from 100000 to 4000000, a range far wider than in the other tests.
		double[] wide = new double[40];
		for (int i = 0; i < wide.length; i++)
			wide[i] = 100000 + 100000 * i;
		ChartDataImpl history = Bars.history(wide);
		ChartBuilder builder = Bars.chart();
		builder.chartData = history;
		builder.configure(1, 0, 0, 2, null, null, null, false);
		ChartLine fan = new ChartLine(PTLDate.toUnixSeconds(history.getNodeAt(12)), PTLDate.toUnixSeconds(history.getNodeAt(30)), wide[12], wide[30]);
		fan.setType(15);
		builder.panel.drawer.items.addElement(fan);
		// There is no assertion here: the test passes if painting the fan ends within the timeout.
		Bars.paint(builder.panel);
	}
}
