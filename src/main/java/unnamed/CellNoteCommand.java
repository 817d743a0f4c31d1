package unnamed;

/**
 * Subclass of CellCommand that, when executed, looks up a Cell on the board,
 * keeps the CandidateSet it held and sets the one given to this command.
 * 
 */
public class CellNoteCommand extends CellCommand {

	/********************************************************************************************************************************
	 * VARIABLE DECLARATION
	 ********************************************************************************************************************************/

	// The CandidateSet the cell held before this command was executed
	private CandidateSet previousNote;

	// The CandidateSet to set on the cell when this command is executed
	private CandidateSet note;

	// The row and column read from the cell, used to look it up on the board
	private int row;
	/**
	 * Only the coordinates are kept, not the Cell, so the command acts on the matching cell of
	 * whichever board is its receiver.
	 */
	private int column;

	/********************************************************************************************************************************
	 * INITIALIZATORS
	 ********************************************************************************************************************************/

	/**
	 * Constructor that receives a Cell and extracts the row and column that
	 * locate it, as well as the CandidateSet to be set on it.
	 * 
	 * @param _cell
	 *            A Cell from which to extract the row and column.
	 * @param _note
	 *            The CandidateSet to be set on the cell.
	 */
	public CellNoteCommand(Cell _cell, CandidateSet _note) {
		// Get the row and column from the Cell to use.
		row = _cell.getRow();
		// previousNote is overwritten by each execute, so it holds the notes from just before the
		// latest run.
		column = _cell.getColumn();

		// Keep the CandidateSet to be set.
		note = _note;
	}

	/**
	 * Package-private no-argument constructor.
	 */
	CellNoteCommand() {}

	/********************************************************************************************************************************
	 * RUNNING METHODS
	 ********************************************************************************************************************************/

	@Override
	void execute() {
		// Look up the Cell on the board using the stored row and column
		Cell cell = getBoard().getCell(row, column);

		// Keep the CandidateSet the cell held before
		previousNote = cell.getNotes();

		// Set the new CandidateSet on the cell
		cell.setNote(note);
	}
}
