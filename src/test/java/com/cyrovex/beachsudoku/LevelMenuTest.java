/*
 * Robolectric tests of the level menu. Each of its four buttons starts the sudoku list with that
 * level as the "dificultad" extra. A button counts only when touched after the slide-in animation,
 * and the list opens only after a further wait. The back key likewise finishes the screen only
 * after that wait. setUp calls Host.prepare so the music service can be bound when the menu is
 * built.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelMenuTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    private static MenuNivelPartidaActivity open() {
        return Robolectric.buildActivity(MenuNivelPartidaActivity.class).setup().get();
    }

    @Test
    public void eachLevelOpensTheListWithItsDificultad() {
        // Index level - 1 maps level 1 to btnMenu1 through level 4 to btnMenu4, so this order
        // decides which extra each button must send.
        int[] buttons = {R.id.btnMenu1, R.id.btnMenu2, R.id.btnMenu3, R.id.btnMenu4};
        for (int level = 1; level <= 4; level++) {
            MenuNivelPartidaActivity menu = open();
            // a click before any touch has chosen a level does nothing
            menu.findViewById(buttons[level - 1]).performClick();
            assertNull(shadowOf(menu).getNextStartedActivity());
            // still sliding in: the buttons take no touch yet
            Host.touch(menu.findViewById(buttons[level - 1]));
            // Two seconds lets the entrance animation end. The touch made before it started
            // nothing, so the next touch is the first that counts.
            Host.idle(2000);
            assertNull(shadowOf(menu).getNextStartedActivity());
            Host.touch(menu.findViewById(buttons[level - 1]));
            Host.idle(150);
            // 150 ms after the accepted touch nothing has started yet. Another 1500 ms (1650 ms in
            // all) covers the screen's delay before it opens the list.
            assertNull(shadowOf(menu).getNextStartedActivity());
            Host.idle(1500);
            Intent list = shadowOf(menu).getNextStartedActivity();
            assertEquals(ListaSudokusActivity.class.getName(), list.getComponent().getClassName());
            // The level goes out as a string, so level 3 must arrive as "3".
            assertEquals(String.valueOf(level), list.getStringExtra("dificultad"));
        }
    }

    @Test
    public void backLeavesAfterTheAnimation() {
        MenuNivelPartidaActivity menu = open();
        Host.idle(2000);
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        Host.idle(1500);
        assertTrue(menu.isFinishing());
    }
}
