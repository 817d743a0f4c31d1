package unnamed;

/**
 * Subclass of CellCommand that, when executed, looks up a BoardSpec on the board,
 * keeps the CandidateSet it held and sets the one given to this task.
 * 
 */
public class BoardTask extends CellCommand {

	/********************************************************************************************************************************
	 * VARIABLE DECLARATION
	 ********************************************************************************************************************************/

	// The CandidateSet the spec held before this task was executed
	private CandidateSet data;

	// The CandidateSet to set on the spec when this task is executed
	private CandidateSet callback;

	// The two values read from the spec, used to look it up on the board
	private int width;
	private int height;

	/********************************************************************************************************************************
	 * INITIALIZATORS
	 ********************************************************************************************************************************/

	/**
	 * Constructor that receives a BoardSpec and extracts the two values that
	 * locate it, as well as the CandidateSet to be set on it.
	 * 
	 * @param _spec
	 *            A BoardSpec from which to extract the values.
	 * @param _callback
	 *            The CandidateSet to be set on the spec.
	 */
	public BoardTask(BoardSpec _spec, CandidateSet _callback) {
		// Get the width and height from the BoardSpec to use.
		width = _spec.getRow();
		height = _spec.getColumn();

		// Keep the CandidateSet to be set.
		callback = _callback;
	}

	/**
	 * Package-private no-argument constructor.
	 */
	BoardTask() {}

	/********************************************************************************************************************************
	 * RUNNING METHODS
	 ********************************************************************************************************************************/

	@Override
	void execute() {
		// Look up the BoardSpec on the board using the stored values
		BoardSpec syncSpec = getBoard().getCell(width, height);

		// Keep the CandidateSet the spec held before
		data = syncSpec.getNotes();

		// Set the new CandidateSet on the spec
		syncSpec.setNote(callback);
	}
}
