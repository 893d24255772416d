/*
 * Hosts three exam tabs (information, settings and history) and loads all the data they share
 * once, in onCreate. It reads exam types, child subjects, question quotas and past results from
 * the product database, then closes the database before the tabs are built, so the fragments read
 * the held lists through the getters. While loading subjects, it ORs every subject key into the
 * static ExamFragment.childValue, so every subject starts out selected. Results returned by the
 * exam screen are appended to the in-memory history, and the OnExamListener methods switch tabs by
 * index.
 */
package cn.prirenix.app.application.exam;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.model.ExamData;
import cn.prirenix.app.application.model.ExamHistoryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.custom.db.ResultSet;
import lib.custom.fragment.INotificationFragment;
import lib.custom.fragment.NavigationFragment;
import lib.custom.fragment.NotificationFragment;
import lib.custom.widget.fragmenttabhost.FragmentTabHost;

/**
 * 钻题设置的考试配置
 */
public class ExamSettingActivity extends ProductNavigationActivity implements OnExamListener {

    // main page
    private Class[] _fragmentArray = {ExamInformationFragment.class, ExamSettingFragment.class,
            ExamHistoryFragment.class};
    /**
     * Parallel to _fragmentArray and _textViewArray: index i gives tab i its fragment, icon and
     * label.
     */
    private int[] _imageViewArray = {R.drawable.tab_study_image, R.drawable.tab_more_btn, R.drawable.tab_square_btn,};
    /**
     * The labels double as tab tags, so onTabChanged receives one of these strings and shows it in
     * the title.
     */
    private String[] _textViewArray = {"考试讯息", "讯息设置", "历史成绩"};

        /**
         * Maps exam type id to name, from TYKW_EXAM_TYPE; when an id repeats, the last row read
         * wins.
         */
        private Map<Integer,String> _examTypes;				// 考试类型
    /**
     * Maps subject bit value to name; the keys are the bits tested against CHILD_VALUE masks in
     * the fragments.
     */
    private Map<Long, String> _childSubjects;            // 子科目
    /**
     * Question quota rows with EXAM_NUMBER above zero, sorted by EXAM_NO.
     */
    private List<ExamData> _examDatas;                // 考试数据
    private FragmentTabHost _tabHost;

    /**
     * Past results from EXAM_HISTORY, extended in onActivityResult after an exam.
     */
    private List<ExamHistoryData> _historyDatas;

    public Map<Integer,String> getExamTypes() {
        return _examTypes;
    }

    public Map<Long, String> getChildSubjects() {
        return _childSubjects;
    }

    public List<ExamData> getExamDatas() {
        return _examDatas;
    }

    public List<ExamHistoryData> getHistoryDatas() {
        return _historyDatas;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, the status bar is made translucent and the content runs under it; older
        // versions go full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_exam_setting);

        int padding = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The padding equals the status bar height only where the bar is translucent, which
            // keeps the navigation bar below it; elsewhere the padding stays 0.
            padding = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
        }

        // get navigation
        NavigationFragment navigationBar = getNavigationFragment(R.id.navigationBarFragment);
        navigationBar.getView().setPadding(0, padding, 0, 0);

        // 设置标题
        navigationBar.setBackButtonName(null);
        navigationBar.setOtherButtonName(null);
        navigationBar.setNavigationTitle(getString(R.string.main_button_title4)
                + " - " + _textViewArray[0]);

        INotificationFragment notificationFragment = getNotificationFragment(R.id.stateBarFragment);
        notificationFragment.showMessage(null, NotificationFragment.EProgressState.ACTIVITY);

        ProductDataBaseHelper baseHelper = new ProductDataBaseHelper(this, _product);
        SQLiteDatabase db = baseHelper.getReadableDatabase();
        // Called before any query runs; the EXAM_HISTORY table is read near the end of this
        // method.
        baseHelper.createExamHistory(db);

        // step 1. 获取考试类型
        _examTypes = new HashMap<Integer,String>();
        ResultSet resultcursor = new ResultSet(db.rawQuery("SELECT * FROM TYKW_EXAM_TYPE", null));
        while (resultcursor.moveToNext()) {
            _examTypes.put(
                    resultcursor.getInt(resultcursor.getColumnIndex("EXAM_TYPE_ID")),
                    resultcursor.getString(resultcursor.getColumnIndex("EXAM_TYPE_NAME")));
        }
        resultcursor.close();

        // step 2. 获取考试子科目
        _childSubjects = new HashMap<Long, String>();
        // Reset before the loop so the mask holds only the subjects read here; with keys 1, 2 and
        // 4 it ends at 7, meaning every subject is selected.
        ExamFragment.childValue = 0L;
        resultcursor = new ResultSet(db.rawQuery("SELECT * FROM TYKW_CHILD_SUBJECT", null));
        while (resultcursor.moveToNext()) {
            long key = resultcursor.getLong(resultcursor.getColumnIndex("CHILD_VALUE"));
            _childSubjects.put(key,
                    resultcursor.getString(resultcursor.getColumnIndex("CHILD_NAME")));
            ExamFragment.childValue |= key;
        }
        resultcursor.close();

        // step 3. 获取考试数据
        _examDatas = new ArrayList<ExamData>();
        // Joins each quota row to its question to get the title and content; rows whose quota is
        // zero or less are left out.
        resultcursor = new ResultSet(db.rawQuery("SELECT * FROM TYKW_EXAM_CONFIG c, TYKW_QUESTION q " +
                "WHERE c.QUESTION_ID = q.QUESTION_ID " +
                "AND c.EXAM_NUMBER > 0", null));
        while (resultcursor.moveToNext()) {
            int EXAM_TYPE_ID = resultcursor.getInt(resultcursor.getColumnIndex("EXAM_TYPE_ID"));

            ExamData examData = new ExamData();
            examData.EXAM_ID = resultcursor.getLong(resultcursor.getColumnIndex("EXAM_ID"));
            examData.EXAM_TYPE_ID = EXAM_TYPE_ID;
            examData.CHILD_VALUE = resultcursor.getLong(resultcursor.getColumnIndex("CHILD_VALUE"));
            examData.QUESTION_ID = resultcursor.getLong(resultcursor.getColumnIndex("QUESTION_ID"));
            examData.EXAM_NUMBER = resultcursor.getLong(resultcursor.getColumnIndex("EXAM_NUMBER"));
            examData.EXAM_SCORE = resultcursor.getLong(resultcursor.getColumnIndex("EXAM_SCORE"));
            examData.EXAM_NO = resultcursor.getLong(resultcursor.getColumnIndex("EXAM_NO"));
            examData.QUESTION_TYPE = resultcursor.getInt(resultcursor.getColumnIndex("QUESTION_TYPE"));
            // 考试分类的名字
            examData.EXAM_TYPE_NAME = _examTypes.get(EXAM_TYPE_ID);
            examData.QUESTION_TITLE = resultcursor.getString(resultcursor.getColumnIndex("QUESTION_NAME"));
            examData.QUESTION_CONTENT = resultcursor.getString(resultcursor.getColumnIndex("QUESTION_CONTENT"));

            _examDatas.add(examData);
        }
        resultcursor.close();

        // 进行排序
        Collections.sort(_examDatas, new Comparator<ExamData>() {
            @Override
            public int compare(ExamData lhs, ExamData rhs) {
                // Sorts ascending by EXAM_NO: entries numbered 3 and 7 give 3-7=-4, so 3 comes
                // first.
                return (int) (lhs.EXAM_NO - rhs.EXAM_NO);
            }
        });

        // 获取历史成绩
        _historyDatas = new ArrayList<ExamHistoryData>();
        resultcursor = new ResultSet(db.rawQuery("SELECT * FROM EXAM_HISTORY", null));
        while (resultcursor.moveToNext()) {

            ExamHistoryData historyData = new ExamHistoryData();
            historyData.HISTORY_ID = resultcursor.getLong(resultcursor.getColumnIndex("HISTORY_ID"));
            historyData.EXAM_TYPE_ID = resultcursor.getLong(resultcursor.getColumnIndex("EXAM_TYPE_ID"));
            historyData.CHILD_VALUE = resultcursor.getLong(resultcursor.getColumnIndex("CHILD_VALUE"));
            historyData.HISTORY_SCORE = resultcursor.getLong(resultcursor.getColumnIndex("HISTORY_SCORE"));
            historyData.HISTORY_TIME = resultcursor.getLong(resultcursor.getColumnIndex("HISTORY_TIME"));

            _historyDatas.add(historyData);
        }
        resultcursor.close();


        // 关闭数据库
        db.close();

        // initial tab host
        initView();

        // 判断子科目是否设置
        verifySubject();
    }

    // 初始化页面内容
    private void initView() {

        // initial tab host
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        _tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
        // Tab fragments are placed inside android.R.id.tabcontent.
        _tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                NavigationFragment navigationBar = getNavigationFragment(R.id.navigationBarFragment);
                // tabId is the label from _textViewArray, so the title becomes the main title
                // followed by " - 历史成绩" when the third tab is chosen.
                navigationBar.setNavigationTitle(getString(R.string.main_button_title4) + " - " + tabId);
            }
        });

        int count = _fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // The label serves as both the tab tag and, through getTabItemView, the indicator
            // text.
            TabHost.TabSpec tabSpec = _tabHost.newTabSpec(_textViewArray[i]).setIndicator(getTabItemView(i, layoutInflater));
            // Tabs are added with a null arguments bundle, so their fragments get no arguments
            // from here and rely on the shared fields and getters.
            _tabHost.addTab(tabSpec, _fragmentArray[i], null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println(resultCode);
        // A finished exam sends back its type, mask, score and time. Any missing extra defaults to
        // 0, and HISTORY_ID is not among the extras, so it keeps its default.
        if (resultCode == ExamActivity.RESULT_UPDATE_HISTORY) {
            ExamHistoryData historyData = new ExamHistoryData();
            historyData.EXAM_TYPE_ID = data.getLongExtra("history.exam.type.id", 0);
            historyData.CHILD_VALUE = data.getLongExtra("history.child.value", 0);
            historyData.HISTORY_SCORE = data.getLongExtra("history.score", 0);
            historyData.HISTORY_TIME = data.getLongExtra("history.time", 0);
            _historyDatas.add(historyData);
        }

        // RESULT_GOTO_REGISTER is passed on to this activity's caller, and this screen closes.
        if (resultCode == Const.RESULT_GOTO_REGISTER) {
            setResult(Const.RESULT_GOTO_REGISTER);
            finish();
        }

        // super is called for every result code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 获取table 上的子view
    private View getTabItemView(int index, LayoutInflater layoutInflater) {
        // Inflates one tab indicator; index must fall within the three parallel arrays.
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(_imageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(_textViewArray[index]);


        view.setBackgroundColor(getResources().getColor(R.color.toolbar_background_color));
        return view;
    }

    @Override
    public void onGotoSetting() {
        // Index 1 is ExamSettingFragment in _fragmentArray; reordering that array changes which
        // tab this call and the one below open.
        _tabHost.setCurrentTab(1);
    }

    @Override
    public void onBackToInformation(View view) {
        // Index 0 is the information tab.
        _tabHost.setCurrentTab(0);
    }
}
