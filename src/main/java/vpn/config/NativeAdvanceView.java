/*
 * Plain FrameLayout with the two constructors needed to create it from code and from XML layouts;
 * it adds no behavior of its own.
 */
package vpn.config;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Slot that a loaded native ad is placed in; it stays empty while no ad loads.
 */
public class NativeAdvanceView extends FrameLayout {

    public NativeAdvanceView(Context context) {
        super(context);
    }

    public NativeAdvanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
