/*
 * Builds and at once shows a full-screen popup that offers three purchase tiers, lets the user
 * pick one through paired checkbox buttons and labels, and starts a purchase flow with the picked
 * tier when the pay button is pressed. The constructor does all the work: it reads display metrics
 * to size the views as fractions of the screen, applies the custom typeface, wires the listeners
 * and shows the popup centred on the anchor. The six selection listeners share selectedTier and
 * the three checkbox buttons, so the pay listener sees the last choice made. Cancel or an outside
 * touch closes the popup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovex.beachsudoku.R;

import java.util.ArrayList;
import java.util.EventListener;

public class PurchaseDialog implements View.OnTouchListener {

	/* Font Path */
    private final String fontPath = "fonts/CLRNDNB.TTF";
	private DialogListener listener = null;
    private PopupWindow popup;
    private View anchorView;
    private Typeface tf;
    /**
     * Tier handed to the purchase flow. The selection listeners set it to 1, 2 or 3, and it is 2
     * before any click.
     */
    private int selectedTier = 2;
    protected final WindowManager windowManager;
    private Context context;
    private Activity activity;
    private Button minimButton;
    private Button medioButton;
    private Button maxButton;
    private SharedPreferences prefs;
    /**
     * Read once from the "sonido" preference, with true as the default, so a change made while the
     * dialog is open is not seen.
     */
    private boolean soundEnabled;

    /**
     * dataSets must hold at least three strings, used in order as the labels of the minimum,
     * middle and maximum tiers; fewer throws IndexOutOfBoundsException. The popup is on screen
     * before the constructor returns.
     */
    public PurchaseDialog(View anchorView, Context context1, Activity activity, ArrayList<String> dataSets) {
        this.anchorView = anchorView;
        this.context = context1;
        this.activity = activity;
        tf =  Typeface.createFromAsset(context.getAssets(),fontPath);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        soundEnabled = prefs.getBoolean("sonido", true);

        popup = new PopupWindow(anchorView.getContext());
        popup.setTouchable(true);
        // Routes touches through onTouch so that an ACTION_OUTSIDE event can dismiss the popup.
        popup.setTouchInterceptor(PurchaseDialog.this);
        windowManager = (WindowManager) anchorView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        popup.setOnDismissListener(new DismissHandler());
        // Screen size is read once here and the sizes below are fractions of it; for example, a
        // 1080x1920 screen gives a dialog 1026 px wide and 1248 px tall.
        final int screenHeight = getScreenHeight();
        final int screenWidth = getScreenWidth();

        // Inflate layout
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialog_compra, null);
        RelativeLayout compraDialog = (RelativeLayout)layout.findViewById(R.id.pantallaFotanteGPG);
        compraDialog.getLayoutParams().width = (int)(screenWidth*0.95);
        compraDialog.getLayoutParams().height = (int)(screenHeight*0.65);
        // Elegir Pago
        RelativeLayout rlElegirPago = (RelativeLayout)layout.findViewById(R.id.rlElegirPago);
        RelativeLayout.LayoutParams margenRLElegirPago = (RelativeLayout.LayoutParams)rlElegirPago.getLayoutParams();
        // The bottom margin of the payment chooser is 1/35 of the screen height, for example
        // 1920/35 = 54 px.
        margenRLElegirPago.setMargins(0, 0, 0, getScreenHeight()/35);
        rlElegirPago.setLayoutParams(margenRLElegirPago);
        //Botones Checkbox.
        minimButton = (Button) layout.findViewById(R.id.btnPagMinim);
        // Checkboxes are square, each side 1/14 of the screen width, for example 1080/14 = 77 px.
        minimButton.getLayoutParams().width = getScreenWidth()/14;
        minimButton.getLayoutParams().height = getScreenWidth()/14;
        // Each checkbox button and its label get listeners that make the same state change, so
        // tapping either one selects that tier.
        minimButton.setOnClickListener(new MinimTextClickListener());
        medioButton = (Button) layout.findViewById(R.id.btnPagMedio);
        medioButton.getLayoutParams().width = getScreenWidth()/14;
        medioButton.getLayoutParams().height = getScreenWidth()/14;
        medioButton.setOnClickListener(new MedioTextClickListener());;
        maxButton = (Button) layout.findViewById(R.id.btnPagMax);
        maxButton.getLayoutParams().width = getScreenWidth()/14;
        maxButton.getLayoutParams().height = getScreenWidth()/14;
        maxButton.setOnClickListener(new MaxTextClickListener());
        // TextViews.
        TextView minim = (TextView)layout.findViewById(R.id.txtMinim);
        minim.setTypeface(tf);
        minim.setText(dataSets.get(0).toString());
        minim.setOnClickListener(new MinimButtonClickListener());
        TextView medio = (TextView)layout.findViewById(R.id.txtMedio);
        medio.setTypeface(tf);
        medio.setText(dataSets.get(1).toString());
        medio.setOnClickListener(new MedioButtonClickListener());
        TextView max = (TextView)layout.findViewById(R.id.txtMax);
        max.setTypeface(tf);
        max.setText(dataSets.get(2).toString());
        max.setOnClickListener(new MaxButtonClickListener());


        // Texto
        TextView txtTexto = (TextView)layout.findViewById(R.id.txtTexto);
        txtTexto.setTypeface(tf);
        // Padding is 1/20 of the screen height on three sides and 1/30 at the bottom, for example
        // 96 px and 64 px on a 1920 px screen.
        txtTexto.setPadding(screenHeight/20, screenHeight/20, screenHeight/20, screenHeight/30);
        // Barra de botones
        LinearLayout llBotonesDialog = (LinearLayout)layout.findViewById(R.id.llBotonesDialog);
        llBotonesDialog.getLayoutParams().height = screenHeight/12;
        llBotonesDialog.getLayoutParams().width = (int)(screenWidth*0.8);
        // Botones
        Button btnCancelar = ((Button)layout.findViewById(R.id.btnCancelar));
        btnCancelar.setTypeface(tf);
        btnCancelar.setOnClickListener(new CancelClickListener());
        Button btnPagar = ((Button)layout.findViewById(R.id.btnPagar));
        btnPagar.setTypeface(tf);
        // Plays the select sound if it is enabled, then hands the current selectedTier to a new
        // PurchaseFlow; the popup itself stays open.
        btnPagar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(soundEnabled) {
                    MediaPlayer mp = null;
                    // MediaPlayer.create returns null when the sound cannot be prepared, and
                    // playback is then skipped. The completion listener stops and releases the
                    // player once the sound ends.
                    mp = MediaPlayer.create(context, R.raw.select);
                    if (mp != null) {
                        mp.start();
                        mp.setOnCompletionListener(new SoundCompletionListener());
                    }
                }
                new PurchaseFlow().startSetup(anchorView, context, activity, true, selectedTier);
            }

            class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();
                }
            }
        });
        // Ajustar en tablets mas grandes.
        if(getScreenDiagonal() > 6.0d){
            compraDialog.getLayoutParams().width = (int)(screenWidth*0.7);
            txtTexto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            btnCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            btnPagar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            // Checkbox.
            minim.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            medio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Contenedor.
            compraDialog.getLayoutParams().height = (int)(screenHeight*0.6);
            llBotonesDialog.getLayoutParams().width = (int)(screenWidth*0.6);
            llBotonesDialog.getLayoutParams().height = screenHeight/15;
        }
        else if(screenHeight < 900){
            if(screenHeight < 500){
                txtTexto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                btnCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                btnPagar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                compraDialog.getLayoutParams().height = (int)(screenHeight*0.8);
            } else {
                txtTexto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                btnCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                btnPagar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                compraDialog.getLayoutParams().height = (int)(screenHeight*0.72);
            }
        }
        // Shadow de los botones.
        int shadowSize = (int) (btnCancelar.getTextSize() * 0.05);
        btnCancelar.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);
        btnPagar.setShadowLayer(shadowSize, shadowSize, shadowSize, Color.BLACK);

        EditText editText = (EditText)layout.findViewById(R.id.edPonerTabEnVerde);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        popup.setContentView(layout);

        // Set content width and height
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        popup.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // Closes the popup window when touch outside.
        popup.setTouchable(true);
        popup.setFocusable(true);
        // The popup is shown here, centred on the anchor. show() below places the same popup at an
        // offset position.
        popup.showAtLocation(anchorView, Gravity.CENTER,0,0);
        popup.setOutsideTouchable(true);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Cerrar cuando se toca fuera del popup.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Puts the popup's top-left corner 50 px right of the anchor's left edge and at its vertical
     * middle; for example, an anchor at (100, 400) with height 200 gives (150, 500).
     */
    public void show() {

        int xPos = 0;
        int yPos = 0;

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Anchar en el centro del view.
        xPos = location[0] + 50;
        yPos = location[1] + anchorView.getHeight() / 2;

        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }
    public interface DialogListener extends EventListener {

    }
    /**
     * The display is queried again on each call, and values are in pixels for the current
     * orientation.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
    /**
     * Turns the pixel size into inches using the dpi of each axis and returns the diagonal. For
     * example, 1080x1920 at 440 dpi is about 2.45 by 4.36 inches, which gives about 5.0 inches.
     */
    private double getScreenDiagonal() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        double wi = metrics.widthPixels / metrics.xdpi;
        double hi = metrics.heightPixels / metrics.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);
    }
    class DismissHandler implements PopupWindow.OnDismissListener {
        public void onDismiss() {
            popup.dismiss();
        }
    }
    class CancelClickListener implements View.OnClickListener {
        /**
         * Plays the same select sound as the pay button, then dismisses the popup; the player is
         * released only when the sound finishes.
         */
        public void onClick(View v) {
            if(soundEnabled){
                MediaPlayer mp = null;
                mp = MediaPlayer.create(context, R.raw.select);
                if (mp != null) {
                    mp.start();
                    mp.setOnCompletionListener(new SoundCompletionListener());
                }
            }
            popup.dismiss();
        }
        class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.release();
            }
        }
    }
    /* Listeners Checkbox */
    class MaxButtonClickListener implements View.OnClickListener{
        /**
         * Each selection listener gives exactly one checkbox the checked drawable and the other
         * two the plain one, then stores the tier, so the visuals and selectedTier stay in step.
         */
        public void onClick(View v){
            minimButton.setBackgroundResource(R.drawable.checkbox);
            medioButton.setBackgroundResource(R.drawable.checkbox);
            maxButton.setBackgroundResource(R.drawable.checkbox_checked);
            selectedTier = 3;
        }
    }
    class MedioButtonClickListener implements View.OnClickListener{
        public void onClick(View v){
            minimButton.setBackgroundResource(R.drawable.checkbox);
            medioButton.setBackgroundResource(R.drawable.checkbox_checked);
            maxButton.setBackgroundResource(R.drawable.checkbox);
            selectedTier = 2;
        }
    }
    class MinimButtonClickListener implements View.OnClickListener{
        public void onClick(View v){
            minimButton.setBackgroundResource(R.drawable.checkbox_checked);
            medioButton.setBackgroundResource(R.drawable.checkbox);
            maxButton.setBackgroundResource(R.drawable.checkbox);
            selectedTier = 1;
        }
    }
    /**
     * These three make the same state changes as the ones above but are attached to the checkbox
     * buttons, while the ones above are attached to the text labels.
     */
    class MaxTextClickListener implements View.OnClickListener{
        public void onClick(View v){
            minimButton.setBackgroundResource(R.drawable.checkbox);
            medioButton.setBackgroundResource(R.drawable.checkbox);
            maxButton.setBackgroundResource(R.drawable.checkbox_checked);
            selectedTier = 3;
        }
    }
    class MedioTextClickListener implements View.OnClickListener{
        public void onClick(View v){
            minimButton.setBackgroundResource(R.drawable.checkbox);
            medioButton.setBackgroundResource(R.drawable.checkbox_checked);
            maxButton.setBackgroundResource(R.drawable.checkbox);
            selectedTier = 2;
        }
    }
    class MinimTextClickListener implements View.OnClickListener{
        public void onClick(View v){
            minimButton.setBackgroundResource(R.drawable.checkbox_checked);
            medioButton.setBackgroundResource(R.drawable.checkbox);
            maxButton.setBackgroundResource(R.drawable.checkbox);
            selectedTier = 1;
        }
    }
}
