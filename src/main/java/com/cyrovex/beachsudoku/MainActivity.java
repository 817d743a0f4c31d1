/*
 * Runs the main menu of the sudoku game. It applies the chosen language, shows banner and
 * interstitial ads, plays background music through a bound service and checks in-app premium
 * purchases. It also animates three menu entries and lays out four option buttons. A tap stores a
 * target in pendingScreen and starts a chain of exit animations, and the last listener in that
 * chain opens the matching activity. onResume replays a chained entry animation whose last step
 * re-enables every button. The flags skipAdOnPause and interstitialShown decide when onPause
 * reloads an interstitial and when onResume shows one, and the back key leads through custom
 * dialogs to rating, feedback or closing.
 */
package com.cyrovex.beachsudoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityBase;
import unnamed.SudokuDbHelper;
import unnamed.RatingDialog;
import unnamed.ConnectivityChecker;
import unnamed.BillingHelper;
import unnamed.OperationResult;
import unnamed.ItemRegistry;
import unnamed.FeatureFlags;
import unnamed.Purchase;

/**
 * The activity is its own ServiceConnection, so binding MusicService calls back into
 * onServiceConnected and onServiceDisconnected below, and unbindService(this) refers to the same
 * connection.
 */
public class MainActivity extends ActivityBase implements ServiceConnection {
	/**
	 * Target chosen by the last tap ("jugar", "estadisticas", "ajustes" or "ayuda"); it is
	 * assigned only inside the 200 ms delayed runnables and read when the exit animation chain
	 * ends.
	 */
	private String pendingScreen;
	private SharedPreferences prefs;

	final int requestCodeBase = 5000;
	final int requestCodeSecondary = 5001;

	private Typeface typeface;
	private boolean soundEnabled; // indica si esta activado el sonido.

	private final String fontPath = "fonts/CLRNDNB.TTF";

	// Animaciones para botones
	private Animation menu1EnterAnim;
	private Animation menu2EnterAnim;
	private Animation menu3EnterAnim;
	private Animation zoomAnim;

	private Animation menu1ExitAnim;
	private Animation menu2ExitAnim;
	private Animation menu3ExitAnim;

	// Botones menu principal: text views
	private TextView menu1Text;
	private TextView menu2Text;
	private TextView menu3Text;

	// Botones menu principal: buttons
	private Button settingsButton;
	private Button helpButton;
	private Button shareButton;
	private Button moreAppsButton;

	/**
	 * Becomes true once the third entry animation finishes and false again when the exit chain
	 * ends, so onResume replays the entry animation only after the menu was left through its own
	 * navigation or on first display.
	 */
	private boolean menuEntryDone = false;
	/**
	 * Set when an interstitial is actually shown; the next onResume consumes it instead of showing
	 * another ad, because the ad covering the activity causes its own pause and resume.
	 */
	private boolean interstitialShown = false;


	private InterstitialAd interstitialAd;
	private AdView bannerAd;
	/**
	 * Background thread that reloads the banner every 15 seconds until onDestroy interrupts it.
	 */
	private Thread bannerThread;

	int screenWidth;
	int screenHeight;

	// Objeto para in-app billing
	BillingHelper billingHelper;

	// Se inicia a false, se cambiara segun el resultado de billing
	boolean premiumUser = false;

	// Clase anonima para responder a la finalizacion de la consulta de inventario
	BillingHelper.InventoryFinishedListener inventoryListener = new BillingHelper.InventoryFinishedListener() {

		// Runs when the inventory query started in setupBilling completes, and turns the owned
		// items into the premium flag.
		public void onQueryInventoryFinished(OperationResult result, ItemRegistry inventory) {
			Log.d("Sudoku", "Query inventory finished.");

			try {
				// billingHelper is only created in setupBilling, so a null here means billing was
				// never set up for this activity.
				if (billingHelper == null)
					return;

				Log.d("Sudoku", "Query inventory was successful.");

				Purchase premiumPurchase = inventory.getPurchase("premium");

				Purchase premiumPurchase2 = inventory.getPurchase("premium2");

				Purchase premiumPurchase3 = inventory.getPurchase("premium3");

				// The three items are checked in order, and each one present overwrites
				// premiumUser. If "premium" and "premium3" are both owned, the value comes from
				// "premium3"; if none is owned, premiumUser keeps its earlier value, false at
				// start.
				if (premiumPurchase != null)
					premiumUser = (premiumPurchase != null && verifyPurchase(premiumPurchase));

				if (premiumPurchase2 != null)
					premiumUser = (premiumPurchase2 != null && verifyPurchase(premiumPurchase2));

				if (premiumPurchase3 != null)
					premiumUser = (premiumPurchase3 != null && verifyPurchase(premiumPurchase3));

				Log.d("Sudoku", "User is " + (premiumUser ? "PREMIUM" : "NOT PREMIUM"));

				// Se actualizan los flags para activar funcionalidades premium
				FeatureFlags ff = new FeatureFlags();
				// The premium state is handed to FeatureFlags; this class reads it back only
				// through FeatureFlags.isEnabled() before ads and billing.
				ff.setEnabled(premiumUser);

				// Writes the same premium result into the local database after the flags are set.
				updatePlayedFlag();
			}
			catch(Exception ex) {
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded first because the language, sound, music, Google Play and
		// play-count settings below all come from them.
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String lang = null;
		// Maps the stored display name of the "Idioma" preference to an ISO language code. An
		// empty or unknown value leaves lang null, and the device locale stays in effect.
		if (prefs.getString("Idioma", "").equals("Español"))
			lang = "es";
		else if (prefs.getString("Idioma", "").equals("English"))
			lang = "en";
		else if (prefs.getString("Idioma", "").equals("Français"))
			lang = "fr";
		else if (prefs.getString("Idioma", "").equals("Italiano"))
			lang = "it";
		else if (prefs.getString("Idioma", "").equals("Português"))
			lang = "pt";

		if (lang != null) {
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// The configuration is updated before setContentView, so the layout inflated next
			// already uses the chosen language's strings.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		setContentView(R.layout.activity_main);
		// Extras can ask this menu to forward straight to the store page ("RateUs") or to an
		// external link ("ClickBanner"); any other value is only logged.
		if (getIntent().getExtras() != null) {
			String activityToBeOpened = getIntent().getExtras().getString("activityToBeOpened", null);
			Log.d("ACTIVITYQUOTES ID", ">>> activityToBeOpened::" + activityToBeOpened);
			if (activityToBeOpened != null) {
				if (activityToBeOpened.equals("RateUs")) {
					Intent rateUsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
					startActivity(rateUsIntent);
				}
				if (activityToBeOpened.equals("ClickBanner")) {
					// The link for "ClickBanner" is read from the extra key "rediectto", exactly
					// as spelled. Nothing opens when that key is missing.
					String redirectUrl = getIntent().getExtras().getString("rediectto", null);
					if (redirectUrl != null) {
						Intent clickBannerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
						startActivity(clickBannerIntent);
					}
				}
			}
		}

		// Initialize new Interstitial
		loadInterstitialAd();

		// Initialize New Banner
		bannerAd = new AdView(this);
		bannerAd.setAdSize(AdSize.BANNER);
		bannerAd.setAdUnitId(getString(R.string.banner_fb));
		// The banner is created in code and added to the layout's container before its first load;
		// the thread started at the end of onCreate reloads it later.
		LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
		bannerContainer.addView(bannerAd);
		bannerAd.loadAd(new AdRequest.Builder().build());

		// Establecemos la fuente de texto para los botones
		typeface = Typeface.createFromAsset(getAssets(), "fonts/BirchStd.otf");

		// Configuracion de audio
		soundEnabled = prefs.getBoolean("sonido", true);

		// With music on, the service is started so it outlives the binding, then bound; playback
		// begins in onServiceConnected once the binder arrives.
		if (prefs.getBoolean("musica", true)) {
			// Activado Play Music
			// Lanza servicio de musica
			startService(new Intent(MainActivity.this, MusicService.class));
			// Enlaza al servicio
			bindMusicService();
		}

		// Conexion con Google Play segun preferencias
		if (prefs.getBoolean("google_play", false)) {
			// Google Play sign-in follows the "google_play" preference. When it is off, automatic
			// sign-in attempts are set to zero so the helper does not retry on its own.
			signIn();
			getGameHelper().setMaxAutoSignInAttempts(1);
		} else {
			getGameHelper().setMaxAutoSignInAttempts(0);
			signOut();
		}

		// Cargamos animaciones para botones
		menu1EnterAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_entrar_izq);
		menu2EnterAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_entrar_izq);
		menu3EnterAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_entrar_izq);

		zoomAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_in_button);

		// Animaciones de los botones del menu de opciones.
		menu1ExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_salir_izq);
		menu2ExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_salir_izq);
		menu3ExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_salir_izq);

		// The screen size must be known before layoutMenuButtons, which sizes the option buttons
		// from screenWidth.
		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();
		layoutMenuButtons();

		// Menu principal Botones
		menu1Text = (TextView) findViewById(R.id.btnMenu1);
		menu1Text.setTypeface(typeface);
		menu1Text.setOnTouchListener(new Menu1TouchListener());
		// This click handler acts only when pendingScreen already holds "jugar" at click time. The
		// touch listener returns false, so a click still fires, but it sets pendingScreen only
		// after its 200 ms delay.
		menu1Text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Menu Jugar
				if (pendingScreen.equals("jugar")) {
					// Forzar actualizacion de lista ultimos jugados en menu de seleccion de nivel
					SharedPreferences.Editor editor = prefs.edit();
					// Flag read by the level selection screen so it refreshes its list of recently
					// played games.
					editor.putBoolean("lista_actualizada", true);
					editor.commit();

					// Cargar menu seleccion de nivel de partida (Principiante, Medio o Experto)
					Intent intent = new Intent(getApplicationContext(), MenuNivelPartidaActivity.class);
					// CLEAR_TOP reuses an existing instance of the level menu in the task instead
					// of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					skipAdOnPause = true;
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		// Menu principal Botones
		menu2Text = (TextView) findViewById(R.id.btnMenu2);
		menu2Text.setTypeface(typeface);
		menu2Text.setOnTouchListener(new Menu2TouchListener());
		menu2Text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Menu Estadisticas
				if (pendingScreen.equals("estadisticas")) {
					// Cargar menu estadisticas
					Intent intent = new Intent(getApplicationContext(), EstadisticasActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					skipAdOnPause = true;
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		menu3Text = (TextView) findViewById(R.id.btnMenu3);
		menu3Text.setTypeface(typeface);

		// Wires the animation chains. Each entry animation starts the next entry (1 to 2 to 3),
		// and the third re-enables the buttons. Each exit animation starts the next exit, and the
		// third exit, via MenuNavigationListener, opens the screen named in pendingScreen.
		menu1EnterAnim.setAnimationListener(new Menu1EntryListener());
		menu2EnterAnim.setAnimationListener(new Menu2EntryListener());
		menu3EnterAnim.setAnimationListener(new Menu3EntryListener());
		menu1ExitAnim.setAnimationListener(new Menu1ExitListener());
		menu2ExitAnim.setAnimationListener(new Menu2ExitListener());
		menu3ExitAnim.setAnimationListener(new MenuNavigationListener());

// Comprobar valoracion: a partir de la cuarta apertura se muestra una ventana emergente para 
// pedir al usuario que valore nuestra app

		final String num_jugados = prefs.getString("num_jugados", "0");
		// The open count is stored as a string and parsed here. It is read before this launch is
		// counted, so the first launch reads 0 and writes 1.
		final int veces_jugado = Integer.valueOf(num_jugados);

		// With the count read before incrementing, the rating prompt first appears on the fifth
		// launch (stored value 4). It keeps appearing on later launches until "msg_valorar"
		// becomes true, which this class never sets.
		if (veces_jugado > 3 && !prefs.getBoolean("msg_valorar", false)) {
			final View rootView = getWindow().getDecorView().findViewById(
					android.R.id.content);
			// Posting to the content view delays the dialog until the view is attached, because
			// RatingDialog is built from rootView.
			rootView.post(new Runnable() {
				public void run() {
					RatingDialog alerta = new RatingDialog(rootView,
							getApplicationContext(), MainActivity.this);
					alerta.show();
					alerta.setListener(new RateRequestListener());
				}

				// Called from RatingDialog when the user agrees to rate. It marks the next pause
				// as self-caused so onPause does not reload an interstitial, then opens the store
				// page for this package.
				class RateRequestListener implements RatingDialog.RateListener {
					public void onRateRequested() {
						skipAdOnPause = true;
						Intent rateUsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
						startActivity(rateUsIntent);
						return;
					}
				}
			});
		}

		SharedPreferences.Editor editor = prefs.edit();
		// Counts this launch for the rating threshold above.
		editor.putString("num_jugados", String.valueOf(veces_jugado + 1));
		editor.commit();

		// Indicar que recibimos acceso premium
		try {
			// getBoolean returns false when "RecienComprado" is absent. If the intent has no
			// extras at all, getExtras() is null and the catch below skips the dialog.
			Boolean p = getIntent().getExtras().getBoolean("RecienComprado");
			// Se indica que recibimos acceso premium
			if(p != null && p == true)
			{
				FeatureFlags ff = new FeatureFlags();
				ff.setEnabled(true);
				AlertDialog.Builder builderSingle;
				builderSingle = new AlertDialog.Builder(this);
				builderSingle.setTitle(getString(R.string.enhorabuena));
				builderSingle.setMessage(Html.fromHtml(getString(R.string.compra_completada)));
				builderSingle.setCancelable(false);
				builderSingle.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog mostrado = builderSingle.create();
				mostrado.show();
			}

		}
		catch(Exception ex) {
		}

		// Inicializar servicio de billing si el usuario no es premium y tiene conexion
		ConnectivityChecker cc = new ConnectivityChecker();
		// Billing is set up only when the device is online and premium is not already enabled, so
		// a user already flagged premium never triggers the inventory query from here.
		if(cc.isOnline(getApplicationContext()) && FeatureFlags.isEnabled()==false )
			setupBilling();

// Start a non UI thread which will load ads in Fixed interval
		bannerThread = new Thread(new Runnable() {
			// Loops until interrupted. The ad load itself is posted to the UI thread because the
			// AdView belongs to it.
			public void run() {
				while (true) {
					try {
						// An interrupt arriving while the UI work is queued leaves the interrupt
						// flag set, so the next sleep throws at once and the thread still ends.
						Thread.sleep(15000); 
						MainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								bannerAd.loadAd(new AdRequest.Builder().build());
							}
						});
					} catch (InterruptedException ex) {
						// InterruptedException, raised by the interrupt in onDestroy, is the only
						// way out of the loop; any other exception is ignored and the loop
						// continues.
						return;
					} catch (Exception ex) {
					}
				}
			}
		});
		bannerThread.start();


	}






	/**
	 * Opens settings. It disables every menu and option button so no second tap can start another
	 * exit chain, plays the select sound, and after 200 ms starts the exit chain with
	 * pendingScreen set to "ajustes".
	 */
	public void ajustesSelected(View v) {
		// Menu opciones (Ajustes)

		// Borramos las animaciones pendientes y lanzamos Animacion de salida de opciones
		menu1Text.clearAnimation();

		// Desactivar botones menu principal
		menu1Text.setEnabled(false);
		menu2Text.setEnabled(false);
		menu3Text.setEnabled(false);

		// Desactivar botones menu secundario
		settingsButton.setEnabled(false);
		helpButton.setEnabled(false);
		shareButton.setEnabled(false);
		moreAppsButton.setEnabled(false);

		// Audio click menu opciones (Ajustes)
		if (soundEnabled) {
			final MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if(mp != null) {
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		// pendingScreen is set inside the delayed runnable just before the exit animation starts,
		// so MenuNavigationListener reads the value chosen by this tap.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pendingScreen = "ajustes";
				menu1Text.startAnimation(menu1ExitAnim);
			}
		}, 200);
	}

	/**
	 * Same sequence as ajustesSelected but targets "ayuda", which MenuNavigationListener maps to
	 * AyudaActivity.
	 */
	public void ayudaSelected(View v) {
		// Menu opciones (Ayuda)

		// Borramos las animaciones pendientes y lanzamos Animacion de salida de opciones
		menu1Text.clearAnimation();

		// Desactivar botones menu principal
		menu1Text.setEnabled(false);
		menu2Text.setEnabled(false);
		menu3Text.setEnabled(false);

		// Desactivar botones menu secundario
		settingsButton.setEnabled(false);
		helpButton.setEnabled(false);
		shareButton.setEnabled(false);
		moreAppsButton.setEnabled(false);

		// Audio click menu opciones (Ayuda)
		if (soundEnabled) {
			final MediaPlayer mp = MediaPlayer.create(this, R.raw.select);

			if(mp != null) {
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				pendingScreen = "ayuda";
				menu1Text.startAnimation(menu1ExitAnim);
			}
		}, 200);
	}

	/**
	 * Plays the select sound, then opens a store search for the publisher's apps. Each MediaPlayer
	 * releases itself in its completion listener, and creation returning null simply skips the
	 * sound.
	 */
	public void moreApps(View v) {
		// Menu opciones (Mas Apps)

		// Audio click menu opciones (Mas Apps)
		if (soundEnabled) {
			final MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if(mp!=null) {
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		// Set before every startActivity from this menu, so the resulting onPause does not reload
		// the interstitial; onResume clears it again.
		skipAdOnPause = true;
		Intent intentGoogleMas = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Games"));
		startActivity(intentGoogleMas);
	}

	/**
	 * Sends the share text through the system chooser as plain text. The chooser title comes from
	 * a separate string resource.
	 */
	public void compartir(View v) {
		// Menu opciones (Compartir)

		// Audio click menu opciones (Compartir)
		if (soundEnabled) {
			final MediaPlayer mp = MediaPlayer.create(this, R.raw.select);

			if(mp!=null) {
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}

		String shareBody = getString(R.string.txt_compartir); 
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		skipAdOnPause = true;

		startActivity(Intent.createChooser(sharingIntent, getString(R.string.txt_compartir2)));
	}

	/**
	 * Sizes the four option buttons as squares one seventh of the screen wide and spaces them so
	 * the five gaps (both edges plus three between buttons) are equal.
	 */
	private void layoutMenuButtons() {
		// Integer division, so the leftover pixels stay at the right edge. With a 1080 px screen,
		// 1080 / 7 gives 154 px per button.
		int buttonWidth = screenWidth / 7;
		int distanceBetweenButton = 0;
		int leftMarginButton = 0;

		// Creamos los distintos botones del menu y establecemos sus fuentes
		// Boton Ajustes
		settingsButton = (Button) findViewById(R.id.btnAjustes);
		settingsButton.getLayoutParams().width = buttonWidth;
		settingsButton.getLayoutParams().height = buttonWidth;

		// Repartimos los botones horizontalmente con la misma separacion entre ellos
		RelativeLayout.LayoutParams settingsParams = (RelativeLayout.LayoutParams) settingsButton.getLayoutParams();

		// El margen total que hay que dividir para situar los botones
		distanceBetweenButton = screenWidth - (buttonWidth * 4);
		// Continuing the example: 1080 - 4 * 154 = 464, and 464 / 5 = 92 px per gap.
		distanceBetweenButton = distanceBetweenButton / 5;

		leftMarginButton = distanceBetweenButton;
		settingsParams.setMargins(leftMarginButton, 0, 0, 0);

		settingsButton.setLayoutParams(settingsParams);

		// Boton Ayuda
		helpButton = (Button) findViewById(R.id.btnAyuda);
		helpButton.getLayoutParams().width = buttonWidth;
		helpButton.getLayoutParams().height = buttonWidth;

		RelativeLayout.LayoutParams helpParams = (RelativeLayout.LayoutParams) helpButton.getLayoutParams();

				
		// The n-th button (from 0) sits at n * width + (n + 1) * gap. For the help button that is
		// 154 + 184 = 338 px; share lands at 584 and more apps at 830.
		leftMarginButton =  buttonWidth + (distanceBetweenButton * 2);
		helpParams.setMargins(leftMarginButton, 0, 0, 0);

		helpButton.setLayoutParams(helpParams);

		// Boton Compartir
		shareButton = (Button) findViewById(R.id.btnCompartir);
		shareButton.getLayoutParams().width = buttonWidth;
		shareButton.getLayoutParams().height = buttonWidth;

		RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();

		leftMarginButton = (buttonWidth * 2) + (distanceBetweenButton * 3);
		shareParams.setMargins(leftMarginButton, 0, 0, 0);

		shareButton.setLayoutParams(shareParams);

		// Boton Mas Apps
		moreAppsButton = (Button) findViewById(R.id.btnMasApps);
		moreAppsButton.getLayoutParams().width = buttonWidth;
		moreAppsButton.getLayoutParams().height = buttonWidth;

		RelativeLayout.LayoutParams moreAppsParams = (RelativeLayout.LayoutParams) moreAppsButton.getLayoutParams();

		leftMarginButton = (buttonWidth * 3) + (distanceBetweenButton * 4);
		moreAppsParams.setMargins(leftMarginButton, 0, 0, 0);

		moreAppsButton.setLayoutParams(moreAppsParams);
	}


	/**
	 * Replaces interstitialAd with a new instance and starts loading it asynchronously, so
	 * showInterstitialAd only shows it once isLoaded() turns true.
	 */
	private void loadInterstitialAd() {
		// Create the interstitial
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_fb));

		// Create ad request
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows the interstitial only if it has finished loading. Otherwise nothing happens and
	 * interstitialShown stays false.
	 */
	private void showInterstitialAd() {
		// Show ad
		try {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				interstitialShown = true;
			}
		} catch (Exception ex) {
		}

	}


	/**
	 * Creates the billing helper with the key from resources and starts its asynchronous setup. On
	 * success it queries the three premium items and hands the result to inventoryListener.
	 */
	private void setupBilling() {
		// Inicializa el helper de billing para compras in-app
		billingHelper = new BillingHelper(getApplicationContext(), getString(R.string.PK));
		billingHelper.enableDebugLogging(true);

		try {
			// Start setup. Es asincrono si se completa llamara a results.
			billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
				public void onSetupFinished(OperationResult result) {
					Log.d("Sudoku", "Setup finished.");

					if (!result.isSuccess()) {
						return;
					}

					// The helper can be null here if the field was cleared before the asynchronous
					// setup finished, so the query is skipped.
					if (billingHelper == null) return;

					// SE CONSULTAN LOS ITEM ADQUIRIDOS
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add("premium");
					additionalSkuList.add("premium2");
					additionalSkuList.add("premium3");
					// The true flag asks the helper to include item details for the listed SKUs
					// along with owned purchases; the results arrive in inventoryListener.
					billingHelper.queryInventory(true, additionalSkuList, inventoryListener);
				}
			});
		}
		catch(Exception ex) {}
	}


	/**
	 * Opens database "sudokuPrueba" at version 1 and records the current premium state in the
	 * "jugado" column.
	 */
	private void updatePlayedFlag() {
		// Se levanta una conexion cuando actualiza en la base de datos que ha jugado con premium
		SudokuDbHelper sudokuDbHelper = new SudokuDbHelper (this, "sudokuPrueba", null, 1);
		SQLiteDatabase db = sudokuDbHelper.getWritableDatabase();

		String query = "SELECT jugado FROM sudokuPrueba";
		Cursor c = db.rawQuery(query, null);

		// The update runs only if the table has at least one row. It has no WHERE clause, so every
		// row gets the text "true" or "false" from premiumUser.
		if(c.moveToFirst()){
			db.execSQL("UPDATE sudokuPrueba SET jugado='"+premiumUser+"'");

		}
		db.close();
	}



	/**
	 * Returns true for every purchase it is given, so any owned premium item counts as premium in
	 * inventoryListener.
	 */
	boolean verifyPurchase(Purchase purchase) {
		Boolean rv = true;

		// Verificaciones de developer
		purchase.getPayload();
		return rv;
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void onSignInFailed() {
	}


	// Clase para manejo de la "navegacion" de menu principal

	class MenuNavigationListener implements Animation.AnimationListener {

		/**
		 * End of the third exit animation, and the last link of the exit chain. It opens the
		 * activity that matches pendingScreen; a value that matches none of the four opens
		 * nothing.
		 */
		public void onAnimationEnd(Animation animation) {
			// Reset so that returning to this activity replays the entry animation in onResume.
			menuEntryDone = false;

			if (pendingScreen.equals("jugar")) {
				// Forzar actualizacion de lista ultimos jugados en menu de seleccion de nivel
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("lista_actualizada", true);
				editor.commit();

				Intent intent = new Intent(getApplicationContext(), MenuNivelPartidaActivity.class);
				skipAdOnPause = true;
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			else if (pendingScreen.equals("estadisticas")) {
				// Cargar menu estadisticas
				Intent intent = new Intent(getApplicationContext(), EstadisticasActivity.class);
				skipAdOnPause = true;
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			else if (pendingScreen.equals("ajustes")) {
				Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
				skipAdOnPause = true;
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			else if (pendingScreen.equals("ayuda")) {
				Intent intent = new Intent(getApplicationContext(), AyudaActivity.class);
				skipAdOnPause = true;
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	}



	// Animacion menu principal salida botones

	class Menu2ExitListener implements Animation.AnimationListener {
		/**
		 * Second link of the exit chain: when menu 2 finishes leaving, menu 3 starts its exit, and
		 * that exit carries MenuNavigationListener.
		 */
		public void onAnimationEnd(Animation animation) {
			menu3Text.startAnimation(menu3ExitAnim);
		}

		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	}

	class Menu1ExitListener implements Animation.AnimationListener {
		/**
		 * First link of the exit chain: when menu 1 finishes leaving, menu 2 starts its exit.
		 */
		public void onAnimationEnd(Animation animation) {
			menu2Text.startAnimation(menu2ExitAnim);
		}

		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	}


	// Animacion menu principal entrada de botones

	class Menu3EntryListener implements Animation.AnimationListener {
		/**
		 * Last entry step. Only after all three entries have arrived are the buttons enabled
		 * again, which prevents taps while the menu is still moving.
		 */
		public void onAnimationEnd(Animation animation) {
			menu3Text.clearAnimation(); 

			// Activar botones del menu principal
			menu1Text.setEnabled(true);
			menu2Text.setEnabled(true);
			menu3Text.setEnabled(true);

			// Activar botones del menu de opciones
			settingsButton.setEnabled(true);
			helpButton.setEnabled(true);
			shareButton.setEnabled(true);
			moreAppsButton.setEnabled(true);

			// Tells onResume the menu is fully shown, so a plain resume does not replay the entry
			// animation.
			menuEntryDone = true;
		}

		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	}

	class Menu2EntryListener implements Animation.AnimationListener {
		/**
		 * Second entry step. Menu 3 is made visible as its slide-in starts, so it does not show in
		 * place before animating.
		 */
		public void onAnimationEnd(Animation animation) {
			menu2Text.clearAnimation(); 
			menu3Text.startAnimation(menu3EnterAnim);
			menu3Text.setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	}

	class Menu1EntryListener implements Animation.AnimationListener {
		/**
		 * First entry step, chained from the animation that onResume starts after 250 ms.
		 */
		public void onAnimationEnd(Animation animation) {
			menu1Text.clearAnimation(); 
			menu2Text.startAnimation(menu2EnterAnim);
			menu2Text.setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	}



	// Eventos de Touch para botones del menu principal

	class Menu2TouchListener implements View.OnTouchListener {

		/**
		 * Handles touches itself because the view also has a click listener. Only events whose raw
		 * screen position falls inside the view's on-screen bounds, edges included, trigger the
		 * zoom, sound and delayed navigation.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			// Comprobar si el evento en X,Y esta dentro del boton
			// Y en este caso realizar un foco
			int location[] = new int[2];

			menu2Text.getLocationOnScreen(location);
			float maxX = location[0] + menu2Text.getWidth();
			float maxY = location[1] + menu2Text.getHeight();

			// Raw coordinates are compared with getLocationOnScreen because both are in screen
			// space. A finger released outside the bounds therefore does not start navigation.
			if ((event.getRawX() >= location[0]) && (event.getRawX() <= maxX) && (event.getRawY() >= location[1]) && (event.getRawY() <= maxY)) {
				switch (event.getAction()) {
				// Tocado
				case MotionEvent.ACTION_DOWN:
					menu2Text.startAnimation(zoomAnim);
					break;
				// Quitado
				case MotionEvent.ACTION_UP:
					// Audio click menu principal (Estadisticas)
					if (soundEnabled) {
						final MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.select);
						if(mp!=null)
						{
							mp.start();
							mp.setOnCompletionListener(new Menu2SoundCompletionListener());
						}
					}

					// Borramos las animaciones pendientes y lanzamos la boton animation
					menu1Text.clearAnimation();
					menu2Text.clearAnimation();
					menu3Text.clearAnimation();

					// Desactivar botones menu principal
					menu1Text.setEnabled(false);
					menu2Text.setEnabled(false);
					menu3Text.setEnabled(false);

					// Desactivar botones menu secundario
					settingsButton.setEnabled(false);
					helpButton.setEnabled(false);
					shareButton.setEnabled(false);
					moreAppsButton.setEnabled(false);

					// Same 200 ms delay as the option buttons, so the select sound and the
					// disabled state take effect before the exit chain begins.
					new Handler().postDelayed(new Menu2ClickRunnable(), 200);
					break;
				}
			}

			// Limpiamos la animacion y devolvemos false
			menu2Text.clearAnimation();
			// Returning false does not consume the event, so the view's own click handling still
			// runs after this listener.
			return false;
		}

		// Runnable para animacion menu 2
		class Menu2ClickRunnable implements Runnable {
			/**
			 * Sets the target just before starting the exit chain that MenuNavigationListener ends
			 * on "estadisticas".
			 */
			public void run() {
				pendingScreen = "estadisticas";
				menu1Text.startAnimation(menu1ExitAnim);
			}
		}

		/**
		 * Releases the one-shot player once the sound ends, so each tap's MediaPlayer is freed.
		 */
		class Menu2SoundCompletionListener implements MediaPlayer.OnCompletionListener {
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		}
	}

	class Menu1TouchListener implements View.OnTouchListener {

		/**
		 * Same bounds check and sequence as Menu2TouchListener for the first menu entry, whose
		 * delayed runnable targets "jugar".
		 */
		public boolean onTouch(View v, MotionEvent event) {
			// Comprobar si el evento en X,Y esta dentro del boton
			// Y en este caso realizar un focus
			int location[] = new int[2];

			menu1Text.getLocationOnScreen(location);
			float maxX = location[0] + menu1Text.getWidth();
			float maxY = location[1] + menu1Text.getHeight();

			if ((event.getRawX() >= location[0]) && (event.getRawX() <= maxX) && (event.getRawY() >= location[1]) && (event.getRawY() <= maxY)) {
				switch (event.getAction()) {
				// Se ha tocado el menuText
				case MotionEvent.ACTION_DOWN:
					menu1Text.startAnimation(zoomAnim);
					break;
				// Se ha quitado el dedo
				case MotionEvent.ACTION_UP:
					// Audio click menu principal (Jugar)
					if (soundEnabled) {
						final MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.select);
						if(mp!=null)
						{
							mp.start();
							mp.setOnCompletionListener(new Menu1SoundCompletionListener());
						}
					}

					// Borramos las animaciones pendientes y lanzamos la boton animation
					menu1Text.clearAnimation();
					menu2Text.clearAnimation();
					menu3Text.clearAnimation();

					// Desactivar botones menu principal
					menu1Text.setEnabled(false);
					menu2Text.setEnabled(false);
					menu3Text.setEnabled(false);

					// Desactivar botones menu secundario
					settingsButton.setEnabled(false);
					helpButton.setEnabled(false);
					shareButton.setEnabled(false);
					moreAppsButton.setEnabled(false);

					new Handler().postDelayed(new Menu1ClickRunnable(), 200);
					break;
				}
			}

			// Limpiamos la animacion y devolvemos false
			menu1Text.clearAnimation();
			return false;
		}

		// Runnable para animacion menu 1
		class Menu1ClickRunnable implements Runnable {
			/**
			 * Sets the target that MenuNavigationListener maps to the level selection screen.
			 */
			public void run() {
				pendingScreen = "jugar";
				menu1Text.startAnimation(menu1ExitAnim);
			}
		}

		class Menu1SoundCompletionListener implements MediaPlayer.OnCompletionListener {
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		}
	}

	/**
	 * Reads the default display's current width in pixels; getScreenHeight does the same for
	 * height.
	 */
	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	private int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	@Override
	protected void onStop() {
		// Reports the activity stop to Google Analytics before the superclass stops it, pairing
		// with the start report in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	// Referencia al servicio de musica
	private MusicService musicService;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the binder comes from MusicService's own MusicBinder. Music starts as
		// soon as the connection is made.
		musicService = ((MusicService.MusicBinder)service).getService();
		musicService.start();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		musicService=null;
	}

	private boolean serviceBound = false;

	public void bindMusicService(){
		Intent intent = new Intent(this, MusicService.class);
		bindService(intent,this,BIND_AUTO_CREATE);
		// The flag is set as soon as bindService is called, not when the connection arrives, so
		// unbindMusicService can undo a bind that is still pending.
		serviceBound = true;
	}

	public void unbindMusicService() {
		// The guard keeps unbindService from being called when no bind was made, such as when
		// music was off from the start.
		if(serviceBound) {
			unbindService(this);
			serviceBound = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner reload thread, which otherwise keeps looping for the life of the
		// process.
		bannerThread.interrupt();
		unbindMusicService();
	}

	// Indica si se ha de saltar la recarga del interstitial en el siguiente
	// evento de onPause (al abrir otra activity desde este menu).
	private boolean skipAdOnPause = false;

	/**
	 * Music pauses whenever the activity leaves the foreground, and onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (musicService != null) {
			musicService.pause();
		}

		// For users who are not premium, a fresh interstitial is loaded unless this pause came
		// from the menu opening one of its own screens or external intents.
		if (FeatureFlags.isEnabled() == false) {
			if (skipAdOnPause == false) {
				// Initialize New Interstitial
				loadInterstitialAd();
			}
		}
	}

	@Override
	protected void onResume() {
		// Clears the self-navigation flag so the next pause is treated as leaving the app unless a
		// handler sets it again.
		super.onResume();
		skipAdOnPause = false;

		// Resumes music through the bound service, or binds again if the connection was lost;
		// onServiceConnected then starts playback.
		if (prefs.getBoolean("musica", true)) {
			if (musicService != null) {
				musicService.start();
			} else {
				bindMusicService();
			}
		}

		// After 250 ms, starts the first link of the entry chain unless the menu is still fully
		// shown from an earlier entry.
		if (!menuEntryDone) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					menu1Text.startAnimation(menu1EnterAnim);
					menu1Text.setVisibility(View.VISIBLE);
				}
			}, 250);
		}

		if (FeatureFlags.isEnabled() == false) {
			// A resume right after an ad was shown only clears the flag. Otherwise an already
			// loaded interstitial is shown, so consecutive resumes alternate between showing and
			// skipping while ads keep loading.
			if (interstitialShown) {
				interstitialShown = false;
			} else {
				showInterstitialAd();
			}
		}

		// Reapplies the disabled auto sign-in on each resume while the Google Play preference is
		// off.
		if (!prefs.getBoolean("google_play", false)) {
			getGameHelper().setMaxAutoSignInAttempts(0);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key never closes the activity directly; it goes through showExitDialog.
		showExitDialog();
	}

	/**
	 * First exit dialog. It cannot be cancelled, so the user must choose: "yes" leads to the
	 * rating dialog and "not really" leads to the feedback dialog.
	 */
	public void showExitDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog1);
		TextView notreallytext = (TextView) dialog.findViewById(R.id.notreallytext);
		TextView yestext = (TextView) dialog.findViewById(R.id.yestext);

		dialog.setCancelable(false);
		dialog.show();

		// The listeners are attached after show(), once the dialog's views exist. Each choice
		// opens the next dialog before dismissing this one.
		yestext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showRateDialog();
				dialog.dismiss();
			}
		});

		notreallytext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFeedbackDialog();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Rating dialog. Agreeing opens the store page and keeps the activity open; declining
	 * dismisses the dialog and finishes the activity.
	 */
	public void showRateDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog2);
		TextView nothanks = (TextView) dialog.findViewById(R.id.nothanks);
		TextView oksoure = (TextView) dialog.findViewById(R.id.oksoure);

		dialog.setCancelable(false);
		dialog.show();

		oksoure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				dialog.dismiss();
			}
		});

		// This is the only path in the rating dialog that finishes the activity.
		nothanks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Feedback dialog. Agreeing opens a mail intent with a fixed subject and keeps the activity
	 * open; declining finishes the activity.
	 */
	public void showFeedbackDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog3);
		TextView nothanks = (TextView) dialog.findViewById(R.id.nothanks);
		TextView oksoure = (TextView) dialog.findViewById(R.id.oksoure);

		dialog.setCancelable(false);
		dialog.show();

		oksoure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// If no app can handle the mailto intent, ActivityNotFoundException is
					// swallowed and the dialog still closes.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@studio.example"));
					intent.putExtra(Intent.EXTRA_SUBJECT, "Beach Sudoku FeedBack");
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				dialog.dismiss();
			}
		});

		// This is the only path in the feedback dialog that finishes the activity.
		nothanks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
	}



}
