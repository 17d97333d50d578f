/*
 * A text view that takes a bundled font asset and a selected state from XML attributes. Both
 * constructors that take attributes call applyAttributes, which reads fontType as an index into
 * fontPaths and textSelected as a boolean. The context-only constructor skips this step and keeps
 * the default typeface.
 */
package vpn.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import androidx.appcompat.widget.AppCompatTextView;

import free.proxy.vpninfinite.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * fontType indexes this list: 0, the default, loads the first path and 1 loads the second.
     */
    private List<String> fontPaths = Arrays.asList("fonts/GoogleSans-Regular.otf", "fonts/GoogleSans-Medium.otf");

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = null;
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            int fontIndex = ta.getInt(R.styleable.CustomTextView_fontType, 0);
            this.setSelected(ta.getBoolean(R.styleable.CustomTextView_textSelected, false));
            // An index outside 0..1 or a missing asset throws here. The catch logs it and the view
            // keeps its previous typeface, though setSelected has already been applied.
            super.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths.get(fontIndex)));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The TypedArray is recycled in finally so it is released even when font loading
            // fails.
            if (ta != null) {
                ta.recycle();
            }
        }
    }
}
