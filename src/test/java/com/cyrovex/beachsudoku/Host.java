package com.cyrovex.beachsudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The host's part, as a device gives it: sound sources that play, and the bound music service. */
public final class Host {

    private Host() {
    }

    /** Lets MediaPlayer play any source and hands over a created MusicService to bindService. */
    public static MusicService prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(null));
        return music;
    }

    /** Lets the main looper's time pass: handler delays and animations run. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's press and release at the view's on-screen centre, as the touch handlers read it. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
