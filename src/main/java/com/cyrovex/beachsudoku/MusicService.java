/*
 * Plays one looping background track from a service that activities both start and bind. In
 * onCreate, preparePlayer builds a MediaPlayer from the num_cancion preference. start rebuilds the
 * player when onError or releasePlayer has set it to null, then begins playback on a new thread.
 * Player errors go through ErrorForwarder to onError, which shows a toast, releases the player and
 * clears the field. The MediaPlayerControl methods that touch the player check it for null first.
 */
package com.cyrovex.beachsudoku;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.MediaController;
import android.widget.Toast;

public class MusicService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,
        MediaController.MediaPlayerControl{

    MediaPlayer player;
    /**
     * Returned to every binding client; getService gives them this service instance.
     */
    private final IBinder binder = new MusicBinder();
    /**
     * Holds the last percentage from onBufferingUpdate, as reported by getBufferPercentage.
     */
    private int bufferPercent = 0;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();
        preparePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
            // finally clears the field even if stop or release throws.
            if (player != null) {
                try {
                    player.stop();
                    player.release();
                } finally {
                    player = null;
                }
            }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Toast.makeText(this, "music player failed", Toast.LENGTH_SHORT).show();
        if(player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }
        // When reached through ErrorForwarder, this false is not what MediaPlayer sees, because
        // the forwarder returns true.
        return false;
    }

    /**
     * ord is expected to be 1, 2 or 3. The current player, if any, is stopped and released before
     * the new one is created.
     */
    public void playSong(int ord){
        if (player != null) {
            player.stop();
            player.release();
        }

        if(ord==1) {
            player = MediaPlayer.create(this, R.raw.cancion1);
        }
        else if(ord==2){
            player = MediaPlayer.create(this, R.raw.cancion2);
        }
        else if(ord==3){
            player = MediaPlayer.create(this, R.raw.cancion3);
        }
        player.setLooping(true);
        player.setOnErrorListener(new ErrorForwarder());
        player.start();

    }

    public void preparePlayer(){
        SharedPreferences sharedPrefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The song number is stored as a string. "1" is used when the preference is absent, and a
        // non-numeric value throws.
        int ord=Integer.valueOf(sharedPrefs.getString("num_cancion", "1"));

        if(ord==1) {
            player = MediaPlayer.create(this, R.raw.cancion1);
        }
        else if(ord==2){
            player = MediaPlayer.create(this, R.raw.cancion2);
        }
        else if(ord==3){
            player = MediaPlayer.create(this, R.raw.cancion3);
        }
        player.setLooping(true);

        // ErrorForwarder returns true, so MediaPlayer treats the error as handled and does not
        // call a completion listener.
        player.setOnErrorListener(new ErrorForwarder());
    }

    @Override
    public boolean canPause() {
        return true;
   }
    @Override
   public boolean canSeekBackward() {
        return true;
   }
   @Override
   public boolean canSeekForward() {
        return true;
   }
    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
    @Override
    public void pause() {
            if (player != null) {
                if (isPlaying()) {
                    player.pause();
                }
            }

    }
    @Override
    public void seekTo(int pos) {
        if (player != null) player.seekTo(pos);

    }
    @Override
    public void start() {
        // Rebuilds the player after onError or releasePlayer has left the field null.
        if(player==null)
            preparePlayer();
        // Playback starts on a separate thread, so start can return before the player is running.
        final Thread runner = new Thread(new PlaybackStarter());
        runner.start();
    }

    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    //Runnable that can start playback
    class PlaybackStarter implements Runnable {
        public void run() {
            player.start();
        }
    }

    //error forwarder.
    class ErrorForwarder implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Passes the player field rather than mp, and returns true whatever onError returns.
            MusicService.this.onError(player, what, extra);
            return true;
        }
    }

    public class MusicBinder extends Binder{
        /**
         * Gives a client in the same process direct access to this service instance.
         */
        public MusicService getService(){
            return MusicService.this;
        }

    }
}
