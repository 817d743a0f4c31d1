/*
 * Runs a settings screen that sizes its views from the screen's pixel dimensions and binds each
 * option button to a SharedPreferences key, flipping the stored value and the button image on each
 * tap. It also shows an ad banner that a background thread reloads, and controls a bound
 * MusicService for play, pause and track changes. A language dialog stores the chosen language and
 * restarts MainActivity. The button menu slides in after a short delay, and the help and back
 * actions first play a slide-out animation whose end handler performs the pending action. onCreate
 * must measure the screen before setupMenuButtons and setupSettingsViews run, because both read
 * anchoPantalla and altoPantalla.
 */
package com.cyrovex.beachsudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

import unnamed.ActivityBase;
import unnamed.ConnectivityChecker;
import unnamed.PurchaseFlow;

/**
 * The activity is its own ServiceConnection, so the same instance is passed to bindService and
 * unbindService and receives onServiceConnected and onServiceDisconnected for MusicService.
 */
public class SettingsActivity extends ActivityBase implements
		ServiceConnection{
	
	private Button btnAyuda ;
	private Button btnMasApps;
	private Button btnCompartir;
	private Button btnAjustes;
	private Typeface typeface;	
	private RelativeLayout rlContenedorBtnMenu;
	private RelativeLayout rlFondoMenu;	
	private final String fuente = "fonts/CLRNDNB.TTF";
	/**
	 * Cached copy of the "sonido" preference, read by every click handler before playing an
	 * effect; the sound button keeps it in step with the stored value.
	 */
	private boolean sonidoHabilitado;
	private SharedPreferences prefs;
	private Animation transMenuAnimationIzq;
	private Animation transMenuAnimationDrch;
	/**
	 * Pending action, "ayuda" or "atras", set just before the exit animation starts and read in
	 * MenuAnimationListener.onAnimationEnd. Both code paths that start transMenuAnimationDrch set
	 * it first, so it is not null when read.
	 */
	private String accionAPosteriori;
	/**
	 * Current track number, kept in the range 1 to 3 by the previous and next buttons and stored
	 * as a string under "num_cancion".
	 */
	private int numCancion;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every use is guarded by
	 * a null check.
	 */
	private MusicService musicSrv;
	/**
	 * Set as soon as bindService is requested, not when the connection arrives, so
	 * unbindMusicService can tell whether there is a binding to release.
	 */
	private boolean musicBound=false;
	private AdView advView;
	private Thread bannerThread;
	/**
	 * Stays false until the exit animation ends; onBackPressed uses it to decide between animating
	 * out and really going back.
	 */
	boolean puedeRealizarAccion=false;
	/**
	 * Screen size in pixels, filled in onCreate and used for all the size and margin calculations
	 * that follow.
	 */
	int anchoPantalla;
	int altoPantalla;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class is set up first, so its game helper exists before getGameHelper is used
		// below.
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_settings);
		
		// Creación del banner:
		advView = new AdView(this);
        advView.setAdSize(AdSize.BANNER);
        // The banner is added to the container from the layout before the first ad request is
        // made.
        advView.setAdUnitId(getString(R.string.banner_fb));
        LinearLayout adContainer = (LinearLayout)this.findViewById(R.id.banner_container);
        adContainer.addView(advView);
        AdRequest advRequest = new AdRequest.Builder().build();
        advView.loadAd(advRequest);
		
		
		// A single typeface, loaded from the assets font, is shared by all the option labels in
		// setupSettingsViews.
		typeface = Typeface.createFromAsset(getAssets(),fuente);
		
		
		prefs= PreferenceManager.getDefaultSharedPreferences(this);
		sonidoHabilitado = prefs.getBoolean("sonido", true);
		
		// Defaults to false, the same default the check5 handler uses, so with no stored value
		// automatic sign-in is turned off.
		boolean googlePlayActivado=prefs.getBoolean("google_play", false);
		
		// Sin Google Play activado no se intenta el inicio de sesión automático:
        if(googlePlayActivado==false) getGameHelper().setMaxAutoSignInAttempts(0);
		
			
		
		 // Cargamos las animaciones de menú a través del fichero xml correspondiente:		
		transMenuAnimationIzq = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_entrar_izq);		
		// This is the exit animation. Its listener, attached further down, runs the pending action
		// once the menu has slid out.
		transMenuAnimationDrch = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_salir_izq);
		
		// The track is stored as a string, so it is parsed here; a stored value that is not
		// numeric would throw NumberFormatException.
		numCancion=Integer.valueOf( prefs.getString("num_cancion", "1") );
		
		
		// Obtenemos pixels de ancho y alto de pantalla:
        anchoPantalla=getScreenWidth();
        altoPantalla=getScreenHeight();
		
        ImageView imgTitulo=(ImageView)findViewById(R.id.imgTitulo);        
        // With a 1920-pixel-high screen, the title gets a width of 960 and a height of 192 pixels.
        imgTitulo.getLayoutParams().width=(int)(altoPantalla*0.5);
        imgTitulo.getLayoutParams().height=(int)(altoPantalla*0.10);
        
		
		rlFondoMenu=(RelativeLayout) findViewById(R.id.rlFondoMenu);
        // The options panel takes 70% of the screen height, for example 1344 pixels on a
        // 1920-pixel-high screen.
        rlFondoMenu.getLayoutParams().height=(int)(altoPantalla*0.7);  
        
        
        // setupMenuButtons depends on anchoPantalla having been set just above.
        setupMenuButtons();	
        
        // Declaramos el contenedor de botones del menú para poder animar el menú.
        rlContenedorBtnMenu=(RelativeLayout)findViewById(R.id.rlContenedorBtnMenu);
        // Short screens give the button container a larger share of the panel. At 480 pixels high
        // the panel is 336 pixels and the container 302; taller screens use 85% instead.
        if (altoPantalla < 500) rlContenedorBtnMenu.getLayoutParams().height = (int) (rlFondoMenu .getLayoutParams().height * 0.9);
        else rlContenedorBtnMenu.getLayoutParams().height = (int) (rlFondoMenu .getLayoutParams().height * 0.85);
        
        
        final Handler handlerMenuSup=new Handler();
		// The menu is shown 250 ms after creation by ShowMenuRunnable, which starts the slide-in
		// animation.
		handlerMenuSup.postDelayed(new ShowMenuRunnable(), 250);
        
	    	     
	    
		// Le asignamos un escuchador de animación a la animación de salida:		
		transMenuAnimationDrch.setAnimationListener(new MenuAnimationListener());
		
		
		 // The option views depend on prefs, typeface, rlFondoMenu and the screen sizes, all of
		 // which are set above.
		 setupSettingsViews();
		 
		 // Recarga periódica del banner:
		 bannerThread=new Thread(new Runnable(){
		        public void run(){
		            while(true){
		                try{
		                    Thread.sleep(15000);
		                    runOnUiThread(new Runnable(){
		                        public void run(){
		                        	advView.loadAd(new AdRequest.Builder().build());
		                        }
		                    });
		                }
		                catch(InterruptedException e){
		                	// Leaving the loop is the only way this thread stops.
		                	return;
		                }
		                catch(Exception e){}
		            }
		         }
		});
		// Started after the first loadAd, so the first reload happens 15 seconds after creation.
		bannerThread.start();
		
		
	}		
	
	
	
	/* 
	 * Método encargado de crear la ventana de información, el idioma de la app, estética en textos,
	 * opciones disponibles (habilitar diversos tipos de ayudas, sonido, música, etc)
	 */
	private void setupSettingsViews() {
		
		TextView txtOpc1=(TextView)findViewById(R.id.txtOpc1);
		txtOpc1.setTypeface(typeface);
		
		TextView txtOpc2=(TextView)findViewById(R.id.txtOpc2);
		txtOpc2.setTypeface(typeface);
		
		TextView txtOpc3=(TextView)findViewById(R.id.txtOpc3);
		txtOpc3.setTypeface(typeface);
		
		TextView txtOpc4=(TextView)findViewById(R.id.txtOpc4);
		txtOpc4.setTypeface(typeface);
		
		TextView txtOpc5=(TextView)findViewById(R.id.txtOpc5);
		txtOpc5.setTypeface(typeface);

		TextView txtIdioma=(TextView)findViewById(R.id.txtIdioma);
		txtIdioma.setTypeface(typeface);		
		
		
		// Screens with a diagonal above 6 inches get 25sp labels, and screens no taller than 6
		// inches but under 850 pixels get 14sp. Any other screen keeps the sizes from the layout.
		if (getScreenDiagonalInches()>6) { // Tablet				
			txtOpc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			txtOpc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			txtOpc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			txtOpc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			txtOpc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			txtIdioma.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			
		}
		else if (altoPantalla<850)  { // Móvil
			txtOpc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtOpc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtOpc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtOpc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtOpc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtIdioma.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		
		
		
		
       // Checkbox side length in pixels. Under 800 pixels of height it is a fifteenth of the
       // width, for example 480/15 = 32, and the panel also gets a 10-pixel top margin; otherwise
       // it is a twelfth, for example 1080/12 = 90.
       int anchoCheck=0;
	   // Dependiendo del alto de pantalla, el tamaño de los checks y el margen del menú cambian:         
       if (altoPantalla<800)
       {
    	   anchoCheck=anchoPantalla/15;	         
          
    	   final RelativeLayout.LayoutParams marginRelLayoutOpciones=(RelativeLayout.LayoutParams) rlFondoMenu.getLayoutParams();
          
    	   // setMargins takes raw pixels, so this 10 is not scaled by density.
    	   marginRelLayoutOpciones.setMargins(0,10,0,0);          
          		          
    	   rlFondoMenu.setLayoutParams(marginRelLayoutOpciones);
       }
       else anchoCheck=anchoPantalla/12;
		
       
       final Button check1 = (Button) findViewById(R.id.check1);
   	   check1.getLayoutParams().width=anchoCheck;
       check1.getLayoutParams().height=anchoCheck;	   
       
   	
	   // The first four options default to true here and in their handlers; the two defaults must
	   // match, or the image shown and the toggle result would disagree for a key that was never
	   // stored.
	   if (prefs.getBoolean("col_fila_colum", true)) check1.setBackgroundResource(R.drawable.checkbox_checked);
	   else check1.setBackgroundResource(R.drawable.checkbox);
	   
	   check1.setOnClickListener(new View.OnClickListener() {
		

		// Each tap reads the stored value, shows the opposite image and writes the opposite value.
		// commit() writes synchronously, so the next tap reads the new value.
		public void onClick(View v) {
			
			if (sonidoHabilitado)
			{
				// A new player is created for every tap and released by the completion listener.
				// MediaPlayer.create returns null when it fails, so the sound is skipped in that
				// case.
				MediaPlayer mp = MediaPlayer.create(SettingsActivity.this, R.raw.gota);
				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new ReleasePlayerOnCompletion());
				}
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (prefs.getBoolean("col_fila_colum", true)) {				
				check1.setBackgroundResource(R.drawable.checkbox);
				editor.putBoolean("col_fila_colum", false);
				editor.commit();
			}
			else {
				check1.setBackgroundResource(R.drawable.checkbox_checked);
				editor.putBoolean("col_fila_colum", true);
				editor.commit();
			}			
		}
		 // Stops and releases the player when the effect finishes. Each anonymous listener
		 // declares its own identical copy of this class.
		 class ReleasePlayerOnCompletion implements
			MediaPlayer.OnCompletionListener {
	
				public void onCompletion(MediaPlayer mp) {
			
				mp.stop();
				mp.release();
				}
		}
	   });

       
       // Same toggle pattern as check1, for "col_numeros".
       final Button check2 = (Button) findViewById(R.id.check2);
	   check2.getLayoutParams().width=anchoCheck;
       check2.getLayoutParams().height=anchoCheck;	
       
	   if (prefs.getBoolean("col_numeros", true)) check2.setBackgroundResource(R.drawable.checkbox_checked);
	   else check2.setBackgroundResource(R.drawable.checkbox);
	   
	   check2.setOnClickListener(new View.OnClickListener() {
		

		public void onClick(View v) {
			if (sonidoHabilitado)
			{
				MediaPlayer mp = MediaPlayer.create(SettingsActivity.this, R.raw.gota);
				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new ReleasePlayerOnCompletion());
				}
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (prefs.getBoolean("col_numeros", true)) {				
				check2.setBackgroundResource(R.drawable.checkbox);
				editor.putBoolean("col_numeros", false);
				editor.commit();
			}
			else {
				check2.setBackgroundResource(R.drawable.checkbox_checked);
				editor.putBoolean("col_numeros", true);
				editor.commit();
			}			
		}
		 class ReleasePlayerOnCompletion implements
			MediaPlayer.OnCompletionListener {

				public void onCompletion(MediaPlayer mp) {
			
					mp.stop();
					mp.release();
				}
		}	
	   });
	   
	   
       // Same toggle pattern, for "col_celd_inic".
       final Button check3 = (Button) findViewById(R.id.check3);
	   check3.getLayoutParams().width=anchoCheck;
       check3.getLayoutParams().height=anchoCheck;	
	   
	   if (prefs.getBoolean("col_celd_inic", true)) check3.setBackgroundResource(R.drawable.checkbox_checked);	   
	   else check3.setBackgroundResource(R.drawable.checkbox);
	   
	   check3.setOnClickListener(new View.OnClickListener() {
		

		public void onClick(View v) {
			if (sonidoHabilitado)
			{
				MediaPlayer mp = MediaPlayer.create(SettingsActivity.this, R.raw.gota);
				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new ReleasePlayerOnCompletion());
				}
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (prefs.getBoolean("col_celd_inic", true)) {				
				check3.setBackgroundResource(R.drawable.checkbox);
				editor.putBoolean("col_celd_inic", false);
				editor.commit();
			}
			else {
				check3.setBackgroundResource(R.drawable.checkbox_checked);
				editor.putBoolean("col_celd_inic", true);
				editor.commit();
			}			
		}
		 class ReleasePlayerOnCompletion implements
			MediaPlayer.OnCompletionListener {
	
				public void onCompletion(MediaPlayer mp) {
			
					mp.stop();
					mp.release();
				}
		} 
	   });
	   
	   
	   // Same toggle pattern, for "casillas_erroneas".
	   final Button check4 = (Button) findViewById(R.id.check4);
	   check4.getLayoutParams().width=anchoCheck;
	   check4.getLayoutParams().height=anchoCheck;
	   
	   if (prefs.getBoolean("casillas_erroneas", true)) check4.setBackgroundResource(R.drawable.checkbox_checked);
	   else check4.setBackgroundResource(R.drawable.checkbox);
	   
	   check4.setOnClickListener(new View.OnClickListener() {
		

		public void onClick(View v) {
			if (sonidoHabilitado)
			{
				MediaPlayer mp = MediaPlayer.create(SettingsActivity.this, R.raw.gota);
				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new ReleasePlayerOnCompletion());
				}
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (prefs.getBoolean("casillas_erroneas", true)) {				
				check4.setBackgroundResource(R.drawable.checkbox);
				editor.putBoolean("casillas_erroneas", false);
				editor.commit();
			}
			else {
				check4.setBackgroundResource(R.drawable.checkbox_checked);
				editor.putBoolean("casillas_erroneas", true);
				editor.commit();
			}		
		}
		 class ReleasePlayerOnCompletion implements
			MediaPlayer.OnCompletionListener {
	
				public void onCompletion(MediaPlayer mp) {
	
					mp.stop();
					mp.release();
				}
		}  
	   });
	   
	   
	   // CHECK 5 (Google Play):
       final Button check5 = (Button) findViewById(R.id.check5);
	   check5.getLayoutParams().width=anchoCheck;
	   check5.getLayoutParams().height=anchoCheck;	   

	   // Unlike the other options, Google Play defaults to false, matching the read in onCreate.
	   if (prefs.getBoolean("google_play", false)) check5.setBackgroundResource(R.drawable.checkbox_checked);
	   else check5.setBackgroundResource(R.drawable.checkbox);
	   
	   check5.setOnClickListener(new View.OnClickListener() {
		

		public void onClick(View v) {
			if (sonidoHabilitado)
			{
				MediaPlayer mp = MediaPlayer.create(SettingsActivity.this, R.raw.gota);
				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new ReleasePlayerOnCompletion());
				}
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			
			// Turning it off blocks automatic sign-in before signing out. Turning it on signs in
			// first and then allows one automatic attempt. If sign-in fails, onSignInFailed
			// unchecks the box again.
			if (prefs.getBoolean("google_play", false)) {				
				check5.setBackgroundResource(R.drawable.checkbox);
				editor.putBoolean("google_play", false);
				editor.commit();
				
				getGameHelper().setMaxAutoSignInAttempts(0);
				signOut();
			}
			else {
				check5.setBackgroundResource(R.drawable.checkbox_checked);
				editor.putBoolean("google_play", true);
				editor.commit();
				
				signIn();
				getGameHelper().setMaxAutoSignInAttempts(1);
			}
		}
		 class ReleasePlayerOnCompletion implements
			MediaPlayer.OnCompletionListener {
	
				public void onCompletion(MediaPlayer mp) {
			
					mp.stop();
					mp.release();
				}
		}  
		
	   });
	   
	   
	   
	   
	   final Button btnIdioma = (Button) findViewById(R.id.btnIdioma);
	   btnIdioma.getLayoutParams().width=anchoPantalla/4;
	   btnIdioma.getLayoutParams().height=anchoPantalla/11;
	   
		// getDisplayLanguage returns the language name in the default locale's own language, so
		// both capitalisations are compared. Any language not listed falls back to the English
		// label. The label follows the device locale, not the stored "Idioma" value.
		String idioma=Locale.getDefault().getDisplayLanguage();
		if (idioma.equals("Español")==true || idioma.equals("español")==true)
		{				
			btnIdioma.setText(getString(R.string.espaniol));
		}
		else if (idioma.equals("English")==true || idioma.equals("english")==true)
		{				
			btnIdioma.setText(getString(R.string.ingles));
		}	
		else if (idioma.equals("Français")==true || idioma.equals("français")==true)
		{				
			btnIdioma.setText(getString(R.string.frances));
		}	
		else if (idioma.equals("Italiano")==true || idioma.equals("italiano")==true)
		{				
			btnIdioma.setText(getString(R.string.italiano));
		}	
		else if (idioma.equals("Português")==true || idioma.equals("português")==true)
		{				
			btnIdioma.setText(getString(R.string.portugues));
		}	
		else {
			btnIdioma.setText(getString(R.string.ingles));
		}		
		
		// Tablets get 20sp, and phones under 850 pixels high get 14sp; other screens keep the
		// layout size.
		if (getScreenDiagonalInches()>6) btnIdioma.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		if ( (getScreenDiagonalInches()<=6) && (altoPantalla<850) )btnIdioma.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		// getTextSize returns pixels, so the shadow scales with the text. For example, 42 pixels
		// times 0.06 is 2.52, which truncates to a 2-pixel radius and offset.
		int incrLetra = (int) (btnIdioma.getTextSize()* 0.06); 
		
	  	btnIdioma.setShadowLayer(incrLetra, incrLetra, incrLetra, Color.BLACK);
		
		btnIdioma.setOnClickListener(new LanguageChooserClickListener());
		
		
		// Botón Sonido:
		final Button btnSonido = (Button) findViewById(R.id.btnSonido);
		btnSonido.getLayoutParams().width=anchoPantalla/8;
		btnSonido.getLayoutParams().height=anchoPantalla/8;
		
		if (prefs.getBoolean("sonido", true)) btnSonido.setBackgroundResource(R.drawable.custom_pressed_sonido);
		else btnSonido.setBackgroundResource(R.drawable.btn_sonido_disabled);
		
		// The handler also updates sonidoHabilitado, so the other buttons stop or resume their
		// effects at once without reading prefs again.
		btnSonido.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs.edit();
				
				if (prefs.getBoolean("sonido", true)) {
					btnSonido.setBackgroundResource(R.drawable.btn_sonido_disabled);
					editor.putBoolean("sonido", false);
					editor.commit();
					sonidoHabilitado=false;
				}				
				else {
					btnSonido.setBackgroundResource(R.drawable.custom_pressed_sonido);
					editor.putBoolean("sonido", true);
					editor.commit();
					sonidoHabilitado=true;
				}		
			}		
	   });
		
		
		// Botón anterior canción
		final Button btnAntCancion = (Button) findViewById(R.id.btnAntCancion);
		btnAntCancion.getLayoutParams().width=anchoPantalla/8;
		btnAntCancion.getLayoutParams().height=anchoPantalla/12;	
		
		btnAntCancion.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {				
			
			// decrease song
			numCancion--;
			// Moving back from track 1 gives 0, which wraps to 3. The service only changes track
			// if it is already bound.
			if(numCancion<1) numCancion=3;	
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("num_cancion", String.valueOf(numCancion) );
			editor.commit();
			if(musicSrv!=null) musicSrv.playSong(numCancion);

			}	
			
		});
		
		// Botón siguiente canción
		final Button btnSigCancion = (Button) findViewById(R.id.btnSigCancion);
		btnSigCancion.getLayoutParams().width=anchoPantalla/8;
		btnSigCancion.getLayoutParams().height=anchoPantalla/12;	
		
		btnSigCancion.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {				
			// increase song
			numCancion++;
			// Moving forward from track 3 gives 4, which wraps to 1. The value is stored as a
			// string to match the getString read in onCreate.
			if(numCancion>3) numCancion=1;	
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("num_cancion", String.valueOf(numCancion) );
			editor.commit();
			if(musicSrv!=null) musicSrv.playSong(numCancion);

			}	
			
		});
		
		
		final Button btnMusica = (Button) findViewById(R.id.btnMusica);
		btnMusica.getLayoutParams().width=anchoPantalla/8;
		btnMusica.getLayoutParams().height=anchoPantalla/8;
		
		// Colocación de inicio del botón teniendo en cuenta si la música estaba o no habilitada.
		if (prefs.getBoolean("musica", true))
		{
			// With music off, the track buttons are also disabled, so numCancion cannot change
			// while there is no playback.
			btnMusica.setBackgroundResource(R.drawable.custom_pressed_musica);
			btnAntCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_ant);
			btnSigCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_sig);
		}				
		else 
		{
			btnMusica.setBackgroundResource(R.drawable.btn_musica_disabled);
			btnAntCancion.setBackgroundResource(R.drawable.btn_ant_cancion_disabled);
			btnSigCancion.setBackgroundResource(R.drawable.btn_sig_cancion_disabled);
			btnAntCancion.setEnabled(false);
			btnSigCancion.setEnabled(false);
		}
		
		
		btnMusica.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
				SharedPreferences.Editor editor = prefs.edit();
				
				// Turning music off releases the player in the service. Turning it on re-enables
				// the track buttons and, if no service is bound, starts and binds one;
				// onServiceConnected then starts playback. An existing binding simply resumes.
				if (prefs.getBoolean("musica", true)) {
					btnMusica.setBackgroundResource(R.drawable.btn_musica_disabled);
					btnAntCancion.setBackgroundResource(R.drawable.btn_ant_cancion_disabled);
					btnSigCancion.setBackgroundResource(R.drawable.btn_sig_cancion_disabled);
					btnAntCancion.setEnabled(false);
					btnSigCancion.setEnabled(false);
					
					editor.putBoolean("musica", false);
					editor.commit();
					// Si existe la música, se "detiene":
					if(musicSrv!=null) musicSrv.releasePlayer();
					
					
				}
				else {
					btnMusica.setBackgroundResource(R.drawable.custom_pressed_musica);
					btnAntCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_ant);
					btnSigCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_sig);
					btnAntCancion.setEnabled(true);
					btnSigCancion.setEnabled(true);
					editor.putBoolean("musica", true);
					editor.commit();	
									
					// En el caso de que no exista el servicio de música se crea
					// y se enlaza
					
					if (musicSrv==null)
					{
						startService(new Intent(SettingsActivity.this, MusicService.class));
				        bindMusicService();						
					}
					else
					{
						// Si el servicio ya existe, se reanuda la música:						
						musicSrv.start();						
					}
					

				}		
				
			}		
	   });
		
		
	}
	
	
	
	/*
	 * Al clicar en los botones de idioma, se abre un alert con las opciones posibles.
	 *
	 */
	class LanguageChooserClickListener implements Button.OnClickListener{	
		
		
		/**
		 * Builds a single-choice dialog of the five languages, preselecting the index that matches
		 * the stored "Idioma" value, or none (-1) when nothing matches.
		 */
		public void onClick(View v) {	
			
			int selected = 0;
			
			if (sonidoHabilitado)
			{
				MediaPlayer mp = MediaPlayer.create(SettingsActivity.this, R.raw.gota);
				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new ReleasePlayerOnCompletion());
				}	
			}
				
			AlertDialog.Builder builderIdiomas = new AlertDialog.Builder(SettingsActivity.this);
			builderIdiomas.setTitle(getString(R.string.eleg_idiom));	
						
			// Inicializa el seleccionador acorde a la opción previamente elegida
			
			if (prefs.getString("Idioma", "").equals("Español")) selected=0;
			else if (prefs.getString("Idioma", "").equals("English")) selected=1;
			else if (prefs.getString("Idioma", "").equals("Français")) selected=2;
			else if (prefs.getString("Idioma", "").equals("Italiano")) selected=3;
			else if (prefs.getString("Idioma", "").equals("Português")) selected=4;
			else selected = -1;
			
			// The order of these items must match the index mapping above and the codigoItem
			// mapping in LanguageSelectedListener.
			CharSequence[] items = { getString(R.string.espaniol), getString(R.string.ingles), getString(R.string.frances), getString(R.string.italiano), getString(R.string.portugues)  };
			builderIdiomas.setSingleChoiceItems(items,  selected ,new LanguageSelectedListener());		
				
			AlertDialog alertDialogIdiomas = builderIdiomas.create();
			alertDialogIdiomas.show();
		
	    }
		
		class LanguageSelectedListener implements DialogInterface.OnClickListener{
			/**
			 * Maps the tapped index to a language name and stores it, then closes the dialog. It
			 * then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities
			 * stacked above an existing MainActivity in the task.
			 */
			public void onClick(DialogInterface selDialog, int codigoItem) {
				
				String idioma = null;
				
				if (codigoItem==0) idioma="Español";
				else if (codigoItem==1) idioma="English";
				else if (codigoItem==2) idioma="Français";
				else if (codigoItem==3) idioma="Italiano";
				else if (codigoItem==4) idioma="Português";			
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("Idioma", idioma);
				editor.commit();
				selDialog.dismiss();				
				
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
			}		
			
		}
		
		
		
		/**
		 * Same stop-and-release listener used for the click sound of the language button.
		 */
		class ReleasePlayerOnCompletion implements
			MediaPlayer.OnCompletionListener {

				public void onCompletion(MediaPlayer mp) {
			
					mp.stop();
					mp.release();
		}
      }
		
		
	}
	
	
	
	
	/**
	 * Places four square buttons, each a seventh of the screen width, with equal gaps before,
	 * between and after them. At 1080 pixels wide each button is 154 pixels and each gap is
	 * (1080-616)/5 = 92, giving left margins of 92, 338, 584 and 830.
	 */
	private void setupMenuButtons() {
		final int anchoBotones=anchoPantalla/7;
		
		btnAjustes=(Button)findViewById(R.id.btnAjustes);
		btnAjustes.getLayoutParams().width=anchoBotones;
        btnAjustes.getLayoutParams().height=anchoBotones;
        RelativeLayout.LayoutParams rlParams =(RelativeLayout.LayoutParams)btnAjustes.getLayoutParams();
        int iMarger = (anchoPantalla-(anchoBotones*4))/5;
        rlParams.setMargins(iMarger,0,0,0);
        btnAjustes.setLayoutParams(rlParams);
        
        btnAyuda=(Button)findViewById(R.id.btnAyuda);
        btnAyuda.getLayoutParams().width=anchoBotones;
        btnAyuda.getLayoutParams().height=anchoBotones;
        rlParams =(RelativeLayout.LayoutParams)btnAyuda.getLayoutParams();
        rlParams.setMargins(iMarger*2+anchoBotones,0,0,0);
        btnAyuda.setLayoutParams(rlParams);
        
        btnCompartir=(Button)findViewById(R.id.btnCompartir);
        btnCompartir.getLayoutParams().width=anchoBotones;
        btnCompartir.getLayoutParams().height=anchoBotones;
        rlParams =(RelativeLayout.LayoutParams)btnCompartir.getLayoutParams();
        rlParams.setMargins(iMarger*3+anchoBotones*2,0,0,0);
        btnCompartir.setLayoutParams(rlParams);
        
		btnMasApps=(Button)findViewById(R.id.btnMasApps);
        btnMasApps.getLayoutParams().width=anchoBotones;
        btnMasApps.getLayoutParams().height=anchoBotones;
        rlParams =(RelativeLayout.LayoutParams)btnMasApps.getLayoutParams();
        rlParams.setMargins(iMarger*4+anchoBotones*3,0,0,0);
        btnMasApps.setLayoutParams(rlParams);        			 	
		
	}	
	
	/*
	 * Al pulsar este botón se inicia la compra para eliminar anuncios, si hay conexión a internet.
	 */
	
	public void elimAnuncios(View v) {
		
		boolean conectadoInternet;
        // Without a connection only a toast is shown. With one, a PurchaseFlow is started on this
        // activity, whose result comes back through onActivityResult.
        conectadoInternet = new ConnectivityChecker().isOnline(getApplicationContext());
		if (conectadoInternet==true) 
		{
			PurchaseFlow p= new PurchaseFlow();			
			p.startSetup(getWindow().getDecorView().findViewById(android.R.id.content), getApplicationContext(), this, false, 0);					
		}
		else
		{	
			Toast toast1 = Toast.makeText(this,getString(R.string.compr_internet), Toast.LENGTH_SHORT);
            toast1.show();
		}  
		
	}	
	
	
	/*
	 * Al pulsar el botón de más Apps se nos abre las apps de nuestra cuenta de desarrollador.
	*/
	public void moreApps(View v){
		
		if (sonidoHabilitado)
		{
			MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
					
						mp.stop();
						mp.release();
					}
				});
			}
			
		}		
		
		// Opens a store search through an ACTION_VIEW intent on a market: URI.
		Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Sample+Studio"));
		startActivity(i);
	}
	
		
	
	
	/*
	 * Al pulsar en el botón de compartir se comparte la app en cuestión.
	*/
	public void compartir(View v){
		
		if (sonidoHabilitado)
		{
			MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
					
						mp.stop();
						mp.release();
					}
				});
			}
			
		}		
			
		String sShareWithSubject=getString(R.string.txt_compartir);

	    // Sends the shared text as plain text through a system chooser, so the user picks the
	    // target app.
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sShareWithSubject);
	    startActivity(Intent.createChooser(sendIntent, getString(R.string.txt_compartir2)));		

	}
	
	
	/*
	 * Al seleccionar "Ayuda" se anima el menú y, posteriormente, ya se abre la ventana de ayuda.
	 */
	public void ayudaSelected(View v){		
		
		// The four menu buttons are disabled so no second action can start during the animation.
		// They stay disabled, since the activity finishes once help opens.
		btnAjustes.setEnabled(false);
        btnAyuda.setEnabled(false);
        btnCompartir.setEnabled(false);
        btnMasApps.setEnabled(false);
        
        
        if (sonidoHabilitado)
     	{
     		MediaPlayer mp = MediaPlayer.create(this, R.raw.select);
     		if (mp != null) {
     			mp.start();
     			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
     				public void onCompletion(MediaPlayer mp) {
     					
     					mp.stop();
     					mp.release();
     				}
     			});
     		}      			
     	}				
		
	
		
		final Handler ayudaHandler = new Handler();
		// After 200 ms the pending action is set to "ayuda" before the exit animation starts, so
		// onAnimationEnd knows to open the help screen.
		ayudaHandler.postDelayed(new Runnable() {
			public void run() {															     
				accionAPosteriori="ayuda";				
				rlContenedorBtnMenu.startAnimation(transMenuAnimationDrch);
			}
		}, 200);		
		
	}	
	
	
	@Override
	public void onSignInSucceeded() {		

	}
	
	/* 
	 * Si falla el inicio de sesión en Google Play se desmarca su opción.
	 */
	@Override
	public void onSignInFailed() {			

		// The checkbox is looked up by id and reset to unchecked, and "google_play" is stored as
		// false, so the screen and onCreate both see Google Play as off.
		Button chGooglePlays = (Button) findViewById(R.id.check5);
		SharedPreferences.Editor editor = prefs.edit();
		
		chGooglePlays.setBackgroundResource(R.drawable.checkbox);
		editor.putBoolean("google_play", false);		   
		editor.commit();
		
	}
	
	
	/*
	*@return Ancho Pantalla (int)
	*/
	private int getScreenWidth(){        
        // Returns the width in pixels of the default display, as reported by DisplayMetrics.
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp = getWindowManager().getDefaultDisplay();        
        disp.getMetrics(metrics);
        return metrics.widthPixels;
    }
	
	/*
	*@return Alto Pantalla (int)
	*/
	private int getScreenHeight(){
		
        // Returns the height in pixels, from the same kind of DisplayMetrics query as
        // getScreenWidth.
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp = getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);
        return metrics.heightPixels;
    }
	

	 /**
	 * Calcula las pulgadas de la diagonal de la pantalla.
	*
	* @return Pulgadas diagonales pantalla
	*/
	private double getScreenDiagonalInches(){
	    
		//Get the screen dimensions in pixels
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels divided by dots per inch gives inches on each axis, and Pythagoras gives the
		// diagonal. For example, 1080/420 = 2.57 and 1920/420 = 4.57, so sqrt(6.61 + 20.90) is
		// about 5.25 inches, which counts as a phone.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2); //Calculates the screen in inches
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2); //Calculates the screen in inches		
        return Math.sqrt(x+y); 
	}
	
	
	/* 
	 * Método llamado cuando se ha cerrado la activity en cuestión.
	 */
	@Override
	protected void onStop() {
		// Cerrar la sesión de Analytics para la activity:
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    
        super.onStop();
    }
	
	/*
	 * Método llamado previamente a que la activity entre en ejecución.
	 */
	@Override
	protected void onStart() {
	    // Analytics tracking for this activity starts before the base class's onStart runs.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    super.onStart();
	}
	
	
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to MusicService's binder type to get the service instance. Binding
		// only happens while "musica" is on, so playback starts as soon as the connection arrives.
		MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
		// Obtenemos el servicio:
		musicSrv = binder.getService();
		
		musicSrv.start();
	    
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the reference makes every null-guarded music call a no-op until the service is
		// bound again.
		musicSrv=null;
	}
	
	
	public void bindMusicService(){
		 Intent intentMusicService;
		 intentMusicService=new Intent(this, MusicService.class);
         // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives
         // later, in onServiceConnected.
         bindService(intentMusicService, this, Context.BIND_AUTO_CREATE);
    	 musicBound=true;
	}
	
	public void unbindMusicService(){
		if(musicBound==true)
		{
			// Guarded by musicBound, so a second call, or a call when no binding was made, does
			// not unbind.
			unbindService(this);
		    musicBound=false;
		}
	}

	
	@Override
	public void onDestroy(){		
		super.onDestroy();
		// The interrupt ends the banner thread: sleep throws InterruptedException right away, or
		// on its next call if the thread was not sleeping at that moment.
		bannerThread.interrupt();
		unbindMusicService();
	}	
	
	
	@Override
	protected void onPause(){
	    super.onPause();
	    // Music pauses whenever the screen leaves the foreground, and onResume starts it again.
	    if(musicSrv!=null) musicSrv.pause();
	}

	@Override
	protected void onResume(){
	    super.onResume();
	    
	    // onResume also runs after onCreate, so this is where the first binding happens when music
	    // is enabled.
	    if (prefs.getBoolean("musica", true))
		{
	    	if (musicSrv!=null) musicSrv.start();
	    	else
	    		 //Se enlaza la música:
	        	bindMusicService();
		}	
	}
	
	/*
	 * Primero se anima la salida del menú; al terminar la animación se vuelve atrás.
	 */
	@Override
	public void onBackPressed(){
		
		// The first press only plays the exit animation with "atras" pending. When the animation
		// ends, the flag is set and onBackPressed is called again, and this branch then performs
		// the real back navigation with a fade.
		if(puedeRealizarAccion==true)
		{
			super.onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		}
		else
		{
			accionAPosteriori="atras";	
			rlContenedorBtnMenu.startAnimation(transMenuAnimationDrch);
			
		}

	}	
	
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	
    	 // Logs the request code, result code and intent of every result this activity receives.
    	 Log.d("Brain Games", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // Only a RESULT_OK result with request code 10001 is handled. It closes this screen and
        // opens MainActivity with the "RecienComprado" extra set to true.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            // Compra finalizada: se cierra esta actividad y se abre MainActivity
            Log.d("Sudoku", "Compra finalizada.");
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
     		intent.putExtra("RecienComprado", true);
     		startActivity(intent);
        }
    	
        
    }

	
	
	
	/*
	 * Escuchador de la animación de salida del menú.
	*/
	class MenuAnimationListener implements Animation.AnimationListener{
		/**
		 * The start and repeat callbacks do nothing; only the end of the animation matters.
		 */
		public void onAnimationStart(Animation animation) {
			
		}
		public void onAnimationRepeat(Animation animation) {
		
		}
		
		public void onAnimationEnd(Animation animation) {			
			
			// The flag must be set before dispatching, so that the re-entrant onBackPressed call
			// below takes its real back branch instead of restarting the animation.
			puedeRealizarAccion=true;
			
			if(accionAPosteriori.equals("ayuda")) 
			{				
				// Se abre la pantalla de ayuda:
				final Handler h = new Handler();
				// After a further 200 ms the help screen opens with a fade, and this activity
				// finishes.
				h.postDelayed(new Runnable() {
					public void run() {					
						startActivity(new Intent(getApplicationContext(), AyudaActivity.class));
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						
						finish(); 
					}
				}, 200);
				
			}
			else if(accionAPosteriori.equals("atras")) 
			{
				onBackPressed();		
			}			
			
		}

	
    }

	
	
	/**
	 * Runs the slide-in animation on the button container and makes the container visible; it is
	 * posted from onCreate with a 250 ms delay.
	 */
	class ShowMenuRunnable implements Runnable {
		public void run() {
			// Animamos la subida del menú
			rlContenedorBtnMenu.startAnimation(transMenuAnimationIzq);
			rlContenedorBtnMenu.setVisibility(View.VISIBLE);
		}
	}
	
}
