/*
 * Builds the home activity in Robolectric with no prior data and prints each non-empty text
 * visible in its window, walking the view tree depth first from the decor view.
 */
package com.welvobex.app.zcksdq.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher on a fresh device and prints the texts on screen.
 * Run: mvn -q test -Dtest=HomeStart
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

    @Test
    public void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not shown hides its whole subtree, so returning here also skips every
        // child of an invisible or gone group.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
