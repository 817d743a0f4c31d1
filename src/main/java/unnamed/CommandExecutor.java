/*
 * Runs commands against one Board: each cell command is given that Board as its receiver, and
 * every command is pushed onto a history stack before it runs.
 */
package unnamed;

import java.util.Stack;

public class CommandExecutor {
    private Stack<Command> history = new Stack<Command>();
    private Board receiver;

    public CommandExecutor(Board receiver) {
        this.receiver = receiver;
    }

    public void execute(Command command) {
        // The command is recorded before it runs, so one that throws still stays in the history.
        push(command);
        command.execute();
    }

    /* Hands the receiver to cell commands and records the command. */
    private void push(Command command) {

        if (command instanceof CellCommand) {
            ((CellCommand) command).setReceiver(receiver);
        }

        history.push(command);
    }

}
