/*
 * Base screen with a NavigationFragment bar. The bar's back button and the hardware back key both
 * go through onNavigationBack, which finishes the activity. A subclass that overrides
 * onNavigationBack therefore changes both.
 */
package com.welvobex.app.zcksdq;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

public class NavigationActivity extends NotificationActivity implements NavigationFragment.OnNavigationBarListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public NavigationFragment getNavigationFragment() {
        // Returns null when the content layout has no fragment with this id.
        return (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigationBarFragment);
    }

    @Override
    public void onNavigationBack() {
        finish();
    }

    @Override
    public void onNavigationButtonClick(Button button) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onNavigationBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
