/*
 * Robolectric tests of the main screen. They cover menu buttons that open their screens after a
 * delay, sharing, store links, the saved language, the rating popup counted by openings,
 * notification extras, the purchase dialog, the exit dialog chain, and the banner thread that each
 * screen ends on destroy. setUp binds the music service, turns FeatureFlags off and keeps the
 * default preferences, which tests seed before opening the screen and read back afterwards. open
 * builds the activity and idles past its entrance. opened and view each consume the next started
 * intent: the first returns its class name, and the second checks that it views a given data
 * string.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import unnamed.FeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.prepare();
        // Starting with the flag off lets purchaseCompletedDialog show that opening with
        // RecienComprado turns it on.
        new FeatureFlags().setEnabled(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 1500 ms lets the entrance finish, so the timings in pressOpens are measured from a
        // settled screen.
        Host.idle(1500);
        return main;
    }

    private static MainActivity open() {
        return open(new Intent());
    }

    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so tests can assert that a press or an extra
        // opened no screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Intent view(Activity activity, String uri) {
        // Fails unless the next intent is ACTION_VIEW of exactly this data string. The intent is
        // returned so callers can check more extras, such as the mail subject.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(uri, next.getDataString());
        return next;
    }

    /** Presses a menu button, then checks its screen opens only after the 200 ms delay and exit animation. */
    private static void pressOpens(MainActivity main, int id, boolean touch, Class<?> screen) {
        if (touch) {
            Host.touch(main.findViewById(id));
        } else {
            main.findViewById(id).performClick();
        }
        // 150 ms is inside the 200 ms delay, so nothing may have started yet. Another 1150 ms
        // (1300 ms in all) covers the delay plus the exit animation.
        Host.idle(150);
        assertNull(opened(main));
        Host.idle(1150);
        assertEquals(screen.getName(), opened(main));
    }

    @Test
    public void playOpensTheLevelMenu() {
        pressOpens(open(), R.id.btnMenu1, true, MenuNivelPartidaActivity.class);
        // Pressing play also sets lista_actualizada to true in the default preferences.
        assertTrue(prefs.getBoolean("lista_actualizada", false));
    }

    @Test
    public void statisticsOpensTheStatistics() {
        pressOpens(open(), R.id.btnMenu2, true, EstadisticasActivity.class);
    }

    @Test
    public void settingsOpensTheSettings() {
        // Settings and help are pressed with performClick rather than a touch, unlike the play and
        // statistics buttons.
        pressOpens(open(), R.id.btnAjustes, false, SettingsActivity.class);
    }

    @Test
    public void helpOpensTheHelpWithItsTexts() {
        MainActivity main = open();
        pressOpens(main, R.id.btnAyuda, false, AyudaActivity.class);
        // Robolectric only records the started intent, so the help screen is built here on its
        // own. Each pair holds a view id and the string resource that view must show while
        // visible.
        Activity help = Robolectric.buildActivity(AyudaActivity.class).setup().get();
        int[][] shown = {{R.id.txtComoJugar, R.string.como_jugar}, {R.id.txtExplic1, R.string.ayuda1},
                {R.id.txtPanelJuego, R.string.panel_juego}, {R.id.txtExplicPJuego1, R.string.ayuda_pausa},
                {R.id.txtPuntuaciones, R.string.puntuaciones}, {R.id.txtTut8, R.string.ayuda_puntos}};
        for (int[] pair : shown) {
            TextView text = help.findViewById(pair[0]);
            assertEquals(help.getString(pair[1]), text.getText().toString());
            assertTrue(text.isShown());
        }
    }

    @Test
    public void eachScreenEndsItsBannerThreadWhenDestroyed() throws InterruptedException {
        Host.assertThreadsEndWith(MainActivity.class, new Intent());
        Host.assertThreadsEndWith(MenuNivelPartidaActivity.class, new Intent());
        // The list screen is given a dificultad extra, as the level menu would pass it.
        Host.assertThreadsEndWith(ListaSudokusActivity.class, new Intent().putExtra("dificultad", "1"));
        Host.assertThreadsEndWith(EstadisticasActivity.class, new Intent());
        Host.assertThreadsEndWith(SettingsActivity.class, new Intent());
        Host.assertThreadsEndWith(AyudaActivity.class, new Intent());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        MainActivity main = open();
        main.findViewById(R.id.btnCompartir).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("I'm playing Sudoku. Try it!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheStore() {
        MainActivity main = open();
        main.findViewById(R.id.btnMasApps).performClick();
        view(main, "market://search?q=pub:Example+Games");
    }

    @Test
    public void theSavedLanguageApplies() {
        // commit writes synchronously, so the language is stored before onCreate reads it.
        prefs.edit().putString("Idioma", "Español").commit();
        MainActivity main = open();
        // Applying the language changes the process default locale, so both the locale and a
        // string resolved through the activity show it.
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("Estoy jugando a Sudoku. ¡Pruébalo!", main.getString(R.string.txt_compartir));
    }

    private static PopupWindow popup() {
        // Returns the latest popup recorded for the application, or null if none was ever shown,
        // which the waiting test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void ratingPopupFromTheFourthOpeningRateOpensTheStore() {
        // num_jugados is stored as a string. At "4" the popup shows on this opening, and after
        // rating the count reads "5".
        prefs.edit().putString("num_jugados", "4").commit();
        MainActivity main = open();
        assertTrue(popup().isShowing());
        Host.touch(popup().getContentView().findViewById(R.id.btnValorar));
        view(main, "market://details?id=" + main.getPackageName());
        assertFalse(popup().isShowing());
        assertTrue(prefs.getBoolean("msg_valorar", false));
        assertEquals("5", prefs.getString("num_jugados", null));
    }

    @Test
    public void ratingPopupWaitsForFourOpeningsAndCloseKeepsItAway() {
        // At "3" the opening shows no popup and raises the count to "4", so the next opening shows
        // it. After btnCerrar, a third opening creates no new popup: popup() still returns the
        // closed instance.
        prefs.edit().putString("num_jugados", "3").commit();
        open();
        assertNull(popup());
        assertEquals("4", prefs.getString("num_jugados", null));
        MainActivity main = open();
        popup().getContentView().findViewById(R.id.btnCerrar).performClick();
        assertFalse(popup().isShowing());
        assertNull(opened(main));
        PopupWindow closed = popup();
        open();
        assertEquals(closed, popup());
        assertFalse(popup().isShowing());
    }

    @Test
    public void notificationExtrasRateUsAndClickBanner() {
        // activityToBeOpened picks the action. RateUs views the store page, and ClickBanner views
        // the address in rediectto. ClickBanner without that extra starts nothing, as the last
        // line checks.
        Intent rate = new Intent().putExtra("activityToBeOpened", "RateUs");
        MainActivity main = open(rate);
        view(main, "http://play.google.com/store/apps/details?id=" + main.getPackageName());
        Intent banner = new Intent().putExtra("activityToBeOpened", "ClickBanner")
                .putExtra("rediectto", "https://example.com/offer");
        view(open(banner), "https://example.com/offer");
        assertNull(opened(open(new Intent().putExtra("activityToBeOpened", "ClickBanner"))));
    }

    @Test
    public void purchaseCompletedDialog() {
        // No alert dialog exists beforehand, so the dialog checked next comes from this opening.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open(new Intent().putExtra("RecienComprado", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Congratulations!", shadowOf(dialog).getTitle().toString());
        assertEquals("Thank you! Your purchase is complete and the ads are removed.",
                shadowOf(dialog).getMessage().toString());
        assertTrue(FeatureFlags.isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal that the button click posts run before the
        // check.
        Host.idle(0);
        assertFalse(dialog.isShowing());
    }

    private static Dialog press(int id) {
        // Clicks a view in the dialog now showing and checks that the dialog closed. It then
        // returns the latest dialog, which is the next dialog in the chain when the click opened
        // one.
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(id).performClick();
        assertFalse(shown.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backOpensTheExitDialogThenRate() {
        MainActivity main = open();
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // On the yes path, yestext leads to another dialog. Its oksoure opens the store page and
        // leaves the screen running.
        assertTrue(press(R.id.yestext).isShowing());
        press(R.id.oksoure);
        view(main, "http://play.google.com/store/apps/details?id=" + main.getPackageName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backThenFeedbackMailOrNoThanksLeaves() {
        MainActivity main = open();
        main.onBackPressed();
        // On the other path, notreallytext leads to a dialog whose oksoure opens a feedback mail
        // with a fixed subject. A second back, then yestext and nothanks, finishes the screen.
        press(R.id.notreallytext);
        press(R.id.oksoure);
        Intent mail = view(main, "mailto:feedback@studio.example");
        assertEquals("Beach Sudoku FeedBack", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        main.onBackPressed();
        press(R.id.yestext);
        press(R.id.nothanks);
        assertTrue(main.isFinishing());
    }
}
