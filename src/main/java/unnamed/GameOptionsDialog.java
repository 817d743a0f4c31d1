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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovex.beachsudoku.R;

import java.util.EventListener;

/**
 * A pop-up window that lets the user resume, start anew or delete a game.
 */

public class GameOptionsDialog implements OnTouchListener {

	/**
	 * Used both to place the pop-up and, through its context, to build the window.
	 */
	private View anchor; // The view on which the pop-up window is to be shown

	// A reference to the pop-up window
	private PopupWindow popup;

	// Reference to the Context in which the pop-up window is to be shown
	private Context context;

	// The path to the custom font
	private final String fontPath = "fonts/CLRNDNB.TTF";

	// The typeface used for the dialog text
	private Typeface typeface;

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
	 */

	public GameOptionsDialog(View anchor, Context ctx, Activity activity) {

		// First of all, assign the pop-up view to the available context
		this.anchor = anchor;
		context = ctx;

		// Set the typeface for the fonts on the pop-up window
		typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

		// Get the preference manager
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Get the custom preferences
		soundEnabled = prefs.getBoolean("sonido", true);

		// Create a blank pop-up window to hold the content
		popup = new PopupWindow(anchor.getContext());
		popup.setTouchable(true);
		// Every touch passes through onTouch first; only ACTION_OUTSIDE is consumed there.
		popup.setTouchInterceptor(this);

		// Get a reference to the window manager
		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);

		// Set up the handler for cancellation of the popup window
		popup.setOnDismissListener(new DismissListener());

		// Get the screen dimensions
		int alturaPan = getScreenHeight();
		// Pixel sizes of the whole display; the sizes below are fractions of these.
		int lanchuraPan = getScreenWidth();

		// Get a reference to the layout inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the pop-up content
		View layout = inflater.inflate(R.layout.dialog_nueva_partida, null);

		// Customize the background
		RelativeLayout fondo = (RelativeLayout) layout
				.findViewById(R.id.pantallaFotanteGPG);
		// 95% of the screen width: 1080 px gives 1026 px.
		fondo.getLayoutParams().width = (int) (lanchuraPan * 0.95);

		// Customize the text
		TextView tituloDialog = (TextView) layout.findViewById(R.id.txtTexto);
		tituloDialog.setTypeface(typeface);

		// Customize the bottom layout to adjust the buttons
		LinearLayout llBotones = (LinearLayout) layout
				.findViewById(R.id.llBotonesDialog);
		// A fifteenth of the screen height: 1920 px gives 128 px.
		llBotones.getLayoutParams().height = alturaPan / 15;
		llBotones.getLayoutParams().width = (int) (lanchuraPan * 0.85);

		// Configure the "close" button
		Button btnCerrar = (Button) layout.findViewById(R.id.btnCerrar);
		// A square of a twelfth of the width: 1080 px gives 90 px.
		btnCerrar.getLayoutParams().width = lanchuraPan / 12;
		btnCerrar.getLayoutParams().height = lanchuraPan / 12;
		btnCerrar.setOnClickListener(new CloseClickListener());

		// Programar los botones de reanudar, nueva y borrar partida
		Button btnResumir = (Button) layout.findViewById(R.id.btnResumePart);
		btnResumir.setOnClickListener(new ResumeClickListener());

		Button btnNueva = (Button) layout.findViewById(R.id.btnNuevaPart);
		btnNueva.setOnClickListener(new NewGameClickListener());

		Button btnBorrar = (Button) layout.findViewById(R.id.btnClearPart);
		btnBorrar.setOnClickListener(new DeleteClickListener());

		// Ajustar el tamaño de los fonts en pantallas mayores de 6"
		if (getScreenDiagonal() > 6.0) {
			// Above 6 inches the card narrows to 70% of the width and all texts grow.
			fondo.getLayoutParams().width = (int) (lanchuraPan * 0.7);
			tituloDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnResumir.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			btnNueva.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			btnBorrar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		} else {
			// En el resto, ver si hay que ajustarlos para pantallas pequeñas
			if (alturaPan < 900) {
				// Heights under 400 px get 13 sp, and 400 to 899 get 14 sp; 900 and up keep the
				// layout's own sizes.
				if (alturaPan < 400) {
					tituloDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					btnResumir.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					btnNueva.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					btnBorrar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				} else {
					tituloDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					btnResumir.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					btnNueva.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					btnBorrar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			}

		}
		// Darle sombra a los botones
		int desplazamiento = (int) (btnResumir.getTextSize() * 0.05);
		// Offset and blur are 5% of the text size in pixels, cut to whole pixels: 42 px gives 2.
		// Under 20 px this gives 0, and a zero radius draws no shadow.
		btnResumir.setShadowLayer(desplazamiento, desplazamiento,
				desplazamiento, Color.BLACK);
		btnNueva.setShadowLayer(desplazamiento, desplazamiento, desplazamiento,
				Color.BLACK);
		btnBorrar.setShadowLayer(desplazamiento, desplazamiento,
				desplazamiento, Color.BLACK);

		// Attach an empty focus listener to the dummy EditText
		EditText dummyET = (EditText) layout
				.findViewById(R.id.edPonerTabEnVerde);
		dummyET.setOnFocusChangeListener(new SilentFocusListener());

		// Reajustar el alto del pop-up a un valor aceptable

		// Averiguar cuánto miden los pedazos: el cierre, el borde inferior y el
		// wrap del texto, y escalar la suma según la altura de la pantalla
		layout.findViewById(R.id.txtTexto).measure(0, 0);

		// The measure(0, 0) above uses an unspecified spec, so the title reports its wrapped
		// natural height. With a 90 px close button, a 60 px title and a 128 px button row the sum
		// is 278 px.
		int altoAlerta = btnCerrar.getLayoutParams().height
				+ layout.findViewById(R.id.txtTexto).getMeasuredHeight()
				+ layout.findViewById(R.id.llBotonesDialog).getLayoutParams().height;

		// Screens under 500 px scale the sum by 1.55, 500 to 849 px by 1.65, and 850 px and up by
		// 1.5, so 278 px at a height of 1920 gives 417 px.
		if (alturaPan < 850) {
			layout.findViewById(R.id.pantallaFotanteGPG).getLayoutParams().height = (int) (altoAlerta * 1.65);
			if (alturaPan < 500) {
				layout.findViewById(R.id.pantallaFotanteGPG).getLayoutParams().height = (int) (altoAlerta * 1.55);
			}
		} else {
			layout.findViewById(R.id.pantallaFotanteGPG).getLayoutParams().height = (int) (altoAlerta * 1.5);
		}

		// Fijar el contenido del popup y mostrarlo
		popup.setContentView(layout);
		// The window fills the screen, and the transparent background leaves only the card
		// visible.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setTouchable(true);
		// Focusable, so the pop-up takes key input such as Back.
		popup.setFocusable(true);
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		popup.setOutsideTouchable(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Other events are not consumed, so they reach the buttons.
		boolean consumed = false;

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
		// Placed 50 px right of the anchor's left edge and at its vertical middle, in screen
		// coordinates.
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
		// Pixels over dots per inch give inches: at 400 dpi, 1080 and 1920 px are 2.7 and 4.8
		// inches, so the diagonal is about 5.5 inches.
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		double screenDiagonal = Math.sqrt(x + y);

		return screenDiagonal;
	}

	/**
	 * A class for handling the auto-dismissal of the dialog
	 * 
	 */
	class DismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			popup.dismiss();
		}
	};

	/**
	 * A class that attaches a click handler that closes the dialog
	 */
	class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			popup.dismiss();
		}
	};

	/**
	 * A class that attaches a click handler that selects the "resume game" item
	 */
	class ResumeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// If the user has chosen to enable sounds, play the selection sound
			if (soundEnabled) {
				// create returns null when the sound cannot be prepared, and the option then runs
				// without sound.
				MediaPlayer mp = MediaPlayer.create(context, R.raw.select);

				if (mp != null) {
					mp.start();
					// The player is freed when playback ends, not when the dialog closes.
					mp.setOnCompletionListener(new ResumeSoundReleaser());
				}
			}

			// Pass on the "resume game" command and dismiss the dialog
			listener.onOptionSelected("resume");

			popup.dismiss();
		}

		class ResumeSoundReleaser implements OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// When the sound has finished, free up resources
				mp.stop();
				// Runs once playback ends; after release this player can no longer be used.
				mp.release();
			}
		}
	};

	/**
	 * A class that attaches a click handler that selects the "new game" item
	 */
	class NewGameClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// If the user has chosen to enable sounds, play the selection sound
			if (soundEnabled) {
				MediaPlayer mp = MediaPlayer.create(context, R.raw.select);

				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new NewGameSoundReleaser());
				}
			}

			// Pass on the "new game" command and dismiss the dialog
			listener.onOptionSelected("nueva");

			popup.dismiss();
		}

		class NewGameSoundReleaser implements OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// When the sound has finished, free up resources
				mp.stop();
				mp.release();
			}
		}
	};

	/**
	 * A class that attaches a click handler that selects the "delete game" item
	 */
	class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// If the user has chosen to enable sounds, play the selection sound
			if (soundEnabled) {
				MediaPlayer mp = MediaPlayer.create(context, R.raw.select);

				if (mp != null) {
					mp.start();
					mp.setOnCompletionListener(new DeleteSoundReleaser());
				}
			}

			// Pass on the "delete game" command and dismiss the dialog
			listener.onOptionSelected("borrar");

			popup.dismiss();
		}

		class DeleteSoundReleaser implements OnCompletionListener {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// When the sound has finished, free up resources
				mp.stop();
				mp.release();
			}
		}
	};

	/**
	 * A focus listener for the dummy EditText view that ignores focus changes.
	 * 
	 */
	class SilentFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus changes are ignored
		}
	};

	/*************************************************************************************
	 * Declaration of custom listeners for handling the dialog's input
	 *************************************************************************************/
	
	/**
	 * This interface defines what type of messages are emitted by the class, in
	 * this case the selected game option.
	 */
	public interface OptionListener extends EventListener {
		/**
		 * Receives "resume", "nueva" or "borrar", and callers must match these exact strings.
		 */
		public void onOptionSelected(String msg);


	}

	// The main listener for this class
	OptionListener listener = null;

	// Member method that registers the listener
	public void setListener(OptionListener toUse) {
		// Must be set before any option button is clicked, since the click handlers call it
		// unchecked.
		listener = toUse;
	}
}
