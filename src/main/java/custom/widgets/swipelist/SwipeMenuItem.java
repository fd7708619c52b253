/*
 * Holds the settings of one swipe-menu button. SwipeMenuListView reads them through the
 * package-private getters once, while it builds a new row's menu, so later changes do not reach
 * rows already built. Title size defaults to 14 and colour to black. Width defaults to 0, which
 * gives the button no width.
 */
package custom.widgets.swipelist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its width in pixels, background, and an icon and/or a title.
 */
public class SwipeMenuItem {
    private Context _context;
    private int _width;
    private Drawable _background;
    private Drawable _icon;
    private String _title;
    private int _titleSize = 14;
    private int _titleColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
        _context = context;
    }

    public void setWidth(int width) {
        _width = width;
    }

    public void setBackground(Drawable background) {
        _background = background;
    }

    /**
     * The drawable is loaded at call time, so the constructor's context must be able to resolve
     * resId.
     */
    public void setIcon(int resId) {
        _icon = _context.getResources().getDrawable(resId);
    }

    public void setTitle(String title) {
        _title = title;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        _titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        _titleColor = titleColor;
    }

    int getWidth() {
        return _width;
    }

    Drawable getBackground() {
        return _background;
    }

    Drawable getIcon() {
        return _icon;
    }

    String getTitle() {
        return _title;
    }

    int getTitleSize() {
        return _titleSize;
    }

    int getTitleColor() {
        return _titleColor;
    }
}
