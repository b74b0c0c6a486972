package isg.lib;

import java.awt.Color;
import java.awt.Font;

/**
 * Settings for the <CODE>NewsPanel</CODE>.<BR>
 * The settings-attributes define
 * colors, fonts, number of rows, column width and the news-url.
 */
public class NewsSettings
{	public Color[] GridBGColors = { Color.white, TSSettings.alternateRowColor };
	/**
	 * GridBGColors above is cycled by row number. NumOfRows also sizes the history, and
	 * NewsPollUpdatePeriod in seconds gives both the poll interval and maxage.
	 */
	public Color GridLineColor = Color.black;
	public Color GridHeaderTextColor = Color.black;
	public Color GridHeaderBGColor = TSSettings.alternateRowColor;
	public Color GridTextColor = Color.black;
	public Color GridBGColor = Color.white;
	
	public Font HeaderTextFont = new Font("Helvetica", Font.BOLD, 10);
	public Font TextFont = new Font("Helvetica", Font.PLAIN, 10);
	
	/**
	 * Number of rows for the <CODE>NewsPanel</CODE>.
	 */
	public int NumOfRows = 25;

	/**
	 * Array for each column of the <CODE>NewsPanel</CODE> containing the width. 
	 */
	public int[] ColumnsWidthArray = { 80, 365 }; 

	/**
	 * Url to get news.
	 */
	public String NewsURL;  // no default
	
	/**
	 * Seconds to poll updated news, if they are exist.
	 */
	public int NewsPollUpdatePeriod = 15; 
}
