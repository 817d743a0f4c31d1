package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovex.beachsudoku.R;

import java.util.ArrayList;

//Clase que define los objetos con sus vistas para el gridview de sudokus.

public class LevelGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> times;
    private ArrayList<String> states;
    private ArrayList<String> stars;
    private int screenHeight;
    private double screenSize;
    private int screenWidth;
    private final String fontPath = "fonts/CLRNDNB.TTF";
    private Typeface typeface;

    /**
     * The three lists are indexed in parallel by position, so states and stars must be at least as
     * long as times.
     */
    public LevelGridAdapter(Context context, ArrayList<String> times, ArrayList<String> states, ArrayList<String> stars, int screenWidth, int screenHeight, double screenSize) {
        this.context = context;
        this.times = times;
        this.states = states;
        this.stars = stars;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenSize = screenSize;
    }


    public ArrayList<String> getTimes(){return times;}
    public ArrayList<String> getStates(){return states;}
    public ArrayList<String> getStars(){return stars;}
    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal time, so duplicate times share the id of their first
        // occurrence.
        return times.indexOf(times.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The font is loaded once per adapter and reused for every row, not reloaded on each bind.
        if(typeface == null){
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ambientescriptssilight.ttf");
        }
        if(convertView == null){
            convertView = View.inflate(context, R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.txtNumPartida);
            holder.titleText.setTypeface(typeface);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgSudoku);
            // Thumbnail height follows screen height, e.g. a 1040 px height gives 200 px; set only
            // when a view is first inflated, since recycled views keep it.
            holder.thumbnail.getLayoutParams().height = (int)(screenHeight/5.2);
            holder.starsLayout = (LinearLayout) convertView.findViewById(R.id.llEstrellas);
            // Star row is the screen width over 4.5 and a third of that high, e.g. 900
            // gives 200 by 66.
            holder.starsLayout.getLayoutParams().width = (int)(screenWidth/4.5);
            holder.starsLayout.getLayoutParams().height = (int)(screenWidth/4.5/3);
            holder.starOne = (ImageView) convertView.findViewById(R.id.imgEstrella1);
            holder.starTwo = (ImageView) convertView.findViewById(R.id.imgEstrella2);
            holder.starThree = (ImageView) convertView.findViewById(R.id.imgEstrella3);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        //Si el nombre del sudoku es mas largo que 5 caracteres, muestra el numero y este mas a la izquierda de lo normal
        if(times.get(position).length() > 5){
            holder.titleText.setText(String.valueOf(position+1) + "- " + times.get(position));
            // Screens over 6.0 get 24sp; smaller ones step from 14 to 16sp by pixel height at the
            // 500 and 850 thresholds.
            if (screenSize > 6.0){
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            }else{
                if(screenHeight<500)
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                else if(screenHeight<850)
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                else
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            }

        }else{
            if (screenSize > 6.0){
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            }else{
                if(screenHeight<500)
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                else if(screenHeight<850)
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                else
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            }
            // Short times get extra spaces after the number so they line up; position 99 shows
            // "100", three digits, so it gets fewer spaces.
            if(position==99)
                holder.titleText.setText(String.valueOf(position+1) + "-  " + times.get(position));
            else
                holder.titleText.setText(String.valueOf(position+1) + "-    " + times.get(position));
        }
        //Verifica el estado de cada sudoku y muestra el icono correspondiente en el gridview
        if (states.get(position).equals("not_played")) holder.thumbnail.setImageResource(R.drawable.sudoku_icono_lista);
        else if(states.get(position).equals("playing")) holder.thumbnail.setImageResource(R.drawable.sudoku_pausado_lista);
        else holder.thumbnail.setImageResource(R.drawable.sudoku_completado_lista);
        //Verifica el numero de estrellas que tiene y muestra las estrellas en el gridview en prosesión de estas
        if(stars.get(position).equals("1")) {
            holder.starOne.setImageResource(R.drawable.estrella_small);
            holder.starTwo.setImageResource(R.drawable.estrella_gris_small);
            holder.starThree.setImageResource(R.drawable.estrella_gris_small);
        }else if(stars.get(position).equals("2")){
            holder.starOne.setImageResource(R.drawable.estrella_small);
            holder.starTwo.setImageResource(R.drawable.estrella_small);
            holder.starThree.setImageResource(R.drawable.estrella_gris_small);
        }else if(stars.get(position).equals("3")){
            holder.starOne.setImageResource(R.drawable.estrella_small);
            holder.starTwo.setImageResource(R.drawable.estrella_small);
            holder.starThree.setImageResource(R.drawable.estrella_small);
        }else{
            holder.starOne.setImageResource(R.drawable.estrella_gris_small);
            holder.starTwo.setImageResource(R.drawable.estrella_gris_small);
            holder.starThree.setImageResource(R.drawable.estrella_gris_small);
        }
        return convertView;
    }

    //Define la clase de la vista para el gridview
    class ViewHolder{
        public ImageView starOne;
        public ImageView starTwo;
        public ImageView starThree;
        public ImageView thumbnail;
        public LinearLayout starsLayout;
        public TextView titleText;

        private ViewHolder() {
        }
    }

}
