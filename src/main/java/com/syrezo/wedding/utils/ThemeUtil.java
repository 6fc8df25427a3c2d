/*
 * Builds a StateListDrawable for a button background from one or two drawable resource IDs, with
 * its own image for the state where the button is both focused and pressed.
 */
package com.syrezo.wedding.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

public class ThemeUtil {

    public final static int focused = android.R.attr.state_focused;
    public final static int pressed = android.R.attr.state_pressed;

    /**
     * @param drawable {drawable[selected,normal]}
     */
    public StateListDrawable changeBackgroud(Context context, int drawable[]) throws Exception {
        Resources resources = context.getResources();
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Only arrays of length 1 or 2 are accepted; with one ID the same image serves both
        // states, and any other length throws.
        switch (drawable.length) {
            case 0:
                throw new Exception("drawables is null");
            case 1:
                // A StateListDrawable uses the first state set that matches, so this set, which
                // needs both focused and pressed, is added before the empty set that catches every
                // other state.
                stateListDrawable.addState(new int[]{focused, pressed},
                        resources.getDrawable(drawable[0]));
                stateListDrawable.addState(new int[]{}, resources.getDrawable(drawable[0]));
                break;
            case 2:
                stateListDrawable.addState(new int[]{focused, pressed},
                        resources.getDrawable(drawable[0]));
                stateListDrawable.addState(new int[]{}, resources.getDrawable(drawable[1]));
                break;
            default:
                throw new Exception("drawables size error");
        }
        return stateListDrawable;
    }
}
