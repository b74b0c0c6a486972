package app.chart;

/**
 * A marker of a StandardChart.
 */
public class ChartMarker {
}
