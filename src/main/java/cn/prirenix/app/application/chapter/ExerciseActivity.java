/*
 * Runs an exercise session: it loads a set of questions from the product database, shows them one
 * per page in a ViewPager, and keeps an answer card in a right-hand drawer in step with the pager.
 * The questions come either from a chapter id or, when that id is -1, from an SQL string passed in
 * the intent. They are sorted, renumbered from 1, and shared as _questions by the pager adapter,
 * the card callbacks and the previous and next buttons. Each page selection saves the current
 * question to shared preferences, so a session can be reopened at the same question.
 */
package cn.prirenix.app.application.chapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.ChapterListAdapter;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;
import cn.prirenix.app.application.adapter.QuestionFragmentAdapter;
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.exam.QuestionCardFragment;
import cn.prirenix.app.application.exam.QuestionFragment;
import cn.prirenix.app.application.question.Question;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.custom.fragment.NavigationFragment;

public class ExerciseActivity extends ProductNavigationActivity implements QuestionFragment.OnStateBarListener, QuestionCardFragment.OnQuestionChangedListener {
    public final static int FROM_CHAPTER_LIST = 10001;

    private ViewPager _viewPager;
    private DrawerLayout _drawerLayout;
    private List<Question> _questions;
    private QuestionCardFragment _cardFragment;
    private ChapterListAdapter.Chapter _chapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exercise);
        Intent intent = getIntent();
        // The chapter id defaults to 0 when the extra is absent; the value -1 means the question
        // set is given by the question.sql extra instead.
        _chapter = new ChapterListAdapter.Chapter();
        _chapter.CHAPTER_ID = intent.getLongExtra("chapter.id", 0);
        _chapter.CHAPTER_PID = intent.getLongExtra("chapter.pid", -1);
        _chapter.CHAPTER_NAME = intent.getStringExtra("chapter.name");
        String sql = null;
        if (_chapter.CHAPTER_ID == -1)
            sql = intent.getStringExtra("question.sql");
        // start is the exerciseID of the question to open on; 0 means open on the first page.
        long start = intent.getLongExtra("question.start", 0);
        int index = -1;

        int statusBarHeight = 0;
        // On KitKat and later the status bar is translucent and drawn over the content, so the
        // navigation bar is padded down by its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            statusBarHeight = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
        NavigationFragment fragment = getNavigationFragment(R.id.navigationBarFragment);
        fragment.getView().setPadding(0, statusBarHeight, 0, 0);
        fragment.setBackButtonName(null);
        fragment.setOtherButtonName(null);
        fragment.setNavigationTitle(_chapter.CHAPTER_NAME);

        _cardFragment = (QuestionCardFragment) getSupportFragmentManager().findFragmentById(R.id.questionCardFragment);
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        _drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // When the closed drawer starts settling, as it does when it begins to open, the
                // card is refreshed so it shows the answers given so far.
                if (!_drawerLayout.isDrawerOpen(Gravity.RIGHT) && newState == DrawerLayout.STATE_SETTLING)
                    _cardFragment.notifyDataSetChanged();
            }
        });
        // Without a product nothing is loaded, and _questions and _viewPager stay null.
        if (getProduct() != null) {
            QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
            ProductDataBaseHelper dataBaseHelper = new ProductDataBaseHelper(this, _product);
            if (sql != null)
                _questions = dataBaseHelper.getQuestionsWithSQL(sql);
            else _questions = dataBaseHelper.getQuestionsWithChapterID(_chapter.CHAPTER_ID);
            // Sorting by the stored code and then renumbering gives gap-free numbers: codes 5, 2,
            // 9 are ordered 2, 5, 9 and become 1, 2, 3.
            Collections.sort(_questions, new Comparator<Question>() {
                @Override
                public int compare(Question lhs, Question rhs) {
                    return (int) (lhs.questionCode - rhs.questionCode);
                }
            });
            for (int i = 0; i < _questions.size(); i++) {
                Question question = _questions.get(i);
                question.questionCode = i + 1;
                // If several questions share the start id, the last match wins.
                if (question.exerciseID == start) {
                    index = i;
                }
            }
            QuestionFragmentAdapter questionFragmentAdapter = new QuestionFragmentAdapter(getSupportFragmentManager(), _questions);
            _viewPager = (ViewPager) findViewById(R.id.viewPager);
            _viewPager.setAdapter(questionFragmentAdapter);
            _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    Question question = _questions.get(position);
                    saveLearningProgress(question);
                }
            });
            // The pager jumps only when a start id was given and a matching question was found.
            if (start != 0 && index != -1)
                _viewPager.setCurrentItem(index, true);
        }
        verifySubject();
    }

    /**
     * Progress is kept only for chapter-based sets, not for SQL sets. The keys end in the product
     * id, so each product keeps its own last question; commit writes synchronously and returns
     * false on failure, which is only logged.
     */
    public void saveLearningProgress(Question question) {
        if (_chapter.CHAPTER_ID != -1) {
            SharedPreferences preferences = getSharedPreferences("current_preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("question.id" + _product.id, question.exerciseID);
            editor.putLong("question.code" + _product.id, question.questionCode);
            editor.putString("question.name" + _product.id, question.html);
            if (!editor.commit())
                Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
        }
    }

    @Override
    public void onPrev() {
        int index = _viewPager.getCurrentItem();
        // Page 0 is the first question, so going back stops there with a notice.
        if (index == 0)
            Toast.makeText(this, "已经是第一题了", Toast.LENGTH_LONG).show();
        else {
            index--;
            _viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onNext() {
        int index = _viewPager.getCurrentItem();
        // The last page is size - 1; going further shows a notice instead.
        if (index >= (_questions.size() - 1))
            Toast.makeText(this, "已经是最后一题了", Toast.LENGTH_LONG).show();
        else {
            index++;
            _viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void collectQuestion(Question question, boolean isCollect) {
        // A new database helper is made for each call, bound to the current product.
        ProductDataBaseHelper dataBaseHelper = new ProductDataBaseHelper(this, _product);
        if (isCollect)
            dataBaseHelper.collectQuestion(question);
        else dataBaseHelper.disCollectQuestion(question);
    }

    @Override
    public void noteQuestion(Question question, String text) {
        ProductDataBaseHelper dataBaseHelper = new ProductDataBaseHelper(this, _product);
        // A null, empty or whitespace-only note deletes the stored note; otherwise the text is
        // stored on the question before it is saved.
        if (text == null || text.trim().length() <= 0)
            dataBaseHelper.disNoteQuestion(question);
        else {
            question.note = text;
            dataBaseHelper.noteQuestion(question);
        }
    }

    @Override
    public void changeCardState(boolean isOpen) {
        if (isOpen)
            _drawerLayout.openDrawer(Gravity.RIGHT);
        else _drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void onQuestionChanged(int groupIndex, int index) {
        // The card has a single group, so groupIndex is not used and index is the pager position.
        _viewPager.setCurrentItem(index, true);
        _cardFragment.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // All questions of the session form one group, titled with the chapter name.
        return 1;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Before the questions are loaded, the card sees zero children.
        return _questions == null ? 0 : _questions.size();
    }

    @Override
    public Question getQuestion(int groupPosition, int childPosition) {
        return _questions == null ? null : _questions.get(childPosition);
    }

    @Override
    public String getGroupTitle(int groupPosition) {
        return _chapter == null ? null : _chapter.CHAPTER_NAME;
    }

    @Override
    public int getBackgroundResource(int groupPosition, int childPosition) {
        Question question = getQuestion(groupPosition, childPosition);
        boolean isCurrentQuestion = _viewPager.getCurrentItem() == childPosition;
        // The background follows the answer state and whether the question is current. Unanswered
        // gives highlight or default, a right answer gives right_current or right, and a wrong one
        // gives wrong_current or wrong; for example, a wrongly answered question on the current
        // page gets wrong_current.
        return !question.hasSelected() ? (isCurrentQuestion ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_default) :
                (question.isChoosingRight() ? (isCurrentQuestion ? R.drawable.rectangle_button_background_right_current : R.drawable.rectangle_button_background_right) :
                        (isCurrentQuestion ? R.drawable.rectangle_button_background_wrong_current : R.drawable.rectangle_button_background_wrong));
    }
}
