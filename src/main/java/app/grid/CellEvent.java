package app.grid;

import java.awt.AWTEvent;

/**
* Cell Event
*/
public class CellEvent extends AWTEvent
{

//* Events
	public static final int	CELLS_CLICKED			= 1001;
	/**
	 * The alias ids equal SEL_CHANGED (1010) and CELLS_CLICKED (1001), so a listener cannot tell
	 * an alias from its original.
	 */
	public static final int	SEL_CHANGED_ALIAS		= 1010;
	public static final int	CELLS_CLICKED_ALIAS		= 1001;
	public static final int	DOUBLE_CLICKED			= 1002;
	public static final int	CELLS_RELEASED			= 1003;
	public static final int	START_EDIT				= 1004;
	public static final int	COMMIT_EDIT				= 1005;
	public static final int	CANCEL_EDIT				= 1006;
	public static final int	RESIZE_ROW				= 1007;
	public static final int	RESIZE_COL				= 1008;
	public static final int	SORT_COL				= 1009;
	public static final int	SEL_CHANGED				= 1010;

	/**
	 * Neither constructor sets these fields. They stay 0 and null unless the creator assigns them.
	 */
	public int newValue;
	public int intValue;
	public AWTEvent sourceEvent;

	private int fModifiers;
	private int fCol;
	private int fRow;

	/**
	* Creates a global event associated with ID from component Source,
	* without any associated modifiers
	* @param Source component which triggered the event
	* @param id event type
	* @param Col column for this event
	* @param Row row number for this event
	*/
	public CellEvent(final Object Source, final int id, int Col, int Row)
	{
		// Argument order is Col before Row, and modifiers are 0.
		this(Source, id, 0, Col, Row);
	}

	/**
	* Creates a global event associated with ID from component Source,
	* with modifiers Modifiers (see InputEvent)
	* @param Source Component which triggered the event
	* @param id event type
	* @param Modifiers event modifiers (Alt, Ctrl, Shift, etc.)
	* @param Col column for this event
	* @param Row row number for this event
	*/
	public CellEvent(final Object Source, final int id, final int Modifiers, final int Col, final int Row)
	{
		super(Source, id);
		fModifiers = Modifiers;
		fCol = Col;
		fRow = Row;
	}

	/**
	* Returns modifiers for this event
	* @return int Modifiers
	*/
	public int getModifiers()
	{
		return fModifiers;
	}

	/**
	* Returns the grid row for this event
	* @return int Row
	*/
	public int getRow()
	{
		return fRow;
	}

	/**
	* Return the grid column for this event
	* @return int Column
	*/
	public int getCol()
	{
		return fCol;
	}

	/**
	* Support for debugging this event's parameters
	*/
	public String paramString()
	{
		String type = "";

		// Aliases share values with these cases and cannot have case labels of their own, so they
		// print as CELLS_CLICKED or SEL_CHANGED.
		switch (id)
		{
		case CELLS_CLICKED:
			type = "CELLS_CLICKED";
			break;

		case DOUBLE_CLICKED:
			type = "DOUBLE_CLICKED";
			break;

		case CELLS_RELEASED:
			type = "CELLS_RELEASED";
			break;

		case START_EDIT:
			type = "START_EDIT";
			break;

		case COMMIT_EDIT:
			type = "COMMIT_EDIT";
			break;

		case CANCEL_EDIT:
			type = "CANCEL_EDIT";
			break;

		case RESIZE_ROW:
			type = "RESIZE_ROW";
			break;

		case RESIZE_COL:
			type = "RESIZE_COL";
			break;

		case SORT_COL:
			type = "SORT_COL";
			break;

		case SEL_CHANGED:
			type = "SEL_CHANGED";
			break;

		default:
			type = "unknown type";
		}

		return "" + type + ", fModifiers=" + fModifiers + ", fRow=" + fRow + ", fCol=" + fCol;
	}
}
