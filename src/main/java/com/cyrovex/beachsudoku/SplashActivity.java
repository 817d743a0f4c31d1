/*
 * Reads the jugado value from the first row of the sudokuPrueba table to set FeatureFlags, and
 * sizes the title and background from the screen height. After two seconds it opens MainActivity
 * and finishes itself.
 */
package com.cyrovex.beachsudoku;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.FeatureFlags;
import unnamed.SudokuDbHelper;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before MainActivity opens.
     */
    private final int splashDelay=2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SudokuDbHelper dbHelper;
        SQLiteDatabase db;
        dbHelper = new SudokuDbHelper(this, "sudokuPrueba", null, 1);
        db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT jugado FROM sudokuPrueba", null);
        FeatureFlags featureFlags = new FeatureFlags();
        // Only the exact string "true" enables the flag; an empty table or any other value
        // disables it.
        if(c.moveToFirst()) {
            if (c.getString(0).equals("true")) {
                featureFlags.setEnabled(true);
            } else
                featureFlags.setEnabled(false);
        }
        else {
            featureFlags.setEnabled(false);
        }
        int height=getScreenHeight();
        ImageView title = (ImageView) findViewById(R.id.imgTitulo);
        // The title is sized from the height alone; 1920 px gives 1066 by 1010 px, and the
        // background takes 80% of the height.
        title.getLayoutParams().width=(int)(height/1.8);
        title.getLayoutParams().height = (int) (height/1.9);
        RelativeLayout fondo = (RelativeLayout) findViewById(R.id.rlFondoMenu);
        fondo.getLayoutParams().height = (int)(height*0.8);
        Handler handler = new Handler();
        // The Handler posts to the main thread. Because finish removes the splash, pressing back
        // in MainActivity does not return to it.
        handler.postDelayed(new OpenMainRunnable(), splashDelay);
    }

    class OpenMainRunnable implements Runnable {
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }
    private int getScreenHeight(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
