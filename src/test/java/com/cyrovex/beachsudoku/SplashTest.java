/*
 * Runs the splash screen and checks that it sets the premium flag from the jugado column of
 * sudokuPrueba and opens the main menu after two seconds.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FeatureFlags;
import unnamed.SudokuDbHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        // Flags start on so each test proves the splash itself turns them off when jugado does not
        // allow it.
        new FeatureFlags().setEnabled(true);
    }

    private static void store(String sql) {
        new SudokuDbHelper(RuntimeEnvironment.getApplication(), "sudokuPrueba", null, 1)
                .getWritableDatabase().execSQL(sql);
    }

    private static boolean flagsAfterSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return FeatureFlags.isEnabled();
    }

    @Test
    public void readsJugadoAndOpensTheMainMenuAfterTwoSeconds() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(FeatureFlags.isEnabled());
        // 1900 ms is short of the two-second delay and 200 more passes it; the splash then
        // finishes itself.
        Host.idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.idle(200);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlyAFirstRowTrueEnablesTheFlags() {
        // A row set to true turns the flags on, adding a false row after it leaves them on, and an
        // empty table turns them off again.
        store("UPDATE sudokuPrueba SET jugado='true'");
        assertTrue(flagsAfterSplash());
        store("INSERT INTO sudokuPrueba (jugado) VALUES ('false')");
        assertTrue(flagsAfterSplash());
        store("DELETE FROM sudokuPrueba");
        assertFalse(flagsAfterSplash());
    }
}
