package unnamed;

/**
 * A command on one cell. CommandExecutor hands it the board (its receiver) before it runs.
 */
public abstract class CellCommand extends Command {

    /**
     * Null until setReceiver; execute must not run before that.
     */
    private Board board;

    void setReceiver(Board board) {
        this.board = board;
    }

    Board getBoard() {
        return board;
    }
}
