/*
 * Writes results for several levels into the puzzle database, opens the statistics screen and
 * reads per-level best time, average time and stars, plus overall points and stars.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SudokuDbHelper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Joins the texts of the given views with single spaces, in the order of the ids.
     */
    private static String text(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    @Test
    public void showsBestAndAverageTimeAndStarsPerLevelAndTotals() {
        Host.prepare();
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new SudokuDbHelper(app, "sudokus", null, 1).getWritableDatabase();
        // id, state, time in play, final time (as the game writes them), stars, points
        Object[][] rows = {
                {1, "completed", "0", "125000", 3, 1000},
                {2, "playing", "-20000", "65000", 2, 700},
                {3, "playing", "-50000", "0", 0, 0},
                {201, "completed", "0", "3725000", 1, 100},
                {301, "completed", "0", "7000", 3, 1234}};
        for (Object[] r : rows) {
            db.execSQL("UPDATE sudokus SET estado=?,tiempo_empezado=?,tiempo_final=?,estrellas=?,puntos=? WHERE id=?",
                    new Object[]{r[1], r[2], r[3], r[4], r[5], r[0]});
        }
        db.close();

        Activity a = Robolectric.buildActivity(EstadisticasActivity.class).setup().get();

        // Level 1 counts only rows with a final time, whatever their state: best is min(125 s, 65
        // s) = 01:05, average (125 + 65) / 2 = 95 s = 01:35, and stars 3 + 2 + 0 = 5.
        assertEquals("01:05 01:35 5/300", text(a, R.id.txtFacil2, R.id.txtFacil3, R.id.txtFacil4));
        // No level 2 row was written, so both times show zero.
        assertEquals("00:00 00:00 0/300", text(a, R.id.txtNormal2, R.id.txtNormal3, R.id.txtNormal4));
        assertEquals("01:02:05 01:02:05 1/300", text(a, R.id.txtDificil2, R.id.txtDificil3, R.id.txtDificil4));
        assertEquals("00:07 00:07 3/300", text(a, R.id.txtExperto2, R.id.txtExperto3, R.id.txtExperto4));
        // Totals span every level: 1000 + 700 + 100 + 1234 = 3,034 points and 3 + 2 + 1 + 3 = 9
        // stars.
        assertEquals("3,034 9", text(a, R.id.TotPuntos, R.id.TotEstrellas));
    }
}
