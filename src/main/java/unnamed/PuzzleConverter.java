package unnamed;

/**
 * Turns the 81 puzzle digits into the 81 solution values, in row order.
 */
public class PuzzleConverter {

    public static int[] convert(int[] puzzle81) {
        int[][] grid = new int[9][9];
        for (int i = 0; i < 81; i++) {
            grid[i / 9][i % 9] = puzzle81[i];
        }
        // The result is read back from grid, so solve must fill that array in place.
        SudokuSolver.solve(grid);
        int[] solution = new int[81];
        for (int i = 0; i < 81; i++) {
            solution[i] = grid[i / 9][i % 9];
        }
        return solution;
    }
}
