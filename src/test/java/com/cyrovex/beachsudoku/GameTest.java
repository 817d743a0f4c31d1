/*
 * Robolectric tests open the game activity with a puzzle id and level in the intent extras, then
 * play through button clicks and touch events on the board view. They check cell values and notes,
 * view states, sounds, dialogs, preferences, the puzzles table, and the sign-in client's scores
 * and achievements. Each call to open replaces the shared controller, activity and board fields,
 * so one test can open several puzzles in turn. Ids follow the table's blocks of 100 per level, so
 * level n starts at (n - 1) * 100 + 1. Play time is measured from the chronometer's base.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.Cell;
import unnamed.GameHelper;

/** Job 5: the game screen, as the puzzle list opens it, played through its buttons and board. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Returned by Host.prepare; the music tests read its player field to see whether music is
     * playing.
     */
    private MusicService music;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private SudokuBoardView board;
    /**
     * Collects every media player as it is created; sounds() drains the list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        music = Host.prepare();
        // Registered before any activity opens, so every sound the game starts is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Music off (its own test turns it on): the host's looping 1 s song makes long idles crawl.
        prefs().edit().putBoolean("musica", false).commit();
    }

    /**
     * The id and level travel as strings. setup() takes the activity through to resumed, and the
     * board field is looked up again for the new screen.
     */
    private GameActivity open(int id, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("id_sudoku", String.valueOf(id)).putExtra("dificultad", String.valueOf(level));
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        board = game.findViewById(R.id.sudoku_board);
        return game;
    }

    /**
     * Generic, so callers get the view type they need without a cast.
     */
    private <T extends View> T v(int id) {
        return game.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** A finger down on the cell, in the board's own coordinates, as its onTouchEvent reads them. */
    private Cell tap(Cell cell) {
        // Mirrors the view's own arithmetic. For example, with a width of 900, column 2 gets x =
        // 250, which the view divides by 100 back to column 2.
        float size = board.getWidth() / 9f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (cell.getColumn() + 0.5f) * size, (cell.getRow() + 0.5f) * size, 0);
        board.dispatchTouchEvent(down);
        down.recycle();
        return cell;
    }

    /**
     * Finds the button by its resource name, so 7 clicks btn7.
     */
    private void digit(int d) {
        click(game.getResources().getIdentifier("btn" + d, "id", game.getPackageName()));
    }

    /**
     * Every digit after the first is pressed on the same selected cell, so put(cell, 3, 5) leaves
     * notes 3 and 5 rather than the value 5.
     */
    private Cell put(Cell cell, int... digits) {
        tap(cell);
        for (int d : digits) {
            digit(d);
        }
        return cell;
    }

    private List<Cell> cells(boolean editable) {
        List<Cell> list = new ArrayList<>();
        for (Cell[] row : board.getCells().getGrid()) {
            for (Cell cell : row) {
                if (cell.isEditable() == editable) list.add(cell);
            }
        }
        return list;
    }

    /**
     * Always gives a digit from 1 to 9 that differs from the solution. For example, 4 gives 5 and
     * 9 gives 1.
     */
    private static int wrong(Cell cell) {
        return cell.getSolution() % 9 + 1;
    }

    /**
     * The chronometer base is the elapsed-realtime clock minus the time played, so this difference
     * is the play time in milliseconds.
     */
    private long elapsed() {
        return SystemClock.elapsedRealtime() - ((Chronometer) v(R.id.time)).getBase();
    }

    /**
     * Idles only for the remainder. For example, with 300 ms already elapsed, playFor(10_000)
     * idles 9 700 ms.
     */
    private void playFor(long millis) {
        Host.idle(millis - elapsed());
    }

    /** Fills every cell not yet right (the last one wrong unless right) and waits out the end. */
    private void fill(boolean right) {
        List<Cell> todo = new ArrayList<>();
        for (Cell cell : cells(true)) {
            if (cell.getValue() != cell.getSolution()) todo.add(cell);
        }
        for (int i = 0; i < todo.size(); i++) {
            Cell cell = tap(todo.get(i));
            // Erases first because a digit on a cell that already holds a value or notes would
            // turn into notes instead of setting the value.
            if (cell.getValue() != 0 || !cell.getNotes().isEmpty()) click(R.id.goma_borrar);
            // With 40 cells to fill and right false, indexes 0 to 38 get their solution and index
            // 39 gets a wrong digit.
            digit(right || i < todo.size() - 1 ? cell.getSolution() : wrong(cell));
        }
        Host.idle(8000);
    }

    /**
     * Opens the puzzle, lets the given time pass, then fills every remaining cell correctly.
     */
    private void win(int id, int level, long millis) {
        open(id, level);
        playFor(millis);
        fill(true);
    }

    /** The raw resources of the players made since the last call. */
    private List<Integer> sounds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer player : players) ids.add(player.getSourceResId());
        players.clear();
        return ids;
    }

    /** The app's clock moves a few ms while the test taps; a second's slack keeps the score. */
    private static void about(long expected, long actual) {
        // Accepts values from expected up to, but not including, expected plus 1000. For example,
        // 42 000 accepts 42 000 through 42 999.
        assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 1000);
    }

    /**
     * Fails unless exactly one value was recorded.
     */
    private static long only(List<Long> values) {
        assertEquals(1, values.size());
        return values.get(0);
    }

    private int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * True only when the click shows a further dialog.
     */
    private boolean asks(int button) {
        int shown = dialogs();
        click(button);
        return dialogs() > shown;
    }

    /** How many of the score panel's stars show the gold drawable. */
    private int stars() {
        int n = 0;
        for (int id : new int[]{R.id.imgEstrella1, R.id.imgEstrella2, R.id.imgEstrella3}) {
            // Compares the resource each star image was created from, so gold stars are told apart
            // from the others.
            if (shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId() == R.drawable.estrella) n++;
        }
        return n;
    }

    private void answer(int button) {
        // Idling the main looper lets work posted by the dialog button run before the test checks
        // its effects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static SQLiteDatabase db() {
        // Opens the database named sudokus through SudokuDbHelper, so the first open creates both
        // tables and loads the puzzles from the asset file.
        return new unnamed.SudokuDbHelper(RuntimeEnvironment.getApplication(), "sudokus", null, 1).getWritableDatabase();
    }

    private static String col(int id, String column) {
        // Try-with-resources closes the cursor and then the database. The row is expected to
        // exist.
        try (SQLiteDatabase db = db();
             Cursor c = db.rawQuery("SELECT " + column + " FROM sudokus WHERE id=?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static void sql(String sql, Object... args) {
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql, args);
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private GameHelper.GamesClient signIn() {
        // The returned client exposes the scores and achievements the game submitted, for the
        // tests to read.
        game.getGameHelper().signInForTest();
        return (GameHelper.GamesClient) game.getApiClient();
    }

    @Test
    public void digitWritesOnlyTheSelectedEditableCell() {
        // No cell is selected yet, so the digit below must change nothing.
        open(1, 1);
        List<Cell> empty = cells(true);
        digit(4);
        for (Cell cell : empty) assertEquals(0, cell.getValue());

        Cell cell = put(empty.get(0), 5);
        assertEquals(5, cell.getValue());
        assertEquals(Arrays.asList(R.raw.insert_numero), sounds());
        // Pressing the cell's own value again keeps the 5 and makes no notes.
        digit(5);
        assertEquals(5, cell.getValue());
        assertTrue(cell.getNotes().isEmpty());

        Cell given = cells(false).get(0);
        int value = given.getValue();
        // The digit differs from the given value, and the given must not take it.
        put(given, value % 9 + 1);
        assertEquals(value, given.getValue());
    }

    @Test
    public void secondDigitMakesNotesAndTheLastNoteBecomesTheValue() {
        open(1, 1);
        // Two digits leave the value at 0 and keep both as notes.
        Cell cell = put(cells(true).get(0), 3, 5);
        assertEquals(0, cell.getValue());
        assertEquals(new HashSet<>(Arrays.asList(3, 5)), cell.getNotes().getValues());
        // Pressing a noted digit removes it: 7 is added, then 5 is taken out, leaving 3 and 7.
        digit(7);
        digit(5);
        assertEquals(new HashSet<>(Arrays.asList(3, 7)), cell.getNotes().getValues());
        // Removing 7 leaves a single note, which becomes the cell's value and empties the notes.
        digit(7);
        assertEquals(3, cell.getValue());
        assertTrue(cell.getNotes().isEmpty());
    }

    @Test
    public void eraserEmptiesValueAndNotesOfEditableCells() {
        open(1, 1);
        // The eraser with no cell selected must not stop play; the pause button stays enabled.
        click(R.id.goma_borrar);
        assertTrue(v(R.id.btnPause).isEnabled());
        List<Cell> empty = cells(true);
        Cell valued = put(empty.get(0), 4);
        Cell noted = put(empty.get(1), 1, 2);
        // noted is still selected from its put, so this press clears its notes. The next tap and
        // press clear valued.
        click(R.id.goma_borrar);
        tap(valued);
        click(R.id.goma_borrar);
        assertEquals(0, valued.getValue());
        assertEquals(0, noted.getValue());
        assertTrue(noted.getNotes().isEmpty());
        Cell given = tap(cells(false).get(0));
        int value = given.getValue();
        // Erasing a given leaves its value.
        click(R.id.goma_borrar);
        assertEquals(value, given.getValue());
    }

    @Test
    public void hintsWriteTheSolutionAsOftenAsTheLevelAllows() {
        int[] levelNames = {R.string.facil, R.string.normal, R.string.dificil, R.string.experto};
        for (int level = 1; level <= 4; level++) {
            // For example, level 1 allows 3 hints and level 4 allows none.
            int allowed = 4 - level;
            // Opens the fifth puzzle of each level, which the screen numbers #5/100.
            open((level - 1) * 100 + 5, level);
            assertEquals("#5/100", text(R.id.txtNumPartida));
            assertEquals(game.getString(levelNames[level - 1]), text(R.id.txtNivel));
            List<Cell> empty = cells(true);
            // Notes on the first empty cell show that a hint also clears notes.
            put(empty.get(0), 1, 2);
            Cell right = empty.get(allowed + 1);
            put(right, right.getSolution());
            // A hint on a cell already right, and then one on a given, leave every allowance for
            // the loop below.
            click(R.id.bombilla);
            tap(cells(false).get(0));
            click(R.id.bombilla);
            // Asks for one hint more than allowed; the last cell must stay empty.
            for (int i = 0; i <= allowed; i++) {
                tap(empty.get(i));
                click(R.id.bombilla);
            }
            for (int i = 0; i < allowed; i++) {
                assertEquals("level " + level, empty.get(i).getSolution(), empty.get(i).getValue());
                assertTrue(empty.get(i).getNotes().isEmpty());
            }
            assertEquals("level " + level, 0, empty.get(allowed).getValue());
        }
        assertTrue(sounds().contains(R.raw.pista));
    }

    @Test
    public void checkAnswersMarksWrongCellsAsOftenAsTheLevelAllows() {
        for (int level = 1; level <= 4; level++) {
            int allowed = 4 - level;
            open((level - 1) * 100 + 1, level);
            List<Cell> empty = cells(true);
            Cell bad = put(empty.get(0), wrong(empty.get(0)));
            Cell good = put(empty.get(1), empty.get(1).getSolution());
            // Level 4 offers no check at all: the button shows no dialog.
            if (allowed == 0) {
                assertFalse(asks(R.id.btnCheckAnswers));
                continue;
            }
            assertTrue(asks(R.id.btnCheckAnswers));
            assertEquals(game.getString(R.string.msg_comprobar_errores), message());
            // Declining neither marks the cell nor uses a check, since all the allowed checks
            // still follow.
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(bad.isErrorCorrected());
            for (int i = 0; i < allowed; i++) {
                assertTrue(asks(R.id.btnCheckAnswers));
                answer(DialogInterface.BUTTON_POSITIVE);
            }
            assertTrue(bad.isErrorCorrected());
            assertFalse(good.isErrorCorrected());
            // Once the allowed checks are used, the button shows no dialog.
            assertFalse("level " + level, asks(R.id.btnCheckAnswers));
            // Writing the right value over a marked cell clears its mark.
            put(bad, bad.getSolution());
            assertFalse(bad.isErrorCorrected());
        }
    }

    @Test
    public void digitButtonHidesWhileNineOfItAreOnTheBoard() {
        open(1, 1);
        List<Cell> ones = new ArrayList<>();
        for (Cell cell : cells(true)) {
            // These are the editable cells whose answer is 1; together with the given 1s they make
            // up the nine.
            if (cell.getSolution() == 1) ones.add(cell);
        }
        for (Cell cell : ones) {
            assertEquals(View.VISIBLE, v(R.id.btn1).getVisibility());
            put(cell, 1);
        }
        assertEquals(View.INVISIBLE, v(R.id.btn1).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.btn2).getVisibility());
        // The eraser acts on the last cell filled, which leaves eight 1s and brings the button
        // back.
        click(R.id.goma_borrar);
        assertEquals(View.VISIBLE, v(R.id.btn1).getVisibility());
    }

    @Test
    public void pauseShowsThePanelAndTheClockLeavesOutThePause() {
        open(1, 1);
        playFor(10_000);
        click(R.id.btnPause);
        Host.idle(400);
        assertEquals(View.GONE, v(R.id.rlJuego).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.rlPause).getVisibility());
        Host.idle(60_000);
        Host.touch(v(R.id.btnResume));
        Host.idle(500);
        assertEquals(View.VISIBLE, v(R.id.rlJuego).getVisibility());
        assertEquals(View.GONE, v(R.id.rlPause).getVisibility());
        // The clock must read between 10.3 and 11.3 s, so the minute spent paused is left out.
        about(10_300, elapsed());
        assertTrue(v(R.id.goma_borrar).isEnabled());

        // Pausing the activity covers the screen with fondoNegro over the pause panel. Resuming
        // removes only the cover, so the game stays paused.
        controller.pause();
        Host.idle(400);
        assertEquals(View.VISIBLE, v(R.id.fondoNegro).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.rlPause).getVisibility());
        controller.resume();
        assertEquals(View.GONE, v(R.id.fondoNegro).getVisibility());

        // Back while paused, no, back again and yes: the time saved is the time before the pause
        Host.idle(60_000);
        game.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        Host.idle(5_000);
        game.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The column holds the play time negated, so the test flips the sign. The minute idled
        // while paused is not in it.
        about(10_300, -Long.parseLong(col(1, "tiempo_empezado")));
    }

    @Test
    public void pauseOptionsPersistAndHarderLevelsLockAids() {
        open(1, 1);
        click(R.id.btnPause);
        Host.idle(400);
        String[] keys = {"col_fila_colum", "col_numeros", "col_celd_inic", "casillas_erroneas", "mostr_tiempo"};
        int[] boxes = {R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5};
        // Each click turns its preference from the default true to false.
        for (int i = 0; i < 5; i++) {
            click(boxes[i]);
            assertFalse(keys[i], prefs().getBoolean(keys[i], true));
        }
        // With mostr_tiempo off, the clock is hidden, and this carries over to the next puzzle
        // opened.
        assertEquals(View.INVISIBLE, v(R.id.time).getVisibility());
        assertTrue(sounds().contains(R.raw.gota));
        open(2, 1);
        assertEquals(View.INVISIBLE, v(R.id.time).getVisibility());
        click(R.id.check5);
        assertTrue(prefs().getBoolean("mostr_tiempo", false));
        assertEquals(View.VISIBLE, v(R.id.time).getVisibility());

        // Rows are levels 1 to 4 and columns follow keys. At level 4, only col_celd_inic and
        // mostr_tiempo stay enabled.
        boolean[][] enabled = {{true, true, true, true, true}, {true, true, true, false, true},
                {true, false, true, false, true}, {false, false, true, false, true}};
        for (int level = 1; level <= 4; level++) {
            open((level - 1) * 100 + 1, level);
            for (int i = 0; i < 5; i++) {
                assertEquals("level " + level + " " + keys[i], enabled[level - 1][i], v(boxes[i]).isEnabled());
            }
        }
    }

    @Test
    public void soundAndMusicButtonsPersistAndDriveThePlayers() {
        open(1, 1);
        Host.idle(100);
        List<Cell> empty = cells(true);
        click(R.id.btnSonido);
        assertFalse(prefs().getBoolean("sonido", true));
        sounds();
        put(empty.get(0), 1);
        // With sonido off, entering a digit creates no player.
        assertEquals(new ArrayList<Integer>(), sounds());
        click(R.id.btnSonido);
        assertTrue(prefs().getBoolean("sonido", false));
        put(empty.get(1), 1);
        assertEquals(Arrays.asList(R.raw.insert_numero), sounds());

        click(R.id.btnMusica);
        Host.idle(100);
        assertTrue(prefs().getBoolean("musica", false));
        assertTrue(v(R.id.btnSigCancion).isEnabled());
        click(R.id.btnMusica);
        assertFalse(prefs().getBoolean("musica", true));
        // Turning music off drops the service's player and disables the song buttons.
        assertNull(music.player);
        assertFalse(v(R.id.btnSigCancion).isEnabled());
        click(R.id.btnMusica);
        assertNotNull(music.player);
        assertTrue(v(R.id.btnAntCancion).isEnabled());

        // Previous gives song 3, and next then gives 1, then 2, so the numbering wraps between 3
        // and 1. Changing song makes a new player.
        click(R.id.btnAntCancion);
        assertEquals("3", prefs().getString("num_cancion", null));
        Object before = music.player;
        click(R.id.btnSigCancion);
        assertEquals("1", prefs().getString("num_cancion", null));
        assertNotSame(before, music.player);
        assertTrue(sounds().contains(R.raw.cancion1));
        click(R.id.btnSigCancion);
        assertEquals("2", prefs().getString("num_cancion", null));
    }

    @Test
    public void reloadAsksThenClearsTheBoardClockAndAllowances() {
        // Level 3 allows a single hint, which is used here before the reload.
        open(201, 3);
        List<Cell> empty = cells(true);
        Cell typed = put(empty.get(0), 4);
        tap(empty.get(1));
        click(R.id.bombilla);
        playFor(5_000);
        click(R.id.btnReload);
        assertEquals(game.getString(R.string.msg_reiniciar_partida), message());
        // Declining keeps the typed value.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, typed.getValue());
        List<Integer> givens = new ArrayList<>();
        for (Cell cell : cells(false)) givens.add(cell.getValue());

        click(R.id.btnReload);
        answer(DialogInterface.BUTTON_POSITIVE);
        for (Cell cell : empty) assertEquals(0, cell.getValue());
        List<Integer> after = new ArrayList<>();
        for (Cell cell : cells(false)) after.add(cell.getValue());
        assertEquals(givens, after);
        // After the reload, the clock restarts near zero.
        assertTrue(elapsed() < 1000);
        tap(empty.get(2));
        // The hint works again, so reloading restores the allowance.
        click(R.id.bombilla);
        assertEquals(empty.get(2).getSolution(), empty.get(2).getValue());
    }

    @Test
    public void winShowsScoreStarsUpdatesTheRowAndTheLeaderboard() {
        open(1, 1);
        // Signs in before playing so the win's leaderboard score can be read from the client.
        GameHelper.GamesClient client = signIn();
        List<Cell> empty = cells(true);
        tap(empty.get(0));
        click(R.id.bombilla);
        click(R.id.btnCheckAnswers);
        answer(DialogInterface.BUTTON_POSITIVE);
        playFor(100_000);
        fill(true);

        assertEquals(View.VISIBLE, v(R.id.rlPanelPuntuaciones).getVisibility());
        assertEquals(View.GONE, v(R.id.rlJuego).getVisibility());
        assertEquals(game.getString(R.string.completado), text(R.id.txtCompletado));
        assertEquals("1", text(R.id.txtPistas));
        assertEquals("1", text(R.id.txtComprobaciones));
        // One hint and one check were used, and 100 s is shown as 01:40, with 7000 points at level
        // 1.
        assertEquals("01:40", text(R.id.txtTiempoFinal));
        assertEquals("7000", text(R.id.txtPuntosFinal));
        assertEquals(View.VISIBLE, v(R.id.imgEstrella3).getVisibility());
        assertEquals(3, stars());
        assertEquals("completed", col(1, "estado"));
        about(100_000, Long.parseLong(col(1, "tiempo_final")));
        assertEquals("3", col(1, "estrellas"));
        assertEquals("7000", col(1, "puntos"));
        // Winning clears the saved-game column.
        assertEquals("", col(1, "data_juego_empezado"));
        about(100_000, only(client.scores.get(game.getString(R.string.leaderboard_easy))));
        // No achievement is reported, because the table holds no stars before this win.
        assertTrue(client.achievements.isEmpty());
        assertTrue(sounds().contains(R.raw.partida_acabada));

        // Set to true so the back press below can be seen to clear it.
        prefs().edit().putBoolean("lista_actualizada", true).commit();
        int shown = dialogs();
        // Back after a finished game leaves at once, without a dialog.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(shown, dialogs());
        assertFalse(prefs().getBoolean("lista_actualizada", true));
    }

    @Test
    public void scoreRateAndLeaderboardFollowTheLevel() {
        // At 100 s, these scores equal 10000 minus 10, 3 and 2 points per second for levels 2, 3
        // and 4.
        int[] scores = {9000, 9700, 9800};
        int[] boards = {R.string.leaderboard_normal, R.string.leaderboard_hard, R.string.leaderboard_expert};
        for (int level = 2; level <= 4; level++) {
            int id = (level - 1) * 100 + 1;
            open(id, level);
            GameHelper.GamesClient client = signIn();
            playFor(100_000);
            fill(true);
            assertEquals(String.valueOf(scores[level - 2]), text(R.id.txtPuntosFinal));
            assertEquals(String.valueOf(scores[level - 2]), col(id, "puntos"));
            about(100_000, only(client.scores.get(game.getString(boards[level - 2]))));
        }
    }

    @Test
    public void starBandsFollowTheScoreAndItStopsAtZero() {
        // Pairs straddle each band edge. At level 4 the score is 10000 minus 2 per second, so 1500
        // s gives 7000 and 3 stars, while 1501 s gives 6998 and 2. The edges at 5000 and 2500
        // follow the same way.
        long[] seconds = {1500, 1501, 2500, 2501, 3750, 3751};
        String[] stars = {"3", "2", "2", "1", "1", "0"};
        for (int i = 0; i < seconds.length; i++) {
            win(301 + i, 4, seconds[i] * 1000);
            String score = String.valueOf(10_000 - 2 * seconds[i]);
            assertEquals(score, text(R.id.txtPuntosFinal));
            assertEquals(score, col(301 + i, "puntos"));
            assertEquals(seconds[i] + " s", stars[i], col(301 + i, "estrellas"));
            assertEquals(stars[i], String.valueOf(stars()));
        }
        // 5500 s would give minus 1000, so the score stops at 0. The clock reads 01:31:40, and the
        // row is completed with tiempo_final 0.
        win(310, 4, 5500_000);
        assertEquals("0", text(R.id.txtPuntosFinal));
        assertEquals(0, stars());
        assertEquals("01:31:40", text(R.id.txtTiempoFinal));
        assertEquals("completed", col(310, "estado"));
        assertEquals("0", col(310, "tiempo_final"));
    }

    @Test
    public void achievementTierFollowsTheStarTotalBeforeThisWin() {
        // With every row at 3 stars before this win, the master achievement is expected.
        sql("UPDATE sudokus SET estrellas=3");
        open(1, 1);
        GameHelper.GamesClient client = signIn();
        fill(true);
        assertEquals(new HashSet<>(Arrays.asList(game.getString(R.string.achievement_sudoku_master))), client.achievements);

        // Rows 200 to 249 give 50 rows times 3, or 150 stars, for which the beginner achievement
        // is expected.
        sql("UPDATE sudokus SET estrellas=CASE WHEN id BETWEEN 200 AND 249 THEN 3 ELSE 0 END");
        open(2, 1);
        client = signIn();
        fill(true);
        assertEquals(new HashSet<>(Arrays.asList(game.getString(R.string.achievement_sudoku_beginner))), client.achievements);
    }

    @Test
    public void lossMarksErrorsAndKeepsOnlyAnEarlierCompletion() {
        open(1, 1);
        // The last cell filled is wrong, so the check marks it and the game counts as failed.
        fill(false);
        Cell bad = null;
        for (Cell cell : cells(true)) {
            if (cell.getValue() != cell.getSolution()) bad = cell;
        }
        assertTrue(bad.isErrorCorrected());
        assertEquals(game.getString(R.string.fallido), text(R.id.txtCompletado));
        assertEquals("0", text(R.id.txtPuntosFinal));
        assertEquals("not_played", col(1, "estado"));

        // An earlier completion survives a loss with its time and points, while the saved-game
        // column is cleared.
        sql("UPDATE sudokus SET estado='completed',data_juego_empezado='x',tiempo_final=50000,puntos=9000 WHERE id=2");
        open(2, 1);
        fill(false);
        assertEquals("completed", col(2, "estado"));
        assertEquals("", col(2, "data_juego_empezado"));
        assertEquals("50000", col(2, "tiempo_final"));
        assertEquals("9000", col(2, "puntos"));
    }

    @Test
    public void nextOpensTheFollowingPuzzleOfTheLevel() {
        // Puzzle 105 of level 2 leads to 106 at the same level.
        win(105, 2, 1000);
        Host.touch(v(R.id.btnSiguiente));
        Host.idle(300);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("106", next.getStringExtra("id_sudoku"));
        assertEquals("2", next.getStringExtra("dificultad"));
        assertTrue(game.isFinishing());
        // after the level's last puzzle comes its first
        win(200, 2, 1000);
        Host.touch(v(R.id.btnSiguiente));
        Host.idle(300);
        assertEquals("101", shadowOf(game).getNextStartedActivity().getStringExtra("id_sudoku"));
    }

    @Test
    public void theBannerThreadEndsWithTheScreen() throws InterruptedException {
        // Passes the same extras that open puts in the intent.
        Host.assertThreadsEndWith(GameActivity.class, new Intent().putExtra("id_sudoku", "1").putExtra("dificultad", "1"));
    }

    @Test
    public void menuLeavesAndMarksTheListForReload() {
        // Set to true so leaving through the menu can be seen to clear it.
        prefs().edit().putBoolean("lista_actualizada", true).commit();
        win(1, 1, 1000);
        Host.touch(v(R.id.btnMenu));
        Host.idle(300);
        assertTrue(game.isFinishing());
        assertFalse(prefs().getBoolean("lista_actualizada", true));
    }

    @Test
    public void restartAfterTheEndReplaysAndKeepsTheBestScore() {
        win(1, 1, 10_000);
        Host.touch(v(R.id.btnReiniciar));
        Host.idle(300);
        assertEquals(game.getString(R.string.msg_reiniciar_tras_acabar_partida), message());
        // Declining keeps the score panel on screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, v(R.id.rlPanelPuntuaciones).getVisibility());
        Host.touch(v(R.id.btnReiniciar));
        Host.idle(300);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, v(R.id.rlJuego).getVisibility());
        assertEquals(View.GONE, v(R.id.rlPanelPuntuaciones).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.imgEstrella1).getVisibility());
        for (Cell cell : cells(true)) assertEquals(0, cell.getValue());
        assertTrue(v(R.id.btn5).isEnabled());
        assertEquals(5, put(cells(true).get(0), 5).getValue());
        int shown = dialogs();
        // During a replay, back asks before leaving, unlike back after a finish.
        game.onBackPressed();
        assertEquals(shown + 1, dialogs());
        answer(DialogInterface.BUTTON_NEGATIVE);

        // The 400 s replay shows 4000, but the row keeps the 9850 from the 10 s win, with its
        // stars and time.
        playFor(400_000);
        fill(true);
        assertEquals("4000", text(R.id.txtPuntosFinal));
        assertEquals("completed", col(1, "estado"));
        assertEquals("9850", col(1, "puntos"));
        assertEquals("3", col(1, "estrellas"));
        about(10_000, Long.parseLong(col(1, "tiempo_final")));
    }

    @Test
    public void backSavesAndReopeningRestoresCellsNotesAndTime() {
        open(1, 1);
        List<Cell> empty = cells(true);
        put(empty.get(0), 4);
        put(empty.get(1), 2, 6);
        playFor(42_000);
        game.onBackPressed();
        assertEquals(game.getString(R.string.msg_salir), message());
        // Five seconds pass with the exit dialog open, yet the clock still reads about 42 s after
        // declining.
        Host.idle(5_000);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        about(42_000, elapsed());
        prefs().edit().putBoolean("lista_actualizada", true).commit();
        game.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        assertFalse(prefs().getBoolean("lista_actualizada", true));
        assertEquals("playing", col(1, "estado"));
        // The column holds the play time negated, so the sign is flipped.
        long saved = -Long.parseLong(col(1, "tiempo_empezado"));
        about(42_000, saved);

        open(1, 1);
        empty = cells(true);
        assertEquals(4, empty.get(0).getValue());
        assertEquals(new HashSet<>(Arrays.asList(2, 6)), empty.get(1).getNotes().getValues());
        assertEquals(0, empty.get(2).getValue());
        // The reopened clock continues from the saved time.
        about(saved, elapsed());
    }
}
