/*
 * Lists subject categories and subject items together, inflating a one-line cell for categories
 * and a two-line cell for subjects. For a subject, the trailing icon shows what tapping it will
 * do. The icon is worked out from the item's type, its validity, the list level and whether its
 * database file is on the device. A tap hands that icon id to the registered listener with the
 * position, adapter, level and item. Categories show their child count instead of an icon.
 */
package com.welvobex.app.zcksdq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvobex.app.zcksdq.R;
import com.welvobex.app.zcksdq.subject.model.SubjectCategory;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import java.io.File;
import java.util.List;

public class SubjectCategoryAdapter<T extends SubjectCategory> extends ArrayAdapter<T> {
    private int _categoryLayoutId = R.layout.fragment_one_line_cell;
    private int _subjectLayoutId = R.layout.fragment_two_line_cell;
    /**
     * Nesting level passed back to the listener; -1 forces the arrow icon for registered subjects.
     */
    private int _level = 0;
    private OnCellButtonClickedListener _listener;

    public SubjectCategoryAdapter(Context context, int level, List<T> objects) {
        this(context, level, objects, R.layout.fragment_one_line_cell, R.layout.fragment_two_line_cell);
    }

    public SubjectCategoryAdapter(Context context, int level, List<T> objects, int categoryLayoutId, int subjectLayoutId) {
        super(context, 0, objects);
        _level = level;
        _categoryLayoutId = categoryLayoutId;
        _subjectLayoutId = subjectLayoutId;
    }

    public int getLevel() {
        return _level;
    }

    @Override
    public long getItemId(int position) {
        // Uses the model's own id, so ids follow items rather than positions.
        return getItem(position).id;
    }

    public View createCell(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final T subject = getItem(position);
        final boolean isSubject = subject instanceof SubjectItem;
        int layoutId = isSubject ? _subjectLayoutId : _categoryLayoutId;
        // A recycled cell is kept only if its kind fits the item. A view whose id equals the
        // category layout id is reused only for CATEGORY items, and any other view only for
        // non-category items. Otherwise a new cell is inflated.
        if (convertView == null) {
            convertView = createCell(layoutId);
        } else {
            int cellId = convertView.getId();
            if (_categoryLayoutId == cellId) {
                if (subject.getType() != SubjectCategory.Type.CATEGORY) {
                    convertView = createCell(layoutId);
                }
            } else {
                if (subject.getType() == SubjectCategory.Type.CATEGORY) {
                    convertView = createCell(layoutId);
                }
            }
        }
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        text1.setText(subject.content);
        if (isSubject) {
            final SubjectItem sub = (SubjectItem) subject;
            final TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            text2.setText(sub.content);
            final ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
            icon.setClickable(true);
            // Icon choice starts from the download icon. A registered but invalid subject gets the
            // arrow, and a valid one keeps download if its database file is missing or gets update
            // if it is present. Level -1 or a non-registered type forces the arrow. For example, a
            // valid registered subject at level 0 with its .sqlite file present ends with the
            // update icon and gray text.
            int iconId = R.drawable.subject_download;
            icon.setImageResource(iconId);
            switch (sub.getType()) {
            case REGISTERED: {
                if (!sub.isValid()) {
                    iconId = R.drawable.arrow;
                } else {
                    // a downloaded subject has its database file present
                    File file = getContext().getDatabasePath(sub.id + ".sqlite");
                    if (!file.exists()) {
                        // Missing file: the subtitle takes the answer color and the download icon
                        // stays.
                        text2.setTextColor(getContext().getResources().getColor(R.color.main_answer_text_color));
                    } else {
                        text2.setTextColor(getContext().getResources().getColor(R.color.main_gray_color));
                        iconId = R.drawable.subject_update;
                    }
                }
                if (_level == -1) {
                    iconId = R.drawable.arrow;
                }
            }
                break;
            case NORMAL:
            default: {
                iconId = R.drawable.arrow;
            }
                break;
            }
            // Copied into a final local so the click listener can capture it; the listener then
            // learns which action the icon stood for.
            final int finalIconId = iconId;
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, the tap does nothing.
                    if (_listener != null) {
                        _listener.onCellButtonClicked(position, SubjectCategoryAdapter.this, _level, sub, finalIconId);
                    }
                }
            });
            icon.setClickable(iconId != R.drawable.arrow); // after setOnClickListener, which makes it clickable
            icon.setImageResource(iconId);
        } else {
            // Categories show their number of children: three children display "3", and an empty
            // list shows "0". A null list hides the second line. Both branches set text2 because a
            // recycled cell may still hold the last item's count and visibility.
            if (subject.childs != null) {
                TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
                String value = String.valueOf(subject.childs.size());
                text2.setText(value);
                text2.setVisibility(View.VISIBLE);
            } else {
                TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
                text2.setText(null);
                text2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns taps off.
     */
    public void setOnCellButtonClickedListener(OnCellButtonClickedListener listener) {
        _listener = listener;
    }

    public interface OnCellButtonClickedListener {
        void onCellButtonClicked(int position, SubjectCategoryAdapter adapter, int level, SubjectItem item, int icon);
    }
}
