package unnamed;

import android.os.SystemClock;

/**
 * Sudoku maintains state for the game.
 */
public class Sudoku {

    /**
     * Fires once each time an edit fills the last empty cell, whether or not the filled board is
     * correct.
     */
    public interface SudokuListener {

        void onComplete();
    }

    private SudokuListener listener;

    public void setListener(SudokuListener listener) {
        this.listener = listener;
    }

    public static final int GAME_STATE_PLAYING = 1;
    public static final int GAME_STATE_FINISHED = 2;

    private Board board;
    private CommandExecutor history;

    public boolean finished = false;
    private long uptimeStart = -1;
    private long savedTime = 0;
    private long elapsedTime = 0;
    private long startedAt = 0;
    private int state = GAME_STATE_PLAYING;

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    /**
     * Initialize internal state for the board.
     */
    public void setBoard(Board board) {
        // The board must be assigned before the history is built, because the CommandExecutor
        // receives this board.
        this.board = board;
        refreshBoard();
        history = new CommandExecutor(board);
        uptimeStart = SystemClock.uptimeMillis();
    }

    public Board getBoard() {
        return this.board;
    }

    /**
     * Set the value of a cell. This action is recorded in the history. If the cell is not
     * editable, then nothing happens.
     *
     * @param cell  The cell to modify.
     * @param value The new value for the cell.
     */
    public void setCellValue(Cell cell, int value) {
        if (cell == null) {
            throw new IllegalArgumentException("Cell cannot be null.");
        }
        // 0 is accepted and clears the cell, as reset() does with setValue(0).
        if (value < 0 || value > 9) {
            throw new IllegalArgumentException("Value must be between 0-9.");
        }
        if (cell.isEditable()) {
            boolean wasFull = isBoardFull();
            recordAction(new CellValueCommand(cell, value));
            refreshBoard();
            // Filling the last empty cell ends the game; finished records only whether the board
            // is correct.
            if (!wasFull && isBoardFull()) {
                if (isBoardCorrect()) {
                    // Game completed.
                    setFinished(true);
                } else {
                    // Board is full but not correct.
                    setFinished(false);
                }
                // Stops the timer and sets the finished state before the listener runs, so
                // onComplete sees a finished game.
                finishGame();
                if(listener != null) {
                    listener.onComplete();
                }
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Set the note of a cell. This action is recorded in the history. If the cell is not
     * editable, then nothing happens.
     *
     * @param cell The cell to modify.
     * @param note The new note for the cell.
     */
    public void setCellNote(Cell cell, CandidateSet note) {
        if (cell == null) {
            throw new IllegalArgumentException("Cell cannot be null.");
        }
        if (note == null) {
            throw new IllegalArgumentException("Note cannot be null.");
        }
        if (cell.isEditable()) {
            // Note changes go into the history but do not refresh the board or check for
            // completion.
            recordAction(new CellNoteCommand(cell, note));
        }
    }

    private void recordAction(Command action) {
        // Record the action in the history and run it.
        history.execute(action);
    }

    public void pauseTimer() {
        // Pause timer until resumed.
        elapsedTime = elapsedTime + (SystemClock.uptimeMillis() - uptimeStart);
        uptimeStart = -1;
        setStartedAt(System.currentTimeMillis());
    }

    private void finishGame() {
        // End the game.
        pauseTimer();
        state = GAME_STATE_FINISHED;
    }

    /**
     * Only editable cells are cleared, so the given clues stay. The timer and state go back to
     * their starting values.
     */
    public void reset() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                Cell cell = board.getCell(i, j);
                if (cell.isEditable()) {
                    cell.setValue(0);
                    cell.setNote(new CandidateSet());
                }
            }
        }
        refreshBoard();
        setElapsedTime(0L);
        setStartedAt(0L);
        uptimeStart = SystemClock.uptimeMillis();
        setFinished(false);
        state = GAME_STATE_PLAYING;
    }

    public boolean isBoardFull() {
        return board.isFull();
    }

    public boolean isBoardCorrect() {
        return board.isCorrect();
    }

    /**
     * setCellValue calls this after every value change and before checking whether the board is
     * full or correct.
     */
    public void refreshBoard() {
        board.refresh();
    }

}
