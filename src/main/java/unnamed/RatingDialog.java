package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovex.beachsudoku.R;

import java.util.EventListener;

/**
 * A class that draws a simple rating dialog, using a pop-up window.
 * 
 */

public class RatingDialog implements OnTouchListener {

	private View anchor; // The view on which the pop-up window is to be shown

	// A reference to the pop-up window
	private PopupWindow popup;

	// Reference to the Context in which the pop-up window is to be shown
	private Context context;

	// The path to the custom font
	private final String fontPath = "fonts/CLRNDNB.TTF";

	// The typeface used for the dialog texts
	private Typeface typeface;

	// The animation to be used for the Rate button
	private Animation zoomAnimation;
	// Whether the user has enabled sounds
	private boolean soundEnabled;

	// Preference manager for accessing application preferences
	private SharedPreferences prefs;

	// A reference to the window manager on which the pop-up is to be shown
	protected final WindowManager windowManager;

	/**
	 * Constructor: initializes the layout of the pop-up window and shows it.
	 * 
	 * @param anchor The view on which the pop-up is to be shown
	 * @param ctx The context in which the pop-up is to be shown
	 * @param activity The calling activity (not used)
	 */

	public RatingDialog(View anchor, Context ctx, Activity activity) {

		// First of all, assign the pop-up view to the available context
		this.anchor = anchor;
		context = ctx;

		// Set the typeface for the texts on the pop-up window
		typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

		// Set the animation for the rate button
		zoomAnimation = AnimationUtils.loadAnimation(context,
				R.anim.zoom_in_button);

		// Get the preference manager
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Get the custom preferences
		soundEnabled = prefs.getBoolean("sonido", true);

		// Create a blank pop-up window to hold the content
		popup = new PopupWindow(anchor.getContext());
		popup.setTouchable(true);
		// Touches are routed to this object's onTouch, which dismisses the pop-up on
		// ACTION_OUTSIDE.
		popup.setTouchInterceptor(this);

		// Get a reference to the window manager
		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);

		// Set up the handler for cancellation of the popup window
		popup.setOnDismissListener(new DismissRateListener());

		// Get the screen dimensions
		int alturaPan = getScreenHeight();
		// Both sizes are read once, in pixels, and every size below is a fraction of them.
		int lanchuraPan = getScreenWidth();

		// Get a reference to the layout inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the pop-up content
		View layout = inflater.inflate(R.layout.dialog_valorar, null);

		// Customize the background
		RelativeLayout fondo = (RelativeLayout) layout
				.findViewById(R.id.pantallaFotanteGPG);
		// The background takes 95% of the width, for example 1026 px on a 1080 px screen. Screens
		// over 6 inches reduce this to 70% further down.
		fondo.getLayoutParams().width = (int) (lanchuraPan * 0.95);

		// Customize the text
		TextView tituloDialog = (TextView) layout.findViewById(R.id.txtTexto);
		tituloDialog.setTypeface(typeface);

		// Configure the "close" button
		Button btnCerrar = (Button) layout.findViewById(R.id.btnCerrar);
		// The close button is square at a twelfth of the width, for example 90 px on a 1080 px
		// screen.
		btnCerrar.getLayoutParams().width = lanchuraPan / 12;
		btnCerrar.getLayoutParams().height = lanchuraPan / 12;
		btnCerrar.setOnClickListener(new RateLaterClickListener());

		// Configure the "rate" button
		final Button btnValorar = (Button) layout.findViewById(R.id.btnValorar);
		// On a 1080 x 1920 screen the rate button is 192 px tall and 594 px wide.
		btnValorar.getLayoutParams().height = alturaPan / 10;
		btnValorar.getLayoutParams().width = (int) (lanchuraPan * 0.55);
		btnValorar.setTypeface(typeface);
		btnValorar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button's on-screen bounds are compared with raw screen coordinates, so a
				// release outside the button neither rates nor closes.
				int[] limites = new int[2];
				btnValorar.getLocationOnScreen(limites);
				float maxIzq = limites[0] + btnValorar.getWidth();
				float maxInf = limites[1] + btnValorar.getHeight();
				if (event.getRawX() >= limites[0] && event.getRawX() <= maxIzq
						&& event.getRawY() >= limites[1]
						&& event.getRawY() <= maxInf) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// Animation when the rate button is pushed
						btnValorar.startAnimation(zoomAnimation);
						break;
					case MotionEvent.ACTION_UP:

						// If the user has chosen to enable sounds, play the
						// selection
						// sound
						if (soundEnabled) {
							MediaPlayer mp = MediaPlayer.create(context,
									R.raw.select);

							if (mp != null) {
								mp.start();
								// The player is released only when the sound completes, in
								// RateSoundReleaser.
								mp.setOnCompletionListener(new RateSoundReleaser());
							}
						}

						// Save this fact on the preferences
						SharedPreferences.Editor tmpEditor = prefs.edit();
						tmpEditor.putBoolean("msg_valorar", true);
						// The close button and every dismissal write the same flag, so it ends up
						// true whichever way the pop-up closes.
						tmpEditor.commit();

						// Notify the listener and close this window
						listener.onRateRequested();

						// Dismissing also fires DismissRateListener, which writes the flag again.
						popup.dismiss();

						break;
					}
				}

				// Clear the animation at the end, except on the press that has just started it
				if (event.getAction() != MotionEvent.ACTION_DOWN) btnValorar.clearAnimation();

				// Return false so that the event is not consumed
				return false;
			}

			class RateSoundReleaser implements OnCompletionListener {

				@Override
				public void onCompletion(MediaPlayer mp) {

					// When the sound has finished, free up resources
					mp.stop();
					mp.release();
				}
			};

		});

		// Ajustar el tamaño de los fonts en pantallas mayores de 6"
		if (getScreenDiagonal() > 6.0) {
			// On screens over 6 inches these values override the earlier ones. For example, a 1600
			// px width gives a 1120 px background and a 640 px button.
			fondo.getLayoutParams().width = (int) (lanchuraPan * 0.7);
			btnValorar.getLayoutParams().height = alturaPan / 14;
			btnValorar.getLayoutParams().width = (int) (lanchuraPan * 0.4);
			tituloDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnValorar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		} else {
			// En el resto, ver si hay que ajustarlos para pantallas pequeñas
			if (alturaPan < 900) {
				// Below 400 px height the smallest text sizes apply, from 400 to 899 px the middle
				// ones, and from 900 px up the layout's own sizes are kept.
				if (alturaPan < 400) {
					tituloDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					btnValorar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					tituloDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					btnValorar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				}
			}

		}
		// Darle sombra al botón Valorar
		int desplazamiento = (int) (btnValorar.getTextSize() * 0.05);
		// Offset and radius are 5% of the text size in pixels and truncated, for example 48 px
		// text gives 2. Text under 20 px gives 0, which means no shadow.
		btnValorar.setShadowLayer(desplazamiento, desplazamiento,
				desplazamiento, Color.BLACK);

		// Attach an empty focus listener to the dummy EditText
		EditText dummyET = (EditText) layout
				.findViewById(R.id.edPonerTabEnVerde);
		dummyET.setOnFocusChangeListener(new IgnoreFocusListener());

		// Reajustar el alto del pop-up a un valor aceptable

		// Averiguar cuánto miden los pedazos: el cierre, el botón y el
		// wrap del texto, y escalar la suma según la pantalla
		layout.findViewById(R.id.txtTexto).measure(0, 0);

		// Measuring with spec 0 is UNSPECIFIED, so the text's height is its natural height without
		// a width limit. The estimate is that height plus the two button heights.
		int altoAlerta = btnCerrar.getLayoutParams().height
				+ layout.findViewById(R.id.txtTexto).getMeasuredHeight()
				+ btnValorar.getLayoutParams().height;

		// The factor is 1.95 on large screens and for heights of 500 to 849 px, and 2 otherwise.
		// For example, an estimate of 400 px gives 780 or 800.
		if (getScreenDiagonal() > 6.0) {
			layout.findViewById(R.id.pantallaFotanteGPG).getLayoutParams().height = (int) (altoAlerta * 1.95);
		} else {
			if (alturaPan < 850) {
				layout.findViewById(R.id.pantallaFotanteGPG).getLayoutParams().height = (int) (altoAlerta * 1.95);
				// Below 500 px this replaces the 1.95 value set just above.
				if (alturaPan < 500) {
					layout.findViewById(R.id.pantallaFotanteGPG)
							.getLayoutParams().height = altoAlerta * 2;
				}
			} else {
				layout.findViewById(R.id.pantallaFotanteGPG).getLayoutParams().height = altoAlerta * 2;
			}
		}

		// Fijar el contenido del popup y mostrarlo
		popup.setContentView(layout);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setWidth(LayoutParams.MATCH_PARENT);
		// The window fills the screen with a transparent background, and the content sits centred
		// inside it.
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setTouchable(true);
		popup.setFocusable(true);
		// The constructor already shows the pop-up. show() places it again relative to the anchor.
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		popup.setOutsideTouchable(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;

		// Only outside touches are consumed, and all others go on to the content.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			popup.dismiss();

			consumed = true;
		}
		return consumed;
	}

	/**
	 * Display the content of the popup window anchored to the supplied view.
	 */
	public void show() {
		// Obtain a reference to the coordinates of the anchored view
		int[] location = new int[2];
		// The pop-up is placed 50 px to the right of the anchor's left edge, at the anchor's
		// vertical middle.
		anchor.getLocationOnScreen(location);

		// Determine sizing and position of the popup
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY,
				location[0] + 50,
				location[1] + anchor.getHeight() / 2);
	}

	/**
	 * Auxiliary method for getting the screen's width
	 * 
	 * @return The width of the screen in pixels
	 */
	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();

		// Access window manager to get display metrics
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	}

	/**
	 * Auxiliary method for getting the screen's height
	 * 
	 * @return The height of the screen in pixels
	 */
	private int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();

		// Access window manager to get display metrics
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		return metrics.heightPixels;
	}

	/**
	 * Auxiliary method for getting the screen's diagonal size
	 * 
	 * @return The diagonal size of the screen in inches
	 */
	private double getScreenDiagonal() {
		DisplayMetrics metrics = new DisplayMetrics();


		// Access window manager to get display metrics
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		// Calculate the diagonal size of the screen
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		// On a 1080 x 1920 screen at 440 dpi on both axes, this gives about 2.45 and 4.36 inches,
		// so the diagonal is sqrt(6.0 + 19.0), about 5.0 inches.
		double screenDiagonal = Math.sqrt(x + y);

		return screenDiagonal;
	}

	/**
	 * A class for handling the auto-dismissal of the dialog when the "close"
	 * button is clicked
	 * 
	 */
	class RateLaterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Save this fact on the preferences and close the dialog
			SharedPreferences.Editor tmpEditor = prefs.edit();
			tmpEditor.putBoolean("msg_valorar", true);
			tmpEditor.commit();

			popup.dismiss();
		}
	};

	/**
	 * A class for handling the dismissal of the dialog
	 * 
	 */
	class DismissRateListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Save this fact on the preferences and close the dialog
			SharedPreferences.Editor tmpEditor = prefs.edit();
			tmpEditor.putBoolean("msg_valorar", true);
			tmpEditor.commit();

			popup.dismiss();
		}
	};

	/**
	 * A focus listener for the dummy EditText view that ignores focus changes.
	 * 
	 */
	class IgnoreFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus changes are ignored
		}
	};

	/*************************************************************************************
	 * Declaration of custom listeners for handling the dialog's input
	 *************************************************************************************/
	
	/**
	 * This interface defines what type of messages are emitted by the class,
	 * when the rate option has been selected
	 */
	public interface RateListener extends EventListener {
		public void onRateRequested();
	}

	// The main listener for this class
	RateListener listener = null;

	// Member method that registers the listener
	public void setListener(RateListener toUse) {
		// This must be set before the rate button is released, because onRateRequested is called
		// on it directly.
		listener = toUse;
	}
}
