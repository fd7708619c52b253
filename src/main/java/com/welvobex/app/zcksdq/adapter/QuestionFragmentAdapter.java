/*
 * Supplies a view pager with one QuestionFragment per question, built from the question at each
 * position, and a page count equal to the list size. The list given to the constructor is stored
 * without copying, must not be null, and its contents decide the pages.
 */
package com.welvobex.app.zcksdq.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.fragments.QuestionFragment;

import java.util.List;

public class QuestionFragmentAdapter extends FragmentPagerAdapter {
    private final List<Question> _questions;

    public QuestionFragmentAdapter(FragmentManager fm, @NonNull List<Question> questions) {
        super(fm);
        _questions = questions;
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionFragment.newInstance(_questions.get(position));
    }

    @Override
    public int getCount() {
        return _questions.size();
    }
}
