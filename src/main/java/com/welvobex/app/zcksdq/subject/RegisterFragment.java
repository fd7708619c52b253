/*
 * Shows a list of rows from the public data list, each map's "title" and "state" values filling
 * text1 and text2 of the cell layout. The adapter is created in onCreate and attached to the list
 * in onCreateView. Callers change data and then call notifyDataSetChanged.
 */
package com.welvobex.app.zcksdq.subject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterFragment extends Fragment {
    private SimpleAdapter _adapter;

    private AbsListView _listView;

    /**
     * The adapter wraps this same list object, so rows must be added to it in place; assigning a
     * new list is not seen by the adapter.
     */
    public List<Map<String,String>> data = new ArrayList<>();

    public RegisterFragment(){
        super();
    }

    /*待绑定数据*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, not in onCreateView, so notifyDataSetChanged works once onCreate has run
        // even if no view exists yet.
        _adapter = new SimpleAdapter(    getActivity(),
                                        data,
                                        R.layout.fragment_register_cell,
                                        new String[]{"title", "state"},
                                        new int[]{android.R.id.text1, android.R.id.text2});
    }

    public void notifyDataSetChanged(){
        _adapter.notifyDataSetChanged();
    }
    /*加载View*/
    @Override
    public View onCreateView(    LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        _listView = (AbsListView) view.findViewById(android.R.id.list);

        _listView.setAdapter(_adapter);

        return view;
    }

    public void setEmptyText(CharSequence emptyText) {
        // Needs onCreateView to have run. If no empty view was set, or it is not a TextView,
        // nothing changes.
        View emptyView = _listView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

}
