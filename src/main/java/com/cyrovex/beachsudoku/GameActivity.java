/*
 * Runs one Sudoku game: loads the puzzle row given by the intent, restores saved cells, attaches
 * solutions, and routes digit, note, eraser, hint and check input to the model the board view
 * shows. On completion the model's callback freezes board and clock and decides the outcome. A
 * typed message, an optional interstitial and the score panel then follow; the panel scores the
 * game, animates stars and updates the database. One chronometer serves play, pause and dialogs:
 * each freeze records pausedAt and each resume shifts the base by the frozen span. Difficulty "1"
 * to "4" grants 3 to 0 hints and checks.
 */
package com.cyrovex.beachsudoku;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.games.Games;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityBase;
import unnamed.Cell;
import unnamed.CandidateSet;
import unnamed.FeatureFlags;
import unnamed.PuzzleConverter;
import unnamed.Board;
import unnamed.Sudoku;
import unnamed.SudokuDbHelper;
import unnamed.TypewriterView;

/**
 * Implements ServiceConnection itself, so bindService and unbindService receive this activity as
 * the connection object and the music service reaches it through onServiceConnected.
 */
public class GameActivity extends ActivityBase implements ServiceConnection {
	
	/**
	 * Game model built by loadPuzzle. Its listener is gameListener, and reset, setCellValue and
	 * setCellNote on it are how every button in this class changes the board.
	 */
	private Sudoku puzzle;
	/**
	 * Digits of the stored puzzle string, one per cell in row-major order. loadPuzzle fills them
	 * and applySolutions passes them to PuzzleConverter.
	 */
	private int[] puzzleValues;
    /**
     * Pixel size of the default display. onCreate sets both before any layout code reads them, and
     * most margins and sizes below are fractions of them.
     */
    int screenWidth, screenHeight;
	/**
	 * Physical diagonal in inches from computeScreenDiagonal. Wherever it is above 6, the code
	 * picks the large-screen text sizes and margins.
	 */
	private double screenDiagonal;
    /**
     * Current background song, kept in the range 1 to 3. It is read from the num_cancion
     * preference as a string and cycled by the previous and next song buttons.
     */
    private int songNumber;
	private RelativeLayout gameLayout, pauseLayout, scoreLayout, scoreBackgroundLayout, scoreDataLayout, timeScoreLayout;
    /**
     * Gates for onPause: it auto-pauses only while exiting, adShowing, readOnly and finished are
     * all false, and paused keeps it from pausing a game that is already paused.
     */
    private boolean paused, adShowing, exiting, soundOn, readOnly, finished;
    /**
     * Realtime instant at which the clock was last frozen, by PauseSelected or the exit dialog.
     * Resuming adds now minus this to the chronometer base, and saveProgress subtracts it from the
     * base. Restarts set it back to 0.
     */
    private long pausedAt = 0;
    private SudokuBoardView board;
	/**
	 * Chronometer whose base is the realtime at which 0:00 would have been shown. Pauses, the exit
	 * dialog and restored games all shift this base rather than keeping elapsed time elsewhere.
	 */
	private Chronometer timer;
	private TextView gameNumberText, levelText, completedText, hintsLabel, finalScoreLabel, finalTimeLabel, 
        finalScoreText, finalTimeText, hintsCountText, checksCountText, checksLabel;
	private Button pauseButton, reloadButton, eraserButton, hintButton, checkAnswersButton, nextButton, 
        restartButton, menuButton, resumeButton, digitButton1, digitButton2, digitButton3, digitButton4, 
        digitButton5, digitButton6, digitButton7, digitButton8, digitButton9;
    private Typeface textTypeface, numberTypeface;
	private LinearLayout starsLayout; 
    private ImageView star1, star2, star3;
    /**
     * Null until loadInterstitialAd first runs, which is why the menu button tests it before
     * calling isLoaded.
     */
    private InterstitialAd interstitialAd;
	private AdView bannerAd;
	/**
	 * Started at the end of onCreate and interrupted in onDestroy.
	 */
	private Thread bannerThread;
	/**
	 * Saved elapsed time as written by saveProgress, a negative offset held as a string. It stays
	 * null unless restoreSavedCells ran, and onCreate tests it when starting the clock.
	 */
	private String sudokuId, difficulty, savedElapsed;
	/**
	 * Loaded once in onCreate and reused. The three star animations are separate objects so that
	 * each star can carry its own end listener in animateStars.
	 */
	private Animation zoomInAnim, fadeOutAnim, fadeInAnim, enterLeftAnim, exitLeftAnim, starAnim1, starAnim2, starAnim3;
	private SharedPreferences prefs;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. Binding completes later than
	 * bindService returns, so every use tests it for null first.
	 */
	private MusicService musicService;
	/**
	 * Becomes true at the bind call, not when the connection arrives, and guards
	 * unbindMusicService.
	 */
	private boolean serviceBound = false;
	/**
	 * Remaining hints and checks. onCreate, both restart paths and showResults each derive the
	 * per-difficulty totals 3, 2, 1 and 0 on their own, so all four must agree or the used counts
	 * shown at the end go wrong.
	 */
	private int hintsLeft = 3, checksLeft = 3;
    /**
     * Play time captured by gameListener when the board completes. showResults and
     * submitLeaderboardScore read it after the clock has stopped.
     */
    private long elapsedMillis;

	/**
	 * Builds the screen in a fixed order. gameNumberText must be found before loadPuzzle writes to
	 * it, and the board must be set up before setupPausePanel applies display options. loadPuzzle
	 * must run before the clock starts, because restoreSavedCells fills savedElapsed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		paused = false;
        exiting = false;
		textTypeface = Typeface.createFromAsset(getAssets(), fontPath);
		numberTypeface = Typeface.createFromAsset(getAssets(), fontPath); 
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Without the google_play preference, the base class's helper gets zero automatic sign-in
		// attempts.
		if(!prefs.getBoolean("google_play", false)) {
			getGameHelper().setMaxAutoSignInAttempts(0);
		}
		soundOn = prefs.getBoolean("sonido", true);
		// The song number is stored as a string preference and parsed here, so the stored value
		// must be numeric or Integer.valueOf throws.
		songNumber = Integer.valueOf(prefs.getString("num_cancion", "1"));

		//Obtener los datos a mostrar
		Bundle extras = getIntent().getExtras();
		// Both extras must be present. sudokuId selects the database row, and difficulty, one of
		// "1" to "4", drives labels, counters, scoring, board aids and leaderboards.
		sudokuId = extras.getString("id_sudoku");
		difficulty = extras.getString("dificultad");
		
		//Cargar animaciones
		zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_button);
		enterLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_entrar_izq);
		exitLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_salir_izq);
		fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		starAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_estrella);
		starAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_estrella);
		starAnim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_estrella);
		
		//Obtener tamaño de la pantalla
		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();
		screenDiagonal =computeScreenDiagonal();
		
		gameNumberText = (TextView) findViewById(R.id.txtNumPartida);
		gameNumberText.setTypeface(numberTypeface);	
				
		levelText = (TextView) findViewById (R.id.txtNivel);
		levelText.setTypeface(numberTypeface);
		
		// Any difficulty outside "1" to "4" leaves the level label with its layout text.
		if(difficulty.equals("1")){
			levelText.setText(getString(R.string.facil));
		} else if(difficulty.equals("2")){
			levelText.setText(getString(R.string.normal));
		} else if(difficulty.equals("3")){
			levelText.setText(getString(R.string.dificil));
		} else if(difficulty.equals("4")){
			levelText.setText(getString(R.string.experto));
		}
		
		timer = (Chronometer) findViewById (R.id.time);
		timer.setTypeface(numberTypeface);		

		// Visibility follows the mostr_tiempo preference. An invisible chronometer keeps running
		// and keeps its space in the layout.
		if(prefs.getBoolean("mostr_tiempo", true)) {
			timer.setVisibility(View.VISIBLE);
		} else {
			//¿Sería mejor ponerlo como View.INVISIBLE?
			timer.setVisibility(View.INVISIBLE);
		}

		board = (SudokuBoardView) findViewById(R.id.sudoku_board);
		// On screens over 6 inches the board gets a top margin of one twenty-fifth of the screen
		// height. For example, a 1600 px tall screen gives a 64 px margin.
		if (screenDiagonal > 6){
			RelativeLayout.LayoutParams boardParams = (RelativeLayout.LayoutParams) board.getLayoutParams(); 
			boardParams.setMargins(0, screenHeight/25, 0, 0);
			board.setLayoutParams(boardParams);
		}
        // Precondition: the sudokus table holds a row with sudokuId, since loadPuzzle returns null
        // otherwise and puzzle is used at once. The model's listener and the board's two listeners
        // are attached here, before any input can arrive.
        puzzle = loadPuzzle();
		board.setCorregirErrores(false);
		puzzle.setListener(gameListener);
		board.setReadOnly(false);
        board.setGame(puzzle);
        board.setNumErrores(0);
		board.setOnCellSelectedListener(cellSelectedListener);
		board.setOnValueChangedListener(valueChangedListener);
		
		// Must follow loadPuzzle, which fills puzzleValues, and setGame, because applySolutions
		// writes into the cells the board reports.
		applySolutions();
		
		RelativeLayout timeBarLayout = (RelativeLayout) findViewById(R.id.rlBarraTiempo);
		// The time bar spans 95% of the width and 5% of the height. For example, a 1080 by 1920
		// screen gives 1026 by 96 px.
		timeBarLayout.getLayoutParams().width = (int) (screenWidth * 0.95); 
		timeBarLayout.getLayoutParams().height = (int) (screenHeight * 0.05); 
		
		digitButton1 = (Button) findViewById(R.id.btn1);
		digitButton1.setTypeface(textTypeface);
		// Shadow radius and offsets are 6% of the first digit button's text size, truncated: 60 px
		// text gives 3 px. The value is taken before adjustTextSizes changes the digit sizes, and
		// all nine digit buttons share it.
		int shadowSize = (int)(digitButton1.getTextSize() * 0.06); 
		digitButton1.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton1.setOnClickListener(new Digit1Listener());
		
		digitButton2 = (Button) findViewById(R.id.btn2);
		digitButton2.setTypeface(textTypeface);	
		digitButton2.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton2.setOnClickListener(new Digit2Listener());
		
		digitButton3 = (Button) findViewById(R.id.btn3);
		digitButton3.setTypeface(textTypeface);	
		digitButton3.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton3.setOnClickListener(new Digit3Listener());
		
		digitButton4 = (Button) findViewById(R.id.btn4);
		digitButton4.setTypeface(textTypeface);	
		digitButton4.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton4.setOnClickListener(new Digit4Listener());
		
		digitButton5 = (Button) findViewById(R.id.btn5);
		digitButton5.setTypeface(textTypeface);	
		digitButton5.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton5.setOnClickListener(new Digit5Listener());
		
		digitButton6 = (Button) findViewById(R.id.btn6);
		digitButton6.setTypeface(textTypeface);	
		digitButton6.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton6.setOnClickListener(new Digit6Listener());
		
		digitButton7 = (Button) findViewById(R.id.btn7);
		digitButton7.setTypeface(textTypeface);	
		digitButton7.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton7.setOnClickListener(new Digit7Listener());
		
		digitButton8 = (Button) findViewById(R.id.btn8);
		digitButton8.setTypeface(textTypeface);	
		digitButton8.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton8.setOnClickListener(new Digit8Listener());
		
		digitButton9 = (Button) findViewById(R.id.btn9);
		digitButton9.setTypeface(textTypeface);	
		digitButton9.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		digitButton9.setOnClickListener(new Digit9Listener());
		
		RelativeLayout toolsLayout = (RelativeLayout) findViewById(R.id.rlHerramientas);
		pauseButton = (Button) findViewById(R.id.btnPause);
		reloadButton = (Button) findViewById(R.id.btnReload);
		eraserButton = (Button) findViewById(R.id.goma_borrar);
		hintButton = (Button) findViewById(R.id.bombilla);
		checkAnswersButton = (Button) findViewById(R.id.btnCheckAnswers);
		// Clears notes before the value of the selected cell. The five tool buttons are disabled
		// around the change and re-enabled whether or not it threw; any exception is only logged.
		eraserButton.setOnClickListener(new OnClickListener() {
			@Override						
			public void onClick(View v) {
				pauseButton.setEnabled(false);
		 		checkAnswersButton.setEnabled(false);
				reloadButton.setEnabled(false);
				eraserButton.setEnabled(false);
				hintButton.setEnabled(false);
				
				try {
					Cell cell = board.getSelectedCell();
					puzzle.setCellNote(cell, CandidateSet.EMPTY);
					puzzle.setCellValue(cell, 0);
				} catch (Exception e) {
					Log.d("Error: ", "Error en Cell.setCellNote() al pulsar fuera del beachsudoku");
				}
				
				pauseButton.setEnabled(true);
		 		checkAnswersButton.setEnabled(true);
				reloadButton.setEnabled(true);
				eraserButton.setEnabled(true);
				hintButton.setEnabled(true);
			}
		});
		
		hintButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseButton.setEnabled(false);
		 		checkAnswersButton.setEnabled(false);
				reloadButton.setEnabled(false);
				eraserButton.setEnabled(false);
				hintButton.setEnabled(false);
				
				try {
					Cell cell = board.getSelectedCell();
					// A hint applies only to an editable cell that does not already hold its
					// solution, and only while hints remain. Otherwise the tap changes nothing but
					// still re-enables the buttons.
					if(cell.isEditable() && hintsLeft > 0 && cell.getValue() != cell.getSolution()) {
						if(soundOn){
							MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.pista);
							if (mp != null) {
								mp.start();
								mp.setOnCompletionListener(new PlayerReleaseListener());
							}
						}
                        // Notes are cleared before the solution is written, so the cell ends with
                        // a value and no candidates. That is the state enterNumber treats as a
                        // plain filled cell.
                        puzzle.setCellNote(cell, CandidateSet.EMPTY);
                        puzzle.setCellValue(cell, cell.getSolution());
						hintsLeft --;
						// The bulb image shows what remains after the decrement: the two image,
						// the one image, or the plain bulb for none.
						if(hintsLeft == 2) {
							hintButton.setBackgroundResource(R.drawable.bombilla2);
						} else if(hintsLeft == 1) {
							hintButton.setBackgroundResource(R.drawable.bombilla1);
						} else {
							hintButton.setBackgroundResource(R.drawable.bombilla);
						}
					}
				} catch (Exception e) {
					Log.d("Error: ", "Error en Cell.getValue() al pulsar fuera del beachsudoku");
				}
				
				pauseButton.setEnabled(true);
		 		checkAnswersButton.setEnabled(true);
				reloadButton.setEnabled(true);
				eraserButton.setEnabled(true);
				hintButton.setEnabled(true);
	       }
			
		   // Stops and releases each one-shot player when its sound ends. Every tap creates a new
		   // player, and this listener is the only place it is released.
		   class PlayerReleaseListener implements OnCompletionListener {
			   @Override
			   public void onCompletion(MediaPlayer player) {
			       player.stop();
			       player.release();
			   }

		   }
		});
		
		nextButton = (Button) findViewById(R.id.btnSiguiente);
		restartButton = (Button) findViewById(R.id.btnReiniciar);
		menuButton = (Button) findViewById(R.id.btnMenu);				
		
		// setupPausePanel assigns gameLayout, pauseLayout and resumeButton, which
		// setupScorePanel's handlers and adjustTextSizes later read, so it runs first.
		setupPausePanel();
		
		setupScorePanel();
				
		//Load banner AdMob
		bannerAd = new AdView(this);
		bannerAd.setAdSize(AdSize.BANNER);
		bannerAd.setAdUnitId(getString(R.string.banner_fb));
		LinearLayout layout = (LinearLayout)findViewById(R.id.banner_container);
		layout.addView(bannerAd);
		bannerAd.loadAd(new AdRequest.Builder().build());
		
		// Runs after both panels are set up, because it sizes views found by setupPausePanel and
		// setupScorePanel.
		adjustTextSizes();
				
		startMusicIfEnabled();

		adShowing = false;
        pausedAt = 0;
		// A restored game starts the clock at now plus the saved offset. The offset is the
		// negative elapsed time, so an offset of -90000 makes the chronometer read 1:30 at once. A
		// new game starts from 0:00.
		if(savedElapsed != null) {
			timer.setBase(SystemClock.elapsedRealtime()+Long.valueOf(savedElapsed));
			timer.start();
		} else {
			timer.setBase(SystemClock.elapsedRealtime());
			timer.start();
		}
		
		// The only place a new game gets its per-difficulty allowance. Difficulty "1" keeps the
		// field defaults of 3 and the images from the layout.
		if(difficulty.equals("1")){
			hintsLeft = 3;
			checksLeft = 3;
		} else if(difficulty.equals("2")){
			hintsLeft = 2;
			checksLeft = 2;
			hintButton.setBackgroundResource(R.drawable.bombilla2);
			checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer2);
		} else if(difficulty.equals("3")){
			hintsLeft = 1;
			checksLeft = 1;
			hintButton.setBackgroundResource(R.drawable.bombilla1);
			checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer1);
		} else if(difficulty.equals("4")){
			hintsLeft = 0;
			checksLeft = 0;
			hintButton.setBackgroundResource(R.drawable.bombilla);
			checkAnswersButton.setBackgroundResource(R.drawable.btn_check_answers_disabled);
		}
		
		// Sleeps 15 seconds per round and then posts a runnable to the UI thread. Only an
		// interrupt, sent from onDestroy, ends the thread; any other exception restarts the outer
		// loop.
		bannerThread = new Thread(new Runnable(){
		    @Override
		    public void run() {
		        while (true) {
		            try {
		                while (true) {
		                    Thread.sleep(15000);
		                    runOnUiThread(new Runnable() {
		                        @Override
		                        public void run() {
		                        }
		                    });
		                }
		            }
		            catch (InterruptedException e) {
		                return;
		            }
		            catch (Exception e) {
		        	
		            }
		        }
		    }
		});
		bannerThread.start();
		
	}
	
	/**
	 * Replaces interstitialAd with a new instance and starts loading it. isLoaded stays false
	 * until that load completes, so each caller checks it before showing the ad.
	 */
	private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_fb));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
	
	/**
	 * Shows a loaded interstitial and defers the switch from the game layout to the score panel
	 * until the ad closes, starting the next load at that point. Without a loaded ad it makes the
	 * switch at once. adShowing stays true while the ad is up, so onPause leaves the game alone
	 * behind it.
	 */
	private void showInterstitialAd() {
        try {
    		if(interstitialAd.isLoaded()){
    			adShowing = true;
    			interstitialAd.setAdListener(new AdListener() {
    	    	   @Override
    	    	   public void onAdLoaded() {
    	    		   super.onAdLoaded();
    	    	   }
    	    	   @Override
    	    	   public void onAdOpened() {
    	    		   super.onAdOpened();
    	    	   }
    	    	   @Override
    	    	   public void onAdLeftApplication() {
    	    		   super.onAdLeftApplication();
    	    	   }
    	    	   @Override
    	    	   public void onAdFailedToLoad(int errorCode) {
    	    		   super.onAdFailedToLoad(errorCode);
    	    	   }
    	    	   @Override
    	    	   public void onAdClosed() {
                       loadInterstitialAd();
    	    		   adShowing = false;
                       gameLayout.setVisibility(View.GONE);
                       gameLayout.clearAnimation();
                       scoreLayout.setVisibility(View.VISIBLE);
                       scoreLayout.startAnimation(fadeInAnim);
                       showResults();
    	    		   super.onAdClosed();
    	    	   }
    	       });
    			interstitialAd.show();
    		} else { //Ad not loaded
    			adShowing = false;
    			gameLayout.setVisibility(View.GONE);
    			gameLayout.clearAnimation();
    			scoreLayout.setVisibility(View.VISIBLE);
    			scoreLayout.startAnimation(fadeInAnim);
                showResults();
    		}
    	} catch (Exception e) {
    		
    	} 
	}
	
	/**
	 * One listener class per digit button; each only forwards its fixed digit to enterNumber.
	 */
	class Digit1Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(1);
       }
    }
	class Digit2Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(2);
       }
    }
	class Digit3Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(3);
       }
    }
	class Digit4Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(4);
       }
    }
	class Digit5Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(5);
       }
    }
	class Digit6Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(6);
       }
    }
	class Digit7Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(7);
       }
    }
	class Digit8Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(8);
       }
    }
	class Digit9Listener implements OnClickListener {
		@Override
		public void onClick(View v) {	
			enterNumber(9);
       }
    }
	
	/**
	 * Applies one digit to the selected cell, choosing among four cases by its value and notes; a
	 * notes string of "-" means no candidates. An empty cell takes the digit as its value, and the
	 * same digit again does nothing. An editable filled cell turns into a two-candidate note, and
	 * a cell with notes toggles the digit. Any exception is logged and ends the step.
	 */
	private void enterNumber(int number){
		try {
			Cell cell = board.getSelectedCell();
			// The cell's error-corrected mark is cleared before any case is chosen, even when the
			// digit ends up changing nothing.
			if(cell.isErrorCorrected()) {
				cell.setErrorCorrected(false);
			}
			if(cell.getValue() == 0 && cell.getNotes().asString().equals("-")) {
				puzzle.setCellValue(cell, number);
				if(soundOn){
	    			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.insert_numero);
	    			if (mp != null) {
	    				mp.start();
	    				mp.setOnCompletionListener(new OnCompletionListener() {
	    					@Override
	    					public void onCompletion(MediaPlayer mp) {
	    						mp.stop();
	    						mp.release();
	    					}  

	    				});
	    			}
				}
			} else if(cell.getValue() == number) {
				// Same value already entered: nothing to do
			} else if(cell.getValue() != 0 && cell.getNotes().asString().equals("-") && cell.isEditable()) { //Nota una vez, corregir error
				// Example: value 4 and digit 7 toggle 4 and then 7 into the empty note set, giving
				// candidates 4 and 7, and the value becomes 0. Each toggle reads getNotes afresh,
				// so the second builds on the first.
				puzzle.setCellNote(cell, cell.getNotes().toggle(cell.getValue()));
				puzzle.setCellNote(cell, cell.getNotes().toggle(number));
				puzzle.setCellValue(cell, 0);
				if(soundOn){ 
					MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.insert_numero);
					if (mp != null) {
						mp.start();
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.stop();
								mp.release();
							}  
						});
					}
				}
			} else if(!cell.getNotes().asString().equals("-")){
				// Toggles the digit among the candidates; when exactly one remains it becomes the
				// value. Example: notes 2,5 and digit 5 leave "2", which splits into one part, so
				// the cell gets value 2 and empty notes.
				puzzle.setCellNote(cell, cell.getNotes().toggle(number));
				if(cell.getNotes().asString().split(",").length == 1) {
					puzzle.setCellValue(cell, Integer.valueOf(cell.getNotes().asString().replace(",", "")));
					puzzle.setCellNote(cell, CandidateSet.EMPTY);
				}
				if(soundOn) {
					MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.insert_numero);
					if (mp != null) {
						mp.start();
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.stop();
								mp.release();
							}  
						});
					}
				}
			}
		} catch (Exception e) {
			Log.d("Error: ", "Error en Cell.getErrorCorregido() al pulsar fuera del beachsudoku");
		}
	}
	
	/**
	 * Plays the end message and then hands over to the score panel. The three end buttons are
	 * disabled here and enabled again only when animateStars finishes. A typewriter view in
	 * rlWriter types the won or failed text. After delay ms the game layout fades out, and its end
	 * listener shows the score panel directly or through showInterstitialAd, depending on
	 * FeatureFlags.
	 */
	private void showEndOfGame () {
		nextButton.setEnabled(false);
		restartButton.setEnabled(false);
		menuButton.setEnabled(false);
		
		final RelativeLayout writerLayout = (RelativeLayout) findViewById(R.id.rlWriter);
		// removeAllViews drops a typewriter left over from an earlier finish, such as one reached
		// again after a restart from the score panel.
		writerLayout.removeAllViews();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) writerLayout.getLayoutParams();
		//Margen magic
		layoutParams.setMargins(0, screenHeight/6, 0, 0);
		writerLayout.setLayoutParams(layoutParams);
		writerLayout.setVisibility(View.VISIBLE);
		
		final TypewriterView twv = new TypewriterView(this);
		twv.setTypeface(textTypeface);
		writerLayout.addView(twv);
		twv.setCharacterDelay(100);
		// Text size follows the same bands as adjustTextSizes: 55 sp above 6 inches, otherwise 35
		// sp below 850 px height and 40 sp above.
		if (screenDiagonal > 6){
			twv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55);
		} else { 
			if (screenHeight < 850){ 
				twv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			} else {
				twv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			}
		}
		int shadowSize = (int)(twv.getTextSize() * 0.06); 
		twv.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		
		// Time before the fade-out starts: 3000 ms on a win, raised to 4000 ms on a loss, whose
		// text also begins typing later, at 1500 ms instead of 500 ms.
		int delay = 3000;
		if(soundOn){
			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.partida_acabada);
			if (mp != null) {
				mp.start();
	    		mp.setOnCompletionListener(new OnCompletionListener() {
	    			@Override
	    			public void onCompletion(MediaPlayer mp) {
	    				mp.stop();
	    				mp.release();
	    			}  
				});
			}
		}
		
		if(won){
    		twv.setTextColor(Color.parseColor("#33d800"));
    		new Handler().postDelayed(new Runnable() {
    		    @Override
    		    public void run() {
    		    	twv.typeText(getString(R.string.completado));
    		    }
    		}, 500);
    	} else {
    		delay = 4000;
			twv.setTextColor(Color.RED);
			new Handler().postDelayed(new Runnable() {
    		    @Override
    		    public void run() {
    		    	twv.typeText(getString(R.string.fallido));
    		    }
    		}, 1500);
		}
		
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
                writerLayout.setVisibility(View.GONE);	
	        	gameLayout.startAnimation(fadeOutAnim);
	        	// Set just after startAnimation, which still catches the end, because the fade
	        	// runs over later frames.
	        	fadeOutAnim.setAnimationListener(new EndAnimationListener());
		    }
		    
		    class EndAnimationListener implements Animation.AnimationListener {
		    	@Override
		    	public void onAnimationStart(Animation animation) {
		    	}
		    	@Override
				public void onAnimationRepeat(Animation animation) {
		    	}
		    	@Override
				public void onAnimationEnd(Animation animation) {
                    // When FeatureFlags.isEnabled is true the interstitial path is skipped; this
                    // matches gameListener, which loads an interstitial only when it is false.
                    if (FeatureFlags.isEnabled()) {
                        gameLayout.setVisibility(View.GONE);
                        gameLayout.clearAnimation();
                        scoreLayout.setVisibility(View.VISIBLE);
                        scoreLayout.startAnimation(fadeInAnim);
                        showResults();
                    } else {
                        showInterstitialAd();
                    }
				}
		    }
		}, delay);
	}
	
	/**
	 * Outcome set by gameListener before showEndOfGame runs. showEndOfGame and showResults both
	 * read it to pick texts, score and stars.
	 */
	private boolean won = false;
	
	/**
	 * Fills the score panel and records the outcome. Used hints and checks are the difficulty
	 * totals minus what is left. On a win the score starts at 10000, loses 1000 per hint and 500
	 * per check, then loses 15, 10, 3 or 2 per second by difficulty; it is floored at 0 and mapped
	 * to 0 to 3 stars. A loss scores 0 with grey stars.
	 */
	private void showResults() {
		int savedFinalScore = 0, savedFinalTime = 0;
		pauseLayout.clearAnimation();
		pauseLayout.setVisibility(View.GONE);
		
		if(won){
			completedText.setText(getString(R.string.completado));
			completedText.setTextColor(Color.parseColor("#33d800"));
		} else {
			completedText.setText(getString(R.string.fallido));
			completedText.setTextColor(Color.RED);
		}
		
		int totalHints = 0, totalChecks = 0;
		if (difficulty.equals("1")){
			totalHints = 3;
			totalChecks = 3;
		} else if (difficulty.equals("2")){
			totalHints = 2;
			totalChecks = 2;
		} else if (difficulty.equals("3")){
			totalHints = 1;
			totalChecks = 1;
		} else if (difficulty.equals("4")){
			totalHints = 0;
			totalChecks = 0;
		}
		hintsCountText.setText(String.valueOf(totalHints - hintsLeft));
		checksCountText.setText(String.valueOf(totalChecks - checksLeft));

		int finalScore = 0;
		int starCount = 0;
		if(won){
			// Example for difficulty "2" with one hint, no check and 300 s: 10000 - 1000 - 0 -
			// 300*10 = 6000. That falls in the band from 5000 to 6999 and earns two stars.
			if (difficulty.equals("1")){
				finalScore = 10000 - (totalHints - hintsLeft)*1000 - (totalChecks - checksLeft)*500 - (int) (elapsedMillis/1000) * 15;
			} else if (difficulty.equals("2")){
				finalScore = 10000 - (totalHints - hintsLeft)*1000 - (totalChecks - checksLeft)*500 - (int) (elapsedMillis/1000) * 10;
			} else if (difficulty.equals("3")){
				finalScore = 10000 - (totalHints - hintsLeft)*1000 - (totalChecks - checksLeft)*500 - (int) (elapsedMillis/1000) * 3;
			} else  {
				finalScore = 10000 - (totalHints - hintsLeft)*1000 - (totalChecks - checksLeft)*500 - (int) (elapsedMillis/1000) * 2;
			}
			if(finalScore < 0){
				finalScore = 0;
			}
			// Bands: below 2500 no star, below 5000 one, below 7000 two, otherwise three.
			// starCount is stored in the database only when the score is a new best.
			if (finalScore < 2500){
				star1.setImageResource(R.drawable.estrella_gris);
				star2.setImageResource(R.drawable.estrella_gris);
				star3.setImageResource(R.drawable.estrella_gris);
				starCount = 0;
			} else if (finalScore < 5000){
				star1.setImageResource(R.drawable.estrella);
				star2.setImageResource(R.drawable.estrella_gris);
				star3.setImageResource(R.drawable.estrella_gris);
				starCount = 1;
			} else if (finalScore < 7000){
				star1.setImageResource(R.drawable.estrella);
				star2.setImageResource(R.drawable.estrella);
				star3.setImageResource(R.drawable.estrella_gris);
				starCount = 2;
			} else {
				star1.setImageResource(R.drawable.estrella);
				star2.setImageResource(R.drawable.estrella);
				star3.setImageResource(R.drawable.estrella);
				starCount = 3;
			}
		} else {
			star1.setImageResource(R.drawable.estrella_gris);
			star2.setImageResource(R.drawable.estrella_gris);
			star3.setImageResource(R.drawable.estrella_gris);
		}
		// The counter animation calls animateStars when it ends. If ValueAnimator is missing at
		// runtime, the NoClassDefFoundError path sets the text and starts the stars directly, so
		// the end buttons still get enabled.
		try {
            animateCounter(0, finalScore, finalScoreText);

		} catch (NoClassDefFoundError e) {
			finalScoreText.setText(String.valueOf(finalScore));
			animateStars();
		}
		String formattedTime;
		// Hours appear only from one hour up. Example: 3725000 ms gives 1 h, 62 - 60 = 2 min and
		// 3725 - 3720 = 5 s, so "01:02:05"; 125000 ms gives "02:05".
		if(TimeUnit.MILLISECONDS.toHours(elapsedMillis)>0){
			formattedTime = String.format("%02d:%02d:%02d", 
		    	TimeUnit.MILLISECONDS.toHours(elapsedMillis),
		    	TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) - 
		    	TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedMillis)),
		    	TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - 
		    	TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis))
		    	);
		} else {
			formattedTime = String.format("%02d:%02d",  
			    	TimeUnit.MILLISECONDS.toMinutes(elapsedMillis),
			    	TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - 
			    	TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis))
			    	);
		}
		finalTimeText.setText(formattedTime);
		
		// Reads the stored best score and final time for this id; with no matching row both stay
		// 0.
		SQLiteDatabase db = new SudokuDbHelper(this, "sudokus", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT puntos,tiempo_final FROM sudokus WHERE id=?", new String[]{sudokuId});
		if (c.moveToFirst()) {
			savedFinalScore = c.getInt(0);
			savedFinalTime = c.getInt(1);
		}
		c.close();
		if(won){
			// Only a better score overwrites tiempo_final, estrellas and puntos. Every win marks
			// the row completed and clears the saved-game columns, so it is not offered as a game
			// in progress.
			if(finalScore > savedFinalScore){
				db.execSQL("UPDATE sudokus SET estado='completed',data_juego_empezado='',tiempo_empezado='0',tiempo_final=?,estrellas=?,puntos=? WHERE id=?",
						new Object[]{String.valueOf(elapsedMillis), String.valueOf(starCount), String.valueOf(finalScore), sudokuId});
			} else {
				db.execSQL("UPDATE sudokus SET estado='completed',data_juego_empezado='',tiempo_empezado='0' WHERE id=?", new Object[]{sudokuId});
			}
			db.close();
		} else {
			if (savedFinalTime != 0) { // A saved final time means it was completed before
				db.execSQL("UPDATE sudokus SET estado='completed',data_juego_empezado='',tiempo_empezado='0' WHERE id=?", new Object[]{sudokuId});
			} else {
				db.execSQL("UPDATE sudokus SET estado='not_played',data_juego_empezado='',tiempo_empezado='0' WHERE id=?", new Object[]{sudokuId});
			}
			db.close();
		}
	}

	/**
	 * Submits the elapsed time in milliseconds, not the point score, to the leaderboard of the
	 * difficulty. Any value other than "1" to "3" goes to the expert board.
	 */
	private void submitLeaderboardScore() {
		if(difficulty.equals("1")){
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_easy), elapsedMillis);
		} else if(difficulty.equals("2")){
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_normal), elapsedMillis);
		} else if (difficulty.equals("3")){
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_hard), elapsedMillis);
		} else {
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_expert), elapsedMillis);
		}
    }
	
	/**
	 * Sums estrellas over every row and unlocks only the highest band reached: exactly 1200, then
	 * 900, 600, 300 and 150 and up. For example, 640 stars unlocks only the advanced achievement.
	 * A sum above 1200 falls into the 900 band.
	 */
	private void unlockAchievements() {
		int totalStars = 0;
		SQLiteDatabase db = new SudokuDbHelper(this, "sudokus", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT Sum(estrellas) FROM sudokus", null);
		if (c.moveToFirst()){
			totalStars = c.getInt(0);
		}
		c.close();
		
		if (totalStars == 1200) {
			Games.Achievements.unlock(getApiClient(),
					getString(R.string.achievement_sudoku_master));
		} else if (totalStars >= 900) {
			Games.Achievements.unlock(getApiClient(),
					getString(R.string.achievement_sudoku_expert));
		} else if (totalStars >= 600) {
			Games.Achievements.unlock(getApiClient(),
					getString(R.string.achievement_sudoku_advanced));
		} else if (totalStars >= 300) {
			Games.Achievements.unlock(getApiClient(),
					getString(R.string.achievement_sudoku_intermediate));
		} else if (totalStars >= 150) {
			Games.Achievements.unlock(getApiClient(),
					getString(R.string.achievement_sudoku_beginner));
		}
		db.close();
		
    }
	
	/**
	 * Counts target's text from initval to finalval over 1500 ms, writing each animated integer,
	 * then starts animateStars. For a final score of 0 it still runs the full time before the
	 * stars.
	 */
	public void animateCounter(int initval, int finalval, final TextView target) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initval, finalval); 
        valueAnimator.setDuration(1500); 
        valueAnimator.addUpdateListener(new AnimatorUpdateListener() { 
            @Override 
            public void onAnimationUpdate(ValueAnimator animation) { 
                target.setText(animation.getAnimatedValue().toString()); 
            } 
        });
        
        valueAnimator.addListener(new AnimatorListenerAdapter() {
	          @Override
	          public void onAnimationEnd(Animator animation) {
	        	  animateStars();
	          }
	     }); 
        
        valueAnimator.start();
  }
	
	/**
	 * Chains the three star animations through their end listeners: star1, then star2, then star3,
	 * each made visible as it starts. The last end sets finished, which lets onBackPressed leave
	 * directly and keeps onPause from pausing, and it enables the three end buttons.
	 */
	private void animateStars(){
		star1.setVisibility(View.VISIBLE);
		star1.startAnimation(starAnim1);
		starAnim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				star1.clearAnimation();
				star2.startAnimation(starAnim2);
				star2.setVisibility(View.VISIBLE);
			}
		});
		
		starAnim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				star2.clearAnimation();
				star3.startAnimation(starAnim3);
				star3.setVisibility(View.VISIBLE);
			}
		});
		
		starAnim3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
                finished = true;
				star3.clearAnimation();
				
				nextButton.setEnabled(true);
				restartButton.setEnabled(true);
				menuButton.setEnabled(true);
			}
		});	
	}
	
/**
 * Reads the row for sudokuId, sets the game number, builds the Sudoku from the puzzle string in
 * column 2 and copies its digits into puzzleValues. A row whose column 3 holds playing also gets
 * its saved cells from column 4 and its time from column 5. Returns null when no row matches.
 */
private Sudoku loadPuzzle() {
    	
		Sudoku openPuzzle = null;
    	SQLiteDatabase db = new SudokuDbHelper(this, "sudokus", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM sudokus WHERE id=?", new String[]{sudokuId});

		if (c.moveToFirst()) {
			// Number within the difficulty: the id minus 100 per lower difficulty. For example, id
			// 205 at difficulty "3" shows #5/100.
			gameNumberText.setText("#"+String.valueOf(c.getInt(0)-(Integer.valueOf(difficulty)-1)*100)+"/100");
			
			openPuzzle = new Sudoku();
			openPuzzle.setBoard(Board.parse(c.getString(2)));
			
			// One digit per cell of the stored puzzle string
			puzzleValues = new int[81];
			// The stored string must be 81 decimal digit characters: the array has 81 slots and
			// each character is parsed as one digit.
			for(int i = 0; i < c.getString(2).length(); i++) {
				puzzleValues[i] = Integer.valueOf(String.valueOf(c.getString(2).charAt(i)));
			}

			// Restore a game left in progress
			if (c.getString(3).equals("playing")) {
				restoreSavedCells(openPuzzle, c.getString(4), c.getInt(5));
			}
		}
		c.close();
		db.close();
		
		return openPuzzle;
    }

	/**
	 * Applies saved cells keyed by row and column digits, as saveProgress writes them: "34" is row
	 * 3, column 4. A value with "[" is a note list whose digit characters are toggled one by one,
	 * so "[1, 2]" toggles 1 and 2. Any other value is parsed as a number and set only on editable
	 * cells, leaving given cells alone. The saved time goes to savedElapsed for onCreate.
	 */
	private void restoreSavedCells(Sudoku sudoku, String savedCellsJson, int savedElapsedTime){
		JSONObject jData = null;
			try {
				jData = new JSONObject(savedCellsJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		Cell[][] boardCells = sudoku.getBoard().getGrid();
		for (int i = 0; i < 9; i++ ){
			for (int j = 0; j < 9; j++){
                Cell cell = boardCells[i][j];
				String stringEntry = null;
				try {
					stringEntry = jData.getString(String.valueOf(i) + String.valueOf(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (stringEntry.contains("[")) {
					// Notes are saved as a list such as [1, 2]
					for(int z = 0; z < stringEntry.length(); z ++)
						if(!String.valueOf(stringEntry.charAt(z)).equals("[") && !String.valueOf(stringEntry.charAt(z)).equals(",") && !String.valueOf(stringEntry.charAt(z)).equals("]") && !String.valueOf(stringEntry.charAt(z)).equals(" ")) {
							sudoku.setCellNote(cell, cell.getNotes().toggle(Integer.valueOf(String.valueOf(stringEntry.charAt(z)))));
						}
				} else {
					if(cell.isEditable()){
                        cell.setValue(Integer.valueOf(stringEntry));
					} 
				}
			}
		}
		savedElapsed = String.valueOf(savedElapsedTime);
    }
    
    /**
     * Writes the board and clock to this row and marks it playing. Each cell is saved under its
     * row and column digits, as its value, or as the note set's string form when it has notes.
     * pausedAt must hold the instant the clock froze: base minus pausedAt is the negative elapsed
     * time, so base 10000 and pausedAt 100000 store -90000.
     */
    private void saveProgress() {
		long negativeElapsed = timer.getBase() - pausedAt;
		JSONObject jData = new JSONObject();
		Cell[][] boardCells = board.getCells().getGrid();
		for (int i = 0; i < 9; i++ ){
			for (int j = 0; j < 9; j++){
				Cell cell = boardCells[i][j];
				Set<Integer> notes = cell.getNotes().getValues();
				if (notes.isEmpty()){
					try {
						jData.put(String.valueOf(i) + String.valueOf(j), cell.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}  else {
					try {
						jData.put(String.valueOf(i) + String.valueOf(j), String.valueOf(notes));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					
			}
		}
		
		String jsonData = jData.toString();
		SQLiteDatabase db = new SudokuDbHelper(this, "sudokus", null, 1).getWritableDatabase();
		db.execSQL("UPDATE sudokus SET estado='playing',data_juego_empezado=?,tiempo_empezado=? WHERE id=?",
				new Object[]{jsonData, String.valueOf(negativeElapsed), sudokuId});
		db.close();
    }

	/**
	 * Gives each cell its converted solution in row-major order, so cell (i, j) takes
	 * solutions[i*9+j]. The array from PuzzleConverter.convert must hold at least 81 entries.
	 */
	private void applySolutions(){
		// Stores each cell's solution
		int[] solutions = PuzzleConverter.convert(puzzleValues);
		int solutionIndex = 0;
		Cell[][] boardCells = board.getCells().getGrid();
		for (int i = 0; i < 9; i++ ){
			for (int j = 0; j < 9; j++){
                Cell cell = boardCells[i][j];
				cell.setSolution(solutions[solutionIndex]);
				solutionIndex ++;
			}
		}
		
	}

	/**
	 * Has the public void method(View) signature that a layout onClick attribute requires. It
	 * freezes the clock at pausedAt, disables the tool buttons and slides the game out; when the
	 * slide ends the pause panel slides in. ResumeRunnable enables the tools again.
	 */
	public void PauseSelected(View view){
		pauseButton.setEnabled(false);
 		checkAnswersButton.setEnabled(false);
		reloadButton.setEnabled(false);
		eraserButton.setEnabled(false);
		hintButton.setEnabled(false);
		
		if(soundOn){
			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}  
				});
			}
		}
		
		paused = true;	
		// Recorded before the clock stops. ResumeRunnable, the exit dialog's "no" answer and
		// saveProgress all measure from this instant.
		pausedAt = SystemClock.elapsedRealtime();

		timer.stop(); 
		gameLayout.startAnimation(exitLeftAnim);
		exitLeftAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				gameLayout.setVisibility(View.GONE); 
				pauseLayout.setVisibility(View.VISIBLE);
				pauseLayout.startAnimation(enterLeftAnim);
				resumeButton.setBackgroundResource(R.drawable.tabla_madera);
			}
		});	
	}
	
	/**
	 * Asks before restarting. "Yes" restores the difficulty's allowance and images, resets the
	 * model and starts the clock from 0:00; "no" only re-enables the tools. The tools stay
	 * disabled while the dialog is open.
	 */
	public void ReloadSelected(View view){
		pauseButton.setEnabled(false);
 		checkAnswersButton.setEnabled(false);
		reloadButton.setEnabled(false);
		eraserButton.setEnabled(false);
		hintButton.setEnabled(false);
		if(soundOn){
			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
			if (mp != null) {
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}  
				});
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.msg_reiniciar_partida))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Difficulty "1" also sets the three-use images here, which a new game
		        	   // takes from the layout instead.
		        	   if (difficulty.equals("1")){
							hintsLeft = 3;
							checksLeft = 3;
							hintButton.setBackgroundResource(R.drawable.bombilla3);
							checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer3);
						} else if (difficulty.equals("2")){
							hintsLeft = 2;
							checksLeft = 2;
							hintButton.setBackgroundResource(R.drawable.bombilla2);
							checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer2);
						} else if (difficulty.equals("3")){
							hintsLeft = 1;
							checksLeft = 1;
							hintButton.setBackgroundResource(R.drawable.bombilla1);
							checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer1);
						} else if (difficulty.equals("4")){
							hintsLeft = 0;
							checksLeft = 0;
							hintButton.setBackgroundResource(R.drawable.bombilla);
							checkAnswersButton.setBackgroundResource(R.drawable.btn_check_answers_disabled);
						}
	            	   
		        		// After puzzle.reset, a fresh base makes the clock read 0:00. pausedAt is
		        		// cleared because no freeze is pending.
		        		puzzle.reset();
		        		timer.stop();

		        		pausedAt = 0;
		        		timer.setBase(SystemClock.elapsedRealtime());
		        		timer.start();
		        		
		        		pauseButton.setEnabled(true);
		    	 		checkAnswersButton.setEnabled(true);
		    			reloadButton.setEnabled(true);
			    		eraserButton.setEnabled(true);
			    		hintButton.setEnabled(true);
		           }
		       })
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   pauseButton.setEnabled(true);
			    	   checkAnswersButton.setEnabled(true);
			    	   reloadButton.setEnabled(true);
			    	   eraserButton.setEnabled(true);
			    	   hintButton.setEnabled(true);
		           		dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Does nothing once checksLeft is 0, so at difficulty "4" the button has no effect. On "yes"
	 * board.markErrors runs and one check is used, and the image shows how many remain.
	 */
	public void checkAnswers(View view) {
		if (checksLeft > 0) {
			pauseButton.setEnabled(false);
	 		checkAnswersButton.setEnabled(false);
			reloadButton.setEnabled(false);
			eraserButton.setEnabled(false);
			hintButton.setEnabled(false);
			
			if(soundOn){
				MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.stop();
							mp.release();
						}  
					});
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.msg_comprobar_errores))
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
		            	   board.markErrors();
		            	   checksLeft --;
		            	   if(checksLeft == 2) {
		            		   checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer2);
	    					} else if(checksLeft == 1) {
	    						checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer1);
	    					} else {
	    						checkAnswersButton.setBackgroundResource(R.drawable.btn_check_answers_disabled);
	    					}
		            	   
			        	   pauseButton.setEnabled(true);
				    	   checkAnswersButton.setEnabled(true);
				    	   reloadButton.setEnabled(true);
				    	   eraserButton.setEnabled(true);
				    	   hintButton.setEnabled(true);
			           }
			       })
			       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   pauseButton.setEnabled(true);
				    	   checkAnswersButton.setEnabled(true);
				    	   reloadButton.setEnabled(true);
				    	   eraserButton.setEnabled(true);
				    	   hintButton.setEnabled(true);
			           		dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Finds and sizes the score panel's views and sets up touch handling for the next, menu and
	 * restart buttons. nextButton, restartButton and menuButton must already be found, as onCreate
	 * does just before calling this.
	 */
	private void setupScorePanel(){
		scoreLayout = (RelativeLayout) findViewById(R.id.rlPanelPuntuaciones);
		scoreBackgroundLayout = (RelativeLayout) findViewById(R.id.rlFondoPuntuaciones);
		scoreBackgroundLayout.getLayoutParams().width = (int) (screenWidth * 0.85); 
		// For a 1080 by 1920 screen the background is 918 by 853 px, with a top margin of 76 px.
		scoreBackgroundLayout.getLayoutParams().height = (int) (screenHeight/2.25);
		RelativeLayout.LayoutParams paramsFondoPunt = (RelativeLayout.LayoutParams) scoreBackgroundLayout.getLayoutParams();
		paramsFondoPunt.setMargins(0, screenHeight/25, 0, 0);
		scoreBackgroundLayout.setLayoutParams(paramsFondoPunt);
		
		scoreDataLayout = (RelativeLayout) findViewById(R.id.rlDatosPuntJuego);    
		scoreDataLayout.getLayoutParams().width = (int) (screenWidth * 0.7);
		RelativeLayout.LayoutParams paramsDatosPunt = (RelativeLayout.LayoutParams) scoreDataLayout.getLayoutParams();
		paramsDatosPunt.setMargins(0, screenHeight/80, 0, 0);
		scoreDataLayout.setLayoutParams(paramsDatosPunt);
		
		completedText = (TextView) findViewById(R.id.txtCompletado);
		completedText.setTypeface(textTypeface);
		RelativeLayout.LayoutParams paramsTxtCompletado = (RelativeLayout.LayoutParams) completedText.getLayoutParams();
		// Screens under 500 px tall get the smaller share of the height as the top margin: one
		// fortieth instead of one thirty-fifth.
		if(screenHeight < 500){
			paramsTxtCompletado.setMargins(0,  screenHeight/40, 0, 0);
		} else {
			paramsTxtCompletado.setMargins(0,  screenHeight/35, 0, 0);
		}
		completedText.setLayoutParams(paramsTxtCompletado);
		
		hintsLabel = (TextView) findViewById(R.id.Pistas);
		hintsLabel.setTypeface(textTypeface);
		hintsCountText = (TextView) findViewById(R.id.txtPistas);
		hintsCountText.setTypeface(textTypeface);
		checksLabel = (TextView) findViewById(R.id.Comprobaciones);
		checksLabel.setTypeface(textTypeface);
		checksCountText = (TextView) findViewById(R.id.txtComprobaciones);
		checksCountText.setTypeface(textTypeface);
		
		timeScoreLayout = (RelativeLayout) findViewById(R.id.rlTiempYPts);    
		timeScoreLayout.getLayoutParams().width = (int) (screenWidth * 0.55);
		RelativeLayout.LayoutParams paramsTiempYPts = (RelativeLayout.LayoutParams) timeScoreLayout.getLayoutParams();
		paramsTiempYPts.setMargins(0, screenHeight/80, 0, 0);
		timeScoreLayout.setLayoutParams(paramsTiempYPts);
		
		finalScoreLabel = (TextView) findViewById(R.id.PuntosFinal);
		finalScoreLabel.setTypeface(textTypeface);
		finalScoreText = (TextView) findViewById(R.id.txtPuntosFinal);
		finalScoreText.setTypeface(textTypeface);
		finalTimeLabel = (TextView) findViewById(R.id.TiempoFinal);
		finalTimeLabel.setTypeface(textTypeface);
		finalTimeText = (TextView) findViewById(R.id.txtTiempoFinal);
		finalTimeText.setTypeface(textTypeface);
		
		starsLayout = (LinearLayout) findViewById(R.id.llEstrellasPunt);
		starsLayout.getLayoutParams().width = (int) (screenWidth * 0.68);
		starsLayout.getLayoutParams().height = (int) (screenHeight*0.09);
		RelativeLayout.LayoutParams paramsEstrellasPunt = (RelativeLayout.LayoutParams) starsLayout.getLayoutParams();
		paramsEstrellasPunt.setMargins(0,0,0,screenHeight/25); 
		starsLayout.setLayoutParams(paramsEstrellasPunt);
		
		star1 = (ImageView) findViewById(R.id.imgEstrella1);
		star2 = (ImageView) findViewById(R.id.imgEstrella2);
		star3 = (ImageView) findViewById(R.id.imgEstrella3);
		
		nextButton.setTypeface(textTypeface);
		nextButton.getLayoutParams().width = (int) (screenWidth * 0.6);
		nextButton.getLayoutParams().height = screenHeight/11;
		// setRotation is guarded against NoSuchMethodError, so on a runtime without it the button
		// is simply left untilted.
		try {
			nextButton.setRotation(1.0f);
		} catch (NoSuchMethodError e){
			
		}
		nextButton.setEnabled(true);
		// Hit-tests raw screen coordinates against the button's on-screen rectangle, and events
		// outside do nothing. Inside, ACTION_DOWN starts the zoom and ACTION_UP disables all three
		// end buttons, plays the click and runs NextLevelRunnable 200 ms later. Returning false
		// leaves the event to the button's own handling.
		nextButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int location[] = new int[2];
				nextButton.getLocationOnScreen(location);
				//Right margin
				float maxRight = location[0] + nextButton.getWidth() ;
				//Botton margin
				float maxBottom = location[1] + nextButton.getHeight() ;
				if(event.getRawX() < location[0] || event.getRawX() > maxRight || event.getRawY() < location[1] || event.getRawY() > maxBottom){
					// Outside the button
				} else {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						nextButton.startAnimation(zoomInAnim);
						break;
					case MotionEvent.ACTION_UP:
						nextButton.setEnabled(false);
						restartButton.setEnabled(false);
						menuButton.setEnabled(false);
						if(soundOn){
							MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
							if (mp != null) {
								mp.start();
								mp.setOnCompletionListener(new PlayerReleaseListener());
							}
						}
						nextButton.clearAnimation();
						restartButton.clearAnimation();
						menuButton.clearAnimation();
						new Handler().postDelayed(new NextLevelRunnable(), 200);
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_OUTSIDE:
						break;
					case MotionEvent.ACTION_BUTTON_PRESS:
						break;
					}
				}
				nextButton.clearAnimation();
                    return false;
				}
			class NextLevelRunnable implements Runnable {
			    @Override
			    public void run() {
			    	// Starts a new GameActivity for the next id and finishes this one. Example: id
			    	// 205 at difficulty "3" gives 5 + 1 + 200 = 206.
			    	Intent gameIntent = new Intent(getApplicationContext(), GameActivity.class);
					// The next puzzle is the row with the following id at the same difficulty; after
					// its last, #100, the first one of the difficulty.
					gameIntent.putExtra("id_sudoku", String.valueOf(Integer.valueOf(sudokuId)%100+1+(Integer.valueOf(difficulty)-1)*100));
					gameIntent.putExtra("dificultad", difficulty);
					startActivity(gameIntent);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			    }
			}
			class PlayerReleaseListener implements OnCompletionListener {
				   @Override
				   public void onCompletion(MediaPlayer player) {
				       player.stop();
				       player.release();
				   }

			}
		});
		
		menuButton.setTypeface(textTypeface);
		menuButton.setEnabled(true);
		menuButton.getLayoutParams().width = (int) (screenWidth * 0.6);
		menuButton.getLayoutParams().height = screenHeight/11;
		try {
			menuButton.setRotation(2.5f);
		} catch (NoSuchMethodError e){
			
		}
		
		// Same hit test and actions as the next button, except that the action finishes the
		// activity through ExitRunnable.
		menuButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				    // When an interstitial is ready as the finger lifts, it is shown first and the
				    // menu action is evaluated only when it closes, using a copy of this touch
				    // event. Otherwise the action is evaluated at once.
				    if(interstitialAd != null && interstitialAd.isLoaded() && event.getAction() == MotionEvent.ACTION_UP){
						// MotionEvent.obtain copies the event, because the framework may reuse the
						// original after onTouch returns. The copy is hit-tested against the
						// button's position when the ad closes and then recycled.
						final MotionEvent released = MotionEvent.obtain(event);
						interstitialAd.setAdListener(new AdListener() {
				    	   @Override
				    	   public void onAdLoaded() {
				    		   super.onAdLoaded();
				    	   }
				    	   @Override
				    	   public void onAdOpened() {
				    		   super.onAdOpened();
				    	   }
				    	   @Override
				    	   public void onAdLeftApplication() {
				    		   super.onAdLeftApplication();
				    	   }
				    	   @Override
				    	   public void onAdFailedToLoad(int errorCode) {
				    		   super.onAdFailedToLoad(errorCode);
				    	   }
				    	   @Override
				    	   public void onAdClosed() {
				    		   loadInterstitialAd();
                               int location[] = new int[2];
                               menuButton.getLocationOnScreen(location);
                               //Right margin
                               float maxRight = location[0] + menuButton.getWidth();
                               //Botton margin
                               float maxBottom = location[1] + menuButton.getHeight();
                               if(released.getRawX() < location[0] || released.getRawX() > maxRight || released.getRawY() < location[1] || released.getRawY() > maxBottom){
                                   // Outside the button
                               } else {
                                   switch(released.getAction()){
                                       case MotionEvent.ACTION_DOWN:
                                           menuButton.startAnimation(zoomInAnim);
                                           break;
                                       case MotionEvent.ACTION_UP:
                                           nextButton.setEnabled(false);
                                           restartButton.setEnabled(false);
                                           menuButton.setEnabled(false);
                                           if(soundOn){
                                               MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
                                               if (mp != null) {
                                                   mp.start();
                                                   mp.setOnCompletionListener(new PlayerReleaseListener());
                                               }
                                           }
                                           nextButton.clearAnimation();
                                           restartButton.clearAnimation();
                                           menuButton.clearAnimation();
                                           new Handler().postDelayed(new ExitRunnable(), 200);
                                           break;
                                       case MotionEvent.ACTION_CANCEL:
                                           break;
                                       case MotionEvent.ACTION_MOVE:
                                           break;
                                       case MotionEvent.ACTION_OUTSIDE:
                                           break;
                                       case MotionEvent.ACTION_BUTTON_PRESS:
                                           break;
                                   }
                               }
                               menuButton.clearAnimation();
                               released.recycle();
                               super.onAdClosed();
				    	   }
				       });

					    interstitialAd.show();
					 } else {
						int location[] = new int[2];
						menuButton.getLocationOnScreen(location);
						//Right margin
						float maxRight = location[0] + menuButton.getWidth() ;
						//Botton margin
						float maxBottom = location[1] + menuButton.getHeight() ;
						if(event.getRawX() < location[0] || event.getRawX() > maxRight || event.getRawY() < location[1] || event.getRawY() > maxBottom){
							// Outside the button
						} else {
							switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								menuButton.startAnimation(zoomInAnim);
								break;
							case MotionEvent.ACTION_UP:
								nextButton.setEnabled(false);
								restartButton.setEnabled(false);
								menuButton.setEnabled(false);
								if(soundOn){
									MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
									if (mp != null) {
										mp.start();
										mp.setOnCompletionListener(new PlayerReleaseListener());
									}
								}
								nextButton.clearAnimation();
								restartButton.clearAnimation();
								menuButton.clearAnimation();
								new Handler().postDelayed(new ExitRunnable(), 200);
								break;
							case MotionEvent.ACTION_CANCEL:
								break;
							case MotionEvent.ACTION_MOVE:
								break;
							case MotionEvent.ACTION_OUTSIDE:
								break;
							case MotionEvent.ACTION_BUTTON_PRESS:
								break;
							}
						}
						menuButton.clearAnimation();
						
				     }
			return false;
			}
			// Clears lista_actualizada and commits before finishing; onBackPressed clears the same
			// flag on each of its exits.
			class ExitRunnable implements Runnable {
			    @Override
			    public void run() {
			    	SharedPreferences.Editor editor = prefs.edit();
    				editor.putBoolean("lista_actualizada", false);
    				editor.commit();
			    	finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			    }
			}
			class PlayerReleaseListener implements OnCompletionListener {
				   @Override
				   public void onCompletion(MediaPlayer player) {
				       player.stop();
				       player.release();
				   }
			}
		});
		
		restartButton.setTypeface(textTypeface);	
		restartButton.getLayoutParams().width = (int) (screenWidth * 0.6);
		restartButton.getLayoutParams().height = screenHeight/11;
		try {			
			restartButton.setRotation(-3.0f);
		} catch (NoSuchMethodError e){
			
		}
		restartButton.setEnabled(true);
		// Same hit test and actions as the next button, except that the action opens the restart
		// dialog through RestartRunnable.
		restartButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int location[] = new int[2];
				restartButton.getLocationOnScreen(location);
				//Right margin
				float maxRight = location[0] + restartButton.getWidth() ;
				//Botton margin
				float maxBottom = location[1] + restartButton.getHeight() ;
				if(event.getRawX() < location[0] || event.getRawX() > maxRight || event.getRawY() < location[1] || event.getRawY() > maxBottom){
					// Outside the button
				} else {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						restartButton.startAnimation(zoomInAnim);
						break;
					case MotionEvent.ACTION_UP:
						nextButton.setEnabled(false);
						restartButton.setEnabled(false);
						menuButton.setEnabled(false);
						if(soundOn){
							MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
							if (mp != null) {
								mp.start();
								mp.setOnCompletionListener(new PlayerReleaseListener());
							}
						}
						nextButton.clearAnimation();
						restartButton.clearAnimation();
						menuButton.clearAnimation();
						new Handler().postDelayed(new RestartRunnable(), 200);
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_OUTSIDE:
						break;
					case MotionEvent.ACTION_BUTTON_PRESS:
						break;
					}
				}
				restartButton.clearAnimation();
				return false;
			}
			class RestartRunnable implements Runnable {
			    @Override
			    public void run() {
			    	// Asks whether to replay the finished puzzle. The end buttons stay disabled
			    	// until either answer enables them again.
			    	AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
					builder.setMessage(getString(R.string.msg_reiniciar_tras_acabar_partida))
					       .setCancelable(false)
					       .setPositiveButton(getString(R.string.si), new RestartConfirmListener())
					       .setNegativeButton(getString(R.string.no), new RestartCancelListener());
					AlertDialog alert = builder.create();
					alert.show();
			    	
			    }
			    /**
			     * Returns from the score panel to a fresh game of the same puzzle. It restores the
			     * difficulty's allowance, resets the model, shows the game layout and makes the
			     * board editable. It then re-enables digit and tool buttons, reapplies the timer
			     * preference, hides the stars and restarts the clock from 0:00.
			     */
			    class RestartConfirmListener implements DialogInterface.OnClickListener {
			    	   public void onClick(DialogInterface dialog, int id) {
			    		   
			    		   if (difficulty.equals("1")){
			    			   hintsLeft = 3;
			    			   checksLeft = 3;
			    			   hintButton.setBackgroundResource(R.drawable.bombilla3);
			    			   checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer3);
			    		   } else if (difficulty.equals("2")){
		    				   hintsLeft = 2;
		    				   checksLeft = 2;
			    			   hintButton.setBackgroundResource(R.drawable.bombilla2);
			    			   checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer2);
			    		   } else if (difficulty.equals("3")){
		    				   hintsLeft = 1;
		    				   checksLeft = 1;
			    			   hintButton.setBackgroundResource(R.drawable.bombilla1);
			    			   checkAnswersButton.setBackgroundResource(R.drawable.custom_pressed_answer1);
			    		   } else if (difficulty.equals("4")){
		    				   hintsLeft = 0;
		    				   checksLeft = 0;
			    			   hintButton.setBackgroundResource(R.drawable.bombilla);
			    			   checkAnswersButton.setBackgroundResource(R.drawable.btn_check_answers_disabled);
			    		   }

			    		   puzzle.reset();
			    		   
			    		   pausedAt = 0;
			   			
	 						gameLayout.setVisibility(View.VISIBLE);
	 						scoreLayout.clearAnimation();
	 						scoreLayout.setVisibility(View.GONE);
	 						
	 						board.setReadOnly(false);
			   				// Digit buttons are looked up by the names btn1 to btn9 through
			   				// getIdentifier; these are the same ids the digitButton fields hold.
			   				for( int buttonIter = 1; buttonIter < 10; buttonIter++ ) {
			   					Button digitButton = (Button) findViewById(getResources() .getIdentifier("btn"+buttonIter, "id", getPackageName()) );
			   					digitButton.setEnabled(true);
			   				}
			   				pauseButton.setEnabled(true);
			   				checkAnswersButton.setEnabled(true);
			    			reloadButton.setEnabled(true);
				    		eraserButton.setEnabled(true);
				    		hintButton.setEnabled(true);
				    		
				    		if(prefs.getBoolean("mostr_tiempo", true)) {
				    			timer.setVisibility(View.VISIBLE);
				    		} else {
				    			timer.setVisibility(View.INVISIBLE);
				    		}
				    		
				    		star1.setVisibility(View.INVISIBLE);
				    		star2.setVisibility(View.INVISIBLE);
				    		star3.setVisibility(View.INVISIBLE);
				    		
				    		nextButton.setEnabled(false);
					   		restartButton.setEnabled(false);
					   		menuButton.setEnabled(false);
				    		
				    		// Clearing finished and readOnly lets onPause auto-pause again and
				    		// makes onBackPressed ask before leaving.
				    		finished = false;
	 						readOnly = false;
	 						
	 						timer.setBase(SystemClock.elapsedRealtime());
	    		        	timer.start();
	 						
	 						nextButton.setEnabled(true);
							restartButton.setEnabled(true);
							menuButton.setEnabled(true);
			           }
			       }
			    /**
			     * Leaves the score panel as it is and only re-enables the three end buttons.
			     */
			    class RestartCancelListener implements DialogInterface.OnClickListener {
			    	   public void onClick(DialogInterface dialog, int id) {
			    		   	nextButton.setEnabled(true);
							restartButton.setEnabled(true);
							menuButton.setEnabled(true);
			           		dialog.cancel();
			           }
			       }
			}
			class PlayerReleaseListener implements OnCompletionListener {
				   @Override
				   public void onCompletion(MediaPlayer player) {
				       player.stop();
				       player.release();
				   }
			}
		});
		
		
		//Casting from float to integer, if it's a problem use Math.round()
		int shadowSize = (int)(nextButton.getTextSize() * 0.06); 
		nextButton.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		restartButton.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		menuButton.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
	}
	
	/**
	 * Finds the game and pause layouts and sets up the resume button, five option checkboxes, and
	 * the sound, music and song buttons. Every option reads and writes default shared preferences
	 * and applies the change to the board, the timer or the music service at once.
	 */
	private void setupPausePanel(){
		gameLayout = (RelativeLayout) findViewById(R.id.rlJuego);
		pauseLayout = (RelativeLayout) findViewById(R.id.rlPause);
		resumeButton = (Button) findViewById(R.id.btnResume);
		resumeButton.setTypeface(textTypeface);
		resumeButton.getLayoutParams().width = (int) (screenWidth * 0.65); 
		resumeButton.getLayoutParams().height = screenHeight/9;
		RelativeLayout.LayoutParams resumeButtonRL = (RelativeLayout.LayoutParams) resumeButton.getLayoutParams();
		resumeButtonRL.setMargins(0, screenHeight/12, 0, 0); 
		resumeButton.setLayoutParams(resumeButtonRL);
		
		try {
			resumeButton.setRotation(1.0f);
		} catch (NoSuchMethodError e){
			
		}
		resumeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event that reaches this listener starts a new interstitial load and
                // replaces interstitialAd.
                loadInterstitialAd();
                int location[] = new int[2];
                resumeButton.getLocationOnScreen(location);
                //Right margin
                float maxRight = location[0] + resumeButton.getWidth();
                //Botton margin
                float maxBottom = location[1] + resumeButton.getHeight() ;
                // Same hit test as the end buttons: ACTION_DOWN starts the zoom, and ACTION_UP
                // plays the click, disables the button and runs ResumeRunnable 200 ms later.
                if(event.getRawX() < location[0] || event.getRawX() > maxRight || event.getRawY() < location[1] || event.getRawY() > maxBottom){
                    // Outside the button
                } else {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            resumeButton.startAnimation(zoomInAnim);
                            break;
                        case MotionEvent.ACTION_UP:
                            if(soundOn){
                                MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.select);
                                if (mp != null) {
                                    mp.start();
                                    mp.setOnCompletionListener(new PlayerReleaseListener());
                                }
                            }

                            resumeButton.clearAnimation();
                            resumeButton.setEnabled(false);
                            new Handler().postDelayed(new ResumeRunnable(), 200);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_OUTSIDE:
                            break;
                        case MotionEvent.ACTION_BUTTON_PRESS:
                            break;
                    }
                }
                resumeButton.clearAnimation();
                return false;
            }
            // Swaps the pause panel for the game layout, shifts the clock past the paused span,
            // clears paused and re-enables the resume and tool buttons.
            class ResumeRunnable implements Runnable {
                @Override
                public void run() {
                    gameLayout.clearAnimation();
                    pauseLayout.startAnimation(exitLeftAnim);
                    pauseLayout.setVisibility(View.GONE);
                    pauseLayout.clearAnimation();
                    gameLayout.setVisibility(View.VISIBLE);
                    gameLayout.startAnimation(enterLeftAnim);
                    // Example: base 1000 and paused at 61000, so 1:00 is shown; resumed at 91000.
                    // The base becomes 31000 and the clock still reads 1:00.
                    timer.setBase(timer.getBase() + SystemClock.elapsedRealtime() - pausedAt);
                    timer.start();

                    paused = false;

                    resumeButton.setEnabled(true);
                    pauseButton.setEnabled(true);
                    checkAnswersButton.setEnabled(true);
                    reloadButton.setEnabled(true);
                    eraserButton.setEnabled(true);
                    hintButton.setEnabled(true);
                }
            }
            class PlayerReleaseListener implements OnCompletionListener {
                   @Override
                   public void onCompletion(MediaPlayer player) {
                       player.stop();
                       player.release();
                   }

            }
        });
		
		LinearLayout optionsLayout = (LinearLayout) findViewById(R.id.llOpciones);
		optionsLayout.getLayoutParams().width = (int) (screenWidth * 0.9); 
		RelativeLayout.LayoutParams paramsOpcPausa = (RelativeLayout.LayoutParams) optionsLayout.getLayoutParams();
		paramsOpcPausa.setMargins(0, screenHeight/20, 0, 0);
		optionsLayout.setLayoutParams(paramsOpcPausa);

		TextView opciones_texto1 = (TextView) findViewById(R.id.txtOpc1);
		opciones_texto1.setTypeface(textTypeface);
		TextView opciones_texto2 = (TextView) findViewById(R.id.txtOpc2);
		opciones_texto2.setTypeface(textTypeface);
		TextView opciones_texto3 = (TextView) findViewById(R.id.txtOpc3);
		opciones_texto3.setTypeface(textTypeface);
		TextView opciones_texto4 = (TextView) findViewById(R.id.txtOpc4);
		opciones_texto4.setTypeface(textTypeface);
		TextView opciones_texto5 = (TextView) findViewById(R.id.txtOpc5);
		opciones_texto5.setTypeface(textTypeface);
		
		// Option texts are 25 sp above 6 inches and 14 sp on smaller screens under 850 px tall;
		// other screens keep the layout size.
		if(screenDiagonal > 6){
			opciones_texto1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			opciones_texto2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			opciones_texto3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			opciones_texto4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			opciones_texto5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		} else {
			if (screenHeight < 850){ 
				opciones_texto1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				opciones_texto2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				opciones_texto3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				opciones_texto4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				opciones_texto5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
		
		final Button btnCheckmark = (Button) findViewById(R.id.check1);
		// Checkboxes are square, one twelfth of the screen width: 90 px on a 1080 px wide screen.
		btnCheckmark.getLayoutParams().width = screenWidth/12; 
		btnCheckmark.getLayoutParams().height = screenWidth/12; 
		if(prefs.getBoolean("col_fila_colum", true)){
			btnCheckmark.setBackgroundResource(R.drawable.checkbox_checked);
			board.setMarcarFilaYColumna(true);
		} else {
			btnCheckmark.setBackgroundResource(R.drawable.checkbox);
			board.setMarcarFilaYColumna(false);
		}
		btnCheckmark.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(soundOn){
        			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.gota);
        			if (mp != null) {
        				mp.start();
        				mp.setOnCompletionListener(new PlayerReleaseListener());
        			}
				}

				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
				// Reads the stored preference, flips it, commits and applies it to the board. The
				// image and the board therefore follow the preference rather than a local flag,
				// and the other checkboxes work the same way.
				if(prefs.getBoolean("col_fila_colum", true)){
					btnCheckmark.setBackgroundResource(R.drawable.checkbox);
					editor.putBoolean("col_fila_colum", false);
					editor.commit();
					board.setMarcarFilaYColumna(false);
				} else {
					btnCheckmark.setBackgroundResource(R.drawable.checkbox_checked);
					editor.putBoolean("col_fila_colum", true);
					editor.commit();
					board.setMarcarFilaYColumna(true);
				}
			}
			
			class PlayerReleaseListener implements OnCompletionListener {
				public void onCompletion(MediaPlayer player) {
					player.stop();
					player.release();
				}
			}
		});
		
		final Button btnCheckmark2 = (Button) findViewById(R.id.check2);
		btnCheckmark2.getLayoutParams().width = screenWidth/12; 
		btnCheckmark2.getLayoutParams().height = screenWidth/12; 
		if(prefs.getBoolean("col_numeros", true)){
			btnCheckmark2.setBackgroundResource(R.drawable.checkbox_checked);
			board.setColorearNumeros(true);
		} else {
			btnCheckmark2.setBackgroundResource(R.drawable.checkbox);
			board.setColorearNumeros(false);
		}
		btnCheckmark2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(soundOn){
        			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.gota);
        			if (mp != null) {
        				mp.start();
        				mp.setOnCompletionListener(new PlayerReleaseListener());
        			}
				}

				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
				if(prefs.getBoolean("col_numeros", true)){
					btnCheckmark2.setBackgroundResource(R.drawable.checkbox);
					editor.putBoolean("col_numeros", false);
					editor.commit();
					board.setColorearNumeros(false);
				} else {
					btnCheckmark2.setBackgroundResource(R.drawable.checkbox_checked);
					editor.putBoolean("col_numeros", true);
					editor.commit();
					board.setColorearNumeros(true);
				}
			}
			
			class PlayerReleaseListener implements OnCompletionListener {
				   @Override
				   public void onCompletion(MediaPlayer player) {
				       player.stop();
				       player.release();
				   }
			}
		});
		
		final Button btnCheckmark3 = (Button) findViewById(R.id.check3);
		btnCheckmark3.getLayoutParams().width = screenWidth/12; 
		btnCheckmark3.getLayoutParams().height = screenWidth/12; 
		// col_celd_inic only changes the stored preference and the checkbox image; no code in this
		// class applies it to the board.
		if(prefs.getBoolean("col_celd_inic", true)){
			btnCheckmark3.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			btnCheckmark3.setBackgroundResource(R.drawable.checkbox);
		}
		btnCheckmark3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(soundOn){
        			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.gota);
        			if (mp != null) {
        				mp.start();
        				mp.setOnCompletionListener(new PlayerReleaseListener());
        			}
				}

				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
				if(prefs.getBoolean("col_celd_inic", true)){
					btnCheckmark3.setBackgroundResource(R.drawable.checkbox);
					editor.putBoolean("col_celd_inic", false);
					editor.commit();
				} else {
					btnCheckmark3.setBackgroundResource(R.drawable.checkbox_checked);
					editor.putBoolean("col_celd_inic", true);
					editor.commit();
				}
			}
			
			class PlayerReleaseListener implements OnCompletionListener {
				   @Override
				   public void onCompletion(MediaPlayer player) {
				       player.stop();
				       player.release();
				   }

			}
		});
		
		final Button btnCheckmark4 = (Button) findViewById(R.id.check4);
		btnCheckmark4.getLayoutParams().width = screenWidth/12; 
		btnCheckmark4.getLayoutParams().height = screenWidth/12; 
		if(prefs.getBoolean("casillas_erroneas", true)){
			btnCheckmark4.setBackgroundResource(R.drawable.checkbox_checked);
			board.setMarcarCasillasErroneas(true);
		} else {
			btnCheckmark4.setBackgroundResource(R.drawable.checkbox);
			board.setMarcarCasillasErroneas(false);
		}
		btnCheckmark4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(soundOn){
        			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.gota);
        			if (mp != null) {
        				mp.start();
        				mp.setOnCompletionListener(new PlayerReleaseListener());
        			}
				}

				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
				if(prefs.getBoolean("casillas_erroneas", true)){
					btnCheckmark4.setBackgroundResource(R.drawable.checkbox);
					editor.putBoolean("casillas_erroneas", false);
					editor.commit();
					board.setMarcarCasillasErroneas(false);
				} else {
					btnCheckmark4.setBackgroundResource(R.drawable.checkbox_checked);
					editor.putBoolean("casillas_erroneas", true);
					editor.commit();
					board.setMarcarCasillasErroneas(true);
				}
			}
			
			class PlayerReleaseListener implements OnCompletionListener {
				   @Override
				   public void onCompletion(MediaPlayer player) {
				       player.stop();
				       player.release();
				   }

			}
		});
		
		final Button btnCheckmark5 = (Button) findViewById(R.id.check5);
		btnCheckmark5.getLayoutParams().width = screenWidth/12; 
		btnCheckmark5.getLayoutParams().height = screenWidth/12; 
		if(prefs.getBoolean("mostr_tiempo", true)){
			btnCheckmark5.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			btnCheckmark5.setBackgroundResource(R.drawable.checkbox);
		}
		btnCheckmark5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(soundOn){
        			MediaPlayer mp = MediaPlayer.create(GameActivity.this, R.raw.gota);
        			if (mp != null) {
        				mp.start();
        				mp.setOnCompletionListener(new PlayerReleaseListener());
        			}
				}

				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
				// This option also shows or hides the chronometer at once; the clock keeps running
				// either way.
				if(prefs.getBoolean("mostr_tiempo", true)){
					btnCheckmark5.setBackgroundResource(R.drawable.checkbox);
					timer.setVisibility(View.INVISIBLE);
					editor.putBoolean("mostr_tiempo", false);
					editor.commit();
				} else {
					btnCheckmark5.setBackgroundResource(R.drawable.checkbox_checked);
					timer.setVisibility(View.VISIBLE);
					editor.putBoolean("mostr_tiempo", true);
					editor.commit();
				}
			}
			class PlayerReleaseListener implements OnCompletionListener {
				   @Override
				   public void onCompletion(MediaPlayer player) {
				       player.stop();
				       player.release();
				   }
			}
		});
		
		// Runs after the preference-based setup, so these forced settings win. Difficulty "4"
		// turns off three aids, "3" two and "2" one, and their checkboxes are greyed and disabled.
		// The stored preferences are left unchanged.
		if (difficulty.equals("4")){
			board.setMarcarFilaYColumna(false);
			board.setMarcarCasillasErroneas(false);
			board.setColorearNumeros(false);
			btnCheckmark.setBackgroundResource(R.drawable.checkbox_disabled);
			btnCheckmark2.setBackgroundResource(R.drawable.checkbox_disabled);
			btnCheckmark4.setBackgroundResource(R.drawable.checkbox_disabled);
			btnCheckmark.setEnabled(false);
			btnCheckmark2.setEnabled(false);
			btnCheckmark4.setEnabled(false);
		} else if (difficulty.equals("3")){
			board.setMarcarCasillasErroneas(false);
			board.setColorearNumeros(false);
			btnCheckmark2.setBackgroundResource(R.drawable.checkbox_disabled);
			btnCheckmark4.setBackgroundResource(R.drawable.checkbox_disabled);
			btnCheckmark2.setEnabled(false);
			btnCheckmark4.setEnabled(false);
		} else if (difficulty.equals("2")){
			board.setMarcarCasillasErroneas(false);
			btnCheckmark4.setBackgroundResource(R.drawable.checkbox_disabled);
			btnCheckmark4.setEnabled(false);
		} 
		
		final Button btnSonido = (Button) findViewById(R.id.btnSonido);
		btnSonido.getLayoutParams().width = screenWidth/8; 
		btnSonido.getLayoutParams().height = screenWidth/8; 
		if(prefs.getBoolean("sonido", true)){
			btnSonido.setBackgroundResource(R.drawable.custom_pressed_sonido);
		} else {
			btnSonido.setBackgroundResource(R.drawable.btn_sonido_disabled);
		}
		btnSonido.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
				// Also updates soundOn, which every sound effect in this class checks before
				// creating a player.
				if(prefs.getBoolean("sonido", true)){
					btnSonido.setBackgroundResource(R.drawable.btn_sonido_disabled);
					editor.putBoolean("sonido", false);
					editor.commit();
					soundOn = false;
				} else {
					btnSonido.setBackgroundResource(R.drawable.custom_pressed_sonido);
					editor.putBoolean("sonido", true);
					editor.commit();
					soundOn = true;
				}
			}
        });
		
		final Button btnAntCancion = (Button) findViewById(R.id.btnAntCancion);
		btnAntCancion.getLayoutParams().width = screenWidth/8; 
		btnAntCancion.getLayoutParams().height = screenWidth/12;
		btnAntCancion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles through 1 to 3, so the song before 1 is 3. The choice is saved and played
				// at once if the service is connected.
				songNumber--;
				if (songNumber < 1) {
					songNumber = 3;
				}
			   
				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
  				editor.putString("num_cancion", String.valueOf(songNumber));
  				editor.commit();
  				if (musicService != null) {
  					musicService.playSong(songNumber);
  				}
           }
       });
		
		final Button btnSigCancion = (Button) findViewById(R.id.btnSigCancion);
		btnSigCancion.getLayoutParams().width = screenWidth/8; 
		btnSigCancion.getLayoutParams().height = screenWidth/12;
		btnSigCancion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After 3 the next song is 1; it is saved and played like the previous song
				// button.
				songNumber++;
			    if (songNumber > 3) {
			    	songNumber = 1;
			    }
			   
			    //Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
  				editor.putString("num_cancion", String.valueOf(songNumber));
  				editor.commit();
  				if (musicService != null) {
  					musicService.playSong(songNumber);
  				}

           }
        });

		final Button btnMusica = (Button) findViewById(R.id.btnMusica);
		btnMusica.getLayoutParams().width = screenWidth/8; 
		btnMusica.getLayoutParams().height = screenWidth/8;
		if(prefs.getBoolean("musica", true)){
			btnMusica.setBackgroundResource(R.drawable.custom_pressed_musica);
			btnAntCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_ant);
			btnSigCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_sig);
		} else {
			btnMusica.setBackgroundResource(R.drawable.btn_musica_disabled);
			btnAntCancion.setBackgroundResource(R.drawable.btn_ant_cancion_disabled);
			btnSigCancion.setBackgroundResource(R.drawable.btn_sig_cancion_disabled);
			btnAntCancion.setEnabled(false);
			btnSigCancion.setEnabled(false);
		}
		btnMusica.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				//Shared Rreferences
				SharedPreferences.Editor editor = prefs.edit();
				
				// Turning music off releases the service's player and disables the song buttons.
				// Turning it on starts and binds the service when none is connected, and otherwise
				// restarts playback on the connected one.
				if(prefs.getBoolean("musica", true)){
					btnMusica.setBackgroundResource(R.drawable.btn_musica_disabled);
					btnAntCancion.setBackgroundResource(R.drawable.btn_ant_cancion_disabled);
					btnSigCancion.setBackgroundResource(R.drawable.btn_sig_cancion_disabled);
					btnAntCancion.setEnabled(false);
					btnSigCancion.setEnabled(false);
					editor.putBoolean("musica", false);
					editor.commit();
					if (musicService != null)musicService.releasePlayer();
				} else {
					btnMusica.setBackgroundResource(R.drawable.custom_pressed_musica);
					btnAntCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_ant);
					btnSigCancion.setBackgroundResource(R.drawable.custom_pressed_cancion_sig);
					btnAntCancion.setEnabled(true);
					btnSigCancion.setEnabled(true);
					editor.putBoolean("musica", true);
					editor.commit();
					if(musicService == null){ 
						startService(new Intent(GameActivity.this, MusicService.class));
						bindMusicService();
					} else {
						musicService.start();
					}
				}
			}
        });

    }
	
	/**
	 * Uses three bands: over 6 inches gets large sizes, otherwise under 850 px tall gets small
	 * sizes, and taller screens keep the layout sizes. Shadows are derived afterwards from the
	 * final sizes: 6% of the resume button's size and 4% of the hints and time texts.
	 */
	private void adjustTextSizes() {
		//Adjust texts size for different screen sizes
		if(screenDiagonal > 6){
			timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
			gameNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
			levelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
			completedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
			resumeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33);
			hintsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			hintsCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			checksLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			checksCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			finalTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
			finalScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
			finalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
			finalScoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
			
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			menuButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			restartButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			
			digitButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			digitButton9.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
		} else {
			if (screenHeight < 850){ 
				timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				gameNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				levelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				resumeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				completedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
				hintsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				hintsCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				checksLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				checksCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				finalTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				finalScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				finalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				finalScoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				
				nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				menuButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				restartButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
		}
		
		int shadowSize = (int)(resumeButton.getTextSize() * 0.06); 
		resumeButton.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		
		shadowSize = (int)(hintsLabel.getTextSize() * 0.04); 
		hintsLabel.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		hintsCountText.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		checksLabel.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		checksCountText.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		
		shadowSize = (int)(finalTimeText.getTextSize() * 0.04); 
		finalTimeLabel.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		finalScoreLabel.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		finalTimeText.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
		finalScoreText.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);

	}
	
    /**
     * Width and height in inches are pixels over dots per inch along each axis, combined by
     * Pythagoras. Example: 1080 by 1920 px at 420 dpi gives about 2.57 and 4.57 in, a diagonal
     * near 5.24, so the small-screen branches apply.
     */
    private double computeScreenDiagonal(){
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	double x = Math.pow(dm.widthPixels/dm.xdpi,2);
    	double y = Math.pow(dm.heightPixels/dm.ydpi,2);
    	double diagonal = Math.sqrt(x+y);
    	return diagonal;
    }
    
    /**
     * Reads fresh metrics from the default display each call.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager ().getDefaultDisplay ().getMetrics(dm);
        return dm.widthPixels;
    }
    
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager ().getDefaultDisplay ().getMetrics(dm);
        return dm.heightPixels;
    }
    
    /**
     * Reports the activity stop to analytics, matching the start reported in onStart.
     */
    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
     }
    
    /**
     * An instance field initialiser, so it is set before onCreate reads it, even though it is
     * declared further down.
     */
    private final String fontPath = "fonts/CLRNDNB.TTF";
    
    @Override
    protected void onStart() {
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    	super.onStart();
    }

    /**
     * Empty overrides: this screen reacts to neither sign-in outcome and checks isSignedIn only
     * when a game completes.
     */
    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }
    
	/**
	 * Called by the model when the board is complete. It freezes the board, digit and tool
	 * buttons, takes the elapsed time and decides the outcome from isBoardCorrect. A win submits
	 * the time and checks achievements if signed in, and a loss marks the errors. It then starts
	 * showEndOfGame.
	 */
	private Sudoku.SudokuListener gameListener = new Sudoku.SudokuListener() {
        @Override
        public void onComplete() {
            readOnly = true;
			board.setReadOnly(true);
			for( int buttonIter = 1; buttonIter < 10; buttonIter++ ) {
				Button digitButton = (Button) findViewById(getResources() .getIdentifier( "btn" + buttonIter, "id", getPackageName() ) );
				digitButton.setEnabled(false);
			}

			//Disable UI buttons
			pauseButton.setEnabled(false);
			checkAnswersButton.setEnabled(false);
			reloadButton.setEnabled(false);
			eraserButton.setEnabled(false);
			hintButton.setEnabled(false);
			timer.setVisibility(View.GONE);

            // Taken before the clock stops, as now minus base, so any paused span already shifted
            // into the base is excluded.
            elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
            timer.stop();

			if (puzzle.isBoardCorrect()) {
                won = true;
                if(isSignedIn()) {
                    submitLeaderboardScore();
                    unlockAchievements();
                }
			} else {
                won = false;
                board.markErrors();
            }

            // Starts loading the interstitial as early as possible, so it may be ready when
            // showEndOfGame's fade-out ends.
            if (!FeatureFlags.isEnabled()){
                loadInterstitialAd();
            }

            showEndOfGame();
        }
     };

	/**
	 * Shows the bulb in its normal form for editable cells and in its disabled form for given
	 * cells, each with the count of hints left. The plain bulb is used at zero either way, and any
	 * exception is only logged.
	 */
	private SudokuBoardView.CellSelectedListener cellSelectedListener = new SudokuBoardView.CellSelectedListener() {
			@Override
			public void onCellSelected(Cell cell) {
				try {
					if(cell.isEditable()){
						if(hintsLeft == 3){
							hintButton.setBackgroundResource(R.drawable.bombilla3);
						} else if(hintsLeft == 2){
							hintButton.setBackgroundResource(R.drawable.bombilla2);
						} else if(hintsLeft == 1){
							hintButton.setBackgroundResource(R.drawable.bombilla1);
						} else {
							hintButton.setBackgroundResource(R.drawable.bombilla);
						}
					} else {
						if(hintsLeft == 3){
							hintButton.setBackgroundResource(R.drawable.bombilla3_disabled);
						} else if(hintsLeft == 2){
							hintButton.setBackgroundResource(R.drawable.bombilla2_disabled);
						} else if(hintsLeft == 1){
							hintButton.setBackgroundResource(R.drawable.bombilla1_disabled);
						} else {
							hintButton.setBackgroundResource(R.drawable.bombilla);
						}
					}
				} catch (Exception e) {
					Log.d("Error: ", "Error en Cell.isEditable() al pulsar fuera del beachsudoku");
				}
				
			}
    };
    
    /**
     * Hides a digit's button once the board's count for that digit reaches 9 and shows it again
     * when the count drops. The nine checks run on every value change.
     */
    private SudokuBoardView.ValueChangedListener valueChangedListener = new SudokuBoardView.ValueChangedListener() {
        @Override
        public void onValueChanged() {
			 if(board.getNum1() == 9) {
				 digitButton1.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton1.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum2() == 9) {
				 digitButton2.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton2.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum3() == 9) {
				 digitButton3.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton3.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum4() == 9) {
				 digitButton4.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton4.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum5() == 9) {
				 digitButton5.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton5.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum6() == 9) {
				 digitButton6.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton6.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum7() == 9) {
				 digitButton7.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton7.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum8() == 9) {
				 digitButton8.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton8.setVisibility(View.VISIBLE);
			 }
			 if(board.getNum9() == 9) {
				 digitButton9.setVisibility(View.INVISIBLE);
			 } else {
				 digitButton9.setVisibility(View.VISIBLE);
			 } 
        }
    };
    
    /**
     * With music enabled, starts the service so it outlives the binding and then binds to it;
     * playback begins in onServiceConnected.
     */
    private void startMusicIfEnabled() {
		if(prefs.getBoolean("musica", true)){
			startService(new Intent(GameActivity.this, MusicService.class));
			bindMusicService();
		}	
	}
	
	/**
	 * The binder is cast to MusicService.MusicBinder, so the service must return that type from
	 * its bind.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		musicService = ((MusicService.MusicBinder)service).getService();
		musicService.start();
	}
 
	@Override
	public void onServiceDisconnected(ComponentName name) {
		musicService = null;     
	}
	
	/**
	 * Binds with BIND_AUTO_CREATE and marks the binding at once, so unbindMusicService can undo it
	 * even before the connection arrives.
	 */
	public void bindMusicService() {
		bindService(new Intent(this, MusicService.class), this, BIND_AUTO_CREATE);
		serviceBound = true;
	}
	 
	public void unbindMusicService() {
		if (serviceBound){
			unbindService(this);
			serviceBound = false;
		}
	}
	
	/**
	 * Ends the background thread and drops the music binding; a service started with startService
	 * keeps running after the unbind.
	 */
	@Override
    public void onDestroy() {
      super.onDestroy();
      bannerThread.interrupt();
      unbindMusicService();
    }

	/**
	 * Restarts music only while it is enabled and connected, and hides the fondoNegro cover that
	 * onPause shows.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if(prefs.getBoolean("musica", true)){
    		if(musicService != null) musicService.start();
        }
        findViewById(R.id.fondoNegro).setVisibility(View.GONE);
    }

    /**
     * Always pauses music. The game is auto-paused and covered only during active play, not while
     * exiting, behind an ad, or once the board is complete or finished.
     */
    @Override
    protected void onPause() {
		super.onPause();
        if (musicService != null) {
            musicService.pause();
        }

        if(!exiting && !adShowing && !readOnly && !finished){
            findViewById(R.id.fondoNegro).setVisibility(View.VISIBLE);
            if (!paused) {
                // Taps the pause button in code, unless the game is already paused.
                pauseButton.performClick();
            }
        }
    }
	
    /**
     * After the star animation finishes, back leaves at once. Before that it opens a confirm
     * dialog and freezes the clock: "yes" saves an unfinished game and leaves, and "no" resumes
     * the clock unless the game was paused.
     */
    @Override
    public void onBackPressed() {
    	if(finished) {
    		SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("lista_actualizada", false);
            editor.commit();
    		super.onBackPressed();
    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    	} else {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getString(R.string.msg_salir))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						exiting = true;
                        // A completed board is not saved; readOnly is set when the model reports
                        // completion.
                        if(!readOnly)saveProgress();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("lista_actualizada", false);

                        editor.commit();
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
               })
			   .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				    // Same shift as resuming from pause: the span the exit dialog was open is
				    // dropped from the clock. A paused game stays paused until its resume button.
				    if (!paused) {
				    	timer.setBase(timer.getBase() + SystemClock.elapsedRealtime() - pausedAt);
				    	timer.start();
				    }
				    dialog.cancel();
			   }
		    });
		    AlertDialog alert = builder.create();
		    // The clock is frozen while the exit dialog is shown. pausedAt must be set here so
		    // that both saveProgress on "yes" and the shift on "no" use this instant; a paused
		    // game keeps the instant of its pause.
		    if (!paused) pausedAt = SystemClock.elapsedRealtime();
	 		timer.stop(); 
            alert.show();
    	}
	}
}
