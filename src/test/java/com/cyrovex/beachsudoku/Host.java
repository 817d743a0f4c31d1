package com.cyrovex.beachsudoku;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The host's part, as a device gives it: sound sources that play, and the bound music service. */
public final class Host {

    private Host() {
    }

    /** Lets MediaPlayer play any source and hands over a created MusicService to bindService. */
    public static MusicService prepare() {
        // Every source reports a 1000 ms length with no preparation delay, so any raw resource can
        // be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        // The activity's bindService gets this instance's binder, so tests read the same service
        // the game drives.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(null));
        return music;
    }

    /** Lets the main looper's time pass: handler delays and animations run. */
    public static void idle(long millis) {
        // SystemClock moves with the main looper here, so the game clock and handler delays
        // advance together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's press and release at the view's on-screen centre, as the touch handlers read it. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share one time, so the pair reads as a quick tap.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Opens the screen, finds the threads running its code (its banner loop), destroys it and waits for them to end. */
    public static void assertThreadsEndWith(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        // Threads already alive are left out, so only the screen's new ones are waited on.
        Set<Thread> known = Thread.getAllStackTraces().keySet();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        List<Thread> own = new ArrayList<>();
        // This polls every 10 ms, for up to about 2 s, until a thread shows up.
        for (int i = 0; i < 200 && own.isEmpty(); i++, Thread.sleep(10)) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
                if (!known.contains(e.getKey()) && Arrays.toString(e.getValue()).contains(screen.getName() + "$")) own.add(e.getKey());
        }
        assertFalse(screen.getSimpleName(), own.isEmpty());
        controller.pause().stop().destroy();
        for (Thread thread : own) {
            // Each thread gets 2 s after destroy to stop.
            thread.join(2000);
            assertFalse(screen.getSimpleName(), thread.isAlive());
        }
    }
}
