/*
 * Stand-in for the Fancy Buttons library (mehdi.sakout.fancybuttons): a button whose background
 * colour changes to its focus colour while pressed or focused. Layouts give it android:text.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    private Drawable normal;
    private Integer focusColor;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        normal = getBackground();
    }

    @Override
    public void setBackgroundColor(int color) {
        normal = new ColorDrawable(color);
        paint();
    }

    public void setFocusBackgroundColor(int color) {
        focusColor = color;
        paint();
    }

    private void paint() {
        StateListDrawable states = new StateListDrawable();
        if (focusColor != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(focusColor));
            states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(focusColor));
        }
        states.addState(new int[0], normal);
        setBackground(states);
    }
}
