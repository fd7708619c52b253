package custom.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import custom.utils.DensityUtils;

/**
 * A RadioGroup whose buttons sit side by side as segments.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal, so the segments sit side by side.
        setOrientation(HORIZONTAL);
    }

    /**
     * A button added already checked needs its id first, or the group cannot uncheck it later.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child.getId() == View.NO_ID) {
            child.setId(View.generateViewId());
        }
        super.addView(child, index, params);
    }

    /**
     * The index of the child with the id checkedId, or -1 if none has it.
     */
    public static int getCheckedIndex(RadioGroup group, int checkedId) {
        // Counts every child, not only buttons, and returns the first match.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the present buttons a tintColor border and text; the checked one is filled with
     * tintColor and shows its text in checkedTextColor.
     */
    public void setTintColor(int tintColor, int checkedTextColor) {
        // A 1 dip border, in pixels.
        int stroke = DensityUtils.dip2px(getContext(), 1);
        int[] checked = new int[] { android.R.attr.state_checked };
        // A ColorStateList takes the first state set that matches, and the empty set matches
        // everything, so it must come last.
        ColorStateList textColor = new ColorStateList(new int[][] { checked, new int[0] },
                new int[] { checkedTextColor, tintColor });
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets its own drawables, since a Drawable instance keeps the state and
            // bounds of one view. Only the children present now are styled.
            GradientDrawable on = new GradientDrawable();
            on.setColor(tintColor);
            on.setStroke(stroke, tintColor);
            GradientDrawable off = new GradientDrawable();
            off.setColor(Color.TRANSPARENT);
            off.setStroke(stroke, tintColor);
            StateListDrawable background = new StateListDrawable();
            // The same order rule applies: the checked state goes before the empty catch-all.
            background.addState(checked, on);
            background.addState(new int[0], off);
            child.setBackgroundDrawable(background);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            }
        }
    }
}
