/*
 * Draws a chart of data series onto an off-screen buffer and then draws cursor, crosshair,
 * tooltip, marker and drag-selection graphics over it on screen. paintComponent calls paintChart.
 * paintChart picks the working scale by chartType, calls layoutAxes to set the margins and axis
 * widths, draws the scales, header and series into the buffer, and then copies the buffer to the
 * screen. pixelForIndex, valueToY and valueAt convert between sample index or value and pixels
 * using leftAxisWidth, topMargin, plotWidth and plotHeight, so they depend on a prior layout pass.
 * The mouse and focus callbacks update hover and crosshair state, and setCrosshair and
 * setDragRange queue a selection that the next paint draws once.
 */
package app.chart;

import app.Globals;
import isg.f.indicator.Indicator;
import app.data.PTLDate;
import app.data.model.CalendarDate;
import app.ui.widgets.StyledText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * The panel is its own mouse, motion and focus listener; the full constructor registers all three,
 * the light one registers none.
 */
public class ChartPanel2 extends JPanel
        implements MouseListener, MouseMotionListener, FocusListener {

    public static final int modeNone = 0;
    public static final int modeSingle = 1;
    public static final int modeMulti = 2;
    public static int defaultWidth = 200;
    public static int defaultHeight = 100;
    /**
     * Added to the fixed 14-pixel header band to give topMargin in layoutAxes, so the default of 2
     * starts the plot 16 pixels down.
     */
    public static int padding = 2;
    /**
     * Used as the bottom margin when there is no date axis model; otherwise it is handed to the
     * model, which returns the full label height.
     */
    public static int baseGap = 5;
    /**
     * Passed to calcWidth as the smallest left axis width, and used as-is when no primary scale or
     * primary series exists.
     */
    public static int leftAxisMinWidth = 7;
    /**
     * Right-side counterpart of leftAxisMinWidth, used when there is no secondary scale with
     * series.
     */
    public static int rightAxisMinWidth = 7;
    /**
     * Preferred size when a constructor's flag is true; minSize is used when the flag is false.
     */
    private static Dimension largeSize = new Dimension(200, 90);
    /**
     * The same shared object is returned by getMinimumSize for every panel, so changing its fields
     * changes the minimum of all panels.
     */
    private static Dimension minSize = new Dimension(200, 60);
    /**
     * Drawn in the header only when it is non-null, item labels are off and hideIcons is false; it
     * sits at the right end of the header.
     */
    private static Image leftIcon;
    private static Image rightIcon;

    /**
     * Set by mousePressed to the userData of a clicked legend label, and cleared on every mouse
     * move and by reset.
     */
    private Object hoveredItem = null;
    public Image backgroundImage;
    /**
     * Any value of 1 or more makes paintChart tile backgroundImage over the whole canvas; 0 leaves
     * the image out.
     */
    public int backgroundTiling = 0;
    /**
     * The watermark is drawn only while this is 0; with any other value the empty message can show
     * instead.
     */
    public int dataState = 0;
    public int zoomLevel = 0;
    /**
     * Shared chart settings; the paint, hover and cursor paths read it directly, so it has to be
     * set while the panel is painted.
     */
    protected ChartBuilder settings = null;
    public Color highlightColor = Color.green;
    private Color backgroundColor = Color.white;
    public static Color headerColor = Color.white;
    private Color headerBorderColor = Color.lightGray;
    private Color separatorColor = Color.lightGray;
    private Color panelColor = Color.white;
    private Color foregroundColor = Color.black;
    private Color emptyMessageColor = Color.lightGray;
    private Color alertColor = Color.red;
    /**
     * Static, so the crosshair value box and the date box under the cursor use the same fill on
     * every panel.
     */
    public static Color selectionColor = new Color(251, 213, 131);
    public static Color selectionBorderColor = Color.black;
    /**
     * XOR colour for the drag-selection rectangle, so the band inverts the chart under it instead
     * of hiding it.
     */
    private Color selectionFillColor = new Color(251, 213, 131);
    /**
     * Drawn centred in titleFont when the watermark is not drawn and this string is not the empty
     * literal.
     */
    public String emptyMessage = "";
    public boolean showGrid = true;
    public boolean showLabels = true;
    /**
     * In chart type 0, a missing primary or secondary scale is created as a percent-mode copy of
     * the other one, and the two sides share one item list.
     */
    public boolean autoSecondary = false;
    /**
     * Adds a date line to the tooltip and, for some element kinds, separate open, high, low and
     * close lines.
     */
    public boolean ohlcMode = false;
    /**
     * When set, the header band is drawn only if some legend label has text, clicks on labels set
     * hoveredItem, and a date box follows the cursor.
     */
    public boolean itemLabels = false;
    /**
     * drawAxisFrame uses this to step arrowState, which is passed to the axis model's painting and
     * label-height code.
     */
    public boolean autoScroll = true;
    public boolean repaintOnResize = true;
    public boolean clipEnabled = false;
    public boolean hideIcons = false;
    public Image watermarkImage = null;
    /**
     * Together with maxRightWidth this acts as a ratchet: layoutAxes raises each axis width to its
     * max and raises the max to the width, so axis widths never shrink between layouts.
     */
    public int maxLeftWidth = ChartBuilder.DEFAULT_LEFT_WIDTH;
    public int maxRightWidth = ChartBuilder.DEFAULT_RIGHT_WIDTH;
    /**
     * Off-screen image holding the last fully drawn chart; it is recreated when the panel size
     * changes and copied to the screen on every paint.
     */
    public Image bufferImage;
    public Image secondaryBufferImage;
    public Graphics bufferGraphics;
    public Graphics secondaryGraphics;
    /**
     * Starts at 3. drawAxisFrame moves it from 3 to 2 when autoScroll is off and back from 2 to 3
     * when it is on; a state of 0 or 1 moves the same way between 0 and 1.
     */
    public int arrowState = 3;
    public boolean showRightBorder = false;
    /**
     * Receives the plot size after each full paint and draws its own items on top of the buffer on
     * every paint.
     */
    public LineDrawer drawer = new LineDrawer(this);
    /**
     * Pixel layout: leftAxisWidth plus plotWidth plus rightAxisWidth spans the canvas width, and
     * topMargin plus plotHeight plus bottomMargin spans its height.
     */
    public int leftAxisWidth;
    public int rightAxisWidth;
    public int topMargin;
    public int bottomMargin;
    protected int plotWidth;
    protected int plotHeight;
    /**
     * Scale that valueToY uses by default and that valueAt inverts; paintChart reassigns it on
     * each full paint according to chartType.
     */
    public Scale2 currentScale;
    public Scale2 primaryScale;
    public Scale2 secondaryScale;
    /**
     * Date axis; when it is null, pixelForIndex spaces samples evenly and drawAxisFrame draws only
     * a plain line.
     */
    public DateScale axisModel;
    protected BenchmarkScale benchmarkScale;
    protected LogarithmicScale logScale;
    /**
     * The first list that addPrimary or addSecondary creates becomes the active one, and its first
     * entry supplies the current element and scale.
     */
    public ItemList activeItems;
    protected ItemList lowerItems;
    public ItemList primaryItems;
    private ItemList overlayItems;
    public ItemList secondaryItems;
    private ItemList extraItems;
    /**
     * Selects the drawing mode: 0 uses the Scale2 scales as they are, 1 treats the chosen scale as
     * a BenchmarkScale and 2 as a LogarithmicScale.
     */
    public int chartType;
    /** The place of a sub plot below the main plot, from 0. */
    public int position;
    /**
     * Set from getSize on each paint, or overwritten field by field from the dimension passed to
     * paintChart, which needs an earlier paint to have created it.
     */
    protected Dimension canvasSize;
    public boolean hasHighlight = false;
    public boolean enabled = true;
    /**
     * Set after each full paint from the axis step size; in chart type 1 it decides whether the
     * crosshair label uses the element's max index or its plot width.
     */
    protected boolean intraday;
    protected double scaleLow;
    protected double scaleHigh;
    protected CalendarDate lastDate = null;
    protected int pageIndex = 0;
    protected boolean mouseInside = false;
    public Font titleFont = new Font("Helvetica", Font.BOLD, 40);
    public Font infoFont = new Font("SanSerif", Font.BOLD, 12);
    public Font axisFont = new Font("SansSerif", Font.PLAIN, 11);
    public int decimalPlaces = 2;
    /**
     * False after a tooltip was drawn for a cursor past the last sample; a later call that is
     * again past the end then returns without drawing.
     */
    boolean labelFits = true;
    /**
     * Sample index last shown by drawHoverInfo; in marker mode it is restored first and then set
     * to each series' aligned index.
     */
    int lastPosition = -1;
    /**
     * Mouse y of the last move in crosshair cursor modes, and -1 before any move.
     */
    int crosshairY = -1;
    /**
     * Set by requestRepaint under double buffering so that the next paintChart keeps the buffer
     * and redraws only the overlays; paintChart clears it.
     */
    private boolean dragging = false;
    /**
     * Kind of selection to draw on the next paint: 1 for a pixel range, 2 for a sample-index range
     * and -1 for none. It is cleared after each paint, so a selection shows for exactly one paint.
     */
    private int pendingAction = -1;
    private int dragStartX = -1;
    private int dragEndX = -1;
    private int dragStartValue = -1;
    private int dragEndValue = -1;

    /**
     * With no settings the panel reports itself as locked; otherwise it returns the builder's
     * reversed flag.
     */
    public boolean isLocked() {
        if (settings==null) return true;
        return settings.reversed;
    }

    /**
     * Returns -1 when there is no builder, otherwise the builder's source index.
     */
    public int getSelectedIndex() {
        if (settings==null) return -1;
        return settings.sourceIndex;
    }

    /**
     * Light constructor: it sets no scales and registers no listeners; addMouseListeners can add
     * the mouse ones later. The flag chooses a preferred size of 200x90 or 200x60.
     */
    public ChartPanel2(boolean flag, ChartBuilder builder) {
        setLayout(null);
        if (flag)
            setPreferredSize(largeSize);
        else
            setPreferredSize(minSize);
        setMinimumSize(minSize);
        settings = builder;
        setBackground(backgroundColor);
    }

    /**
     * Fixed minimum that ignores any value set on the component.
     */
    public Dimension getMinimumSize() {
        return minSize;
    }

    /**
     * Full constructor. currentScale starts as the primary scale, or as the secondary one when
     * there is no primary.
     */
    public ChartPanel2(boolean flag, ChartBuilder builder, Color colour, Scale2 primary, Scale2 secondary, DateScale dateScale) {
        setLayout(null);
        if (flag)
            setPreferredSize(largeSize);
        else
            setPreferredSize(minSize);
        settings = builder;
        backgroundColor = colour;
        primaryScale = primary;
        secondaryScale = secondary;
        axisModel = dateScale;
        addMouseMotionListener(this);
        addMouseListener(this);
        addFocusListener(this);
        if (primary != null)
            currentScale = primary;
        else
            currentScale = secondary;
        setBackground(backgroundColor);
    }

    /**
     * Drops the scales, settings and data, disposes every item list that exists and unregisters
     * all three listeners. Afterwards isLocked returns true and getSelectedIndex returns -1
     * because settings is null.
     */
    public void reset() {
        watermarkImage = null;
        settings = null;
        bufferImage = null;
        // Only the main buffer's Graphics is disposed here; releaseBuffers also flushes both
        // images and the secondary Graphics.
        if (bufferGraphics != null)
            bufferGraphics.dispose();
        bufferGraphics = null;
        currentScale = null;
        primaryScale = null;
        secondaryScale = null;
        axisModel = null;
        benchmarkScale = null;
        logScale = null;
        if (activeItems != null) {
            activeItems.dispose();
            activeItems = null;
        }
        if (lowerItems != null) {
            lowerItems.dispose();
            lowerItems = null;
        }
        if (primaryItems != null) {
            primaryItems.dispose();
            primaryItems = null;
        }
        if (overlayItems != null) {
            overlayItems.dispose();
            overlayItems = null;
        }
        if (secondaryItems != null) {
            secondaryItems.dispose();
            secondaryItems = null;
        }
        if (extraItems != null) {
            extraItems.dispose();
            extraItems = null;
        }
        removeMouseMotionListener(this);
        removeMouseListener(this);
        removeFocusListener(this);
        lastDate = null;
        titleFont = null;
        hoveredItem = null;
        canvasSize = null;
    }

    public void setChartType(int i) {
        chartType = i;
    }

    /**
     * Each Graphics is disposed before its image is flushed, and all four fields are nulled, so
     * the next full paint finds no buffer and creates one at the current size.
     */
    public void releaseBuffers() {
        if (bufferGraphics != null) {
            bufferGraphics.dispose();
            bufferGraphics = null;
        }
        if (bufferImage != null) {
            bufferImage.flush();
            bufferImage = null;
        }
        if (secondaryGraphics != null) {
            secondaryGraphics.dispose();
            secondaryGraphics = null;
        }
        if (secondaryBufferImage != null) {
            secondaryBufferImage.flush();
            secondaryBufferImage = null;
        }
    }

    /**
     * Adds only the mouse and motion listeners; focus tracking is registered by the full
     * constructor.
     */
    public void addMouseListeners(boolean flag) {
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * Creates the primary list on first use and makes it the active list if none is active yet.
     * The returned ref is the handle that removePrimary expects.
     */
    public ChartRef addPrimary(ChartElement chartelement, Scale scale) {
        if (primaryItems == null)
            primaryItems = new ItemList();
        if (activeItems == null)
            activeItems = primaryItems;
        ChartRef chartref = new ChartRef(chartelement, scale);
        primaryItems.add(chartref);
        return chartref;
    }

    public void removePrimary(ChartRef chartref) {
        if (primaryItems != null)
            primaryItems.remove(chartref);
    }

    /**
     * Mirrors addPrimary for the secondary list; whichever side is added to first becomes
     * activeItems.
     */
    public ChartRef addSecondary(ChartElement chartelement, Scale scale) {
        if (secondaryItems == null)
            secondaryItems = new ItemList();
        if (activeItems == null)
            activeItems = secondaryItems;
        ChartRef chartref = new ChartRef(chartelement, scale);
        secondaryItems.add(chartref);
        return chartref;
    }

    public void removeSecondary(ChartRef chartref) {
        if (secondaryItems != null)
            secondaryItems.remove(chartref);
    }

    /**
     * Without an axis model, samples are spread evenly: plotWidth 400, index 50 and 200 samples
     * give 400*50/200 = 100, plus leftAxisWidth. The product is taken before the division, so
     * small indices still round down correctly. If both the model and img are null, the result is
     * leftAxisWidth.
     */
    public final int pixelForIndex(int index, Scale img, int maxIndex) {
        int offset = 0;
        if (axisModel == null) {
            if (img != null) {
                int sampleCount = img.getSampleCount();
                offset = plotWidth * index / sampleCount;
            }
        } else
            offset = axisModel.computeOffset(index, plotWidth, maxIndex, false);
        return offset + leftAxisWidth;
    }

    /**
     * Needs a date axis model, since the date's position comes from the model.
     */
    public final int pixelOfDate(CalendarDate pal, Scale img, int maxIndex) {
        return axisModel.findIndexOf(pal, plotWidth, img, maxIndex) + leftAxisWidth;
    }

    /**
     * Shortcut that converts with currentScale.
     */
    public final int valueToY(double d, Scale img) {
        return valueToY(d, img, currentScale);
    }

    /**
     * Type 0 always adds topMargin. Types 1 and 2 add it only to non-negative results, so a
     * negative result passes through unchanged. Any other chartType yields 0. Type 1 first picks
     * the benchmark scale up from secondaryScale if none is set yet.
     */
    public final int valueToY(double d, Scale img, Scale2 img2) {
        int y = 0;
        switch (chartType) {
            case 0:
                y = img2.valueToPixel(d, plotHeight) + topMargin;
                break;
            case 1:
                if (benchmarkScale == null && secondaryScale instanceof BenchmarkScale) {
                    secondaryScale = (BenchmarkScale) secondaryScale;
                    benchmarkScale = (BenchmarkScale) secondaryScale;
                }
                y = benchmarkScale.computeOffset(d, plotHeight, img);
                if (y >= 0)
                    y = y + topMargin;
                break;
            case 2:
                y = img2.valueToPixel(d, plotHeight);
                if (y >= 0)
                    y = y + topMargin;
                break;
        }
        return y;
    }

    /**
     * Passes -1 as the element type.
     */
    public final int valueToY(double d, Scale img, Scale2 img2, int maxIndex) {
        return valueToY(d, img, img2, maxIndex, -1);
    }

    /**
     * Like the three-argument form, but type 1 asks the benchmark scale with the max index and
     * element type, and returns 0 when no benchmark scale is set.
     */
    public final int valueToY(double d, Scale img, Scale2 img2, int maxIndex,
                               int elementType) {
        int y = 0;
        switch (chartType) {
            case 0:
                y = img2.valueToPixel(d, plotHeight);
                if (y >= 0)
                    y = y + topMargin;
                if (y < 0)
                    y = y + topMargin;
                break;
            case 1:
                if (benchmarkScale != null) {
                    y = benchmarkScale.computeOffsetFor(d, plotHeight, img, maxIndex, elementType);
                    if (y >= 0)
                        y = y + topMargin;
                }
                break;
            case 2:
                y = img2.valueToPixel(d, plotHeight);
                if (y >= 0)
                    y = y + topMargin;
                break;
        }
        return y;
    }

    /**
     * valueType 1 plots the high, 2 the low and anything else the close of the active scale, which
     * has to be a StatisticalScale. The x position comes from pixelForIndex.
     */
    public final Point computePoint(int index, int maxIndex, int valueType) {
        StatisticalScale statisticalscale = (StatisticalScale) getScale();
        int j;
        switch (valueType) {
            case 1:
                j = valueToY(statisticalscale.getHigh(index),
                        statisticalscale, currentScale, maxIndex);
                break;

            case 2:
                j = valueToY(statisticalscale.getLow(index),
                        statisticalscale, currentScale, maxIndex);
                break;

            default:
                j = valueToY(statisticalscale.getClose(index),
                        statisticalscale, currentScale, maxIndex);
                break;
        }
        int k = pixelForIndex(index, statisticalscale, maxIndex);
        return new Point(k, j);
    }

    /**
     * Plots the sample's own value, passing elementType through to valueToY so that a benchmark
     * scale can treat element kinds differently.
     */
    public final Point computePoint(Scale img, int index, int maxIndex, int valueMaxIndex, Scale2 img2, int elementType) {
        int j = valueToY(img.getValueAt(index), img, img2, valueMaxIndex, elementType);
        int k = pixelForIndex(index, img, maxIndex);
        return new Point(k, j);
    }

    /**
     * On a log-flagged scale the sample's volume is plotted instead of its value, which requires
     * img to be a StatisticalScale.
     */
    public final Point computePoint(Scale img, int index, int maxIndex, int valueMaxIndex, Scale2 img2) {
        int j;
        if (img2.logScale)
            j = valueToY(((StatisticalScale) img).getVolume(index), img, img2, valueMaxIndex);
        else
            j = valueToY(img.getValueAt(index), img, img2, valueMaxIndex);
        int k = pixelForIndex(index, img, maxIndex);
        return new Point(k, j);
    }

    /**
     * The first entry of the active list; null when that list is missing or empty.
     */
    public ChartElement currentElement() {
        return elementOf(activeItems);
    }

    protected ChartElement elementOf(ItemList itemlist) {
        ChartElement chartelement = null;
        if (itemlist != null) {
            ChartRef chartref = itemlist.first();
            if (chartref != null)
                chartelement = chartref.series;
        }
        return chartelement;
    }

    public Scale getScale() {
        return scaleOf(activeItems);
    }

    /**
     * Scale of a list's first entry, or null when the list is missing or empty.
     */
    protected Scale scaleOf(ItemList itemlist) {
        Scale o = null;
        if (itemlist != null) {
            ChartRef chartref = itemlist.first();
            if (chartref != null)
                o = chartref.category;
        }
        return o;
    }

    /**
     * Finds the value range of the active element's visible window, which starts at its max index
     * and spans its length. It widens that range with the other active series when showGrid is on,
     * falls back to a band around the reference price when the range is unusable, and then draws
     * the axis for chart types 0 and 2.
     */
    protected void drawSeries(Graphics g, Scale img, Scale2 img2) {
        ChartElement chartelement = elementOf(activeItems);
        int j = 0;
        int k = 0;
        if (img2 != null && img != null) {
            ChartElement chartelement1 = elementOf(activeItems);
            int index = chartelement1.getMaxIndex();
            int length = chartelement1.getLength();
            boolean hasValues = false;
            double min = 0;
            double max = 0;

            // Line elements on an ExtendedScale use the volume range on a log scale. Otherwise
            // they merge in the intraday axis bounds, which requires the axis model to be an
            // IntradayDateScale.
            if (chartelement1 instanceof LineRenderer) {
                int date = 1;
                if (img instanceof ExtendedScale) {
                    if (currentScale.logScale) {
                        min = ((StatisticalScale) img).getLowestVolume(index, length);
                        max = ((StatisticalScale) img).getHighestVolume(index, length);
                    } else {
                        IntradayDateScale intradaydatescale = (IntradayDateScale) axisModel;
                        intradaydatescale.updateVisibility();
                        double min2 = intradaydatescale.getMinValue();
                        double max2 = intradaydatescale.getMaxValue();
                        // extend the range by the date scale limits when enabled
                        if (min2 == -1D || Double.isNaN(min2) || !settings.showClose) {
                            min = img.getLowAt(index, length);
                        } else {
                            min = Math.min(min2, img.getLowAt(index, length));
                        }
                        if (max2 == -1D || Double.isNaN(max2) || !settings.showClose) {
                            max = img.getHighAt(index, length);
                        } else {
                            max = Math.max(max2, img.getHighAt(index, length));
                        }
                    }
                } else {
                    min = img.getLowAt(index, length);
                    max = img.getHighAt(index, length);
                }
            } else {
                if (currentScale.logScale) {
                    min = 0;
                    max = ((StatisticalScale) img).getHighestVolume(index, length);
                } else if (img instanceof StatisticalScale) {
                    // For current index 2, 4, 5, 7 and 13, the bounds come from getLowestClose and
                    // getHighestClose instead of average and high.
                    if (chartelement1.getCurrentIndex() == 2 ||
                            chartelement1.getCurrentIndex() == 4 ||
                            chartelement1.getCurrentIndex() == 5 ||
                            chartelement1.getCurrentIndex() == 7 ||
                            chartelement1.getCurrentIndex() == 13) {
                        min = ((StatisticalScale) img).getLowestClose(index, length);
                        max = ((StatisticalScale) img).getHighestClose(index, length);
                    } else {
                        min = img.getLowAt(index, length);
                        max = img.getHighAt(index, length);
                    }
                } else {
                    min = img.getLowAt(index, length);
                    max = img.getHighAt(index, length);
                }
            }
            // When the element reports 109 items and both bounds are numbers, the range is
            // stretched to cover at least -110 to 110; min 5 and max 40 become -110 and 110.
            if (chartelement1.countItems() == 109 && !Double.isNaN(max) && !Double.isNaN(min)) {
                max = Math.max(max, 110D);
                min = Math.min(min, -110D);
            }
            // first() followed by next() skips the first entry, whose range is already in min and
            // max. Each other entry can only widen the range.
            if (showGrid == true) {
                double value = 0.0D;
                Object obj = null;
                ChartRef chartref = activeItems.first();
                for (chartref = activeItems.next(); chartref != null; chartref = activeItems.next()) {
                    Scale dataSet = chartref.category;
                    // Entries whose current index is 12 are matched by date instead of by
                    // position. The break indices found for the window's start and end dates
                    // become that element's index and length, and its close range over that span
                    // is merged in.
                    if (chartref.series.getCurrentIndex() == 12) {
                        int startIdx = BenchmarkScale.findBreakIndex(img.getNodeAt(index), dataSet, true, 0);
                        // -99 means no start was found, and the entry then leaves the range
                        // unchanged.
                        if (startIdx != -99) {
                            int endIdx = BenchmarkScale.findBreakIndex(img.getNodeAt(index + length + 1), dataSet, false, startIdx);
                            // Inclusive count: start 10 and end 14 cover 5 samples.
                            int count = (endIdx - startIdx) + 1;
                            chartref.series.setIndex(startIdx);
                            chartref.series.setLength(endIdx);
                            double rangeMin = ((ChartDataImpl) dataSet).getLowestClose(startIdx, count);
                            if (min > rangeMin)
                                min = rangeMin;
                            double rangeMax = ((ChartDataImpl) dataSet).getHighestClose(startIdx, count);
                            if (max < rangeMax)
                                max = rangeMax;
                        }
                    } else {
                        double average = dataSet.getLowAt(index, length);
                        if (min > average)
                            min = average;
                        double high = dataSet.getHighAt(index, length);
                        if (max < high)
                            max = high;
                    }
                }
            }

            // When the range is NaN or inverted, an ExtendedScale with reference price p falls
            // back to p plus or minus 1 percent; p = 50 gives 49.5 to 50.5.
            if (((Double.isNaN(max) || Double.isNaN(min)) || max < min) && (img instanceof ExtendedScale)) {
                double valoffset = ((ExtendedScale) img).getReferencePrice();
                if (!Double.isNaN(valoffset)) {
                    max = valoffset + valoffset / 100D;
                    min = valoffset - valoffset / 100D;
                }
            }
            // Chart type 1 is absent because paintChart draws the benchmark scale itself. The last
            // argument tells the scale whether it is the primary, left-hand one.
            switch (chartType) {
                case 0:
                    img2.drawScale(g, canvasSize.width, canvasSize.height,
                            leftAxisWidth, rightAxisWidth, topMargin,
                            bottomMargin, max, min, img2 == primaryScale);
                    break;

                case 2:
                    img2.drawScale(g, canvasSize.width, canvasSize.height,
                            leftAxisWidth, rightAxisWidth, topMargin,
                            bottomMargin, max, min, img2 == primaryScale);
                    break;
            }
        }
    }

    /**
     * Draws only when there is both a primary scale and a primary series.
     */
    protected void drawPrimary(Graphics g) {
        Scale img = scaleOf(primaryItems);
        if (primaryScale != null && img != null)
            drawSeries(g, img, primaryScale);
    }

    /**
     * When nothing can be drawn on the secondary side, showRightBorder still gives the plot a
     * right edge line one pixel past the plot.
     */
    protected void drawSecondary(Graphics g) {
        Scale img = scaleOf(secondaryItems);
        if (secondaryScale != null && img != null)
            drawSeries(g, img, secondaryScale);
        else if (showRightBorder == true)
            g.drawLine(plotWidth + leftAxisWidth + 1, topMargin, plotWidth + leftAxisWidth + 1, plotHeight + topMargin);
    }

    /**
     * Without a model only a baseline is drawn. With a model, the offsets are cleared and
     * arrowState is stepped before painting, so the axis paints with the state that matches
     * autoScroll.
     */
    protected void drawAxisFrame(Graphics g, Scale img) {
        if (axisModel == null)
            g.drawLine(leftAxisWidth, bottomMargin, rightAxisWidth, bottomMargin);
        else {
            axisModel.clearOffsets();
            if (autoScroll == true) {
                if (arrowState != 3 && arrowState != 1)
                    arrowState++;
            } else if (arrowState == 3 || arrowState == 1)
                arrowState--;
            axisModel.paint(g, canvasSize.width, canvasSize.height,
                    leftAxisWidth, rightAxisWidth, topMargin,
                    bottomMargin, arrowState);
        }
    }

    /**
     * The order matters: the margins and plotHeight come first because calcWidth needs the plot
     * height, then the left width, plotWidth and the right width, and finally the ratchet against
     * the max widths. Chart type 0 passes null, while types 1 and 2 pass the scale they use.
     */
    public void layoutAxes(Scale2 img) {
        topMargin = padding + 14;
        if (axisModel == null)
            bottomMargin = baseGap;
        else
            bottomMargin = axisModel.computeLabelHeight(baseGap, arrowState);
        Dimension dimension = getSize();
        plotHeight = dimension.height - bottomMargin - topMargin;
        // The created scale copies the other one in percent mode, with its total taken from the
        // first active series' value at its max index, and both sides then share the same item
        // list.
        if (chartType == 0 && autoSecondary) {
            if (primaryScale == null) {
                primaryScale = new Scale2(secondaryScale);
                primaryScale.percentMode = 1;
                primaryScale.total = activeItems.get(0).category.getValueAt(activeItems.get(0).series.getMaxIndex());
                primaryItems = secondaryItems;
            } else if (secondaryScale == null) {
                secondaryScale = new Scale2(primaryScale);
                secondaryScale.percentMode = 1;
                secondaryScale.total = activeItems.get(0).category.getValueAt(activeItems.get(0).series.getMaxIndex());
                secondaryItems = primaryItems;
            }
        }
        double d = Double.NaN;
        double d1 = Double.NaN;
        // Intraday bounds take part in the width calculation only with showClose on, an
        // ExtendedScale and a non-log scale. A minimum of -1 means no bounds, and both then become
        // NaN.
        if (settings.showClose && (getScale() instanceof ExtendedScale) && (currentScale.logScale == false)) {
            IntradayDateScale intradaydatescale = (IntradayDateScale) axisModel;
            intradaydatescale.updateVisibility();
            d = intradaydatescale.getMinValue();
            d1 = intradaydatescale.getMaxValue();
            if (d == -1D) {
                d1 = d = Double.NaN;
            }
        }
        Scale img1 = scaleOf(primaryItems);
        if (primaryScale != null && img1 != null) {
            // Only a scale passed in that is the primary itself is measured through the parameter;
            // otherwise primaryScale is measured directly.
            if (img != null && img == primaryScale)
                leftAxisWidth = img.calcWidth(Double.NaN, Double.NaN,
                        leftAxisMinWidth, activeItems, plotHeight, d, d1);
            else if (primaryScale instanceof BenchmarkScale) {
                primaryScale = (BenchmarkScale) primaryScale;
                leftAxisWidth = primaryScale.calcWidth(Double.NaN, Double.NaN, leftAxisMinWidth, activeItems, plotHeight, d, d1);
            } else
                leftAxisWidth = primaryScale.calcWidth(Double.NaN, Double.NaN, leftAxisMinWidth, activeItems, plotHeight, d, d1);
        } else
            leftAxisWidth = leftAxisMinWidth;
        // Still uses the right width from the previous layout, because the right width is computed
        // below; paintChart recomputes plotWidth after the layout.
        plotWidth = dimension.width - leftAxisWidth - rightAxisWidth;
        Scale img2 = scaleOf(secondaryItems);
        if (secondaryScale != null && img2 != null) {
            if (secondaryScale instanceof BenchmarkScale) {
                secondaryScale = (BenchmarkScale) secondaryScale;
                rightAxisWidth = secondaryScale.calcWidth(Double.NaN,
                        Double.NaN, rightAxisMinWidth, activeItems,
                        plotHeight, d, d1);
            } else
                rightAxisWidth = secondaryScale.calcWidth(Double.NaN,
                        Double.NaN, rightAxisMinWidth, activeItems,
                        plotHeight, d, d1);
        } else if (autoSecondary && secondaryScale != null) {
            rightAxisWidth = secondaryScale.calcWidth(Double.NaN, Double.NaN, rightAxisMinWidth, activeItems, plotHeight, d, d1);
        } else {
            rightAxisWidth = rightAxisMinWidth;
        }
        // Example: with maxLeftWidth 50, a measured 40 becomes 50, and a measured 60 lifts
        // maxLeftWidth to 60, so a later 40 becomes 60.
        if (leftAxisWidth < maxLeftWidth)
            leftAxisWidth = maxLeftWidth;
        if (rightAxisWidth < maxRightWidth)
            rightAxisWidth = maxRightWidth;
        if (rightAxisWidth > maxRightWidth)
            maxRightWidth = rightAxisWidth;
        if (leftAxisWidth > maxLeftWidth)
            maxLeftWidth = leftAxisWidth;
    }

    /**
     * Draws every entry of a list, which needs to be non-empty. The first entry's max index and
     * start are read first. The list is then walked once to count the entries, and after that each
     * entry is drawn in turn by position.
     */
    protected void drawItemsOn(Graphics g, ItemList itemlist, Scale2 img2) {
        if (itemlist != null) {
            ChartRef chartref = itemlist.first();
            int maxIndex = chartref.series.getMaxIndex();
            int start = chartref.series.getStart();
            int count = 0;
            for (; chartref != null; chartref = itemlist.next())
                count++;

            Object obj = null;
            int j4 = -1;
            ChartRef chartref2 = itemlist.first();
            for (int k4 = 0; k4 < count; k4++) {
                if (chartref2.series != null && chartref2.category != null) {
                    // Entries after the first, apart from those with current index 12, are set to
                    // the first entry's max index and start, so that they draw over the same
                    // window. Index-12 entries keep the range that drawSeries matched to them by
                    // date.
                    if (k4 > 0 && chartref2.series.getCurrentIndex() != 12) {
                        chartref2.series.setIndex(maxIndex);
                        chartref2.series.setLength(start);
                    }
                    // Spacing is the panel width minus both axes, which is the plot width taken
                    // from the current bounds.
                    chartref2.series.setSpacing(getBounds().width - leftAxisWidth - rightAxisWidth);
                    chartref2.series.drawElement(g, this, chartref2.category, img2);
                }
                chartref2 = itemlist.get(k4 + 1);
            }
        }
    }

    public int getTopMargin() {
        return topMargin;
    }

    /**
     * The x of the plot's right edge, which is also where the right axis starts.
     */
    public int getRightEdge() {
        return leftAxisWidth + plotWidth;
    }

    public int getLeftEdge() {
        return leftAxisWidth;
    }

    public int getPlotWidth() {
        return plotWidth;
    }

    public int getPlotHeight() {
        return plotHeight;
    }

    /**
     * The y of the plot's bottom edge, which is where valueAt measures from.
     */
    public int getPlotBottom() {
        return plotHeight + topMargin;
    }

    /**
     * The header is the 14-pixel band just above topMargin, and h is its top. Legend entries are
     * laid out left to right and wrap onto a new 14-pixel row when the next one would reach the
     * plot's right edge. Each label's bounds are recorded for the hit test in mousePressed.
     */
    protected void drawHeaderItems(Graphics g) {
        int h = topMargin - 14;
        // check itemLabels
        boolean flag = false;
        // Only a label with non-empty text counts; without one, and with item labels on, no header
        // background or frame is drawn.
        if (itemLabels) {
            for (int k2 = 0; k2 < activeItems.size(); k2++) {
                ChartRef chartref = activeItems.get(k2);
                if (chartref.series != null && chartref.category != null && chartref.series.getLayout() != null) {
                    StyledText styledtext = chartref.series.getLayout();
                    if (styledtext.text != null && styledtext.text.length() > 0) {
                        flag = true;
                        break;
                    }
                }
            }

        }
        // draw header background
        if (!itemLabels || flag) {
            if (itemLabels) {
                g.setColor(headerColor);
                g.fillRect(leftAxisWidth, topMargin - 14, plotWidth, 14);
            }
            g.setColor(headerBorderColor);
            g.drawLine(leftAxisWidth, h, leftAxisWidth + plotWidth, h);
            g.setColor(separatorColor);
            g.drawLine(leftAxisWidth, h, leftAxisWidth, topMargin);
            g.drawLine(leftAxisWidth + plotWidth, h, leftAxisWidth + plotWidth, topMargin);
        }
        // draw labels
        ChartRef chartref1 = activeItems.first();
        // Used as a running x cursor: width holds the next x, and drawAndMeasure advances it past
        // the drawn text.
        Dimension dimension = new Dimension(leftAxisWidth + 5, 0);
        if (!itemLabels && !hideIcons) {
            int i3 = 0;
            // The left icon is placed flush with the plot's right edge and the right icon just to
            // its left; each is offset by its width plus 3.
            if (leftIcon != null) {
                i3 = leftIcon.getWidth(null) + 3;
                g.drawImage(leftIcon, (plotWidth + leftAxisWidth) - i3, h + 2, null);
            }
            if (!currentScale.logScale && rightIcon != null) {
                int k3 = rightIcon.getWidth(null) + 3 + i3;
                g.drawImage(rightIcon, (plotWidth + leftAxisWidth) - k3, h + 2, null);
            }
        }
        for (; chartref1 != null; chartref1 = activeItems.next()) {
            if (chartref1.series == null || chartref1.category == null)
                continue;
            if (chartref1.series.getLayout() == null)
                continue;
            StyledText styledtext1 = chartref1.series.getLayout();
            if (styledtext1.text.length() > 0) {
                // Space for one entry is the text width plus 10, for the 8-pixel swatch and a gap.
                // With leftAxisWidth 50 and plotWidth 300, an x of 320 and text 40 wide give 360,
                // which reaches 350, so the entry wraps to x 55 and the next row.
                int j3 = g.getFontMetrics().stringWidth(styledtext1.text) + 10;
                if (dimension.width + j3 >= leftAxisWidth + plotWidth) {
                    dimension.width = leftAxisWidth + 5;
                    h += 14;
                }
                // draw icon
                g.setColor(styledtext1.emphasisColor);
                g.fillRect(dimension.width, h + 3, 8, 8);
                styledtext1.bounds.x = dimension.width;
                styledtext1.bounds.y = h + 3;
                styledtext1.bounds.height = 8;
                // A second colour paints the lower half of the swatch, from 4 pixels down.
                if (styledtext1.secondaryColor != null) {
                    g.setColor(styledtext1.secondaryColor);
                    g.fillRect(dimension.width, h + 7, 8, 4);
                }
                // The start x is kept in bounds.width for now; after drawing, it is replaced by
                // the distance that the cursor advanced.
                styledtext1.bounds.width = dimension.width;
                dimension.width += 10;
                // draw text and update drawing area
                styledtext1.drawAndMeasure(g, dimension.width, h, dimension);
                styledtext1.bounds.width = dimension.width - styledtext1.bounds.width;
                dimension.width += 6;
            }
        }

    }

    /**
     * Paints at once through JComponent.update, on a Graphics obtained here and disposed here.
     */
    public void repaintNow() {
        Graphics g = getGraphics();
        super.update(g);
        g.dispose();
    }

    public void paintNow() {
        Graphics g = getGraphics();
        if (g != null) {
            paint(g);
            g.dispose();
        }
    }

    /**
     * paintBuffer has an empty body, so this is update followed by disposal of the Graphics.
     */
    public final void paintImmediately() {
        Graphics g = getGraphics();
        if (g != null) {
            update(g);
            paintBuffer(g);
            g.dispose();
        }
    }

    /**
     * Under double buffering this copies the last full chart over g, erasing the previous
     * overlays; otherwise it queues a full repaint.
     */
    public final void restoreBackground(Graphics g) {
        if (settings.doubleBuffered == true) {
            if (bufferImage != null && g != null)
                g.drawImage(bufferImage, 0, 0, this);
        } else {
            repaint();
        }
    }

    /**
     * Under double buffering the flag makes the next paintChart skip rebuilding the buffer and
     * redraw only the overlays on the saved image.
     */
    public final void requestRepaint() {
        if (settings.doubleBuffered == true) {
            dragging = true;
            repaint();
        } else {
            repaint();
        }
    }

    public void repaintPanel() {
        repaint();
    }

    public final void paintBuffer(Graphics g) {
    }

    /**
     * Every Swing paint goes through paintChart with no override size.
     */
    public void paintComponent(Graphics g) {
        paintChart(g, null);
    }

    /**
     * Without dragging, this rebuilds the whole chart into the buffer and then copies it to the
     * screen. Either way it then draws the drawer items, the cursor bar, the crosshair value label
     * and any pending selection straight onto the screen Graphics. The active list needs a first
     * entry.
     */
    public void paintChart(Graphics g, Dimension dimension1) {

        if (g != null) {
            if (dragging == false) {
                // The buffer is recreated when it is missing or its size differs from the bounds.
                // createImage can return null, in which case the chart is drawn straight onto g.
                if (bufferImage == null || bufferImage.getWidth(null) != getBounds().width || bufferImage.getHeight(null) != getBounds().height) {
                    if (bufferImage != null) {
                        bufferGraphics.dispose();
                        bufferImage.flush();
                    }
                    bufferImage = createImage(getBounds().width, getBounds().height);
                    if (bufferImage != null)
                        bufferGraphics = bufferImage.getGraphics();
                }
                // Kept so that the overlays below go to the screen after the buffer has been
                // filled.
                Graphics graphics = g; // store parameter g if not buffered
                if (bufferGraphics != null) {
                    g = bufferGraphics;
                }
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());

                ChartElement chartelement = currentElement();
                Scale img = scaleOf(activeItems);
                int index = chartelement.getMaxIndex();
                if (dimension1 == null)
                    canvasSize = getSize();
                else {
                    canvasSize.width = dimension1.width;
                    canvasSize.height = dimension1.height;
                }
                // Preliminary values from the previous axis widths; layoutAxes may change the
                // widths, and both are recomputed after the switch.
                plotWidth = canvasSize.width - leftAxisWidth - rightAxisWidth;
                plotHeight = canvasSize.height - bottomMargin - topMargin;

                // apply background
                if (backgroundImage != null && backgroundTiling >= 1) {
                    int i1 = backgroundImage.getWidth(this);

                    // The image width is the step in both directions, so a non-square image tiles
                    // on a square grid.
                    for (int i2 = 0; i2 < canvasSize.width; i2 += i1) {
                        for (int k2 = 0; k2 < canvasSize.height; k2 += i1)
                            g.drawImage(backgroundImage, i2, k2, this);
                    }
                }

                // apply scaling/layout
                switch (chartType) {
                    // Type 0 gives the working scale, primary if present, a total equal to the
                    // active series' value at its max index.
                    case 0:
                        Scale img2 = scaleOf(activeItems);
                        if (primaryScale == null) {
                            secondaryScale.total = img2.getValueAt(index);
                            currentScale = secondaryScale;
                        } else {
                            primaryScale.total = img2.getValueAt(index);
                            currentScale = primaryScale;
                        }
                        // Same rule as in layoutAxes. When both scales exist, the one that is not
                        // current gets its total refreshed.
                        if (autoSecondary) {
                            if (primaryScale == null) {
                                primaryScale = new Scale2(secondaryScale);
                                primaryScale.percentMode = 1;
                                primaryScale.total = img2.getValueAt(chartelement.getMaxIndex());
                                primaryItems = secondaryItems;
                            } else if (secondaryScale == null) {
                                secondaryScale = new Scale2(primaryScale);
                                secondaryScale.percentMode = 1;
                                secondaryScale.total = img2.getValueAt(chartelement.getMaxIndex());
                                secondaryItems = primaryItems;
                            } else {
                                if (currentScale == primaryScale)
                                    secondaryScale.total = img2.getValueAt(chartelement.getMaxIndex());
                                else
                                    primaryScale.total = img2.getValueAt(chartelement.getMaxIndex());
                            }
                        }
                        layoutAxes(null);
                        drawPrimary(g);
                        drawSecondary(g);
                        break;

                    // Type 1 uses the primary scale, or the secondary one when there is no
                    // primary, as the benchmark scale. It is parameterised with the value at the
                    // max index and paints its own axis.
                    case 1:
                        if (primaryScale == null)
                            benchmarkScale = (BenchmarkScale) secondaryScale;
                        else
                            benchmarkScale = (BenchmarkScale) primaryScale;
                        int index2 = chartelement.getMaxIndex();
                        benchmarkScale.setScaleParams(img.getValueAt(index2), index2);
                        currentScale = benchmarkScale;
                        layoutAxes(benchmarkScale);
                        // Line elements pass the sample count and the reference price, which needs
                        // the scale to be an ExtendedScale; other elements pass their length and
                        // no price.
                        if (activeItems.first().series instanceof LineRenderer) {
                            Scale ext = img;
                            double valoffset01 = ((ExtendedScale) ext).getReferencePrice();
                            benchmarkScale.paintScale(g, canvasSize.width, canvasSize.height,
                                    leftAxisWidth, rightAxisWidth, topMargin,
                                    bottomMargin, activeItems, benchmarkScale == primaryScale, ext.getSampleCount(), valoffset01);
                        } else {
                            benchmarkScale.paintScale(g, canvasSize.width, canvasSize.height,
                                    leftAxisWidth, rightAxisWidth, topMargin,
                                    bottomMargin, activeItems, benchmarkScale == primaryScale, activeItems.first().series.getLength(), Double.NaN);
                        }
                        break;

                    // Type 2 treats the chosen scale as logarithmic and draws it through
                    // drawSeries like type 0.
                    case 2:
                        if (primaryScale == null)
                            logScale = (LogarithmicScale) secondaryScale;
                        else
                            logScale = (LogarithmicScale) primaryScale;
                        currentScale = logScale;
                        layoutAxes(logScale);
                        drawSeries(g, scaleOf(activeItems), logScale);
                        break;
                }
                // Recomputed because layoutAxes may have changed the axis widths and margins.
                plotWidth = canvasSize.width - leftAxisWidth - rightAxisWidth;
                plotHeight = canvasSize.height - bottomMargin - topMargin;

                // With item labels on, drawHeaderItems fills the band only when a label has text.
                if (itemLabels == false) {
                    g.setColor(headerColor);
                    g.fillRect(leftAxisWidth, topMargin - 14, plotWidth, 14);
                }

                // draw watermark and empty message
                if (watermarkImage != null && dataState == 0)
                    g.drawImage(watermarkImage, (plotWidth - watermarkImage.getWidth(this)) / 2 + leftAxisWidth, (plotHeight - watermarkImage.getHeight(this)) / 2 + topMargin, this);
                else if (emptyMessage != "") {
                    g.setColor(emptyMessageColor);
                    g.setFont(titleFont);
                    // The text is centred on the plot's middle; its baseline sits 30 pixels below
                    // half the height above the bottom margin.
                    int middle = leftAxisWidth + plotWidth / 2 - g.getFontMetrics().stringWidth(emptyMessage) / 2;
                    g.drawString(emptyMessage, middle, (canvasSize.height - bottomMargin) / 2 + 30);
                }

                // draw axes scales
                drawAxisFrame(g, img);

                // draw the header
                drawHeaderItems(g);

                // draw indicator output ranges and lines
                drawItemsOn(g, activeItems, currentScale);

                intraday = axisModel == null ? false : axisModel.stepSize < 86400;

                if (drawer != null)
                    drawer.updatePositions(plotHeight, plotWidth);
                // Switches back to the screen Graphics, so that the following overlays do not end
                // up in the saved buffer.
                g = graphics;
            }
            // Runs during overlay-only repaints too, so that the copy erases the overlays of the
            // previous paint.
            if (bufferImage != null) {
                g.drawImage(bufferImage, 0, 0, null);
            }

            // draw markers and drawer items
            if (drawer != null) {
                drawer.drawing = true;
                drawer.drawItems(g);
            }

            // draw cursor bar as necessary
            if (settings != null && settings.cursorIndex >= 0) {
                if (settings.pinnedValue != null) {
                    int j2 = valueToY(getScale().getValueAt(settings.cursorIndex), getScale(), currentScale);
                    drawCursor(g, settings.cursorBar, j2, settings.cursorLocked);
                } else {
                    int k2 = valueToY(getScale().getValueAt(settings.cursorIndex), getScale(), currentScale, -1, 2);
                    drawCursor(g, settings.cursorBar, k2, settings.cursorLocked);
                }
            }

            // handle draw-on-mouse-move modes
            if (settings.cursorMode == 2 || settings.cursorMode == 4) {
                g.setColor(highlightColor);
                g.drawLine(getLeftEdge(), crosshairY, getRightEdge(), crosshairY);
                String s1 = currentScale.formatValue(valueAt(crosshairY), 2);
                if (chartType == 1) {
                    StandardChart standardchart = (StandardChart) activeItems.first().series;
                    int j = standardchart.getMaxIndex();
                    if (intraday == false)
                        j = standardchart.plotWidth;
                    s1 = benchmarkScale.formatPercentAt(valueAt(crosshairY),
                            2, activeItems.first().category, j, -1);
                }
                // Trailing zeros and then a trailing separator are removed: "12.50" becomes
                // "12.5".
                while (s1.endsWith("0")) {
                    s1 = s1.substring(0, s1.length() - 1);
                }
                if (s1.endsWith(",") || s1.endsWith(".")) {
                    s1 = s1.substring(0, s1.length() - 1);
                }
                int labelWidth = g.getFontMetrics().stringWidth(s1);
                // The box aims to end 5 pixels short of the panel edge, but it starts no further
                // right than the plot's right edge.
                int labelX = getBounds().width - 5 - labelWidth;
                if (labelX > leftAxisWidth + plotWidth) {
                    labelX = leftAxisWidth + plotWidth;
                }
                g.setColor(selectionColor);
                g.fillRect(labelX, crosshairY - 15, labelWidth + 4, 15);
                g.setColor(selectionBorderColor);
                g.drawRect(labelX, crosshairY - 15, labelWidth + 4, 15);
                g.drawString(s1, labelX + 3, crosshairY - 3);
            }

            // draw selections
            if (pendingAction == 2) {
                int sampleCount = getScale().getSampleCount();
                if (dragEndValue >= sampleCount)
                    dragEndValue = sampleCount - 1;
                g.setColor(Color.black);
                g.setFont(infoFont);
                int selectionWidth = dragEndX - dragStartX;
                String label = formatDateAt(dragStartValue) + " - " + formatDateAt(dragEndValue);
                int labelWidth = g.getFontMetrics().stringWidth(label);
                if (labelWidth + dragStartX > getRightEdge())
                    g.drawString(label, getRightEdge() - labelWidth, getTopMargin() + 20);
                else
                    g.drawString(label, dragStartX, getTopMargin() + 20);
                g.setXORMode(selectionFillColor);
                g.fillRect(dragStartX, getTopMargin(), selectionWidth, getPlotHeight());
            } else if (pendingAction == 1) {
                g.setColor(Color.black);
                g.setFont(infoFont);
                int selectionWidth = dragEndX - dragStartX;
                String label = ((IntradayDateScale) axisModel).getRangeLabel(dragStartX - leftAxisWidth, dragEndX - leftAxisWidth);
                int labelWidth = g.getFontMetrics().stringWidth(label);
                if (labelWidth + dragStartX > getRightEdge())
                    g.drawString(label, getRightEdge() - labelWidth, getTopMargin() + 20);
                else
                    g.drawString(label, dragStartX, getTopMargin() + 20);
                g.setXORMode(selectionFillColor);
                g.fillRect(dragStartX, getTopMargin(), selectionWidth, getPlotHeight());
            }
            // Cleared so that each queued selection is drawn once; a later repaint without a new
            // call shows none.
            pendingAction = -1;
            dragging = false;
        }
    }

    protected Object getHovered() {
        return hoveredItem;
    }

    /**
     * Clicking also takes the keyboard focus. With item labels on, the label whose recorded bounds
     * contain the point provides hoveredItem, and if several overlap, the last one in list order
     * wins.
     */
    public void mousePressed(MouseEvent mouseevent) {
        mouseInside = true;
        requestFocus();

        if (itemLabels) {
            StyledText styledtext;
            for (int k2 = 0; k2 < activeItems.size(); k2++) {
                ChartRef chartref = activeItems.get(k2);
                if (chartref.series != null) {
                    styledtext = chartref.series.getLayout();
                    if (styledtext != null && styledtext.userData != null && styledtext.bounds.contains(mouseevent.getPoint())) {
                        hoveredItem = styledtext.userData;
                    }
                }
            }
        }
    }

    public void mouseClicked(MouseEvent mouseevent) {
    }

    public void mouseReleased(MouseEvent mouseevent) {
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseDragged(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    public void deselectAll() {
    }

    /**
     * Ignored unless both x values lie within the plot edges. repaint only queues a paint, so the
     * fields set after it are in place when the paint runs.
     */
    public void setCrosshair(int startX, int endX) {
        if (startX <= getRightEdge() && endX <= getRightEdge() && startX >= getLeftEdge() && endX >= getLeftEdge()) {
            pendingAction = 1;
            requestRepaint();
            dragStartX = startX;
            dragEndX = endX;
        }
    }

    /**
     * Same edge check as setCrosshair; the two values are sample indices that paintChart turns
     * into dates.
     */
    public void setDragRange(int startX, int endX, int startValue, int endValue) {
        if (startX <= getRightEdge() && endX <= getRightEdge() && startX >= getLeftEdge() && endX >= getLeftEdge()) {
            pendingAction = 2;
            requestRepaint();
            dragStartX = startX;
            dragEndX = endX;
            dragStartValue = startValue;
            dragEndValue = endValue;
        }
    }

    /**
     * The element maps the pixel to an offset from its max index. The exact right plot edge counts
     * one sample further, so the last sample can be reached.
     */
    public int indexAtPixel(int i) {
        int j = -1;
        ChartElement chartelement = currentElement();
        int k = chartelement.getPixelAt(i);
        int l = k + chartelement.getMaxIndex();
        if (i == getBounds().width - rightAxisWidth)
            l = l + 1;
        return l;
    }

    /**
     * When the active scale is an Indicator with a source, the index is aligned by the ends of the
     * two series: source 300 samples, indicator 250 and i = 10 give 300 - 240 = 60. Line elements
     * get a time string, others a date.
     */
    public String formatDateAt(int i) {
        Scale img = scaleOf(activeItems);
        ChartElement chartelement = currentElement();

        Scale img2 = null;
        CalendarDate pal;
        if (img instanceof Indicator)
            img2 = ((Indicator) img).source;
        if (img2 == null)
            pal = img.getNodeAt(i);
        else
            pal = img.getNodeAt(img2.getSampleCount() - (img.getSampleCount() - i));
        if (chartelement instanceof LineRenderer)
            return PTLDate.toTimeString(pal);
        else
            return PTLDate.toDateString(pal);
    }

    /**
     * Linear search by day, month and year. It stops with -1 as soon as a sample's year, or month
     * within the same year, is later than the target, which relies on the samples being in
     * ascending date order. Null dates are skipped.
     */
    private int findIndexOfDate(CalendarDate pal, Scale img) {
        for (int j = 0; j < img.getSampleCount(); j++) {
            CalendarDate pal1 = img.getNodeAt(j);
            if (pal != null && pal1 != null) {
                if (pal.day == pal1.day && pal.month == pal1.month && pal.year == pal1.year)
                    return j;
                if (pal.year < pal1.year)
                    return -1;
                if (pal.year == pal1.year && pal.month < pal1.month)
                    return -1;
            }
        }

        return -1;
    }

    // draws the tooltip with the values at the cursor, the markers and the date label
    public void drawHoverInfo(int xpos, int ypos, Graphics g, boolean flag, boolean multimode) {
        // Caps the number of decimals shown in the tooltip at 5.
        if (decimalPlaces > 5)
            decimalPlaces = 5;
        Dimension d = getSize();
        int indexShift = 0;
        int curveMode = 0;
        int x = -1;
        Object obj = null;

        int savedPosition = lastPosition;
        int a = xpos;
        Scale img2 = null;

        // The tooltip is drawn only when the time axis is shown; marker and date-box drawing below
        // run regardless.
        if (settings.showTimeAxis) {
            Tooltip.showDash = false;
            ChartRef chartref = activeItems.first();
            Scale img = scaleOf(activeItems);
            ChartElement chartelement = currentElement();

            // An element reporting 129 items hands the tooltip over to the second entry, and
            // indexShift records that the lists are read from there.
            if (chartelement.countItems() == 129) {
                img = activeItems.get(1).category;
                chartelement = activeItems.get(1).series;
                chartref = activeItems.get(1);
                indexShift = 1;
            }

            if (img instanceof Indicator)
                img2 = ((Indicator) img).source;
            x = settings.cursorIndex;
            if (!Double.isNaN(chartref.category.getValueAt(x)) && x >= 0) {
                if ((settings.cursorMode == 2 || settings.cursorMode == 4) && ypos == crosshairY) {
                    g.setColor(highlightColor);
                    g.drawLine(getLeftEdge(), ypos, plotWidth + getLeftEdge(), ypos);
                }

                // In multi mode each entry beyond the first adds one tooltip line.
                int secondaries = 0;
                if (multimode) {
                    for (ChartRef chartref1 = activeItems.first(); chartref1 != null; chartref1 = activeItems.next())
                        secondaries++;

                    secondaries--;
                }
                boolean indie = false;

                // In OHLC mode, elements with current index 3, 1, 14, 8 or 10 need the date plus
                // four price lines, so 5 lines; other elements need the date plus one value, so 2.
                // Without OHLC mode a single value line is used.
                if (ohlcMode == true) {
                    if (chartelement instanceof LineRenderer)
                        curveMode = 1;
                    ChartRef aref = activeItems.first();
                    if (
                            aref != null && aref.series != null && (aref.series.getCurrentIndex() == 3
                                    || aref.series.getCurrentIndex() == 1
                                    || aref.series.getCurrentIndex() == 14
                                    || aref.series.getCurrentIndex() == 8
                                    || aref.series.getCurrentIndex() == 10)) {
                        Tooltip.setLineCount(this, 5 + secondaries);
                        indie = true;
                    } else {
                        Tooltip.setLineCount(this, 2 + secondaries);
                    }
                } else {
                    Tooltip.setLineCount(this, 1 + secondaries);
                }
                if (!Tooltip.visible)
                    Tooltip.setVisible(true);
                int sampleCount = img.getSampleCount();

                if (flag == true)
                    restoreBackground(g);
                lastPosition = x;
                boolean flag1 = false;
                // A cursor past the data is clamped to the last sample and flagged, so that the
                // tooltip is shifted left.
                if (x >= sampleCount) {
                    if (labelFits == false)
                        return;
                    flag1 = true;
                    x = sampleCount - 1;
                }
                CalendarDate pal;
                // Indicator dates are aligned by series end, as in formatDateAt.
                if (img2 == null)
                    pal = img.getNodeAt(x);
                else
                    pal = img.getNodeAt(img2.getSampleCount() - (img.getSampleCount() - x));
                CalendarDate pal2 = pal;
                double d2;
                if (currentScale.logScale)
                    d2 = ((StatisticalScale) img).getVolume(x);
                else
                    d2 = img.getValueAt(x);

                int idx2 = 0;
                if (ohlcMode == true) {
                    if (curveMode == 1)
                        Tooltip.addLine(idx2, PTLDate.toTimeString(pal));
                    else
                        Tooltip.addLine(idx2, PTLDate.toDateString(pal));
                    idx2++;
                }
                // Incomplete, non-log scales get the full formatting, with percents in type 1,
                // OHLC pairs or decimals; other scales fall to the else branch with whole numbers.
                if (!img.isComplete() && !currentScale.logScale) {
                    if (Double.isNaN(d2)) {
                        Tooltip.addLine(idx2, "--");
                    } else if (chartType == 1 && showLabels == true) {
                        int idx3 = chartelement.getMaxIndex();
                        if (curveMode == 0)
                            idx3 = ((StandardChart) chartelement).plotWidth;
                        if (indie) {
                            StatisticalScale sc2 = (StatisticalScale) img;
                            Tooltip.addPairLine(idx2, benchmarkScale.formatPercentAt(sc2.getOpen(x), 2, sc2, idx3, -1), "O");
                            Tooltip.addPairLine(idx2 + 1, benchmarkScale.formatPercentAt(sc2.getHigh(x), 2, sc2, idx3, -1), "H");
                            Tooltip.addPairLine(idx2 + 2, benchmarkScale.formatPercentAt(sc2.getLow(x), 2, sc2, idx3, -1), "L");
                            Tooltip.addPairLine(idx2 + 3, benchmarkScale.formatPercentAt(sc2.getClose(x), 2, sc2, idx3, -1), "C");
                        } else {
                            Tooltip.addLine(idx2, benchmarkScale.formatPercentAt(d2,
                                    2, img, idx3, -1));
                        }
                    } else if (indie == true) {
                        StatisticalScale csc = (StatisticalScale) img;
                        Tooltip.addPairLine(idx2, Globals.formatNumber(csc.getOpen(x), decimalPlaces), "O");
                        Tooltip.addPairLine(idx2 + 1, Globals.formatNumber(csc.getHigh(x), decimalPlaces), "H");
                        Tooltip.addPairLine(idx2 + 2, Globals.formatNumber(csc.getLow(x), decimalPlaces), "L");
                        Tooltip.addPairLine(idx2 + 3, Globals.formatNumber(csc.getClose(x), decimalPlaces), "C");
                    } else if (img.isComplete())
                        Tooltip.addLine(idx2, Globals.formatNumber(d2, 0));
                    else
                        Tooltip.addLine(idx2, Globals.formatNumber(d2, decimalPlaces));
                    ChartRef chartref2;
                    int lineCounter;
                    // After a 129-item hand-over the walk starts at entry 2. The loop update then
                    // visits entry 0 and continues 3, 4 and so on, which skips entry 1, already
                    // shown above. Without the shift it starts at the first entry, and the counter
                    // check skips that entry.
                    if (indexShift == 1) {
                        chartref2 = activeItems.get(2);
                        lineCounter = 1;
                    } else {
                        chartref2 = activeItems.first();
                        lineCounter = 0;
                    }

                    if (multimode) {
                        for (; chartref2 != null; chartref2 = (indexShift == 1) ? (lineCounter == 2 ? activeItems.get(0) : activeItems.get(lineCounter)) : activeItems.next()) {
                            lineCounter++;
                            if (chartref2.series == null || chartref2.category == null || lineCounter <= 1)
                                continue;
                            // Line elements with items use the cursor's sample index; other
                            // elements convert the mouse x to an offset from their own max index.
                            int newIdx1 = chartref2.series.getPixelAt(xpos);
                            int xpxl;
                            if (chartref2.series.countItems() != 0 && (chartref2.series instanceof LineRenderer))
                                xpxl = x;
                            else
                                xpxl = newIdx1 + chartref2.series.getMaxIndex();
                            if (chartType == 1 && showLabels == true) {
                                if (chartref2.series.getCurrentIndex() == 12) {
                                    int plt = chartref2.series.getMaxIndex();
                                    if (curveMode == 0)
                                        plt = ((StandardChart) chartref2.series).plotWidth;
                                    // Index-12 series are looked up by the cursor's date; a date
                                    // they lack is shown as "no trading".
                                    int idx = findIndexOfDate(pal2, chartref2.category);
                                    if (idx != -1) {
                                        double d1 = chartref2.category.getValueAt(idx);
                                        if (Double.isNaN(d1))
                                            Tooltip.addColoredLine(2, "--", chartref2.series.getColor());
                                        else
                                            Tooltip.addColoredLine(2, benchmarkScale.formatPercentAt(d1, 2, chartref2.category, plt, 12), chartref2.series.getColor());
                                    } else
                                        Tooltip.addColoredLine(2, "no trading", chartref2.series.getColor());
                                } else {
                                    int plt2 = chartref2.series.getMaxIndex();
                                    if (curveMode == 0)
                                        plt2 = ((StandardChart) chartref2.series).plotWidth;
                                    // Without a value at the reference position, the percent is
                                    // formatted with no reference series.
                                    if (Double.isNaN(chartref2.category.getValueAt(plt2)))
                                        Tooltip.addColoredLine(2, benchmarkScale.formatPercentAt(chartref2.category.getValueAt(xpxl), 2, null, 0, chartref2.series.getCurrentIndex()), chartref2.series.getColor());
                                    else
                                        Tooltip.addColoredLine(2, benchmarkScale.formatPercentAt(chartref2.category.getValueAt(xpxl), 2, chartref2.category, plt2, chartref2.series.getCurrentIndex()), chartref2.series.getColor());
                                }
                            } else if (chartref2.series.getCurrentIndex() == 12) {
                                int idx = findIndexOfDate(pal2, chartref2.category);
                                if (idx != -1)
                                    Tooltip.addColoredLine(2, Globals.formatNumber(chartref2.category.getValueAt(idx), 2), chartref2.series.getColor());
                                else
                                    Tooltip.addColoredLine(2, "--", chartref2.series.getColor());
                            } else if (Double.isNaN(chartref2.category.getValueAt(xpxl)))
                                Tooltip.addColoredLine(2, "--", chartref2.series.getColor());
                            else if (chartref2.category.isComplete())
                                Tooltip.addColoredLine(2, Globals.formatNumber(chartref2.category.getValueAt(xpxl), 0), chartref2.series.getColor());
                            else if (chartref2.series.getName() != null)
                                Tooltip.addPairColoredLine(2, Globals.formatNumber(chartref2.category.getValueAt(xpxl), 2), chartref2.series.getName(), chartref2.series.getColor());
                            else
                                Tooltip.addColoredLine(2, Globals.formatNumber(chartref2.category.getValueAt(xpxl), 2), chartref2.series.getColor());
                        }
                    }
                } else {
                    if (Double.isNaN(d2))
                        Tooltip.addLine(idx2, "--");
                    else
                        Tooltip.addLine(idx2, Globals.formatNumber(d2, 0));
                    // Moves the list back to its start so that next() in the loop skips the first
                    // entry.
                    activeItems.first();
                    if (multimode) {
                        for (ChartRef chartref1 = activeItems.next(); chartref1 != null; chartref1 = activeItems.next()) {
                            if (chartref1.series == null || chartref1.category == null)
                                continue;
                            int newIdx = chartref1.series.getPixelAt(xpos);
                            int xpxl;
                            if (chartref1.series instanceof LineRenderer)
                                xpxl = x;
                            else
                                xpxl = newIdx + chartref1.series.getMaxIndex();
                            if (Double.isNaN(chartref1.category.getValueAt(xpxl))) {
                                Tooltip.addColoredLine(2, "--", chartref1.series.getColor());
                            } else if (chartref1.category.isComplete()) {
                                Tooltip.addColoredLine(2, Globals.formatNumber(chartref1.category.getValueAt(xpxl), 0), chartref1.series.getColor());
                            } else if (chartref1.series.getName() != null) {
                                Tooltip.addPairColoredLine(2, Globals.formatNumber(chartref1.category.getValueAt(xpxl), 2), chartref1.series.getName(), chartref1.series.getColor());
                            } else {
                                Tooltip.addColoredLine(2, Globals.formatNumber(chartref1.category.getValueAt(xpxl), 2), chartref1.series.getColor());
                            }
                        }
                    }
                }
                // The arrow tip sits at the data point. The box is shifted 80 pixels left near the
                // right edge or past the data, placed above the point when it fits and kept inside
                // the panel's bottom. The arrow's base lies 10 pixels from the tip, towards the
                // box.
                int idx1a = valueToY(d2, img, currentScale);
                int idx2a = idx1a;
                if (pal2 != null)
                    a = pixelOfDate(pal2, img, chartelement.getMaxIndex());
                int newIdx2 = a;
                if (flag1) {
                    labelFits = false;
                    a -= 80;
                } else {
                    labelFits = true;
                    // Example with a panel 400 wide: a tip at x 300 gives 380, below 390, so the
                    // box stays at the right with a base at 310; a tip at 350 moves the box to
                    // 270, and the base becomes 340.
                    if (a + 80 >= d.width - 10)
                        a -= 80;
                }
                if (idx1a - Tooltip.height > 4)
                    idx1a -= Tooltip.height;
                if (idx1a + Tooltip.height >= getBounds().height)
                    idx1a = getBounds().height - Tooltip.height - 1;

                int newIdx3 = newIdx2 + 10;
                if (newIdx2 > a) {
                    newIdx3 = newIdx2 - 10;
                    a -= 10;
                } else {
                    a += 10;
                }

                int arrowHalf = 4;
                // Tall tooltips get a wider arrow base: a height of 50 gives a half-width of 6,
                // while 39 or less keeps 4.
                if (Tooltip.height > 39) {
                    arrowHalf = Tooltip.height / 10 + 1;
                }

                Polygon polygon = new Polygon();
                polygon.addPoint(newIdx2, idx2a);
                polygon.addPoint(newIdx3, idx1a + Tooltip.height / 2 + arrowHalf);
                polygon.addPoint(newIdx3, idx1a + Tooltip.height / 2 - arrowHalf);
                polygon.addPoint(newIdx2, idx2a);
                if (g != null) {
                    g.setColor(alertColor);
                    g.fillPolygon(polygon);
                    Tooltip.paintTooltip(g, a, idx1a);
                }
            }
        }

        // Marker mode circles each series at the cursor. The first entry with a non-negative index
        // sets the distance from the end of the data, and every series uses that same distance:
        // 200 samples with index 190 give an offset of 10, so a 150-sample series uses 140.
        if (settings.markerMode) {
            lastPosition = savedPosition;
            int a2 = -99;
            CalendarDate pal3 = null;
            if (activeItems != null) {
                ChartRef chartref3 = activeItems.first();
                Object obj2 = null;
                Object obj1 = null;
                int series = 0;
                int j3 = 0;
                int offset = 0;
                boolean flag3 = false;
                for (; chartref3 != null; chartref3 = activeItems.next()) {
                    Scale swimlane = chartref3.category;
                    ChartElement chartelm = chartref3.series;
                    int sampleCount = swimlane.getSampleCount();
                    int start2 = chartelm.getPixelAt(xpos) + chartelm.getMaxIndex();

                    if (start2 >= 0 || flag3) {
                        if (flag3 == false) {
                            flag3 = true;
                            offset = sampleCount - start2;
                        }
                        series++;
                        // When no tooltip was drawn, the background is restored once, before the
                        // first circle.
                        if (settings.showTimeAxis == false && flag == true && series == 1) {
                            restoreBackground(g);
                        }
                        if (start2 >= sampleCount) {
                            start2 = sampleCount - 1;
                        }
                        start2 = sampleCount - offset;
                        lastPosition = start2;
                        if (pal3 == null) {
                            pal3 = swimlane.getNodeAt(start2);
                        }
                        double d3 = 0.0D;
                        // Index-12 series take the value at the first series' date instead of the
                        // aligned position.
                        if (chartref3.series.getCurrentIndex() == 12) {
                            d3 = swimlane.getValueAt(findIndexOfDate(pal3, chartref3.category));
                        } else {
                            d3 = swimlane.getValueAt(start2);
                        }
                        if (!Double.isNaN(d3)) {
                            int i3 = valueToY(d3, swimlane, currentScale, chartelm.getMaxIndex(), chartref3.series.getCurrentIndex());
                            // All circles share the x of the first series' date.
                            if (pal3 != null && a2 == -99) {
                                a2 = pixelOfDate(pal3, swimlane, chartelm.getMaxIndex());
                            }
                            g.setColor(alertColor);
                            g.drawOval(a2 - 3, i3 - 3, 6, 6);
                        }
                    }
                }
            }

        }
        // With item labels on and cursor modes 2 or 3, a date box is drawn just below the plot,
        // centred on the cursor and kept within 1 pixel of the left edge and 5 pixels of the right
        // edge.
        if (g != null && itemLabels) {
            if (settings.cursorMode == 2 || settings.cursorMode == 3) {
                a = xpos;
                Scale img = scaleOf(activeItems);
                ChartElement chartelement = currentElement();
                int idx4 = chartelement.getPixelAt(a);
                int idx5 = idx4 + chartelement.getMaxIndex();
                g.setFont(axisFont);
                String s2 = "";
                if (chartelement instanceof LineRenderer) {
                    s2 = PTLDate.toTimeString(img.getNodeAt(idx5));
                } else {
                    s2 = PTLDate.toDateString(img.getNodeAt(idx5));
                }
                int stringXOffset = g.getFontMetrics().stringWidth(s2);
                int zoneBoundaryXPos = getBounds().width - 5;

                int zoneStartPos = a - stringXOffset / 2 - 1;
                if (zoneStartPos < 1)
                    zoneStartPos = 1;
                else if (zoneStartPos + stringXOffset >= zoneBoundaryXPos)
                    zoneStartPos = zoneBoundaryXPos - stringXOffset - 1;
                g.setColor(selectionColor);
                g.fillRect(zoneStartPos, getPlotHeight() + topMargin, stringXOffset + 4, 15);
                g.setColor(selectionBorderColor);
                g.drawRect(zoneStartPos, getPlotHeight() + topMargin, stringXOffset + 4, 15);
                g.drawString(s2, zoneStartPos + 3, getPlotHeight() + topMargin + 12);
            }
        }

    }

    /**
     * Inverse of valueToY. Type 0 interpolates linearly and rounds according to the value per
     * pixel: over 2 gives a whole number, over 0.2 truncates to one decimal, over 0.02 rounds to
     * two, and anything smaller is returned unrounded. Example: min 0, max 100, plotHeight 200,
     * topMargin 16, i = 116 gives 50 at 0.5 per pixel, truncated to 50.0.
     */
    public double valueAt(int i) {
        if (chartType == 0) {
            double d = currentScale.minValue + ((currentScale.maxValue - currentScale.minValue) * (getPlotBottom() - i)) / getPlotHeight();
            double d1 = (currentScale.maxValue - currentScale.minValue) / getPlotHeight();
            double d2 = d;
            if (d1 > 2D)
                d2 = Math.round(d);
            else if (d1 > 0.2D)
                d2 = (double) (int) (d * 10D) / 10D;
            else if (d1 > 0.02D)
                d2 = (double) Math.round(d * 100D) / 100D;
            return d2;
        } else if (chartType == 2) {
            // A minimum of 0 uses logFloor as the log base. Example: min 10, max 1000, plotHeight
            // 200 and 100 pixels above the bottom give 10^(1 + 0.01*100) = 100.
            double d3;
            if (currentScale.minValue == 0.0D)
                d3 = LogarithmicScale.logFloor;
            else
                d3 = ScaleMath.log10(currentScale.minValue);
            double d4 = (ScaleMath.log10(currentScale.maxValue) - d3) / getPlotHeight();
            return Math.pow(10D, d3 + d4 * (double) (getPlotHeight() - (i - topMargin)));
        } else {
            // Other types read a percent and scale it by baseValue, so 20 gives a fifth of
            // baseValue.
            double d5 = currentScale.minValue + ((currentScale.maxValue - currentScale.minValue) * (getPlotBottom() - i)) / getPlotHeight();
            return (d5 / 100D) * currentScale.baseValue;
        }
    }

    /**
     * In cursor modes 2 and 4 each move records the y and asks for an overlay repaint.
     */
    public void mouseMoved(MouseEvent mouseevent) {
        hoveredItem = null;
        if (settings.cursorMode == 2 || settings.cursorMode == 4) { // draw-on-move mode
            crosshairY = mouseevent.getY();
            requestRepaint();
        }
    }

    /**
     * Draws onto the given Graphics, or onto one obtained and disposed here when none is given. In
     * cursor modes 2 and 3 it adds a vertical line, then draws the hover info. Line elements are
     * placed by date; other elements have their index clamped to the last sample before
     * rightOffset, so 100 samples with rightOffset 5 stop at index 94.
     */
    public void drawCursor(Graphics g, int xpos, int ypos, boolean multimode) {
        boolean flag1 = false;
        if (g == null) {
            flag1 = true;
            g = getGraphics();
        }
        if (g != null) {
            g.setColor(highlightColor);
            if (settings.cursorMode == 2 || settings.cursorMode == 3) {
                ChartElement chartelement = currentElement();
                int j = chartelement.getPixelAt(xpos);
                int i = chartelement.getMaxIndex();
                int k = j + i;
                int i2;
                if (chartelement instanceof LineRenderer) {
                    Scale img1 = getScale();
                    i2 = axisModel.findIndexOf(img1.getNodeAt(k), plotWidth, img1, 0) + leftAxisWidth;
                } else {
                    int lastIndex = getScale().getSampleCount() - settings.rightOffset - 1;
                    if (k > lastIndex) {
                        k = lastIndex;
                    }
                    i2 = pixelForIndex(k, getScale(), i);
                }
                g.drawLine(i2, 0, i2, getPlotBottom() + bottomMargin);
            }
            drawHoverInfo(xpos, ypos, g, false, multimode);
            if (flag1)
                g.dispose();
        } else {
            // Reached only when the component cannot provide a Graphics, for example before it is
            // displayable.
            System.out.println("Error!!! Graphics objekt = null!");
        }
    }

    public boolean isMouseInside() {
        return mouseInside;
    }

    public void setMouseInside(boolean flag) {
        mouseInside = flag;
    }

    /**
     * Focus changes also count as the mouse entering and leaving, so isMouseInside follows
     * keyboard focus as well as clicks.
     */
    public void focusGained(FocusEvent focusevent) {
        mouseInside = true;
    }

    public void focusLost(FocusEvent focusevent) {
        mouseInside = false;
    }


}
