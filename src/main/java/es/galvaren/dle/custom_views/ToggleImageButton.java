package es.galvaren.dle.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * ImageButton con estado marcado/desmarcado. Un clic cambia el estado antes de que se ejecute
 * su onClick, que así lee el estado nuevo con isChecked(). El estado se ve a través del
 * drawable (state_checked) y se puede dar en el XML con android:checked.
 */
public class ToggleImageButton extends ImageButton implements Checkable {

    /**
     * Shared array, never changed here; it is merged into the drawable state only while checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ToggleImageButton(Context context) {
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:checked from the XML; absent means unchecked. No listener can be set yet,
        // so no callback fires for this first value.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        setChecked(a.getBoolean(0, false));
        a.recycle();
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing: no drawable refresh and no listener call, so
        // listeners only see real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * One listener at a time; passing null removes it.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton view, boolean isChecked);
    }
}
