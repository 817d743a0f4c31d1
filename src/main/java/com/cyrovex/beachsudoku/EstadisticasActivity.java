/*
 * Shows a statistics screen for finished puzzles, read from the local "sudokus" SQLite table and
 * grouped into four difficulty levels, with best time, average time and stars per level plus grand
 * totals of points and stars. onCreate sizes every view from the screen's pixel dimensions, adds a
 * banner ad that a background thread reloads every 15 seconds, and slides the menu button row in
 * after a short delay. The settings and help buttons and Back all leave through the one slide-out
 * animation: each sets pendingAction before starting it, and MenuAnimationListener reads
 * pendingAction when the animation ends to choose the next step. Background music comes from a
 * bound MusicService that is started on resume and paused on pause.
 */
package com.cyrovex.beachsudoku;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.games.Games;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityBase;
import unnamed.SudokuDbHelper;

/**
 * The activity is its own ServiceConnection, so the same instance is passed to bindService and
 * unbindService and receives the MusicService binder.
 */
public class EstadisticasActivity extends ActivityBase implements ServiceConnection {
	
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private RelativeLayout menuButtonsContainer;
	int screenWidth;
	int screenHeight;
	/**
	 * Set to true only when the slide-out animation ends, which lets onBackPressed take its exit
	 * branch.
	 */
	boolean readyToExit = false;
	/**
	 * Holds "ajustes", "ayuda" or "atras". It must be assigned before slideOutAnimation starts,
	 * because MenuAnimationListener compares it with equals when the animation ends.
	 */
	private String pendingAction;
	private Button btnAyuda;
	private Button btnAjustes;
	private Button btnCompartir;
	private Button btnMasApps;
	private SharedPreferences prefs;
	private boolean soundEnabled;
	private Typeface typeface;
	private final String fontPath = "fonts/CLRNDNB.TTF";
	private Typeface headerTypeface;
	private MusicService musicService;
	private AdView adView;
	private Thread bannerThread;
	/**
	 * Records that bindService was requested, so that unbindMusicService unbinds at most once.
	 */
	private boolean serviceBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estadisticas);
		
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(getString(R.string.banner_fb)); 
	    ((LinearLayout)findViewById(R.id.banner_container)).addView(adView);		
	    adView.loadAd(new AdRequest.Builder().build());
		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/BirchStd.otf");
		headerTypeface = Typeface.createFromAsset(getAssets(), "fonts/ambientescriptssilight.ttf");
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		soundEnabled = prefs.getBoolean("sonido", true);
		boolean googlePlayEnabled = prefs.getBoolean("google_play", false);
		
	    // When the google_play preference is off, which is its default, a maximum of zero auto
	    // sign-in attempts stops the inherited game helper from signing in by itself.
	    if (!googlePlayEnabled) {
	        getGameHelper().setMaxAutoSignInAttempts(0);
	      }
		
		slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_entrar_izq);
		slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_salir_izq);
		
		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();
		
		ImageView title = (ImageView) findViewById(R.id.imgTitulo);
		// The title and the menu background are sized from the screen height. On a 1280-pixel-high
		// screen the title becomes 640 x 128 and the menu background 896 pixels high.
		title.getLayoutParams().width = (int)(screenHeight * 0.5);
		title.getLayoutParams().height = (int)(screenHeight * 0.1);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlFondoMenu);
		rl.getLayoutParams().height = (int)(screenHeight * 0.7);

	    setupMenuButtons();
		
	    menuButtonsContainer = (RelativeLayout) findViewById(R.id.rlContenedorBtnMenu);
		// The container takes 85% of the menu background height assigned above, so it must run
		// after that assignment. With a background of 896 pixels the container is (int)761.6 = 761
		// pixels.
		menuButtonsContainer.getLayoutParams().height = (int)(rl.getLayoutParams().height * 0.85);

		// After 250 ms, ShowMenuRunnable starts the slide-in and makes the button container
		// visible.
		new Handler().postDelayed(new ShowMenuRunnable(), 250);
		
		// The listener is attached only once. Every later slide-out ends in MenuAnimationListener,
		// whichever button or Back press started it.
		slideOutAnimation.setAnimationListener(new MenuAnimationListener());
		
		// On screens shorter than 800 pixels, the menu background gets a fixed 10-pixel top
		// margin.
		if(screenHeight < 800){
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
			rlp.setMargins(0, 10, 0, 0);
			rl.setLayoutParams(rlp);
		}
		
		// This call also fills the statistics table, because setupHeaderViews calls
		// setupStatistics.
		setupHeaderViews();

	      // Reloads the banner every 15 seconds
	      final Runnable r = new Runnable() {
	          // The loop runs on its own thread, so each reload is posted to the UI thread with
	          // runOnUiThread. An interrupt during the sleep ends the loop. Any other exception is
	          // caught, and the loop goes on.
	          public void run() {
		          while(true){
		             try{
	              	Thread.sleep(15 * 1000); 
	  	             runOnUiThread(new Runnable() {
	  	                 public void run() {
	  	                	adView.loadAd(new AdRequest.Builder().build());
	  		 			}
	  	               });
		             } catch (InterruptedException e){
		            	 // This return is the only exit from the loop, and onDestroy reaches it by
		            	 // interrupting bannerThread.
		            	 return;
		             } catch (Exception e){ }
		          }
	          }
	      };
	      
	      bannerThread = new Thread(r);
	      bannerThread.start();
	}
	
	/**
	 * Sizes the header strip from the screen size and then calls setupStatistics to fill the
	 * table. After that it sets the margin of the totals row and chooses the header font size. On
	 * a 1280-pixel-high screen the strip is 1280/18 = 71 pixels high, with a top margin of 1280/60
	 * = 21.
	 */
	private void setupHeaderViews() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlFondoCabecera);
		rl.getLayoutParams().width = (int)(screenWidth * 0.98);
		rl.getLayoutParams().height = screenHeight / 18;
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		rlp.setMargins(0, screenHeight / 60, 0, 0);
		rl.setLayoutParams(rlp);
		
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.llCabecera);
		ll.getLayoutParams().width = (int)(screenWidth * 0.95);
		ll.getLayoutParams().height = screenHeight / 18;
		
		rlp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
		rlp.setMargins(0, screenHeight / 60, 0, 0);
		ll.setLayoutParams(rlp);
		
		LinearLayout statsLayout = (LinearLayout) findViewById(R.id.llStats);
		statsLayout.getLayoutParams().width = (int)(screenWidth * 0.95);
		statsLayout.getLayoutParams().height = (int)(screenHeight * 0.3);
		
		TextView txtCabecera1 = (TextView) findViewById(R.id.txtCabecera1);
		txtCabecera1.setTypeface(headerTypeface);
		
		TextView txtCabecera2 = (TextView) findViewById(R.id.txtCabecera2);
		txtCabecera2.setTypeface(headerTypeface);
		
		TextView txtCabecera3 = (TextView) findViewById(R.id.txtCabecera3);
		txtCabecera3.setTypeface(headerTypeface);
		
		TextView txtCabecera4 = (TextView) findViewById(R.id.txtCabecera4);
		txtCabecera4.setTypeface(headerTypeface);
		
		setupStatistics();
		
		RelativeLayout rlTotals = (RelativeLayout) findViewById(R.id.rlTotPuntYEstrellas);
		rlTotals.getLayoutParams().width = (int)(screenWidth * 0.75);
		
		rlp = (RelativeLayout.LayoutParams) rlTotals.getLayoutParams();
		rlp.setMargins(0, screenHeight / 40, 0, 0);
		rlTotals.setLayoutParams(rlp);
		
		// Screens with a diagonal over 6 inches get 21sp. Otherwise, heights under 500 pixels get
		// 13sp and heights from 500 to 849 get 14sp. Taller screens keep the size set in the
		// layout.
		double diagInches = getScreenDiagonalInches();
		if(diagInches > 6){
			txtCabecera1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			txtCabecera2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			txtCabecera3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			txtCabecera4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		} else {
			if(screenHeight < 500){
				txtCabecera1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				txtCabecera2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				txtCabecera3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				txtCabecera4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			} else if(screenHeight < 850){
				txtCabecera1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtCabecera2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtCabecera3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtCabecera4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
		// The shadow radius and offset scale with the final header text size in pixels. A 42-pixel
		// text gives (int)2.52 = 2.
		int shadowSize = (int)(txtCabecera1.getTextSize() * 0.06);
		txtCabecera1.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		txtCabecera2.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		txtCabecera3.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		txtCabecera4.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
	}

	/**
	 * Runs one query for the total row count, then two per difficulty: the aggregates first, then
	 * the fastest time. Each cursor is closed before the next query runs. It then closes the
	 * database and writes the results into a 4 x 4 grid of text views and the two totals.
	 */
	private void setupStatistics() {
		SudokuDbHelper dbHelper = new SudokuDbHelper(this, "sudokus", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		Cursor c = db.rawQuery("SELECT count(*) FROM sudokus", null);
		int maxStars = 0;
		if(c.moveToFirst()){
			// Each stored row is worth three possible stars. For example, 120 rows give 360, and
			// each level later shows 360/4 = 90 as its maximum.
			maxStars = c.getInt(0) * 3;
		}
		c.close();

		//Obtenemos estadísticas de fácil
		c = db.rawQuery("SELECT Sum(tiempo_final),Sum(puntos),Sum(estrellas),count(tiempo_final) FROM sudokus WHERE dificultad='1' AND tiempo_final!='0'", null);
		// Only rows whose tiempo_final is not '0' are counted, so only finished puzzles enter the
		// sums. An aggregate query always returns one row, so moveToFirst succeeds even when no
		// puzzle at this level is finished.
		long faciltime = 0;
		int facilpoints = 0;
		int facilstars = 0;
		int faciltotal = 0;
		if(c.moveToFirst()){
			faciltime = c.getLong(0);
			facilpoints = c.getInt(1);
			facilstars = c.getInt(2);
			faciltotal = c.getInt(3);
		}
		c.close();
		
		// Ordering ascending and reading only the first row gives the fastest finish. The value
		// stays 0 when the level has no finished puzzle.
		c = db.rawQuery("SELECT tiempo_final FROM sudokus WHERE dificultad='1' AND tiempo_final!='0' ORDER BY tiempo_final ASC", null);
		long facilBestTime = 0;
		if(c.moveToFirst()){
			facilBestTime = c.getLong(0);
		}
		c.close();

		//Obtenemos estadísticas de normal
		c = db.rawQuery("SELECT Sum(tiempo_final),Sum(puntos),Sum(estrellas),count(tiempo_final) FROM sudokus WHERE dificultad='2' AND tiempo_final!='0'", null);
		long normaltime = 0;
		int normalpoints = 0;
		int normalstars = 0;
		int normaltotal = 0;
		if(c.moveToFirst()){
			normaltime = c.getLong(0);
			normalpoints = c.getInt(1);
			normalstars = c.getInt(2);
			normaltotal = c.getInt(3);
		}
		c.close();
		
		c = db.rawQuery("SELECT tiempo_final FROM sudokus WHERE dificultad='2' AND tiempo_final!='0' ORDER BY tiempo_final ASC", null);
		long normalBestTime = 0;
		if(c.moveToFirst()){
			normalBestTime = c.getLong(0);
		}
		c.close();
		
		//Obtenemos estadísticas de difícil
		c = db.rawQuery("SELECT Sum(tiempo_final),Sum(puntos),Sum(estrellas),count(tiempo_final) FROM sudokus WHERE dificultad='3' AND tiempo_final!='0'", null);
		long dificultime = 0;
		int dificulpoints = 0;
		int dificulstars = 0;
		int difictotal = 0;
		if(c.moveToFirst()){
			dificultime = c.getLong(0);
			dificulpoints = c.getInt(1);
			dificulstars = c.getInt(2);
			difictotal = c.getInt(3);
		}
		c.close();
		
		c = db.rawQuery("SELECT tiempo_final FROM sudokus WHERE dificultad='3' AND tiempo_final!='0' ORDER BY tiempo_final ASC", null);
		long difficultBestTime = 0;
		if(c.moveToFirst()){
			difficultBestTime = c.getLong(0);
		}
		c.close();
		
		//Obtenemos estadísticas de experto
		c = db.rawQuery("SELECT Sum(tiempo_final),Sum(puntos),Sum(estrellas),count(tiempo_final) FROM sudokus WHERE dificultad='4' AND tiempo_final!='0'", null);
		long expertotime = 0;
		int expertopoints = 0;
		int expertostars = 0;
		int expertototal = 0;
		if(c.moveToFirst()){
			expertotime = c.getLong(0);
			expertopoints = c.getInt(1);
			expertostars = c.getInt(2);
			expertototal = c.getInt(3);
		}
		c.close();
		
		c = db.rawQuery("SELECT tiempo_final FROM sudokus WHERE dificultad='4' AND tiempo_final!='0' ORDER BY tiempo_final ASC", null);
		long expertoBestTime = 0;
		if(c.moveToFirst()){
			expertoBestTime = c.getLong(0);
		}
		c.close();
		// Every cursor is closed by this point, so the database can be closed before the views are
		// filled.
		db.close();
		
		//Estadísticas de fácil en vistas
		TextView txtFacil1 = (TextView) findViewById(R.id.txtFacil1);
		txtFacil1.setTypeface(typeface);
		
		TextView txtFacil2 = (TextView) findViewById(R.id.txtFacil2);
		txtFacil2.setTypeface(typeface);
		
		TextView txtFacil3 = (TextView) findViewById(R.id.txtFacil3);
		txtFacil3.setTypeface(typeface);
		
		TextView txtFacil4 = (TextView) findViewById(R.id.txtFacil4);
		txtFacil4.setTypeface(typeface);
		
		//Estadísticas de normal en vistas
		TextView txtNormal1 = (TextView) findViewById(R.id.txtNormal1);
		txtNormal1.setTypeface(typeface);
		
		TextView txtNormal2 = (TextView) findViewById(R.id.txtNormal2);
		txtNormal2.setTypeface(typeface);
		
		TextView txtNormal3 = (TextView) findViewById(R.id.txtNormal3);
		txtNormal3.setTypeface(typeface);
		
		TextView txtNormal4 = (TextView) findViewById(R.id.txtNormal4);
		txtNormal4.setTypeface(typeface);
		
		//Estadísticas de difícil en vistas
		TextView txtDificil1 = (TextView) findViewById(R.id.txtDificil1);
		txtDificil1.setTypeface(typeface);
		
		TextView txtDificil2 = (TextView) findViewById(R.id.txtDificil2);
		txtDificil2.setTypeface(typeface);
		
		TextView txtDificil3 = (TextView) findViewById(R.id.txtDificil3);
		txtDificil3.setTypeface(typeface);
		
		TextView txtDificil4 = (TextView) findViewById(R.id.txtDificil4);
		txtDificil4.setTypeface(typeface);
		
		//Estadísticas de experto en vistas
		TextView txtExperto1 = (TextView) findViewById(R.id.txtExperto1);
		txtExperto1.setTypeface(typeface);
		
		TextView txtExperto2 = (TextView) findViewById(R.id.txtExperto2);
		txtExperto2.setTypeface(typeface);
		
		TextView txtExperto3 = (TextView) findViewById(R.id.txtExperto3);
		txtExperto3.setTypeface(typeface);
		
		TextView txtExperto4 = (TextView) findViewById(R.id.txtExperto4);
		txtExperto4.setTypeface(typeface);
		
		//Estadísticas totales de puntos y estrellas
		TextView txtTotPuntos = (TextView) findViewById(R.id.txtTotPuntos);
		txtTotPuntos.setTypeface(typeface);
		
		TextView txtTotEstrellas = (TextView) findViewById(R.id.txtTotEstrellas);
		txtTotEstrellas.setTypeface(typeface);
		
		TextView txtTotPuntosValor = (TextView) findViewById(R.id.TotPuntos);
		txtTotPuntosValor.setTypeface(typeface);
		// Grouping separators follow the device locale, so 12345 prints as 12,345 in English
		// locales.
		NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
		formatter.setGroupingUsed(true);
		int totaldepuntos = facilpoints + normalpoints + dificulpoints + expertopoints;
		txtTotPuntosValor.setText(formatter.format(totaldepuntos));
		// While the player is signed in, the point total is sent to the leaderboard each time this
		// screen is built.
		if(isSignedIn())
			submitScore(totaldepuntos);
		
		TextView txtTotEstrellasValor = (TextView) findViewById(R.id.TotEstrellas);
		txtTotEstrellasValor.setTypeface(typeface);
		// Concatenating with "" turns the summed int into text with no grouping separators, unlike
		// the points total.
		txtTotEstrellasValor.setText(facilstars + normalstars + dificulstars + expertostars + "");
		
		txtFacil2.setText(formatTime(facilBestTime));
		// The average is the time sum divided by the count, with the divisor replaced by 1 when
		// nothing is finished, so an empty level shows 00:00. For example, 900000 ms over 3
		// puzzles gives 300000 ms, shown as 05:00.
		txtFacil3.setText(formatTime(faciltime/(faciltotal == 0 ? 1 : faciltotal)));
		// Shows the stars earned over a quarter of all possible stars, for example 12/90.
		txtFacil4.setText(facilstars + "/" + (maxStars/4));
		
		txtNormal2.setText(formatTime(normalBestTime));
		txtNormal3.setText(formatTime(normaltime/(normaltotal == 0 ? 1 : normaltotal)));
		txtNormal4.setText(normalstars + "/" + (maxStars/4));
		
		txtDificil2.setText(formatTime(difficultBestTime));
		txtDificil3.setText(formatTime(dificultime/(difictotal == 0 ? 1 : difictotal)));
		txtDificil4.setText(dificulstars + "/" + (maxStars/4));
		
		txtExperto2.setText(formatTime(expertoBestTime));
		txtExperto3.setText(formatTime(expertotime/(expertototal == 0 ? 1 : expertototal)));
		txtExperto4.setText(expertostars + "/" + (maxStars/4));
		
		// Screens with a diagonal over 6 inches get 24sp in the grid and 27sp in the totals.
		// Heights under 500 pixels get 14 and 16sp, and heights from 500 to 849 get 15 and 17sp.
		// Taller screens keep the sizes from the layout.
		double diagInches = getScreenDiagonalInches();
		if(diagInches > 6){
			//Fuente
			txtFacil1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtFacil2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtFacil3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtFacil4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtNormal1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtNormal2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtNormal3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtNormal4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtDificil1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtDificil2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtDificil3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtDificil4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtExperto1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtExperto2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtExperto3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtExperto4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			txtTotPuntos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
			txtTotPuntosValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
			txtTotEstrellas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
			txtTotEstrellasValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		} else {
			if(screenHeight < 500){
				txtFacil1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtFacil2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtFacil3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtFacil4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtNormal1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtNormal2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtNormal3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtNormal4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtDificil1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtDificil2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtDificil3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtDificil4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtExperto1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtExperto2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtExperto3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtExperto4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtTotPuntos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtTotPuntosValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtTotEstrellas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtTotEstrellasValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			} else if(screenHeight < 850){
				txtFacil1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtFacil2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtFacil3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtFacil4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtNormal1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtNormal2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtNormal3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtNormal4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtDificil1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtDificil2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtDificil3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtDificil4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtExperto1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtExperto2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtExperto3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtExperto4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtTotPuntos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				txtTotPuntosValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				txtTotEstrellas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				txtTotEstrellasValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
		}
	}
	
	/**
	 * Returns HH:MM:SS for times of one hour or more, and MM:SS otherwise. Minutes and seconds are
	 * remainders left after removing the whole hours and minutes. For example, 3725000 ms is 1
	 * hour, then 62 - 60 = 2 minutes, then 3725 - 3720 = 5 seconds, giving 01:02:05. 125000 ms
	 * gives 02:05.
	 */
	private String formatTime(long time){
		 long hours = TimeUnit.MILLISECONDS.toHours(time);
		 String converted = "";
		 if(hours > 0){
			 converted = String.format("%02d:%02d:%02d", 
					 TimeUnit.MILLISECONDS.toHours(time),
				       TimeUnit.MILLISECONDS.toMinutes(time) - 
				       TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
				       TimeUnit.MILLISECONDS.toSeconds(time) - 
				       TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
				      );
		 } else {
			 converted = String.format("%02d:%02d", 
				       TimeUnit.MILLISECONDS.toMinutes(time),
				       TimeUnit.MILLISECONDS.toSeconds(time) - 
				       TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
				      );
		 }
		return converted;
	}
	
	/**
	 * Posts the score to the leaderboard whose id is in the leaderboard_global_points string,
	 * using the inherited API client. It is only called after isSignedIn returns true.
	 */
	private void submitScore(int puntos){
		Games.Leaderboards.submitScore(getApiClient(),
			  getString(R.string.leaderboard_global_points), puntos);
	 }
	
	/**
	 * Posted from onCreate. It starts the slide-in and makes the button row visible.
	 */
	class ShowMenuRunnable implements Runnable{

		@Override
		public void run() {
			menuButtonsContainer.startAnimation(slideInAnimation);
			menuButtonsContainer.setVisibility(View.VISIBLE);
		}
		
	}
	
	class MenuAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) { }

		@Override
		public void onAnimationEnd(Animation animation) {
			// readyToExit is set first so that, for "atras", the onBackPressed call below takes
			// the exit branch instead of starting the slide-out again.
			readyToExit = true;
			
			// "ajustes" opens settings at once and finishes this screen. "ayuda" waits another 200
			// ms through StartHelpRunnable. "atras" leaves through onBackPressed.
			if(pendingAction.equals("ajustes")){
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
	            startActivity(i);
	            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            finish();
			} else if(pendingAction.equals("ayuda")){
				new Handler().postDelayed(new StartHelpRunnable(), 200);
			} else if(pendingAction.equals("atras")){
				onBackPressed();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
		
		/**
		 * Opens help with a fade and finishes this activity, so this screen is not left on the
		 * back stack.
		 */
		class StartHelpRunnable implements Runnable{
			 
			@Override
			public void run() {
				Intent i = new Intent(getApplicationContext(), AyudaActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
				
		 }
	}
	
	/**
	 * Disables all four buttons at once, so a second tap cannot start another slide-out or
	 * overwrite pendingAction. It then plays the select sound if sound is enabled. After 200 ms it
	 * starts the slide-out with pendingAction set to "ajustes".
	 */
	public void ajustesSelected(View v){
		btnAjustes.setEnabled(false);
		btnAyuda.setEnabled(false);
		btnCompartir.setEnabled(false);
		btnMasApps.setEnabled(false);

		if(soundEnabled){
			// MediaPlayer.create returns null when the sound cannot be prepared, and then no sound
			// plays. A created player is released by its completion listener.
			MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if(mp != null){
				mp.start();

				mp.setOnCompletionListener(new SettingsSoundCompletion());
			}
		}

		new Handler().postDelayed(new OpenSettingsRunnable(), 200);
	 }
	
	/**
	 * Stops and releases the one-shot player when its sound finishes, freeing the player's native
	 * resources.
	 */
	class SettingsSoundCompletion implements  MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.stop();
			mp.release();
		}
		
	}
	
	/**
	 * pendingAction is assigned before the animation starts, so the listener finds it already set
	 * when the animation ends.
	 */
	class OpenSettingsRunnable implements Runnable{
		 
		@Override
		public void run() {
			pendingAction = "ajustes";
			menuButtonsContainer.startAnimation(slideOutAnimation);
		}
			
	 }
	
	/**
	 * Follows the same steps as ajustesSelected with pendingAction set to "ayuda". The help screen
	 * then opens a further 200 ms after the slide-out ends.
	 */
	public void ayudaSelected(View v){
		btnAjustes.setEnabled(false);
		btnAyuda.setEnabled(false);
		btnCompartir.setEnabled(false);
		btnMasApps.setEnabled(false);

		if(soundEnabled){
			MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if(mp != null){
				mp.start();

				mp.setOnCompletionListener(new HelpSoundCompletion());
			}
		}

		new Handler().postDelayed(new OpenHelpRunnable(), 200);
	 }
	
	/**
	 * Releases the help button's one-shot player once its sound has played.
	 */
	class HelpSoundCompletion implements  MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.stop();
			mp.release();
		}
		
	}
	
	class OpenHelpRunnable implements Runnable{
		 
		@Override
		public void run() {
			pendingAction = "ayuda";
			menuButtonsContainer.startAnimation(slideOutAnimation);
		}
			
	 }
	
	/**
	 * Neither disables the buttons nor animates. The sound starts and a VIEW intent for a market:
	 * search URI is sent at once, while this screen stays open.
	 */
	public void moreApps(View v){
		if(soundEnabled){
			MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if(mp != null){
				mp.start();

				mp.setOnCompletionListener(new MoreAppsSoundCompletion());
			}
		}

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));
	}
	
	/**
	 * Releases the more-apps player when its sound ends.
	 */
	class MoreAppsSoundCompletion implements  MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.stop();
			mp.release();
		}
		
	}
	
	/**
	 * Sends the txt_compartir string as plain text through the system chooser, titled with
	 * txt_compartir2. The screen stays open and the buttons stay enabled.
	 */
	public void compartir(View v){
		if(soundEnabled){
			MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if(mp != null){
				mp.start();
				mp.setOnCompletionListener(new ShareSoundCompletion());
			}
		}

		String shareBody = getString(R.string.txt_compartir);
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    startActivity(Intent.createChooser(sharingIntent, getString(R.string.txt_compartir2)));
	}
	
	/**
	 * Releases the share button's player once the sound completes.
	 */
	class ShareSoundCompletion implements  MediaPlayer.OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.stop();
			mp.release();
		}
		
	}
	
	/**
	 * Lays out four square buttons in one row with equal gaps. Each button is a seventh of the
	 * screen width. The width left over is split into five gaps: one at each edge and three
	 * between the buttons. Each left margin is n buttons plus n+1 gaps. At a width of 720, buttons
	 * are 102 pixels and gaps are (720 - 408)/5 = 62, so the margins are 62, 226, 390 and 554.
	 */
	private void setupMenuButtons(){
		 int buttonWidth = screenWidth/7;
		 
		 btnAjustes = (Button) findViewById(R.id.btnAjustes);
		 btnAjustes.getLayoutParams().width = buttonWidth;
		 btnAjustes.getLayoutParams().height = buttonWidth;
		 RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnAjustes.getLayoutParams();
		 int gap = (screenWidth - (buttonWidth * 4)) / 5;
		 rlp.setMargins(gap, 0, 0, 0);
		 btnAjustes.setLayoutParams(rlp);
		 
		 btnAyuda = (Button) findViewById(R.id.btnAyuda);
		 btnAyuda.getLayoutParams().width = buttonWidth;
		 btnAyuda.getLayoutParams().height = buttonWidth;
		 rlp = (RelativeLayout.LayoutParams) btnAyuda.getLayoutParams();
		 rlp.setMargins(buttonWidth + (gap*2), 0, 0, 0);
		 btnAyuda.setLayoutParams(rlp);
		 
		 btnCompartir = (Button) findViewById(R.id.btnCompartir);
		 btnCompartir.getLayoutParams().width = buttonWidth;
		 btnCompartir.getLayoutParams().height = buttonWidth;
		 rlp = (RelativeLayout.LayoutParams) btnCompartir.getLayoutParams();
		 rlp.setMargins((buttonWidth * 2) + (gap * 3), 0, 0, 0);
		 btnCompartir.setLayoutParams(rlp);
		 
		 btnMasApps = (Button) findViewById(R.id.btnMasApps);
		 btnMasApps.getLayoutParams().width = buttonWidth;
		 btnMasApps.getLayoutParams().height = buttonWidth;
		 rlp = (RelativeLayout.LayoutParams) btnMasApps.getLayoutParams();
		 rlp.setMargins((buttonWidth * 3) + (gap * 4), 0, 0, 0);
		 btnMasApps.setLayoutParams(rlp);
	}
	
	/**
	 * The sign-in callbacks are overridden with empty bodies. This screen only checks isSignedIn
	 * while it builds the table.
	 */
	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}
	
	/**
	 * Returns the display's width in pixels, the base for every width proportion on this screen.
	 */
	private int getScreenWidth(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/**
	 * Returns the display's height in pixels, which sets most view sizes and the font-size
	 * thresholds.
	 */
	private int getScreenHeight(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	/**
	 * Dividing pixels by dots per inch on each axis gives the width and height in inches, and
	 * their hypotenuse is the diagonal. For example, 1080/420 and 1920/420 give about 2.57 and
	 * 4.57 inches, so a diagonal of about 5.24 inches.
	 */
	private double getScreenDiagonalInches(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		return Math.sqrt(x+y);
	}
	
	 /**
	  * Reports the stop of this activity to Google Analytics, paired with the start report in
	  * onStart.
	  */
	 @Override
	  protected void onStop() {
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	  }

	  @Override
	  protected void onStart() {
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    super.onStart();
	  }

	/**
	 * Runs once the bind requested by bindMusicService connects. It casts the binder to
	 * MusicService.MusicBinder to reach the service and starts playback at once.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
		musicService = binder.getService();
		musicService.start();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the reference makes the next onResume bind again instead of calling start on a
		// lost service.
		musicService = null;
	}

	/**
	 * serviceBound is set right after the bind request, without waiting for the connection, so
	 * that unbindMusicService can pair with the request.
	 */
	public void bindMusicService() {
	    Intent intent = new Intent(this, MusicService.class);

	    bindService(intent, this, Context.BIND_AUTO_CREATE);
	    serviceBound = true;
	}

	public void unbindMusicService() {
	    if (serviceBound) {
	        unbindService(this);
	        serviceBound = false;
	    }
	}
	
	/**
	 * Interrupts bannerThread to end its reload loop, destroys the ad view, and unbinds the music
	 * service if it is bound.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		bannerThread.interrupt();
		adView.destroy();
		unbindMusicService();
	}
	
	@Override
	protected void onPause() {
	    // Pauses the music only if a connection has already delivered the service. The binding
	    // itself lasts until onDestroy.
	    super.onPause();
	    if(musicService != null){
	        musicService.pause();
	    }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // When the musica preference is on, which is its default, this restarts the connected
	    // service or binds it. In the bind case, playback starts in onServiceConnected. When the
	    // preference is off, nothing is started.
	    if(prefs.getBoolean("musica", true)){
	        if(musicService != null){
	        	musicService.start();
	        } else {
	            bindMusicService();
	        }
	    }
	}
	
	@Override
	public void onBackPressed() {
		// The first Back press plays the slide-out with pendingAction set to "atras". When the
		// animation ends, the listener sets readyToExit and calls this method again, and the
		// second call leaves with a fade.
		if(readyToExit){
			super.onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			pendingAction = "atras";
			menuButtonsContainer.startAnimation(slideOutAnimation);
		}
	}
}
