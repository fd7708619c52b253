/*
 * Status bar that shows a message with an optional action button, a spinner and a percent bar.
 * showMessage with a title shows the bar, playing the show animation only when it was not already
 * visible. With a null title it hides the bar, playing the fade animation only when it was
 * visible. The listener is told of each change and receives a freshly loaded animation. The bar
 * starts hidden.
 */
package com.welvobex.app.zcksdq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NotificationFragment extends Fragment implements INotificationFragment {

    private String _osType = "aPhone";

    private TextView _stateText;
    private ProgressBar _stateProgress;
    private ProgressBar _percentProgress;

    private Button _button;

    private Runnable _callback;

    private OnVisibilityListener _listener;

    public void setOnVisibilityListener(OnVisibilityListener listener) {
        _listener = listener;
    }

    public static interface OnVisibilityListener {
        public void onVisibility(boolean visible, Animation animation);
    }

    /**
     * Enum constants are single shared instances, so a percent set on PROGRESS stays for every
     * later use: after PROGRESS.setPercent(40), getPercent returns 40 and toString gives "40%"
     * until the next call.
     */
    public enum EProgressState {
        NONE,
        ACTIVITY,
        PROGRESS;
        private int _percent = 0;

        public EProgressState setPercent(int percent) {
            _percent = percent;
            return this;
        }

        public int getPercent() {
            return _percent;
        }

        @Override
        public String toString() {
            return _percent + "%";
        }
    }

    public void showMessage(String title) {
        showMessage(title, EProgressState.NONE, null, null);
    }

    public void showMessage(String title, String button, Runnable callback) {
        showMessage(title, EProgressState.NONE, button, callback);
    }

    public void showMessage(String title, EProgressState state) {
        showMessage(title, state, null, null);
    }

    /**
     * Uses the views bound in onCreateView, which onDestroyView clears, so a non-null title needs
     * a live view.
     */
    public void showMessage(String title, EProgressState state, String button, Runnable callback) {
        if (title == null) {
            if (isVisible()) {
                Animation animationFade = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_fade);
                getView().startAnimation(animationFade);
                Animation animationShow = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_show);
                if (_listener != null) {
                    _listener.onVisibility(false, animationShow);
                }
            }
            setVisibility(View.GONE);
            return;
        }
        Log.i("Notification", title);
        // The click listener reads this field, so the latest callback is the one run.
        _callback = callback;
        if (button != null) {
            _button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar is hidden first, then the callback runs once and is cleared, so a
                    // second click finds nothing to run.
                    showMessage(null);
                    if (_callback != null) {
                        _callback.run();
                        _callback = null;
                    }
                }
            });
            _button.setText(button);
            _button.setVisibility(View.VISIBLE);
        } else {
            _button.setVisibility(View.GONE);
        }
        switch (state) {
            case NONE:
                _percentProgress.setVisibility(View.GONE);
                _stateProgress.setVisibility(View.GONE);
                break;
            case ACTIVITY:
                _percentProgress.setVisibility(View.GONE);
                _stateProgress.setVisibility(View.VISIBLE);
                break;
            case PROGRESS:
                // The percent bar is made visible by setProgress; the spinner shows too.
                _stateProgress.setVisibility(View.VISIBLE);
                setProgress(state.getPercent());
                break;
        }
        _stateText.setText(title);
        // The check is made before setVisibility below, so the show animation and listener call
        // happen only on a hidden-to-shown change.
        if (!isVisible()) {
            Animation animationShow = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_show);
            getView().startAnimation(animationShow);
            Animation animationFade = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_fade);
            if (_listener != null) {
                _listener.onVisibility(true, animationFade);
            }
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the percent bar even in NONE or ACTIVITY state, if called directly.
     */
    public void setProgress(int percent) {
        if (_percentProgress.getVisibility() != View.VISIBLE) {
            _percentProgress.setVisibility(View.VISIBLE);
        }
        _percentProgress.setProgress(percent);
    }

    /**
     * Does nothing before the view exists.
     */
    public void setVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
            // support-v4 r7 wraps the layout's root (the button's parent, GONE at first) in a frame.
            ((View) _button.getParent()).setVisibility(visibility);
        }
    }

    public static NotificationFragment newInstance(String param1, String param2) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public String getOSType() {
        return _osType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification, container, false);
        _button = (Button) root.findViewById(android.R.id.closeButton);
        _stateText = (TextView) root.findViewById(android.R.id.title);
        _stateProgress = (ProgressBar) root.findViewById(android.R.id.progress);
        _percentProgress = (ProgressBar) root.findViewById(android.R.id.secondaryProgress);
        // the OS type is carried in the title view's tag
        if (_stateText != null) {
            // The default is replaced by whatever the tag holds.
            _osType = (String) _stateText.getTag();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar starts hidden until the first showMessage call. getView() is null until
        // onCreateView returns, so the view (support-v4 r7's frame) is hidden here.
        setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // References to the destroyed views and any pending callback are dropped, so a stale
        // button click cannot run after the view is gone.
        _stateText = null;
        _stateProgress = null;
        _percentProgress = null;
        _button = null;
        _callback = null;
        super.onDestroyView();
    }

}
