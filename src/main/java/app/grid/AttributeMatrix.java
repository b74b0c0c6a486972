package app.grid;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Container for arbitrary Objects - essentially represents a 2D
* matrix, where individual elements can be set sparsely.
* Row and Column counts can be independently adjusted.
*/
class AttributeMatrix implements Serializable
{
	static final long serialVersionUID = -1899472147965945627L;

	/**
	 * Slot CellRow+1 holds the Hashtable for CellRow, so CellRow runs from -1 to numRows. With
	 * numRows 3 there are 5 slots. A slot stays null until something is stored there.
	 */
	Vector rows = null;
	int numRows = 0;
	int numCols = 0;

	/**
	* Creates an AttributesMatrix with zero rows and zero cols.
	* Row storage is created on-demand when attributes are added.
	*/
	public AttributeMatrix()
	{
		rows = new Vector(2, 20);
		// Two slots cover CellRow -1 and 0 before any setNumRows call.
		rows.setSize(2);
	}

	/**
	* Convenience method for creating an AttributesMatrix with NumRows
	* rows and NumCols cols.  Row storage is created on-demand
	* when attributes are added.
	* @param NumRows number of rows
	* @param NumCols number of cols
	*/
	public AttributeMatrix(final int NumRows, final int NumCols)
	{
		numRows = NumRows;
		numCols = NumCols;
		rows = new Vector(numRows + 2, 20);
		rows.setSize(numRows + 2);
	}

	/**
	* Sets an attribute object at position (Col,Row).  If Attr is null,
	* that position contains no Object - that is, it is not an error
	* to getAttribute(Col, Row) in this case.
	* @param Col number of col
	* @param Row number of row
	* @param Attr new attribute object value
	*/
	public void setAttribute(int Col, int Row, Object Attr)
	{
		final Integer ci = new Integer(Col);
		// The Hashtable is picked by Row (slot Row+1) and keyed by Col. Row must lie inside the
		// slot range, or elementAt throws ArrayIndexOutOfBoundsException.
		Hashtable hIThis = getRow(Row);

		// if the user is setting an attribute and the row does not exist,
		// create a new row for that attribute
		if (Attr != null && hIThis == null)
		{
			// Initial capacity is half of numCols but at least 5: numCols 20 gives 10, numCols 4
			// gives 5.
			hIThis = new Hashtable(Math.max(numCols / 2, 5));

			setRow(hIThis, Row);
		}

		// only bother actually trying to delete/remove/set/add attribute if the row exists...
		if (hIThis != null)
		{
			if (Attr != null)
				hIThis.put(ci, Attr);
			else
				hIThis.remove(ci);

			if ((Attr == null) && hIThis.size() == 0)
			{
				setRow(null, Row);
				hIThis = null;
			}
		}
	}

	/**
	* Gets the attribute Object at position (Col,Row).  Returns null
	* if that position contains no Object - that is, it is not an error
	* to getAttribute in this case.
	* @param Col number of col
	* @param Row number of row
	* @return Attr attribute object value
	*/
	public Object getAttribute(int Col, int Row)
	{
		final Hashtable hI = getRow(Row);

		if (hI != null)
			return hI.get(new Integer(Col));

		return null;
	}

	/**
	* Gets the number of row slots held by this Attributes Matrix
	* (the row count plus two).  This value does not necessarily bear
	* any relation to the count of non-null Attributes contained in this Matrix.
	* @return int Number of row slots
	*/
	public int getRowCount()
	{
		return rows.size();
	}

	/**
	* Removes (from parent object) and returns the Hashtable of Attributes Objects
	* stored at CellRow index.  Note that CellRow corresponds to the "actual"
	* storage location in this Matrix.
	* @param CellRow Row index of the content
	* @return Hashtable Content of the matrix cells at CellRow
	*/
	public Hashtable detachRow(int CellRow)
	{
		final Hashtable h = (Hashtable) (rows.elementAt(CellRow + 1));

		// The slot is emptied but kept, so getRowCount does not change.
		rows.setElementAt(null, CellRow + 1);

		return h;
	}

	/**
	* Returns the Hashtable of Attributes Objects stored at CellRow index.
	* Note that CellRow corresponds to the "actual" storage location in this Matrix.
	* @param CellRow Row index of the content
	* @return Hashtable Content of the matrix cells at CellRow
	*/
	public Hashtable getRow(int CellRow)
	{
		return (Hashtable) (rows.elementAt(CellRow + 1));
	}

	/**
	* Sets the Hashtable of Attributes Objects to be stored at CellRow index.
	* A null row is ignored.  Note that CellRow corresponds to the "actual"
	* storage location in this Matrix.
	* @param row new content of the Matrix Cells at CellRow
	* @param CellRow Row index of the new content
	*/
	public void setRow(Hashtable row, int CellRow)
	{
		// A null row never clears a slot. Only detachRow, or shrinking through setNumRows, empties
		// one.
		if (row != null)
			rows.setElementAt(row, CellRow + 1);
	}

	/**
	* Sets the number of Row precalculated elements to be maintained by this Matrix.
	* @param nr number of rows to allocate
	*/
	public void setNumRows(int nr)
	{
		if (nr != numRows)
		{
			final int oldNumRows = numRows;

			numRows = nr;
			if (numRows < oldNumRows)
			{
				// Detach and clear the tables above the new count before setSize drops their
				// slots, so any other holder of one sees it empty. Shrinking from 5 to 3 clears
				// CellRow 4 and 5.
				for (int i = numRows + 1; i <= oldNumRows; i++)
				{
					Hashtable hI = detachRow(i);

					if (hI != null)
					{
						hI.clear();
						hI = null;
					}
				}
			}
			rows.setSize(numRows + 2);
		}
	}

	/**
	* Sets the number of Column precalculated elements to be maintained by this Matrix.
	* @param nc number of columns to allocate
	*/
	public void setNumCols(int nc)
	{
		if (nc != numCols)
		{
			final int oldNumCols = numCols;

			// Only keys are removed and storage slots are untouched. Shrinking from 8 to 5 removes
			// keys 6 to 8 from the tables at CellRow 0 to numRows; CellRow -1 is not visited.
			// Growing only records the new count.
			numCols = nc;
			if (numCols < oldNumCols)
			{
				Hashtable hI;
				final int startColNum = numCols + 1;

				for (int i = 0; i <= numRows; i++)
				{
					if ((hI = getRow(i)) != null)
					{
						for (int j = startColNum; j <= oldNumCols; j++)
							hI.remove(new Integer(j));
					}
				} // row loop
			}
		}
	}

	/**
	* Deletes CellCount conscutive columns starting at StartCol,
	* shifting the remaining columns to the left (low numbers).
	* @param startCol starting index
	* @param cellCount number of columns to delete
	*/
	public void deleteColumns(int startCol, int cellCount)
	{
		Hashtable hI;
		Object object;

		// outer loop over rows
		for (int r = -1; r <= numRows; r++)
		{
			if ((hI = getRow(r)) == null)
				continue;

			for (int c = startCol; c < startCol + cellCount; c++)
				if (hI.remove(new Integer(c)) != null)
					object = null;

			// these columns have been normalized to before the data
			// to eliminate, where the highest number moves to the
			// left most eliminated position

			for (int c = startCol + cellCount; c <= numCols; c++)
			{
				// Ascending order matters because each target key c-cellCount has already been
				// emptied. With startCol 2 and cellCount 3, keys 2 to 4 are dropped, then 5 moves
				// to 2 and 6 to 3. Keys above numCols are not moved.
				object = hI.remove(new Integer(c));
				if (object != null)
					hI.put(new Integer(c - cellCount), object);
			}
		}
	}

	/**
	* Inserts blank columns count places.
	* @param startCol starting index
	* @param cellCount number of columns to insert
	*/
	public void insertColumns(int startCol, int cellCount)
	{
		Hashtable hI;
		Object object;

		// outer loop over rows
		for (int r = -1; r <= numRows; r++)
		{
			if ((hI = getRow(r)) == null)
				continue;

			// Descending order moves each entry before its key is reused. With startCol 1,
			// cellCount 2 and numCols 6, keys move 4 to 6, 3 to 5, 2 to 4 and 1 to 3, which leaves
			// keys 1 and 2 empty. numCols itself is not changed here.
			for (int c = numCols; c >= startCol + cellCount; c--)
			{
				object = hI.remove(new Integer(c - cellCount));
				if (object != null)
					hI.put(new Integer(c), object);
			}
		}
	}

	/**
	* Returns the string representation for this object
	* @return String the string representation
	*/
	public String toString()
	{
		final StringBuffer buf = new StringBuffer("AttributesMatrix  fNumRows: " + numRows + "  fNumCols: " + numCols + "\n" + "fRows:  [" + "\n");
		final Enumeration enumeration = rows.elements();
		while (enumeration.hasMoreElements())
		{
			// Every slot is printed, and empty ones appear as "null".
			buf.append(String.valueOf(enumeration.nextElement()) + "\n");
		}
		buf.append("\n");
		buf.append("]");
		return buf.toString();
	}
}
