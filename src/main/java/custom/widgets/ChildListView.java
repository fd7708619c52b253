package custom.widgets;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView for use inside a list row: it measures to its whole content height, so
 * every item shows without scrolling.
 */
public class ChildListView extends ExpandableListView {

    public ChildListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds. With AT_MOST the list
        // takes the full height of its children.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
