package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds the puzzles (table sudokus, read by column index, so keep the order) and the premium
 * flag (table sudokuPrueba). Line n of assets/sudokus.txt is puzzle id n; each level has 100 ids.
 * onCreate runs inside the open helper's transaction, so the rows go in as one.
 */
public class SudokuDbHelper extends SQLiteOpenHelper {

    private final Context context;

    public SudokuDbHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sudokus (id INTEGER PRIMARY KEY, dificultad INTEGER, sudoku TEXT,"
                + " estado TEXT DEFAULT 'not_played', data_juego_empezado TEXT DEFAULT '',"
                + " tiempo_empezado INTEGER DEFAULT 0, tiempo_final INTEGER DEFAULT 0,"
                + " estrellas INTEGER DEFAULT 0, puntos INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE sudokuPrueba (jugado TEXT)");
        // This is the only row in sudokuPrueba, and it starts as the text 'false'.
        db.execSQL("INSERT INTO sudokuPrueba (jugado) VALUES ('false')");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("sudokus.txt")));
            int id = 0;
            // Every line, blank or not, takes the next id, so the file's line order is the id
            // order.
            for (String line; (line = in.readLine()) != null; ) {
                id++;
                // Each level spans 100 ids: ids 1 to 100 are level 1, 101 to 200 level 2, and id
                // 250 is level 3.
                db.execSQL("INSERT INTO sudokus (id, dificultad, sudoku) VALUES (?, ?, ?)",
                        new Object[]{id, (id - 1) / 100 + 1, line});
            }
            in.close();
        } catch (IOException e) {
            // The throw is unchecked so that onCreate fails, which aborts the helper's transaction
            // and leaves no tables half filled.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
