/*
 * Declares the contract for a grid's data model: resizing the table, inserting and deleting rows
 * or columns, and reading and writing cell and header text and data. It also moves whole rows as
 * Vectors and compares two values within a given column.
 */
package app.grid;

import java.util.Vector;

/**
* Data model of a table: cells, row headers and column headers.
*/
public interface TableModel
{

	void setRowCount(int rows);
	int getHeaderHeight();

	void setColCount(int cols);

	int getRowCount();
	/**
	 * For insertRows, insertCols, deleteRows and deleteCols the count comes first and the position
	 * second.
	 */
	void insertRows(int rows, int before);
	void deleteRows(int rows, int off);

	void insertCols(int cols, int before);
	void deleteCols(int cols, int off);

	String getCellText(int row, int col);
	Object getCellData(int row, int col);

	String getRowHeaderText(int row);
	Object getRowHeaderData(int row);

	String getColHeaderText(int col);
	Object getColHeaderData(int col);

	void setCellText(int row, int col, String text);
	void setCellData(int row, int col, Object data);

	void setRowHeaderText(int row, String text);
	void setRowHeaderData(int row, Object data);

	void setColHeaderText(int col, String text);
	void setColHeaderData(int col, Object data);

	Vector getRowData(int row);
	void setRowData(int row, Vector data);

	int compare(Object a, Object b, int col);
}
