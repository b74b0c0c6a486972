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
	@Test
	public void aLineDrawnWithTheMouseIsWrittenAndReadBack() {
		double[] closes = new double[40];
		for (int i = 0; i < closes.length; i++)
			closes[i] = 100 + i;
		ChartDataImpl data = Bars.history(closes);
		ChartBuilder chart = Bars.chart();
		chart.chartData = data;
		chart.configure(1, 0, 0, 2, null, null, null, false);
		ChartPanel2 panel = chart.panel;
		panel.bufferImage = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		panel.bufferGraphics = panel.bufferImage.getGraphics();
		Bars.paint(panel);
		chart.sourceIndex = 0;
		chart.reversed = false;
		Point a = new Point(panel.pixelForIndex(12, data, 8), panel.valueToY(closes[12], data));
		Point b = new Point(panel.pixelForIndex(30, data, 8), panel.valueToY(closes[30], data));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, a.x, a.y, 1, false));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, b.x, b.y, 1, false));

		String[] fields = panel.drawer.serialize().split(";|~");
		assertEquals(5, fields.length);
		assertEquals("0", fields[0]);
		assertEquals(PTLDate.toUnixSeconds(data.getNodeAt(12)), Long.parseLong(fields[1]));
		assertEquals(PTLDate.toUnixSeconds(data.getNodeAt(30)), Long.parseLong(fields[2]));
		assertEquals(closes[12], Double.parseDouble(fields[3]), 0.5);
		assertEquals(closes[30], Double.parseDouble(fields[4]), 0.5);

		// read back as the chart reads a saved string, then placed by the next paint
		panel.drawer.items.removeAllElements();
		ChartLine line = new ChartLine(Long.parseLong(fields[1]), Long.parseLong(fields[2]), Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
		line.setType(0);
		panel.drawer.items.addElement(line);
		Bars.paint(panel);
		assertEquals(a.x, line.x1);
		assertEquals(b.x, line.x2);
		assertTrue(Math.abs(a.y - line.y1) <= 1 && Math.abs(b.y - line.y2) <= 1);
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
		assertEquals("9;1709251200;12.5;40;20;1;1;2;" + Color.red.getRGB() + ";" + Color.white.getRGB() + ";" + Color.black.getRGB() + ";12;Buy%3B+now~",
				drawer.serialize());
	}
}
