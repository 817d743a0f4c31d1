/*
 * Builds a help screen: onCreate attaches a banner ad, loads a font, and sizes layout pieces,
 * icons and text from the screen's pixel width, pixel height and physical diagonal. A background
 * thread asks the UI thread to reload the banner every 20 seconds until onDestroy interrupts it.
 * Background music comes from a bound MusicService. onResume starts it, or binds it, when the
 * "musica" preference is on (default true). onServiceConnected starts it once bound, onPause
 * pauses it and onDestroy unbinds it. The estaEnlazado flag lets unbind run only after a bind was
 * requested.
 */
package com.cyrovex.beachsudoku;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AyudaActivity extends Activity implements ServiceConnection {

    private final String RUTA_FUENTE = "fonts/CLRNDNB.TTF";
    private Typeface TF;
    /**
     * Set once in onCreate, in pixels, and used as the base for every proportional size below.
     */
    int screenWidth, screenHeight;
    private SharedPreferences prefs;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, which is why onPause
     * and onResume check it before use.
     */
    private MusicService musicService;
    /**
     * Set in bindMusicService and cleared in unbindMusicService, so onDestroy only unbinds when a
     * bind was requested.
     */
    private boolean estaEnlazado = false;
    private AdView adView;// Anuncio
    /**
     * Runs the 20-second banner reload loop and is interrupted in onDestroy to end it.
     */
    private Thread bannerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        //--------------------  ANUNCIO ---------------------
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner_fb));

        LinearLayout layout = (LinearLayout) findViewById(R.id.banner_container);
        // The banner goes into banner_container before its first request is sent.
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        TF = Typeface.createFromAsset(getAssets(), RUTA_FUENTE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        //Ajustamos el alto del fondo del menú
        RelativeLayout rlMenu = (RelativeLayout) findViewById(R.id.rlFondoMenu);
        // Menu background takes 97% of the screen height, e.g. 1920 px gives (int) 1862.4 = 1862
        // px.
        rlMenu.getLayoutParams().height = (int) (screenHeight * 0.97);

        ScrollView MiScrollTxt = (ScrollView) findViewById(R.id.ScrollContenedorTexto);
        // The text scroll box gets 86% of each dimension, e.g. a 1080x1920 screen gives 928x1651
        // px.
        MiScrollTxt.getLayoutParams().width = (int) (screenWidth * 0.86);
        MiScrollTxt.getLayoutParams().height = (int) (screenHeight * 0.86);

        //Como jugar
        TextView txtComoJugar = (TextView) findViewById(R.id.txtComoJugar);
        txtComoJugar.setTypeface(TF);
        TextView txtExplic1 = (TextView) findViewById(R.id.txtExplic1);txtExplic1.setTypeface(TF);
        TextView txtExplic2 = (TextView) findViewById(R.id.txtExplic2);txtExplic2.setTypeface(TF);
        TextView txtExplic3 = (TextView) findViewById(R.id.txtExplic3);txtExplic3.setTypeface(TF);
        TextView txtExplic4 = (TextView) findViewById(R.id.txtExplic4);txtExplic4.setTypeface(TF);
        //Panel de juegos
        TextView txtPanelJuego = (TextView) findViewById(R.id.txtPanelJuego);txtPanelJuego.setTypeface(TF);
        //ImagenSudoku
        ImageView imgSudoku = (ImageView) findViewById(R.id.imgSudoku);
        // Both sides use the width, so the image stays square: 1080 px wide gives 648x648.
        imgSudoku.getLayoutParams().width = (int) (screenWidth * 0.600);
        imgSudoku.getLayoutParams().height = (int) (screenWidth * 0.600);

        //Ajustamos iconos
        ImageView imgPJuego1 = (ImageView) findViewById(R.id.imgPJuego1);
        // Integer division sets each of the five icons to a ninth of the width, e.g. 1080 / 9 =
        // 120 px square.
        imgPJuego1.getLayoutParams().width = screenWidth / 9;
        imgPJuego1.getLayoutParams().height = screenWidth / 9;
        ImageView imgPJuego2 = (ImageView) findViewById(R.id.imgPJuego2);
        imgPJuego2.getLayoutParams().width = screenWidth / 9;
        imgPJuego2.getLayoutParams().height = screenWidth / 9;
        ImageView imgPJuego3 = (ImageView) findViewById(R.id.imgPJuego3);
        imgPJuego3.getLayoutParams().width = screenWidth / 9;
        imgPJuego3.getLayoutParams().height = screenWidth / 9;
        ImageView imgPJuego4 = (ImageView) findViewById(R.id.imgPJuego4);
        imgPJuego4.getLayoutParams().width = screenWidth / 9;
        imgPJuego4.getLayoutParams().height = screenWidth / 9;
        ImageView imgPJuego5 = (ImageView) findViewById(R.id.imgPJuego5);
        imgPJuego5.getLayoutParams().width = screenWidth / 9;
        imgPJuego5.getLayoutParams().height = screenWidth / 9;

        //Explicaciones panel juegos
        TextView txtExplicPJuego1 = (TextView) findViewById(R.id.txtExplicPJuego1);txtExplicPJuego1.setTypeface(TF);
        TextView txtExplicPJuego2 = (TextView) findViewById(R.id.txtExplicPJuego2);txtExplicPJuego2.setTypeface(TF);
        TextView txtExplicPJuego3 = (TextView) findViewById(R.id.txtExplicPJuego3);txtExplicPJuego3.setTypeface(TF);
        TextView txtExplicPJuego4 = (TextView) findViewById(R.id.txtExplicPJuego4);txtExplicPJuego4.setTypeface(TF);
        TextView txtExplicPJuego5 = (TextView) findViewById(R.id.txtExplicPJuego5);txtExplicPJuego5.setTypeface(TF);
        //Puntuaciones
        TextView txtPuntuaciones = (TextView) findViewById(R.id.txtPuntuaciones);txtPuntuaciones.setTypeface(TF);
        TextView txtTut8 = (TextView) findViewById(R.id.txtTut8);txtTut8.setTypeface(TF);
        //Para ajustar tamaño del texto
        if (getScreenDiagonal()>6) {
            txtComoJugar.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            //Cuerpo
            txtExplic1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            txtExplic2.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            txtExplic3.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            txtExplic4.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            //Titulos
            txtPanelJuego.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            txtExplicPJuego1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            txtExplicPJuego2.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            txtExplicPJuego3.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            txtExplicPJuego4.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            txtExplicPJuego5.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            //Titulos
            txtPuntuaciones.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            txtTut8.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        }else {
            // screenHeight is in pixels, so this test depends on pixel count, not on physical size
            // or density.
            if (screenHeight<850) {//Mano pequeña
                //Titulo
                txtComoJugar.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                //Cuerpo
                txtExplic1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                txtExplic2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                txtExplic3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                txtExplic4.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                //Titulos
                txtPanelJuego.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                txtExplicPJuego1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                txtExplicPJuego2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                txtExplicPJuego3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                txtExplicPJuego4.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                txtExplicPJuego5.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                //Titulos
                txtPuntuaciones.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                txtTut8.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            }
        }
        //Ponemos sombras a los titulos
        int shadowSize = (int) (txtComoJugar.getTextSize() * 0.06);
        txtComoJugar.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
        txtPanelJuego.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
        txtPuntuaciones.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);

        // Segundo hilo
        //Actualizar el anuncio cada 20 seg
        bannerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when onDestroy interrupts the thread; any other exception is
                // swallowed and the loop continues.
                while (true) {
                    try {
                        // The sleep comes before the first reload, so the first banner shown is
                        // the one requested in onCreate.
                        Thread.sleep(20000);

                        // loadAd touches the view, so the reload is posted to the UI thread rather
                        // than run on this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadBanner();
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
     * Builds a new request on each call; the banner thread reaches it only through runOnUiThread.
     */
    private void reloadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /*---------------- Obtenemo datos de la pantalla -----------------*/
    //OBTENEMOS ANCHO PANTALLA
    private int getScreenWidth() {
        // Reads the default display's metrics through the window manager; widthPixels is in
        // pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    //OBTENEMOS ALTO PANTALLA
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    //OBTENEMOS DIAGONAL PANTALLA
    private double getScreenDiagonal() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Calculamos la diagonal
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a MusicService bound in this process through its MusicBinder.
        musicService = ((MusicService.MusicBinder) service).getService();
        // Playback starts as soon as the binding completes, which is how the first onResume, with
        // no service yet, ends up playing music.
        musicService.start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        musicService = null;
    }

    public void bindMusicService(){
        Intent musicIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; the result arrives
        // later in onServiceConnected.
        bindService(musicIntent, this, Context.BIND_AUTO_CREATE);
        estaEnlazado = true;
    }

    public void unbindMusicService(){
        if(estaEnlazado){
            unbindService(this);
            estaEnlazado = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the thread from sleep so its run returns, before the ad view it
        // reloads is destroyed.
        bannerThread.interrupt();
        adView.destroy();
        unbindMusicService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without unbinding, so onResume can restart the same service instance.
        if(musicService!= null)musicService.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the preference off, nothing is started and the service stays as onPause left it.
        if(prefs.getBoolean("musica", true)){
            if(musicService!= null)musicService.start();
            else bindMusicService();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a fade once the activity finishes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
