/*
 * An AppCompatTextView whose three standard constructors pass straight to the superclass, so it
 * can be built in code or inflated from layouts, with or without a default style attribute.
 */
package inst.savestoryig.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view.
 */
public class CustomTextview extends AppCompatTextView {
    public CustomTextview(Context context) {
        super(context);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
