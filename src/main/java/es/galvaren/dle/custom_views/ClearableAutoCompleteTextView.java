/*
 * An AutoCompleteTextView with a clear icon drawn at its right edge. Tapping that icon calls a
 * replaceable OnClearListener, and the default listener empties the text. Each constructor loads
 * the icon before calling init(), which sets up the touch handling and then hides the icon.
 * Clearing therefore stays off until showClearButton() is called, because the touch listener
 * ignores taps while no right drawable is set.
 */
package es.galvaren.dle.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import es.galvaren.dle.R;

/**
 * AutoCompleteTextView que ofrece la posibilidad de eliminar su texto mediante una
 * interfaz y un botón de limpiar que se puede mostrar u ocultar
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Read by the touch hit-test; setImgClearButton replaces it without redrawing, so a new icon
     * appears only after the next showClearButton().
     */
    public Drawable imgClearButton;
    /**
     * Set to true after each clear tap; nothing in this class resets it.
     */
    boolean cleared = false;

    /**
     * Default action empties the field; setOnClearListener replaces it with the caller's listener.
     */
    private OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            ClearableAutoCompleteTextView.this.setText("");
        }
    };
    private OnClearListener onClearListener = defaultClearListener;

    public ClearableAutoCompleteTextView(final Context context) {
        super(context);

        imgClearButton = getResources().getDrawable(R.drawable.cerrarfavhist);

        init();
    }

    public ClearableAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        imgClearButton = getResources().getDrawable(R.drawable.cerrarfavhist);

        init();
    }

    public ClearableAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        imgClearButton = getResources().getDrawable(R.drawable.cerrarfavhist);

        init();
    }

    void init() {
        // set a drawable to show a 'ClearableAutoCompleteTextView'
        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);

        // set the listener
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                AutoCompleteTextView et = ClearableAutoCompleteTextView.this;

                // Index 2 is the right drawable, so while the icon is hidden, taps never trigger a
                // clear.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Worked example: with width 400, right padding 20 and an icon 48 wide, only taps
                // with x > 332 count as hitting the icon.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - imgClearButton.getIntrinsicWidth()) {
                    ClearableAutoCompleteTextView.this.onClearListener.onClear();
                    cleared = true;
                }

                // Returning false even after a clear lets the text view's own touch handling still
                // run.
                return false;
            }
        });

        hideClearButton();
    }

    public void hideClearButton() {
        // Removes all four compound drawables, not only the right one.
        setCompoundDrawables(null, null, null, null);
    }

    public void setImgClearButton(Drawable imgClearButton) {
        this.imgClearButton = imgClearButton;
    }

    public void setOnClearListener(final OnClearListener clearListener) {
        onClearListener = clearListener;
    }

    public void showClearButton() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
    }

    public interface OnClearListener {
        void onClear();
    }
}
