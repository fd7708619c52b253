/*
 * Navigation bar fragment with a title, a back label and an optional extra button. Each text is
 * kept both in a field and in the argument bundle. onCreate reads the bundle back, so the texts
 * survive recreation. Clicks reach the host activity through OnNavigationBarListener, and the host
 * must implement it.
 */
package com.welvobex.app.zcksdq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Lint warns about the constructor with arguments; the values are also written to the arguments,
 * which is what onCreate restores from.
 */
@SuppressLint("ValidFragment")
public class NavigationFragment extends Fragment {

    private static final String NAVIGATION_TITLE = "Key.NavigationTitle";
    private static final String BACK_BUTTON_NAME = "Key.BackButtonName";
    private static final String OTHER_BUTTON_NAME = "Key.OtherButtonName";

    private String _backButtonName;
    private String _otherButtonName;
    private String _navigationTitle;

    public String getNavigationTitle() {
        return _navigationTitle;
    }

    public static NavigationFragment newInstance(String backButtonName, String navigationTitle, String otherButtonName) {
        return new NavigationFragment(backButtonName, navigationTitle, otherButtonName);
    }

    /**
     * Used when the framework rebuilds the fragment; the fields are then filled from the restored
     * arguments in onCreate.
     */
    public NavigationFragment() {
        this(null, null, null);
    }

    public NavigationFragment(String backButtonName, String navigationTitle, String otherButtonName) {
        this._backButtonName = backButtonName;
        this._navigationTitle = navigationTitle;
        this._otherButtonName = otherButtonName;
        initArguments();
    }

    public void initArguments() {
        Bundle arguments = new Bundle();
        arguments.putString(BACK_BUTTON_NAME, _backButtonName);
        arguments.putString(NAVIGATION_TITLE, _navigationTitle);
        arguments.putString(OTHER_BUTTON_NAME, _otherButtonName);
        setArguments(arguments);
    }

    public void setNavigationTitle(String title) {
        _navigationTitle = title;
        setText(title, NAVIGATION_TITLE, android.R.id.title);
    }

    public void setBackButtonName(String name) {
        _backButtonName = name;
        setText(name, BACK_BUTTON_NAME, android.R.id.text1);
    }

    public void setOtherButtonName(String name) {
        _otherButtonName = name;
        setText(name, OTHER_BUTTON_NAME, android.R.id.button1);
    }

    /**
     * Updates the argument bundle first, so the text survives recreation even when no view exists
     * yet. Unlike onCreateView, a null text here hides the view. The bundle is never null, because
     * every constructor calls initArguments.
     */
    private void setText(String text, String key, int resId) {
        Bundle arguments = getArguments();
        arguments.putString(key, text);
        View view = getView();
        if (view == null) return;
        TextView other = (TextView) view.findViewById(resId);
        other.setText(text);
        other.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public static interface OnNavigationBarListener {
        public void onNavigationBack();

        public void onNavigationButtonClick(Button button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field values set through the constructor are overwritten by the same values kept in the
        // bundle.
        if (getArguments() != null) {
            _backButtonName = getArguments().getString(BACK_BUTTON_NAME);
            _navigationTitle = getArguments().getString(NAVIGATION_TITLE);
            _otherButtonName = getArguments().getString(OTHER_BUTTON_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation, container, false);
        // The close button acts as back; the extra button is button1, whose label text1 holds the
        // back name.
        root.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onNavigationBack();
                }
            }
        });

        root.findViewById(android.R.id.button1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_listener != null) {
                            _listener.onNavigationButtonClick((Button) v);
                        }
                    }
                });
        // Shows the names kept in the arguments; for a null name the layout's default stays.
        int[] ids = {android.R.id.title, android.R.id.text1, android.R.id.button1};
        String[] names = {_navigationTitle, _backButtonName, _otherButtonName};
        for (int i = 0; i < ids.length; i++) {
            if (names[i] != null) {
                TextView view = (TextView) root.findViewById(ids[i]);
                view.setText(names[i]);
                view.setVisibility(View.VISIBLE);
            }
        }
        return root;
    }

    private OnNavigationBarListener _listener;

    /**
     * Unlike ListFragment, a host without the listener is rejected with a ClassCastException when
     * the fragment attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            _listener = (OnNavigationBarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

}
