/*
 * Shows an adapter in an AbsListView. The adapter, the long-click listener and the transparency
 * flag may be set before or after the view exists: each setter stores its value and also applies
 * it to the list when the list is present. Item clicks go to the host activity only when it
 * implements this class's OnItemClickListener.
 */
package com.welvobex.app.zcksdq;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

public class ListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemLongClickListener _itemLongClickListener;

    /**
     * The value is kept so onCreateView can attach it when the list is built later.
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        _itemLongClickListener = listener;
        if (_listView != null) {
            _listView.setOnItemLongClickListener(_itemLongClickListener);
        }
    }

    private AbsListView _listView;

    /**
     * Picks the layout in onCreateView; changing it afterwards only recolours the background of
     * the existing view.
     */
    private boolean _transparent = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(_transparent ? R.layout.fragment_list : R.layout.fragment_list_white, container, false);
        _listView = (AbsListView) view.findViewById(android.R.id.list);
        // The long-click listener is set even when null, which clears any earlier one on a rebuilt
        // list.
        _listView.setSelected(true);
        if (_adapter != null) {
            _listView.setAdapter(_adapter);
        }
        _listView.setOnItemClickListener(this);
        _listView.setLongClickable(true);
        _listView.setOnItemLongClickListener(_itemLongClickListener);
        return view;
    }

    public void setTransparent(boolean transparent) {
        _transparent = transparent;
        View view = getView();
        if (view == null) return;
        view.setBackgroundColor(getResources().getColor(transparent ? android.R.color.transparent : R.color.white_background_color));
    }

    private ListAdapter _adapter;

    /**
     * The adapter is stored even without a list, so the next onCreateView attaches it.
     */
    public void setAdapter(ListAdapter adapter) {
        if (_listView != null) {
            _listView.setAdapter(adapter);
        }
        _adapter = adapter;
    }

    public ListAdapter getAdapter() {
        return _adapter;
    }

    public static interface OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, ListAdapter listAdapter, View view, int position, long id);
    }

    private OnItemClickListener _listener;

    /**
     * A host that does not implement OnItemClickListener gets no click callbacks, and no error is
     * raised.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            _listener = (OnItemClickListener) activity;
        } catch (ClassCastException e) {
            _listener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (_listener != null) {
            // Passes the stored adapter along with the event, so the receiver need not cast
            // parent.getAdapter().
            _listener.onItemClick(parent, _adapter, view, position, id);
        }
    }

    /**
     * Needs the list to exist, so call it only after onCreateView; the text is set only when the
     * empty view is a TextView.
     */
    public void setEmptyText(CharSequence text) {
        final View empty = _listView.getEmptyView();
        if (empty instanceof TextView) {
            ((TextView) empty).setText(text);
        }
    }

}
