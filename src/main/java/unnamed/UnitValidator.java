/*
 * Collects up to nine cells of one unit and checks that their values differ, marking as invalid
 * every cell that shares a value.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class UnitValidator {
    private Cell[] cells = new Cell[9];
    private int count = 0;

    public void add(Cell cell) {
        // A tenth add throws ArrayIndexOutOfBoundsException.
        cells[count] = cell;
        count++;
    }

    protected boolean hasNoDuplicates() {
        boolean noDuplicates = true;
        Map<Integer, Cell> values = new HashMap<Integer, Cell>();

        // Walks the count cells added so far.
        for (int i = 0, j = count; i < j; i++) {
            Cell cell = cells[i];
            int number = cell.getValue();

            // On a repeat, both this cell and the first cell with that value are marked; values 5,
            // 5, 5 mark all three. No cell is reset to valid here.
            if (values.get(number) != null) { //Duplicate value in this unit.
                cells[i].setValid(false);
                values.get(number).setValid(false);
                noDuplicates = false;
            } else {
                values.put(number, cell);
            }

        }

        return noDuplicates;
    }
}
