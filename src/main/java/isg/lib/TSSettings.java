package isg.lib;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * Public style fields, read when the panel and table are built. Only NumberOfRows is read again
 * later, by applyNumRows, so it is the only field whose later changes take effect.
 */
public class TSSettings  {

	static final Color alternateRowColor = new Color( 238, 238, 238 );

	/**
	 * The background color of a column header.
	 * Default value is Color.white
	 */
	public Color HeaderBGColor = Color.white;
	/**
	 * The text color of a column header.
	 * Default value is Color.black
	 */
	public Color HeaderFGColor = Color.black;
	/**
	 * The text font of a column header.
	 * Default value is Font("Helvetica", 1, 10)
	 */
	public Font HeaderTextFont = new Font("Helvetica", Font.BOLD, 10);

	/**
	 * The background color of the grid part (i.e not the header)
	 * Default is Color.white
	 */
	public Color GridBGColor = Color.white;
	/**
	 * Handed to GridView.setAlternateColors for the table rows.
	 */
	public Color[] GridBGColors = { Color.white, alternateRowColor };
	/**
	 * The text color of the grid part (i.e. not the header)
	 * Default is Color.black
	 */
	public Color GridFGColors = Color.black;
	public Color GridLineColor = Color.black;
	/**
	 * The text font of the grid part (i.e not the header)
	 * Default is Font("Helvetica", 1, 10)
	 */
	public Font GridTextFont = new Font("Helvetica", Font.BOLD, 10);

	/** If no data is available then this value is drawn instead. */
	public String NA	 	 = "";
	/** The number of rows. The tick histories of the shown symbol are
	 * resized to this number.
	 */
	public int NumberOfRows = 50;
	/**
	  * The height of the header in pixels.
	  */	
	public int RowHeaderHeight = -1;	 
	/**
	  * The height of one row in pixels.
	  */	
	public int RowHeight = -1;
	
	JLabel createLabel(String text, MouseListener mouseListener, Color foreground, Color background, Font font) {
		JLabel lab = new JLabel(text);
		if (mouseListener != null)
			lab.addMouseListener(mouseListener);
		applyStyle(lab, font, foreground, background);
		return lab;
	}
	/**
	 * A null argument leaves that property of the component unchanged.
	 */
	void applyStyle(Component comp, Font font, Color foreground, Color background) {
		if (background != null)
			comp.setBackground(background);
		if (foreground != null)
			comp.setForeground(foreground);
		if (font != null) {
			comp.setFont(font);
		}
	}	
}
