package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The 9x9 board, read from the 81-digit puzzle text (0 is empty; other digits are given).
 */
public class Board {

    /** Told whenever a cell's value or notes change. */
    public interface OnChangeListener {
        void onChange();
    }

    private final Cell[][] grid = new Cell[9][9];
    private final List<UnitValidator> units = new ArrayList<UnitValidator>();
    private OnChangeListener listener;

    /**
     * Reads the first 81 characters row by row, and a shorter text throws. A cell is editable only
     * where its digit is 0.
     */
    private Board(String puzzle) {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // The character minus '0': '7' gives 7.
                int value = puzzle.charAt(r * 9 + c) - '0';
                grid[r][c] = new Cell(this, r, c, value, value == 0);
            }
        }
        // The 27 units: rows, columns and boxes.
        for (int i = 0; i < 9; i++) {
            UnitValidator row = new UnitValidator();
            UnitValidator column = new UnitValidator();
            UnitValidator box = new UnitValidator();
            for (int j = 0; j < 9; j++) {
                row.add(grid[i][j]);
                column.add(grid[j][i]);
                // Box i covers rows i/3*3 to i/3*3+2 and columns i%3*3 to i%3*3+2; for i=4, j=5
                // this is cell (4, 5).
                box.add(grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3]);
            }
            units.add(row);
            units.add(column);
            units.add(box);
        }
    }

    public static Board parse(String puzzle) {
        return new Board(puzzle);
    }

    public Cell getCell(int row, int column) {
        return grid[row][column];
    }

    public Cell[][] getGrid() {
        return grid;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only code in this package, such as the cells, reports changes through
     * it.
     */
    void cellChanged() {
        if (listener != null) {
            listener.onChange();
        }
    }

    /**
     * Checks only that no cell is empty, not that the values are right.
     */
    public boolean isFull() {
        for (Cell[] row : grid) {
            for (Cell cell : row) {
                if (cell.getValue() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Holds when no unit repeats a value. */
    public boolean isCorrect() {
        for (UnitValidator unit : units) {
            if (!unit.hasNoDuplicates()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks every cell valid, then marks the cells that clash in a unit. Empty cells count as a
     * value too, so on a board not yet full they may be marked.
     */
    public void refresh() {
        // Every cell is reset first so that marks from an earlier refresh do not linger.
        for (Cell[] row : grid) {
            for (Cell cell : row) {
                cell.setValid(true);
            }
        }
        for (UnitValidator unit : units) {
            unit.hasNoDuplicates();
        }
    }
}
