/*
 * The calls a screen makes on its status bar. NotificationFragment implements them, and so does
 * the do-nothing fallback from NotificationActivity.
 */
package com.welvobex.app.zcksdq;

public interface INotificationFragment {

    void showMessage(String message);

    void showMessage(String message, String buttonName, Runnable callback);

    void showMessage(String message, NotificationFragment.EProgressState state);

    void showMessage(String message, NotificationFragment.EProgressState state, String buttonName, Runnable callback);

    void setProgress(int percent);

    void setVisibility(int visibility);

    String getOSType();

    void setOnVisibilityListener(NotificationFragment.OnVisibilityListener listener);

}
