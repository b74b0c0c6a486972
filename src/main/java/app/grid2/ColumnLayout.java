/*
 * Holds a grid's column order and widths, which are read from and written back to an
 * "id,width;id,width" string, along with a reverse index from column id to display position. parse
 * builds the arrays and three cell styles, and each editing method keeps columnIds, widths and
 * positions in step.
 */
package app.grid2;

import app.crypto.ArrayUtil;
import app.grid.CellStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.StringTokenizer;

public class ColumnLayout {
	
	//Default Properties
	public static int defaultWidth = 60;
	public static int defaultFlags = 33555218;
	public static Font regularFont = new Font("Helvetica", Font.PLAIN, 10);
	public static Font boldFont = new Font("Helvetica", Font.BOLD, 10);
	public static Color panelBackground=new Color(198,195,198);
	public static Color foregroundColor = Color.black;
	public static Color borderColor = Color.black;
	
	public int[] columnIds;
	/** Maps a column id to its position, or -1 when the column is not shown */
	public int[] positions = new int[62];
	public int[] widths;
	public int flags;
	public int reserved;
	public CellStyle headerRenderer,bodyRenderer,highlightRenderer;

	/**
	 * For "1,60;3,80" this gives columnIds {1,3}, widths {60,80}, positions[1]=0 and
	 * positions[3]=1. A null string returns null, and a parse error is logged, not rethrown.
	 */
	public static ColumnLayout parse(String s, Component component) {
		ColumnLayout layout = null;
		try {
			if (s != null) {
				StringTokenizer tk = new StringTokenizer(s, ";"); //tokenize columns
				int n = tk.countTokens();
				if (n < 0) n = 0;
				layout = new ColumnLayout();
				layout.columnIds = new int[n];
				layout.widths = new int[n];
				for (int i=0; i<n; i++) {
	  				StringTokenizer tk2 = new StringTokenizer(tk.nextToken(), ","); //id,width
	  				layout.columnIds[i] = Integer.parseInt(tk2.nextToken());
	  				layout.widths[i] = Integer.parseInt(tk2.nextToken());
				}	
				layout.flags = defaultFlags;
				layout.headerRenderer = new CellStyle(component,regularFont,borderColor,panelBackground,4,1);
				layout.bodyRenderer = new CellStyle(component,boldFont,foregroundColor,panelBackground,33554440);
				layout.highlightRenderer = new CellStyle(component,boldFont,foregroundColor,panelBackground,514);
				layout.rebuildIndex();
			}
		} catch (Exception e) {
			GridView.log.error("Failed to parse view volumns",e);
		}
		return layout;
	}

	public ColumnLayout() {
		for (int i=0; i<62; i++) {
			positions[i] = -1;
		}
	}
	
	/**
	 * Writes entries only for listed ids and never resets the others to -1. With a repeated id,
	 * the later position wins.
	 */
	private void rebuildIndex() {
		for (int i=0; i<columnIds.length; i++) {
			positions[columnIds[i]] = i;
		}
	}
	
	public int totalWidth() {
		int w = widths[0];
		for (int i=1; i<widths.length; i++) {
			w += widths[i];
		}
	return w;
	}

	/**
	 * Only ids, positions and widths are taken from the model, while flags and renderers stay as
	 * they are.
	 */
	public void copyFrom(ColumnLayout model) {
		if (model != null) {
			// The arrays are copied, so later changes to either layout do not show in the other.
			this.columnIds = (int[]) model.columnIds.clone();
			this.positions = (int[]) model.positions.clone();
			this.widths = (int[]) model.widths.clone();
			rebuildIndex();
		}
	}

	/**
	 * The width at that position is kept. The old id is cleared only if its entry still points
	 * here, so an id also shown elsewhere keeps its entry.
	 */
	public void replaceColumn(int position, int newId) {
		int oldId = columnIds[position];
		columnIds[position] = newId;
		if (positions[oldId] == position) positions[oldId] = -1;
		positions[newId] = position;
	}

	/**
	 * The id's entry is set to -1 before the shift so that the loop does not move it, and every
	 * later column moves down by one. An out-of-range position throws before any change and is
	 * ignored.
	 */
	public void removeColumn(int position) {
		try {
			if (columnIds.length > 0) {
				int p = columnIds.length - 1;
				int id = columnIds[position];
				positions[id] = -1;
				columnIds = ArrayUtil.deleteElements(columnIds,position,1);
				widths = ArrayUtil.deleteElements(widths,position,1);
				for (int i=0; i<positions.length; i++) {
					if (positions[i] >= position) positions[i] -= 1;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Inserting id 5 at position 1 into {1,3} gives {1,5,3} with width defaultWidth, and
	 * positions[3] goes from 1 to 2. The new id itself is skipped in the shift.
	 */
	public void insertColumn(int position, int id) {
		positions[id] = position;
		columnIds = ArrayUtil.insertInt(columnIds,position,id);
		widths = ArrayUtil.insertInt(widths,position,defaultWidth);
		for (int i=0; i<positions.length; i++) {
			if ((i != id) && (positions[i] >= position)) positions[i] += 1;
		}
	}

	/**
	 * Writes the format that parse reads, and an empty layout gives "".
	 */
	public String serialize() {
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i<columnIds.length; i++) {
			if (i > 0) buffer.append(";");
			buffer.append(""+columnIds[i]+","+widths[i]);
		}
	return buffer.toString();
	}
}
