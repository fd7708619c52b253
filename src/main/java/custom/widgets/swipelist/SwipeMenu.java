package custom.widgets.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, in the order they show from left to right.
 */
public class SwipeMenu {
    /**
     * Kept in add order. getMenuItems returns this list itself.
     */
    private List<SwipeMenuItem> _items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        _items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return _items;
    }
}
