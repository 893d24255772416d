/*
 * Lets the user search the product's exercises by text and open a match in ExerciseActivity. At
 * start the check-list fragment shows one row per question type. onSearchClicked queries the
 * database, builds a results ListFragment and swaps it into the same container on the back stack,
 * so Back returns to the type list. Clicks on a result reach onItemClick through ListFragment's
 * listener interface and start ExerciseActivity with that result's id and an SQL string covering
 * every match; _searchText and _sql keep the last search for that step.
 */
package cn.prirenix.app.application.other;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.QuestionReaderAdapter;
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.chapter.ExerciseActivity;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.question.EQuestionType;
import cn.prirenix.app.application.question.Question;

import java.util.ArrayList;
import java.util.List;

import lib.custom.fragment.NavigationFragment;
import lib.custom.util.IIntentData;

public class SearchActivity extends ProductNavigationActivity implements ListFragment.OnItemClickListener
{
    private String _searchText = null;
    private String _sql = null;
    private ArrayAdapter<Question> _adapter = null;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // KitKat and later get a translucent status bar with matching top padding on the
        // navigation bar below; older versions go fullscreen without padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_search);

        int paddingTop = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            paddingTop = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
        NavigationFragment navigationBar = getNavigationFragment(R.id.navigationBarFragment);
        navigationBar.getView().setPadding(0,paddingTop,0,0);
        navigationBar.setBackButtonName(null);
        navigationBar.setOtherButtonName(null);
        navigationBar.setNavigationTitle(getString(R.string.main_button_title8));

        // The fragment is looked up in the checkListFragment container, the same container later
        // replaced by search results.
        ListFragment listFragment = getCheckListFragment();

        if (listFragment != null)
        {
            if (getProduct() != null)
            {
                listFragment.setTransparent(true);

                ArrayList<QuestionTypeData> datas = new ArrayList<>();

                ArrayAdapter<QuestionTypeData> adapter = new ArrayAdapter<QuestionTypeData>(this, 0, datas) {

                    @Override
                    public boolean isEnabled(int position) {
                        // Rows report disabled so the ListView handles no item click; toggling
                        // goes through the click listener set on each row view instead.
                        return false;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // Row views are reused, and a recycled row gets a new listener bound to
                        // its new item below.
                        if (convertView == null)
                        {
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            convertView = inflater.inflate(R.layout.search_item_check, null);
                        }

                        final QuestionTypeData data = getItem(position);

                        TextView textView = (TextView) convertView.findViewById(android.R.id.title);
                        textView.setText("搜索范围包涵：");
                        textView.setTextColor(getResources().getColor(R.color.main_gray_color));

                        TextView textView1 = (TextView) convertView.findViewById(android.R.id.content);
                        textView1.setText(data.title + "题");

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap flips the item's flag and sets the icon's checked state
                                // to match.
                                data.checked = !data.checked;
                                ImageView imageView = (ImageView) v.findViewById(android.R.id.selectedIcon);
                                if (data.checked)
                                    imageView.setImageState(new int[]{android.R.attr.state_checked}, true);
                                else
                                    imageView.setImageState(new int[]{}, true);
                            }
                        };
                        convertView.setOnClickListener(listener);
                        // Setting false and then running the listener once leaves every freshly
                        // bound row checked: false flips to true and the icon gets state_checked.
                        // A row that is bound again after scrolling is therefore shown checked,
                        // whatever its flag was before.
                        data.checked = false;
                        listener.onClick(convertView);

                        return convertView;
                    }
                };

                // Types run over raw values 1 through MAX_COUNT inclusive; each row keeps the raw
                // value and the type's display text.
                for (int i = 1; i <= EQuestionType.MAX_COUNT; ++i)
                {
                    QuestionTypeData data = new QuestionTypeData();
                    EQuestionType type = EQuestionType.fromRawValue(i);
                    data.type = type.rawValue();
                    data.title = type.toString();
                    adapter.add(data);
                }

                listFragment.setAdapter(adapter);
            }
        }

        verifySubject();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // RESULT_GOTO_REGISTER from the exercise screen is passed on as this activity's own
        // result, and the activity closes.
        if (resultCode == Const.RESULT_GOTO_REGISTER)
        {
            setResult(Const.RESULT_GOTO_REGISTER);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSearchClicked(View view)
    {
        EditText editText = (EditText) findViewById(R.id.searchText);
        // The raw text is kept for the exercise screen's title, while the escaped form is used
        // only in SQL.
        _searchText = editText.getText().toString();
        // Quotes are doubled so the text stays inside the SQL string literal
        String escapedText = _searchText.replace("'", "''");

        ProductDataBaseHelper helper = new ProductDataBaseHelper(this, getProduct());
        SQLiteDatabase db = helper.getReadableDatabase();

        // The inner query picks the TOP_IDs of exercises whose answer or content contains the
        // text, and the outer query returns every exercise under those TOP_IDs.
        List<Question> questions = helper.getQuestionsWithSQL(db,
                "SELECT * FROM TYKW_EXERCISES WHERE TOP_ID in(SELECT TOP_ID FROM TYKW_EXERCISES WHERE ANSWER LIKE '%"
                        + escapedText + "%' OR CONTENT LIKE '%" + escapedText + "%')");

        // Joins the found ids with ", "; for ids 12 and 15 the SQL becomes "... TOP_ID in(12,
        // 15)", which the exercise screen receives so it works on the same set.
        StringBuilder buffer = new StringBuilder();
        for (Question question : questions)
        {
            if (buffer.length() != 0) buffer.append(", ");
            buffer.append(String.valueOf(question.exerciseID));
        }
        _sql = "SELECT * FROM TYKW_EXERCISES WHERE TOP_ID in(" + new String(buffer) + ")";

        _adapter = new ArrayAdapter<Question>(this, 0, questions) {
            @Override
            public boolean isEnabled(int position) {
                return true;
            }

            @Override
            public long getItemId(int position)
            {
                // The exercise id becomes the ListView item id, which ListFragment passes on and
                // onItemClick uses as the start question.
                return super.getItem(position).exerciseID;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                Question question = getItem(position);

                LayoutInflater inflater = LayoutInflater.from(getContext());

                // The cell layout is reused, and its questionGroup children are rebound in place
                // below rather than rebuilt.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.question_reader_cell, null);

                LinearLayout group = (LinearLayout) convertView.findViewById(R.id.questionGroup);
                QuestionReaderAdapter adapter = new QuestionReaderAdapter(getContext(), question);

                // Surplus children are trimmed first; with 5 children and an adapter count of 3,
                // the two views from index 3 on are removed.
                int count = group.getChildCount() - adapter.getCount();
                if (count > 0) group.removeViews(adapter.getCount(), count);

                for (int i=0; i<adapter.getCount(); i++)
                {
                    if (i < group.getChildCount())
                    {
                        View v = group.getChildAt(i);
                        // The reader adapter may return a different view than the one passed in,
                        // so the child at i is removed and the returned view inserted at the same
                        // index.
                        v = adapter.getView(i, v, group);
                        group.removeViewAt(i);
                        group.addView(v, i);
                    }
                    else
                    {
                        // Positions past the existing children get fresh views appended.
                        View v = adapter.getView(i, null, group);
                        group.addView(v);
                    }
                }

                return convertView;
            }
        };

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A previous results fragment is popped so that repeated searches leave at most one
        // results entry on the back stack.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();

        // transparent false gives the results list the white background; the adapter is stored
        // here and applied once the fragment's view is created.
        ListFragment fragment = new ListFragment();
        fragment.setTransparent(false);
        fragment.setAdapter(_adapter);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.checkListFragment, fragment);
        // The back stack entry lets Back, handled in onKeyDown, return to the type list.
        transaction.addToBackStack(null);
        transaction.commit();

        db.close();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, ListAdapter adapter, View view, int position, long id)
    {
        Log.d("SearchActivity", "" + id);
        // id is the exercise id from getItemId, and _searchText and _sql come from the last
        // onSearchClicked.
        startExercise(_searchText, id, _sql);
    }

    private void startExercise(final String searchText, final long exerciseID, final String sql)
    {
        // Started with request code 0 so its result arrives in onActivityResult; the chapter
        // extras are -1 and the question set is given by sql, starting at exerciseID.
        startActivityForResult(ExerciseActivity.class, new IIntentData() {
            @Override
            public void setData(Intent intent)
            {
                intent.putExtra("chapter.id", -1L);
                intent.putExtra("chapter.pid", -1L);
                intent.putExtra("chapter.name", "搜索『" + searchText + "』结果");
                intent.putExtra("question.start", exerciseID);
                intent.putExtra("question.sql", sql);
            }
        }, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        boolean keyHandled;
        // Only the first Back event, not key repeats, pops the results fragment while one is on
        // the back stack; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && backStackCount > 0)
        {
            // The results adapter is dropped together with its fragment.
            _adapter = null;
            fragmentManager.popBackStack();
            keyHandled = true;
        }
        else
            keyHandled = super.onKeyDown(keyCode, event);

        return keyHandled;
    }

    public ListFragment getCheckListFragment()
    {
        // Returns whatever fragment currently fills the container, which after a search is the
        // results list.
        return (ListFragment) getSupportFragmentManager().findFragmentById(R.id.checkListFragment);
    }

    /**
     * One row of the type list; type holds the raw EQuestionType value and checked starts true.
     */
    public static class QuestionTypeData
    {
        public String title = null;
        public int type = 0;
        public boolean checked = true;
    }
}
