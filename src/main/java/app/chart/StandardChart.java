/*
 * Draws one data series onto a chart panel in one of fourteen styles, among them line, stepped,
 * area, column, scatter, stair, bar, range-bar, histogram and tick charts, using
 * java.awt.Graphics. drawElement is the entry point: it stores the graphics, panel, series and
 * scale through prepare, restarts xTracker and dispatches on style. Most draw routines walk sample
 * indices from startIndex up to, but not including, count and append each visited sample's x pixel
 * to xTracker, which getPixelAt and getPointY later query. setFillColor and setGradient reuse the
 * stored repaint values, so they draw nothing until a drawElement or drawElementColored call has
 * stored them. With useClip set, most routines rescale the Scale2 to the series' own highest and
 * lowest values and restore the saved ticks at the end.
 */
package app.chart;

import isg.f.indicator.Indicator;
import app.data.PTLDate;
import app.data.model.CalendarDate;
import app.ui.widgets.StyledText;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

public class StandardChart implements ChartElement {

	/**
	 * drawBars, drawRangeBars and drawHistogram use upColor when a sample counts as rising and
	 * downColor when it counts as falling; drawScatter uses highlightColor for indicator points
	 * that lie above the baseline series.
	 */
	public Color upColor = new Color(0, 128, 0);
	public Color downColor = new Color(153, 0, 0);
	public Color highlightColor = new Color(161, 161, 255);

	/**
	 * Static, so every chart shares these label colours; drawValueLabel fills the box with
	 * labelBackground and writes the number in labelTextColor.
	 */
	public static Color labelBackground = new Color(255, 207, 33);
	public static Color labelTextColor = Color.black;

	// specification of different line drawing styles
	private static final int BARS = 1;
	private static final int LINE = 2;
	private static final int RANGE = 3;
	private static final int STAIRS = 4;
	private static final int SCATTER = 5;
	private static final int TICKS = 6;
	private static final int STEP_LINE = 7;
	private static final int HISTOGRAM = 8;
	private static final int LINE_CHART = 9;
	private static final int AREA_CHART = 10;
	private static final int COLUMNS = 11;
	private static final int INDEXED_CHART = 12;
	/**
	 * Drawn by the same routine as LINE, but each point also gets a filled dot.
	 */
	private static final int LINE_MARKERS = 13;
	/**
	 * Drawn by drawBars like BARS, but each bar also gets an open tick on its left side.
	 */
	private static final int BARS_SYMB = 14;

	/**
	 * drawRangeBars never makes a body narrower than defaultBarWidth, and drawBars never makes a
	 * tick shorter than minBarWidth.
	 */
	public static int defaultBarWidth = 3;
    public static int minBarWidth = 2;

	/**
	 * drawRangeBars paints the inside of hollow rising bodies with whiteColor.
	 */
	public static Color whiteColor = Color.white;
	public static Color blackColor = Color.black;

	/**
	 * drawElement sets this colour on the graphics before dispatching, so routines that never
	 * change the colour draw entirely in it.
	 */
	public Color lineColor;

	// color for ticks whose value rose above the previous one
	public Color lowColor = null;

	// drawing style, one of the constants above
	public int style = LINE;

	/**
	 * Holds the x pixel of each visited sample for the current repaint; drawElement restarts it
	 * with -1, and getPixelAt and getPointY read it back.
	 */
	protected IndexTable xTracker = new IndexTable();

	/**
	 * When true, the scale is temporarily fitted to this series alone during drawing.
	 */
	protected boolean useClip = false;

	// bottom y of the filled area in stair charts
	protected int lastValueIndex = -1;

	// values for current repaint
	protected Graphics graphics;
	protected ChartPanel2 plotter;
	protected Scale series;
	protected Scale2 scale;

	/**
	 * Number of samples from startIndex to the end of the series, kept in step by setIndex and
	 * setLength.
	 */
	public int offset = 0;
	public TextFormat styleInfo;

    /**
     * startIndex is the first sample index drawn and count the exclusive end of the drawing loops;
     * endIndex is only stored and returned by countItems.
     */
    protected int startIndex;
    public int plotWidth = -1;
    public int count;
    public int endIndex;
    /**
     * Holds mixed Integer, Double and Boolean elements; the indexed setters only replace slots
     * that already exist and never grow the vector.
     */
    public Vector values = new Vector();

	public StyledText dataset = null;
	/**
	 * drawScatter compares indicator values against baseline at the same index, and
	 * drawIndexedLine maps sample dates onto baseline's node dates.
	 */
	public Scale baseline = null;
	/**
	 * Available pixel height, used by drawHistogram to scale widths and by drawTicks to size
	 * columns.
	 */
	public int height = -1;

	// previous value while drawing ticks
	public double lastY = 0;
	public String label = null;
	private Point lastPoint;
	public ChartMarker[] markers = null;

	public int countItems() { return endIndex; }
	public int getCurrentIndex() { return style; }
	public StyledText getLayout() { return dataset; }
	public void setSpacing(int w) { height = w; }
    public void setAlignment(int a) { endIndex = a; }
	public int getLength() { return offset; }
	/**
	 * idx is one-based: getItem(1) returns element 0, and an idx past the vector size returns
	 * null.
	 */
	public Object getItem(int idx) {
		idx--;
		if (idx >= values.size())
			return null;
		return values.elementAt(idx);
	}
	public String getName() { return label; }
	/**
	 * An Integer is written only when idx is inside the current vector; larger indices change
	 * nothing.
	 */
	public void setIndexRange(int idx, int val) {
	    if (idx < values.size())
            values.setElementAt(new Integer(val), idx);
	}
    public void setValueAt(int idx, double val) {
        if (idx < values.size())
            values.setElementAt(new Double(val), idx);
    }
    public void setEnabledAt(int idx, boolean val) {
        if (idx < values.size())
            values.setElementAt(new Boolean(val), idx);
    }

	public StandardChart(int style) {
		this(style, Color.black, null);
	}

	public StandardChart(int style, Color c1) {
		this(style, c1, null);
	}

	public StandardChart(int style, Color c1, TextFormat i) {
		this(style, c1, -1, i);
	}

	/**
	 * Every other constructor delegates here; lastIndex is stored in lastValueIndex, which
	 * drawStairs overwrites with the plot bottom.
	 */
	public StandardChart(int style, Color c1, int lastIndex,
			TextFormat i) {
		this.style = style;
		this.lineColor = c1;
		this.lastValueIndex = lastIndex;
		this.styleInfo = i;
	}

	public Color getColor() {
		return lineColor;
	}
    /**
     * Stores the argument in style, so it selects the drawing routine on the next drawElement.
     */
    public void setWidth(int width) {
        this.style = width;
    }

	public void setUseClip(boolean b) {
		useClip = b;
	}
	public Scale getSeries() {
		return series;
	}
	public TextFormat getStyle() {
		return styleInfo;
	}
	public void setStyle(TextFormat i) {
		styleInfo = i;
	}
	public void setFillColor(double arg0) {
	}
	public void setMaximum(double max) {
	}
	public int getPixelAt(int idx) {
        return xTracker.findIndex(idx);
    }
	public int getPointY(int idx) {
		return xTracker.xAt(idx);
	}
    public int getStart() {
        return count;
    }
    public int getMaxIndex() {
        return startIndex;
    }
    /**
     * With a series stored by an earlier draw, count becomes its sample count and offset the
     * samples from index to the end; for example, 250 samples and index 200 give count 250 and
     * offset 50. Without a series only startIndex changes.
     */
    public void setIndex(int index) {
        if (series != null) {
            this.count = series.getSampleCount();
            this.offset = count - index;
        }
        this.startIndex = index;
    }
    /**
     * For example, startIndex 100 and length 160 give offset 60; a zero or negative length leaves
     * offset unchanged but still sets count.
     */
    public void setLength(int length) {
        if (length > 0)
            this.offset = length - startIndex;
        this.count = length;
    }
    public void setScale(Scale scale) {
        baseline = scale;
    }

    /**
     * Keeps the repaint arguments so that setFillColor and setGradient can draw onto the same
     * graphics later.
     */
    protected void prepare(Graphics g, ChartPanel2 c, Scale s, Scale2 sc) {
        graphics = g;
        plotter = c;
        series = s;
        scale = sc;
    }

	/**
	 * A null graphics returns before anything is stored; a null panel or scale still stores the
	 * arguments and sets the colour, then draws nothing.
	 */
	public void drawElement(Graphics g, ChartPanel2 c, Scale s,
			Scale2 sc) {

		if (g == null) {
			return;
		}

        prepare(g, c, s, sc);
		g.setColor(lineColor);

		// without a panel and a scale nothing can be drawn
		if (c == null || s == null) {
			return;
		}

		// Clearing the pixel record on each repaint keeps x positions from an earlier frame out of
		// this frame's lookups.
		xTracker.restart(-1);
		switch (style) {
		case BARS:
			drawBars(g, c, s, sc, false);
			break;
		case LINE: 
			drawLineWithMarkers(g, c, s, sc, false);
			break;
		case RANGE:
			drawRangeBars(g, c, s, sc);
			break;
		case STAIRS:
			drawStairs(g, c, s, sc);
			break;
		case SCATTER:
			drawScatter(g, c, s, sc);
			break;
		case TICKS:
			// The series is cast to StatisticalScale here, so a Scale of another type throws
			// ClassCastException.
			drawTicks(g, c, (StatisticalScale) s, sc);
			break;
		case STEP_LINE:
			drawStepLine(g, c, s, sc);
			break;
		case HISTOGRAM:
			drawHistogram(g, c, s, sc, false);
			break;
		case LINE_CHART:
			drawLineChart(g, c, s, sc);
			break;
		case AREA_CHART:
			drawArea(g, c, s, sc);
			break;
		case COLUMNS:
			drawColumns(g, c, s, sc);
			break;
		case INDEXED_CHART:
			drawIndexedLine(g, c, s, sc);
			break;
		case LINE_MARKERS:
			drawLineWithMarkers(g, c, s, sc, true);
			break;
        case BARS_SYMB:
			drawBars(g, c, s, sc, true);
			break;
		}
	}

	/**
	 * Draws as a plain line in the given colour whatever the style; xTracker is not restarted, so
	 * the new x pixels are appended to the existing record.
	 */
	public void drawElementColored(Graphics g, Color c, ChartPanel2 cp,
			Scale s, Scale2 sc) {

		if (cp == null || s == null) {
			return;
		}
		
		if (g == null)
			return;

        prepare(g, cp, s, sc);
		g.setColor(c);

		drawLineWithMarkers(g, cp, s, sc, false);
	}

	/**
	 * Draws a horizontal line across the plot area at value y; NaN draws nothing, and a null
	 * colour keeps the current graphics colour.
	 */
	public void setFillColor(Color g, double y) {
		if (graphics == null || plotter == null || series == null ||
				scale == null) {
			return;
		}

		if (!Double.isNaN(y)) {
			// horizontal line at y
			if(g != null) {
				graphics.setColor(g);
			}
			int yy = plotter.valueToY(y, series, scale);
			graphics.drawLine(plotter.leftAxisWidth, yy, plotter.leftAxisWidth+plotter.plotWidth, yy);
		}
	}

    /* draw a line between two dated values */
	public void setGradient(Color arg0, double arg1, CalendarDate arg2,
	        double arg3, CalendarDate arg4) {
        // Draws a line from (date arg2, value arg1) to (date arg4, value arg3); dates become
        // pixels through pixelOfDate relative to startIndex, and any NaN value or null date draws
        // nothing.
        if (graphics == null || plotter == null || series == null ||
                scale == null) {
            return;
        }
		
        if (!Double.isNaN(arg1) && !Double.isNaN(arg3) && arg2 != null && arg4 != null) {
			if(arg0 != null)
				graphics.setColor(arg0);
            int bx = plotter.pixelOfDate(arg2, series, startIndex);
            int by = plotter.valueToY(arg1, series, scale);
            int ax = plotter.pixelOfDate(arg4, series, startIndex);
            int ay = plotter.valueToY(arg3, series, scale);
            graphics.drawLine(bx, by, ax, ay);
		}
	}

	// draw a line point by point (Bresenham), every point as a colored
	// vertical segment
	public void drawSteppedLine(Graphics g, int[] levels, int fromx, int fromy, int tox,
			int toy) {

		// first get delta values
		int dy = toy - fromy;
		int dx = tox - fromx;

		// perpendicular direction
		double temp = -1.0 * dy;
		dy = dx;
		dx = (int)temp;

		double size = Math.sqrt(((double) dx * dx) + ((double) dy * dy));
		// A zero length means both ends are the same pixel; a one-pixel drawLine covers it and
		// stops the division below from dividing by zero.
		if (size == 0.0) {
			g.drawLine(fromx, fromy, tox, toy);
			return;
		}

		// normalized perpendicular
		double dfx = (double) dx / size;
		double dfy = (double) dy / size;

		// iterate from one point to the other and determine
		// all integer x, y values along the way
		int x = fromx;
		int y = fromy;
		int diffx = tox - x;
		int diffy = toy - y;

		int xchange = 1;
		if(diffx <=0) xchange = -1;

		int ychange = 1;
		if(diffy <=0) ychange = -1;

		// The routine steps along the longer axis and uses d as the error term. For example, from
		// (0,0) to (5,2) d starts at -5 with incE 4 and incNE -10, visiting (0,0), (1,0), (2,1),
		// (3,1), (4,2); the last call below adds (5,2).
		if(Math.abs(diffy) < Math.abs(diffx)) {

			// for more horizontal lines step along x
			int d = -1 * Math.abs(diffx);
			int incE = 2 * Math.abs(diffy);
			int incNE = d + d;
			while (x != tox) {
				drawVerticalSegment(g, levels, x, y);
				x += xchange;
				d += incE;
				if (d > 0) {
					y+=ychange;
					d += incNE;
				}
			}
		} else {

			// for more vertical lines step along y
			int d = -1 * Math.abs(diffy);
			int incE = 2 * Math.abs(diffx);
			int incNE = d + d;
			while (y != toy) {
				drawVerticalSegment(g, levels, x, y);
				y += ychange;
				d += incE;
				if (d > 0) {
					x+=xchange;
					d += incNE;
				}
			}
		}
		// Both loops stop before reaching the end point, so it is drawn here.
		drawVerticalSegment(g, levels, tox, toy);
	}

	/**
	 * levels holds pixel rows; index is the first level with y at or above it on screen. For
	 * example, levels {100,200,300} and y 250 give index 2, and y 350 gives index 3, which equals
	 * levels.length, so the default branch needs one more palette entry than there are levels.
	 * Padding modes 2 and 3 read levels[0] to levels[2], and mode 2 also reads palette[5].
	 */
	public void drawVerticalSegment(Graphics g, int[] levels, int x, int y) {

        int index = -1;
        for (int ii = 0; ii < levels.length; ii++)
            if (y <= levels[ii]) {
                index = ii;
                break;
            }
        if (index == -1) index = levels.length;

        // Padding 2 draws only excursions beyond the outer levels, in palette[4] or palette[5];
        // points between levels[0] and levels[2] draw nothing here.
        if (styleInfo != null && styleInfo.padding == 2) {
            if (y < levels[0]) {
                g.setColor(styleInfo.palette[4]);
                g.drawLine(x, y, x, levels[0]);
            } else if (y > levels[2]) {
                g.setColor(styleInfo.palette[5]);
                g.drawLine(x, y, x, levels[2]);
            }
        } else if (styleInfo != null && styleInfo.padding == 3) {
            if (y < levels[0]) {
                g.setColor(styleInfo.palette[0]);
                g.drawLine(x, y, x, levels[0]);
                g.setColor(styleInfo.palette[1]);
                g.drawLine(x, levels[0], x, levels[1]);
            } else if (y > levels[2]) {
                g.setColor(styleInfo.palette[3]);
                g.drawLine(x, y, x, levels[2]);
                g.setColor(styleInfo.palette[2]);
                g.drawLine(x, levels[2], x, levels[1]);
            } else if (y > levels[1]) {
                g.setColor(styleInfo.palette[2]);
                g.drawLine(x, y, x, levels[1]);
            } else if (y >= levels[0]) {
                g.setColor(styleInfo.palette[1]);
                g.drawLine(x, y, x, levels[1]);
            }
        } else {
            g.setColor(styleInfo.palette[index]);
            g.drawLine(x, y, x, y);
        }
	}

	// method to do actual line drawing
	protected void drawLineChart(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc) {

        Point lastp = null;
		Point p;

		// The current ticks are saved so that the useClip rescaling can be undone at the end.
		double old_max = sc.maxValue;
		double old_min = sc.minValue;
		double old_step = sc.step;
		if (useClip) {
			// scale the max to the high point in the line being drawn
		    sc.setTicks(s.getHighest(), s.getLowest(), 1.0);
		}

        // Each styleInfo sample value becomes a pixel row, which drawVerticalSegment uses to
        // choose colours.
        int[] levels = new int[styleInfo.sampleValues.length];
        if (styleInfo != null) {
            for (int ii=0; ii<styleInfo.sampleValues.length; ii++)
                levels[ii] = cp.valueToY(styleInfo.sampleValues[ii], null, sc, 0);
        }

		for (int ii = startIndex; ii < count; ii++) {
			p = cp.computePoint(s, ii, startIndex, plotWidth, sc, style);
			if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
                if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
                    if (lastp != null) {

                        if (lastp.x > p.x)
                            System.out.println("ACHTUNG lastPoint=" + lastp + ", p=" + p +", val=" + s.getValueAt(ii) + ", idx=" + ii);
                        drawSteppedLine(g, levels, lastp.x, lastp.y, p.x, p.y);
                    }
                    lastp = p;
                }
			}
			// Every index records an x pixel, including NaN and off-plot samples, so xTracker
			// keeps one entry per index.
			xTracker.append2(p.x);
		}
		
		// A second pass with padding temporarily set to 1 redraws the line in the per-pixel
		// palette colours over the bands from the first pass; padding is set back to 2 afterwards.
		if (styleInfo != null && styleInfo.padding == 2) {
            lastp = null;
            styleInfo.padding = 1;
            for (int ii = startIndex; ii < count; ii++) {
                p = cp.computePoint(s, ii, startIndex, plotWidth, sc);
                if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
                    if (lastp != null)
                        drawSteppedLine(g, levels, lastp.x, lastp.y, p.x, p.y);
                    lastp = p;
                }
            }
            styleInfo.padding = 2;
		}

		if (useClip) {
			sc.setTicks(old_max, old_min, old_step);
		}
	}

	// method to do actual histogram drawing
	protected void drawHistogram(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc, boolean blend) {

		int xx;
		StatisticalScale ss = (StatisticalScale) s;
		int end = count;
		int start = startIndex;
		int voff = 0;
		double dvoff = 0;

		int em = 0;
		int i = 0;
		double pdwidth = 0;
		double width_d[] = new double[end - start];
		double prop = 0;
		// sum up offsets and values of the valid samples
		for (i = start; i < end; i++) {
			if (!Double.isNaN(ss.getVolume(i))) {
				em++;
				voff = (int)(voff + ss.getVolume(i));
				dvoff += s.getValueAt(i);
			}
		}
		// With no valid samples em becomes 1, so the divisions below do not divide by zero.
		if (em == 0)
			em = 1;
		voff /= em;
		dvoff /= em;
		// For example, volumes 1000 and 3000 give voff 2000 then 200; values 50 and 70 give dvoff
		// 60, then 3 after dividing by 20 and truncating. Averages under 20 truncate to 0 and
		// become .1.
		voff /= 10;
		dvoff = (int)(dvoff / 20);
		if (dvoff == 0)
			dvoff = .1;

		for (i = start; i < end; i++) {
			if (Double.isNaN(ss.getVolume(i)))
				continue;
			prop = ss.getHigh(i) - ss.getLow(i);
			// The formula reduces to volume / voff * dvoff when the range is non-zero; for
			// example, volume 3000 with voff 200 and dvoff 3 gives 45.
			width_d[i - start] = prop * (ss.getVolume(i) / voff / (prop / dvoff));
			pdwidth+=width_d[i - start];
		}
		// The scale factor fits the total width into half the height: height 200 with widths
		// summing to 90 gives 100 / 100 = 1.0. Each width is then truncated and raised to at least
		// 1 pixel.
		prop = ((double)(height / 2) / (pdwidth + 10));
		pdwidth = 0;
		for (i = 0; i < end - start; i++) {
			width_d[i] = (int) (width_d[i] * prop);
			if (width_d[i] < 1.0)
				width_d[i] = 1;
		}
		for (i = start; i < end; i++) {
			int dp;
			int dq;
			int mn;
			int mx;
			xx = cp.pixelForIndex(i, ss, startIndex);
			dp = cp.valueToY(ss.getHigh(i), ss);
			dq = cp.valueToY(ss.getLow(i), ss);
			mn = cp.valueToY(ss.getOpen(i), ss);
			mx = cp.valueToY(ss.getClose(i), ss);
			int dfall = 0;
			// The very first sample has no predecessor and keeps the colour already set on g.
			// Later samples compare getClose with the previous sample, and falling ones get
			// downColor plus, outside blend mode, an outline.
			if (i > 0) {
				g.setColor(lineColor);
				if (ss.getClose(i) < ss.getClose(i - 1)) {
					if (styleInfo == null || styleInfo.visible)
						g.setColor(downColor);
					dfall = 1;
				} else {
					if (styleInfo == null || styleInfo.visible)
						g.setColor(upColor);
					dfall = 0;
				}
			}
			// Blend mode draws a body between getOpen and getClose, with a centre line
			// over the full getHigh to getLow span.
			if (blend) {
                int y1 = mn > mx ? mx : mn;
				int y2 = mn > mx ? mn : mx;

                g.fillRect(xx-(int)width_d[i-start]/2, y1, (int)width_d[i-start], y2-y1);
				g.drawLine(xx, dp, xx, dq);
			} else {
				// Without blend each sample is a box spanning high to low, and falling samples
				// also get an outline one pixel narrower.
				g.fillRect(xx-(int)width_d[i-start]/2, dp, (int)width_d[i-start], dq-dp);
				if (dfall == 1)
					g.drawRect(xx-(int)width_d[i-start]/2, dp, (int)width_d[i-start]-1, dq-dp);
			}

			xTracker.append2(xx);
		}
	}

	// method to do actual area drawing
	protected void drawArea(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc) {

        Point lastp = null;
        Point p;

        double old_max = sc.maxValue;
        double old_min = sc.minValue;
        double old_step = sc.step;
        Polygon pd = new Polygon();

        if (useClip) {
            // scale the max to the high point in the line being drawn
            sc.setTicks(s.getHighest(), s.getLowest(), 1.0);
        }

		int end = count, start = startIndex;
		int ii;
		// NaN samples only record their x pixel. The first valid sample adds an extra point from
		// the mode-2 computePoint call, and each valid sample then adds a point from the mode-1
		// call.
		for (ii = start; ii < end; ii++) {
			if (Double.isNaN(s.getValueAt(ii))) {
				p = cp.computePoint(s, ii, startIndex, plotWidth, sc);
				xTracker.append2(p.x);
				continue;
			}
			if (ii == start) {
				p = cp.computePoint(ii, startIndex, 2);
				pd.addPoint(p.x, p.y);
			}
			p = cp.computePoint(ii, startIndex, 1);
			pd.addPoint(p.x, p.y);

			p = cp.computePoint(s, ii, startIndex, plotWidth, sc);

			if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
				lastp = p;
			}
			xTracker.append2(p.x);
		}

		// close the polygon backwards along the other edge
		for (ii = end - 1; ii >= start; ii--) {
			if (!Double.isNaN(s.getValueAt(ii))) {
				p = cp.computePoint(ii, startIndex, 2);
				pd.addPoint(p.x, p.y);
			}
		}
		g.drawPolygon(pd);
		g.fillPolygon(pd);

		// With exactly one sample the polygon has no width, so a vertical line joins its two edge
		// points instead.
		if ((end - start - 1) == 0) {
			p = cp.computePoint(start, startIndex, 1);
			Point pp = cp.computePoint(start, startIndex, 2);
			g.drawLine(p.x, p.y, p.x, pp.y);
		}

		if (useClip) {
            sc.setTicks(old_max, old_min, old_step);
        }
	}

    // method to do actual column drawing
    protected void drawColumns(Graphics g, ChartPanel2 cp, Scale s,
            Scale2 sc) {

        Point p;

        double old_max = sc.maxValue;
        double old_min = sc.minValue;
        double old_step = sc.step;

        if (useClip) {
            // scale the max to the high point in the line being drawn
            sc.setTicks(s.getHighest(), s.getLowest(), 1.0);
        }

        int end = count, start = startIndex;
        int ii;
        // Column width is the plot width per sample minus 4, clamped to 2 to 40 pixels; for
        // example, 600 pixels and 20 samples give 26.
        int pwidth = cp.getPlotWidth() / (end-start) - 4;
        if (pwidth < 2)
            pwidth = 2;
        else if (pwidth > 40)
            pwidth = 40;

        // yy is the pixel row of value zero, so columns grow up or down from the zero line.
        final int yy = cp.valueToY(0, s);
        for (ii = start; ii < end; ii++) {
            p = cp.computePoint(s, ii, startIndex, plotWidth, sc);

            if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
                // The first column draws only its right half and the last column only its left
                // half; all other columns are centred on p.x.
                if (yy > p.y)
                    if (ii == start)
                        g.fillRect(p.x, p.y, pwidth/2, yy-p.y);
                    else if (ii == end-1)
                        g.fillRect(p.x-pwidth/2, p.y, pwidth/2, yy-p.y);
                    else
                        g.fillRect(p.x-pwidth/2, p.y, pwidth, yy-p.y);
                else
                    if (ii == start)
                        g.fillRect(p.x, yy, pwidth/2, p.y-yy);
                    else if (ii == end-1)
                        g.fillRect(p.x-pwidth/2, yy, pwidth/2, p.y-yy);
                    else
                        g.fillRect(p.x-pwidth/2, yy, pwidth, p.y-yy);
            }
            xTracker.append2(p.x);
        }
        if (useClip) {
            sc.setTicks(old_max, old_min, old_step);
        }
    }

	// index of the node in s between from and to with the same date,
	// -1 once a later date is reached
	private int findMatchingIndex(CalendarDate date, Scale s, int from, int to) {
		// Null nodes are skipped. The early stop compares only year and month, so a node later in
		// the same month does not end the scan.
		for (int ii = from; ii <= to; ii++) {
			CalendarDate other = s.getNodeAt(ii);
			if (other != null) {
				if (date.day == other.day && date.month == other.month && date.year == other.year) {
					return ii;
				}
				if (date.year < other.year) {
					return -1;
				}
				if (date.year == other.year && date.month < other.month) {
					return -1;
				}
			}
		}
		return -1;
	}

	// method to draw one index-mapped line on time scale chart
	protected void drawIndexedLine(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc) {

		Point lastp = null;
		Point p;

		double old_max = sc.maxValue;
		double old_min = sc.minValue;
		double old_step = sc.step;
        if (useClip)
            sc.setTicks(s.getHighest(), s.getLowest(), 1.0);

        // The visible index range comes from the first active item's series, so this line aligns
        // with that item's samples.
        int start1 = cp.activeItems.get(0).series.getMaxIndex();
        int end1 = cp.activeItems.get(0).series.getStart();

        int size1 = end1 - start1;
        // findMatchingIndex includes its upper bound, so end2 lets the search reach index end1.
        int end2 = end1+1;
        CalendarDate last1   = baseline.getNodeAt(start1);
        CalendarDate last2   = null;
        int i, p2 = 0;

        // last date of the baseline before the end index
        while (last2 == null) {
            last2 = baseline.getNodeAt(--end1);
        }
        CalendarDate last3 = null;
        // p2 becomes the first sample of s whose timestamp is not before the baseline's first
        // visible date.
        for (i = 0; i < s.getSampleCount(); i++) {
            last3 = s.getNodeAt(i);
            if (last3.timestamp >= last1.timestamp) {
                p2 = i;
                break;
            }
        }
        int lastx = -1, lp1, lp2, ofs = p2;

        // Each sample of s up to last2 is matched to a baseline date; lp1 moves to the last match,
        // so later searches start from there. For example, plot width 500, size1 100 and lp2 -
        // start1 = 40 give x = 200 plus the left edge. Unmatched samples draw nothing and add no
        // pixel.
        for(lp1=start1; last3 != null && !PTLDate.isAfter(last3, last2, false); last3 = s.getNodeAt(p2)) {
            lp2 = findMatchingIndex(last3, baseline, lp1, end2);
            if (lp2 != -1) {
                lp1 = lp2;
                p = new Point(cp.getPlotWidth()*(lp2-start1)/size1,
                        cp.valueToY(s.getValueAt(p2), s, sc, plotWidth, INDEXED_CHART));
                p.x += cp.getLeftEdge();
                if (p.y >= 0 && !Double.isNaN(s.getValueAt(p2))) {
                    if (lastp != null)
                        g.drawLine(lastp.x, lastp.y, p.x, p.y);
                    else
                        g.drawLine(p.x, p.y, p.x, p.y);
                    lastp = p;
                }
                xTracker.append2(p.x);
            }
            p2++;
        }
        if (useClip)
            sc.setTicks(old_max, old_min, old_step);
	}

	// label with the last value of the line
	protected void drawValueLabel(double val, Graphics g,
			int right_edge, int left_edge, int y, Scale i, Scale2 chartScale,
			int decimal_places, boolean right) {

		// indicators and missing values get no label
		if (!(i instanceof Indicator) && !Double.isNaN(val)) {
			String num = chartScale.formatValue(val, decimal_places);
			g.setFont(chartScale.labelFont);
			int w = g.getFontMetrics().stringWidth(num);

			g.setColor(labelBackground);
			// With right set, the label sits left of left_edge but never starts below x 0;
			// otherwise it starts at right_edge. The box is 14 pixels high from y - 8, and the
			// text baseline is y + 4.
			if (right) {
				int x = Math.max(left_edge - w - 2, 0);
				g.fillRect(x, y - 8, w + 2, 14);
				g.setColor(labelTextColor);
				g.drawString(num, x + 2, y + 4);
			} else {
				g.fillRect(right_edge, y - 8, w + 2, 14);
				g.setColor(labelTextColor);
				g.drawString(num, right_edge + 2, y + 4);
			}
		}
	}

	protected void drawLineWithMarkers(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc, boolean marks) {

        Point lastp = null;
		Point p;

		// yyy and lastval follow the last valid point, so the value label marks the line's end;
		// with no valid point lastval stays NaN and no label is drawn.
		int yyy = 0;
		double lastval = Double.NaN;

		double old_max = sc.maxValue;
		double old_min = sc.minValue;
		double old_step = sc.step;

		if (useClip) {
			// scale the max to the high point in the line being drawn
		    sc.setTicks(s.getHighest(), s.getLowest(), 1.0);
		}

		int end = count, start = startIndex;
		for (int ii = start; ii < end; ii++) {
			p = cp.computePoint(s, ii, startIndex, plotWidth, sc, style);

			if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
				if (lastp != null) {

					if (lastp.x > p.x)
						System.out.println("ACHTUNG lastPoint=" + lastp + ", p=" + p
								+ ", val=" + s.getValueAt(ii) + ", idx="
								+ ii);
					if(styleInfo != null && styleInfo.bold) {
					// The cases fall through, so borderWidth 7 adds copies at +3, -3, +2, -2 and
					// +1 pixels, 5 adds +2, -2 and +1, and 3 adds only +1; widths below 3 skip to
					// the copies after the switch.
					switch(styleInfo.borderWidth) {
					case 7: g.drawLine(lastp.x, lastp.y + 3, p.x, p.y + 3);
					case 6: g.drawLine(lastp.x, lastp.y - 3, p.x, p.y - 3);
					case 5: g.drawLine(lastp.x, lastp.y + 2, p.x, p.y + 2);
					case 4: g.drawLine(lastp.x, lastp.y - 2, p.x, p.y - 2);
					case 3: g.drawLine(lastp.x, lastp.y + 1, p.x, p.y + 1);
					default: break;
					}
					// Every bold line also gets a copy one pixel up and one pixel left.
					g.drawLine(lastp.x, lastp.y - 1, p.x, p.y - 1);
					g.drawLine(lastp.x - 1, lastp.y, p.x - 1, p.y);
					// In bold mode the marker is a larger filled oval sized by borderWidth, and
					// the small dot below is drawn on top of it.
					if(marks)
                    switch(styleInfo.borderWidth) {
                    case 3: g.fillOval(p.x - 4, p.y - 4, 9, 9);break;
                    case 4: g.fillOval(p.x - 5, p.y - 5, 10, 10);break;
                    case 5: g.fillOval(p.x - 6, p.y - 6, 13, 13);break;
                    case 6: g.fillOval(p.x - 7, p.y - 7, 14, 14);break;
                    default: g.fillOval(p.x - 3, p.y - 3, 6, 6);
                    }
					}
					g.drawLine(lastp.x, lastp.y, p.x, p.y);
					if(marks)
					g.fillOval(p.x - 2, p.y - 2, 5, 5);
				} else {
					// The first valid point has no predecessor and is drawn as a single pixel.
					g.drawLine(p.x, p.y, p.x, p.y);
					if(marks)
					g.fillOval(p.x - 2, p.y - 2, 5, 5);
				}
				lastp = p;
                yyy = p.y;
                lastval = s.getValueAt(ii);
			}
			xTracker.append2(p.x);
		}

		int y = yyy;
		// cp.settings.valuesEnabled chooses the side of the plot where the label goes.
		drawValueLabel(lastval, g, cp.getRightEdge(), cp.getLeftEdge(), y, s, sc,
				cp.decimalPlaces, cp.settings.valuesEnabled);

		if (useClip) {
            sc.setTicks(old_max, old_min, old_step);
        }
	}

    protected void drawStepLine(Graphics g, ChartPanel2 cp, Scale s,
            Scale2 sc) {

        Point lastp = null;
        Point p;

        double old_max = sc.maxValue;
        double old_min = sc.minValue;
        double old_step = sc.step;

        if (useClip) {
            // scale the max to the high point in the line being drawn
            sc.setTicks(s.getHighest(), s.getLowest(), 1.0);
        }

        int end = count;
        for (int ii = startIndex; ii < end; ii++) {
            p = cp.computePoint(s, ii, startIndex, plotWidth, sc);

            if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
                if (lastp != null) {

                    if (lastp.x > p.x)
                        System.out.println("ACHTUNG lastPoint=" + lastp + ", p=" + p
                                + ", val=" + s.getValueAt(ii) + ", idx="
                                + ii);
                    if(styleInfo != null && styleInfo.bold) {
                    g.drawLine(lastp.x, lastp.y - 1, p.x, lastp.y - 1);
                    g.drawLine(p.x - 1, lastp.y, p.x - 1, p.y);
                    }
                    // Each step runs horizontally at the previous value and then vertically at the
                    // new x; bold adds copies one pixel above and one pixel to the left.
                    g.drawLine(lastp.x, lastp.y, p.x, lastp.y);
                    g.drawLine(p.x, lastp.y, p.x, p.y);
                } else {
                    g.drawOval ( p.x, p.y, 1, 1);
                }
                lastp = p;
            }
            xTracker.append2(p.x);
        }

        if (useClip) {
            sc.setTicks(old_max, old_min, old_step);
        }
    }

	protected void drawScatter(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc) {

        Point lastp = null;
		Point p;

		double old_max = sc.maxValue;
		double old_min = sc.minValue;
		double old_step = sc.step;

		if (useClip) {
			// scale the max to the high point in the line being drawn
		    sc.setTicks(s.getHighest(), s.getLowest(), 1.0);
		}

		boolean isIndicator = false;
		if (s instanceof Indicator)
			isIndicator = true;
		int end = count, start = startIndex;
		for (int ii = start; ii < end; ii++) {
			p = cp.computePoint(s, ii, startIndex, plotWidth, sc, style);
			if (Double.isNaN(s.getValueAt(ii))) {
		        xTracker.append2(p.x);
		        continue;
		    }
			if (p.y >= 0){
				// For an indicator with a baseline, points above the baseline value at the same
				// index are drawn as 4-pixel squares in highlightColor, and all others in
				// lineColor.
				if (isIndicator && 
				        baseline != null) {
					if (baseline.getValueAt(ii) <
							s.getValueAt(ii)) {
						g.setColor(highlightColor);
					} else {
						g.setColor(lineColor);
					}
					g.fillRect(p.x - 2, p.y - 2, 4, 4);
				} else {
					// Bold adds a filled oval sized by borderWidth under the small hollow ovals
					// drawn for every point.
					if(styleInfo != null && styleInfo.bold) {
                        switch(styleInfo.borderWidth) {
                        case 3: g.fillOval(p.x - 3, p.y - 3, 6, 6);
                            break;
                        case 4: g.fillOval(p.x - 4, p.y - 4, 9, 9);
                            break;
                        default: g.fillOval(p.x - 2, p.y - 2, 5, 5);
                        }
					}
					g.drawOval(p.x - 1, p.y - 1, 2, 2);
					g.drawOval(p.x , p.y , 1, 1);
				}
				lastp = p;
			}
			xTracker.append2(p.x);
		}

		if (useClip) {
			sc.setTicks(old_max, old_min, old_step);
		}
	}

	// method to do actual vertical bar drawing
	protected void drawBars(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc, boolean ticks_toright) {
		int xx = 0;
		double mx, mn;
		StatisticalScale ss = (StatisticalScale) s;
		int i;

		// compute tick width from the distance of the bars
		int end = count;
		int start = startIndex;
		int barw = minBarWidth;
		int numBars = end - start;
		if (numBars < 1)
			numBars = 1;

		// The shift binds after the subtraction, so the tick length is half the gap between the
		// first two bars minus 3; for example, bars at 100 and 110 give 3. With two or fewer bars
		// the plot width per bar is used instead, and the result never falls below minBarWidth.
		int pwidth;
		if (numBars > 2)
			pwidth = cp.pixelForIndex(start + 1, ss, startIndex) - cp.pixelForIndex(start, ss, startIndex) - 3 >> 1;
		else
			pwidth = (cp.getPlotWidth() / numBars - 4) / 2;
		if (pwidth > barw)
			barw = pwidth;
		int dp1;
		int dq1;
		int mn1;
		int mx1;
		for (i = start; i < end; i++) {
			if (!Double.isNaN(ss.getValueAt(i))) {
				mn = ss.getOpen(i);
				mx = ss.getClose(i);

				double dp = ss.getHigh(i);
				double dq = ss.getLow(i);
				xx = cp.pixelForIndex(i, ss, startIndex);
				dp1 = cp.valueToY(dp, ss);
				dq1 = cp.valueToY(dq, ss);
				mx1 = cp.valueToY(mx, ss);
				mn1 = cp.valueToY(mn, ss);
				// When styleInfo.visible is false every bar takes lineColor; otherwise
				// getOpen below getClose counts as up.
				if (styleInfo != null && ! styleInfo.visible)
					g.setColor(lineColor);
				else if (mn < mx)
					g.setColor(upColor);
				else
					g.setColor(downColor);

				if(styleInfo != null && styleInfo.bold) {
					g.drawLine(xx - 1, dq1, xx - 1, dp1);
					g.drawLine(xx , dq1, xx, dp1);
					// The open tick to the left is drawn only with ticks_toright; the close tick
					// to the right is always drawn.
					if(ticks_toright) {
					    g.drawLine(xx - barw - 1, mn1, xx, mn1);
					    g.drawLine(xx - barw - 1, mn1 + 1, xx, mn1 + 1);
					}
					g.drawLine(xx , mx1, xx + barw, mx1);
					g.drawLine(xx , mx1 + 1, xx + barw, mx1 + 1);
				} else {
		            final int bar32 = 2;
					if (ticks_toright) {
		                // The first bar's open tick is limited to 2 pixels.
		                if (i==start)
		                    g.drawLine(xx-bar32, mn1, xx, mn1);
		                else
		                    g.drawLine(xx-barw, mn1, xx, mn1);
					}
					g.drawLine(xx, dq1, xx, dp1);
					g.drawLine(xx, mx1, xx + barw, mx1);
				}
			}
			// A NaN sample records the last computed xx, or 0 before the first valid bar, so
			// xTracker still gets one entry per index.
			xTracker.append2(xx);
		}
	}

	protected void drawRangeBars(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc) {
		int xx = 0;
		double mx, mn;
		StatisticalScale ss = (StatisticalScale) s;
		int i;

		// compute number of bars we can actually draw and min offset
		// for bars
		int end = count;
		int start = startIndex;
		int barw = defaultBarWidth;

		// Body width is the plot width per sample minus 4, but never less than defaultBarWidth;
		// for example, 600 pixels and 50 samples give 8.
		int pwidth = cp.getPlotWidth() / (end-start) - 4;
		if (pwidth > barw)
			barw = pwidth;
		int dp1;
		int dq1;
		for (i = start; i < end; i++) {
			if (!Double.isNaN(ss.getValueAt(i))) {
				mn = ss.getOpen(i);
				mx = ss.getClose(i);

				double dp = ss.getHigh(i);
				double dq = ss.getLow(i);
				xx = cp.pixelForIndex(i, ss, startIndex);
				dp1 = cp.valueToY(dp, ss);
				dq1 = cp.valueToY(dq, ss);
				int yy1 = cp.valueToY(mx, ss);
				if (styleInfo != null && ! styleInfo.visible)
					g.setColor(lineColor);
				else if (mn < mx)
					g.setColor(upColor);
				else 
					g.setColor(downColor);

				g.drawLine(xx, dp1, xx, dq1);
				int yy = cp.valueToY(mn, ss);
				int yyy = yy <= yy1 ? yy: yy1;
				int xxx = xx - barw / 2;
				// A flat body, with open equal to close, is kept 1 pixel high so it stays visible.
				int hhh = Math.abs(yy - yy1);
	            if (hhh == 0) hhh = 1;
				if(styleInfo != null && styleInfo.bold) {
	                if (mn < mx) {
	                    g.drawLine(xx + 1, dp1, xx + 1, dq1);
	                    g.drawRect(xxx - 1, yyy, barw + 2, hhh);
						g.drawRect(xxx, yyy + 1, barw , hhh - 2);
						g.setColor(whiteColor);
						g.fillRect(xxx + 1, yyy + 2, barw - 1, hhh - 3);
	                }
	                else {
						g.drawLine(xx + 1, dp1, xx + 1, dq1);
						g.fillRect(xxx, yyy, barw + 1, hhh);
	                }
				}
				else {
					// Rising bodies, with open below close, are outlined and filled white; falling
					// bodies are solid. The first bar draws only the right half of its body.
					if (mn < mx)
						{if (i==start)
						{g.drawRect(xxx + barw / 2, yyy, barw / 2, hhh);
						g.setColor(whiteColor);
						g.fillRect(xxx + 1 + barw / 2, yyy + 1, barw / 2 - 1, hhh - 1);
						}
						else
						{g.drawRect(xxx, yyy, barw , hhh);
						g.setColor(whiteColor);
						g.fillRect(xxx + 1 , yyy + 1, barw - 1, hhh - 1);
						}
					}
					else {
						if (i==start)
						g.fillRect(xxx + barw / 2, yyy, barw / 2, hhh);
						else
						g.fillRect(xxx, yyy, barw, hhh);
					}
				}
			}
			xTracker.append2(xx);
		}
	}

    protected void drawIntradayChart(Graphics g, ChartPanel2 c, ExtendedScale s,
            Scale2 sc) {

        System.out.println("!!INTERNAL ERROR : StandardChart.drawIntradayChart is not implemented");
        throw new NullPointerException("StandardChart.drawIntradayChart is not implemented");
	}

	protected void drawStairs(Graphics g, ChartPanel2 cp, Scale s,
			Scale2 sc) {

        Point lastp = null;
		Point p;

		double old_max = sc.maxValue;
		double old_min = sc.minValue;
		double old_step = sc.step;

		// styleInfo is read here unconditionally, so stair charts need a style set before drawing.
		boolean boxed = styleInfo.boxed;
		boolean bold = styleInfo.bold;
		g.getColor();
		Color use = styleInfo.color;
		
		if (useClip) {
			// scale the max to the high point in the line being drawn
		    sc.setTicks(s.getHighest(), s.getLowest(), 1.0);
		}

		// The fill runs down to the plot bottom, replacing any value given to the constructor.
		lastValueIndex = cp.getPlotBottom();

		int end = count;
		boolean toggle = true;
		for (int ii = startIndex; ii < end; ii++) {
	
			p = cp.computePoint(s, ii, startIndex, plotWidth, sc);

			if (p.y >= 0 && !Double.isNaN(s.getValueAt(ii))) {
				if (lastp != null) {
					g.setColor(use);
					if (lastp.x > p.x)
						System.out.println("ACHTUNG lastPoint=" + lastp + ", p=" + p
								+ ", val=" + s.getValueAt(ii) + ", idx="
								+ ii);
					// Between two points the line's y is interpolated per column; for example,
					// from (10,50) to (14,70) columns 11 to 14 get rows 55, 60, 65 and 70. Boxed
					// mode fills each column solidly from the bottom up to that row.
					if(boxed) {
						// fill the columns below the line
						int dir = 1;
						double dx = (p.y - lastp.y)/(double)(p.x - lastp.x);
						for(int xx = lastp.x + 1; xx <= p.x; xx++, dir++) {
							int yyy = lastp.y + (int)(dx*dir);
							g.drawLine(xx, lastValueIndex - 1, xx, yyy);
						}
					} else {
						// dotted fill below the line
						int dir = 1;
						double dx = (p.y - lastp.y)/(double)(p.x - lastp.x);
						// Unboxed mode draws every second pixel, and toggle shifts the starting
						// row on alternate columns to give a chequered dot pattern.
						for(int xx = lastp.x + 1; xx <= p.x; xx++) {
							toggle = !toggle;
							int yyy = lastp.y + (int)(dx*dir);
							dir++;
							for(int yyyy = lastValueIndex - 1 -
								(toggle == true?1:0); yyyy >= yyy;
								yyyy -= 2)
							g.drawLine(xx, yyyy, xx, yyyy);
						}
					}
					g.setColor(lineColor);
					if(bold) {
					// The cases fall through: borderWidth 4 adds copies at -2 and +1 pixels, 3
					// adds only +1, and every bold line also gets a -1 copy.
					switch(styleInfo.borderWidth) {
					case 4: g.drawLine(lastp.x, lastp.y - 2, p.x, p.y - 2);
					case 3: g.drawLine(lastp.x, lastp.y + 1, p.x, p.y + 1);
					default: break;
					}
					g.drawLine(lastp.x, lastp.y - 1, p.x, p.y - 1);
					}
					g.drawLine(lastp.x, lastp.y, p.x, p.y);

				} else {
					g.drawLine(p.x, p.y, p.x, p.y);
					g.setColor(use);

					// The first point also gets a dotted column beneath it when not boxed,
					// matching the unboxed fill.
					if(!boxed) {
						for(int yy = lastValueIndex - 1; yy >= p.y + 1; yy -= 2)
							g.drawLine(p.x, yy, p.x, yy);
					}
				}

				lastp = p;
			}
			xTracker.append2(p.x);
		}

		if (useClip) {
			sc.setTicks(old_max, old_min, old_step);
		}
	}

	protected void drawTicks(Graphics g, ChartPanel2 cp, StatisticalScale sc,
			Scale2 chartScale) {
		int end, start;
		StatisticalScale pnf = sc;
		int x1 = 0;
        int x2 = 0;
        double val1 = 0;
		int bottomy = cp.topMargin + cp.plotHeight;
		Point p;

		// compute width of the ticks from the available height
		end = count;
        start = startIndex;
		int numCols = end - start;
		int pwidth = 1;
		// Column width shares the height among the columns with 2-pixel gaps, clamped to 1 to 6;
		// for example, height 100 and 10 columns give 8, clamped to 6.
		if (numCols > 0)
			pwidth = ((height - ((numCols - 1) * 2)) / numCols);
        if (pwidth < 1)
            pwidth = 1;
        if (pwidth > 6)
            pwidth = 6;

		for (int i = start; i < end; i++) {
			double val2 = pnf.getVolume(i);
			// Only samples with a non-negative volume are drawn; NaN fails the test and is
			// skipped, and skipped samples add no pixel.
			if (val2 >= 0) {
				p = cp.computePoint(sc, i, startIndex, plotWidth, chartScale);
				if (p != null && p.y >= 0) {

					// An equal value keeps the previous colour; lastY starts at 0 for each
					// repaint.
					if (lastY > sc.getValueAt(i))
						g.setColor(lineColor);
					else if (lastY < sc.getValueAt(i))
						g.setColor(lowColor);
					lastY = sc.getValueAt(i);

					final int xbB = pwidth / 2;
		            // The first column covers only the right half; for example, pwidth 6 draws 4
		            // lines, for ll from 0 to 3.
		            if (i==start)
		                for (int ll = 0; ll < ((double)pwidth+0.5)/2; ll++)
		                    g.drawLine(p.x + ll, bottomy, p.x + ll, p.y);
		            else
		                for (int ll = 0; ll < pwidth; ll++)
		                    g.drawLine(p.x - xbB + ll, bottomy, p.x - xbB + ll, p.y);

					// arrow head when the number of steps did not drop
					if (x1 != 0 && val2 >= val1) {
						if (pwidth == 1) {
						    g.drawLine(p.x, p.y, p.x - 2, p.y + 2);
						    g.drawLine(p.x, p.y, p.x + 2, p.y + 2);
						} else {
						    g.drawLine(p.x - 1, p.y, p.x - 3, p.y + 2);
						    g.drawLine(p.x, p.y, p.x + 2, p.y + 2);
						    g.drawLine(p.x - 3, p.y + 2, p.x + 2, p.y + 2);
						}
					}
					x1 = p.x;
					val1 = val2;
					xTracker.append2(p.x);
				}
			}
		}

        // Resetting lastY lets the next repaint start its colour comparison from 0 again.
        lastY = 0;
	}
}
