/*
 * Drives the level-2 puzzle list under Robolectric against its real SQLite database. Tests rewrite
 * sudokus rows the way the game stores them, open the list with a difficulty extra, then read grid
 * items, totals, dialogs, the choice popup and started intents. Each helper opens and closes its
 * own connection, so rows written before open() are what the list loads, while later writes only
 * appear after a reload. The last test checks the seeded data: four levels of 100 puzzles matching
 * the bundled asset file.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import unnamed.SudokuDbHelper;

@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); item, tap, totals and started all read it, so open() comes first in each
     * test.
     */
    private ActivityController<ListaSudokusActivity> controller;
    private ListaSudokusActivity list;
    private GridView grid;

    @Before
    public void setUp() {
        Host.prepare();
    }

    private SQLiteDatabase db() {
        return new SudokuDbHelper(app, "sudokus", null, 1).getWritableDatabase();
    }

    /** Sets a row as the game leaves it; times are written as strings, as GameActivity does. */
    private void row(int id, String state, long started, long last, int stars, int points) {
        SQLiteDatabase db = db();
        // Only a playing row gets a non-empty saved board; every other state clears
        // data_juego_empezado.
        db.execSQL("UPDATE sudokus SET estado=?,data_juego_empezado=?,tiempo_empezado=?,tiempo_final=?,estrellas=?,puntos=? WHERE id=?",
                new Object[]{state, state.equals("playing") ? "{\"00\":\"5\"}" : "", String.valueOf(started),
                        String.valueOf(last), stars, points, id});
        db.close();
    }

    private String[] dbRow(int id) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT estado,data_juego_empezado,tiempo_empezado,tiempo_final FROM sudokus WHERE id=?",
                new String[]{String.valueOf(id)});
        c.moveToFirst();
        String[] r = {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        c.close();
        db.close();
        return r;
    }

    private void open(String level) {
        // Level "2" lists ids 101 to 200, so grid position p shows puzzle 101 + p.
        controller = Robolectric.buildActivity(ListaSudokusActivity.class,
                new Intent(app, ListaSudokusActivity.class).putExtra("dificultad", level)).setup();
        list = controller.get();
        grid = list.findViewById(R.id.gridView);
    }

    private View item(int pos) {
        return grid.getAdapter().getView(pos, null, grid);
    }

    private static int res(View item, int id) {
        // Robolectric records the drawable resource an image came from, which tells icons and
        // stars apart.
        return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Title, icon and the three stars of a grid item, e.g. "1-    02:05 completado 3". */
    private String shown(int pos) {
        View v = item(pos);
        int icon = res(v, R.id.imgSudoku);
        int gold = 0;
        for (int id : new int[]{R.id.imgEstrella1, R.id.imgEstrella2, R.id.imgEstrella3}) {
            gold += res(v, id) == R.drawable.estrella_small ? 1 : 0;
        }
        // An unknown icon gives "?" so a wrong resource fails the string match.
        String kind = icon == R.drawable.sudoku_icono_lista ? "nuevo"
                : icon == R.drawable.sudoku_pausado_lista ? "pausado"
                : icon == R.drawable.sudoku_completado_lista ? "completado" : "?";
        return ((TextView) v.findViewById(R.id.txtNumPartida)).getText() + " " + kind + " " + gold;
    }

    private String totals() {
        return ((TextView) list.findViewById(R.id.txtPuntosTot)).getText() + " | "
                + ((TextView) list.findViewById(R.id.txtEstrellasTot)).getText();
    }

    private void tap(int pos) {
        grid.performItemClick(item(pos), pos, grid.getItemIdAtPosition(pos));
    }

    private Intent started() {
        // Robolectric hands out each started intent once, so the next call returns a later one or
        // null; tests rely on this to assert nothing else was launched.
        return shadowOf(list).getNextStartedActivity();
    }

    private void assertOpensGame(String id) {
        Intent i = started();
        assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getStringExtra("id_sudoku"));
        assertEquals("2", i.getStringExtra("dificultad"));
    }

    /** Taps the item and presses one of the resume/new/delete popup's buttons. */
    private void choose(int pos, int button) {
        tap(pos);
        // The choice is a PopupWindow, found through the application shadow rather than the dialog
        // shadow; each button checked here also closes it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void listShowsHundredPuzzlesWithIconsStarsAndTotals() {
        // 125000 ms shows as 02:05, the paused row's -65000 start as 01:05, and 3725000 ms needs
        // hours, 01:02:05. Row 1 is level 1, so its 999 points stay out.
        row(101, "completed", 0, 125000, 3, 1500);
        row(102, "playing", -65000, 0, 0, 0);
        row(103, "completed", 0, 3725000, 1, 200);
        row(1, "completed", 0, 60000, 3, 999);
        open("2");
        assertEquals(100, grid.getAdapter().getCount());
        assertEquals("1-    02:05 completado 3", shown(0));
        assertEquals("2-    01:05 pausado 0", shown(1));
        assertEquals("3- 01:02:05 completado 1", shown(2));
        assertEquals("100-  00:00 nuevo 0", shown(99));
        // Level 2 only: 1500 + 200 = 1,700 points and 3 + 0 + 1 = 4 stars, out of 300 stars for
        // 100 puzzles.
        assertEquals("1,700 pts | 4 \uD83D\uDC48\uD83C\uDFFD 300", totals());
    }

    @Test
    public void tapOnPuzzleNotPlayedOrInFirstPlayOpensGame() {
        row(106, "playing", -40000, 0, 0, 0);
        open("2");
        // Position 4 is puzzle 105, never played, and 5 is 106, playing with no final time; both
        // open the game at once with no dialog.
        tap(4);
        assertOpensGame("105");
        tap(5);
        assertOpensGame("106");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tapOnCompletedPuzzleAsksFirst() {
        row(103, "completed", 0, 90000, 2, 800);
        open("2");
        tap(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_reiniciar_partida_completada),
                shadowOf(dialog).getMessage().toString());
        assertNull(started());
        // Cancelling closes the dialog without a launch; only confirming opens the game.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(1);
        assertFalse(dialog.isShowing());
        assertNull(started());
        tap(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(1);
        assertOpensGame("103");
    }

    @Test
    public void puzzleInPlayAfterFinishOffersResumeNewAndDelete() {
        // In play with a final time of 125000: the icon shows paused, but time and stars keep the
        // earlier result.
        row(101, "playing", -30000, 125000, 3, 1500);
        open("2");
        assertEquals("1-    02:05 pausado 3", shown(0));

        choose(0, R.id.btnCerrar);
        assertNull(started());
        choose(0, R.id.btnResumePart);
        assertOpensGame("101");
        assertEquals("playing|{\"00\":\"5\"}|-30000|125000", String.join("|", dbRow(101)));

        choose(0, R.id.btnNuevaPart);
        assertOpensGame("101");
        // A new game clears state, saved board and start time but keeps the final time.
        assertEquals("not_played||0|125000", String.join("|", dbRow(101)));

        row(101, "playing", -30000, 125000, 3, 1500);
        choose(0, R.id.btnClearPart);
        assertNull(started());
        // Delete drops the play in progress, restores completed with the earlier final time, and
        // starts no game.
        assertEquals("completed||0|125000", String.join("|", dbRow(101)));
        assertEquals("1-    02:05 completado 3", shown(0));
    }

    @Test
    public void returnFromGameReloadsRowsAndTotalsOnlyWhenListIsStale() {
        open("2");
        row(101, "completed", 0, 95000, 2, 640);
        // A plain pause and resume keeps the loaded list: the row written after open() still shows
        // as new.
        controller.pause().resume();
        assertEquals("1-    00:00 nuevo 0", shown(0));
        assertEquals("0 pts | 0 \uD83D\uDC48\uD83C\uDFFD 300", totals());

        // Marking the list stale makes the next resume reload: 95000 ms shows as 01:35, with 2
        // stars and 640 points.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lista_actualizada", false).commit();
        controller.pause().resume();
        assertEquals("1-    01:35 completado 2", shown(0));
        assertEquals("640 pts | 2 \uD83D\uDC48\uD83C\uDFFD 300", totals());
    }

    @Test
    public void databaseHoldsHundredPuzzlesPerLevelAndUnplayedFlag() throws Exception {
        SQLiteDatabase db = db();
        // One line per level with count, id range, state extremes and maxima proves all 400 rows
        // unplayed and zeroed, level n holding ids 100n - 99 to 100n.
        Cursor c = db.rawQuery("SELECT dificultad,count(*),min(id),max(id),min(estado),max(estado),"
                + "max(estrellas),max(puntos),max(tiempo_final) FROM sudokus GROUP BY dificultad", null);
        StringBuilder levels = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < 9; i++) levels.append(c.getString(i)).append(i < 8 ? "," : ";");
        }
        assertEquals("1,100,1,100,not_played,not_played,0,0,0;2,100,101,200,not_played,not_played,0,0,0;"
                + "3,100,201,300,not_played,not_played,0,0,0;4,100,301,400,not_played,not_played,0,0,0;",
                levels.toString());
        BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("sudokus.txt")));
        // Puzzle k must equal line k of sudokus.txt, so puzzles are stored in file order.
        for (int id = 1; id <= 400; id++) {
            c = db.rawQuery("SELECT sudoku FROM sudokus WHERE id=?", new String[]{String.valueOf(id)});
            c.moveToFirst();
            assertEquals(in.readLine(), c.getString(0));
        }
        in.close();
        // One row in sudokuPrueba, with jugado stored as the string "false".
        c = db.rawQuery("SELECT jugado FROM sudokuPrueba", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("false", c.getString(0));
        c.close();
        db.close();
    }
}
