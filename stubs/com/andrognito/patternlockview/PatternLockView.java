// Stand-in for com.andrognito PatternLockView (not served by any registry here): a 3x3 grid of
// dots; a finger drawn across it selects the dots it passes, and lifting it hands the pattern to
// the listeners. Only the members this app calls.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import patternlistener.PatternListener;

public class PatternLockView extends View {

    public static final int CORRECT = 0;
    public static final int WRONG = 2;

    public static final class Dot {
        public final int row;
        public final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[3][3];
    private final ArrayList<PatternListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = CORRECT;
    private boolean inStealthMode;

    /**
     * The attributes only reach View, so the grid stays 3x3 with fixed colors and stroke; the
     * library reads the dot count and the normal, correct and wrong state colors from XML
     * attributes.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8f);
    }

    public void addPatternLockListener(PatternListener listener) {
        listeners.add(listener);
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public int getPatternViewMode() {
        return viewMode;
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void setPattern(int viewMode, List<Dot> dots) {
        clearPattern();
        for (Dot dot : dots) {
            select(dot.row, dot.column);
        }
        setViewMode(viewMode);
    }

    public void clearPattern() {
        pattern.clear();
        selected[0] = new boolean[3];
        selected[1] = new boolean[3];
        selected[2] = new boolean[3];
        viewMode = CORRECT;
        invalidate();
    }

    private void select(int row, int column) {
        if (!selected[row][column]) {
            selected[row][column] = true;
            pattern.add(new Dot(row, column));
        }
    }

    private float centerX(int column) {
        return getWidth() * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (row * 2 + 1) / 6f;
    }

    /** Selects the dot under (x, y), if any, and tells the listeners. */
    private void hit(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / 9f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Only a dot under a touch point is selected, whereas the library also selects the
                // dot midway between two successive hits that skip it, such as row 0 column 0
                // followed by row 0 column 2.
                if (!selected[row][column] && Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    select(row, column);
                    if (pattern.size() == 1) {
                        for (PatternListener listener : listeners) listener.onStarted();
                    }
                    for (PatternListener listener : listeners) listener.onProgress();
                    invalidate();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                for (PatternListener listener : listeners) listener.onCleared();
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                if (!pattern.isEmpty()) {
                    ArrayList<Dot> drawn = new ArrayList<>(pattern);
                    for (PatternListener listener : listeners) listener.onComplete(drawn);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean trails = !inStealthMode || viewMode == WRONG;
        int active = viewMode == WRONG ? Color.RED : Color.DKGRAY;
        float radius = Math.min(getWidth(), getHeight()) / 30f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(trails && selected[row][column] ? active : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
            }
        }
        if (trails) {
            paint.setColor(active);
            for (int i = 1; i < pattern.size(); i++) {
                Dot from = pattern.get(i - 1);
                Dot to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
            }
        }
    }
}
