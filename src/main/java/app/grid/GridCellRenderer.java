/*
 * Declares the flag constants that control where cell text goes, and the contract a grid renderer
 * fulfils: size queries per row, column and cell, selection and header state, and painting of the
 * whole grid, one column, one row or one cell. TextRenderer reads LEFT, CENTER, RIGHT, SPLIT,
 * SPLIT_MARKER, ALIGN_MASK, WRAP_FLAG_ALT and TRUNCATE_FLAG from a single flags word. The
 * alignment values use the low four bits, and wrap and truncate use bits 11 and 10.
 */
package app.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public interface GridCellRenderer {
// Alignment flags

    static final int NONE =	0x0;
    /**
     * After masking, TextRenderer's switch matches exactly one of these values, so a flags word
     * with no alignment bit or with several draws nothing.
     */
    static final int LEFT =	0x1;
    static final int CENTER =	0x2;
    static final int RIGHT =	0x4;
    /**
     * SPLIT draws the text before the first SPLIT_MARKER on the left and the rest on the right, or
     * centres it when there is no marker.
     */
    static final int SPLIT =	0x8;

    static final int BIT_16 =	0x1<<4;
    static final int BIT_32 =	0x1<<5;
    static final int BIT_64 =	0x1<<6;
    static final int BIT_128 =	0x1<<7;
    static final int BIT_256 =	0x1<<8;
    static final int BIT_512 =	0x1<<9;
    static final int BIT_1024 =	0x1<<10;
    static final int BIT_1048576 = 0x1<<20;
    static final int BIT_2097152 = 0x1<<21;
    static final int BIT_4194304 = 0x1<<22;
    static final int BIT_8388608 = 0x1<<23;
    /**
     * Same bit as WRAP_FLAG_ALT (0x800), so either name selects wrapping in TextRenderer.drawText.
     */
    static final int WRAP_FLAG = 0x1<<11;
    static final int BIT_16777216 = 0x1<<24;
    static final int BIT_33554432 = 0x1<<25;
    static final int BIT_67108864 = 0x1<<26;
    static final int BIT_134217728 = 0x1<<27;

    static final int MODE_NONE		= 0;
    static final int MODE_ONE		= 1;
    static final int MODE_TWO		= 2;
    static final int MODE_FOUR		= 4;
    static final int MODE_EIGHT		= 8;
    static final String SPLIT_MARKER	= "|#|";
    static final int WRAP_FLAG_ALT	= 0x800;
    /**
     * Shares bit 10 with BIT_1024; drawText tests it only when the wrap bit is clear, so wrapping
     * wins when both are set.
     */
    static final int TRUNCATE_FLAG	= (0x1<<10);
    static final int ELLIPSIS_FLAG	= 0x200;
    static final int ALIGN_MASK		= (LEFT|CENTER|RIGHT|SPLIT);
    static final int STATE_ONE		= 1;
    static final int STATE_TWO		= 2;
    static final int STATE_THREE	= 3;
    static final int STATE_FOUR		= 4;
    static final int STATE_FIVE		= 5;
    static final int STATE_SIX		= 6;
    static final int KIND_NONE		= 0;
    static final int KIND_ONE		= 1;
    static final int KIND_TWO		= 2;
    static final int PRIORITY_ONE	= 1;
    static final int NO_VALUE		= -1;
    static final int ORDER_ONE		= 1;
    static final int ORDER_TWO		= 2;
    static final int ORDER_THREE	= 3;

// Method specification

	public abstract int getColumnCount();
	public abstract int setColumnAlign(int i);
	public abstract int getCellAlign(int i, int j);
	public abstract int getColumnWidth(int i);
	public abstract int getCellHeight(int i, int j);
	public abstract int getRowCount();
	public abstract int getHeaderHeight();
	public abstract int getFixedCount();
	public abstract boolean isEditable();
	public abstract boolean isSelectable();
	public abstract boolean isResizable();
	public abstract int getSortColumn();
	public abstract String getCellText(int row, int col);
	public abstract CellStyle getCellStyle(int row, int col);
	public abstract Point getCellOrigin();
	public abstract int getSelectedRow();
	public abstract void setRowSelected(int row, boolean sel);
	public abstract Color getSelectionColor();
	public abstract void paintGrid(Graphics g, Rectangle region);
	public abstract void paintColumn(Graphics g, int col, Rectangle region);
	public abstract void paintRow(Graphics g, int row, Rectangle region);
	public abstract void drawCell(Graphics g, Point at, Rectangle to, boolean selected);
	public abstract void setHeaderVisible(boolean visible);
}
