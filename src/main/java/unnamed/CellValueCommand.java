package unnamed;

import com.cyrovex.beachsudoku.SudokuBoardView;

/**
 * CellValueCommand modifies the value of a given cell.
 */
public class CellValueCommand extends CellCommand {

    private int row;
    private int column;
    private int value;
    private int previousValue;

    /**
     * Captures only the coordinates, not the cell object; execute() looks the cell up again on
     * whichever board getBoard() returns.
     */
    public CellValueCommand(Cell cell, int value) {
        this.row = cell.getRow();
        this.column = cell.getColumn();
        this.value = value;
        SudokuBoardView.setValorCeldaSelected(value);
    }

    CellValueCommand() {
    }

    @Override
    void execute() {
        Cell cell = getBoard().getCell(row, column);
        // The prior value is saved before it is overwritten.
        previousValue = cell.getValue();
        cell.setValue(value);
    }
}
