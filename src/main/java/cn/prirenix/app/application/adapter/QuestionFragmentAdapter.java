/*
 * Feeds a pager one QuestionFragment per question, in the order of the list it was given.
 */
package cn.prirenix.app.application.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.prirenix.app.application.exam.QuestionFragment;
import cn.prirenix.app.application.question.Question;

import java.util.List;

/**
 * 练习页的分页适配器，一题一页
 */
public class QuestionFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Question> _questions;

    public QuestionFragmentAdapter(FragmentManager fm, List<Question> questions) {
        super(fm);
        _questions = questions;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built whenever the pager asks for a page; FragmentStatePagerAdapter
        // saves and restores page state itself.
        return QuestionFragment.newInstance(_questions.get(position));
    }

    @Override
    public int getCount() {
        return _questions.size();
    }
}
