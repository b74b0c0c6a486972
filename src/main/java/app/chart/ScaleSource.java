/*
 * Marker interface for chart elements; it adds no members of its own.
 */
package app.chart;

public interface ScaleSource extends ChartElement {
}
