/*
 * Robolectric tests that drive three custom widgets through real view calls and check the results:
 * a swipe-menu list, a wrapping flow layout and a segmented radio group. Touch input goes through
 * the two helpers, which send MotionEvents to the list and then run the paused main looper
 * forward. The list test records every callback in one shared events list and checks it at the
 * end, so the order of the gestures matters. The other two tests measure and lay out views
 * directly, or click a child, and then read positions or checked state.
 */
package custom.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import custom.widgets.swipelist.SwipeMenu;
import custom.widgets.swipelist.SwipeMenuCreator;
import custom.widgets.swipelist.SwipeMenuItem;
import custom.widgets.swipelist.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own set-up
     * activity to host its views.
     */
    private final Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The event gets the same down time and event time and a single pointer. The looper is
     * advanced by 200 ms after each dispatch so that posted work, such as a scroll animation, ends
     * before the next event or assertion.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * This is one straight horizontal gesture: down at fromX, a single move to toX, then up at
     * toX, so the travel is toX minus fromX (-300 px in the drags below).
     */
    private static void drag(View view, float fromX, float toX, float y) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    @Test
    public void swipeOpensTheRowMenuAndReportsTheTappedItem() {
        SwipeMenuListView list = new SwipeMenuListView(_activity, null);
        list.setAdapter(new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c" }));
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (String title : new String[] { "x", "y" }) {
                    SwipeMenuItem item = new SwipeMenuItem(_activity);
                    item.setWidth(100);
                    item.setTitle(title);
                    menu.addMenuItem(item);
                }
            }
        });
        final List<String> events = new ArrayList<>();
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                events.add("item " + position + " " + index);
                return false;
            }
        });
        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position, View view) {
                events.add("start " + position);
            }

            @Override
            public void onSwipeEnd(int position, View view) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                events.add("row " + position);
            }
        });
        _activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        // Child index 1 is the second visible row, and y is its vertical centre, so the later
        // touches land inside that row.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = (row.getTop() + row.getBottom()) / 2f;
        int w = list.getWidth();
        // The swipe goes 300 px left. The menu holds two items 100 px wide, 200 px in all, so the
        // test expects the row to scroll by exactly 200 and not by the full 300.
        drag(list, w - 20, w - 320, y);
        assertEquals(200, row.getScrollX());

        // The second item sits at the right edge.
        touch(list, MotionEvent.ACTION_DOWN, w - 50, y);
        touch(list, MotionEvent.ACTION_UP, w - 50, y);
        assertEquals(0, row.getScrollX());

        // A swipe back closes the menu, and so does a tap on another row.
        drag(list, w - 20, w - 320, y);
        // The swipe goes right, from x 100 to 400, while the menu is open, and this is the gesture
        // that should close it.
        drag(list, 100, 400, y);
        assertEquals(0, row.getScrollX());
        drag(list, w - 20, w - 320, y);
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        float y0 = (first.getTop() + first.getBottom()) / 2f;
        // The tap at x = 10 on row 0 lands while row 1 is open. It should both close row 1 and
        // reach the list as an ordinary item click on row 0.
        touch(list, MotionEvent.ACTION_DOWN, 10, y0);
        touch(list, MotionEvent.ACTION_UP, 10, y0);
        assertEquals(0, row.getScrollX());

        // Each of the four drags on row 1 logs "start 1", including the closing drag to the right.
        // The menu tap logs only "item 1 1" and the tap on row 0 logs only "row 0", so taps add no
        // swipe start.
        assertEquals("[start 1, item 1 1, start 1, start 1, start 1, row 0]", events.toString());
    }

    @Test
    public void flowLayoutWrapsAFullRow() {
        // Three 40x30 children go into a width of 100. The first two fit on one row (40 + 40 =
        // 80), but a third would need 120, so the assertions expect it to wrap to left 0 and top
        // 30, for a height of 2 × 30 = 60.
        FlowLayout flow = new FlowLayout(_activity, null);
        for (int i = 0; i < 3; i++) {
            TextView child = new TextView(_activity);
            child.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
            flow.addView(child);
        }
        // The width is fixed at exactly 100 and the height is left unspecified, so the measured
        // height can only come from the rows the children fill.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        assertEquals(60, flow.getMeasuredHeight());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(30, flow.getChildAt(2).getTop());
    }

    @Test
    public void segmentedGroupKeepsOneCheckedAndFindsItsIndex() {
        // Only the first button starts checked. Clicking the third one should leave exactly one
        // button checked and clear the first.
        SegmentedGroup group = new SegmentedGroup(_activity, null);
        for (int i = 0; i < 3; i++) {
            RadioButton button = new RadioButton(_activity);
            button.setChecked(i == 0);
            group.addView(button, i);
        }
        ((RadioButton) group.getChildAt(2)).performClick();
        assertTrue(!((RadioButton) group.getChildAt(0)).isChecked());
        // getCheckedIndex turns a button id into its child position, so the third child gives 2.
        // 12345 is taken to be an id that no child has, for which -1 is expected.
        assertEquals(2, SegmentedGroup.getCheckedIndex(group, group.getCheckedRadioButtonId()));
        assertEquals(-1, SegmentedGroup.getCheckedIndex(group, 12345));
    }
}
