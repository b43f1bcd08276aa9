/*
 * A TextView that forces the default bold typeface. Every constructor calls init after the
 * superclass has applied the XML attributes, so a typeface set in the layout is replaced by bold.
 */
package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the default bold typeface.
 */
public class MyTextView_Bold extends TextView {

    public MyTextView_Bold(Context context) {
        super(context);
        init();
    }

    public MyTextView_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView_Bold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
