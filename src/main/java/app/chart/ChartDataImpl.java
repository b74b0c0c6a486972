/*
 * Holds one chart's price history as Quote points and the Tick series built from them, and answers
 * range queries over that history. A history answer from the protocol listener replaces both
 * arrays under the lock and is then passed on to an optional downstream listener, which also
 * receives exceptions and network-load notices. Most index getters return NaN or null for any
 * index outside series. The highest and lowest helpers fold a start and count window through those
 * getters, so a window that runs past the end still returns a value. trimInvalidTail and
 * appendSeries resize both arrays together to keep them aligned, and release drops every
 * reference.
 */
package app.chart;

import app.data.PTLListener;
import app.data.Tick;
import app.data.model.CalendarDate;
import app.data.model.HistoryAnswer;
import app.data.model.ProtocolMessage;
import app.data.model.Quote;

/**
 * Keeps price points and ticks as parallel arrays. Most getters read series[i].raw, and only
 * getVolume falls back to points. getHighestHigh is the largest highPrice and getLowestLow the
 * smallest closePrice.
 */
public class ChartDataImpl implements StatisticalScale, PTLListener
{
	protected PTLListener listener;
	protected Quote[] points;
	protected Tick[] series;
	public boolean loaded = false;

	/**
	 * Only release and PTLAnswerReceived take this lock when they swap arrays; every getter reads
	 * the arrays without it.
	 */
	private Object lock = new Object();

	/**
	 * getHighest and getLowest begin their window here.
	 */
	public int startIndex = 0;

	public ChartDataImpl()
	{
		this(null);
	}

	public ChartDataImpl(PTLListener listener)
	{
		this.listener = listener;
	}

	public boolean isComplete()
	{
		return loaded;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	// Entfernt den letzten Eintrag, wenn dessen Wert NaN ist
	public void trimInvalidTail()
	{
		// series must be set. Only one trailing entry is removed per call.
		int lastEntry = series.length - 1;
		if (lastEntry >= 0 && Double.isNaN(series[lastEntry].raw.nominalValue)) {
			Tick[] temp = series;
			// With 5 entries and a NaN value in the last one, both arrays shrink to 4, and the
			// first 4 entries keep their places.
			series = new Tick[lastEntry];
			if (points != null) {
				Quote[] temp2 = points;
				points = new Quote[lastEntry];
				// points must hold at least lastEntry entries, or arraycopy throws.
				System.arraycopy(temp2, 0, points, 0, points.length);
				temp2 = null;
			}
			System.arraycopy(temp, 0, series, 0, series.length);
			temp = null;
		}
	}

	public void appendSeries(Tick[] newSeries, Quote[] newPoints)
	{
		// With 3 existing entries and 2 new ones, both arrays grow to 5 and the new entries fill
		// indices 3 and 4.
		int l = series.length + newSeries.length;
		Tick[] temp = series;
		series = new Tick[l];
		// When points is null, newPoints is not read. Otherwise it must be non-null and must fit
		// in the space left after the old points.
		if (points != null) {
			Quote[] temp2 = points;
			points = new Quote[l];
			System.arraycopy(temp2, 0, points, 0, temp2.length);
			System.arraycopy(newPoints, 0, points, temp2.length, newPoints.length);
		}
		System.arraycopy(temp, 0, series, 0, temp.length);
		System.arraycopy(newSeries, 0, series, temp.length, newSeries.length);
		newPoints = null;
		temp = null;
	}

	public Tick[] getSeries() { return series; }

	public void setSeries(Tick[] series)
	{
		this.series = series;
	}

	public Quote[] getPoints()
	{
		return points;
	}

	public void setData(Quote[] points, Tick[] series)
	{
		this.points = points;
		this.series = series;
	}

	public void setStartIndex(int s)
	{
		startIndex = s;
	}

	public void release()
	{
		try
		{
			synchronized(lock)
			{
				series = null;
				points = null;
				listener = null;
			}
			// A second call finds lock null, and synchronized then throws a NullPointerException,
			// which the catch absorbs.
			lock = null;
		}
		catch (RuntimeException e)
		{
			// lock kann bereits null sein
		}
	}

	public void setListener(PTLListener l)
	{
		listener = l;
	}

	public void PTLAnswerReceived(ProtocolMessage resp)
	{
		try
		{
			// Any message number other than 54 is dropped without being forwarded.
			switch(resp.getMagicNumber())
			{
				case 54: // Antwort mit Kursdaten
					synchronized(lock)
					{
						points = ((HistoryAnswer) resp).entries;
						// series is rebuilt from the new points inside the same lock, so the two
						// arrays are swapped together.
						series = Tick.fromRawArray(points);
					}
					// The downstream listener is called after the lock has been released.
					if(listener != null)
					{
						listener.PTLAnswerReceived(resp);
					}
					break;

				default:
					break;
			}
		}
		catch(Exception e)
		{
		}
	}

	public void handleException(Exception ex)
	{
		if(listener != null) listener.handleException(ex);
	}

	public void loadedFromNetwork(int part_start, int part_end)
	{
		if(listener != null) listener.loadedFromNetwork(part_start, part_end);
	}

	public double getHighest()
	{
		if(series == null) return Double.NaN;
		// Passing the full length as the count from startIndex reads past the end. For example,
		// startIndex 2 and length 5 read indices 2 to 6, and indices 5 and 6 give NaN.
		return getHighestHigh(startIndex, series.length);
	}

	public double getHighAt(int start,int count)
	{
		return getHighestHigh(start,count);
	}

	public double getLowest()
	{
		if(series == null) return Double.NaN;
		return getLowestLow(startIndex, series.length);
	}

	public double getLowAt(int start, int count)
	{
		return getLowestLow(start,count);
	}

	public Tick[] getSeriesArray()
	{
	    return series;
	}

	public int getSampleCount()
	{
		if(series != null) return series.length;
		return 0;
	}

	public double getFirstValue()
	{
		return getValueAt(0);
	}

	public double getLastValue()
	{
		// An empty or null series gives index -1 and therefore NaN.
		return getValueAt(getSampleCount() - 1);
	}

	public double getValueAt(int index)
	{
		if(series == null || index < 0 || index >= series.length) return Double.NaN;
		return series[index].price;
	}

	public CalendarDate getFirstNode()
	{
		return getNodeAt(0);
	}

	public CalendarDate getLastNode()
	{
		return getNodeAt(getSampleCount() - 1);
	}

	public CalendarDate getNodeAt(int index)
	{
		if(series == null || index < 0 || index >= series.length) return null;
		return series[index].security;
	}

	public double getFirstHigh()
	{
		return getHigh(0);
	}

	public double getLastHigh()
	{
		return getHigh(getSampleCount() - 1);
	}

	public double getHigh(int index)
	{
		Quote v = getPointObject(index);
		if(v != null) return v.highPrice;
		return Double.NaN;
	}

	public double getHighestHigh(int start,int count)
	{
		double max = Double.NaN;
		for(int i = 0; i < count; i++) {
			double value=getHigh(start+i);
			// NaN > max is false, so a NaN from an out-of-range index never replaces a real
			// maximum. A NaN only survives while no real value has been seen.
			if(Double.isNaN(max) || value>max)
				max = value;
		}
		return max;
	}

	public double getLowestHigh(int start, int count)
	{
		double min = Double.NaN;
		for(int i = 0; i < count; i++)
		{
			double value = getHigh(start + i);
			if(Double.isNaN(min) || value<min)
				min = value;
		}
		return min;
	}

	public double getFirstLow()
	{
		return getLow(0);
	}

	/**
	 * getLastLow, getLastOpen and getLastClose read series.length directly and need series to be
	 * set.
	 */
	public double getLastLow()
	{
		return getLow(series.length - 1);
	}

	public double getLow(int index)
	{
		Quote v = getPointObject(index);
		// Lows are read from closePrice.
		if(v != null) return v.closePrice;
		return Double.NaN;
	}

	public double getHighestLow(int start, int count)
	{
		double max = Double.NaN;
		for(int i = 0; i < count; i++) {
			double value=getLow(start+i);
			if(Double.isNaN(max) || value>max)
				max = value;
		}
		return max;
	}

	public double getLowestLow(int start, int count)
	{
		double min = Double.NaN;
		for(int i = 0; i < count; i++)
		{
			double value = getLow(start + i);
			if(Double.isNaN(min) || value<min)
				min = value;
		}
		return min;
	}

	public double getFirstOpen()
	{
		return getOpen(0);
	}

	public double getLastOpen()
	{
		return getOpen(series.length - 1);
	}

	public double getOpen(int index)
	{
		Quote v = getPointObject(index);
		// Opens are read from averagePrice.
		if(v != null) return v.averagePrice;
		return Double.NaN;
	}

	public double getHighestOpen(int start, int count)
	{
		double max= Double.NaN;
		for(int i= 0; i < count; i++)
		{
			double value= getOpen(start + i);
			if(Double.isNaN(max) || value > max)
				max = value;
		}
		return max;
	}

	public double getLowestOpen(int start, int count)
	{
		double min = Double.NaN;
		for(int i = 0; i < count; i++)
		{
			double value = getOpen(start + i);
			if(Double.isNaN(min) || value < min)
				min = value;
		}
		return min;
	}

	public double getFirstClose()
	{
		return getClose(0);
	}

	public double getLastClose()
	{
		return getClose(series.length - 1);
	}

	public double getClose(int index)
	{
		Quote v = getPointObject(index);
		if(v != null) return v.nominalValue;
		return Double.NaN;
	}

	public double getHighestClose(int start, int count)
	{
		double max = Double.NaN;
		for(int i = 0; i < count; i++)
		{
			double value = getClose(start + i);
			if(Double.isNaN(max)||value>max)
				max = value;
		}
		return max;
	}

	public double getLowestClose(int start, int count)
	{
		double min = Double.NaN;
		for(int i = 0; i < count; i++)
		{
			double value = getClose(start + i);
			if(Double.isNaN(min) || value<min)
				min = value;
		}
		return min;
	}

	public String toString()
	{
		// -1 marks an array that is null.
		return "ChartDataImpl[" + (points == null ? -1 : points.length) + ", " + (series == null ? -1 : series.length) + "]";
	}

	protected Quote getPointObject(int index)
	{
		// Bounds are checked only against series, so this returns null when series is null even if
		// points is set.
		if(series == null || index >= series.length || index < 0)
		{
			return null;
		}
		return series[index].raw;
	}

	public double getFirstVolume()
	{
	   return getVolume(0);
	}

	public double getLastVolume()
	{
	  // Uses the length of points, which must be set, while getVolume reads series first.
	  return getVolume(points.length - 1);
	}

	public double getVolume(int index)
	{
		if (series != null && index >= 0 && index < series.length)
		{
			// Volume is read from openPrice.
			return series[index].raw.openPrice;
		}
		else if (points != null && index >= 0 && index < points.length)
		{
			return points[index].openPrice;
		}
		else
		{
			return Double.NaN;
		}
	}

	public double getHighestVolume(int start,int count)
	{
		double max = Double.NaN;
		if (points != null || series != null)
		{
			for(int i = 0; i < count; i++)
			{
				double value = getVolume(start + i);
				// The extra NaN test means a NaN is never kept, even as the first value. NaN comes
				// back only when no index in the window holds a real volume.
				if((Double.isNaN(max) || value>max) &&
						!Double.isNaN(value))
					max = value;
			}
		}
		return max;
	}

	public double getLowestVolume(int start, int count)
	{
		double min = Double.NaN;
		if (points != null || series != null)
		{
			for(int i = 0; i < count; i++)
			{
				double value = getVolume(start + i);
				if((Double.isNaN(min) || value<min) &&
					!Double.isNaN(value))
					min = value;
			}
		}
		return min;
	}
}
