/*
 * Checks the settings screen under Robolectric through its saved preferences, button backgrounds,
 * dialogs, popups and the music service returned by Host.prepare(). Each test writes the
 * preferences it needs, starts the screen, clicks views and then asserts both the stored value and
 * the drawable the view now shows. Several tests start a second screen to prove values are drawn
 * from storage rather than defaults.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same service the screen drives: its player is swapped per song and is null while music
     * is off.
     */
    private MusicService music;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        music = Host.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The premium flag is read through a static method and outlives a test, so it is switched
        // off after each one.
        new FeatureFlags().setEnabled(false);
    }

    private SettingsActivity start() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.idle(300);
        return a;
    }

    private static int bg(View v) {
        // The resource a background came from tells checked from unchecked and enabled from
        // disabled.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void click(SettingsActivity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void optionsPersistAndAreDrawnFromSavedValues() {
        // Option 1 is stored false; option 2 is unset yet drawn checked, so unset options count as
        // on.
        prefs.edit().putBoolean("col_fila_colum", false).commit();
        SettingsActivity a = start();
        int[] checks = {R.id.check1, R.id.check2, R.id.check3, R.id.check4};
        String[] keys = {"col_fila_colum", "col_numeros", "col_celd_inic", "casillas_erroneas"};
        assertEquals(R.drawable.checkbox, bg(a.findViewById(R.id.check1)));
        assertEquals(R.drawable.checkbox_checked, bg(a.findViewById(R.id.check2)));
        // Each click flips the stored value: option 1 to true, options 2 to 4 to false.
        for (int id : checks) click(a, id);
        assertTrue(prefs.getBoolean(keys[0], false));
        for (int i = 1; i < 4; i++) assertFalse(keys[i], prefs.getBoolean(keys[i], true));

        // A new screen draws the saved values, not defaults, and a click there turns option 2 back
        // on.
        SettingsActivity again = start();
        assertEquals(R.drawable.checkbox_checked, bg(again.findViewById(R.id.check1)));
        for (int i = 1; i < 4; i++) assertEquals(R.drawable.checkbox, bg(again.findViewById(checks[i])));
        click(again, R.id.check2);
        assertTrue(prefs.getBoolean("col_numeros", false));
        assertEquals(R.drawable.checkbox_checked, bg(again.findViewById(R.id.check2)));
    }

    @Test
    public void languageChooserMarksSavedLanguageAndSavesTheChosenOne() {
        prefs.edit().putString("Idioma", "Italiano").commit();
        SettingsActivity a = start();
        click(a, R.id.btnIdioma);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Italiano is index 3; index 4 is the Portuguese entry.
        assertEquals(3, d.getListView().getCheckedItemPosition());
        assertEquals(a.getString(R.string.portugues), d.getListView().getAdapter().getItem(4).toString());

        // Picking a language saves its name, closes the dialog and restarts the main menu with
        // CLEAR_TOP, so screens above it are dropped.
        shadowOf(d).clickOnItem(4);
        assertEquals("Português", prefs.getString("Idioma", ""));
        assertFalse(d.isShowing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void soundMusicAndSongButtons() {
        SettingsActivity a = start();
        View sound = a.findViewById(R.id.btnSonido);
        sound.performClick();
        assertFalse(prefs.getBoolean("sonido", true));
        assertEquals(R.drawable.btn_sonido_disabled, bg(sound));
        sound.performClick();
        assertTrue(prefs.getBoolean("sonido", false));
        assertEquals(R.drawable.custom_pressed_sonido, bg(sound));

        // Previous gives song 3 and next from 3 wraps to 1, then 2; each step stores the number
        // and loads that raw song into the player.
        click(a, R.id.btnAntCancion);
        assertEquals("3", prefs.getString("num_cancion", ""));
        assertEquals(R.raw.cancion3, shadowOf(music.player).getSourceResId());
        click(a, R.id.btnSigCancion);
        assertEquals("1", prefs.getString("num_cancion", ""));
        assertEquals(R.raw.cancion1, shadowOf(music.player).getSourceResId());
        click(a, R.id.btnSigCancion);
        assertEquals(R.raw.cancion2, shadowOf(music.player).getSourceResId());

        View musicBtn = a.findViewById(R.id.btnMusica);
        // Music off stores false, leaves no player and disables both song buttons; turning it on
        // again loads the last song, 2.
        musicBtn.performClick();
        assertFalse(prefs.getBoolean("musica", true));
        assertNull(music.player);
        assertFalse(a.findViewById(R.id.btnAntCancion).isEnabled());
        assertFalse(a.findViewById(R.id.btnSigCancion).isEnabled());
        assertEquals(R.drawable.btn_musica_disabled, bg(musicBtn));
        musicBtn.performClick();
        assertTrue(prefs.getBoolean("musica", false));
        assertTrue(a.findViewById(R.id.btnSigCancion).isEnabled());
        assertEquals(R.raw.cancion2, shadowOf(music.player).getSourceResId());
    }

    @Test
    public void removeAdsShowsThreePricesAndPayingIsRefused() {
        SettingsActivity a = start();
        // Opens the remove-ads popup with three fixed prices.
        click(a, R.id.btnAjustes);
        Host.idle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        assertEquals("€0.99", ((TextView) content.findViewById(R.id.txtMinim)).getText().toString());
        assertEquals("€1.99", ((TextView) content.findViewById(R.id.txtMedio)).getText().toString());
        assertEquals("€2.99", ((TextView) content.findViewById(R.id.txtMax)).getText().toString());

        // Paying for the cheapest tier is refused: the alert holds the purchase error and names
        // sku premium, premium stays off and no screen starts.
        content.findViewById(R.id.txtMinim).performClick();
        content.findViewById(R.id.btnPagar).performClick();
        Host.idle(100);
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.contains(a.getString(R.string.error_compra)));
        assertTrue(msg, msg.contains("premium "));
        assertFalse(FeatureFlags.isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());

        content.findViewById(R.id.btnCancelar).performClick();
        assertFalse(popup.isShowing());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the button shows the compr_internet toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, R.id.btnAjustes);
        assertEquals(a.getString(R.string.compr_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googlePlayOptionFailsToSignInAndUnticksItself() {
        SettingsActivity a = start();
        View check5 = a.findViewById(R.id.check5);
        assertEquals(R.drawable.checkbox, bg(check5));
        // Ticking the Google Play option tries to sign in; on failure it stays stored false and
        // unticked.
        check5.performClick();
        assertFalse(prefs.getBoolean("google_play", true));
        assertEquals(R.drawable.checkbox, bg(check5));
        assertFalse(a.isSignedIn());

        // Even signed in beforehand and stored true, a click ends signed out and stored false.
        a.getGameHelper().signInForTest();
        prefs.edit().putBoolean("google_play", true).commit();
        check5.performClick();
        assertFalse(a.isSignedIn());
        assertFalse(prefs.getBoolean("google_play", true));

        prefs.edit().putBoolean("google_play", true).commit();
        // A screen opened with the option stored true also resets it to false and draws it
        // unticked.
        SettingsActivity saved = start();
        assertFalse(prefs.getBoolean("google_play", true));
        assertEquals(R.drawable.checkbox, bg(saved.findViewById(R.id.check5)));
    }
}
