/*
 * Turns each list row into a horizontal pair: the adapter's row view, and a menu built by the
 * SwipeMenuCreator. setAdapter wraps the given adapter so that every row holds the content at
 * child 0 and the menu at child 1; dispatchTouchEvent, isOnMenu and the menu click handlers all
 * rely on that order. A drag beyond the touch slop that is more horizontal than vertical becomes a
 * swipe that scrolls the row. On release the row snaps open or shut, and _openRow keeps at most
 * one row open.
 */
package custom.widgets.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows carry a menu to their right. Dragging a row to the left scrolls the menu
 * into view; dragging it back, or a tap anywhere off the menu, closes it again.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the adapter position of the row whose menu was tapped; index is the item's place
     * in that menu's list.
     */
    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Both calls pass the position found on ACTION_DOWN; onSwipeEnd comes after the row has
     * snapped open or shut.
     */
    public interface OnSwipeListener {
        /** view is the row's menu view. */
        void onSwipeStart(int position, View view);

        void onSwipeEnd(int position, View view);
    }

    private SwipeMenuCreator _menuCreator;
    private OnMenuItemClickListener _menuItemClickListener;
    private OnSwipeListener _swipeListener;
    private int _touchSlop;
    private float _downX;
    private float _downY;
    /**
     * The adapter position under the finger at ACTION_DOWN, or INVALID_POSITION.
     */
    private int _touchPosition;
    /**
     * The row under the current gesture; it is set to null once the gesture turns vertical, so
     * that gesture cannot start a swipe.
     */
    private ViewGroup _touchRow;
    /**
     * The single row left scrolled open, or null.
     */
    private ViewGroup _openRow;
    /**
     * The row's scrollX when the swipe began, so dragging an already open row starts from its open
     * offset.
     */
    private int _startScroll;
    private boolean _swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        _menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        _menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        _swipeListener = listener;
    }

    /**
     * Wraps the adapter so that each row view sits beside its menu; getAdapter() returns the
     * wrapper, which counts and answers for the same rows.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Every method except getView forwards to the given adapter, so counts, ids and change
        // notices reach the list unchanged.
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public boolean areAllItemsEnabled() {
                return adapter.areAllItemsEnabled();
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                // A recycled row's child 0 is the old content view, handed back to the inner
                // adapter as its convertView.
                View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only a new row gets a menu; a recycled row keeps the menu built when it was
                // first created.
                if (row == null) {
                    row = new LinearLayout(getContext());
                    row.addView(content, params);
                    addMenuView(row);
                } else if (row.getChildAt(0) != content) {
                    row.removeViewAt(0);
                    row.addView(content, 0, params);
                }
                return row;
            }
        });
    }

    private void addMenuView(final ViewGroup row) {
        // Each row gets its own SwipeMenu, filled once by the creator. With no creator the menu is
        // empty and has zero width.
        final SwipeMenu menu = new SwipeMenu();
        if (_menuCreator != null) {
            _menuCreator.create(menu);
        }
        LinearLayout menuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        int width = 0;
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundDrawable(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                itemView.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setTextSize(item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                itemView.addView(title);
            }
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time because a recycled row may now show
                    // a different position.
                    int position = getPositionForView(row);
                    // The menu closes when there is no listener or when the listener returns
                    // false.
                    if (_menuItemClickListener == null
                            || !_menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        closeMenu();
                    }
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // The total is the sum of the item widths; for example, items of 120 and 150 give a
            // 270-pixel menu, which is also the furthest the row can scroll.
            width += item.getWidth();
        }
        // An exact width keeps the menu its full size to the right of the full-width row view.
        row.addView(menuView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void closeMenu() {
        if (_openRow != null) {
            // Scrolling back to 0 hides the menu again, since it lies past the row's right edge.
            _openRow.scrollTo(0, 0);
            _openRow = null;
        }
    }

    private boolean isOnMenu(MotionEvent ev) {
        // Callers must ensure _openRow is not null.
        View menuView = _openRow.getChildAt(1);
        // The menu's on-screen left edge is the row's left, plus the menu's offset inside the row,
        // minus the scroll. With the row at left 0, content 1080 wide and scrollX 240, the menu
        // starts at 840, so a touch at x 900 within the row's height counts as on the menu.
        return ev.getY() >= _openRow.getTop() && ev.getY() < _openRow.getBottom()
                && ev.getX() >= _openRow.getLeft() + menuView.getLeft() - _openRow.getScrollX();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                _downX = ev.getX();
                _downY = ev.getY();
                _swiping = false;
                // getChildAt takes an index among the visible children, hence the offset by the
                // first visible position.
                _touchPosition = pointToPosition((int) _downX, (int) _downY);
                _touchRow = _touchPosition == INVALID_POSITION ? null
                        : (ViewGroup) getChildAt(_touchPosition - getFirstVisiblePosition());
                // A touch on another row, or on no row, closes the open one; a touch on the open
                // row leaves it to the swipe or the menu.
                if (_openRow != null && _openRow != _touchRow) {
                    closeMenu();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - _downX;
                float dy = ev.getY() - _downY;
                if (!_swiping && _touchRow != null) {
                    // Horizontal movement must pass the slop and also exceed the vertical
                    // movement. With a slop of 8, dx -20 and dy 5 start a swipe, while dx 3 and dy
                    // 12 give up the swipe for this gesture.
                    if (Math.abs(dx) > _touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        // The row and the list stop treating the gesture as a tap or a scroll.
                        _swiping = true;
                        _startScroll = _touchRow.getScrollX();
                        // A copy of the current event with only its action changed gives the list
                        // a cancel at the same position; the copy is recycled right after.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (_swipeListener != null) {
                            _swipeListener.onSwipeStart(_touchPosition, _touchRow.getChildAt(1));
                        }
                    } else if (Math.abs(dy) > _touchSlop) {
                        _touchRow = null;
                    }
                }
                if (_swiping) {
                    int menuWidth = _touchRow.getChildAt(1).getWidth();
                    // Dragging left (negative dx) raises scrollX, which is clamped to
                    // 0..menuWidth. With a 240-pixel menu and a start of 0, dx -100 gives 100 and
                    // dx 50 gives 0.
                    int x = Math.max(0, Math.min(menuWidth, _startScroll - (int) dx));
                    _touchRow.scrollTo(x, 0);
                    // The event is consumed, so the list never sees the moves of a swipe.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (_swiping) {
                    _swiping = false;
                    // Any other open row was closed on ACTION_DOWN.
                    View menuView = _touchRow.getChildAt(1);
                    // A row scrolled past half the menu width opens fully, otherwise it closes.
                    // With a 240-pixel menu, scrollX 130 opens it and 120 closes it.
                    if (_touchRow.getScrollX() > menuView.getWidth() / 2) {
                        _touchRow.scrollTo(menuView.getWidth(), 0);
                        _openRow = _touchRow;
                    } else {
                        _touchRow.scrollTo(0, 0);
                        _openRow = null;
                    }
                    if (_swipeListener != null) {
                        _swipeListener.onSwipeEnd(_touchPosition, menuView);
                    }
                    return true;
                }
                // A plain tap off the open menu closes it, and the event still goes on to the list
                // below.
                if (_openRow != null && !isOnMenu(ev)) {
                    closeMenu();
                }
                break;
            }
        }
        // Every event except swipe moves and the end of a swipe reaches the list's normal
        // handling.
        return super.dispatchTouchEvent(ev);
    }
}
