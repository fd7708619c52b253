/*
 * Wraps a clickable view as a two-state toggle. A click asks the OnClickedListener first, and the
 * checked flag flips only when the listener returns true. setChecked mirrors the flag into the
 * view's selected state. When either label is set, it also swaps the text of the view's title
 * child. The view is held only weakly, so the flag can outlive it.
 */
package com.welvobex.app.zcksdq;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CheckButton {

    private String _selectText = null;
    private String _defaultText = null;

    private EBottomButton _type;

    /**
     * Weak, so this wrapper does not keep the view alive; getView returns null once the view is
     * collected or was never given.
     */
    private WeakReference<View> _weakView;

    /**
     * Replaces the held view and takes the initial checked flag from the new view's selected
     * state; a null view keeps the old flag.
     */
    public void setView(View view) {
        if (_weakView != null) {
            _weakView.clear();
        }
        if (view == null) {
            _weakView = null;
        } else {
            _weakView = new WeakReference<View>(view);
            _checked = view.isSelected();
        }
    }

    public View getView() {
        if (_weakView == null) return null;
        return _weakView.get();
    }

    public EBottomButton getType() {
        return _type;
    }

    public static interface OnClickedListener {
        public boolean onClicked(CheckButton button);
    }

    private OnClickedListener _listener;

    public void setOnClickedListener(OnClickedListener listener) {
        _listener = listener;
    }

    public CheckButton(View view, EBottomButton type, String selectText, String defaultText) {
        _type = type;
        setView(view);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener, or one that returns false, the click changes nothing.
                    if (_listener != null && _listener.onClicked(CheckButton.this)) {
                        CheckButton.this.setChecked(!CheckButton.this.isChecked());
                    }
                }
            });
        }
        _selectText = selectText;
        _defaultText = defaultText;
    }

    public CheckButton(View view, EBottomButton type) {
        this(view, type, null, null);
    }

    private boolean _checked;

    public boolean isChecked() {
        return _checked;
    }

    public void setChecked(boolean checked) {
        _checked = checked;
        View view = getView();
        if (view == null) return;
        view.setSelected(checked);
        // With only one label given, the other state sets the title to null text.
        if (_selectText != null || _defaultText != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.title);
            textView.setText(checked ? _selectText : _defaultText);
        }
    }
}
