/*
 * LineDrawer turns mouse and key input on a ChartPanel2 into chart drawings and paints them. Each
 * drawing is a ChartLine in a Vector, and its integer type picks the figure: lines, arrows,
 * retracement bands, tick runs, angle fans, horizontal levels, text boxes, markers, rectangles,
 * ellipses and half ellipses. A press picks an item by hit test or handle, or starts a new one.
 * Each drag paints a preview straight onto the canvas graphics over restoreBackground. A release
 * commits pixel coordinates and turns them into time (realStart/realEnd) through timeAt and value
 * (valueStart/valueEnd) through yToValue. updatePositions works the other way, rebuilding pixels
 * from time and value after the view changes, and drawItems paints every item into the canvas
 * buffer. selectedIndex, dragStart, handlePoint, dragFirstEnd and each item's hidden flag carry
 * one gesture from press through drag to release.
 */
package app.chart;

import app.Globals;
import app.data.PTLDate;
import app.data.model.CalendarDate;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Listens to the canvas it was built with and owns the list of drawings on it. An item's hidden
 * flag marks it as selected: drawItems and drawText paint such an item in selectColor.
 */
public class LineDrawer implements MouseListener, MouseMotionListener, KeyListener {
   public static final int handleSize = 10;

   public static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
   public static Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
   public static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
   public static Font smallFont = new Font("Dialog", Font.PLAIN, 9);
   public static Font titleFont = new Font("Dialog", Font.BOLD, 14);
   public static Color textColor = Color.black;
   public static Color selectColor = Color.red;
   public static Color gridColor = Color.gray;
   public static Color backgroundColor = Color.white;

   /**
    * Palette picked by an item's flags in drawItems and in mouseReleased. A flags value outside 0
    * to 7 makes the array lookup throw ArrayIndexOutOfBoundsException when that item is painted.
    */
   public static Color[] colors = { Color.blue, Color.darkGray, Color.darkGray, Color.gray, new Color(0, 128, 0), Color.magenta, Color.orange, Color.yellow, };

   /**
    * Position in items of the item being edited, or -1 for none. Key handling, deleteSelected and
    * redrawSelected return early on -1, while getSelected and deselect index with it directly.
    */
   public int selectedIndex = -1;
   /**
    * Gate for drawItems, which paints nothing while it is false. mousePressed sets it when a new
    * drawing or a handle drag starts, and mouseReleased clears it after most releases.
    */
   public boolean drawing = false;
   /**
    * Holds only ChartLine objects, which every reader casts to on access. Paint order follows list
    * order, and a press picks the first match in that order.
    */
   public Vector items = new Vector(10);

   /**
    * Records which edge of a type-1 band getHandleAt grabbed: true when the y2 edge was hit, so
    * the release moves y2, and false when the y1 edge was hit.
    */
   private boolean dragFirstEnd = true;
   /**
    * Time in milliseconds of the previous handled release. A release less than 300 ms later, while
    * a type-9 item is selected, opens that item's editor instead.
    */
   private long lastClickTime = 0;
   /**
    * Anchor of the current gesture, and null between gestures. Body drags move it to every drag
    * position so that moves add up step by step. Handle drags set it to the end that stays fixed.
    * mousePressed scans for items only while it is null.
    */
   private Point dragStart = null;
   /**
    * Non-null when the press grabbed a handle rather than an item's body. For types 0 and 10 it
    * holds the opposite end, which is the point that stays put.
    */
   private Point handlePoint = null;
   /**
    * Press position, set only when a press hits an item body in the non-empty branch of
    * mousePressed. A release at exactly this pixel counts as a click and leaves the item where it
    * is.
    */
   private Point pressPoint = null;
   public ChartLine current = null;
   public boolean found = false;

   protected ChartPanel2 canvas;
   /**
    * Scratch vertex arrays for the arrowhead triangle in drawArrow, refilled on each call so that
    * no arrays are made per arrow.
    */
   private int[] xPoints = new int[3];
   int[] yPoints = new int[3];

   /**
    * Registers this object for mouse, mouse-motion and key events on the canvas, so can must not
    * be null. The canvas also supplies every scale, edge and buffer used later.
    */
   public LineDrawer(ChartPanel2 can) {
      super();
      canvas = can;
      canvas.addMouseListener(this);
      canvas.addMouseMotionListener(this);
      canvas.addKeyListener(this);
   }

   /**
    * Builds a text record of every item with flags 0. Records end with '~' and fields are split by
    * ';', with the type first. Times are written as longs and values are rounded to two decimals
    * by formatDouble. Types 6, 7, 11 and 15, and any type not listed, write nothing. Example: a
    * type-5 level at 101.256 writes "5;101.26~".
    */
   public String serialize() {
      ChartLine item;
      String result = "";

      for (int x = 0; x < items.size(); x++) {
         item = (ChartLine) items.elementAt(x);
         // Items with any other flags value are left out of the record.
         if (item.flags == 0) {
            switch (item.type) {
               case 0:
               case 1:
               case 8:
               case 10:
               case 12:
               case 13:
               case 14:
                  // Two-point record: type;realStart;realEnd;valueStart;valueEnd~. For example, a
                  // line from time 1000 at 10.5 to time 2000 at 12.25 gives
                  // "0;1000;2000;10.5;12.25~".
                  result += item.type + ";";
                  result += String.valueOf(item.realStart) + ";";
                  result += String.valueOf(item.realEnd) + ";";
                  result += formatDouble(item.valueStart) + ";";
                  result += formatDouble(item.valueEnd) + "~";
                  break;
               // Types 2, 3 and 4 are drawn at their end, so their end is written.
               case 2:
                  // Tick runs keep only their end time, with no value field.
                  result += item.type + ";";
                  result += String.valueOf(item.realEnd) + "~";
                  break;
               case 3:
               case 4:
                  // An angle fan writes its end time and end value. If it carries a label, a
                  // second record follows that begins with the same type 3 or 4 and uses the label
                  // layout below.
                  result += item.type + ";";
                  result += String.valueOf(item.realEnd) + ";";
                  result += formatDouble(item.valueEnd) + "~";
                  // falls through: an attached text label is written as well
               case 9:
                  // With no label nothing more is written, so a type-9 item without a label adds
                  // nothing at all.
                  if (item.label == null)
                     break;
                  // Label record: type;realStart;valueStart;textWidth;textHeight;bold
                  // 1/0;underlined 1/0;alignment;foreground RGB;background RGB;border RGB;font
                  // size;encoded text~. getRGB is called on foreground, background and border
                  // alike, so all three must be set before an item with a label is serialized.
                  result += item.type + ";";
                  result += String.valueOf(item.realStart) + ";";
                  result += formatDouble(item.valueStart) + ";";
                  result += String.valueOf(item.label.textWidth) + ";";
                  result += String.valueOf(item.label.textHeight) + ";";
                  if (item.label.font.isBold())
                     result += "1;";
                  else
                     result += "0;";
                  if (item.label.underlined)
                     result += "1;";
                  else
                     result += "0;";
                  result += String.valueOf(item.label.alignment) + ";";
                  // getRGB gives a signed int that packs alpha, red, green and blue, so opaque
                  // white is written as -1.
                  result += item.label.foreground.getRGB() + ";";
                  result += item.label.background.getRGB() + ";";
                  result += item.label.border.getRGB() + ";";
                  result += item.label.font.getSize() + ";";
                  // URL encoding turns ';' and '~' in the text into %3B and %7E, so the text
                  // cannot break the field or record separators. The one-argument encode uses the
                  // platform default charset.
                  result += URLEncoder.encode(item.label.text) + "~";
                  break;
               case 5:
                  // A horizontal level is stored by its value alone, because its time position is
                  // always the left edge.
                  result += item.type + ";";
                  result += formatDouble(item.valueEnd) + "~";
                  break;
               default:
                  break;
            }
         }
      }
      return result;
   }

   /**
    * Rounds half up to two decimals through Math.round on the value times 100. For example, 12.345
    * becomes 1234.5, then 1235, then "12.35". -2.345 becomes -234.5, then -234, then "-2.34". 5
    * gives "5.0", since String.valueOf keeps one decimal.
    */
   private String formatDouble(double n) {
      double i = (double) Math.round(n * 100);
      return String.valueOf(i / 100);
   }

   /**
    * Falls back to index 0 for an index below 0 or above items.size(). On an empty list elementAt
    * throws in every case.
    */
   private int typeAt(int index) {
      if ((index > items.size()) || (index < 0))
         index = 0;
      return ((ChartLine) items.elementAt(index)).type;
   }

   /**
    * Throws ArrayIndexOutOfBoundsException when nothing is selected, because selectedIndex is then
    * -1.
    */
   public ChartLine getSelected() {
      return ((ChartLine) items.elementAt(selectedIndex));
   }

   /**
    * Clearing hidden makes the item draw in its flag colour again. selectedIndex is kept, so key
    * handlers still act on the item.
    */
   public void deselect() {
      ((ChartLine) items.elementAt(selectedIndex)).hidden = false;
   }

   /**
    * A start value of 1 returns valueStart, and any other number returns valueEnd. Out-of-range
    * indexes fall back to 0, as in typeAt.
    */
   private double valueAt(int index, int start) {
      if ((index > items.size()) || (index < 0))
         index = 0;
      ChartLine item = ((ChartLine) items.elementAt(index));
      if (start == 1)
         return (item.valueStart);
      else
         return (item.valueEnd);
   }

   /**
    * A start value of 1 returns realStart, and any other number returns realEnd. Out-of-range
    * indexes fall back to item 0.
    */
   private long indexAt(int index, int start) {
      if ((index > items.size()) || (index < 0))
         index = 0;

      ChartLine item = ((ChartLine) items.elementAt(index));

      if (start == 1) {
         return item.realStart;
      } else {
         return (item.realEnd);
      }
   }

   /**
    * Rebuilds each item's pixel coordinates from its stored time and value. y_ is the plot height
    * in pixels and z_ the horizontal span passed on to the axis. Vertical mapping depends on
    * canvas.chartType. Horizontal mapping uses axis overlaps for an ExtendedScale and nearest
    * sample indexes otherwise. Items that fall outside the visible time range get -1 coordinates,
    * which drawItems, drawText and drawAngleLines skip over.
    */
   public final void updatePositions(int y_, int z_) {
      // Leaves early on an empty list, before any scale or axis lookup.
      if (items.size() <= 0)
         return;

      ChartElement element = null;
      long start = canvas.axisModel.getStartTime();
      long end = canvas.axisModel.getEndTime();
      long[] combinedLength = null;
      IntradayDateScale axis = null;

      ChartLine item;
      // The scale of the active series picks the horizontal path below: overlap-based for
      // ExtendedScale, index-based for any other scale.
      Scale scale = canvas.scaleOf(canvas.activeItems);
      int xStart = 0;
      int size = items.size();
      boolean extended = scale instanceof ExtendedScale;
      int left, right, top;
      double slope;
      int zeroIndex = 0;

      top = canvas.getTopMargin();
      left = canvas.getLeftEdge();
      right = canvas.getRightEdge();

      // element and zeroIndex are fetched only on the index-based path, and element is used only
      // inside that path further down.
      if (!extended) {
         element = canvas.elementOf(canvas.activeItems);
         zeroIndex = element.getMaxIndex();
      }

      // Holds the x1 of the last type-11 marker that was kept, so a marker landing on the same
      // column with x2 equal to 1 is hidden. It starts at -22.
      int lastNegative = -22;

      for (int x = 0; x < size; x++) {
         item = (ChartLine) items.elementAt(x);
         xStart = 0;
         // Linear mapping: y = (max - value) / (max - min) * y_ + top. For example, with max 120,
         // min 100, value 110, y_ 200 and top 10, y is 0.5 * 200 + 10 = 110. Type 11 never has y2
         // recomputed.
         if (canvas.chartType == 0) {
            item.y1 = (int) (((canvas.currentScale.maxValue - item.valueStart) /
                              (canvas.currentScale.maxValue - canvas.currentScale.minValue)) * y_) + top;
            if (item.type != 11)
               item.y2 = (int) (((canvas.currentScale.maxValue - item.valueEnd) /
                                 (canvas.currentScale.maxValue - canvas.currentScale.minValue)) * y_) + top;
         } else if (canvas.chartType == 2) {
            // chartType 2 leaves the value-to-pixel mapping to the current scale, so the spacing
            // can differ from linear.
            item.y1 = canvas.currentScale.valueToPixel(item.valueStart, y_) + top;
            if (item.type != 11)
               item.y2 = canvas.currentScale.valueToPixel(item.valueEnd, y_) + top;
         } else {
            // Values are rebased so that baseValue maps to 100 before the linear formula runs.
            // With baseValue 50, a value of 55 is placed as 110.
            double vstart;
            vstart = (100.0 / canvas.currentScale.baseValue);
            item.y1 = (int) (((canvas.currentScale.maxValue - (item.valueStart * vstart)) /
                              (canvas.currentScale.maxValue - canvas.currentScale.minValue)) * y_) + top;
            if (item.type != 11)
               item.y2 = (int) (((canvas.currentScale.maxValue - (item.valueEnd * vstart)) /
                                 (canvas.currentScale.maxValue - canvas.currentScale.minValue)) * y_) + top;
         }

         // Intraday path: x = z_ * overlap from start / total overlap length + left.
         // computeOverlaps runs once per call, on the first item. For example, z_ 600, overlap
         // 1800 and total 3600 give 300 + left. The integer division drops fractions.
         if (extended) {
            if (combinedLength == null) {
               axis = (IntradayDateScale) canvas.axisModel;
               combinedLength = axis.computeOverlaps();
            }
            // An item already hidden with x1 = -1 stays hidden on this path, and its start is not
            // repositioned.
            if (item.x1 != -1)
               item.x1 = (int) ((z_ * ((axis.getOverlapFromStart(item.realStart))) /
                                 combinedLength[0])) + left;
            if (item.type != 11)
               item.x2 = (int) ((z_ * ((axis.getOverlapFromStart(item.realEnd))) /
                                 combinedLength[0])) + left;
         } else {
            // A horizontal level has no time, so both ends are pinned to the left edge and only
            // its y matters.
            if (item.type == 5) {
               item.x1 = left;
               item.x2 = left;
            } else {
               // xStart is the sample index nearest realStart. It is kept for the type-12/14 left
               // clamp further down.
               xStart = canvas.axisModel.nearestIndex(item.realStart, true);
               item.x1 = canvas.pixelForIndex(xStart, scale, zeroIndex);
            }

            // Markers get their column from findIndexAt. A time after the axis end, or a -1
            // result, hides the marker through x1 = -1.
            if (item.type == 11) {
               int bar = -1;
               if (item.realStart <= canvas.axisModel.getEndTime())
                  bar = canvas.axisModel.findIndexAt(null, item.realStart, z_, canvas.getScale(),
                                                     canvas.getRightEdge(), true);
               if (bar == -1)
                  item.x1 = -1;
               else {
                  // A valueStart of -1 means the marker's value is still unknown, as addMarkers
                  // leaves it for markers created off screen. It is read from the scale at the
                  // marker's time once the marker becomes visible.
                  if (item.valueStart == -1) {

                     if (bar > -1) {
                        double value;
                        int index = canvas.axisModel.indexForTime(item.realStart);

                        value = canvas.getScale().getValueAt(index);
                        int pixel = canvas.valueToY(value, canvas.getScale(), canvas.currentScale);
                        item.x1 = bar + left;
                        item.y1 = pixel;
                        item.valueStart = value;

                     }
                  } else {
                     // A negative column other than -1 resets the marker to the unknown state, so
                     // its value is fetched again on a later pass.
                     if (bar < 0) {
                        item.x1 = -1;
                        item.y1 = -1;
                        item.y2 = -1;
                        item.valueStart = -1;
                     } else {
                        item.x1 = bar + left;
                     }
                  }
                  // Of two markers in a row on the same column with x2 of 1, the second is hidden.
                  // Otherwise this column becomes the one the next marker is compared with.
                  if ((item.x1 == lastNegative) && (item.x2 == 1)) {
                     item.x1 = -1;
                     item.y1 = -1;
                     item.y2 = -1;
                     item.valueStart = -1;

                  } else
                     lastNegative = item.x1;

               }
            } else if (item.type != 5) {
               // calc says whether x2 is still computed from realEnd after the clipping rules
               // below.
               boolean calc = true;
               // Among the types outside 0, 10, 12 and 14, only type 9 is culled here: a text
               // whose start lies outside [start, end] is hidden entirely.
               if ((item.type != 0) && (item.type != 10) && (item.type != 12) && (item.type != 14)) {
                  if (item.type == 9 && (item.realStart < start || item.realStart > end)) {
                     item.y2 = -1;
                     item.x2 = -1;
                     item.y1 = -1;
                     item.x1 = -1;
                     calc = false;
                  }
               } else if (((item.realEnd < start) && (item.realStart < start)) ||
                          ((item.realEnd > end) && (item.realStart > end))) {
                  // Types 0, 10, 12 and 14 with both ends before the view, or both after it, are
                  // hidden. An item that spans the view edge still falls through to the rules
                  // below.
                  item.x1 = -1;
                  item.y1 = -1;
                  item.x2 = -1;
                  item.y2 = -1;
                  calc = false;
               } else if ((item.type != 0) && (item.type != 10)) {
                  // Rectangles and half ellipses that begin before the view have x1 moved to the
                  // axis offset of the nearest start index. They keep their own y values.
                  if ((item.type == 12 || item.type == 14) && item.realStart < start) {
                     item.x1 = canvas.axisModel.computeOffset(xStart, z_, element.getMaxIndex(), true);
                  }
               } else {
                  // y1 is saved first because the left pin overwrites item.y1, while the right pin
                  // must still measure from the original starting row.
                  int y1 = item.y1;
                  // The slope is in pixels per time unit. For example, y1 100, y2 200, realStart 0
                  // and realEnd 1000 give 0.1. With a view start of 300, the pinned y1 is 100 +
                  // round(0.1 * 300) = 130.
                  slope = (item.y2 - y1) / (double) (item.realEnd - item.realStart);
                  // A line or arrow that crosses the start of the view is pinned to the left edge
                  // at its own pixel row at the view's first time, and one that crosses the end to
                  // the right edge at its row at the view's last time. The rows lie on the line
                  // between y1 and y2 on every scale. calc is cleared in the second case, so x2 is
                  // not recomputed below.
                  if (item.realStart < start) {
                     item.x1 = left;
                     item.y1 = y1 + (int) Math.round(slope * (start - item.realStart));
                  }
                  if (item.realEnd > end) {
                     item.x2 = right;
                     item.y2 = y1 + (int) Math.round(slope * (end - item.realStart));
                     calc = false;
                  }
               }

               // Angle fans get an x2 only when realEnd lies inside the view. Otherwise x2 and y2
               // become -1 and drawAngleLines skips them. Every other type maps realEnd to its
               // nearest sample date and then to a pixel.
               if (calc) {
                  if (((item.type != 4) && (item.type != 3)) ||
                      ((item.realEnd >= start) && (item.realEnd <= end))) {

                     CalendarDate date = scale.getNodeAt(canvas.axisModel.nearestIndex(item.realEnd, false));
                     item.x2 = canvas.pixelOfDate(date, scale, element.getMaxIndex());

                  } else {
                     item.x2 = -1;
                     item.y2 = -1;

                  }

               }

            }
         }

      }

   }

   /**
    * Formats to three decimals through Globals.formatNumber, then strips trailing zeros and any
    * trailing ',' or '.', so both decimal separators are handled. For example, "12.500" becomes
    * "12.5" and "12.000" becomes "12".
    */
   private String formatLabel(double value) {
      String label;
      label = Globals.formatNumber(value, 3);
      int idx = label.length() - 1;
      int sIdx = idx;

      // sIdx stays one below the current length, so each pass removes exactly one character:
      // "12.000" goes to "12.00", then "12.0", then "12.".
      while (label.endsWith("0")) {
         label = label.substring(0, sIdx);
         sIdx--;
      }
      // Removes the separator left behind once all decimals are gone: "12." becomes "12".
      if (label.endsWith(",") || label.endsWith(".")) {
         label = label.substring(0, sIdx);
      }
      return label;
   }

   /**
    * Paints every item into the off-screen buffer, then restoreBackground copies the buffer to the
    * screen through a graphics context that is disposed at the end.
    */
   public void redraw() {
      Graphics g;

      drawItems(canvas.bufferGraphics);
      g = canvas.getGraphics();
      canvas.restoreBackground(g);
      g.dispose();
   }

   /**
    * Paints all items in list order into g. Nothing is painted when g is null or drawing is false.
    * The selected item, marked hidden, uses selectColor, and every other item uses the palette
    * entry for its flags.
    */
   public void drawItems(Graphics g) {
      ChartLine item;
      String text;
      int leftBorder;

      leftBorder = canvas.getLeftEdge();
      if (g != null && drawing) {
         if (items.size() > 0) {
            for (int x = 0; x < items.size(); x++) {
               item = (ChartLine) items.elementAt(x);
               // Before painting, finding any text label with neither border nor background makes
               // the canvas deselect everything, once.
               if (item.type == 9 && item.label != null && item.label.border == null &&
                   item.label.background == null) {
                  canvas.deselectAll();
                  break;
               }
            }

            for (int x = 0; x < items.size(); x++) {
               item = (ChartLine) items.elementAt(x);
               // The colour set here is the default for each case. Some cases, such as retracement
               // and level labels, change it while they draw.
               if (item.hidden) {
                  g.setColor(LineDrawer.selectColor);
               } else {
                  g.setColor(colors[item.flags]);
               }

               switch (item.type) {
                  case 0:
                     // A line with both ends at or left of the plot border is skipped. This covers
                     // lines hidden with -1 coordinates.
                     if (item.x1 <= leftBorder && item.x2 <= leftBorder)
                        break;
                     g.drawLine(item.x1, item.y1, item.x2, item.y2);
                     break;
                  case 1:
                     // Stored values are passed, so the level labels show exact values rather than
                     // values read back from pixels.
                     drawRetracement(g, item.y1, item.y2, item.valueStart, item.valueEnd);
                     break;
                  case 2:
                     drawTicks(g, item.x2);
                     break;
                  case 3:
                     drawAngleLines(g, new Point(item.x2, item.y2), true);
                     break;
                  case 4:
                     drawAngleLines(g, new Point(item.x2, item.y2), false);
                     break;
                  // Level lines with flags 0 get a value label 2 px above the line. Flags-1 lines
                  // at or beyond the current value range are skipped. width picks the style: 0 is
                  // solid, 1 is dashes, 2 is dots, and any other width draws no line.
                  case 5: {
                     int rightEdge = canvas.getRightEdge();
                     int leftEdge = canvas.getLeftEdge() + 1;
                     if (item.flags == 0) {
                        Color curColor = g.getColor();
                        g.setColor(LineDrawer.textColor);
                        g.setFont(LineDrawer.smallFont);
                        text = formatLabel(item.valueEnd);
                        g.drawString(text, canvas.getLeftEdge() + 2, item.y2 - 2);
                        g.setColor(curColor);
                     }
                     // Only this check can skip the line. Levels with other flags are drawn even
                     // when outside the range.
                     if ((item.flags == 1) && (canvas.currentScale.maxValue <= item.valueEnd ||
                         canvas.currentScale.minValue >= item.valueEnd))
                        break;
                     if (item.width == 0)
                        g.drawLine(leftEdge, item.y2, rightEdge, item.y2);
                     else if (item.width == 1) {
                        // Each dash covers two pixels, i and i+1, so the pattern is two pixels on
                        // and two off.
                        for (int i = leftEdge; i < rightEdge; i += 4) {
                           g.drawLine(i, item.y2, i + 1, item.y2);
                        }
                     } else if (item.width == 2) {
                        // Each dot is a single pixel, with a one-pixel gap between dots.
                        for (int i = leftEdge; i < rightEdge; i += 2) {
                           g.drawLine(i, item.y2, i, item.y2);
                        }

                     }
                     break;
                  }
                  // Crosshair: a horizontal line across the plot at y2 and a vertical line at x2
                  // from the top margin to the plot bottom.
                  case 6: {
                     int rightEdge = canvas.getRightEdge() - 1;
                     g.drawLine(canvas.getLeftEdge() + 1, item.y2, rightEdge, item.y2);
                     g.drawLine(item.x2, canvas.getTopMargin(), item.x2,
                                canvas.getPlotBottom());
                     break;
                  }
                  // Vertical line at x2, starting from y = 0 rather than from the top margin.
                  case 7: {
                     int rightEdge = canvas.getRightEdge() - 1;
                     int leftEdge = canvas.getLeftEdge() + 1;
                     g.drawLine(item.x2, 0, item.x2, canvas.getPlotBottom());

                     break;
                  }
                  case 8:
                     // The arguments are swapped on purpose: y2 is passed as yBegin and y1 as
                     // yEnd, so row 0 of the scale sits at y1 and is labelled valueStart.
                     drawHorizontalScale(g, item.y2, item.y1, item.x2, item.valueStart, item.valueEnd);
                     break;
                  case 9:
                     drawText(g, item, item.x1, item.y1, false);
                     break;
                  case 10:
                     drawArrow(g, item.x1, item.y1, item.x2, item.y2);
                     break;
                  case 11:
                     if (item.x1 >= canvas.leftAxisWidth) {
                     }
                     break;
                  case 12:
                     drawRectangle(g, item.x1, item.y1, item.x2, item.y2);
                     break;
                  case 13:
                     drawEllipse(g, item.x1, item.y1, item.x2, item.y2);
                     break;
                  case 14:
                     drawSemicircle(g, item.x1, item.y1, item.x2, item.y2);
                     break;
                  case 15:
                     // hidden is passed as the handle flag, so only the selected fan shows its
                     // "Value diff" caption.
                     drawFanLines(g, item.x1, item.y1, item.x2, item.y2, (item.hidden));
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   /**
    * Draws a label box with its top-left corner at (x1, y1). The text is label.text, with
    * lines split at '\n'. The box is the widest line plus two insets wide, and the line count
    * times the font size plus three insets high: two lines in a 12-point font with inset 2 give 24
    * + 6 = 30. A null label or an x1 of -1 or less draws nothing.
    */
   public static void drawText(Graphics g, ChartLine item, int x1, int y1, boolean selected) {
      // In the multi-line path the width starts at 10, so a box made of very short lines is still
      // at least 10 px wide. The single-line path replaces the value outright.
      int width = 10;
      int height = 0;
      int startText = 0;
      int endOfLine = 0;
      int c = 0;

      if ((item.label == null) || (x1 <= -1))
         return;

      int lines = 1;
      g.setFont(item.label.font);
      // The line count is one plus the number of '\n' characters, so "a\nb\n" counts three lines,
      // the last one empty.
      for (int x = 0; x < item.label.text.length(); x++) {
         if (item.label.text.charAt(x) == '\n')
            lines++;
      }
      // Measures each segment up to a newline, then the segment after the last newline, and keeps
      // the widest.
      if (lines > 1) {
         endOfLine = item.label.text.indexOf('\n', startText);
         while (endOfLine != -1) {
            if (width < (c = g.getFontMetrics().stringWidth(item.label.text.substring(startText, endOfLine)))) {
               width = c;
            }

            startText = endOfLine + 1;
            endOfLine = item.label.text.indexOf('\n', startText);
         }
         if (width < (c = g.getFontMetrics().stringWidth(item.label.text.substring(startText,
                                                                              item.label.text.length())))) {
            width = c;
         }
      } else {
         width = g.getFontMetrics().stringWidth(item.label.text);
      }

      // The font's point size serves as the line pitch; font metrics height is not used.
      height = g.getFont().getSize();
      int indent = item.label.padding;
      int endText = 0;

      // Without a background colour the box is left unfilled, so the chart shows through.
      if (item.label.background != null) {
         g.setColor(item.label.background);
         g.fillRect(x1, y1, width + indent + indent, height * lines + indent + indent + indent);
      }
      g.setColor(item.label.foreground);

      // lnum numbers the baselines from 1, so line n sits at y1 + indent + height * n. An empty
      // segment only advances lnum, which keeps blank lines in place.
      if (lines > 1) {
         startText = 0;
         endOfLine = item.label.text.indexOf('\n', startText);
         int lnum = 1;
         c = 0;
         while (endOfLine != -1) {
            c = g.getFontMetrics().stringWidth(item.label.text.substring(startText, endOfLine));
            // Alignment 2 centres each line and alignment above 2 right-aligns it. Any other value
            // aligns left. For example, centring a 40 px line in a 100 px box with indent 2 puts
            // it at x1 + 1 + 2 + 50 - 20 = x1 + 33.
            if ((item.label.alignment > 1) && (c > 0)) {
               if (item.label.alignment == 2) {
                  if (item.label.underlined) {
                     g.drawLine(x1 + 1 + indent + ((width / 2) - (c / 2)), y1 + indent + 1 +
                                height * lnum, x1 + 1 + indent + ((width / 2) + (c / 2)),
                                y1 + indent + 1 + height * lnum);
                  }
                  g.drawString(item.label.text.substring(startText, endOfLine), x1 + 1 + indent +
                               ((width / 2) - (c / 2)), y1 + indent + height * lnum++);
               } else {
                  // Right alignment puts the line's right end at x1 + indent + width.
                  if (item.label.underlined) {
                     g.drawLine(x1 + indent + (width - c), y1 + indent + 1 +
                                height * lnum, x1 + 2 + width, y1 + indent + 1 +
                                height * lnum);
                  }
                  g.drawString(item.label.text.substring(startText, endOfLine), x1 + indent +
                               (width - c), y1 + indent + height * lnum++);

               }
            } else {
               // Left alignment starts each line at x1 + indent. The underline sits one pixel
               // below the baseline.
               if (c > 0) {
                  if (item.label.underlined) {
                     g.drawLine(x1 + indent, y1 + indent + 1 + height * lnum, x1 +
                                indent + c, y1 + indent + 1 + height * lnum);
                  }
                  g.drawString(item.label.text.substring(startText, endOfLine), x1 + indent, y1 +
                               indent + height * lnum++);
               } else
                  lnum++;
            }

            startText = endOfLine + 1;
            endOfLine = item.label.text.indexOf('\n', startText);
         }
         // The last segment follows the same alignment rules at the current lnum, which is not
         // advanced again.
         endText = item.label.text.length();
         c = g.getFontMetrics().stringWidth(item.label.text.substring(startText, endText));
         if ((item.label.alignment > 1) && (c > 0)) {
            if (item.label.alignment == 2) {
               if (item.label.underlined) {
                  g.drawLine(x1 + 1 + indent + (width / 2) - (c / 2), y1 + 1 +
                             indent + height * lnum, x1 + 1 + indent +
                             ((width / 2) + (c / 2)), y1 + 1 + indent + height * lnum);
               }
               g.drawString(item.label.text.substring(startText, endText), x1 + 1 + indent +
                            (width / 2) - (c / 2), y1 + indent + height * lnum);
            } else {
               if (item.label.underlined) {
                  g.drawLine(x1 + indent + (width - c), y1 + 1 + indent + height * lnum, x1 +
                             indent + width, y1 + 1 + indent + height * lnum);
               }
               g.drawString(item.label.text.substring(startText, endText), x1 + indent +
                            (width - c), y1 + indent + height * lnum);

            }
         } else {
            if (c > 0) {
               if (item.label.underlined) {
                  g.drawLine(x1 + indent, y1 + 1 + indent + height * lnum, x1 +
                             indent + c, y1 + 1 + indent + height * lnum);
               }

               g.drawString(item.label.text.substring(startText, endText), x1 + indent, y1 + indent +
                            height * lnum);
            }
         }
      }

      else {
         // A single line gets its baseline at y1 + indent + height and always aligns left.
         c = g.getFontMetrics().stringWidth(item.label.text);
         if (c > 0) {
            if (item.label.underlined) {
               g.drawLine(x1 + indent, y1 + 1 + indent + height, x1 + indent + c, y1 +
                          1 + indent + height);

            }
            g.drawString(item.label.text, x1 + indent, y1 + indent + height);
         }
      }
      // A selected label gets a raised 3D frame in selectColor instead of its border. The -1 keeps
      // the frame inside the filled area.
      if (item.hidden) {
         g.setColor(LineDrawer.selectColor);
         g.draw3DRect(x1, y1, width + indent + indent - 1, height * lines +
                      indent + indent + indent - 1, true);
      } else if (item.label.border != null) {
         g.setColor(item.label.border);
         g.drawRect(x1, y1, width + indent + indent - 1, height * lines +
                    indent + indent + indent - 1);
      }
      // The selected flag is set by drag previews: a red frame plus a dot on the top-left corner,
      // which is the point being moved.
      if (selected) {
         g.setColor(LineDrawer.selectColor);

         g.drawRect(x1, y1, width + indent + indent - 1, height * lines +
                    indent + indent + indent - 1);

         g.fillOval(x1 - 3, y1 - 3, 6, 6);
      }

   }

   /**
    * Draws the shaft, then a filled triangle with its tip at (x2, y2). xm and ym are the direction
    * scaled to 5 px. The base lies 10 px back along the shaft and ±5 px across it. For example,
    * with dx 100 and dy 0 the vertices are (x2-10, y2+5), (x2, y2) and (x2-10, y2-5).
    */
   public void drawArrow(Graphics g, int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int size = 5;
      float length;
      float xm, ym;

      g.drawLine(x1, y1, x2, y2);

      // A zero-length arrow has no direction, so the head is skipped, which also avoids dividing
      // by a zero length.
      if (dx == 0 && dy == 0)
         return;

      length = (float) Math.sqrt(java.lang.Math.pow(dx, 2) + Math.pow(dy, 2));
      xm = size * dx / length;
      ym = size * dy / length;
      xPoints[0] = (int) (x2 - 2 * xm - ym);
      yPoints[0] = (int) (y2 - 2 * ym + xm);
      xPoints[1] = x2;
      yPoints[1] = y2;
      xPoints[2] = (int) (x2 - 2 * xm + ym);
      yPoints[2] = (int) (y2 - 2 * ym - xm);

      g.fillPolygon(xPoints, yPoints, 3);
   }

   /**
    * drawRect needs a top-left corner and non-negative sizes, so the corners are put in order
    * first. For example, (50,80)-(10,20) becomes drawRect(10, 20, 40, 60).
    */
   public void drawRectangle(Graphics g, int x1, int y1, int x2, int y2) {
      if (x1 > x2) {
         if (y1 > y2) {
            g.drawRect(x2, y2, x1 - x2, y1 - y2);
         } else
            g.drawRect(x2, y1, x1 - x2, y2 - y1);
      } else if (y1 > y2) {
         g.drawRect(x1, y2, x2 - x1, y1 - y2);
      } else
         g.drawRect(x1, y1, x2 - x1, y2 - y1);
   }

   /**
    * The bounding box is put in order as for rectangles. Which half is drawn depends only on the
    * vertical order: with y1 above y2 the arc spans 180° to 360° (lower half), and otherwise 0° to
    * 180° (upper half).
    */
   public void drawSemicircle(Graphics g, int x1, int y1, int x2, int y2) {
      if (x1 > x2) {
         if (y1 > y2) {
            g.drawArc(x2, y2, x1 - x2, y1 - y2, 0, 180);
         } else
            g.drawArc(x2, y1, x1 - x2, y2 - y1, 180, 180);
      } else if (y1 > y2) {
         g.drawArc(x1, y2, x2 - x1, y1 - y2, 0, 180);
      } else
         g.drawArc(x1, y1, x2 - x1, y2 - y1, 180, 180);
   }

   /**
    * Corners are put in order so that drawOval always gets a top-left corner and a non-negative
    * size.
    */
   public void drawEllipse(Graphics g, int x1, int y1, int x2, int y2) {
      if (x1 > x2) {
         if (y1 > y2) {
            g.drawOval(x2, y2, x1 - x2, y1 - y2);
         } else
            g.drawOval(x2, y1, x1 - x2, y2 - y1);
      } else if (y1 > y2) {
         g.drawOval(x1, y2, x2 - x1, y1 - y2);
      } else
         g.drawOval(x1, y1, x2 - x1, y2 - y1);
   }

   /**
    * Nudges the selected item by one pixel, then recomputes its value or time from the new pixels.
    * Up and Left give -1 and every other key gives +1. The preview is drawn straight onto the
    * screen after the buffer is repainted.
    */
   public void keyPressed(KeyEvent keyEvent) {
      int press = 0;
      if (selectedIndex == -1)
         return;
      Graphics g = canvas.getGraphics();
      g.setColor(LineDrawer.selectColor);
      {

         int eventcode = keyEvent.getKeyCode();
         // Down, Right and L all take the +1 path.
         if (eventcode == KeyEvent.VK_UP || eventcode == KeyEvent.VK_LEFT) {
            press = -1;
         } else
            press = 1;

         // Vertical nudge: types 0, 1 and 10 move both ends, fans move only their end point, and a
         // level moves its line. Other types ignore the key.
         if (eventcode == KeyEvent.VK_UP || eventcode == KeyEvent.VK_DOWN) {
            ChartLine item;
            item = (ChartLine) items.elementAt(selectedIndex);
            switch (item.type) {
               case 0:
               case 1:
               case 10:
                  item.y1 = item.y1 + press;
                  item.y2 = item.y2 + press;
                  // The value range is read back from the moved pixels, so vertical nudges change
                  // the stored values.
                  item.setValueRange(yToValue(item.y1), yToValue(item.y2));
                  canvas.paintBuffer(g);
                  g.drawLine(item.x1, item.y1, item.x2, item.y2);
                  break;
               case 3:
                  item.y2 = item.y2 + press;
                  g.setColor(LineDrawer.selectColor);
                  canvas.paintBuffer(g);
                  drawAngleLines(g, new Point(item.x2, item.y2), true);
                  item.setValueRange(yToValue(item.y1), yToValue(item.y2));
                  break;
               case 4:
                  item.y2 = item.y2 + press;
                  g.setColor(LineDrawer.selectColor);
                  canvas.paintBuffer(g);
                  drawAngleLines(g, new Point(item.x2, item.y2), false);
                  item.setValueRange(yToValue(item.y1), yToValue(item.y2));
                  break;
               case 5: {
                  g.setColor(LineDrawer.selectColor);
                  item.y2 = item.y2 + press;
                  item.setValueRange(yToValue(item.y1), yToValue(item.y2));
                  canvas.paintBuffer(g);
                  int rightEdge = canvas.getRightEdge() - 1;
                  g.drawLine(canvas.getLeftEdge() + 1, item.y2, rightEdge, item.y2);
                  break;
               }
               default:
                  break;
            }
         }
         // Horizontal nudge: types 0, 1 and 10 move both ends and fans move their end. The time
         // range is read from the new pixels through timeAt. Levels and other types ignore the
         // key.
         if (eventcode == KeyEvent.VK_LEFT || eventcode == KeyEvent.VK_RIGHT) {
            ChartLine item;

            item = (ChartLine) items.elementAt(selectedIndex);

            switch (item.type) {
               case 0:
               case 1:
               case 10:
                  item.x1 = item.x1 + press;
                  item.x2 = item.x2 + press;
                  item.setTimeRange(timeAt(item.x1), timeAt(item.x2));
                  canvas.paintBuffer(g);
                  g.drawLine(item.x1, item.y1, item.x2, item.y2);
                  break;
               case 3:
                  item.x2 = item.x2 + press;
                  g.setColor(LineDrawer.selectColor);
                  canvas.paintBuffer(g);
                  drawAngleLines(g, new Point(item.x2, item.y2), true);
                  item.setTimeRange(timeAt(item.x1), timeAt(item.x2));
                  break;
               case 4:
                  item.x2 = item.x2 + press;
                  g.setColor(LineDrawer.selectColor);
                  canvas.paintBuffer(g);
                  drawAngleLines(g, new Point(item.x2, item.y2), false);
                  item.setTimeRange(timeAt(item.x1), timeAt(item.x2));
                  break;
               default:
                  break;
            }
         }
         // L extends a type-0, 1 or 2 item by one pixel at its right-hand end, with the value
         // following the item's value change per pixel. Items with x1 equal to x2 are left alone,
         // which avoids a zero divisor.
         if (eventcode == KeyEvent.VK_L) {
            ChartLine item;
            double slope;

            item = (ChartLine) items.elementAt(selectedIndex);

            if (item.type < 3 && item.x2 != item.x1) {
               // The slope is the value change per pixel from x1 to x2, with its sign flipped so
               // that subtracting it adds the original step.
               slope = (item.valueEnd - item.valueStart) / (item.x2 - item.x1);
               slope = -1 * slope;
               canvas.paintBuffer(g);
               // Left-to-right case: valueStart 10 at x 100 and valueEnd 20 at x 200 give a step
               // of 0.1, so valueEnd becomes 20.1 and x2 becomes 201. The new y2 always uses the
               // linear formula, whatever the chart type.
               if (item.x2 > item.x1) {
                  item.valueEnd -= slope;

                  item.x2 += 1;

                  item.setTimeRange(timeAt(item.x1), timeAt(item.x2));
                  item.y2 = (int) (((canvas.currentScale.maxValue - item.valueEnd) /
                                    (canvas.currentScale.maxValue - canvas.currentScale.minValue)) * canvas.getPlotHeight()) + canvas.getTopMargin();
                  g.drawLine(item.x1, item.y1, item.x2, item.y2);
               } else {
                  // Right-to-left case: x1 is the right-hand end here. For example, valueStart 20
                  // at x 200 and valueEnd 10 at x 100 make valueStart 20.1 and x1 201.
                  item.valueStart -= slope;

                  item.x1 += 1;

                  item.setTimeRange(timeAt(item.x1), timeAt(item.x2));
                  item.y1 = (int) (((canvas.currentScale.maxValue - item.valueStart) /
                                    (canvas.currentScale.maxValue - canvas.currentScale.minValue)) * canvas.getPlotHeight()) + canvas.getTopMargin();
                  g.drawLine(item.x1, item.y1, item.x2, item.y2);
               }

            }
         }
      }
      if (g != null)
         g.dispose();

   }

   /**
    * Later elements shift down when one is removed, so the selection is cleared rather than left
    * pointing at a neighbour.
    */
   public void deleteSelected() {
      if (selectedIndex != -1) {
         items.removeElementAt(selectedIndex);
         selectedIndex = -1;
         canvas.repaint();
      }
   }

   /**
    * Delete removes the selected item and F adds retracement lines. D copies a type-0, 1 or 2 item
    * onto the same pixels and appends the copy. The copy becomes the selection and the original is
    * unmarked.
    */
   public void keyReleased(KeyEvent keyEvent) {
      if (selectedIndex == -1)
         return;
      if (keyEvent.getKeyCode() == KeyEvent.VK_DELETE) {
         deleteSelected();
      } else if (keyEvent.getKeyCode() == KeyEvent.VK_D) {
         ChartLine next, item;
         item = (ChartLine) items.elementAt(selectedIndex);
         // Only types below 3 can be copied; other types ignore D.
         if (item.type < 3) {
            next = new ChartLine(item);
            items.addElement(next);
            selectedIndex = items.indexOf(next);
            item.hidden = false;
            next.hidden = true;
            next.setValueRange(yToValue(next.y1), yToValue(next.y2));

            canvas.repaint();
         }
      } else if (keyEvent.getKeyCode() == KeyEvent.VK_F) {
         addRetraceLines();
      }

   }

   public void keyTyped(KeyEvent keyEvent) {

   }

   public void reset() {
   }

   /**
    * With nothing selected and the canvas tool set to 9, a click inside the plot makes a
    * zero-length text item at that point and opens its editor. This method does not add the item
    * to items.
    */
   public void mouseClicked(MouseEvent e) {
      if (selectedIndex == -1) {
         if (canvas.getSelectedIndex() == 9) {
            Point point0 = e.getPoint();
            ChartLine item = new ChartLine(point0.x, point0.y, point0.x, point0.y);
            item.setType(9);
            // The plot box test includes the left and right edges and the top margin, but excludes
            // the plot bottom row.
            if (point0.x <= canvas.getRightEdge() && point0.x >= canvas.getLeftEdge() &&
                point0.y < canvas.getPlotBottom() && point0.y >= canvas.getTopMargin()) {
               item.setValueRange(yToValue(point0.y), yToValue(point0.y));
               item.setTimeRange(timeAt(point0.x), timeAt(point0.x));
               editItem(item);
            }
         }
      }
   }

   /**
    * ensureModel runs only after setVisible returns.
    */
   public void editItem(ChartLine item) {
      TextStyleDialog dlg;

      dlg = new TextStyleDialog(this, item);
      dlg.setVisible(true);
      dlg.ensureModel();
   }

   /**
    * Euclidean distance in pixels.
    */
   protected double distance(int x1, int y1, int x2, int y2) {
      double d1 = x1 - x2;
      double d2 = y1 - y2;
      return Math.sqrt(d1 * d1 + d2 * d2);
   }

   /**
    * Tests whether coords touch an item's body. Rectangles need a pointer within 2 px of an edge
    * and inside the span along it. Ellipses test their bounding box. Half ellipses test the half
    * of the box nearer y2. Every other type counts as hit when the point lies almost exactly on
    * the segment. The box checks assume x1 ≤ x2, and for types 12 and 13 also y1 ≤ y2;
    * mouseReleased enforces these orders only for types 12 and 13 at creation.
    */
   protected boolean hitTest(ChartLine item, Point coords) {
      // Near a vertical edge only the vertical span is checked, so the horizontal-edge test runs
      // only when the pointer is not near x1 or x2.
      if (item.type == 12) {
         if (Math.abs(coords.x - item.x1) < 2 || Math.abs(coords.x - item.x2) < 2) {
            if (coords.y >= item.y1 && coords.y <= item.y2) {
               return true;
            }
         } else if (Math.abs(coords.y - item.y1) < 2 || Math.abs(coords.y - item.y2) < 2) {
            if (coords.x >= item.x1 && coords.x <= item.x2)
               return true;
         }

      } else if (item.type == 13) {
         if (coords.x >= item.x1 && coords.x <= item.x2) {
            if (coords.y >= item.y1 && coords.y <= item.y2)
               return true;
         }
      } else if (item.type == 14) {
         // Accepts rows from y2 back toward y1 across half the height. For example, y1 100 and y2
         // 160 accept y from 130 to 160.
         if (coords.x >= item.x1 && coords.x <= item.x2) {
            if (item.y2 >= item.y1) {
               int t = item.y2 - coords.y;
               if (t >= 0 && (item.y2 - item.y1) / 2 >= t)
                  return true;
            } else {
               int t = coords.y - item.y2;
               if (t >= 0 && (item.y1 - item.y2) / 2 >= t)
                  return true;
            }
         }
      } else if (Math.abs(
               (distance(item.x1, item.y1, item.x2, item.y2)) - (distance(item.x1, item.y1, coords.x, coords.y)) -
               (distance(item.x2, item.y2, coords.x, coords.y))) < .1)
         return true;
      // For segments the two distances to the ends may exceed the length by less than 0.1 px. For
      // example, on (0,0)-(100,0) the point (50,1) gives 100.02, which hits, and (50,3) gives
      // 100.18, which misses.
      return false;
   }

   /**
    * Returns non-null when coords are on a drag handle. For types 0 and 10 the returned point is
    * the opposite end, which becomes the fixed anchor. For most other types it is the pointer
    * itself or the item's end point. A type-1 hit also sets dragFirstEnd. Types 12, 13 and 14
    * never return a handle.
    */
   protected Point getHandleAt(ChartLine item, Point coords) {
      switch (item.type) {
         case 0:
         case 10:
            // A hit near the start returns the end point, and a hit near the end returns the start
            // point, so the caller always gets the end that stays put.
            if (Math.abs(coords.x - item.x1) < 3 && Math.abs(coords.y - item.y1) < 3) {
               return new Point(item.x2, item.y2);
            }
            if (Math.abs(coords.x - item.x2) < 3 && Math.abs(coords.y - item.y2) < 3) {
               return new Point(item.x1, item.y1);
            }
            break;
         // Grabbing the y1 edge clears dragFirstEnd and grabbing the y2 edge sets it, and
         // mouseReleased uses that to pick the edge to move.
         case 1:
            if (Math.abs(coords.y - item.y1) < 2) {
               dragFirstEnd = false;
               return (coords);
            }
            if (Math.abs(coords.y - item.y2) < 2) {
               dragFirstEnd = true;
               return (coords);
            }
            break;
         case 2:
            if (Math.abs(coords.x - item.x2) < 2) {
               return (coords);
            }
            break;
         case 3:
         case 4:
         case 15:
            if (Math.abs(coords.x - item.x2) < 2 && Math.abs(coords.y - item.y2) < 2) {
               return new Point(item.x2, item.y2);
            }
            break;
         case 5:
            // A level can be grabbed anywhere along its row, whatever the x position.
            if (Math.abs(coords.y - item.y2) < 2) {
               return (coords);
            }
            break;
         case 8:
            // A scale can be grabbed on its y2 row at or to the right of x2, where its lines run.
            if (Math.abs(coords.y - item.y2) < 2) {
               if (item.x2 <= coords.x) {
                  return new Point(item.x2, item.y2);
               }
            }
            break;
         case 9:
            // Labels without a label object can never be grabbed.
            if (item.label != null) {
               // Text is grabbed inside a box label.textWidth wide and label.textHeight high,
               // measured from its top-left corner.
               if (coords.x >= item.x1 && coords.x <= item.x1 + item.label.textWidth) {
                  if (coords.y >= item.y1 && coords.y <= item.y1 + item.label.textHeight) {
                     return (coords);
                  }
               }
            }
            break;
         default:
            break;
      }
      return null;
   }

   /**
    * Starts a gesture. A hit on an item's body selects it for moving, a grabbed handle selects it
    * for resizing, and any other press starts a new drawing from dragStart. Items with flags 1 are
    * never picked. Nothing happens while the canvas is locked or its tool is 99.
    */
   public void mousePressed(MouseEvent e) {
      if (canvas.isLocked())
         return;
      boolean hit = false;
      ChartLine item = null;

      // The first branch handles a non-empty list. The second below handles an empty one.
      if (canvas.getSelectedIndex() != 99 && items != null && items.size() > 0) {
         selectedIndex = -1;
         handlePoint = null;
         // The scan runs only between gestures, while dragStart is null.
         if (canvas != null && dragStart == null) {
            Enumeration enums = items.elements();
            while (enums.hasMoreElements()) {
               item = (ChartLine) enums.nextElement();
               item.hidden = false;
            }
            enums = items.elements();
            Graphics g = canvas.getGraphics();
            // The scan stops at the first hit or handle, leaving item pointing at that match. When
            // nothing matches, item ends on the last element, but the no-match branch does not use
            // it.
            while (enums.hasMoreElements() && !hit && handlePoint == null) {

               item = (ChartLine) enums.nextElement();

               // Items with flags 1 cannot be picked by a press.
               if (item.flags == 1) {
                  continue;
               }

               // Rectangles, ellipses and half ellipses are picked only through their body.
               if (item.type >= 12 && item.type <= 14) {
                  hit = hitTest(item, e.getPoint());

               } else {

                  // Lines and arrows try their body first and then their end handles. Other types
                  // offer only handles.
                  if (item.type == 0 || item.type == 10) {
                     hit = hitTest(item, e.getPoint());
                  }
                  if (!hit)
                     handlePoint = getHandleAt(item, e.getPoint());
               }
            }
            if (hit) {
               selectedIndex = items.indexOf(item);
               item.hidden = true;

               // pressPoint lets mouseReleased treat a release at this exact pixel as a plain
               // click.
               dragStart = new Point(e.getX(), e.getY());
               pressPoint = new Point(dragStart.x, dragStart.y);
               drawItems(canvas.bufferGraphics);
               canvas.restoreBackground(g);
               g.setColor(LineDrawer.selectColor);
               if (item.type == 0) {
                  g.drawLine(item.x1, item.y1, item.x2, item.y2);
               } else if (item.type == 12) {
                  drawRectangle(g, item.x1, item.y1, item.x2, item.y2);
               } else if (item.type == 13) {
                  drawEllipse(g, item.x1, item.y1, item.x2, item.y2);
               } else if (item.type == 14) {
                  drawSemicircle(g, item.x1, item.y1, item.x2, item.y2);
               } else
                  drawArrow(g, item.x1, item.y1, item.x2, item.y2);

            } else if (handlePoint == null) {
               // A new drawing begins only when the canvas has a tool, meaning its index is not
               // -1. Setting drawing makes drawItems repaint the buffer.
               selectedIndex = -1;
               if (canvas.getSelectedIndex() != -1)
                  dragStart = new Point(e.getX(), e.getY());
               drawing = true;
               drawItems(canvas.bufferGraphics);
               canvas.restoreBackground(g);
            } else {
               // dragStart takes the fixed anchor from getHandleAt, and a dot is drawn on the end
               // being dragged.
               dragStart = handlePoint;
               selectedIndex = items.indexOf(item);
               item.hidden = true;

               drawing = true;
               drawItems(canvas.bufferGraphics);
               canvas.restoreBackground(g);
               if (item.type == 0 || item.type == 10) {
                  g.setColor(LineDrawer.selectColor);
                  // The dot goes on whichever end lies within 3 px of the pointer.
                  if (Math.abs(e.getX() - item.x1) < 3 && Math.abs(e.getY() - item.y1) < 3) {
                     g.fillOval(item.x1 - 3, item.y1 - 3, 6, 6);
                  } else {
                     g.fillOval(item.x2 - 3, item.y2 - 3, 6, 6);
                  }
               } else if (item.type == 9) {
                  g.setColor(LineDrawer.selectColor);
                  g.fillOval(item.x1 - 3, item.y1 - 3, 6, 6);
               }
            }
            if (g != null)
               g.dispose();
         }
      }

      else if (canvas.getSelectedIndex() != 99) {
         // With an empty list nothing can match, so this branch always starts a new drawing at the
         // press point. Unlike the first branch, it sets dragStart even when the canvas tool is
         // -1.
         Graphics g = canvas.getGraphics();
         selectedIndex = -1;
         handlePoint = null;
         if (canvas == null) {
            System.out.println("#ERROR# LineDrawer.mousePressed, no parent");
            return;
         }
         Enumeration enums = items.elements();
         while (enums.hasMoreElements()) {
            item = (ChartLine) enums.nextElement();
            item.hidden = false;
         }
         enums = items.elements();
         while (enums.hasMoreElements() && !hit && handlePoint == null) {
            item = (ChartLine) enums.nextElement();
            if (item.flags == 1) {
               continue;

            }

            if (item.type == 0) {
               hit = hitTest(item, e.getPoint());
            }
            if (!hit)
               handlePoint = getHandleAt(item, e.getPoint());
         }
         if (hit) {
            selectedIndex = items.indexOf(item);
            item.hidden = true;

            dragStart = new Point(e.getX(), e.getY());
            drawItems(canvas.bufferGraphics);
            canvas.restoreBackground(g);
            g.setColor(LineDrawer.selectColor);
            if (item.type == 0) {
               g.drawLine(item.x1, item.y1, item.x2, item.y2);
            } else {
               drawArrow(g, item.x1, item.y1, item.x2, item.y2);

            }
         }

         else if (handlePoint == null) {
            selectedIndex = -1;
            dragStart = new Point(e.getX(), e.getY());
            drawing = true;
            drawItems(canvas.bufferGraphics);
            canvas.restoreBackground(g);
         } else {
            dragStart = handlePoint;
            selectedIndex = items.indexOf(item);
            item.hidden = true;

            drawing = true;
            drawItems(canvas.bufferGraphics);
            canvas.restoreBackground(g);
            if (item.type == 0 || item.type == 10) {
               g.setColor(LineDrawer.selectColor);
               if (Math.abs(e.getX() - item.x1) < 3 && Math.abs(e.getY() - item.y1) < 3)
                  g.fillOval(item.x1 - 3, item.y1 - 3, 6, 6);
               else
                  g.fillOval(item.x2 - 3, item.y2 - 3, 6, 6);

            } else if (item.type == 9) {
               g.setColor(LineDrawer.selectColor);
               g.fillOval(item.x1 - 3, item.y1 - 3, 6, 6);

            }
         }
         if (g != null) {
            g.dispose();
         }
      }
   }

   /**
    * Draws vertical lines at sample indexes spaced like the Fibonacci series, starting at the
    * sample under xstart and stopping at the scale's sample count. The offsets from the start are
    * 0, 1, 2, 4, 7, 12, 20, and so on.
    */
   protected void drawTicks(Graphics g, int xstart) {
      int count = 1;
      int count_1 = 0;
      int temp;
      int span = canvas.getTopMargin();
      int height = canvas.getPlotBottom();

      Scale scale = canvas.scaleOf(canvas.activeItems);
      ChartElement element = canvas.elementOf(canvas.activeItems);
      int zeroIndex = element.getMaxIndex();
      // i is used as a sample index: it is compared with getSampleCount and handed to
      // pixelForIndex.
      int i = element.getPixelAt(xstart) + zeroIndex;
      int max = scale.getSampleCount();
      // The loop ends once the index reaches the sample count, so lines never go past the data.
      while (i < max) {
         xstart = canvas.pixelForIndex(i, scale, zeroIndex);
         g.drawLine(xstart, span, xstart, height);

         // advance by the next Fibonacci step: 1, 1, 2, 3, 5, ...
         temp = count;
         count = count_1;
         count_1 = count_1 + temp;
         i = i + count_1;
      }
   }

   /**
    * Draws levels at 0, 23.6, 38.2, 50, 61.8 and 100 percent between y1 and y2, with a value label
    * on each. A NaN startValue marks a preview: the values are then read from the pixels, and
    * otherwise the stored values are used.
    */
   private void drawRetracement(Graphics g, int y1, int y2, double startValue, double endValue) {
      int rightEdge = canvas.getRightEdge() - 1;
      int leftEdge = canvas.getLeftEdge() + 1;
      int y236, y382, y500, y618;

      // On chartType 2 the levels are placed in value space and then mapped through the scale.
      // Every other chart type splits the pixel distance. In the linear case, y1 100 and y2 300
      // give the 23.6% row at 100 + 200 * 0.236 = 147 and the 61.8% row at 223.
      if (canvas.chartType == 2) {
         double yValue1, range;
         if (Double.isNaN(startValue)) {
            yValue1 = yToValue(y1);
            range = yValue1 - yToValue(y2);
         } else {
            yValue1 = startValue;
            range = yValue1 - endValue;
         }
         y236 = canvas.currentScale.valueToPixel(yValue1 - (range * .236), canvas.getPlotHeight()) + canvas.getTopMargin();
         y382 = canvas.currentScale.valueToPixel(yValue1 - (range * .382), canvas.getPlotHeight()) + canvas.getTopMargin();
         y500 = canvas.currentScale.valueToPixel(yValue1 - (range * .5), canvas.getPlotHeight()) + canvas.getTopMargin();
         y618 = canvas.currentScale.valueToPixel(yValue1 - (range * .618), canvas.getPlotHeight()) + canvas.getTopMargin();
      } else {
         y236 = (int) (y1 - ((y1 - y2) * .236));
         y382 = (int) (y1 - ((y1 - y2) * .382));
         y500 = (int) (y1 - ((y1 - y2) * .5));
         y618 = (int) (y1 - ((y1 - y2) * .618));
      }

      g.drawLine(leftEdge, y2, rightEdge, y2);
      g.drawLine(leftEdge, y1, rightEdge, y1);

      // The 23.6, 38.2 and 61.8 rows are grey, the 50 row is black, and the two outer rows keep
      // the caller's colour.
      g.setColor(LineDrawer.gridColor);

      g.drawLine(leftEdge, y236, rightEdge, y236);
      g.drawLine(leftEdge, y382, rightEdge, y382);
      g.drawLine(leftEdge, y618, rightEdge, y618);
      g.setColor(Color.black);

      g.drawLine(leftEdge, y500, rightEdge, y500);

      Color curColor = g.getColor();
      g.setColor(LineDrawer.textColor);
      g.setFont(LineDrawer.smallFont);

      double v0, v236, v382, v500, v618, v100;
      // Stored values are split linearly from start to end. With chartType 2 this matches the
      // rows, which were placed the same way in value space.
      if (Double.isNaN(startValue)) {
         v0 = yToValue(y1);
         v236 = yToValue(y236);
         v382 = yToValue(y382);
         v500 = yToValue(y500);
         v618 = yToValue(y618);
         v100 = yToValue(y2);
      } else {
         v0 = startValue;
         v236 = startValue + ((endValue - startValue) * .236);
         v382 = startValue + ((endValue - startValue) * .382);
         v500 = startValue + ((endValue - startValue) * .5);
         v618 = startValue + ((endValue - startValue) * .618);
         v100 = endValue;
      }
      // Labels sit 2 px above each row at the plot's left edge and use a comma as the decimal
      // separator in the percentages.
      String label = "0% : " + formatLabel(v0);
      int x = canvas.getLeftEdge() + 2;
      g.drawString(label, x, y1 - 2);
      g.drawString("23,6% : " + formatLabel(v236), x, y236 - 2);
      g.drawString("38,2% : " + formatLabel(v382), x, y382 - 2);
      g.drawString("50% : " + formatLabel(v500), x, y500 - 2);
      g.drawString("61,8% : " + formatLabel(v618), x, y618 - 2);
      g.drawString("100% : " + formatLabel(v100), x, y2 - 2);

      g.setColor(curColor);
   }

   /**
    * Fan grid. yint is the pixel distance of 80 value units (100 to 20), at least 1. When that
    * exceeds 200 pixels, the grid switches to 8 units (100 to 92), and diff tells the label which
    * step is in use. On a linear scale, 80 units spread over 250 pixels switch to 8 units, which is
    * 25 pixels.
    */
   protected void drawFanLines(Graphics g, int x1, int y1, int x2, int y2, boolean handle) {
      // diff records which grid step is in use, so the caption can say 80 or 8.
      int diff = 1;
      int yref = canvas.valueToY(100.0, canvas.getScale());
      int yint = (int) Math.abs((double) (canvas.valueToY(20.0, canvas.getScale()) - yref));

      if (yint > 200) {
         yref = canvas.valueToY(100.0, canvas.getScale());
         yint = (int) Math.abs((double) (canvas.valueToY(92.0, canvas.getScale()) - yref));
         diff = 0;
      }
      // The step is kept at least 1 px so that the stepping loops below always move.
      yint = Math.max(yint, 1);

      int top = canvas.getTopMargin();
      int beginx = 0, beginy = 0;

      beginy = y2;
      beginx = x2;
      // The clip is narrowed to the plot interior before any fan line is drawn.
      g.clipRect(canvas.getLeftEdge() + 1, top, canvas.getPlotWidth() - 1, canvas.getPlotHeight() - 1);
      g.fillOval(x2 - 1, y2 - 1, 3, 3);

      // Walks left from the anchor along row y2 in steps of yint, drawing two 45° lines from each
      // point: one up-right toward the anchor's column and one up-left toward the left edge.
      while (beginx > canvas.getLeftEdge()) {
         beginx = beginx - yint;

         int distToStart = x2 - beginx;
         int distToTop = beginx - canvas.getLeftEdge();
         if ((beginy - distToStart) >= top) {
            // The up-right line ends on the anchor's column at a rise equal to the horizontal
            // distance. For example, anchor x 300, beginx 250 and beginy 200 give an end at (300,
            // 150).
            g.drawLine(beginx, beginy, x2, beginy - distToStart);
         } else {
            // When that end would lie above the plot, the line stops on the top row instead, at x
            // = beginx + (beginy - top).
            int dy1 = x2 - top + beginy - distToStart;
            g.drawLine(beginx, beginy, dy1, top);

         }

         if (beginy - distToTop >= top) {
            g.drawLine(beginx, beginy, canvas.getLeftEdge(), beginy - distToTop);
         } else {
            // The up-left line is cut at the top row in the same way, at x = beginx - (beginy -
            // top). distToTop is the distance to the left edge.
            int dy1 = top - beginy + distToTop + canvas.getLeftEdge();
            g.drawLine(beginx, beginy, dy1, top);
         }

      }
      // From the column where the first loop stopped, steps upward in yint rows, drawing the same
      // pair of lines from each row.
      while (beginy > top) {
         beginy = beginy - yint;

         int distToStart = x2 - beginx;
         int distToTop = beginx - canvas.getLeftEdge();
         if ((beginy - distToStart) >= top) {
            g.drawLine(beginx, beginy, x2, beginy - distToStart);
         } else {
            int dy1 = x2 - top + beginy - distToStart;
            g.drawLine(beginx, beginy, dy1, top);
         }

         if (beginy - distToTop >= top) {
            g.drawLine(beginx, beginy, canvas.getLeftEdge(), beginy - distToTop);
         } else {
            int dy1 = top - beginy + distToTop + canvas.getLeftEdge();
            g.drawLine(beginx, beginy, dy1, top);
         }
      }

      // Starts one step below y2 so that the first pass draws from the anchor itself, then climbs
      // the anchor's column to the top.
      beginy = y2 + yint;
      beginx = x2;
      while (beginy > top) {
         beginy = beginy - yint;

         int distToStart = x2 - beginx;
         int distToTop = beginx - canvas.getLeftEdge();
         if ((beginy - distToStart) >= top) {
            g.drawLine(beginx, beginy, x2, beginy - distToStart);
         } else {
            int dy1 = x2 - top + beginy - distToStart;
            g.drawLine(beginx, beginy, dy1, top);

         }

         if (beginy - distToTop >= top) {
            g.drawLine(beginx, beginy, canvas.getLeftEdge(), beginy - distToTop);

         } else {
            int dy1 = top - beginy + distToTop + canvas.getLeftEdge();
            g.drawLine(beginx, beginy, dy1, top);
         }

      }
      // The caption is shown only when handle is true, which is the case for the selected fan and
      // for drag previews.
      if (handle) {
         g.setColor(Color.black);
         g.setFont(LineDrawer.titleFont);
         if (diff != 0) {

            g.drawString("Value diff = 80", canvas.getLeftEdge() + 5, top + 20);
         } else
            g.drawString("Value diff = 8", canvas.getLeftEdge() + 5, top + 20);

      }

   }

   /**
    * Draws nine rays from point0 to the right, with the rise-over-run ratios in the table. pos
    * sends the rays up toward the top margin and otherwise down toward the plot bottom. A ray ends
    * at the right edge when it reaches that edge first, and otherwise it ends on the top or bottom
    * row.
    */
   private void drawAngleLines(Graphics g, Point point0, boolean pos) {
      if (point0.x == -1)
         return;
      int start_x = canvas.getRightEdge() - 1;
      int end_y = 0;
      int current_y = 0;
      int stepHeight = 1;
      double slope;

      // current_y is the vertical room from point0 to the end row, and stepHeight flips the
      // direction of the rise for downward rays.
      if (pos) {
         end_y = canvas.getTopMargin();
         current_y = point0.y - end_y;
         stepHeight = 1;
      } else {
         end_y = canvas.getPlotBottom() - 1;
         current_y = end_y - point0.y;
         stepHeight = -1;
      }
      // Ratio of vertical room to horizontal room. For example, point (100,300), right edge 500
      // and top 100 give 200 / 400 = 0.5.
      slope = current_y / (double) (start_x - point0.x);
      final double[] angles = { 0.131652497, 0.267949192, 0.339454258, 0.493145426,
                                1.000000000, 2.027799402, 2.945905005, 3.732050808,
                                7.595754113 };

      for (int i = 0; i < angles.length; i++) {
         if (slope >= angles[i]) {
            // A ratio no steeper than the room ends at the right edge. In that example the
            // 0.339... ray ends at (500, 300 - 135) = (500, 164).
            g.drawLine(point0.x, point0.y, start_x, (int) (point0.y - (stepHeight * ((start_x - point0.x) * angles[i]))));

         } else {
            // Steeper rays meet the end row first. In that example the 1.0 ray ends at (100 + 200
            // / 1, 100) = (300, 100).
            g.drawLine(point0.x, point0.y, (int) ((current_y / angles[i]) + point0.x), end_y);
         }
      }
   }

   /**
    * Converts a pixel column to the time kept in realStart and realEnd. Intraday scales convert
    * the distance from the left edge directly. Other scales take the sample at that pixel and
    * convert its date with PTLDate.toUnixSeconds.
    */
   protected long timeAt(int pos) {
      long result = 0;
      Scale scale = canvas.scaleOf(canvas.activeItems);
      if (scale instanceof ExtendedScale) {
         result = ((IntradayDateScale) canvas.axisModel).pixelToTime(pos - canvas.getLeftEdge());
      } else {
         int index = canvas.indexAtPixel(pos);
         // A pixel one past the last sample is pulled back onto that last sample, so getNodeAt
         // gets a valid index.
         if (index == scale.getSampleCount())
            index--;
         CalendarDate date = scale.getNodeAt(index);
         result = PTLDate.toUnixSeconds(date);
      }
      return (result);
   }

   /**
    * Sets time and value directly, without touching the pixels. The new place shows after the next
    * updatePositions.
    */
   public void setItemValues(int index, long a, long b, double c, double d) {
      ChartLine line;
      line = (ChartLine) items.elementAt(index);
      line.realStart = a;
      line.realEnd = b;
      line.valueStart = c;
      line.valueEnd = d;
   }

   /**
    * Converts a pixel row to a value through the canvas, and is the inverse that each release uses
    * to store values.
    */
   protected double yToValue(int pos) {
      return (canvas.valueAt(pos));
   }

   /**
    * Ends a gesture. A new drawing becomes a ChartLine when the pointer moved and stayed within
    * bounds. A moved or resized item gets its pixels, times and values updated. A quick second
    * release on a selected text opens its editor. Canvas tool 20 only ends the drag, and tool 99
    * removes temporary items.
    */
   public void mouseReleased(MouseEvent e) {
      if (canvas.isLocked())
         return;

      int sX, sY, endX, endY;
      ChartLine item;

      long currentTimeMillis = System.currentTimeMillis();
      // Releases at 1000 ms and then 1250 ms are 250 ms apart, under the 300 ms limit, so the
      // second one opens the selected text's editor.
      if ((currentTimeMillis - lastClickTime) < 300 && selectedIndex != -1) {
         item = (ChartLine) items.elementAt(selectedIndex);
         if (item.type == 9) {
            editItem(item);
            return;
         }
      }
      // The time is not updated when the editor opens, so a third quick release is compared with
      // the release before it.
      lastClickTime = currentTimeMillis;

      // Tool 20 returns before drawing is cleared, and only dragStart is reset.
      if (canvas.getSelectedIndex() == 20) {
         dragStart = null;
         return;
      } else if (canvas.getSelectedIndex() == 99) {
         // Tool 99 removes the temporary items, and the canvas resets itself.
         removeTemporary();
         canvas.reset();
      } else {
         Graphics g = canvas.getGraphics();

         // A new drawing, since no item is selected.
         if (dragStart != null && selectedIndex == -1) {
            // A release at the press point, or with the text tool, which makes its items on click,
            // adds nothing.
            if ((dragStart.x == e.getX() && dragStart.y == e.getY()) || canvas.getSelectedIndex() == 9) {
               dragStart = null;
            } else {
               // The item takes the press point as its start and the release point as its end,
               // before any reordering.
               item = new ChartLine(dragStart.x, dragStart.y, e.getX(), e.getY());
               // For tools 12 and 13 the corners are ordered left to right and top to bottom,
               // which the box checks in hitTest rely on.
               if (canvas.getSelectedIndex() > 11 && canvas.getSelectedIndex() < 14) {
                  if (item.x1 > item.x2) {
                     int x = item.x2;
                     item.x2 = item.x1;
                     item.x1 = x;
                  }
               }
               if (canvas.getSelectedIndex() == 12 || canvas.getSelectedIndex() == 13) {
                  if (item.y1 > item.y2) {
                     int y = item.y2;
                     item.y2 = item.y1;
                     item.y1 = y;
                  }

               }
               item.setType(canvas.getSelectedIndex());

               // A line drawn right to left has its two ends swapped, so x1 is always the leftmost
               // end.
               if (item.type == 0 && item.x1 > item.x2) {
                  int x = item.x1;
                  int y = item.y1;

                  item.x1 = item.x2;
                  item.y1 = item.y2;
                  item.x2 = x;
                  item.y2 = y;
               }
               boolean after = false;

               // A line or arrow released right of the plot is cut at the right edge along its
               // drag slope. For example, a press at (100,200), a release at (700,100) and a right
               // edge of 601 give x2 600 and y2 = 200 + (int)(-1/6 * 500) = 117.
               if (item.x2 > canvas.getRightEdge() &&
                   (item.type == 0 || item.type == 10)) {
                  after = true;
               }
               // The item is kept only when the release lies within the plot columns, or is cut as
               // above, and the tool is below 16. Otherwise it is dropped, but dragStart is still
               // cleared.
               if ((e.getX() <= canvas.getRightEdge() || after) && e.getX() >= canvas.getLeftEdge() &&
                   canvas.getSelectedIndex() < 16) {
                  if (after) {
                     sX = dragStart.x;
                     sY = dragStart.y;
                     double slope;
                     // The slope comes from the raw press and release points, so the cut keeps the
                     // drawn direction.
                     slope = (e.getY() - sY) / (double) (e.getX() - sX);

                     item.x2 = canvas.getRightEdge() - 1;
                     item.y2 = sY + (int) (slope * (item.x2 - sX));
                     item.setValueRange(yToValue(sY), yToValue(item.y2));
                     item.setTimeRange(timeAt(sX), timeAt(item.x2));
                  } else {
                     item.setValueRange(yToValue(item.y1), yToValue(item.y2));
                     item.setTimeRange(timeAt(item.x1), timeAt(item.x2));
                  }

                  // The new item is drawn into the buffer right away, and restoreBackground then
                  // copies the buffer to the screen.
                  this.items.addElement(item);
                  canvas.bufferGraphics.setColor(colors[item.flags]);
                  switch (canvas.getSelectedIndex()) {
                     case 0:
                        canvas.bufferGraphics.drawLine(item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 1:
                        drawRetracement(canvas.bufferGraphics, item.y1, item.y2, item.valueStart, item.valueEnd);
                        break;
                     case 2:
                        drawTicks(canvas.bufferGraphics, item.x2);
                        break;
                     case 3:
                        drawAngleLines(canvas.bufferGraphics, new Point(item.x2, item.y2), true);
                        break;
                     case 4:
                        drawAngleLines(canvas.bufferGraphics, new Point(item.x2, item.y2), false);
                        break;
                     case 5: {
                        int rightEdge = canvas.getRightEdge() - 1;
                        int leftEdge = canvas.getLeftEdge() + 1;

                        // The label value is read back from the pixel row, as in the stored
                        // valueEnd.
                        Color curColor = canvas.bufferGraphics.getColor();
                        canvas.bufferGraphics.setColor(LineDrawer.textColor);
                        canvas.bufferGraphics.setFont(LineDrawer.smallFont);
                        String text = formatLabel(yToValue(item.y2));
                        canvas.bufferGraphics.drawString(text, canvas.getLeftEdge() + 2, item.y2 - 2);
                        canvas.bufferGraphics.setColor(curColor);
                        canvas.bufferGraphics.drawLine(leftEdge, item.y2, rightEdge, item.y2);
                        break;
                     }
                     // The crosshair is drawn at the release point, which for this tool is the
                     // item's end point.
                     case 6: {
                        int rightEdge = canvas.getRightEdge() - 1;
                        int leftEdge = canvas.getLeftEdge() + 1;
                        canvas.bufferGraphics.drawLine(leftEdge, e.getY(), rightEdge, e.getY());
                        canvas.bufferGraphics.drawLine(e.getX(), canvas.getTopMargin() + 1, e.getX(),
                                                       canvas.getPlotBottom());
                        break;
                     }
                     case 8:
                        drawHorizontalScale(canvas.bufferGraphics, item.y2, item.y1, item.x2,
                                            item.valueStart, item.valueEnd);
                        break;
                     case 10:
                        drawArrow(canvas.bufferGraphics, item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 12:
                        drawRectangle(canvas.bufferGraphics, item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 13:
                        drawEllipse(canvas.bufferGraphics, item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 14:
                        drawSemicircle(canvas.bufferGraphics, item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 15:
                        drawFanLines(canvas.bufferGraphics, item.x1, item.y1, item.x2, item.y2, false);
                        break;
                     default:
                        break;
                  }
               }
               dragStart = null;

               canvas.restoreBackground(g);
            }
         } else if (selectedIndex != -1) {
            // A release at the exact press pixel is a click, so the selected item stays where it
            // was.
            if (pressPoint != null && pressPoint.x == e.getX() && pressPoint.y == e.getY()) {
               dragStart = null;
               handlePoint = null;
               canvas.repaint();

            } else {
               // Moves or resizes the selected item, then clears the gesture and repaints.
               item = (ChartLine) this.items.elementAt(selectedIndex);
               switch (item.type) {
                  case 0:
                     if (handlePoint == null) {
                        // mouseDragged has already shifted the ends and moved dragStart to the
                        // last drag point, so this delta covers only the remaining movement since
                        // that event, and is often zero.
                        sX = item.x1 - (dragStart.x - e.getX());
                        endX = item.x2 - (dragStart.x - e.getX());
                        sY = item.y1 - (dragStart.y - e.getY());
                        endY = item.y2 - (dragStart.y - e.getY());
                        item.setValueRange(yToValue(sY), yToValue(endY));
                        item.setTimeRange(timeAt(sX), timeAt(endX));

                        item.x1 = sX;
                        item.x2 = endX;
                        item.y1 = sY;
                        item.y2 = endY;
                        canvas.bufferGraphics.setColor(LineDrawer.selectColor);
                        canvas.bufferGraphics.drawLine(sX, sY, endX, endY);

                     } else {
                        // handlePoint is the fixed end. If it matches x1, the x2 end follows the
                        // release. Otherwise the x1 end does. The value and time ranges are always
                        // set fixed end first, release point second.
                        if (item.x1 == handlePoint.x && item.y1 == handlePoint.y) {
                           dragStart.x = item.x1;
                           dragStart.y = item.y1;
                           item.x2 = e.getX();
                           item.y2 = e.getY();
                        } else {
                           dragStart.x = item.x2;
                           dragStart.y = item.y2;
                           item.x1 = e.getX();
                           item.y1 = e.getY();
                        }

                        // With the x1 end dragged, this puts the fixed end's value first, so
                        // valueStart then belongs to the x2 end.
                        item.setValueRange(yToValue(dragStart.y), yToValue(e.getY()));
                        item.setTimeRange(timeAt(dragStart.x), timeAt(e.getX()));
                        canvas.bufferGraphics.setColor(LineDrawer.selectColor);
                        canvas.bufferGraphics.drawLine(dragStart.x, dragStart.y, e.getX(),
                                                       e.getY());

                     }
                     break;

                  case 1:
                     // dragFirstEnd, set by getHandleAt, says which edge of the band moves, and
                     // the other edge keeps its value.
                     if (dragFirstEnd) {
                        item.y2 = e.getY();
                        item.setValueRange(yToValue(item.y1), yToValue(item.y2));

                     } else {
                        item.y1 = e.getY();
                        item.setValueRange(yToValue(item.y1), yToValue(item.y2));

                     }
                     drawItems(canvas.bufferGraphics);
                     break;
                  case 2:
                     item.x2 = e.getX();
                     // A tick run has one time, so both ends get the time of its new start column.
                     item.setTimeRange(timeAt(item.x2), timeAt(item.x2));
                     drawItems(canvas.bufferGraphics);
                     break;

                  case 3:
                     // mouseDragged does not change fans, so the end moves by the whole delta from
                     // press to release.
                     sX = item.x2 - (dragStart.x - e.getX());
                     sY = item.y2 - (dragStart.y - e.getY());
                     item.setValueRange(yToValue(item.y1), yToValue(sY));
                     item.setTimeRange(timeAt(item.x1), timeAt(sX));
                     item.x2 = sX;
                     item.y2 = sY;
                     drawItems(canvas.bufferGraphics);
                     break;

                  case 4:
                     sX = item.x2 - (dragStart.x - e.getX());
                     sY = item.y2 - (dragStart.y - e.getY());
                     item.setValueRange(yToValue(item.y1), yToValue(sY));
                     item.setTimeRange(timeAt(item.x1), timeAt(sX));
                     item.x2 = sX;
                     item.y2 = sY;
                     drawItems(canvas.bufferGraphics);
                     break;
                  case 5:
                     // Only y2 and valueEnd change; the level keeps its left-edge position.
                     sY = item.y2 - (dragStart.y - e.getY());
                     item.setValueRange(yToValue(item.y1), yToValue(sY));

                     item.y2 = sY;
                     drawItems(canvas.bufferGraphics);
                     break;
                  case 8:
                     // The scale's end point jumps to the release point, and the time at that
                     // column serves as both start and end.
                     item.x2 = e.getX();
                     item.y2 = e.getY();
                     item.setValueRange(yToValue(item.y1), yToValue(item.y2));
                     item.setTimeRange(timeAt(item.x2), timeAt(item.x2));
                     drawItems(canvas.bufferGraphics);
                     break;

                  case 9:
                     // The box moves by the delta from the grab point, so the offset between
                     // cursor and corner is kept.
                     sX = item.x1 - (dragStart.x - e.getX());
                     sY = item.y1 - (dragStart.y - e.getY());
                     item.setValueRange(yToValue(sY), yToValue(sY));
                     item.setTimeRange(timeAt(sX), timeAt(sX));
                     item.x1 = sX;
                     item.y1 = sY;
                     drawText(canvas.bufferGraphics, item, item.x1, item.y1, false);

                     break;
                  case 10:
                     if (handlePoint == null) {
                        // Arrows move like lines, step by step, since mouseDragged has already
                        // applied most of the shift.
                        sX = item.x1 - (dragStart.x - e.getX());
                        endX = item.x2 - (dragStart.x - e.getX());
                        sY = item.y1 - (dragStart.y - e.getY());
                        endY = item.y2 - (dragStart.y - e.getY());
                        item.setValueRange(yToValue(sY), yToValue(endY));
                        item.setTimeRange(timeAt(sX), timeAt(endX));

                        item.x1 = sX;
                        item.x2 = endX;
                        item.y1 = sY;
                        item.y2 = endY;
                        canvas.bufferGraphics.setColor(LineDrawer.selectColor);
                        drawArrow(canvas.bufferGraphics, sX, sY, endX, endY);
                     } else {
                        // Grabbed at the x2 end, the arrow keeps x1 and moves x2 to the release
                        // point. Grabbed at the x1 end, it moves x1 and keeps the stored end.
                        if (item.x1 == handlePoint.x && item.y1 == handlePoint.y) {
                           dragStart.x = item.x1;
                           dragStart.y = item.y1;
                           item.x2 = e.getX();
                           item.y2 = e.getY();
                           item.setValueRange(yToValue(dragStart.y), yToValue(e.getY()));
                           item.setTimeRange(timeAt(dragStart.x), timeAt(e.getX()));
                           canvas.bufferGraphics.setColor(LineDrawer.selectColor);
                           drawArrow(canvas.bufferGraphics, dragStart.x, dragStart.y, e.getX(),
                                     e.getY());

                        } else {
                           // Here the range keeps x1-then-x2 order, unlike the line case above.
                           item.x1 = e.getX();
                           item.y1 = e.getY();

                           item.setValueRange(yToValue(item.y1), yToValue(item.y2));
                           item.setTimeRange(timeAt(item.x1), timeAt(item.x2));
                           canvas.bufferGraphics.setColor(LineDrawer.selectColor);
                           drawArrow(canvas.bufferGraphics, item.x1, item.y1, item.x2, item.y2);

                        }
                     }
                     break;
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                     if (handlePoint == null) {
                        // Body move for boxes and fans; mouseDragged has already shifted them, as
                        // for lines.
                        sX = item.x1 - (dragStart.x - e.getX());
                        endX = item.x2 - (dragStart.x - e.getX());
                        sY = item.y1 - (dragStart.y - e.getY());
                        endY = item.y2 - (dragStart.y - e.getY());
                        item.setValueRange(yToValue(sY), yToValue(endY));
                        item.setTimeRange(timeAt(sX), timeAt(endX));

                        item.x1 = sX;
                        item.x2 = endX;
                        item.y1 = sY;
                        item.y2 = endY;
                        canvas.bufferGraphics.setColor(LineDrawer.selectColor);
                        switch (item.type) {
                           case 12:
                              drawRectangle(canvas.bufferGraphics, sX, sY, endX, endY);
                              break;
                           case 13:
                              drawEllipse(canvas.bufferGraphics, sX, sY, endX, endY);
                              break;
                           case 14:
                              drawSemicircle(canvas.bufferGraphics, sX, sY, endX, endY);
                              break;
                           case 15:
                              drawFanLines(canvas.bufferGraphics, sX, sY, endX, endY, true);
                              break;
                           default:
                              break;
                        }

                     } else {
                        // A fan always keeps x1 fixed and moves its x2 end. Among these four types
                        // mousePressed finds a handle only for type 15, so boxes reach just the
                        // body-move branch.
                        if (item.x1 == handlePoint.x && item.y1 == handlePoint.y || item.type == 15) {
                           dragStart.x = item.x1;
                           dragStart.y = item.y1;
                           item.x2 = e.getX();
                           item.y2 = e.getY();
                        } else {
                           dragStart.x = item.x2;
                           dragStart.y = item.y2;
                           item.x1 = e.getX();
                           item.y1 = e.getY();
                        }

                        // The range runs from the fixed anchor to the release point, in that
                        // order.
                        item.setValueRange(yToValue(dragStart.y), yToValue(e.getY()));
                        item.setTimeRange(timeAt(dragStart.x), timeAt(e.getX()));
                        canvas.bufferGraphics.setColor(LineDrawer.selectColor);
                        switch (item.type) {
                           case 12:
                              drawRectangle(canvas.bufferGraphics, dragStart.x, dragStart.y, e.getX(),
                                            e.getY());
                              break;
                           case 13:
                              drawEllipse(canvas.bufferGraphics, dragStart.x, dragStart.y, e.getX(),
                                          e.getY());
                              break;
                           case 14:
                              drawSemicircle(canvas.bufferGraphics, dragStart.x, dragStart.y, e.getX(),
                                             e.getY());
                              break;
                           case 15:
                              drawFanLines(canvas.bufferGraphics, dragStart.x, dragStart.y, e.getX(),
                                           e.getY(), false);
                              break;
                           default:
                              break;
                        }

                     }
                     break;
                  default:
                     break;
               }
               // Ends the gesture, so the next press scans for items again.
               dragStart = null;
               handlePoint = null;
               canvas.repaint();
            }
         }
         // Every release except tool 20 and the text-editor shortcut clears drawing. That also
         // covers tool 99, whose branch sits outside this block.
         drawing = false;
         if (g != null)
            g.dispose();

      }
   }

   /**
    * Adds a type-5 level at value. flags picks its colour, the group removeByGroup matches, and
    * how removeTemporary and serialize treat it. tick picks the line style through setWidth. The
    * placeholder 10s passed to the constructor are overwritten below.
    */
   public void addHorizontalLine(double value, int flags, short tick) {
      ChartLine line = new ChartLine(10, 10, 10, 10);

      line.setType(5);
      line.setWidth(tick);
      line.flags = flags;
      line.setValueRange(value, value);
      // Linear placement, whatever the chart type. For example, max 120, min 80, value 100, plot
      // height 400 and top 20 give 0.5 * 400 + 20 = 220.
      line.y2 = (int) (((canvas.currentScale.maxValue - line.valueEnd) /
                        (canvas.currentScale.maxValue - canvas.currentScale.minValue)) *
                       canvas.getPlotHeight()) + canvas.getTopMargin();
      line.y1 = line.y2;
      line.x1 = canvas.getRightEdge() - 1;
      line.x2 = canvas.getLeftEdge() + 1;
      items.addElement(line);
   }

   public void mouseEntered(MouseEvent mouseEvent) {
   }

   public void mouseExited(MouseEvent mouseEvent) {

   }

   /**
    * Draws previews during a drag on the screen graphics, over restoreBackground each time.
    * Nothing is stored for new drawings or handle drags. Body drags of lines, arrows, boxes and
    * fans do shift the item's pixels and move dragStart, so each event adds only its own delta.
    */
   public void mouseDragged(MouseEvent mouseEvent) {
      if (canvas.isLocked())
         return;
      Point point0 = mouseEvent.getPoint();
      ChartLine item;
      Graphics g;
      String text;
      g = canvas.getGraphics();

      // With no selection, the canvas tool picks the preview shape, drawn from dragStart to the
      // pointer.
      if (canvas != null && g != null && selectedIndex == -1) {
         canvas.restoreBackground(g);
         g.setColor(LineDrawer.selectColor);
         switch (canvas.getSelectedIndex()) {
            case 0:
               g.drawLine(dragStart.x, dragStart.y, mouseEvent.getX(), mouseEvent.getY());

               break;
            case 1:
               drawRetracement(g, dragStart.y, mouseEvent.getY(),
                               Double.NaN, Double.NaN);
               break;
            case 2:
               drawTicks(g, mouseEvent.getX());
               break;

            case 3:
               drawAngleLines(g, point0, true);
               break;

            case 4:
               drawAngleLines(g, point0, false);
               break;

            case 5: {
               int rightEdge = canvas.getRightEdge() - 1;
               int leftEdge = canvas.getLeftEdge() + 1;

               g.setFont(LineDrawer.smallFont);
               text = Globals.formatNumber(yToValue(mouseEvent.getY()), 3);
               g.drawString(text, canvas.getLeftEdge() + 2, mouseEvent.getY() - 2);

               g.drawLine(leftEdge, mouseEvent.getY(), rightEdge, mouseEvent.getY());
               break;
            }

            case 6: {
               int rightEdge = canvas.getRightEdge() - 1;

               g.drawLine(canvas.getLeftEdge() + 1, mouseEvent.getY(), rightEdge, mouseEvent.getY());
               g.drawLine(mouseEvent.getX(), canvas.getTopMargin() + 1, mouseEvent.getX(), canvas.getPlotBottom());
               break;
            }

            case 7:
               g.drawLine(mouseEvent.getX(), 0, mouseEvent.getX(), canvas.getPlotBottom() + canvas.bottomMargin);
               break;

            case 8:
               drawHorizontalScale(g, mouseEvent.getY(), dragStart.y, mouseEvent.getX(),
                                   Double.NaN, Double.NaN);
               break;
            case 10:
               drawArrow(g, dragStart.x, dragStart.y, mouseEvent.getX(), mouseEvent.getY());
               break;
            case 12:
               drawRectangle(g, dragStart.x, dragStart.y, mouseEvent.getX(), mouseEvent.getY());
               break;
            case 13:
               drawEllipse(g, dragStart.x, dragStart.y, mouseEvent.getX(), mouseEvent.getY());
               break;
            case 14:
               drawSemicircle(g, dragStart.x, dragStart.y, mouseEvent.getX(), mouseEvent.getY());
               break;
            case 15:
               drawFanLines(g, dragStart.x, dragStart.y, mouseEvent.getX(), mouseEvent.getY(), true);
               break;
            default:
               break;
         }
         // The colour goes back to the first palette entry after the preview.
         g.setColor(colors[0]);
      } else if (selectedIndex != -1) {

         item = (ChartLine) items.elementAt(selectedIndex);

         canvas.restoreBackground(g);
         g.setColor(LineDrawer.selectColor);

         switch (item.type) {
            case 0:
               // A handle drag draws from the fixed end, which equals handlePoint, to the pointer,
               // with a dot under the pointer.
               if (handlePoint != null) {
                  if (item.x1 == handlePoint.x && item.y1 == handlePoint.y) {
                     g.drawLine(item.x1, item.y1, mouseEvent.getX(), mouseEvent.getY());
                  } else
                     g.drawLine(mouseEvent.getX(), mouseEvent.getY(), item.x2, item.y2);
                  g.fillOval(mouseEvent.getX() - 3, mouseEvent.getY() - 3, 6, 6);
               } else {
                  // Shifts both ends by the distance since the last event, then makes this point
                  // the new reference.
                  item.x1 = item.x1 - (dragStart.x - mouseEvent.getX());
                  item.x2 = item.x2 - (dragStart.x - mouseEvent.getX());
                  item.y1 = item.y1 - (dragStart.y - mouseEvent.getY());
                  item.y2 = item.y2 - (dragStart.y - mouseEvent.getY());

                  dragStart.x = mouseEvent.getX();
                  dragStart.y = mouseEvent.getY();
                  g.drawLine(item.x1, item.y1, item.x2, item.y2);
               }
               break;

            case 1: {
               // The band keeps its other edge fixed and follows the pointer with the grabbed
               // edge.
               int begin = item.y1;
               int end = mouseEvent.getY();
               if (!dragFirstEnd) {
                  begin = mouseEvent.getY();
                  end = item.y2;
               }

               drawRetracement(g, begin, end, Double.NaN, Double.NaN);
               break;
            }

            case 2:
               drawTicks(g, mouseEvent.getX());
               break;

            case 3:
               // The fan preview is drawn only while the pointer lies inside the plot.
               if (mouseEvent.getX() <= canvas.getRightEdge() - 1 && mouseEvent.getX() >= canvas.getLeftEdge() &&
                   mouseEvent.getY() < canvas.getPlotBottom() && mouseEvent.getY() >= canvas.getTopMargin()) {
                  drawAngleLines(g, point0, true);
               }
               break;

            case 4:
               if (mouseEvent.getX() <= canvas.getRightEdge() - 1 && mouseEvent.getX() >= canvas.getLeftEdge() &&
                   mouseEvent.getY() < canvas.getPlotBottom() && mouseEvent.getY() >= canvas.getTopMargin()) {
                  drawAngleLines(g, point0, false);
               }
               break;

            case 5: {
               // Level previews show formatNumber's raw three-decimal text, while committed levels
               // use formatLabel.
               int rightEdge = canvas.getRightEdge() - 1;
               int leftEdge = canvas.getLeftEdge() + 1;

               g.setFont(LineDrawer.smallFont);
               text = Globals.formatNumber(yToValue(mouseEvent.getY()), 3);
               g.drawString(text, canvas.getLeftEdge() + 2, mouseEvent.getY() - 2);

               g.drawLine(leftEdge, mouseEvent.getY(), rightEdge, mouseEvent.getY());
               break;
            }

            case 8:
               drawHorizontalScale(g, mouseEvent.getY(), item.y1, mouseEvent.getX(),
                                   Double.NaN, Double.NaN);
               break;

            case 9:
               // Keeps the grab point under the cursor: new corner = pointer - (grab - old
               // corner). For example, a grab at (130,60) on a box at (100,50) with the pointer at
               // (200,90) draws the box at (170,80).
               if (handlePoint != null)
                  drawText(g, item, mouseEvent.getX() - (handlePoint.x - item.x1),
                           mouseEvent.getY() - (handlePoint.y - item.y1), true);
               break;

            case 10:
               // Arrow handle drags work like line handle drags, with arrowheads.
               if (handlePoint != null) {
                  if (item.x1 == handlePoint.x && item.y1 == handlePoint.y)
                     this.drawArrow(g, item.x1, item.y1, mouseEvent.getX(), mouseEvent.getY());
                  else
                     this.drawArrow(g, mouseEvent.getX(), mouseEvent.getY(), item.x2, item.y2);
                  g.fillOval(mouseEvent.getX() - 3, mouseEvent.getY() - 3, 6, 6);
               } else {

                  item.x1 = item.x1 - (dragStart.x - mouseEvent.getX());
                  item.x2 = item.x2 - (dragStart.x - mouseEvent.getX());
                  item.y1 = item.y1 - (dragStart.y - mouseEvent.getY());
                  item.y2 = item.y2 - (dragStart.y - mouseEvent.getY());

                  dragStart.x = mouseEvent.getX();
                  dragStart.y = mouseEvent.getY();
                  this.drawArrow(g, item.x1, item.y1, item.x2, item.y2);
               }
               break;

            case 12:
            case 13:
            case 14:
            case 15:
               // Handle previews keep x1,y1 fixed, which matches how the release resizes a fan.
               if (handlePoint != null) {
                  switch (item.type) {
                     case 12:
                        drawRectangle(g, item.x1, item.y1, mouseEvent.getX(), mouseEvent.getY());
                        break;
                     case 13:
                        drawEllipse(g, item.x1, item.y1, mouseEvent.getX(), mouseEvent.getY());
                        break;
                     case 14:
                        drawSemicircle(g, item.x1, item.y1, mouseEvent.getX(), mouseEvent.getY());
                        break;
                     case 15:
                        drawFanLines(g, item.x1, item.y1, mouseEvent.getX(), mouseEvent.getY(), true);
                        break;
                     default:
                        break;
                  }
               } else {

                  // Body drag: shift both corners by the step since the last event and store them,
                  // then draw the shape.
                  item.x1 = item.x1 - (dragStart.x - mouseEvent.getX());
                  item.x2 = item.x2 - (dragStart.x - mouseEvent.getX());
                  item.y1 = item.y1 - (dragStart.y - mouseEvent.getY());
                  item.y2 = item.y2 - (dragStart.y - mouseEvent.getY());

                  dragStart.x = mouseEvent.getX();
                  dragStart.y = mouseEvent.getY();
                  switch (item.type) {
                     case 12:
                        drawRectangle(g, item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 13:
                        drawEllipse(g, item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 14:
                        drawSemicircle(g, item.x1, item.y1, item.x2, item.y2);
                        break;
                     case 15:
                        drawFanLines(g, item.x1, item.y1, item.x2, item.y2, true);
                        break;
                     default:
                        break;
                  }
               }
               break;

            default:
               break;
         }
      }

      if (g != null)
         g.dispose();

   }

   /**
    * Gives cursor feedback over the selected item only. Shape-like types show a hand over the body
    * and a move cursor over a handle. Other types show a hand over a handle. Anywhere else,
    * including when nothing is selected, the default cursor is set.
    */
   public void mouseMoved(MouseEvent mouseEvent) {
      boolean b = true;

      // An empty list clears a stale selection, so elementAt below is never called on nothing.
      if (items.size() == 0) {
         selectedIndex = -1;
      }
      if (selectedIndex != -1) {
         ChartLine item;
         item = (ChartLine) items.elementAt(selectedIndex);

         mouseEvent.getX();
         mouseEvent.getY();
         switch (item.type) {
            case 0:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
               // The body test comes first, so a point that is both on the body and on a handle
               // shows the hand cursor.
               if (hitTest(item, mouseEvent.getPoint())) {
                  canvas.setCursor(handCursor);
                  b = false;
               } else if ((getHandleAt(item, mouseEvent.getPoint())) != null) {
                  canvas.setCursor(moveCursor);
                  b = false;
               }
               break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
               if ((getHandleAt(item, mouseEvent.getPoint())) != null) {
                  canvas.setCursor(handCursor);
                  b = false;
               }
               break;
            default:
               break;
         }
      }
      // b is still true when no cursor was set above, and then the default cursor is restored.
      if (b) {
         Graphics g = canvas.getGraphics();
         if (g != null) {
            Enumeration e = items.elements();
            found = false;
            while (e.hasMoreElements() && !found) {
               ChartLine item = (ChartLine) e.nextElement();
               switch (item.type) {
                  default:
                     break;
               }
            }
            canvas.setCursor(defaultCursor);
         }
         if (g != null)
            g.dispose();
      }
   }

   /**
    * Walks backward so that removing an element does not skip the one after it. Because && binds
    * tighter than ||, it removes every flags-0 item, plus any item with flags above 1 and a type
    * below 7. For example, flags 2 with type 5 is removed, while flags 2 with type 9 and every
    * flags-1 item stay.
    */
   public void removeTemporary() {
      ChartLine item;

      for (int x = items.size() - 1; x >= 0; x--) {
         item = (ChartLine) items.elementAt(x);
         if (item.flags == 0 || item.flags > 1 && item.type < 7 && item.type != 11)
            items.removeElementAt(x);
      }
   }

   /**
    * Removes every item whose flags equal tag, walking backward, and repaints only when something
    * was removed. It returns whether anything was removed.
    */
   public boolean removeByGroup(int tag) {
      int x;
      boolean result = false;
      ChartLine item;

      for (x = items.size() - 1; x >= 0; x--) {
         item = (ChartLine) items.elementAt(x);
         if (item.flags == tag) {
            items.removeElementAt(x);
            result = true;
         }
      }

      if (result) {

         canvas.paintBuffer((Graphics) null);
         canvas.requestRepaint();
      }
      return (result);
   }

   /**
    * Removes type-11 items whose x2 equals index, walking backward, without repainting. It returns
    * whether any were removed.
    */
   public boolean removeByTag(int index) {
      boolean result = false;
      ChartLine item;

      for (int x = items.size() - 1; x >= 0; x--) {
         item = (ChartLine) items.elementAt(x);
         if (item.type == 11 && item.x2 == index) {
            items.removeElementAt(x);
            result = true;
         }
      }
      return (result);

   }

   /**
    * Appends one type-11 marker for each of the data.count entries. The column comes from
    * findIndexAt plus leftAxisWidth. The value is the scale value at the index from
    * findFirstMatch. The row comes from currentScale, or from secondaryScale when currentScale is
    * null. weight keeps the entry's position and text keeps its label.
    */
   public void addMarkers(ChartData data, int size) {
      ChartLine item;
      int y1 = 0;
      int index = 0;

      for (int x = 0; x < data.count; x++) {
         index = canvas.axisModel.findIndexAt(data.items[x].value, data.items[x].timestamp, canvas.plotWidth,
                                              canvas.getScale(),
                                              canvas.getRightEdge(), true);

         int postIndex = canvas.axisModel.findFirstMatch(data.items[x].value, data.items[x].timestamp, canvas.plotWidth,
                                                           canvas.getScale(),
                                                           canvas.getRightEdge());
         // The value comes from the index findFirstMatch returns, which is separate from the
         // column lookup above.
         double value = canvas.getScale().getValueAt(postIndex);

         if (canvas.currentScale == null) {
            y1 = canvas.valueToY(value, canvas.getScale(), canvas.secondaryScale);
         } else {
            y1 = canvas.valueToY(value, canvas.getScale(), canvas.currentScale);
         }

         // A marker found on screen gets its pixel column and value.
         if (index != -1) {
            index += canvas.leftAxisWidth;

            item = new ChartLine(index, y1, size, x);
            item.type = 11;
            item.realStart = data.items[x].timestamp;
            item.valueStart = value;
         } else {
            // A marker off screen gets -1 pixels and a -1 value, so updatePositions fetches its
            // value once it comes into view.
            item = new ChartLine(-1, -1, size, x);
            item.type = 11;
            item.realStart = data.items[x].timestamp;
            item.valueStart = -1;
         }
         item.weight = x;
         item.text = data.items[x].label;
         items.addElement(item);
      }
   }

   /**
    * Adds a type-0 line from pixel ends, storing the times and values read back from them. An
    * existing type-0 line with the same flags, times and values, compared exactly with ==, blocks
    * the add.
    */
   public void addItem(int x1, int y1, int x2, int y2, int flags) {
      ChartLine old_item, item;
      boolean add = true;

      item = new ChartLine(x1, y1, x2, y2);
      item.flags = flags;
      item.setType(0);
      item.realStart = timeAt(x1);
      item.realEnd = timeAt(x2);
      item.valueStart = yToValue(y1);
      item.valueEnd = yToValue(y2);

      // The duplicate check compares derived times and values, not pixels, so two pixel pairs that
      // map to the same samples count as one line.
      for (int x = 0; x < items.size(); x++) {
         old_item = (ChartLine) items.elementAt(x);
         if (old_item.type == 0 && old_item.flags == flags && old_item.realStart == item.realStart &&
             old_item.realEnd == item.realEnd && old_item.valueStart == item.valueStart &&
             old_item.valueEnd == item.valueEnd) {
            add = false;
            break;
         }
      }
      if (add) {
         items.addElement(item);

      }
   }

   /**
    * Snaps the selected item onto the data series. A line has both ends moved to the sample under
    * each end pixel and takes that sample's date and value. A fan snaps only its end. The item is
    * then drawn in selectColor into the buffer.
    */
   public void redrawSelected() {
      if (selectedIndex == -1)
         return;

      ChartLine item = (ChartLine) items.elementAt(selectedIndex);
      long tmp;
      CalendarDate date;
      int startX, endX;

      Graphics g = canvas.getGraphics();

      if (item.type == 0) {
         // realStart and realEnd are put in time order, and both are replaced further down.
         if (item.realStart > item.realEnd) {
            tmp = item.realEnd;
            item.realEnd = item.realStart;
            item.realStart = tmp;
         }
         Scale scale = canvas.scaleOf(canvas.activeItems);
         ChartElement element = canvas.elementOf(canvas.activeItems);

         // Converts the x1 pixel to a sample index, then takes the date and the series value at
         // that index as the new start.
         startX = element.getPixelAt(item.x1) + element.getMaxIndex();
         date = scale.getNodeAt(startX);
         item.valueStart = scale.getValueAt(startX);
         item.realStart = PTLDate.toUnixSeconds(date);
         item.x1 = canvas.pixelOfDate(date, scale, element.getMaxIndex());
         item.y1 = canvas.valueToY(item.valueStart, scale);

         canvas.axisModel.getStartTime();
         canvas.axisModel.getEndTime();
         endX = element.getPixelAt(item.x2) + element.getMaxIndex();

         date = scale.getNodeAt(endX);
         item.valueEnd = scale.getValueAt(endX);
         item.realEnd = PTLDate.toUnixSeconds(date);
         item.x2 = canvas.pixelOfDate(date, scale, element.getMaxIndex());
         item.y2 = canvas.valueToY(item.valueEnd, scale);

         canvas.paintBuffer(g);
         canvas.bufferGraphics.setColor(LineDrawer.selectColor);
         canvas.bufferGraphics.drawLine(item.x1, item.y1, item.x2, item.y2);

      } else if (item.type == 3 || item.type == 4) {
         // A fan's start is left as it is, and only its end is snapped.
         Scale scale = canvas.scaleOf(canvas.activeItems);
         ChartElement element = canvas.elementOf(canvas.activeItems);

         canvas.axisModel.getStartTime();
         canvas.axisModel.getEndTime();
         // The end pixel becomes a sample index, the same way as for lines.
         endX = element.getPixelAt(item.x2) + element.getMaxIndex();

         date = scale.getNodeAt(endX);
         item.valueEnd = scale.getValueAt(endX);
         item.realEnd = PTLDate.toUnixSeconds(date);
         item.x2 = canvas.pixelOfDate(date, scale, element.getMaxIndex());
         item.y2 = canvas.valueToY(item.valueEnd, scale);

         canvas.paintBuffer(g);
         canvas.bufferGraphics.setColor(LineDrawer.selectColor);
         if (item.type == 3)
            drawAngleLines(canvas.bufferGraphics, new Point(item.x2, item.y2), true);
         else
            drawAngleLines(canvas.bufferGraphics, new Point(item.x2, item.y2), false);
      }

      if (g != null)
         g.dispose();
   }

   /**
    * Draws nine rows splitting yEnd to yBegin into eight equal parts, each from xEnd to the right
    * edge, with right-aligned value labels. NaN values mark a preview whose labels are read from
    * pixels. Otherwise row i is labelled startValue + (endValue - startValue) * i / 8.
    */
   private void drawHorizontalScale(Graphics g, int yBegin, int yEnd, int xEnd, double startValue, double endValue) {
      int pos;
      double increment;
      double yStart;

      int rightEdge = canvas.getRightEdge() - 1;

      g.setFont(LineDrawer.smallFont);

      Color curColor = g.getColor();
      g.setColor(LineDrawer.textColor);

      // On chartType 2 the rows are evenly spaced in value, so their pixel spacing follows the
      // scale.
      if (canvas.chartType == 2) {
         if (Double.isNaN(startValue)) {
            yStart = yToValue(yEnd);
            increment = (yStart - yToValue(yBegin)) / 8.0;
         } else {
            yStart = startValue;
            increment = (yStart - endValue) / 8.0;
         }

         double val;
         for (int i = 0; i < 9; i++) {
            pos = canvas.currentScale.valueToPixel(yStart - (increment * i), canvas.getPlotHeight()) +
                  canvas.getTopMargin();
            String text = "";
            if (Double.isNaN(startValue)) {
               val = yToValue(pos);
               text = formatLabel(val);
            } else {
               // Stored values are split in eighths: with start 100 and end 108, row 3 shows 103.
               val = startValue + (endValue - startValue) * (i * .125);
               text = formatLabel(val);
            }
            // Right-aligned: each label ends 2 px before the right edge and sits 2 px above its
            // row.
            g.drawString(text, rightEdge - 2 - g.getFontMetrics().stringWidth(text), pos - 2);
         }
         g.setColor(curColor);
         // Labels use textColor, and the rows are drawn afterwards in the caller's colour.
         for (int i = 0; i < 9; i++) {
            pos = canvas.currentScale.valueToPixel(yStart - (increment * i), canvas.getPlotHeight()) +
                  canvas.getTopMargin();
            g.drawLine(xEnd, pos, rightEdge, pos);
         }
      } else {
         // Linear case: yEnd 100 and yBegin 260 give rows every 20 px, at 100, 120 and so on up to
         // 260.
         increment = (yBegin - yEnd) / 8.0;
         for (int i = 0; i < 9; i++) {
            pos = (int) (yEnd + (i * increment));
            String text = "";
            double val;
            if (Double.isNaN(startValue)) {
               val = yToValue(pos);
               text = formatLabel(val);
            } else {
               val = startValue + (endValue - startValue) * (i * .125);
               text = formatLabel(val);
            }
            g.drawString(text, rightEdge - 2 - g.getFontMetrics().stringWidth(text), pos - 2);

         }
         g.setColor(curColor);
         for (int i = 0; i < 9; i++) {
            g.drawLine(xEnd, (int) (yEnd + (i * increment)), rightEdge, (int) (yEnd + (i * increment)));
         }
      }
   }

   /**
    * From the selected type-0 line, adds three flags-7 lines from its left end. Their slopes are
    * 38.2%, 50% and 61.8% of the line's slope. Each runs to the plot's right column, or ends where
    * it crosses the top or bottom row. addItem skips any that already exist.
    */
   public void addRetraceLines() {
      if (selectedIndex == -1)
         return;
      ChartLine item = (ChartLine) items.elementAt(selectedIndex);

      if (item.type == 0) {
         int right = canvas.leftAxisWidth + canvas.getPlotWidth() - 1;
         int top = canvas.getTopMargin();
         int bottom = canvas.getPlotBottom() - 1;
         int x1, x2, y1, y2;
         double slope;

         // The ends are taken left to right, so the lines always start at the leftmost point.
         if (item.x1 > item.x2) {
            x1 = item.x2;
            x2 = item.x1;
            y1 = item.y2;
            y2 = item.y1;
         } else {
            x1 = item.x1;
            x2 = item.x2;
            y1 = item.y1;
            y2 = item.y2;
         }
         // The slope is the upward rise per pixel, positive for a rising line. For example,
         // (100,300) to (200,200) gives 1.
         slope = (double) (y1 - y2) / (double) (x2 - x1);

         canvas.bufferGraphics.setColor(LineDrawer.selectColor);

         int spread = y1 - y2;

         // Row at the right column for the 38.2% line. In that example, with the right column at
         // 600, it is 300 - 500 * 0.382 = 109.
         int fy = (int) (y1 - ((right - x1) * (slope) * .382));

         // With top at 120, row 109 is above the plot, so the line stops on the top row at x =
         // (300 - 120) / 0.382 + 100 = 571.
         if (fy < top) {
            addItem(x1, y1, (int) ((y1 - top) / (slope * .382) + x1), top, 7);

         } else if (fy > bottom) {
            addItem(x1, y1, (int) ((y1 - bottom) / (slope * .382) + x1), bottom, 7);
         } else
            addItem(x1, y1, right, fy, 7);

         // The 50% and 61.8% lines are clipped the same way as the 38.2% line.
         int fy2 = (int) (y1 - ((right - x1) * slope * .5));
         if (fy2 < top) {
            addItem(x1, y1, (int) ((y1 - top) / (slope * .5) + x1), top, 7);

         } else if (fy2 > bottom) {
            addItem(x1, y1, (int) ((y1 - bottom) / (slope * .5) + x1), bottom, 7);
         } else
            addItem(x1, y1, right, fy2, 7);

         int fy3 = (int) (y1 - ((right - x1) * slope * .618));
         if (fy3 < top) {
            addItem(x1, y1, (int) ((y1 - top) / (slope * .618) + x1), top, 7);

         } else if (fy3 > bottom) {
            addItem(x1, y1, (int) ((y1 - bottom) / (slope * .618) + x1), bottom, 7);
         } else
            addItem(x1, y1, right, fy3, 7);

         // The canvas repaints from its buffer after the new lines are added.
         Graphics g = canvas.getGraphics();
         canvas.paintBuffer(g);
         g.dispose();

      }
   }
}
