/*
 * Robolectric tests of the music service bound by the main screen. The service plays the song
 * chosen in num_cancion on a loop and pauses and resumes with the screen. When musica is off, it
 * is neither started nor bound. It also switches songs, and after a release or a player error it
 * builds a new player on start. Playback begins on background threads, so known snapshots the
 * threads alive before the start under test. awaitPlaying then polls until every newer thread
 * waits or sleeps, and only then checks music.player.
 */
package com.cyrovex.beachsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Tests reassign this snapshot just before the start under test, so only threads created
     * afterwards count.
     */
    private static Set<Thread> known = Thread.getAllStackTraces().keySet();

    /** Waits until the service's playback threads have run (the banner threads just sleep). */
    private static void awaitPlaying(MusicService music) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about five seconds. It ends early once no new
        // thread is runnable, and the assertions run either way.
        for (int i = 0; i < 500; i++) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // A new thread in TIMED_WAITING or WAITING counts as idle, which covers banner
                // threads sleeping in their loop.
                busy |= !known.contains(t) && t.getState() != Thread.State.TIMED_WAITING
                        && t.getState() != Thread.State.WAITING;
            }
            if (!busy) {
                break;
            }
            Thread.sleep(10);
        }
        assertTrue(music.player.isPlaying());
        assertTrue(music.player.isLooping());
    }

    private static int song(MusicService music) {
        return shadowOf(music.player).getSourceResId();
    }

    @Test
    public void playsTheSavedSongInALoopAndPausesWithTheScreen() throws InterruptedException {
        // The song number is a string preference, and "2" must select R.raw.cancion2. It is
        // written before the service and the screen are created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("num_cancion", "2").commit();
        MusicService music = Host.prepare();
        known = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPlaying(music);
        assertEquals(R.raw.cancion2, song(music));
        main.pause();
        assertFalse(music.player.isPlaying());
        main.resume();
        awaitPlaying(music);
    }

    @Test
    public void musicOffLeavesTheServiceAlone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("musica", false).commit();
        Host.prepare();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With musica false, the screen records no started service and no bound connection.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void switchesSongAndStartsAgainAfterRelease() throws InterruptedException {
        MusicService music = Host.prepare();
        music.playSong(3);
        assertEquals(R.raw.cancion3, song(music));
        assertTrue(music.player.isPlaying());
        assertTrue(music.player.isLooping());
        music.releasePlayer();
        assertNull(music.player);
        // pause is called while player is null. start then builds a new player, which plays
        // cancion1 rather than the earlier song 3.
        music.pause();
        known = Thread.getAllStackTraces().keySet();
        music.start();
        awaitPlaying(music);
        assertEquals(R.raw.cancion1, song(music));
    }

    @Test
    public void aPlayerErrorIsToldAndStartBuildsANewPlayer() throws InterruptedException {
        MusicService music = Host.prepare();
        // invokeErrorListener simulates a media error. The service answers with a toast and sets
        // player to null.
        shadowOf(music.player).invokeErrorListener(1, 0);
        assertEquals("music player failed", ShadowToast.getTextOfLatestToast());
        assertNull(music.player);
        known = Thread.getAllStackTraces().keySet();
        music.start();
        awaitPlaying(music);
        // with no player after an error, the media controller's queries and a song choice work
        shadowOf(music.player).invokeErrorListener(1, 0);
        assertFalse(music.isPlaying());
        // After the second error the player is null, yet the sum of duration and position must
        // come out as 0, and playSong still builds a playing player.
        assertEquals(0, music.getDuration() + music.getCurrentPosition());
        music.playSong(2);
        assertEquals(R.raw.cancion2, song(music));
        assertTrue(music.player.isPlaying());
    }
}
