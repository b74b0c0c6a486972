/*
 * Holds one chart line in two coordinate systems: pixel endpoints x1/y1 to x2/y2, and real
 * endpoints, where realStart/realEnd are long X positions and valueStart/valueEnd are double
 * values. The public constructor and the setters fill only the real side, and the package
 * constructor fills only the pixels. toString prints both sides.
 */
package app.chart;

/**
 * Chart component used to draw lines.
 */
public class ChartLine {
	int x1, x2, y1, y2;
	int weight;
	public int type = 3;
	public int flags = 0;
	short width = 0;
	boolean hidden = false;
	public long realStart, realEnd; // real X positions
	public double valueStart, valueEnd; // real values
	String text = null;
	public TextLabel label = null; // label properties

	public ChartLine(long real_x1, long real_x2, double value_y1, double value_y2) {
		realStart = real_x1;
		realEnd = real_x2;
		valueStart = value_y1;
		valueEnd = value_y2;
	}

	ChartLine(int X1, int Y1, int X2, int Y2) {
		x1 = X1;
		x2 = X2;
		y1 = Y1;
		y2 = Y2;
	}

	/**
	 * Copies the pixel and real endpoints, the hidden flag and the type, and moves both pixel Y
	 * values up by 3. Width, weight, flags, text and label keep their defaults.
	 */
	ChartLine(ChartLine aLine) {
		x1 = aLine.x1;
		x2 = aLine.x2;
		realStart = aLine.realStart;
		realEnd = aLine.realEnd;
		y1 = aLine.y1 - 3;
		y2 = aLine.y2 - 3;
		valueStart = aLine.valueStart;
		valueEnd = aLine.valueEnd;
		hidden = aLine.hidden;
		type = aLine.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public void setTimeRange(long realStart, long realEnd) {
		this.realStart = realStart;
		this.realEnd = realEnd;
	}

	public void setValueRange(double valueStart, double valueEnd) {
		this.valueStart = valueStart;
		this.valueEnd = valueEnd;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("[Line, typ:").append(type).append("coords: ").append(x1).append(", ").append(y1).append(" -> ").append(x2).append(", ").append(y2).append(";  real: ").append(
				realStart).append(",").append(valueStart).append(" -> ").append(realEnd).append(",").append(valueEnd).append("]");
		return str.toString();
	}
}
