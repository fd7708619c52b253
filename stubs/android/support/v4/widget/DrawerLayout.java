/*
 * Stand-in for android.support.v4.widget.DrawerLayout, which no served artifact holds.
 * A small working replacement: the drawer is the child whose layout_gravity is start/end
 * (or left/right); it is shown when open and hidden when closed, with no sliding. A tap outside
 * an open drawer closes it, as the real one's scrim does.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener _listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        _listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (sideOf(child) != 0) {
                child.setVisibility(GONE);
            }
        }
    }

    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == -1) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childSide = sideOf(child);
            if (childSide != 0 && childSide == side) {
                return child;
            }
        }
        return null;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        // When no child has the given gravity this stub simply returns, whereas the support
        // library's DrawerLayout throws IllegalArgumentException. Opening switches visibility at
        // once with no sliding, so onDrawerSlide fires only once, with offset 1.
        if (drawer == null || drawer.getVisibility() == VISIBLE) {
            return;
        }
        if (_listener != null) {
            _listener.onDrawerStateChanged(STATE_SETTLING);
        }
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        if (_listener != null) {
            _listener.onDrawerSlide(drawer, 1f);
            _listener.onDrawerOpened(drawer);
            _listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        // A missing drawer is ignored here too, where the library throws IllegalArgumentException.
        // Closing is instant, with a single slide callback at offset 0.
        if (drawer == null || drawer.getVisibility() != VISIBLE) {
            return;
        }
        if (_listener != null) {
            _listener.onDrawerStateChanged(STATE_SETTLING);
        }
        drawer.setVisibility(GONE);
        if (_listener != null) {
            _listener.onDrawerSlide(drawer, 0f);
            _listener.onDrawerClosed(drawer);
            _listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (sideOf(child) != 0 && child.getVisibility() == VISIBLE
                        && (ev.getX() < child.getLeft() || ev.getX() >= child.getRight())) {
                    closeDrawer(sideOf(child));
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
