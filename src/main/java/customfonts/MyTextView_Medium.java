/*
 * A TextView that forces the sans-serif-medium family at normal style. Each constructor calls init
 * after the superclass has read its attributes, so this family overrides any typeface given in the
 * layout.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the default medium-weight (sans-serif-medium) typeface.
 */
public class MyTextView_Medium extends TextView {

    public MyTextView_Medium(Context context) {
        super(context);
        init();
    }

    public MyTextView_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView_Medium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
