/*
 * Tests for the solver, the converter, candidate notes, unit validation, Board and the Sudoku
 * game. Puzzles are read from assets/sudokus.txt, one 81-digit line each, with 0 marking an empty
 * cell. Helpers convert between that string, a flat row-major int[81] and an int[9][9] grid.
 * game() wires a listener that appends isFinished() to the completions list, which JUnit builds
 * anew for each test instance.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SudokuRulesTest {

    /** Puzzle n of assets/sudokus.txt (1-based), as the app stores it. */
    private static String puzzle(int n) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("sudokus.txt")))) {
            // The first n-1 lines are skipped. A line past the end of the file comes back as null.
            for (int i = 1; i < n; i++) in.readLine();
            return in.readLine();
        }
    }

    private static int[] digits(String s) {
        int[] d = new int[81];
        // The string needs at least 81 characters; each is read as a digit, with '0' as an empty
        // cell.
        for (int i = 0; i < 81; i++) d[i] = s.charAt(i) - '0';
        return d;
    }

    private static int[] flat(int[][] grid) {
        int[] d = new int[81];
        // The layout is row-major: index 40 maps to row 4, column 4.
        for (int i = 0; i < 81; i++) d[i] = grid[i / 9][i % 9];
        return d;
    }

    private static int[][] grid(int[] d) {
        int[][] g = new int[9][9];
        for (int i = 0; i < 81; i++) g[i / 9][i % 9] = d[i];
        return g;
    }

    /** Givens kept and every row, column and box holding 1 to 9. */
    private static void assertSolves(int[] puzzle, int[] solution) {
        for (int i = 0; i < 81; i++)
            if (puzzle[i] != 0) assertEquals("given " + i, puzzle[i], solution[i]);
        Set<Integer> all = new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        for (int u = 0; u < 9; u++) {
            Set<Integer> row = new HashSet<>(), col = new HashSet<>(), box = new HashSet<>();
            for (int j = 0; j < 9; j++) {
                row.add(solution[u * 9 + j]);
                col.add(solution[j * 9 + u]);
                // For box u, cell j sits at row u/3*3 + j/3 and column u%3*3 + j%3. For u=5 and
                // j=7 that is row 5, column 7, which is index 52.
                box.add(solution[(u / 3 * 3 + j / 3) * 9 + u % 3 * 3 + j % 3]);
            }
            // Nine cells that equal {1..9} as a set hold every digit once, with no zero and no
            // duplicate.
            assertEquals(all, row);
            assertEquals(all, col);
            assertEquals(all, box);
        }
    }

    @Test
    public void solverAndConverterSolveAPuzzleOfEachLevelAndAnEmptyBoard() throws Exception {
        for (int n : new int[] {1, 101, 201, 301}) {
            int[] p = digits(puzzle(n));
            assertSolves(p, PuzzleConverter.convert(p));
        }
        int[][] empty = new int[9][9];
        // solve fills the grid in place and returns the number of filled cells, so an empty board
        // gives 81.
        assertEquals(81, SudokuSolver.solve(empty));
        assertSolves(new int[81], flat(empty));
    }

    @Test
    public void unsolvablePuzzlesLeaveCellsEmptyAndCountOnlyTheFilledOnes() throws Exception {
        // A given 2 where the solution has 7: the strategies fill what they can, the rest stays 0
        int[] p = digits(puzzle(1));
        p[0] = 2;
        int[][] g = grid(p);
        int solved = SudokuSolver.solve(g);
        int[] left = flat(g);
        int filled = 0;
        for (int i = 0; i < 81; i++) {
            if (p[i] != 0) assertEquals(p[i], left[i]);
            if (left[i] != 0) filled++;
        }
        assertTrue(solved < 81);
        // The count returned is the number of non-zero cells left, givens included.
        assertEquals(filled, solved);
        // The converter yields the same partial grid as the solver.
        assertArrayEquals(left, PuzzleConverter.convert(p));

        // A cell with no candidate at all: nothing is filled
        int[] q = new int[81];
        // Row 0 gets 1 to 8 in columns 0 to 7, and q[17] puts a 9 at row 1, column 8. Cell (0,8)
        // then has no candidate. solve counts only the 9 givens and fills nothing.
        for (int c = 0; c < 8; c++) q[c] = c + 1;
        q[17] = 9;
        int[][] h = grid(q);
        assertEquals(9, SudokuSolver.solve(h));
        assertArrayEquals(q, flat(h));
    }

    @Test
    public void candidateSetParsesPrintsAndToggles() {
        // null, an empty string and "-" all parse to an empty set, which prints as "-".
        for (String empty : new String[] {null, "", "-"}) {
            assertTrue(CandidateSet.parse(empty).isEmpty());
            assertEquals("-", CandidateSet.parse(empty).asString());
        }
        // The "-" token and the trailing comma are skipped, leaving {3,5}.
        CandidateSet set = CandidateSet.parse("3,-,5,");
        assertEquals(new HashSet<>(Arrays.asList(3, 5)), set.getValues());
        assertEquals(set.getValues(), CandidateSet.parse(set.asString()).getValues());
        // Each value prints followed by a comma.
        assertEquals("5,", CandidateSet.parse("5").asString());

        // toggle returns a new set and leaves the original unchanged, as the next assert checks.
        CandidateSet toggled = set.toggle(5).toggle(9);
        assertEquals(new HashSet<>(Arrays.asList(3, 9)), toggled.getValues());
        assertEquals(new HashSet<>(Arrays.asList(3, 5)), set.getValues());
        for (int bad : new int[] {0, 10}) {
            try {
                set.toggle(bad);
                fail("toggle " + bad);
            } catch (IllegalArgumentException e) {
                assertEquals("Number must be between 1-9.", e.getMessage());
            }
        }
        try {
            // A token that is not a number fails with NumberFormatException rather than being
            // skipped.
            CandidateSet.parse("1,x");
            fail("parse x");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void unitValidatorFlagsEveryClashingCell() {
        // Row 0 reads 5,1,5,2,3,4,5,6,7, with 5s at columns 0, 2 and 6. Row 1 holds 1 to 9, and
        // the other 63 cells are 0.
        Board board = Board.parse("515234567123456789" + new String(new char[63]).replace('\0', '0'));
        UnitValidator clashing = new UnitValidator(), clean = new UnitValidator();
        for (int c = 0; c < 9; c++) {
            clashing.add(board.getCell(0, c));
            clean.add(board.getCell(1, c));
        }
        assertFalse(clashing.hasNoDuplicates());
        assertTrue(clean.hasNoDuplicates());
        UnitValidator partial = new UnitValidator();
        partial.add(board.getCell(1, 0));
        partial.add(board.getCell(1, 1));
        // A unit with fewer than nine cells also passes when it has no repeat.
        assertTrue(partial.hasNoDuplicates());
        for (int c = 0; c < 9; c++) {
            // After hasNoDuplicates, only the three 5s of row 0 read as invalid.
            assertEquals("row 0 col " + c, c != 0 && c != 2 && c != 6, board.getCell(0, c).isValid());
            assertTrue(board.getCell(1, c).isValid());
        }
    }

    @Test
    public void boardIsFullAndCorrectOnlyWhenSolvedAndRefreshMarksClashes() throws Exception {
        String p = puzzle(1);
        int[] solution = PuzzleConverter.convert(digits(p));
        Board board = Board.parse(p);
        assertFalse(board.isFull());

        // Row 0 holds a given 8 at column 4: an 8 at column 0 clashes with it, a 7 is fine
        board.getCell(0, 0).setValue(8);
        board.getCell(0, 1).setValue(solution[1]);
        board.refresh();
        assertFalse(board.getCell(0, 0).isValid());
        assertFalse(board.getCell(0, 4).isValid());
        assertTrue(board.getCell(0, 1).isValid());

        for (int i = 0; i < 81; i++) board.getCell(i / 9, i % 9).setValue(solution[i]);
        board.refresh();
        assertTrue(board.isFull());
        assertTrue(board.isCorrect());
        for (int i = 0; i < 81; i++) assertTrue(board.getCell(i / 9, i % 9).isValid());

        // solution[80] % 9 + 1 is always a different digit from 1 to 9, for example 9 becomes 1
        // and 4 becomes 5. The board stays full but is no longer correct.
        board.getCell(8, 8).setValue(solution[80] % 9 + 1);
        assertTrue(board.isFull());
        assertFalse(board.isCorrect());
    }

    /** A game on puzzle 1 with the listener counting completions. */
    private final List<Boolean> completions = new ArrayList<>();

    private Sudoku game(String p) {
        Sudoku game = new Sudoku();
        game.setBoard(Board.parse(p));
        // The listener records whether the game counted as finished at the moment it fired.
        game.setListener(() -> completions.add(game.isFinished()));
        return game;
    }

    @Test
    public void commandsThroughSudokuEditOnlyEditableCellsAndCompleteOnce() throws Exception {
        String p = puzzle(1);
        int[] solution = PuzzleConverter.convert(digits(p));
        Sudoku game = game(p);
        Board board = game.getBoard();
        Cell given = board.getCell(0, 4), free = board.getCell(0, 0);
        List<Integer> changes = new ArrayList<>();
        board.setOnChangeListener(() -> changes.add(1));

        // Cell (0,4) is a given 8. Neither the value nor the note is applied, and no change event
        // fires.
        game.setCellValue(given, 1);
        game.setCellNote(given, CandidateSet.parse("1,2"));
        assertEquals(8, given.getValue());
        assertTrue(given.getNotes().isEmpty());
        assertTrue(changes.isEmpty());

        game.setCellNote(free, CandidateSet.parse("4,7"));
        assertEquals(new HashSet<>(Arrays.asList(4, 7)), free.getNotes().getValues());
        // The 8 clashes with the given 8 in row 0. The note and the value make two change events.
        game.setCellValue(free, 8);
        assertEquals(8, free.getValue());
        assertFalse(free.isValid());
        assertEquals(2, changes.size());
        try {
            game.setCellValue(free, 10);
            fail("value 10");
        } catch (IllegalArgumentException expected) {
        }

        // The last empty cell is held back so the board cannot be full before the timed step.
        int last = p.lastIndexOf('0');
        for (int i = 0; i < 81; i++)
            if (p.charAt(i) == '0' && i != last) game.setCellValue(board.getCell(i / 9, i % 9), solution[i]);
        assertTrue(completions.isEmpty());
        // This advances the main looper's clock by 60 s. An elapsedTime of exactly 60 000 ms shows
        // the game reads that clock.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        game.setCellValue(board.getCell(last / 9, last % 9), solution[last]);
        // Filling the last cell fires the listener once, with the game finished.
        assertEquals(Arrays.asList(true), completions);
        assertTrue(game.isBoardCorrect());
        Field elapsed = Sudoku.class.getDeclaredField("elapsedTime");
        elapsed.setAccessible(true);
        assertEquals(60_000L, elapsed.get(game));

        // A change on the full board completes nothing again; a reset starts an unfinished game
        game.setCellValue(board.getCell(last / 9, last % 9), solution[last] % 9 + 1);
        assertEquals(Arrays.asList(true), completions);
        assertEquals(60_000L, elapsed.get(game));
        game.reset();
        assertFalse(game.isFinished());
    }

    @Test
    public void aWrongFullBoardCompletesUnfinishedAndResetKeepsTheGivens() throws Exception {
        String p = puzzle(201);
        int[] solution = PuzzleConverter.convert(digits(p));
        Sudoku game = game(p);
        Board board = game.getBoard();
        int first = p.indexOf('0');
        for (int i = 0; i < 81; i++)
            if (p.charAt(i) == '0' && i != first) game.setCellValue(board.getCell(i / 9, i % 9), solution[i]);
        // A note is set on this cell before its value, so the reset below must clear it.
        game.setCellNote(board.getCell(first / 9, first % 9), CandidateSet.parse("1"));
        // The wrong digit fills the board, so the listener fires with false.
        game.setCellValue(board.getCell(first / 9, first % 9), solution[first] % 9 + 1);
        assertEquals(Arrays.asList(false), completions);
        assertFalse(game.isFinished());

        game.reset();
        StringBuilder now = new StringBuilder();
        for (int i = 0; i < 81; i++) {
            Cell cell = board.getCell(i / 9, i % 9);
            now.append(cell.getValue());
            assertTrue(cell.getNotes().isEmpty());
            // After the reset, every cell is either empty or valid.
            assertTrue(cell.isValid() || cell.getValue() == 0);
        }
        // The values read back equal the puzzle string: givens are kept and every other cell is 0.
        assertEquals(p, now.toString());
        assertFalse(game.isBoardFull());
    }
}
