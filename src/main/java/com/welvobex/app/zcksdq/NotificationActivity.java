package com.welvobex.app.zcksdq;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

public class NotificationActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before any setContentView in a subclass's onCreate that calls super first, as window
    // features must be requested before content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  public INotificationFragment getNotificationFragment() {
    FragmentManager manager = getSupportFragmentManager();
    // Fails with ClassCastException if a fragment of another type holds this id.
    NotificationFragment fragment = (NotificationFragment) manager.findFragmentById(R.id.stateBarFragment);
    INotificationFragment result = fragment;
    if (fragment == null) {
      // With no bar in the layout, every call is ignored, so callers need no null checks.
      result = new INotificationFragment() {
        @Override
        public void showMessage(String message) {

        }

        @Override
        public void showMessage(String message, String buttonName, Runnable runnable) {

        }

        @Override
        public void showMessage(String message, NotificationFragment.EProgressState state) {

        }

        @Override
        public void showMessage(String message, NotificationFragment.EProgressState state, String buttonName, Runnable runnable) {

        }

        @Override
        public void setProgress(int percent) {

        }

        @Override
        public void setVisibility(int visibility) {

        }

        @Override
        public String getOSType() {
          // Matches the NotificationFragment default, so callers see the same type with or without
          // a bar.
          return "aPhone";
        }

        @Override
        public void setOnVisibilityListener(NotificationFragment.OnVisibilityListener listener) {

        }
      };
    }
    return result;
  }

}
