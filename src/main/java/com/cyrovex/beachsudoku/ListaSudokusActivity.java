/*
 * Shows the sudokus of one difficulty as a grid with their times, states and stars, plus totals of
 * points and stars, and opens GameActivity for a tapped entry. onCreate reads the difficulty
 * extra, fills the parallel lists through loadSudokus, sizes views from screen pixels and hands
 * the lists to LevelGridAdapter. A grid position selects the same database row in each list. A
 * banner ad is reloaded from a background thread, and an interstitial is loaded in onPause and
 * shown in onResume unless FeatureFlags.isEnabled() is true. Background music comes from a bound
 * MusicService that plays or pauses with the activity.
 */
package com.cyrovex.beachsudoku;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityBase;
import unnamed.GameOptionsDialog;
import unnamed.FeatureFlags;
import unnamed.LevelGridAdapter;
import unnamed.SudokuDbHelper;

public class ListaSudokusActivity extends ActivityBase implements ServiceConnection {

    private GridView gridView;
    int screenWidth, screenHeight;
    private LevelGridAdapter adapter;
    /**
     * Parallel lists filled by loadSudokus, one entry per row in query order; timedFlags holds
     * "si" when column 6 of the row was nonzero and "no" otherwise.
     */
    private ArrayList<String> times, states, stars,sudokuIds,timedFlags;
    private String difficulty;
    private TextView pointsText, starsText;
    private InterstitialAd interstitialAd;
    /**
     * Totals for the current difficulty, set by loadSudokus; maxStars allows three per sudoku.
     */
    private int totalPoints, totalStars, maxStars;
    /**
     * Physical screen diagonal in inches, used to pick the text size of the totals.
     */
    private double screenDiagonal;
    private final String fontPath = "fonts/CLRNDNB.TTF";
    private Typeface font,scriptFont;
    /**
     * Set once an interstitial is shown, so the following onResume skips showing another and
     * clears the flag.
     */
    private boolean interstitialShown = false;
    private SharedPreferences prefs;
    private AdView adView;
    private Thread bannerThread;
    private MusicService musicService;
    private Intent playIntent;
    /**
     * True once bindService has been called; unbindMusicService checks it so that unbindService is
     * only called after a bind.
     */
    private boolean musicBound = false;
    /**
     * Set just before GameActivity starts, so that onPause does not load an interstitial on the
     * way into a game; onResume clears it.
     */
    private boolean returningFromGame=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_sudokus);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner_fb));
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.font = Typeface.createFromAsset(getAssets(), fontPath);
        this.scriptFont = Typeface.createFromAsset(getAssets(), "fonts/ambientescriptssilight.ttf");
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        // Unless the google_play preference is true, automatic sign-in is turned off by allowing
        // zero attempts.
        if(!prefs.getBoolean("google_play",false)){
            getGameHelper().setMaxAutoSignInAttempts(0);
        }
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        startMusic();
        // The difficulty arrives as a string extra and is parsed as an integer. A missing extras
        // bundle or a non-numeric value throws here.
        this.difficulty = getIntent().getExtras().getString("dificultad");
        // Must run before the text views and the adapter are set up, because they read the totals
        // and lists it fills.
        loadSudokus(Integer.valueOf(difficulty));
        gridView = (GridView) findViewById(R.id.gridView);
        // The grid takes 90% of the screen width, with a top margin of one 25th of the height; a
        // 1080x1920 px screen gives 972 px wide and a 76 px margin.
        gridView.getLayoutParams().width = (int)(screenWidth*0.9);
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams)gridView.getLayoutParams();
        parms.setMargins(0,screenHeight/25,0,0);
        gridView.setLayoutParams(parms);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlPuntsYEstrellas);
        rl.getLayoutParams().width=(int)(screenWidth*0.85);
        // The totals bar is 85% wide and 7% high, with a bottom margin of one 43rd of the height;
        // a height of 1920 px gives a 134 px bar and a 44 px margin.
        rl.getLayoutParams().height = (int) (screenHeight*0.07);
        RelativeLayout.LayoutParams parms2 = (RelativeLayout.LayoutParams)rl.getLayoutParams();
        parms2.setMargins(0, 0, 0, screenHeight/43);
        rl.setLayoutParams(parms2);
        pointsText= (TextView) findViewById(R.id.txtPuntosTot);
        pointsText.setTypeface(scriptFont);
        // Grouping separators follow the default locale, so 12345 points shows as 12,345 pts in an
        // English locale.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        nf.setGroupingUsed(true);
        pointsText.setText(nf.format(this.totalPoints)+" pts");
        starsText= (TextView) findViewById(R.id.txtEstrellasTot);
        starsText.setTypeface(scriptFont);
        starsText.setText(this.totalStars+" \uD83D\uDC48\uD83C\uDFFD "+ this.maxStars);
        screenDiagonal = getScreenDiagonal();
        // The first matching rule sets the size: a diagonal above 6 inches gives 30sp, otherwise a
        // height under 400 px gives 17sp, otherwise under 850 px gives 20sp. A 1080x1920 screen at
        // 420 dpi measures about 5.2 inches and is 1920 px tall, so it keeps the layout's size.
        if(screenDiagonal>6) {
            pointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
            starsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
        }
        else if(screenHeight<400) {
            pointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            starsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        }
        else if(screenHeight<850) {
            pointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            starsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }
        ImageView star = (ImageView) findViewById(R.id.imgEstrella);
        // The star icon is a square whose side is 6% of the screen height.
        star.getLayoutParams().width=(int)(screenHeight*0.06);
        star.getLayoutParams().height = (int) (screenHeight*0.06);
        // Later reloads refill the adapter's own lists through its getters, because loadSudokus
        // assigns new lists to these fields.
        adapter=new LevelGridAdapter(this,times,states,stars,screenWidth,screenHeight,screenDiagonal);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickListener());
        // Reload the banner every 15 seconds
        bannerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt from onDestroy makes the sleep throw, and the thread returns. Any
                // other exception is ignored and the loop continues.
                while (true) {
                    try {
                        Thread.sleep(15000);
                        // loadAd is posted to the main thread because the ad view belongs to the
                        // UI thread.
                        ListaSudokusActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                    }
                }
            }
        });
        bannerThread.start();


    }

    /**
     * Picks what a tap does from the row's state: a timed game in progress offers options, a
     * completed one asks before it is replayed, and anything else opens the game at once. The
     * position indexes the same row in states, timedFlags and sudokuIds.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
            // A playing row whose flag is "no" does not match here, so it falls through to the
            // direct launch at the end.
            if(states.get(position).equals("playing") && timedFlags.get(position).equals("si")){
                final GameOptionsDialog gameOptionsDialog = new GameOptionsDialog(parent, getApplicationContext(), ListaSudokusActivity.this);
                gameOptionsDialog.show();
                gameOptionsDialog.setListener(new GameOptionsDialog.OptionListener() {
                    @Override
                    public void onOptionSelected(String option) {
                        // Any option string other than resume, nueva and borrar is ignored.
                        if (option.equals("resume")) {
                            Intent i = new Intent(getApplicationContext(), GameActivity.class);
                            i.putExtra("id_sudoku",sudokuIds.get(position));
                            i.putExtra("dificultad", difficulty);
                            returningFromGame=true;
                            startActivity(i);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                        else if (option.equals("nueva")) {
                            SudokuDbHelper dbHelper = new SudokuDbHelper(ListaSudokusActivity.this, "sudokus", null, 1);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // Resets the row to not_played and clears its saved progress and time
                            // before the game opens.
                            db.execSQL("UPDATE sudokus SET estado='not_played',data_juego_empezado='',tiempo_empezado='0' WHERE id='"+ sudokuIds.get(position) +"'");
                            db.close();
                            Intent i = new Intent(getApplicationContext(), GameActivity.class);
                            i.putExtra("id_sudoku",sudokuIds.get(position));
                            i.putExtra("dificultad", difficulty);
                            returningFromGame=true;
                            startActivity(i);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                        else if (option.equals("borrar")) {
                            SudokuDbHelper dbHelper = new SudokuDbHelper(ListaSudokusActivity.this, "sudokus", null, 1);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // Marks the game completed and drops its saved progress. The list is
                            // then reloaded and the times and states are copied into the adapter.
                            db.execSQL("UPDATE sudokus SET estado='completed',data_juego_empezado='',tiempo_empezado='0' WHERE id='"+sudokuIds.get(position)+"'");
                            db.close();
                            // The reload assigns new field lists, so the adapter's lists must be
                            // refilled before notifyDataSetChanged redraws the grid.
                            loadSudokus(Integer.valueOf(difficulty));
                            adapter.getTimes().clear();
                            adapter.getTimes().addAll(times);
                            adapter.getStates().clear();
                            adapter.getStates().addAll(states);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else if(states.get(position).equals("completed")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListaSudokusActivity.this);
                // Yes opens the same sudoku with the same extras. Because the dialog is not
                // cancelable, back and outside taps do not dismiss it.
                builder.setMessage(getString(R.string.msg_reiniciar_partida_completada))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(getApplicationContext(), GameActivity.class);
                                i.putExtra("id_sudoku",sudokuIds.get(position));
                                i.putExtra("dificultad",difficulty);
                                returningFromGame=true;
                                startActivity(i);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new CancelClickListener());
                AlertDialog alert = builder.create();
                alert.show();
            }
            else{
                Intent i = new Intent(getApplicationContext(), GameActivity.class);
                i.putExtra("id_sudoku",sudokuIds.get(position));
                i.putExtra("dificultad",difficulty);
                returningFromGame=true;
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        /**
         * Cancelling the dialog also dismisses it.
         */
        class CancelClickListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }
    }

    /**
     * Rebuilds every list and the three totals for one difficulty from the sudokus table, reading
     * columns by index. It opens and closes its own database connection. Each row adds one entry
     * to each list, so all five lists end with equal length.
     */
    private void loadSudokus(int dificultad){
        times= new ArrayList<>();
        timedFlags= new ArrayList<>();
        states= new ArrayList<>();
        stars= new ArrayList<>();
        sudokuIds = new ArrayList<>();
        SudokuDbHelper dbHelper;
        SQLiteDatabase db;
        dbHelper = new SudokuDbHelper(this, "sudokus", null, 1);
        db = dbHelper.getWritableDatabase();
        // SELECT * is read by position: column 0 is used as the id, 3 as the state, 5 and 6 as
        // times and 7 as stars.
        Cursor c = db.rawQuery("SELECT * FROM sudokus WHERE dificultad='"+ dificultad +"'", null);
        if (c.moveToFirst()) {
            do {
                sudokuIds.add(String.valueOf(c.getInt(0)));
                states.add(c.getString(3));
                stars.add(String.valueOf(c.getInt(7)));
                long timeMillis;
                // A nonzero column 6 is used as the elapsed time and marks the row as timed.
                // Otherwise column 5 is negated and the row is marked untimed.
                if(c.getInt(6) != 0) {
                    timeMillis = Long.valueOf(c.getString(6));
                    timedFlags.add("si");
                }
                else {
                    timeMillis = Long.valueOf(c.getString(5))*-1;
                    timedFlags.add("no");
                }
                String time;
                // Times of an hour or more print as hh:mm:ss and shorter ones as mm:ss: 3725000 ms
                // gives 01:02:05, and 125000 ms gives 02:05. A negative value never has positive
                // hours, so it takes the short form.
                if(TimeUnit.MILLISECONDS.toHours(timeMillis)>0) {
                    time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeMillis),
                                                                TimeUnit.MILLISECONDS.toMinutes(timeMillis) -
                                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeMillis)),
                                                                TimeUnit.MILLISECONDS.toSeconds(timeMillis) -
                                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis)));
                }
                else {
                    time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeMillis),
                            TimeUnit.MILLISECONDS.toSeconds(timeMillis) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis)));
                }
                times.add(time);
            } while (c.moveToNext());
        }
        c.close();
        c = db.rawQuery("SELECT count(*) FROM sudokus WHERE dificultad='"+ dificultad +"'", null);
        if (c.moveToFirst()) {
            // Each sudoku can earn three stars, so 20 rows give 60.
            maxStars = c.getInt(0)*3;
        }
        c.close();
        c = db.rawQuery("SELECT Sum(estrellas) FROM sudokus WHERE dificultad='"+ dificultad +"'", null);
        if (c.moveToFirst()) {
            totalStars = c.getInt(0);
        }
        c.close();
        c = db.rawQuery("SELECT Sum(puntos) FROM sudokus WHERE dificultad='"+ dificultad +"'", null);
        if (c.moveToFirst()) {
            totalPoints = c.getInt(0);
        }
        c.close();
        db.close();
    }

    private void loadInterstitial(){
        // Each call creates a new ad object that replaces the earlier one; showInterstitial shows
        // it later, and only once it has loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_fb));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only once it has loaded. The flag keeps the next onResume from showing one.
     */
    private void showInterstitial(){
        // The catch keeps a missing or failing ad from stopping onResume.
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialShown=true;
            }
        } catch(Exception e){}
    }

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private double getScreenDiagonal(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width and height in inches are pixels divided by dots per inch, combined by Pythagoras;
        // 1080/420 and 1920/420 give about 2.57 and 4.57 inches, so a 5.24 inch diagonal.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        return screenInches;
    }

    @Override
    public void onSignInFailed(){}

    @Override
    public void onSignInSucceeded(){}

    @Override
    protected void onStop() {
        // Reports that the activity stopped, for Google Analytics screen tracking.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Reports that the activity started, for Google Analytics screen tracking.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    private void startMusic() {
        // Music counts as on when the musica preference was never set. The service is started as
        // well as bound, so it keeps running after an unbind.
        if(prefs.getBoolean("musica",true)) {
            playIntent= new Intent(this,MusicService.class);
            startService(playIntent);
            bindMusicService();
        }

    }

    @Override
    public void onServiceConnected(ComponentName className,IBinder service) {
        // The binder is the service's in-process MusicBinder. Playback starts as soon as the
        // connection is made.
        MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
        //get service
        musicService = binder.getService();
        musicService.start();
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        musicService = null;
    }

    public void bindMusicService(){
        // BIND_AUTO_CREATE creates the service if it does not exist yet. The flag is set without
        // waiting for onServiceConnected.
        bindService(new Intent(this, MusicService.class),this, Context.BIND_AUTO_CREATE);
        musicBound=true;
    }
    public void unbindMusicService(){
        if (musicBound) {
            unbindService(this);
            musicBound = false;
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Ends the banner loop, which would otherwise keep posting ad loads after the activity is
        // destroyed.
        bannerThread.interrupt();
        unbindMusicService();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Music pauses whenever the activity leaves the foreground, including on the way into
        // GameActivity.
        if (musicService != null)
            musicService.pause();
        if(!FeatureFlags.isEnabled() && returningFromGame==false)
            loadInterstitial();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Cleared here so that the next onPause loads an interstitial again, unless it leads into
        // a game.
        returningFromGame=false;

        if (prefs.getBoolean("musica",true)) {
            // musicService stays null until onServiceConnected runs; in that case the service is
            // bound again.
            if(musicService!=null) {
                musicService.start();
            } else {
                bindMusicService();
            }
        }
        // A false lista_actualizada preference triggers a full reload of the lists and totals. The
        // default of true skips it.
        if (!prefs.getBoolean("lista_actualizada", true)) {
            loadSudokus(Integer.valueOf(difficulty));
            adapter.getTimes().clear();
            adapter.getTimes().addAll(times);
            adapter.getStates().clear();
            adapter.getStates().addAll(states);
            adapter.getStars().clear();
            adapter.getStars().addAll(stars);
            adapter.notifyDataSetChanged();
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
            nf.setGroupingUsed(true);
            pointsText.setText(nf.format(this.totalPoints)+" pts");
            starsText.setText(this.totalStars+" \uD83D\uDC48\uD83C\uDFFD "+ this.maxStars);
        }
        // After a resume that showed an interstitial, the next resume skips it and clears the flag.
        if (!FeatureFlags.isEnabled()) {
            if(interstitialShown==true)
                interstitialShown=false;
            else
                showInterstitial();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade transition when leaving as the one used when opening a game.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


}
