package unnamed;

/**
 * A command on one cell. CommandExecutor hands it the board (its receiver) before it runs.
 */
public abstract class CellCommand extends Command {

    private PuzzleParser board;

    void setReceiver(PuzzleParser board) {
        this.board = board;
    }

    PuzzleParser getBoard() {
        return board;
    }
}
