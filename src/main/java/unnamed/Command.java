package unnamed;

/**
 * An action on the game, run and recorded by CommandExecutor.
 */
public abstract class Command {

    /**
     * Package-private, so only code in this package can run a command.
     */
    abstract void execute();
}
