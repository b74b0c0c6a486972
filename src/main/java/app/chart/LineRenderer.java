/*
 * Draws one data series onto a chart canvas in one of several styles: high-low-close bars,
 * candle-style range bars, volume-width bars, a filled high/low band, plain, marker and stepped
 * lines, filled stairs, columns, scatter dots and volume ticks. Each draw method walks samples
 * from the inherited startIndex up to count. It turns a value into a y pixel with canvas.valueToY
 * and a date into an x pixel with plot.findIndexOf plus canvas.leftAxisWidth, then appends that x
 * to xTracker so getPixelAt can answer later. Many methods first paint level lines and pivot
 * labels through drawSeriesFill and drawOverlay, and then finish with a value label at the last
 * point drawn. The fields series2 and lastPoint2 are reset or reassigned at the start of each
 * pass, so passes must not overlap on one instance.
 */
package app.chart;

import isg.f.indicator.Indicator;
import app.data.PTLDate;
import app.data.model.CalendarDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

public class LineRenderer extends StandardChart implements ScaleSource {
	/**
	 * Margin in seconds used by updateBounds. When a sample falls within SPAN/2 of plot.maxX, maxX
	 * moves to that time plus SPAN. With maxX 10000, a sample at 8300 is past 8200, so maxX
	 * becomes 11900.
	 */
	public static int SPAN = 3600;
	/**
	 * Colour set before drawSeriesFill draws level lines. If null, the lines keep whatever colour
	 * the graphics context already has.
	 */
	public static Color bandColor = new Color(0x9C0000);
	/**
	 * These colours are static, so changing one affects every renderer instance.
	 */
	public static Color positiveColor = Color.green;
	public static Color negativeColor = Color.green;
	public static Color neutralColor = Color.green;
	public static Color activeColor = Color.green;
	public static Color hoverColor = Color.green;
	public Color errorColor = Color.red;

	public boolean enabled = true;
	
	/**
	 * Time axis that maps dates to x pixels. updateBounds widens its minX and maxX.
	 */
	protected IntradayDateScale plot;
	protected ChartPanel2 canvas;
	/**
	 * Series whose dates position samples on x. Each draw method reassigns it. For indicators it
	 * is usually canvas.getScale(), so indicator values line up with the main series' dates.
	 */
	protected Scale series2;
	protected Scale2 scale;
	protected Graphics graphics;
	protected int segmentCount;
	/**
	 * True only while a draw method is running. Every method that sets it clears it in a finally
	 * block, even if drawing throws.
	 */
	private boolean drawing = false;
	private ChartBuilder textStyle;
	private int baseline2;
	private int lastIndex = 0;
	/**
	 * Last point joined in the line-style methods. It is nulled at the start of each pass so the
	 * first sample is not connected to the previous pass.
	 */
	public Point lastPoint2 = null;
	private long lastTime = 0;
	/**
	 * Used by drawStairs. When true, the fill baseline moves to the axis value of each new
	 * calendar day instead of staying at the plot bottom.
	 */
	public boolean splitOnChange = false;

	/**
	 * Caps logAttention at 25 printed messages for the life of this instance. Nothing shown
	 * refills it.
	 */
	int attentionBudget = 25;
	/**
	 * Starts at 0, so logAttentionDump prints nothing unless this is raised.
	 */
	int dumpBudget = 0;
	
	/**
	 * The line width and colour go to StandardChart. The style object is kept in the inherited
	 * styleInfo field, which most draw methods read for bold, visibility and fill options.
	 */
	public LineRenderer(IntradayDateScale plot, Color color, int lineWidth, TextFormat styleInfo) {
		super(lineWidth, color);
		this.plot = plot;
		this.styleInfo = styleInfo;
	}

	/**
	 * Reports a sample whose x pixel lies left of the previous point; the draw methods skip such a
	 * sample. Each printed message uses up one unit of attentionBudget.
	 */
	private void logAttention(Point lastPoint, Point point, Scale data, int idx) {
		if (attentionBudget > 0) {
			System.out.println("Attention lastPoint=" + lastPoint + ", p="+point+", val=" + data.getValueAt(idx) + ", idx=" + idx + ", " + PTLDate.toTimeString(data.getNodeAt(idx)) + ", tt=" + data.getNodeAt(idx).timestamp);
			attentionBudget--;
		}
	}
	
	/**
	 * Same report as logAttention, followed by one line per sample of the whole series, which is
	 * useful when ordering by time has broken down.
	 */
	private void logAttentionDump(Point lastPoint, Point point, Scale data, int idx, int firstIdx, int lastIdx) {
		if (dumpBudget > 0) {
			System.out.println("Attention lastPoint=" + lastPoint + ", p="+point+", val=" + data.getValueAt(idx) + ", idx=" + idx + ", " + PTLDate.toTimeString(data.getNodeAt(idx)) + ", tt=" + data.getNodeAt(idx).timestamp);
			System.out.println("firstIdx=" + firstIdx + ", lastIdx=" + lastIdx + ", size=" + data.getSampleCount());
			for (int i = 0; i < data.getSampleCount(); i++) {
				System.out.println(i+". "+PTLDate.toDateString(data.getNodeAt(i))+ " "+PTLDate.toTimeString(data.getNodeAt(i))+", tt=" + data.getNodeAt(i).timestamp + ", price=" + data.getValueAt(i));
			}
			dumpBudget--;
		}
	}
	
	/**
	 * Answers from xTracker, which the draw methods fill through append2. The result reflects the
	 * most recent drawing pass only.
	 */
	public int getPixelAt(int idx) {
		return xTracker.findIndex(idx);
	}
	
	/**
	 * Looks at the last startIdx samples and stops at the first one that needs a change. The
	 * checks run in order: push maxX out by SPAN, then a value touching or outside the scale's
	 * highest or lowest, then pull minX back. The count comes from series2 while dates and values
	 * come from the scale argument, so series2 must already be set by a draw pass. Returns true
	 * when any check fired, which tells the caller the view needs resizing.
	 */
	protected boolean updateBounds(int startIdx, Scale scale) {
		boolean shrink = false;
		int n = series2.getSampleCount();
		for (int k = n - startIdx; !shrink && k < n; k++) {
			CalendarDate date = scale.getNodeAt(k);
			double value = scale.getValueAt(k);
			int secs = (int) PTLDate.toUnixSeconds(date);
			if (secs > plot.maxX - SPAN/2) {
				plot.maxX = secs + SPAN;
				shrink = true;
				continue;
			}
			if (value >= scale.getHighest() || value <= scale.getLowest()) {
				// out of limits, do we need to resize?
				shrink = true;
				continue;
			}
			if (secs < plot.minX) {
				plot.minX = secs;
				shrink = true;
				continue;
			}
		}
		return shrink;
	}

	/**
	 * The x result is in canvas coordinates, because the left axis width is added to the
	 * plot-relative position from findIndexOf.
	 */
	protected Point computePoint(double value, CalendarDate date, ChartPanel2 canvas, Scale scale, Scale2 scale2, IntradayDateScale plot) {
		int pixYValue = canvas.valueToY(value, scale, scale2);
		int pixXValue = plot.findIndexOf(date, canvas.plotWidth, scale, 0) + canvas.leftAxisWidth;
		
		return new Point(pixXValue, pixYValue);
	}
	
	/**
	 * Acts only when settings.showClose is on. It casts the canvas axis model to
	 * IntradayDateScale, so any other axis type would throw here. The lines are drawn for the
	 * inherited series field, not for the scale argument.
	 */
	protected void drawSeriesFill(Graphics graphics, ChartPanel2 canvas, ExtendedScale scale, Scale2 scale2) {
		if (canvas.settings.showClose) {
			IntradayDateScale axis = (IntradayDateScale) canvas.axisModel;
			if (bandColor != null) {
				graphics.setColor(bandColor);
			}
			axis.drawLevelLines(canvas, graphics, series, scale2);
		}
	}
	
	protected void drawOverlay(Graphics graphics, ChartPanel2 canvas, ExtendedScale scale, Scale2 scale2) {
		if (graphics != null) {
			drawLabels(graphics, canvas, scale, scale2);
		}
	}
	
	/**
	 * Draws only when outer high/low lines are enabled and the axis has segments. Font and colour
	 * are saved and restored so later drawing is unaffected.
	 */
	protected void drawLabels(Graphics graphics, ChartPanel2 canvas, ExtendedScale scale, Scale2 scale2) {
		if (graphics != null) {
			if (canvas.settings.outerHighLowLines) {
				IntradayDateScale axis = (IntradayDateScale) canvas.axisModel;
				IntradayChartDataImpl data = (IntradayChartDataImpl)scale;
				if (axis.segments != null) {
					Color oldColor = graphics.getColor();
					Font oldFont = graphics.getFont();
					graphics.setFont(ChartBuilder.pivotTextFont);
					// Label position defaults to 2 and is replaced by the request's exchange code
					// when a request is attached.
					byte position = 2;
					if (data.request != null) {
						position = data.request.exchangeCode;
					}
					axis.drawPivotLabels(canvas, graphics, scale, scale2, true, position );
					graphics.setFont(oldFont);
					graphics.setColor(oldColor);
				}
			}
		}
	}
	
	/**
	 * Draws high-low-close bars. Each sample gets a vertical stroke from low to high, a right tick
	 * at the close, and an optional left tick at the open controlled by drawLineSegment. Tick
	 * length is StandardChart.minBarWidth. The label at the end uses the last sample's value at
	 * its close pixel.
	 */
	protected void drawBars(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2, boolean drawLineSegment) {
		try {
			drawing = true;
			StatisticalScale scale3 = (StatisticalScale) scale;

			// draw line color range
			drawSeriesFill(graphics, canvas, (ExtendedScale) scale3, scale2);

			// draw overlay
			drawOverlay(graphics, canvas, (ExtendedScale) scale3, scale2);

			graphics.setColor(lineColor);
			double lastValue = Double.NaN;
			int lastPixY = 0;
			for (int idx = startIndex; idx < count; idx++) {
				CalendarDate date = scale3.getNodeAt(idx);
				int pixXValue = plot.findIndexOf(date, canvas.plotWidth, scale3, 0) + canvas.leftAxisWidth;
				int pixYp = canvas.valueToY(scale3.getHigh(idx), scale3);
				int pixYq = canvas.valueToY(scale3.getLow(idx), scale3);
				int pixYs = canvas.valueToY(scale3.getClose(idx), scale3);
				int pixYr = canvas.valueToY(scale3.getOpen(idx), scale3);

				// A hidden style draws everything in lineColor. Otherwise getOpen below
				// getClose selects upColor.
				if (styleInfo != null && !styleInfo.visible)
					graphics.setColor(lineColor);
				else if (scale3.getOpen(idx) < scale3.getClose(idx))
					graphics.setColor(upColor);
				else
					graphics.setColor(downColor);

				// Bold doubles every stroke with a second line one pixel left or one pixel lower.
				if (styleInfo != null && styleInfo.bold) {
					graphics.drawLine(pixXValue - 1, pixYq, pixXValue - 1, pixYp);
					graphics.drawLine(pixXValue, pixYq, pixXValue, pixYp);
					// The left tick marks getOpen; the right tick always marks getClose.
					if (drawLineSegment) {
						// The bold open tick starts one pixel further left so it still reaches
						// past the doubled stem at x-1.
						graphics.drawLine(pixXValue - StandardChart.minBarWidth - 1, pixYr, pixXValue, pixYr);
						graphics.drawLine(pixXValue - StandardChart.minBarWidth - 1, pixYr + 1, pixXValue, pixYr + 1);
					}
					graphics.drawLine(pixXValue, pixYs, pixXValue + StandardChart.minBarWidth, pixYs);
					graphics.drawLine(pixXValue, pixYs + 1, pixXValue + StandardChart.minBarWidth, pixYs + 1);
				} else {
					if (drawLineSegment) {
						graphics.drawLine(pixXValue - StandardChart.minBarWidth, pixYr, pixXValue, pixYr);
					}
					graphics.drawLine(pixXValue, pixYq, pixXValue, pixYp);
					graphics.drawLine(pixXValue, pixYs, pixXValue + StandardChart.minBarWidth, pixYs);
				}
				lastValue = scale3.getValueAt(idx);
				lastPixY = pixYs;
				xTracker.append2(pixXValue);
			}
			drawValueLabel(lastValue, graphics, canvas.getRightEdge(), canvas.getLeftEdge(), lastPixY, scale, scale2, canvas.decimalPlaces, canvas.settings.valuesEnabled );
		} finally {
			drawing = false;
		}
	}

	/**
	 * Draws candle-style bars: a wick from high to low and a body between open and close. A rising
	 * sample gets an outlined body filled with whiteColor; a falling one gets a solid body. Body
	 * width is the larger of defaultBarWidth and a third of the spacing per sample. With a plot
	 * width of 600 and 50 samples, that is 600/50/3 = 4 pixels.
	 */
	protected void drawRangeBars(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		try {
			drawing = true;
			StatisticalScale scale3 = (StatisticalScale) scale;

			drawSeriesFill(graphics, canvas, (ExtendedScale) scale3, scale2);

			// draw overlay
			drawOverlay(graphics, canvas, (ExtendedScale) scale3, scale2);

			// draw ranges
			graphics.setColor(lineColor);
			// Clamping to 1 keeps the width division below from dividing by zero when the visible
			// range is empty.
			int count2 = count - startIndex;
			if (count2 < 1) {
				count2 = 1;
			}
			int defaultBarWidth2 = Math.max(defaultBarWidth, canvas.getPlotWidth() / count2 / 3);
			double lastValue = Double.NaN;
			int lastPixY = 0;
			for (int idx = startIndex; idx < count; idx++) {
				double value = scale3.getOpen(idx);
				double startOf = scale3.getClose(idx);
				CalendarDate date = scale3.getNodeAt(idx);

				int pixXValue = plot.findIndexOf(date, canvas.plotWidth, scale3, 0) + canvas.leftAxisWidth;
				int pixYp = canvas.valueToY(scale3.getHigh(idx), scale3);
				int pixYq = canvas.valueToY(scale3.getLow(idx), scale3);
				int pixYs = canvas.valueToY(startOf, scale3);
				if (styleInfo != null && !styleInfo.visible)
					graphics.setColor(lineColor);
				else if (value < startOf)
					graphics.setColor(upColor);
				else
					graphics.setColor(downColor);

				graphics.drawLine(pixXValue, pixYp, pixXValue, pixYq);

				int pixY = canvas.valueToY(value, scale3);
				// Screen y grows downward, so the smaller pixel is the top of the body.
				int startY = pixY <= pixYs ? pixY : pixYs;
				int width = defaultBarWidth2;
				int offset = pixXValue - width / 2;
				int height = Math.abs(pixY - pixYs);
				// When open equals close the body is given 1 pixel of height so it stays visible.
				if( height == 0 ) height = 1;
				
				if (styleInfo != null && styleInfo.bold) {
					if (value < startOf) {
						graphics.drawLine(pixXValue + 1, pixYp, pixXValue + 1, pixYq);
						graphics.drawRect(offset - 1, startY, width + 2, height);
						graphics.drawRect(offset, startY + 1, width, height - 2);
						graphics.setColor(whiteColor);

						graphics.fillRect( offset + 1, startY + 2, width - 1, height - 3 );
					} else {
						graphics.drawLine(pixXValue + 1, pixYp, pixXValue + 1, pixYq);
						graphics.fillRect(offset, startY, width + 1, height);
					}
				} else {
					if (value < startOf) {
						graphics.drawRect(offset, startY, width, height);
						graphics.setColor(whiteColor);
						graphics.fillRect( offset + 1, startY + 1, width - 1, height - 1 );
					} else {
						graphics.fillRect( offset, startY, width, height );
					}
					// The label value and pixel are recorded here, in the non-bold branch only.
					lastValue = scale3.getValueAt(idx);
					lastPixY = pixYs;
				}
				xTracker.append2(pixXValue);
			}
			drawValueLabel(lastValue, graphics, canvas.getRightEdge(), canvas.getLeftEdge(), lastPixY, scale, scale2, canvas.decimalPlaces, canvas.settings.valuesEnabled );
		} finally {
			drawing = false;
		}
	}

	/**
	 * Draws bars whose width reflects each sample's volume and whose height spans low to high.
	 * Widths are scaled so their sum, plus 32, fits in half the renderer height. Returns without
	 * drawing when the visible range is empty.
	 */
	protected void drawVolumeBars(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		int pixXValue;
		StatisticalScale scale3 = (StatisticalScale) scale;

		// draw ranges
		pixXValue = 0;
		double value = 0;
		double volume = 0;
		double mean_volume;
		double atan;
		double sum = 0;
		double radius = 0;
		int volldiff = 0;
		int count2 = count - startIndex;
		if (count2 < 1)
			return;
		// Sized by count and indexed by sample index, so slots before startIndex are never used.
		double[] angles = new double[count];
		
		for (int idx = startIndex; idx < count; idx++) {
			// The int cast truncates the running volume total on every step.
			volldiff = (int) (volldiff + scale3.getVolume(idx));
			sum += scale.getValueAt(idx);
		}
		int vol_ll_difference = volldiff / count2;
		mean_volume = sum / count2;

		// One tenth of the average volume. Dividing by it expresses each volume relative to the
		// average.
		int volldiff1 = vol_ll_difference / 10;

		// Cast to int first, so mean values below 20 give 0. The 0.1 fallback keeps the next
		// divisions finite.
		double minima = (int) (mean_volume / 20);
		if (minima == 0)
			minima = 0.1;
		for (int j = startIndex; j < count; j++) {
			double p = scale3.getHigh(j);
			double q = scale3.getLow(j);
			double diff = p - q;
			if (diff == 0)
				diff = 0.001;
			value = scale3.getVolume(j);
			volume = value / volldiff1;
			// Because diff divides here and multiplies again below, the high-low range cancels
			// out. Each raw width becomes volume / volldiff1 * minima. For example, an average
			// volume of 1000 gives volldiff1 = 100; a volume of 500 gives 5; a mean value of 100
			// gives minima = 5; so the raw width is 25.
			atan = volume / (diff / minima);
			angles[j] = diff * atan;
			radius += angles[j];
		}
		// height / 2 is integer division. With height 200 and a raw width sum of 68, the factor is
		// 100 / 100 = 1.0, so the 25 above stays 25 pixels.
		double max_radius = height / 2 / (radius + 32);
		radius = 0;
		for (int i = startIndex; i < count; i++) {
			// Widths are truncated to whole pixels and raised to at least 1, so every bar stays
			// visible.
			angles[i] = (int) (angles[i] * max_radius);
			if (angles[i] < 1)
				angles[i] = 1;
		}
		for (int idx = startIndex; idx < count; idx++) {
			double p = scale3.getHigh(idx);
			double q = scale3.getLow(idx);

			CalendarDate date = scale3.getNodeAt(idx);
			pixXValue = plot.findIndexOf(date, canvas.plotWidth, scale3, 0) + canvas.leftAxisWidth;
			int pixYp = canvas.valueToY(p, scale3);
			int pixYq = canvas.valueToY(q, scale3);
			int pos = 0;
			// The first sample keeps whatever colour is current. Later bars compare getClose
			// with the previous sample; a drop gets downColor plus an outline.
			if (idx > 0) {
				graphics.setColor(lineColor);
				if (scale3.getClose(idx) < scale3.getClose(idx - 1)) {
					if (styleInfo == null || styleInfo.visible)
						graphics.setColor(downColor);
					pos = 1;
				} else {
					if (styleInfo == null || styleInfo.visible)
						graphics.setColor(upColor);
					pos = 0;
				}
			}

			// Each bar is centred on its x pixel. A falling bar additionally gets an outline one
			// pixel narrower.
			graphics.fillRect(pixXValue - (int) angles[idx] / 2, pixYp, (int) angles[idx], pixYq - pixYp);
			if (pos == 1)
				graphics.drawRect(pixXValue - (int) angles[idx] / 2, pixYp, (int) angles[idx] - 1, pixYq - pixYp);
			xTracker.append2(pixXValue);
		}
	}

	/**
	 * Fills one polygon bounded by the highs from left to right and the lows from right to left,
	 * which shades the band between them in lineColor. Samples whose value is NaN are left out of
	 * the outline but still take an x slot in xTracker. The label is drawn at the last high pixel
	 * that lies on or below the top edge.
	 */
	protected void drawArea(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		try {
			Polygon polygon = new Polygon();
			double lastValue = Double.NaN;
			int lastPixY = 0;
			drawing = true;
			StatisticalScale scale3 = (StatisticalScale) scale;

			// draw line color range
			drawSeriesFill(graphics, canvas, (ExtendedScale) scale3, scale2);

			// draw overlay
			drawOverlay(graphics, canvas, (ExtendedScale) scale3, scale2);

			// draw ranges
			graphics.setColor(lineColor);

			for (int idx = startIndex; idx < count; idx++) {
				if (Double.isNaN(scale3.getValueAt(idx))) {
					// A NaN value still produces an x from its date, so the tracker stays aligned
					// with sample indexes.
					Point p = computePoint(scale3.getValueAt(idx), scale3.getNodeAt(idx), canvas, scale3, scale2, plot);
					xTracker.append2(p.x);
				} else {
					Point p = computePoint(scale3.getHigh(idx), scale3.getNodeAt(idx), canvas, scale3, scale2, plot);
					polygon.addPoint(p.x, p.y);
					if (p.y >= 0 && !Double.isNaN(scale3.getValueAt(idx))) {
						Point pl = p;
						lastValue = scale3.getValueAt(idx);
						lastPixY = p.y;
					}
					xTracker.append2(p.x);
				}
			}
			// close the area along the quantile values, walking backwards
			for (int idx = count - 1; idx >= startIndex; idx--) {
				if (Double.isNaN(scale3.getValueAt(idx)))
					continue;
				Point p = computePoint(scale3.getLow(idx), scale3.getNodeAt(idx), canvas, scale3, scale2, plot);
				polygon.addPoint(p.x, p.y);
			}
			// The fill colour is lineColor, set before the loop.
			graphics.fillPolygon(polygon);
			drawValueLabel(lastValue, graphics, canvas.getRightEdge(), canvas.getLeftEdge(), lastPixY, scale, scale2, canvas.decimalPlaces, canvas.settings.valuesEnabled );
		} finally {
			drawing = false;
		}
	}

	/**
	 * Joins samples with drawSteppedLine, passing y pixels for the style's sampleValues as
	 * markers. Values come from the scale argument but dates come from canvas.getScale(). With an
	 * empty series it writes a centred notice and still runs the loop. No value label is drawn.
	 */
	protected void drawLineChart(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		String msg = "not enough data.";
		if (scale.getSampleCount() == 0) {
			int width = graphics.getFontMetrics().stringWidth(msg);
			graphics.drawString(msg, (canvas.getBounds().width - width) / 2, (canvas.getPlotHeight() + canvas.topMargin) / 2 + 15);
		}
		series2 = canvas.getScale();
		Point p2 = null;
		double upper = scale2.maxValue;
		double lower = scale2.minValue;
		double pitch = scale2.step;

		// Empty when there is no style, so drawSteppedLine then receives no markers.
		int ymarkers[] = new int[styleInfo != null ? styleInfo.sampleValues.length : 0];
		if (styleInfo != null) {
			for (int k = 0; k < styleInfo.sampleValues.length; k++) {
				ymarkers[k] = canvas.valueToY(styleInfo.sampleValues[k], null, scale2, 0);
			}
		}
		for (int idx = startIndex; idx < count; idx++) {
			Point p1 = computePoint(scale.getValueAt(idx), series2.getNodeAt(idx), canvas, series2, scale2, plot);
			
			if (!Double.isNaN(series2.getValueAt(idx))) {
				if (p1.y >= 0 && !Double.isNaN(series2.getValueAt(idx))) {
					if (p2 != null) {
						// A point left of the previous one is logged and skipped. The continue
						// also skips append2, so that sample gets no tracker entry. The same holds
						// in the other line methods.
						if (p2.x > p1.x) {
							logAttention(p2, p1, series2, idx);
							continue;
						}
						drawSteppedLine(graphics, ymarkers, p2.x, p2.y, p1.x, p1.y);
					}
					p2 = p1;
				}
				xTracker.append2(p1.x);
			} else {
				xTracker.append2(p1.x);
			}
		}
		// When padding is 2, a second pass redraws the joined line with padding temporarily set to
		// 1 and then restores 2. This pass has no backward-x check and does not touch xTracker.
		if (styleInfo != null && styleInfo.padding == 2) {
			Point p1 = null;
			styleInfo.padding = 1;
			for (int idx = startIndex; idx < count; idx++) {
				Point p3 = computePoint(scale.getValueAt(idx), series2.getNodeAt(idx), canvas, series2, scale2, plot);
				if (p3.y >= 0 && !Double.isNaN(series2.getValueAt(idx))) {
					if (p1 != null) {
						drawSteppedLine(graphics, ymarkers, p1.x, p1.y, p3.x, p3.y);
					}
					p1 = p3;
				}
			}
			styleInfo.padding = 2;
		}
	}

	/**
	 * Draws a polyline, optionally with dot markers at each point. An indicator takes its dates
	 * from the canvas scale and gets no level lines or overlay. Any other series supplies its own
	 * dates and does get them. Only samples at or below the top edge with non-NaN values are
	 * joined.
	 */
	protected void drawLineWithMarkers(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2, boolean showMarkers) {
		try {
			String msg = "not enough data.";
			if (scale.getSampleCount() == 0 && scale instanceof Indicator) {
				int width = graphics.getFontMetrics().stringWidth(msg);
				graphics.drawString(msg, (canvas.getBounds().width - width) / 2, (canvas.getPlotHeight() + canvas.topMargin) / 2 + 15);
			}

			int pixelYValue = 0;
			double lastValue = Double.NaN;
			int lastPixY = 0;
			drawing = true;

			if (scale instanceof Indicator) {
				int n = scale.getSampleCount();
				series2 = canvas.getScale();
			} else {
				series2 = (ExtendedScale) scale;
				drawSeriesFill(graphics, canvas, (ExtendedScale) series2, scale2);
				drawOverlay(graphics, canvas, (ExtendedScale) series2, scale2);
				int nodeCount = series2.getSampleCount();
			}
			graphics.setColor(lineColor);

			lastPoint2 = null;
			lastTime = 0;

			for (int idx = startIndex; idx < count; idx++) {
				Point p1 = computePoint(scale.getValueAt(idx), series2.getNodeAt(idx), canvas, series2, scale2, plot);
				if (p1.y >= 0 && !Double.isNaN(scale.getValueAt(idx))) {
					if (lastPoint2 != null) {
						if (lastPoint2.x > p1.x) {
							logAttention(lastPoint2, p1, series2, idx);
							continue;
						}
						if (styleInfo != null && styleInfo.bold) {
							// The cases deliberately fall through, so wider borders add every
							// thinner offset. borderWidth 7 draws extra lines at y+3, y-3, y+2,
							// y-2 and y+1; 5 draws y+2, y-2 and y+1; 3 draws only y+1.
							switch (styleInfo.borderWidth) {
								case 7: graphics.drawLine(lastPoint2.x, lastPoint2.y + 3, p1.x, p1.y + 3);
								case 6: graphics.drawLine(lastPoint2.x, lastPoint2.y - 3, p1.x, p1.y - 3);
								case 5: graphics.drawLine(lastPoint2.x, lastPoint2.y + 2, p1.x, p1.y + 2);
								case 4: graphics.drawLine(lastPoint2.x, lastPoint2.y - 2, p1.x, p1.y - 2);
								case 3: graphics.drawLine(lastPoint2.x, lastPoint2.y + 1, p1.x, p1.y + 1);
							}
							// These two strokes are drawn for every bold style, so any bold line
							// is at least three strokes thick.
							graphics.drawLine(lastPoint2.x, lastPoint2.y - 1, p1.x, p1.y - 1);
							graphics.drawLine(lastPoint2.x - 1, lastPoint2.y, p1.x - 1, p1.y);
							if (showMarkers) {
								// Marker diameters: 9 for border 3, 10 for 4, 13 for 5, 14 for 6,
								// and 6 for anything else, including 7. The usual 5-pixel marker
								// is then drawn on top as well.
								switch (styleInfo.borderWidth) {
									case 3:
										graphics.fillOval(p1.x - 4, p1.y - 4, 9, 9);
										break;
									case 4:
										graphics.fillOval(p1.x - 5, p1.y - 5, 10, 10);
										break;
									case 5:
										graphics.fillOval(p1.x - 6, p1.y - 6, 13, 13);
										break;
									case 6:
										graphics.fillOval(p1.x - 7, p1.y - 7, 14, 14);
										break;
									default:
										graphics.fillOval(p1.x - 3, p1.y - 3, 6, 6);
										break;
								}
							}
						}
						graphics.drawLine(lastPoint2.x, lastPoint2.y, p1.x, p1.y);
						if (showMarkers)
							graphics.fillOval(p1.x - 2, p1.y - 2, 5, 5);
					} else {
						// The first visible point has no predecessor, so it is drawn as a single
						// pixel.
						graphics.drawLine(p1.x, p1.y, p1.x, p1.y);
						if (showMarkers)
							graphics.fillOval(p1.x - 2, p1.y - 2, 5, 5);
					}
					lastPoint2 = p1;
					lastValue = series2.getValueAt(idx);
					lastPixY = p1.y;
				}
				xTracker.append2(p1.x);
			}
			drawValueLabel(lastValue, graphics, canvas.getRightEdge(), canvas.getLeftEdge(), lastPixY, scale, scale2, canvas.decimalPlaces, canvas.settings.valuesEnabled );
		} finally {
			drawing = false;
		}
	}

	/**
	 * Draws a line and fills the area between it and a baseline row kept in lastValueIndex, which
	 * starts at the plot bottom. A boxed style fills solid columns; otherwise it fills a dotted
	 * pattern. Each column reaches the line's y, interpolated linearly: from (10,100) to (13,94)
	 * the slope is -2, so columns 11, 12 and 13 reach rows 98, 96 and 94.
	 */
	protected void drawStairs(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		boolean indicator = scale instanceof Indicator;
		lastValueIndex = canvas.getPlotBottom();
		try {
			String msg = "not enough data.";
			if (scale.getSampleCount() == 0) {
				int width = graphics.getFontMetrics().stringWidth(msg);
				graphics.drawString(msg, (canvas.getBounds().width - width) / 2, (canvas.getPlotHeight() + canvas.topMargin) / 2 + 15);
			}

			int pixelYValue = 0;
			double lastValue = Double.NaN;
			int lastPixY = 0;
			drawing = true;

			// toggles the start row of the dotted fill from column to column
			int delta = 1;
			double previousValue;
			if (scale instanceof Indicator) {
				int nodeCount = scale.getSampleCount();
				series2 = canvas.getScale();
			} else {
				series2 = (ExtendedScale) scale;
				ExtendedScale scale3 = (ExtendedScale) series2;
				drawSeriesFill(graphics, canvas, scale3, scale2);
				drawOverlay(graphics, canvas, scale3, scale2);
				// Baseline for the first visible day. It is used only when splitOnChange is set
				// and the axis has a value for that date.
				previousValue = ((IntradayDateScale) canvas.axisModel).getValue(series2.getNodeAt(startIndex));
				if (!Double.isNaN(previousValue) && splitOnChange) {
					lastValueIndex = canvas.valueToY(previousValue, scale3, scale2);
				}

				int nodeCount = series2.getSampleCount();
			}

			lastPoint2 = null;
			lastTime = 0;

			int delta2 = 1;
			
			CalendarDate lastDate2 = series2.getNodeAt(startIndex);
			boolean changed = false;
			int y2 = lastValueIndex;

			for (int idx = startIndex; idx < count; idx++) {
				if (splitOnChange) {
					CalendarDate d2 = series2.getNodeAt(idx);
					// A day change is detected by comparing day, month and year of consecutive
					// dates. Indicators never move the baseline.
					if (lastDate2.day != d2.day || lastDate2.month != d2.month || lastDate2.year != d2.year) {
						previousValue = ((IntradayDateScale) canvas.axisModel).getValue(d2);
						if (!indicator) {
							if (!Double.isNaN(previousValue)) {
								y2 = canvas.valueToY(previousValue, scale, scale2);
								changed = true;
							}
						}
					}
				}
				lastDate2 = series2.getNodeAt(idx);

				Point p1 = computePoint(scale.getValueAt(idx), series2.getNodeAt(idx), canvas, series2, scale2, plot);
				
				if (p1.y >= 0 && !Double.isNaN(scale.getValueAt(idx))) {
					if (lastPoint2 != null) {
						if (lastPoint2.x > p1.x) {
							logAttention(lastPoint2, p1, series2, idx);
							continue;
						}
						if (styleInfo != null) {
							// Fill uses the style colour. lineColor is restored before the line
							// itself is drawn.
							graphics.setColor(styleInfo.color);
							if (styleInfo.boxed) {
								delta2 = 1;
								double i = (double) (p1.y - lastPoint2.y) / (p1.x - lastPoint2.x);
								double o = lastPoint2.y;

								for (int k = lastPoint2.x + 1; k <= p1.x; k++) {
									int s1 = lastPoint2.y + (int) (i * delta2);
									delta2++;
									// Rows grow downward. When the baseline is above the line, the
									// fill starts one row below it; otherwise it starts one row
									// above it.
									if (lastValueIndex < s1)
										graphics.drawLine(k, lastValueIndex + 1, k, s1);
									else
										graphics.drawLine(k, lastValueIndex - 1, k, s1);
								}
							} else {
								delta2 = 1;
								double i = (double) (p1.y - lastPoint2.y) / (p1.x - lastPoint2.x);
								double o = lastPoint2.y;

								for( int k = lastPoint2.x+1; k <= p1.x; k++ ) {
									delta = 1 - delta;
									int s1 = lastPoint2.y + (int) (i * delta2);
									delta2++;
									if( lastValueIndex-1-delta < s1 ) {
										// This start simplifies to lastValueIndex + 1 + delta, so
										// consecutive columns begin one row apart and the dots
										// stagger.
										for (int n = lastValueIndex - 1 - delta + 2 + delta + delta; n <= s1; n += 2) {
											graphics.drawLine(k, n, k, n);
										}
									} else {
										for (int n = lastValueIndex - 1 - delta; n >= s1; n -= 2) {
											graphics.drawLine(k, n, k, n);
										}
									}
								}
							}
						}
						graphics.setColor(lineColor);
						if (styleInfo != null && styleInfo.bold) {
							switch (styleInfo.borderWidth) {
								case 7: graphics.drawLine(lastPoint2.x, lastPoint2.y + 3, p1.x, p1.y + 3);
								case 6: graphics.drawLine(lastPoint2.x, lastPoint2.y - 3, p1.x, p1.y - 3);
								case 5: graphics.drawLine(lastPoint2.x, lastPoint2.y + 2, p1.x, p1.y + 2);
								case 4: graphics.drawLine(lastPoint2.x, lastPoint2.y - 2, p1.x, p1.y - 2);
								case 3: graphics.drawLine(lastPoint2.x, lastPoint2.y + 1, p1.x, p1.y + 1);
							}
							graphics.drawLine(lastPoint2.x, lastPoint2.y - 1, p1.x, p1.y - 1);
							graphics.drawLine(lastPoint2.x - 1, lastPoint2.y, p1.x - 1, p1.y);
						}
						graphics.drawLine(lastPoint2.x, lastPoint2.y, p1.x, p1.y);
					} else {
						graphics.drawLine(p1.x, p1.y, p1.x, p1.y);
					}

					lastPoint2 = p1;
					lastValue = series2.getValueAt(idx);
					lastPixY = p1.y;
				}
				// The new day's baseline is applied only after the current sample is drawn, so the
				// segment into the first sample of a day still fills against the previous day's
				// level.
				if (changed) {
					lastValueIndex = y2;
					changed = false;
				}
				xTracker.append2(p1.x);
			}
			drawValueLabel(lastValue, graphics, canvas.getRightEdge(), canvas.getLeftEdge(), lastPixY, scale, scale2, canvas.decimalPlaces, canvas.settings.valuesEnabled );
		} finally {
			drawing = false;
		}
	}

	/**
	 * A step line with no fill.
	 */
	protected void drawStepLine(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		drawSeries(graphics, canvas, scale, scale2, false);
	}
	
	/**
	 * Draws a step line: a horizontal run at the previous y to the new x, then a vertical drop or
	 * rise to the new y. Here an indicator is its own date source. When filled is true, styleInfo
	 * is read without a null check, so callers passing true must have a style. The fill baseline
	 * is the plot bottom.
	 */
	protected void drawSeries(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2, boolean filled) {
		lastValueIndex = canvas.getPlotBottom();
		try {
			int pixYValue = 0;
			double lastValue = Double.NaN;
			int lastPixY = 0;
			drawing = true;
			if (scale instanceof Indicator) {
				series2 = scale;
			} else {
				series2 = (ExtendedScale) scale;
				ExtendedScale scale3 = (ExtendedScale) series2;
				drawSeriesFill(graphics, canvas, scale3, scale2);
				drawOverlay(graphics, canvas, scale3, scale2);
			}
			int nodeCount = series2.getSampleCount();

			graphics.setColor(lineColor);
			// The notice is drawn but the pass continues, so the label call still runs with a NaN
			// value.
			if (nodeCount == 0) {
				String msg = "not enough data.";
				int width = graphics.getFontMetrics().stringWidth(msg);
				graphics.drawString(msg, (canvas.getBounds().width - width) / 2, (canvas.getPlotHeight() + canvas.topMargin) / 2 + 15);
			}

			lastPoint2 = null;
			lastTime = 0;

			// toggles the start row of the dotted fill from column to column
			int delta = 1;
			
			for (int idx = startIndex; idx < count; idx++) {
				Point p1 = computePoint(scale.getValueAt(idx), series2.getNodeAt(idx), canvas, series2, scale2, plot);
				
				if (p1.y >= 0 && !Double.isNaN(series2.getValueAt(idx))) {
					if (lastPoint2 != null) {
						if (lastPoint2.x > p1.x) {
							logAttention(lastPoint2, p1, series2, idx);
							continue;
						}
						if (filled) {
							graphics.setColor(styleInfo.color);
							// The fill uses the previous point's y because the step stays level
							// until the new x. Each column runs solid from one row above the
							// baseline up to that y.
							if (styleInfo.boxed) {
								int steps = 1;
								int lastx = lastPoint2.x;
								int y1 = lastPoint2.y;

								for (int k = lastx + 1; k <= p1.x; k++) {
									steps++;
									graphics.drawLine(k, lastValueIndex - 1, k, y1);
								}
							} else {
								int steps = 1;
								int lastx = lastPoint2.x;
								int y1 = lastPoint2.y;

								for( int k = lastx + 1; k <= p1.x; k++ ) {
									delta = 1 - delta;

									steps++;

									// Dots run upward from just above the baseline in steps of
									// two, so nothing is filled where the line sits below the
									// baseline.
									for (int n = lastValueIndex - 1 - delta; n >= y1; n -= 2) {
										graphics.drawLine(k, n, k, n);
									}
								}

							}
							graphics.setColor(lineColor);
						}

						if (styleInfo != null && styleInfo.bold) {
							graphics.drawLine(lastPoint2.x, lastPoint2.y - 1, p1.x, lastPoint2.y - 1);
							graphics.drawLine(p1.x - 1, lastPoint2.y, p1.x - 1, p1.y);
						}
						graphics.drawLine(lastPoint2.x, lastPoint2.y, p1.x, lastPoint2.y);
						graphics.drawLine(p1.x, lastPoint2.y, p1.x, p1.y);
					} else {
						// The first visible point is marked with a tiny oval, since there is
						// nothing to join yet.
						graphics.drawOval(p1.x, p1.y, 1, 1);
					}

					lastPoint2 = p1;
					lastValue = series2.getValueAt(idx);
					lastPixY = p1.y;
				}
				xTracker.append2(p1.x);
			}
			drawValueLabel(lastValue, graphics, canvas.getRightEdge(), canvas.getLeftEdge(), lastPixY, scale, scale2, canvas.decimalPlaces, canvas.settings.valuesEnabled );
		} finally {
			drawing = false;
		}
	}

	/**
	 * Draws one vertical line per sample from its value down or up to the pixel row of zero. There
	 * is no value label and no bold handling.
	 */
	protected void drawColumns(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		try {
			String msg = "not enough data.";
			if (scale.getSampleCount() == 0) {
				int width = graphics.getFontMetrics().stringWidth(msg);
				graphics.drawString(msg, (canvas.getBounds().width - width) / 2, (canvas.getPlotHeight() + canvas.topMargin) / 2 + 15);
			}
			int pixYValue = 0;
			drawing = true;

			if (scale instanceof Indicator) {
				int n = scale.getSampleCount();
				series2 = canvas.getScale();
			} else {
				series2 = (ExtendedScale) scale;
				drawSeriesFill(graphics, canvas, (ExtendedScale) series2, scale2);
				drawOverlay(graphics, canvas, (ExtendedScale) series2, scale2);
				int nodeCount = series2.getSampleCount();
			}
			graphics.setColor(lineColor);
			int baseIndex = canvas.valueToY(0, series2);

			for (int idx = startIndex; idx < count; idx++) {
				Point p1 = computePoint(scale.getValueAt(idx), series2.getNodeAt(idx), canvas, series2, scale2, plot);
				
				if (p1.y >= 0 && !Double.isNaN(scale.getValueAt(idx))) {
					graphics.drawLine(p1.x, p1.y, p1.x, baseIndex);
				}
				xTracker.append2(p1.x);
			}
		} finally {
			drawing = false;
		}
	}

	/**
	 * Draws a dot per sample. An indicator with a baseline series gets 4-pixel squares in
	 * highlightColor when it is above the baseline, and lineColor otherwise. Any other series gets
	 * two small ovals at each point, with a larger filled dot first when the style is bold; its
	 * size follows borderWidth, from 5 pixels by default up to 14 for 7.
	 */
	protected void drawScatter(Graphics graphics, ChartPanel2 canvas, Scale scale, Scale2 scale2) {
		boolean indicator = false;
		try {
			double lastValue = Double.NaN;
			int lastPixY = 0;
			drawing = true;

			if (scale instanceof Indicator) {
				indicator = true;
				series2 = canvas.getScale();
			} else {
				series2 = (ExtendedScale) scale;
				drawSeriesFill(graphics, canvas, (ExtendedScale) series2, scale2);
				drawOverlay(graphics, canvas, (ExtendedScale) series2, scale2);
			}
			graphics.setColor(lineColor);

			lastPoint2 = null;
			lastTime = 0;

			for (int idx = startIndex; idx < count; idx++) {
				Point p1 = computePoint(scale.getValueAt(idx), series2.getNodeAt(idx), canvas, series2, scale2, plot);
				
				if (p1.y >= 0 && !Double.isNaN(scale.getValueAt(idx))) {
					if (indicator && baseline != null) {
						if (baseline.getValueAt(idx) < scale.getValueAt(idx)) {
							graphics.setColor(highlightColor);
						} else {
							graphics.setColor(lineColor);
						}
						graphics.fillRect(p1.x - 2, p1.y - 2, 4, 4);
					} else {
						if (styleInfo != null && styleInfo.bold) {
							switch (styleInfo.borderWidth) {
								case 7: {
									graphics.fillOval(p1.x - 7, p1.y - 7, 14, 14);
									break;
								}
								case 6: {
									graphics.fillOval(p1.x - 6, p1.y - 6, 13, 13);
									break;
								}
								case 5: {
									graphics.fillOval(p1.x - 5, p1.y - 5, 10, 10);
									break;
								}
								case 4: {
									graphics.fillOval(p1.x - 4, p1.y - 4, 9, 9);
									break;
								}
								case 3: {
									graphics.fillOval(p1.x - 3, p1.y - 3, 6, 6);
									break;
								}
								default: {
									graphics.fillOval(p1.x - 2, p1.y - 2, 5, 5);
									break;
								}
							}
						}
						graphics.drawOval(p1.x - 1, p1.y - 1, 2, 2);
						graphics.drawOval(p1.x, p1.y, 1, 1);
					}

					lastPoint2 = p1;
					lastValue = series2.getValueAt(idx);
					lastPixY = p1.y;
				}
				xTracker.append2(p1.x);
			}
			drawValueLabel(lastValue, graphics, canvas.getRightEdge(), canvas.getLeftEdge(), lastPixY, scale, scale2, canvas.decimalPlaces, canvas.settings.valuesEnabled );
		} finally {
			drawing = false;
		}
	}

	/**
	 * Draws volume columns from the plot bottom up to each sample's volume pixel. Column width is
	 * (height - 2*(n-1)) / n, clamped to 1..4; for example height 300 and n 50 give (300 - 98) /
	 * 50 = 4. With no samples nothing is drawn.
	 */
	protected void drawTicks(Graphics graphics, ChartPanel2 canvas, StatisticalScale scale, Scale2 scale2) {
		try {
			drawing = true;
			int bottom = canvas.plotHeight + canvas.topMargin;

			int n = scale.getSampleCount();
			int brickWidth;
			if (n != 0) {
				brickWidth = (height - (n - 1) * 2) / n;

				if (brickWidth < 1)
					brickWidth = 1;

				if (brickWidth > 4)
					brickWidth = 4;
			} else {
				return;
			}

			int idx;
			baseline2 = canvas.plotHeight + canvas.topMargin;
			for (int k = startIndex; k < count; k++) {
				idx = k;
				Point p1 = computePoint(scale.getVolume(idx), scale.getNodeAt(idx), canvas, scale, scale2, plot);
				
				if (p1 != null && p1.y >= 0) {
					// lastY is an inherited field kept across calls. A falling value picks
					// lineColor, a rising one lowColor, and an equal value keeps the previous
					// colour.
					if (lastY > scale.getValueAt(idx)) {
						graphics.setColor(lineColor);
					} else if (lastY < scale.getValueAt(idx)) {
						graphics.setColor(lowColor);
					}

					lastY = scale.getValueAt(idx);

					// The first and last samples in the whole series are drawn only on their
					// inward side, ceil((width + 0.5) / 2) columns wide. For width 4 that is 3
					// columns, so they do not spill past the plot edges.
					if (idx == 0) {
						for (int j = 0; j < Math.ceil((brickWidth + 0.5) / 2.0); j++) {
							graphics.drawLine(p1.x + j, bottom, p1.x + j, p1.y);
						}
					} else if (idx == n - 1) {
						for (int j = 0; j < Math.ceil((brickWidth + 0.5) / 2.0); j++) {
							graphics.drawLine(p1.x - j, bottom, p1.x - j, p1.y);
						}
					} else {
						for (int j = 0; j < brickWidth; j++) {
							graphics.drawLine(p1.x - brickWidth / 2 + j, bottom, p1.x - brickWidth / 2 + j, p1.y);
						}

					}
					// Points above the top edge are neither drawn nor given a tracker entry.
					xTracker.append2(p1.x);
				}
			}
		} finally {
			drawing = false;
		}
	}

	public void setHighlightIndex(int highlightIndex2) {
	}
}
