package app.grid;

import java.util.EventListener;

/**
 * GridListener.
 * Main Listener interface for classes which create grids and want to be notified
 * of various grid events.
 */
public interface GridListener extends EventListener {
    /**
     * Implementers must define all ten methods, and each one receives the CellEvent for its grid
     * action.
     */
    public void gridCellsClicked(CellEvent ev);
    public void gridDoubleClicked(CellEvent ev);
    public void gridCellsReleased(CellEvent ev);
    public void gridStartEdit(CellEvent ev);
    public void gridCommitEdit(CellEvent ev);
    public void gridCancelEdit(CellEvent ev);
    public void gridResizeRow(CellEvent ev);
    public void gridResizeCol(CellEvent ev);
    public void gridSortColumn(CellEvent ev);
    public void gridSelChanged(CellEvent ev);
}
