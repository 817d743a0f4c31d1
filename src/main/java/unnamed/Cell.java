package unnamed;

/**
 * One cell of the board. Changes to its value or notes are reported to its board.
 */
public class Cell {

    private final Board board;
    private final int row;
    private final int column;
    private final boolean editable;
    private int value;
    private int solution;
    /**
     * Notes start as the empty set rather than null.
     */
    private CandidateSet notes = CandidateSet.EMPTY;
    private boolean valid = true;
    private boolean errorCorrected;

    /**
     * Built by Board; whether a cell is editable is fixed here and cannot change.
     */
    Cell(Board board, int row, int column, int value, boolean editable) {
        this.board = board;
        this.row = row;
        this.column = column;
        this.value = value;
        this.editable = editable;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // Only value and notes notify the board; solution, error and valid changes do not, so
        // callers must redraw themselves.
        board.cellChanged();
    }

    /** Given cells are not editable. */
    public boolean isEditable() {
        return editable;
    }

    public CandidateSet getNotes() {
        return notes;
    }

    public void setNote(CandidateSet notes) {
        this.notes = notes;
        board.cellChanged();
    }

    public int getSolution() {
        return solution;
    }

    public void setSolution(int solution) {
        this.solution = solution;
    }

    /** True while the cell is marked as wrong by a check. */
    public boolean isErrorCorrected() {
        return errorCorrected;
    }

    public void setErrorCorrected(boolean errorCorrected) {
        this.errorCorrected = errorCorrected;
    }

    /** False when the cell repeats a value in its row, column or box. */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
