package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import app.Globals;
import isg.f.indicator.Indicator;

/*
 * Diese Klasse berechnet die Teilstriche und Beschriftungen, die entlang einer Skala gezeichnet werden,
 * und zeichnet sie.
 */

public class Scale2 {

	// Skalaende, Anzeigeskalaende u.a. (Hinweis: _v=visible, NaN wenn ungueltig)
	/** Höchster Wert auf der Skala */
	public double maxValue = Double.NaN;
	/** Niedrigster Wert auf der Skala */
	public double minValue = Double.NaN;
	/** Schrittweite auf der Skala, in der die Teilstrichbeschriftungen gezeichnet werden */
	public double step = Double.NaN;
	/** Zuletzt gesetztes Skalenmaximum, Grundlage der Schrittweite, wenn min >= max */
	protected double range;
	/** Anzahl der Nachkommastellen der Beschriftung */
	protected int digits;
	/** Wenn true, werden die Skalengrenzen nicht neu berechnet */
	protected boolean fixed_boundaries;
	/** Suffix der Beschriftung, z.B. " %" */
	protected String suffix = "";

	/** Die y-Position des zuletzt beschrifteten Teilstrichs, -1 wenn noch keiner */
	public int last_y = -1;
	/** Jeder x. Teilstrich wird ausgelassen */
	public int label_every_xth;

	/** 0 = normal, 1 = Werte werden in Prozent von total dargestellt */
	public int percentMode = 0;
	/** Basiswert der Skala; zu Beginn 0 */
	public double baseValue = 0;

	protected int round_mode = 0;

	/** Mindestwert fuer das Skalenmaximum */
	public double upper_limit = Double.NaN;

	/** Farbe der zusaetzlichen Linien neben den senkrechten Achsen */
	public Color zeroLineColor;

	/** Wenn true, beginnt die Skala bei 0 */
	public boolean logScale = false;
	/** Gibt an, ob der Wert in Prozentform angezeigt werden soll, z.B. "45 %" */
	public boolean show_percent = false;

	// Farben
	/** Beschriftungsfarbe bzw. Farbe der senkrechten Achsenlinien */
	public Color labelColor, tickColor = null;

	/** Schriftart der Beschriftungen */
	public Font labelFont;

	/** Farbe des Achsenstrichs */
	public Color axisColor;

	/** Hintergrundfarbe des Skalenbereichs */
	public Color gridFillColor = null;

	/** Vordefinierte Teilstrichwerte, werden bei festen Skalengrenzen verwendet */
	public double[] tick_labels = null;

	/** Wenn true, werden Teilstriche und Gitterlinien gezeichnet, sonst die obere und untere Randlinie */
	public boolean draw_grid = true;

	public Scale2(Color axisColor, Color labelColor, Font labelFont, int label_len) {
		this.axisColor = axisColor;
		this.labelColor = labelColor;
		this.labelFont = labelFont;
		this.tickLength = label_len;

		gridFillColor = null;
	}

	/** Konstruktor, der die Farbwerte eines anderen Objekts benutzt */
	public Scale2(Scale2 ref) {
		this(ref.axisColor, ref.labelColor, ref.labelFont, ref.tickLength);
		gridFillColor = ref.gridFillColor;
		zeroLineColor = ref.zeroLineColor;
	}

	public void setFixedBoundaries(boolean v) {
		fixed_boundaries = v;
	}

	public void setTicks(double _max, double _min, double _step) {
		range = _max;
		step = _step;
		maxValue = _max;
		minValue = _min;
		// The tiny addition keeps a step stored just below its decimal value, such as 0.29999...,
		// from losing a digit in the truncating casts below. The nudged value also stays in
		// step.
		step += 1.0E-13;

		// Nachkommastellen der Schrittweite bestimmen (hoechstens 4)
		double frac=(Math.abs(step) - (int)Math.abs(step))*10000;
		frac=((long)(frac))/10000.0;

		digits=0;
		// Counts the decimal places of the step, at most 4, by shifting one digit per pass and
		// truncating to four places. Example: step 0.25 passes through 0.25, 2.5 and 25.0, so
		// digits is 2.
		while (frac!=(int)frac) {
			digits++;
			frac=(frac*10.0+1.0E-13)*10000;
			frac=((long)(frac))/10000.0;
			if (digits>3) {
				break;
			}
		}

		// This is the number of steps plus 3, so the skip test in the drawScale loop is not
		// reached within one pass. Example: max 10, min 0 and step 5 give 1 + 3 = 4, because the
		// nudged step puts the quotient just under 2. Ticks 0, 5 and 10 then use i = 1 to 3.
		if (step!=0) label_every_xth = (int)((maxValue-minValue)/step)+3;
		else label_every_xth=1;
		// Nicht 0, wird beim Zeichnen als Divisor verwendet
		if (label_every_xth<1) label_every_xth=1;
	}

	/**
	 * Moves the value one unit of the last kept digit outward, then cuts back to that digit, so
	 * the result lies beyond the value. Example: 12.34 with 1 digit gives 12.4 for top and 12.3
	 * otherwise. With _digits of 0 or less the value is returned unchanged.
	 */
	public double roundTo(double value,double _digits,boolean top) {
		int sign=1;
		double fac=Math.pow(10,_digits);
		if (!top) sign=-1;

		double ret=value;
		if (_digits>0) {
			ret=value + sign/fac;
			if (top) ret=Math.floor(ret*fac)/fac;
			else ret=Math.ceil(ret*fac)/fac;
		}
		return ret;
	}

	public void computeScale(double max, double min, int yn0) {
		calcScale(max, min, 1, yn0);
	}

	/**
	 * With fixed boundaries, maxValue, minValue and step keep their values. NaN input falls back to 0
	 * to 10 in steps of 5. Setting max and min to 9 and 1 keeps the edge checks below from
	 * widening that range.
	 */
	public void calcScale(double max, double min, int round_mode, int yn0) {

		if ((fixed_boundaries)) return;

		if (Double.isNaN(max) || Double.isNaN(min)) {
			max=9;min=1;
			maxValue = 10;
			minValue = 0;
			step = 5;
		}
		else {
			if(min >= max) {
				// With equal or reversed bounds the step comes from range, the maximum given to
				// the last setTicks call, not from the data. The 0.99 and 1.01 factors leave a
				// margin. Example: step 1 and max = min = 5 give ends 6 and 4.
				step = ScaleMath.niceNumber(range/40.0/round_mode);
				maxValue=step*Math.ceil(max/(step*0.99));
				minValue=step*Math.floor(min/(step*1.01));
			}
			else {
				double dmax=roundTo(max,digits,true)/round_mode;
				double dmin=roundTo(min,digits,false)/round_mode;

				// The third argument is yn0/42 in integer division, e.g. 7 for 300.
				step = ScaleMath.tickStep(dmax, dmin, (int)(yn0/42),digits);

				// Null kommt ins Spiel
				if (min < 0 && max > 0) {
					// Walking out from 0 keeps 0 on a tick. step must be positive here, or these
					// loops never end.
					if (digits<=0) {
						maxValue=0;minValue=0;
						while (maxValue < max) maxValue += step;
						while (minValue > min) minValue -= step;
					} else {
						maxValue = roundTo(max,digits,true);
						// The minimum sits yn0/42 + 2 steps below the rounded maximum, e.g. 9
						// steps for yn0 = 300.
						minValue = maxValue - ((int)(yn0/42)+2)*step;
					}
				}
				else {
					maxValue=step*Math.ceil(max/step);
					minValue=step*Math.floor(min/step);
				}
			}
		}

		// A data extreme lying exactly on a scale end gets one more step of room. A minimum of 0
		// stays the bottom.
		if (maxValue == max) maxValue += step;
		if ((minValue == min) && (min != 0)) minValue -= step;
		if (!Double.isNaN(upper_limit)) {
			// Voreingestellten max. Wert nicht unterschreiten, die Skala dann in 4 Schritte teilen
			if (maxValue < upper_limit) {
				maxValue = upper_limit;

				int pixels=4;
				// Uses the data minimum min, not minValue, and truncates to whole steps of at least
				// 1. Example: upper_limit 100 and min 0 give step 26 and minValue -4.
				step = (int)((maxValue - (min - pixels))/pixels);
				if (step < 1) step = 1;
				minValue = maxValue - (double)(pixels*step);
			}
		}
		// setTicks recomputes digits and label_every_xth from the final ends. It also stores maxValue
		// as range for the next min >= max case.
		setTicks(maxValue,minValue,step);
	}

	// Breite der Skala fuer die Charts in items berechnen
	public int calcWidth(double max, double min, int width_am_pixeln, ItemList items, int yn0, double lower_limit, double upper_limit) {
		if (yn0 < 80) yn0 = 85;
		int begin_index=items.first().series.getMaxIndex();
		double hi,lo;
		ChartRef chart_item = items.first();
		FontMetrics fontmetric = Globals.toolkit.getFontMetrics(labelFont);

		while (chart_item != null && chart_item.category != null && chart_item.series.countItems()==0) {
			Scale chart_desc = chart_item.category;
			if (logScale) {
				// The category is cast to StatisticalScale, so categories reaching this branch
				// must implement it.
				hi = ((StatisticalScale)chart_desc).getHighestVolume(begin_index, chart_item.series.getLength() + 1);
				lo = 0;
			} else if (chart_item.series.countItems()==0 && !(chart_desc instanceof Indicator) &&
			(chart_item.series.getCurrentIndex()==2 || chart_item.series.getCurrentIndex()==4
			|| chart_item.series.getCurrentIndex()==5 || chart_item.series.getCurrentIndex()==7
			|| chart_item.series.getCurrentIndex()==13)) {
				int last_position = chart_item.series.getMaxIndex();
				int num_pos= chart_item.series.getStart()-last_position;
				// In ChartDataImpl, getHighestClose returns the largest and getLowestClose the smallest
				// nominal value, so hi and lo come out in the right order.
				hi = ((StatisticalScale)chart_desc).getHighestClose(last_position, num_pos);
				lo = ((StatisticalScale)chart_desc).getLowestClose(last_position, num_pos);
			} else {
				hi=chart_desc.getHighAt(begin_index,chart_item.series.getLength() + 1);
				lo=chart_desc.getLowAt(begin_index,chart_item.series.getLength() + 1);
			}

			// A NaN max or min takes the first item's value. Later items only widen the range.
			if (Double.isNaN(max) || max<hi) max=hi;
			if (Double.isNaN(min) || min>lo) min=lo;
			chart_item = items.next();
		}

		// The limits widen the range only when both are set.
		if(!Double.isNaN(lower_limit) && !Double.isNaN(upper_limit)) {
			min = Math.min(lower_limit, min);
			max = Math.max(upper_limit, max);
		}

		String max0, min0;
		int m1, m2;
		if (!Double.isNaN(max) && !Double.isNaN(min)) {
			// An all-zero range has no span, so a fixed 0 to 1 scale is used instead.
			if (max == min && min == 0 && !fixed_boundaries) {
				max=maxValue=1;minValue = 0; step = 1;
				digits=0;
				label_every_xth=3;
			}
			else {
				if (logScale) {
					min = 0;
					minValue = 0;
					digits=0;
					computeScale(max, min, yn0);
					// computeScale may move the bottom below 0, e.g. through upper_limit, so it is
					// pinned back to 0.
					minValue = 0;
				} else {
					if(!fixed_boundaries) calcDigits(max, min);
					computeScale(max, min, yn0);
				}

				// Beschriftung fuer die berechneten Skalenenden
				if (!Double.isNaN(maxValue) && !Double.isNaN(minValue)) {
					// The width is measured on the labels of the scale ends, which is what
					// drawScale prints, not on the raw data.
					max = maxValue;
					min = minValue;
				}
			}
			if (percentMode == 1) {
				// A total of NaN or 0 makes fac NaN or infinite. digits is raised to 2 only for
				// this label and then restored.
				double fac = 100.0/total;
				int round=digits;
				digits=2;
				max0 = formatNumber(max*fac,2) + " %";
				digits=round;
			} else max0 = formatNumber(max,2);
			m1 = fontmetric.stringWidth(max0);
			if (percentMode == 1) {
				double fac = 100.0/total;
				min0 = formatNumber(min*fac,2) + " %";
			} else min0 = formatNumber(min,2);
			m2 = fontmetric.stringWidth(min0);
			if (m2 > m1) m1 = m2;
			m1+=tickLength+5;
		}
		else {
			// max oder min sind NaN
			max0 = formatNumber((double)99,2);
			min0 = formatNumber((double)1,2);

			m1 = fontmetric.stringWidth(max0);
			m2 = fontmetric.stringWidth(min0);
			if (m2 > m1) m1 = m2;

			m1+=tickLength+5;
		}

		return m1;
	}

	/** Länge der Teilstriche */
	public int tickLength;

	/** Bezugswert fuer die Prozentdarstellung */
	public double total = Double.NaN;

	/**
	 * eigentliche_breite is the height minus top and bottom, the pixel span the values map onto.
	 * Invalid bounds fall back to 1 to 9.
	 */
	public void drawScale(Graphics g, int width, int height, int offset_left, int offset_right, int top, int bottom, double max, double min, boolean bLeft) {
		int paintWidth = width-offset_left-offset_right;

		// Position des rechten senkrechten Strichs
		int line_pos = width-offset_right;

		int eigentliche_breite = height-top-bottom;

		if (Double.isNaN(max) || Double.isNaN(min) || max < min) {
			max=9;min=1;
		}
		if (axisColor != null) {
			g.setColor(axisColor);
			if (bLeft) {
				if ((gridFillColor != null)) {
					g.setColor(gridFillColor);
					g.fillRect(0,top,offset_left,eigentliche_breite);
					g.setColor(axisColor);
					g.drawRect(0,top,offset_left,eigentliche_breite);
				}
			} else {
				if (gridFillColor != null) {
					g.setColor(gridFillColor);
					g.fillRect(line_pos,top,width,eigentliche_breite);
					g.setColor(axisColor);
					g.drawRect(line_pos,top,width,eigentliche_breite);
				}
			}
		}

		if (!Double.isNaN(max) && !Double.isNaN(min) && max >= min) {
			g.setFont(labelFont);
			FontMetrics fontmetric = g.getFontMetrics();
			double span = max-min;
			if (max == min && min == 0 && !fixed_boundaries) {
				max=maxValue=1;minValue = 0; step = 1;
				digits=0;
				label_every_xth=3;
			}
			else {
				if (logScale) {
					minValue = 0;
					digits=0;
					computeScale(max, 0, eigentliche_breite);
					minValue = 0;
				} else {
					// With fixed boundaries, the stored maxValue, minValue and step are drawn as they
					// are.
					if (!fixed_boundaries) {
						calcDigits(max, min);
						computeScale(max, min, eigentliche_breite);
					}
				}
			}

			// Randlinien oben und unten
			if(!draw_grid) {
				if (axisColor != null) {
					g.drawLine(offset_left, top, width-offset_right, top); //obere Achse
					g.drawLine(offset_left, top+eigentliche_breite, width-offset_right, top+eigentliche_breite); //untere Achse
				}
			}
			if (tickColor != null) g.setColor(tickColor);
			g.drawLine(offset_left, top, offset_left, eigentliche_breite+top); //linke Achse
			g.drawLine(width-offset_right, top, width-offset_right, eigentliche_breite+top); //rechte Achse

			int i=1;
			String temp_string;
			int m1;

			// Predefined values are used only together with fixed boundaries. last_y keeps its
			// value between calls and is set only when a label is drawn.
			if (tick_labels != null && fixed_boundaries) {
				for (int x=0;x<tick_labels.length;x++) {
					double pos=tick_labels[x];
					int pos_v = valueToPixel(pos, eigentliche_breite)+top;
					if (axisColor != null) {
						if (draw_grid) {
							if ((Math.abs(last_y-pos_v) > 15) || (last_y == -1)) {
								g.setColor(axisColor);
								if (bLeft) g.drawLine(offset_left, pos_v, offset_left-tickLength, pos_v);
								else g.drawLine(width-offset_right, pos_v, width-offset_right+tickLength, pos_v);
								g.drawLine(offset_left,pos_v, width-offset_right, pos_v);
							}
						}
					}
					if (labelColor != null) {
						temp_string = formatLabel((double)pos);
						m1 = fontmetric.stringWidth(temp_string);
						g.setColor(labelColor);
						// With a background colour, the label at minValue and any label on the top
						// edge are left out. Labels closer than 15 pixels to the last one are
						// dropped.
						if ((pos != minValue || gridFillColor == null)
						&& (pos_v != top || gridFillColor == null)
						&& ((Math.abs(last_y-pos_v) > 15) || (last_y == -1))) {
							last_y = pos_v;
							// Left labels end 2 pixels before the axis. The +4 moves the baseline
							// down so the text sits about level with the tick.
							if (bLeft) g.drawString(temp_string, offset_left - 2 - m1, pos_v + 4);
							else g.drawString(temp_string, width - offset_right + 2, pos_v + 4);
						}
					}
				}
			} else {
				// The half-step allowance keeps the top tick despite rounding in the repeated
				// additions.
				for (double wert=minValue; wert <= maxValue+step/2; wert += step) {
					// Ticks whose running number i is a multiple of label_every_xth get neither
					// line nor label.
					if (i++%label_every_xth != 0) {
						int pos_v = valueToPixel(wert,eigentliche_breite)+top;
						if (axisColor != null) {
							if (draw_grid) {
								// Grid lines need only 3 pixels of spacing, while labels need at
								// least the font size.
								if ((Math.abs(last_y-pos_v) > 3) || (last_y == -1)) {
									g.setColor(axisColor);
									if (bLeft) g.drawLine(offset_left, pos_v, offset_left-tickLength, pos_v);
									else g.drawLine(width-offset_right, pos_v, width-offset_right+tickLength, pos_v);
									g.drawLine(offset_left,pos_v, width-offset_right, pos_v);
								}
							}
						}
						if (labelColor != null) {
							if (percentMode == 1) {
								double fac = 100.0/total;
								int round=digits;
								digits=2;
								temp_string = formatLabel(wert*fac) + " %";
								digits=round;
							} else {
								temp_string = formatLabel((double)wert);
							}
							m1 = fontmetric.stringWidth(temp_string);
							g.setColor(labelColor);
							if ((wert != minValue || gridFillColor == null)
							&& (pos_v != top || gridFillColor == null)
							&& ((Math.abs(last_y-pos_v) > g.getFont().getSize()) || (last_y == -1))) {
								last_y = pos_v;
								if (bLeft) g.drawString(temp_string, offset_left - 2 - m1, pos_v + 4);
								else g.drawString(temp_string, width - offset_right + 2, pos_v + 4);
							}
						}
					}
				}
			}

			if(zeroLineColor != null) {
				g.setColor(zeroLineColor);
				if(bLeft) {
					// These lines run one pixel outside both axes.
					g.drawLine(offset_left-1, top, offset_left-1, top+eigentliche_breite);  //linke Achse
					g.drawLine(width-offset_right+1, top, width-offset_right+1, top+eigentliche_breite); //rechte Achse
				} else {
					g.drawLine(width-offset_right+1, top, width-offset_right+1, top+eigentliche_breite); //rechte Achse
					g.drawLine(offset_left-1, top, offset_left-1, top+eigentliche_breite);  //linke Achse
				}
			}
		}
		else System.out.println("Falsche oder nicht passende Werte in Scale.printScale, maxValue="+max+", minValue="+min);
	}

	/**
	 * Gibt hier nur einen Hinweis aus; vorgesehen fuer Unterklassen.
	 */
	public void drawBenchmarkScale(Graphics g, int width, int height, int offset_left, int offset_right, int top, int bottom, ItemList items, boolean bLeft, int yn0) {
		System.out.println("Nur fuer BenchmarkScale vorgesehen!");
	}

	/**
	 * Formatiert den Wert mit der angegebenen Anzahl Nachkommastellen.
	 */
	public String formatValue(double wert, int digits) {
		return Globals.formatNumber(wert,digits);
	}

	/**
	 * Formatiert einen Wert fuer die Teilstrichbeschriftung.
	 */
	public String formatLabel(double s) {
		return formatNumber(s,0);
	}

	/**
	 * Formatiert einen Skalenwert; bei Schrittweiten ab 1000 in T bzw. M.
	 */
	public String formatNumber(double s, int digits2) {
		int digits_act = Math.max(digits2, digits);
		if (show_percent) suffix=" %";
		else suffix="";
		if (step < 1000) {
			return Globals.formatNumber(s,digits_act) + suffix;
		} else {
			if (s == 0) return "0" + suffix;
			String temp_v;
			if (step<1000000) {
				temp_v = Globals.formatNumber(s/1000,digits_act) + "T" + suffix;
			} else {
				temp_v = Globals.formatNumber(s/1000000,digits_act) + "M" + suffix;
			}
			return temp_v;
		}
	}

	/**
	 * The mapping is linear: maxValue maps to 0 and minValue to eigentliche_breite. Values outside the
	 * scale land outside that span, and NaN gives -1. Example: maxValue 10, minValue 0, span 200 and
	 * value 2.5 give 150.
	 */
	public int valueToPixel(double value, int eigentliche_breite) {
		// Rechnet einen Wert in die y-Position in Pixeln um
		if (Double.isNaN(value)) return -1;
		int y_v;
		// Dieser Zweig ist abgeschaltet
		if (logScale && false) {
			if (value > maxValue) y_v=(int)(((double)(1/(maxValue-minValue)))*eigentliche_breite);
			else y_v = (int)((((maxValue-value)/(maxValue-minValue)))*eigentliche_breite);
		} else {
			y_v = (int)(((maxValue-value)/(maxValue-minValue))*eigentliche_breite);
		}
		return y_v;

	}

	/**
	 * Negative results are clamped to 0. Logarithmic scales always use 0.
	 */
	protected void calcDigits(double le, double ri) {
		if (logScale) {
			digits=0;
		} else {
			// Anzahl Dezimaldigits aus der Groessenordnung der Spanne
			digits=-(int)(Math.floor(Math.log(le-ri)/ScaleMath.LN10)-1);
			if (digits<0) digits=0;
		}
	}

	public String toString() {
		return "Scale[" + maxValue + " - " + minValue + "]";
	}
}
