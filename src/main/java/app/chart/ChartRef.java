/*
 * Pairs a series with a category as a comparable key. Two references are equal only when both
 * fields are non-null and equal to the other's fields. hashCode computes 31*seriesHash +
 * categoryHash, taking 0 for a null field.
 */
package app.chart;

/**
 * Reference to a series and a category of a chart.
 */
public class ChartRef {
	public ChartElement series;

	public Scale category;

	private int cachedHash;

	public ChartRef() {
	}

	public ChartRef(ChartElement series, Scale category) {
		this.series = series;
		this.category = category;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ChartRef))
			return false;
		ChartRef ref = (ChartRef) obj;
		if (series == null || !series.equals(ref.series))
			return false;
		if (category == null || !category.equals(ref.category))
			return false;

		return true;
	}

	public int hashCode() {
		int result = series == null ? 0 : series.hashCode();
		return 31 * result + (category == null ? 0 : category.hashCode());
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("Chart [");
		buffer.append(series).append(", ").append(category).append("]");
		return buffer.toString();
	}
}
