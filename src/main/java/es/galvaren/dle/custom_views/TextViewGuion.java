/*
 * A TextView whose constructors each set the Roboto typeface loaded from the app's assets.
 */
package es.galvaren.dle.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView que usa la fuente Roboto incluida en los assets
 */
public class TextViewGuion extends TextView {

    public TextViewGuion(Context context) {
        super(context);
        // createFromAsset runs once per constructed view, so every instance loads the font file
        // again.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf"));
    }

    public TextViewGuion(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf"));
    }

    public TextViewGuion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf"));
    }
}
