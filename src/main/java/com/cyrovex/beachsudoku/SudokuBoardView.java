/*
 * Renders a Board as a square grid and turns taps into cell selection. Each draw paints cell
 * backgrounds by priority, then either the digit or the small notes, then the grid lines. A tap
 * stores the cell as the selection and copies its value into a static field that every instance
 * reads when highlighting matching digits. It then tells the cell listener. setGame hooks the
 * board's single change callback, so every cell value or note change redraws the view and then
 * tells the value listener. The display flags come from setters, and most of them redraw at once.
 */
package com.cyrovex.beachsudoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.Cell;
import unnamed.Board;
import unnamed.Sudoku;

/**
 * Draws the 9x9 board of a Sudoku and lets the player select a cell by tapping it.
 */
public class SudokuBoardView extends View {

    /**
     * Called with the tapped cell after the view has already scheduled its redraw.
     */
    public interface CellSelectedListener {
        void onCellSelected(Cell cell);
    }

    /**
     * Carries no argument, so a listener reads the new state back, for example through the getNumN
     * counts.
     */
    public interface ValueChangedListener {
        void onValueChanged();
    }

    /** The value whose cells are coloured: the selected cell's, or the last one entered. */
    private static int valorCeldaSelected;

    /**
     * Null until setGame runs; onDraw and onTouchEvent return early while it is null.
     */
    private Board cells;
    private Cell selectedCell;
    private CellSelectedListener cellSelectedListener;
    private ValueChangedListener valueChangedListener;
    /**
     * readOnly only blocks taps; the other four only change drawing. All start false.
     */
    private boolean readOnly, corregirErrores, marcarFilaYColumna, colorearNumeros, marcarCasillasErroneas;
    /**
     * Set to the number of wrong cells by markErrors, or directly through its setter.
     */
    private int numErrores;
    /**
     * One Paint serves fills, text and lines, so each drawing step sets its own colour and size
     * first. Centre alignment makes every drawText x the middle of the glyph.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SudokuBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Because the field is static, this changes the highlighted value for all instances. It does
     * not invalidate, so the change shows on the next redraw.
     */
    public static void setValorCeldaSelected(int value) {
        valorCeldaSelected = value;
    }

    public void setGame(Sudoku game) {
        cells = game.getBoard();
        // Cells restored from a saved game were set without a refresh.
        game.refreshBoard();
        // Board keeps a single listener, so this replaces any earlier one. Cell.setValue and
        // Cell.setNote both reach it through Board.cellChanged.
        cells.setOnChangeListener(new Board.OnChangeListener() {
            @Override
            public void onChange() {
                // Redraw is requested before the listener runs, so a listener that reads the board
                // sees the same state that will be drawn.
                invalidate();
                if (valueChangedListener != null) {
                    valueChangedListener.onValueChanged();
                }
            }
        });
        invalidate();
    }

    /**
     * Returns the board itself, so changes made through it redraw the view via the change
     * listener.
     */
    public Board getCells() {
        return cells;
    }

    /** Null until a cell is tapped. */
    public Cell getSelectedCell() {
        return selectedCell;
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns notification off.
     */
    public void setOnCellSelectedListener(CellSelectedListener listener) {
        cellSelectedListener = listener;
    }

    public void setOnValueChangedListener(ValueChangedListener listener) {
        valueChangedListener = listener;
    }

    /**
     * No redraw is needed because drawing never reads this flag.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** While on, the cells marked by markErrors are drawn as wrong. */
    public void setCorregirErrores(boolean corregirErrores) {
        // Turning it off hides the red marks without clearing the cells' flags, so turning it on
        // again shows them again.
        this.corregirErrores = corregirErrores;
        invalidate();
    }

    public void setNumErrores(int numErrores) {
        this.numErrores = numErrores;
    }

    public void setMarcarFilaYColumna(boolean marcar) {
        marcarFilaYColumna = marcar;
        invalidate();
    }

    public void setColorearNumeros(boolean colorear) {
        colorearNumeros = colorear;
        invalidate();
    }

    /**
     * Uses each cell's isValid flag, which Board.refresh sets from duplicate checks over rows,
     * columns and boxes.
     */
    public void setMarcarCasillasErroneas(boolean marcar) {
        marcarCasillasErroneas = marcar;
        invalidate();
    }

    /** Marks the filled editable cells whose value is not their solution, and counts them. */
    public void markErrors() {
        // The count restarts here, but cell flags are only ever set in this loop, never cleared.
        numErrores = 0;
        for (Cell[] row : cells.getGrid()) {
            for (Cell cell : row) {
                // Given cells and empty cells are skipped. For example, an editable 5 whose
                // solution is 7 is counted, while an editable 0 is not.
                if (cell.isEditable() && cell.getValue() != 0 && cell.getValue() != cell.getSolution()) {
                    cell.setErrorCorrected(true);
                    numErrores++;
                }
            }
        }
        // Turns the error display on, so the marks show straight away.
        corregirErrores = true;
        invalidate();
    }

    /**
     * Scans all 81 cells, givens included. For example, a result of 9 for a digit means every
     * place for it is filled.
     */
    private int count(int value) {
        int n = 0;
        for (Cell[] row : cells.getGrid()) {
            for (Cell cell : row) {
                if (cell.getValue() == value) {
                    n++;
                }
            }
        }
        return n;
    }

    public int getNum1() { return count(1); }
    public int getNum2() { return count(2); }
    public int getNum3() { return count(3); }
    public int getNum4() { return count(4); }
    public int getNum5() { return count(5); }
    public int getNum6() { return count(6); }
    public int getNum7() { return count(7); }
    public int getNum8() { return count(8); }
    public int getNum9() { return count(9); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is kept square, with its side set by the smaller offered size. When the height
        // is unspecified, the height is taken to equal the width. For example, 1080 wide by 1500
        // high measures 1080 by 1080.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the event unconsumed, so the view takes no further part in
        // the gesture.
        if (readOnly || cells == null) {
            return false;
        }
        // Only a finger down selects a cell; move and up events are consumed and ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The width is used for both axes because onMeasure keeps the view square. For
            // example, a width of 900 gives 100 per cell, so a touch at (250, 430) lands on row 4,
            // column 2.
            float cellSize = getWidth() / 9f;
            int row = (int) (event.getY() / cellSize);
            int column = (int) (event.getX() / cellSize);
            if (row >= 0 && row < 9 && column >= 0 && column < 9) {
                selectedCell = cells.getCell(row, column);
                // Records the tapped value for highlighting. An empty cell records 0, which onDraw
                // never highlights.
                valorCeldaSelected = selectedCell.getValue();
                invalidate();
                if (cellSelectedListener != null) {
                    cellSelectedListener.onCellSelected(selectedCell);
                }
            }
        }
        // Consuming every event while active keeps the rest of the gesture on this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cells == null) {
            return;
        }
        float cellSize = getWidth() / 9f;
        // Read on every draw with a default of true, so a changed preference shows on the next
        // redraw.
        boolean colorGiven = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("col_celd_inic", true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Clears a width-by-width square, which matches the square size set by onMeasure.
        canvas.drawRect(0, 0, getWidth(), getWidth(), paint);

        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Cell cell = cells.getCell(r, c);
                int value = cell.getValue();
                // Later assignments win, so the priority runs from grey for givens, to row and
                // column, to same value, to the selected cell.
                int background = Color.TRANSPARENT;
                if (colorGiven && !cell.isEditable()) {
                    background = Color.rgb(224, 224, 224);
                }
                if (marcarFilaYColumna && selectedCell != null
                        && (r == selectedCell.getRow() || c == selectedCell.getColumn())) {
                    background = Color.rgb(204, 229, 255);
                }
                if (colorearNumeros && value != 0 && value == valorCeldaSelected) {
                    background = Color.rgb(255, 236, 153);
                }
                if (cell == selectedCell) {
                    background = Color.rgb(255, 204, 102);
                }
                // A transparent background leaves the white fill from the first step.
                if (background != Color.TRANSPARENT) {
                    paint.setColor(background);
                    canvas.drawRect(c * cellSize, r * cellSize, (c + 1) * cellSize, (r + 1) * cellSize, paint);
                }

                if (value != 0) {
                    // Red wins whenever either marking applies. Otherwise editable digits get one
                    // colour and givens are black.
                    boolean wrong = corregirErrores && cell.isErrorCorrected();
                    boolean clash = marcarCasillasErroneas && !cell.isValid();
                    paint.setColor(wrong || clash ? Color.RED
                            : cell.isEditable() ? Color.rgb(0, 70, 160) : Color.BLACK);
                    // Text is 70% of the cell. Subtracting half of descent plus ascent (where
                    // ascent is negative) moves the baseline so the glyph is centred vertically.
                    paint.setTextSize(cellSize * 0.7f);
                    canvas.drawText(String.valueOf(value), (c + 0.5f) * cellSize,
                            (r + 0.5f) * cellSize - (paint.descent() + paint.ascent()) / 2, paint);
                } else {
                    // Notes as small digits, each in its place of a 3x3 layout.
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(cellSize * 0.28f);
                    // Each note takes a third of the cell: column (note-1)%3 and row (note-1)/3.
                    // For example, note 6 gives column 2 and row 1, so it is drawn at the right of
                    // the middle row.
                    for (int note : cell.getNotes().getValues()) {
                        float x = (c + ((note - 1) % 3 + 0.5f) / 3f) * cellSize;
                        float y = (r + ((note - 1) / 3 + 0.5f) / 3f) * cellSize;
                        canvas.drawText(String.valueOf(note), x, y - (paint.descent() + paint.ascent()) / 2, paint);
                    }
                }
            }
        }

        // Grid lines, thicker around the boxes.
        paint.setColor(Color.BLACK);
        // Draws ten lines in each direction, for i from 0 to 9. Lines at 0, 3, 6 and 9 are 3 wide
        // and mark the boxes.
        for (int i = 0; i <= 9; i++) {
            paint.setStrokeWidth(i % 3 == 0 ? 3 : 1);
            canvas.drawLine(i * cellSize, 0, i * cellSize, 9 * cellSize, paint);
            canvas.drawLine(0, i * cellSize, 9 * cellSize, i * cellSize, paint);
        }
    }
}
