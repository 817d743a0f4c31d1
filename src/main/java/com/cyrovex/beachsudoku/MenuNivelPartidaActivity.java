/*
 * Shows a difficulty menu of four level images that slide in one after another, plus four square
 * utility buttons for settings, help, share and more apps. It also shows a banner ad that a
 * background thread reloads, an interstitial ad, and background music from a bound MusicService.
 * Control moves through chained animations: onCreate posts IntroStartRunnable, each entry
 * animation's end starts the next one, and MenuReadyListener enables the buttons and sets
 * introFinished. Any selection writes selectedOption and starts the exit chain, whose last
 * listener reads selectedOption and opens the matching screen or finishes the activity. leavingApp
 * marks navigation started here so that onPause skips reloading the interstitial, and onResume
 * clears it.
 */
package com.cyrovex.beachsudoku;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import unnamed.ActivityBase;
import unnamed.FeatureFlags;

public class MenuNivelPartidaActivity extends ActivityBase implements ServiceConnection {

	// Imagenes, botones, campos de texto...
	private Button settingsButton;
	private Button helpButton;
	private Button shareButton;
	private Button moreAppsButton;

	private ImageView menuButton1;
	private ImageView menuButton2;
	private ImageView menuButton3;
	private ImageView menuButton4;

	/**
	 * Pixel size of the default display, filled once in onCreate; the title, the menu background
	 * and positionMenuButtons all size themselves from these two values.
	 */
	int screenHeight;
	int screenWidth;
	/**
	 * Holds "facil", "normal", "dificil", "experto", "ajustes", "ayuda" or "Atras", and stays null
	 * until the first selection. The click listeners and the last exit-animation listener decide
	 * where to go from it.
	 */
	private String selectedOption;
	private Typeface titleTypeface;

	private static final String FONT_PATH = "fonts/CLRNDNB.TTF";

	/**
	 * Set only by the exit chain after a back press, so the onBackPressed call that follows
	 * reaches super and finishes the activity instead of animating again.
	 */
	boolean exitRequested = false;

	/**
	 * Four separate instances of the same entry resource, so each one can carry its own listener
	 * and start the next button; one shared instance could hold only one listener.
	 */
	private Animation enterFirstAnim;
	private Animation enterSecondAnim;
	private Animation enterThirdAnim;
	private Animation enterFourthAnim;
	/**
	 * Exit animations, chained the same way as the entry ones, always from menuButton1 through
	 * menuButton4.
	 */
	private Animation exitFirstAnim;
	private Animation exitSecondAnim;
	private Animation exitThirdAnim;
	private Animation exitFourthAnim;
	private Animation zoomInAnim;
	
	/**
	 * True only between MenuReadyListener and the end of the exit chain. While it is false,
	 * onResume replays the entry animation.
	 */
	private boolean introFinished = false;
	/**
	 * Lets onResume skip the interstitial on the resume right after one was shown.
	 */
	private boolean interstitialShown = false;

	private boolean soundEnabled;
	private MusicService musicService;
	/**
	 * Guards unbindMusicService so that unbindService is called only after bindMusicService has
	 * run.
	 */
	private boolean serviceBound = false;
	
	private InterstitialAd interstitialAd;
	
	private SharedPreferences prefs;
	
	private AdView bannerAdView;
	private Thread bannerThread;
	
	// Indica que al abrir otra actividad se hace desde este código, para evitar
	// ejecutar lógica en onPause()
	private boolean leavingApp = false;

	/**
	 * Crea la UI
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_nivel_partida);
		
		// Creates the interstitialAd object that showInterstitial reads on the first onResume.
		loadInterstitial();

		// Crear el objeto AdView
		bannerAdView = new AdView(this);
		bannerAdView.setAdSize(AdSize.BANNER);
		bannerAdView.setAdUnitId(getString(R.string.banner_fb));
		
		// Obtener el LinearLayout
		LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
		
		// Añadir el objeto AdView al LinearLayout
		bannerContainer.addView(bannerAdView);

		// Cargar el anuncio
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAdView.loadAd(adRequest);

		// "sonido" (default true) turns the select sound effects on or off. It is read only here,
		// so a change takes effect only when the activity is created again.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		soundEnabled = prefs.getBoolean("sonido", true);

		titleTypeface = Typeface.createFromAsset(
                getAssets(), FONT_PATH);
		
		// Automatic sign-in is turned off when the "google_play" preference is false or absent;
		// onResume repeats the same check.
		if (!prefs.getBoolean("google_play", false)) {
			getGameHelper().setMaxAutoSignInAttempts(0);
		}

		zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_in_button);
		enterFirstAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_entrar_izq);
		enterSecondAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_entrar_izq);
		enterThirdAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_entrar_izq);
		enterFourthAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_entrar_izq);

		exitFirstAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_salir_izq);
		exitSecondAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_salir_izq);
		exitThirdAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_salir_izq);
		exitFourthAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_salir_izq);

		// Obtener ancho y alto (pixeles) pantalla
		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();

		ImageView titleImageView = (ImageView) findViewById(R.id.imgTitulo);
		// The title scales with screen height. For example, 1280 px gives a title 640 px wide and
		// 128 px tall.
		titleImageView.getLayoutParams().width = (int) (screenHeight * 0.5);
		titleImageView.getLayoutParams().height = (int) (screenHeight * 0.1);

		RelativeLayout menuBackgroundRelativeLayout = (RelativeLayout) findViewById(R.id.rlFondoMenu);

		// Screens shorter than 800 px get a fixed 10 px top margin on the menu background.
		if (screenHeight < 800) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuBackgroundRelativeLayout
					.getLayoutParams();
			params.setMargins(0, 10, 0, 0);
			menuBackgroundRelativeLayout.setLayoutParams(params);
		}
		
		// The background takes 70% of the height and the button container takes 88% of that. For
		// example, 1280 gives 896, then 788.
		menuBackgroundRelativeLayout.getLayoutParams().height = (int) (screenHeight * 0.7);

		// This is the only place the four utility Button fields are assigned, so it must run
		// before the intro listeners or the selection callbacks touch them.
		positionMenuButtons();

		RelativeLayout menuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.rlContenedorBtnMenu);
		menuButtonsRelativeLayout.getLayoutParams().height = (int) (menuBackgroundRelativeLayout
				.getLayoutParams().height * 0.88);

		menuButton1 = (ImageView) findViewById(R.id.btnMenu1);
		// The touch listener returns false, so the view still receives each event after the
		// listener has handled it.
		menuButton1.setOnTouchListener(new FacilTouchListener());

		menuButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps only navigate when selectedOption already names this level; selectedOption
				// is null until a touch or back press sets it, and a click before then does
				// nothing.
				if ("facil".equals(selectedOption)) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					// CLEAR_TOP reuses an existing ListaSudokusActivity in the task and drops any
					// activities above it.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// "dificultad" is passed as the string "1" to "4", one value per level,
					// matching the exit-chain branches below.
					i.putExtra("dificultad", "1");
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		menuButton2 = (ImageView) findViewById(R.id.btnMenu2);
		
		
		menuButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("normal".equals(selectedOption)) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					i.putExtra("dificultad", "2");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});
		
		menuButton2.setOnTouchListener(new NormalTouchListener());
		
		menuButton3 = (ImageView) findViewById(R.id.btnMenu3);
		menuButton3.setOnTouchListener(new DificilTouchListener());

		menuButton3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("dificil".equals(selectedOption)) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					i.putExtra("dificultad", "3");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		menuButton4 = (ImageView) findViewById(R.id.btnMenu4);
		menuButton4.setOnTouchListener(new ExpertoTouchListener());

		menuButton4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("experto".equals(selectedOption)) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					i.putExtra("dificultad", "4");
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		// The level buttons stay disabled until MenuReadyListener enables them at the end of the
		// intro.
		menuButton1.setEnabled(false);
		menuButton2.setEnabled(false);
		menuButton3.setEnabled(false);
		menuButton4.setEnabled(false);

		Handler startHandler = new Handler();
		// The entry chain starts 250 ms after creation.
		startHandler.postDelayed(new IntroStartRunnable(), 250);

		// Each entry animation's listener starts the next button's entry, and the fourth one
		// enables the menu.
		enterFirstAnim.setAnimationListener(new IntroStep1Listener());
		enterSecondAnim.setAnimationListener(new IntroStep2Listener());
		enterThirdAnim.setAnimationListener(new IntroStep3Listener());
		enterFourthAnim.setAnimationListener(new MenuReadyListener());

		// Every selection path starts exitFirstAnim on menuButton1, so all four buttons always
		// slide out in order before navigation.
		exitFirstAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuButton2.startAnimation(exitSecondAnim);
			}
		});

		exitSecondAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuButton3.startAnimation(exitThirdAnim);
			}
		});

		exitThirdAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuButton4.startAnimation(exitFourthAnim);
			}
		});

		exitFourthAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Cleared so that, when the user comes back to this screen, onResume replays the
				// intro.
				introFinished = false;

				// selectedOption is never null here, because every caller of exitFirstAnim sets it
				// first. "Atras" sets exitRequested and re-enters onBackPressed, which then
				// finishes the activity.
				if (selectedOption.equals("Atras")) {
					exitRequested = true;
					onBackPressed();
				} else if (selectedOption.equals("facil")) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					i.putExtra("dificultad", "1");
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else if (selectedOption.equals("normal")) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					i.putExtra("dificultad", "2");
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else if (selectedOption.equals("dificil")) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					i.putExtra("dificultad", "3");
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else if (selectedOption.equals("experto")) {
					Intent i = new Intent(getApplicationContext(),
							ListaSudokusActivity.class);
					i.putExtra("dificultad", "4");
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else if (selectedOption.equals("ajustes")) {
					Intent i = new Intent(getApplicationContext(),
							SettingsActivity.class);
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else if (selectedOption.equals("ayuda")) {
					Intent i = new Intent(getApplicationContext(),
							AyudaActivity.class);
					leavingApp = true;
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		startMusic();

		// Hilo que solicita nuevos anuncios para el banner cada 15 segundos
		bannerThread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(15000);
						
						runOnUiThread(new Runnable() {
							public void run() {
								// Solicitar nuevos anuncios
								AdRequest adRequest = new AdRequest.Builder().build();
								bannerAdView.loadAd(adRequest);
							}
						});
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
					}
				}
			}
		});

		// Iniciar el hilo; onDestroy lo interrumpe
		bannerThread.start();
	}

	private void startMusic() {

		// "musica" (default true) controls whether music plays. startService keeps the service
		// running apart from the binding, and playback begins in onServiceConnected.
		if (prefs.getBoolean("musica", true)) {
			startService(new Intent(this, MusicService.class));
			bindMusicService();
		}
	}

	/**
	 * Método callback para el botón Ajustes Inicia la animación del botón y los
	 * demás elementos
	 * 
	 * @param view
	 */
	public void ajustesSelected(View view) {

		// All eight buttons are disabled so that no second selection can start while the exit
		// chain runs. The chain starts 200 ms later.
		menuButton1.clearAnimation();

		menuButton1.setEnabled(false);
		menuButton2.setEnabled(false);
		menuButton3.setEnabled(false);
		menuButton4.setEnabled(false);

		settingsButton.setEnabled(false);
		helpButton.setEnabled(false);
		shareButton.setEnabled(false);
		moreAppsButton.setEnabled(false);

		// Play sound effect
		if (soundEnabled) {
			// A new MediaPlayer is created for each tap and released by its completion listener.
			// create can return null, so the player is checked before use.
			MediaPlayer mp = MediaPlayer.create(MenuNivelPartidaActivity.this,
					R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		Handler exitHandler = new Handler();
		exitHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// selectedOption is written right before the chain starts, inside the delayed
				// runnable.
				selectedOption = "ajustes";
				menuButton1.startAnimation(exitFirstAnim);
			}
		}, 200);
	}

	/**
	 * Método callback para el botón Ayuda Inicia la animación del botón y los
	 * demás elementos
	 * 
	 * @param view
	 */
	public void ayudaSelected(View view) {

		// Same sequence as ajustesSelected, but the chain ends by opening AyudaActivity.
		menuButton1.clearAnimation();

		menuButton1.setEnabled(false);
		menuButton2.setEnabled(false);
		menuButton3.setEnabled(false);
		menuButton4.setEnabled(false);

		settingsButton.setEnabled(false);
		helpButton.setEnabled(false);
		shareButton.setEnabled(false);
		moreAppsButton.setEnabled(false);

		// Play sound effect
		if (soundEnabled) {
			MediaPlayer mp = MediaPlayer.create(MenuNivelPartidaActivity.this,
					R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		Handler exitHandler = new Handler();
		exitHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				selectedOption = "ayuda";
				menuButton1.startAnimation(exitFirstAnim);
			}
		}, 200);
	}

	/**
	 * Método callback para el botón Más aplicaciones
	 * 
	 * @param view
	 */
	public void moreApps(View view) {

		if (soundEnabled) {
			MediaPlayer mp = MediaPlayer.create(MenuNivelPartidaActivity.this,
					R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		// Set before leaving so that the onPause this causes does not reload the interstitial.
		leavingApp = true;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pub:Example+Studio")));
	}

	/**
	 * Método callback para el botón Compartir - Invita a nuestra apliación a
	 * más gente
	 * 
	 * @param view
	 */
	public void compartir(View view) {

		if (soundEnabled) {
			MediaPlayer mp = MediaPlayer.create(MenuNivelPartidaActivity.this,
					R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		leavingApp = true;
		String shareBody = getString(R.string.txt_compartir);
		// Sends plain text through a system chooser, so the user picks the receiving app.
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent
				.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent,
				getString(R.string.txt_compartir2)));
	}

	/**
	 * Algoritmo que coloca de manera equidistante los 4 botones de Ajustes,
	 * Ayuda, Compartir y Más aplicaciones en la ventana según el ancho de la
	 * pantalla
	 */
	private void positionMenuButtons() {
		// Four buttons of width/7 with five equal gaps. For example, at 720 px the size is 102 and
		// the gap is (720-408)/5 = 62, giving left margins of 62, 226, 390 and 554. The last
		// button ends at 656, and integer division leaves 64 px on the right.
		int buttonSize = screenWidth / 7;
		settingsButton = (Button) findViewById(R.id.btnAjustes);
		settingsButton.getLayoutParams().width = buttonSize;
		settingsButton.getLayoutParams().height = buttonSize;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsButton
				.getLayoutParams();
		int gap = (screenWidth - buttonSize * 4) / 5;
		params.setMargins(gap, 0, 0, 0);
		settingsButton.setLayoutParams(params);

		helpButton = (Button) findViewById(R.id.btnAyuda);
		helpButton.getLayoutParams().width = buttonSize;
		helpButton.getLayoutParams().height = buttonSize;

		params = (RelativeLayout.LayoutParams) helpButton.getLayoutParams();
		int secondLeftMargin = buttonSize + 2 * gap;
		params.setMargins(secondLeftMargin, 0, 0, 0);
		helpButton.setLayoutParams(params);

		shareButton = (Button) findViewById(R.id.btnCompartir);
		shareButton.getLayoutParams().width = buttonSize;
		shareButton.getLayoutParams().height = buttonSize;

		params = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
		int thirdLeftMargin = 2 * buttonSize + 3 * gap;
		params.setMargins(thirdLeftMargin, 0, 0, 0);
		shareButton.setLayoutParams(params);

		moreAppsButton = (Button) findViewById(R.id.btnMasApps);
		moreAppsButton.getLayoutParams().width = buttonSize;
		moreAppsButton.getLayoutParams().height = buttonSize;

		params = (RelativeLayout.LayoutParams) moreAppsButton.getLayoutParams();
		int fourthLeftMargin = 3 * buttonSize + 4 * gap;
		params.setMargins(fourthLeftMargin, 0, 0, 0);
		moreAppsButton.setLayoutParams(params);
	}

	/**
	 * Clase interna para la animación del botón Menú - Facil
	 * 
	 */
	class FacilTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Hit test in raw screen coordinates against the button's on-screen rectangle. For a
			// button at (100,400) sized 200x150, a touch at (320,450) lies past x=300, so it only
			// clears the animation and is ignored.
			int[] location = new int[2];
			menuButton1.getLocationOnScreen(location);
			float xRight = location[0] + menuButton1.getWidth();
			float yBottom = location[1] + menuButton1.getHeight();

			// Detecta presión en el botón. Coordenadas sobre objeto.
			if (!((event.getRawX() >= location[0])
					&& (event.getRawX() <= xRight)
					&& (event.getRawY() >= location[1]) && (event.getRawY() <= yBottom))) {
				menuButton1.clearAnimation();
				return false;
			}

			// DOWN starts the zoom. UP plays the sound, stops every level animation, disables the
			// level buttons and schedules FacilSelectRunnable 200 ms later.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Zoom in button
				menuButton1.startAnimation(zoomInAnim);
			}
				break;
			case MotionEvent.ACTION_UP: {

				// Play sound effect
				if (soundEnabled) {
					MediaPlayer mp = MediaPlayer.create(
							MenuNivelPartidaActivity.this, R.raw.select);
					if (mp != null) {
						mp.start();
						mp.setOnCompletionListener(new FacilPlayerReleaseListener());
					}
				}

				menuButton1.clearAnimation();
				menuButton2.clearAnimation();
				menuButton3.clearAnimation();
				menuButton4.clearAnimation();

				menuButton1.setEnabled(false);
				menuButton2.setEnabled(false);
				menuButton3.setEnabled(false);
				menuButton4.setEnabled(false);

				Handler exitHandler = new Handler();
				exitHandler.postDelayed(new FacilSelectRunnable(), 200);
			}
				break;
			default:
				break;
			}

			menuButton1.clearAnimation();
			return false;
		}

		/**
		 * Records the choice and starts the exit chain that ends by opening level 1.
		 */
		class FacilSelectRunnable implements Runnable {
			@Override
			public void run() {
				selectedOption = "facil";
				menuButton1.startAnimation(exitFirstAnim);
			}
		}

		/**
		 * Stops and frees each one-shot sound player when it finishes.
		 */
		class FacilPlayerReleaseListener implements
				MediaPlayer.OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {

				mp.stop();
				mp.release();
			}
		}
	}

	/**
	 * Clase interna para la animación del botón Menú - Normal
	 * 
	 */
	class NormalTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Same hit test and UP sequence as FacilTouchListener, applied to menuButton2.
			int[] location = new int[2];
			menuButton2.getLocationOnScreen(location);
			float xRight = location[0] + menuButton2.getWidth();
			float yBottom = location[1] + menuButton2.getHeight();

			// Detecta presión en el botón. Coordenadas sobre objeto.
			if (!((event.getRawX() >= location[0])
					&& (event.getRawX() <= xRight)
					&& (event.getRawY() >= location[1]) && (event.getRawY() <= yBottom))) {
				menuButton2.clearAnimation();
				return false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Zoom in button
				menuButton2.startAnimation(zoomInAnim);
			}
				break;
			case MotionEvent.ACTION_UP: {

				// Play sound effect
				if (soundEnabled) {
					MediaPlayer mp = MediaPlayer.create(
							MenuNivelPartidaActivity.this, R.raw.select);
					if (mp != null) {
						mp.start();
						mp.setOnCompletionListener(new NormalPlayerReleaseListener());
					}
				}

				menuButton1.clearAnimation();
				menuButton2.clearAnimation();
				menuButton3.clearAnimation();
				menuButton4.clearAnimation();

				menuButton1.setEnabled(false);
				menuButton2.setEnabled(false);
				menuButton3.setEnabled(false);
				menuButton4.setEnabled(false);

				Handler exitHandler = new Handler();
				exitHandler.postDelayed(new NormalSelectRunnable(), 200);
			}
				break;
			default:
				break;
			}

			menuButton2.clearAnimation();
			return false;
		}

		class NormalSelectRunnable implements Runnable {
			@Override
			public void run() {
				selectedOption = "normal";
				// The exit chain always starts at menuButton1, whichever level was chosen.
				menuButton1.startAnimation(exitFirstAnim);
			}
		}

		class NormalPlayerReleaseListener implements
				MediaPlayer.OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {

				mp.stop();
				mp.release();
			}
		}
	}

	/**
	 * Clase interna para la animación del botón Menú - Difícil
	 * 
	 */
	class DificilTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Same hit test and UP sequence as FacilTouchListener, applied to menuButton3.
			int[] location = new int[2];
			menuButton3.getLocationOnScreen(location);
			float xRight = location[0] + menuButton3.getWidth();
			float yBottom = location[1] + menuButton3.getHeight();

			// Detecta presión en el botón. Coordenadas sobre objeto.
			if (!((event.getRawX() >= location[0])
					&& (event.getRawX() <= xRight)
					&& (event.getRawY() >= location[1]) && (event.getRawY() <= yBottom))) {
				menuButton3.clearAnimation();
				return false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Zoom in button
				menuButton3.startAnimation(zoomInAnim);
			}
				break;
			case MotionEvent.ACTION_UP: {

				// Play sound effect
				if (soundEnabled) {
					MediaPlayer mp = MediaPlayer.create(
							MenuNivelPartidaActivity.this, R.raw.select);
					if (mp != null) {
						mp.start();
						mp.setOnCompletionListener(new DificilPlayerReleaseListener());
					}
				}

				menuButton1.clearAnimation();
				menuButton2.clearAnimation();
				menuButton3.clearAnimation();
				menuButton4.clearAnimation();

				menuButton1.setEnabled(false);
				menuButton2.setEnabled(false);
				menuButton3.setEnabled(false);
				menuButton4.setEnabled(false);

				Handler exitHandler = new Handler();
				exitHandler.postDelayed(new DificilSelectRunnable(), 200);
			}
				break;
			default:
				break;
			}

			menuButton3.clearAnimation();
			return false;
		}

		class DificilSelectRunnable implements Runnable {
			@Override
			public void run() {
				selectedOption = "dificil";
				menuButton1.startAnimation(exitFirstAnim);
			}
		}

		class DificilPlayerReleaseListener implements
				MediaPlayer.OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {

				mp.stop();
				mp.release();
			}
		}
	}

	/**
	 * Clase interna para la animación del botón Menú - Experto
	 * 
	 */
	class ExpertoTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Same hit test and UP sequence as FacilTouchListener, applied to menuButton4.
			int[] location = new int[2];
			menuButton4.getLocationOnScreen(location);
			float xRight = location[0] + menuButton4.getWidth();
			float yBottom = location[1] + menuButton4.getHeight();

			// Detecta presión en el botón. Coordenadas sobre objeto.
			if (!((event.getRawX() >= location[0])
					&& (event.getRawX() <= xRight)
					&& (event.getRawY() >= location[1]) && (event.getRawY() <= yBottom))) {
				menuButton4.clearAnimation();
				return false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Zoom in button
				menuButton4.startAnimation(zoomInAnim);
			}
				break;
			case MotionEvent.ACTION_UP: {

				// Play sound effect
				if (soundEnabled) {
					MediaPlayer mp = MediaPlayer.create(
							MenuNivelPartidaActivity.this, R.raw.select);
					if (mp != null) {
						mp.start();
						mp.setOnCompletionListener(new ExpertoPlayerReleaseListener());
					}
				}

				menuButton1.clearAnimation();
				menuButton2.clearAnimation();
				menuButton3.clearAnimation();
				menuButton4.clearAnimation();

				menuButton1.setEnabled(false);
				menuButton2.setEnabled(false);
				menuButton3.setEnabled(false);
				menuButton4.setEnabled(false);

				Handler exitHandler = new Handler();
				exitHandler.postDelayed(new ExpertoSelectRunnable(), 200);
			}
				break;
			default:
				break;
			}

			menuButton4.clearAnimation();
			return false;
		}

		class ExpertoSelectRunnable implements Runnable {
			@Override
			public void run() {
				selectedOption = "experto";
				menuButton1.startAnimation(exitFirstAnim);
			}
		}

		class ExpertoPlayerReleaseListener implements
				MediaPlayer.OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {

				mp.stop();
				mp.release();
			}
		}
	}

	/**
	 * Clase interna que contiene la lógica del primer inicio de la animación de
	 * la pantalla (el botón Fácil)
	 * 
	 */
	class IntroStartRunnable implements Runnable {
		@Override
		public void run() {
			// Each level button becomes visible when its entry animation starts.
			menuButton1.startAnimation(enterFirstAnim);
			menuButton1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clase interna que contiene la lógica para el segundo botón del Menú
	 * (Normal), y configura la animación al detener la primera de esta
	 * 
	 */
	class IntroStep1Listener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removes the finished animation from the previous button before the next one starts.
			menuButton1.clearAnimation();
			menuButton2.startAnimation(enterSecondAnim);
			menuButton2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clase interna que contiene la lógica para el tercer botón del Menú
	 * (Difícil), y configura la animación al detener la segunda de esta
	 * 
	 */
	class IntroStep2Listener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			menuButton2.clearAnimation();
			menuButton3.startAnimation(enterThirdAnim);
			menuButton3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clase interna que contiene la lógica para el cuarto y último botón del
	 * Menú (Experto), y configura la animación al detener la tercera de esta
	 * 
	 */
	class IntroStep3Listener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			menuButton3.clearAnimation();
			menuButton4.startAnimation(enterFourthAnim);
			menuButton4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clase interna que habilita todos los botones al finalizar la animación de
	 * la pantalla
	 * 
	 */
	class MenuReadyListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs at the end of the fourth entry animation. It enables all eight buttons and
			// marks the intro as finished.
			menuButton4.clearAnimation();

			menuButton1.setEnabled(true);
			menuButton2.setEnabled(true);
			menuButton3.setEnabled(true);
			menuButton4.setEnabled(true);

			settingsButton.setEnabled(true);
			helpButton.setEnabled(true);
			shareButton.setEnabled(true);
			moreAppsButton.setEnabled(true);

			introFinished = true;
		}
	}

	/**
	 * Método privado para obtener el valor de la resolución de ancho en píxeles
	 * 
	 * @return Resolución de ancho de la pantalla
	 */
	private int getScreenWidth() {
		// Reads the default display's metrics into a fresh object; the height getter below works
		// the same way.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.widthPixels;
	}

	/**
	 * Método privado para obtener el valor de la resolución de alto en píxeles
	 * 
	 * @return Resolución de alto de la pantalla
	 */
	private int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.heightPixels;
	}

	@Override
	protected void onStop() {
		// Reports start and stop to Google Analytics around the base lifecycle calls.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// get service
		musicService = ((MusicService.MusicBinder) service).getService();

		musicService.start();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		musicService = null;
	}

	public void bindMusicService() {
		Intent intent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the connection callback
		// arrives later on the main thread.
		bindService(intent, this, Context.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	public void unbindMusicService() {
		if (serviceBound) {
			unbindService(this);
			serviceBound = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interrupt ends the banner thread's sleep loop, and then the music binding is
		// released.
		bannerThread.interrupt();
		unbindMusicService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music pauses whenever the activity leaves the foreground and resumes in onResume.
		if (musicService != null) {
			musicService.pause();
		}

		// The interstitial is reloaded only when FeatureFlags.isEnabled() is false and the pause
		// did not come from navigation started here.
		if (!FeatureFlags.isEnabled() && !leavingApp) {
			loadInterstitial();
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Cleared on every resume, so a later pause caused by anything else reloads the
		// interstitial.
		leavingApp = false;

		// Restarts playback if the service is connected, otherwise binds, and onServiceConnected
		// then starts it.
		if (prefs.getBoolean("musica", true)) {
			if (musicService != null) {
				musicService.start();
			} else {
				bindMusicService();
			}
		}

		// Replays the intro from menuButton1 when the exit chain ran before leaving, or the intro
		// has not finished yet.
		if (!introFinished) {
			// Hilo para iniciar la animación una vez reanudado
			Handler resetAnimationHandler = new Handler();
			resetAnimationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					menuButton1.startAnimation(enterFirstAnim);
					menuButton1.setVisibility(View.VISIBLE);
				}
			}, 250);
		}

		// After a resume that showed an interstitial, the next resume skips it and clears the flag.
		if (!FeatureFlags.isEnabled()) {
			if (interstitialShown) {
				interstitialShown = false;
			} else {
				// Shows the ad only if it has loaded, and skips it on the resume that follows a
				// shown ad.
				showInterstitial();
			}
		}

		if (!prefs.getBoolean("google_play", false)) {
			getGameHelper().setMaxAutoSignInAttempts(0);
		}
		
	}

	@Override
	public void onBackPressed() {
		// The first press runs the exit chain. The chain's end sets exitRequested and calls this
		// method again, and that second call finishes the activity with a fade.
		selectedOption = "Atras";

		if (exitRequested) {
			super.onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			menuButton1.setEnabled(false);
			menuButton2.setEnabled(false);
			menuButton3.setEnabled(false);
			menuButton4.setEnabled(false);

			menuButton1.startAnimation(exitFirstAnim);
		}
	}

	/**
	 * Carga el interstitial
	 */
	private void loadInterstitial() {
		// Each call builds a new InterstitialAd and replaces the previous one, which is no longer
		// referenced here.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_fb));
		// Load ads into Interstitial Ads
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Muestra el interstitial
	 */
	private void showInterstitial() {
		// Exceptions are ignored. interstitialShown is set only when show was actually called.
		try {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				
				interstitialShown = true;
			}
		} catch (Exception e) {
		}
	}
	
}
