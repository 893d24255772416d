/*
 * Runs the home screen: it shows the current subject (product) with its name, an exam countdown
 * and the last study position, and opens the chapter, exam, note, guide, search and purchase
 * screens. Every screen opened through the overridden startActivityForResult first goes through
 * verifySubject, which needs a chosen product whose downloaded database file exists; otherwise it
 * offers subject selection or a download. onResume reloads the owned products from the user
 * database and restores the last product and its exam date from the "current_preferences"
 * SharedPreferences. It also starts an update check at most once per 24 hours. Registration and
 * past-registration requests go through Server. Their callbacks store the results in
 * UserDataBaseHelper and wrap UI work in runOnUiThread, because they may arrive off the UI thread.
 * changeProduct swaps the current product, saves its id, relabels the title and reloads study
 * progress.
 */
package cn.prirenix.app.application.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.HTML;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.base.ProductBaseActivity;
import cn.prirenix.app.application.chapter.ChapterListActivity;
import cn.prirenix.app.application.chapter.ExerciseActivity;
import cn.prirenix.app.application.chapter.ReaderListActivity;
import cn.prirenix.app.application.db.UserDataBaseHelper;
import cn.prirenix.app.application.exam.ExamSettingActivity;
import cn.prirenix.app.application.model.Chapter;
import cn.prirenix.app.application.model.EChapterMode;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.model.RegisterInfo;
import cn.prirenix.app.application.other.GuideActivity;
import cn.prirenix.app.application.other.SearchActivity;
import cn.prirenix.app.application.product.ProductActivity;
import cn.prirenix.app.application.question.EReaderMode;
import cn.prirenix.app.application.question.Question;
import cn.prirenix.app.application.question.RootQuestion;
import cn.prirenix.app.application.server.ILoadRegisteredComplete;
import cn.prirenix.app.application.server.IRegisterComplete;
import cn.prirenix.app.application.server.Server;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import lib.custom.fragment.INotificationFragment;
import lib.custom.fragment.NotificationFragment;
import lib.custom.net.HttpRequest;
import lib.custom.util.IIntentData;
import lib.custom.util.NumberUtil;
import lib.custom.util.ZipUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统的首页<br>
 * 选择科目，进入不同的试题相关Activity
 * <p>
 * 选择章节，练习、考试、错题等Activity
 * <p>
 * TextSwitcher[当前科目名]
 */
public class HomeActivity extends ProductBaseActivity {

    /**
     * 科目选择的动作请求
     */
    public final static int    FROM_PRODUCT_CHOOSE = 10001;

    /**
     * Assigned in onCreate; clickCurrentProduct, closeDrawer and the drawer button all rely on
     * onCreate having run first.
     */
    private DrawerLayout       _drawerLayout       = null;
    private TextSwitcher       _textSwitcher       = null;

    /**
     * Resume point rebuilt by showLearningProgress from saved preferences; set only when a
     * registered product has full saved progress, and read by goOnChapterExercise to pass the
     * start position.
     */
    private Chapter            _chapter            = null;
    /**
     * Carries only the saved question id, index and name; it is built as a RootQuestion purely to
     * hold these values.
     */
    private Question           _question           = null;

    /** 考试时间 */
    private java.util.Date     examTime;

    /** 前一次按下后退键的时间 */
    private long               lastBackTime        = 0;

    /**
     * Dispatches on resultCode, not requestCode, so any child activity returning one of these
     * codes triggers the same action, whichever request started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case ProductActivity.RESULT_PRODUCT_CHANGED:
                // A changed product is always switched to first. An unregistered one then also
                // gets the register dialog, shown over the already refreshed home screen.
                Product product = getProductFromIntent(data);
                if (product.isValid()) {
                    changeProduct(product);
                } else {
                    changeProduct(product);
                    registerProduct(product);
                }
                break;
            // The null view is fine because these handlers never read their target.
            case Const.RESULT_GOTO_EXERCISE:
                gotoChapterExercise(null);
                break;
            case ChapterListActivity.RESULT_GOTO_EXAM:
                gotoSimulateExam(null);
                break;
            // Uses the current _product; registerProduct reads its name, so a product must already
            // be chosen when this result code comes back.
            case Const.RESULT_GOTO_REGISTER:
                // 弹出注册对话框
                registerProduct(_product);
                break;
            default:
                System.out.println(resultCode);
                break;
        }
    }

    /** 进入科目选择Activity */
    public void gotoChoosingSubject(View target) {
        // The answer is handled in onActivityResult by result code; FROM_PRODUCT_CHOOSE itself is
        // not checked there.
        Intent intent = new Intent(this, ProductActivity.class);
        startActivityForResult(intent, FROM_PRODUCT_CHOOSE);
    }

    /** 进入章节选择Activity, 成功后再进入题目练习Activity */
    public void gotoChapterExercise(View target) {
        // Goes through the overridden startActivityForResult, so the chapter list opens only when
        // verifySubject passes; the "chapter.mode" extra selects the exercise flow.
        startActivityForResult(ChapterListActivity.class, new IIntentData() {

            @Override
            public void setData(Intent intent) {
                intent.putExtra("chapter.mode", EChapterMode.Exercise);
            }
        });
    }

    /** 进入章节选择Activity(阅读模式) */
    public void gotoChapterReader(View target) {
        // Same path as the exercise entry, with the Reader chapter mode.
        startActivityForResult(ChapterListActivity.class, new IIntentData() {

            @Override
            public void setData(Intent intent) {
                intent.putExtra("chapter.mode", EChapterMode.Reader);
            }
        });
    }

    /** 进入章节选择Activity, 成功后再进入考试Activity */
    public void gotoChapterExam(View target) {
        // Same path, with the Exam chapter mode.
        startActivityForResult(ChapterListActivity.class, new IIntentData() {

            @Override
            public void setData(Intent intent) {
                intent.putExtra("chapter.mode", EChapterMode.Exam);
            }
        });
    }

    /** 进入模拟试卷设置Activity */
    public void gotoSimulateExam(View target) {
        // A null callback means no extras are added; the subject check still applies.
        startActivityForResult(ExamSettingActivity.class, null);
    }

    /** 进入章节选择Activity, 成功后再进入[错题练习]Activity */
    public void gotoExamWrong(View target) {
        // Same path, with the Wrong (mistakes) chapter mode.
        startActivityForResult(ChapterListActivity.class, new IIntentData() {

            @Override
            public void setData(Intent intent) {
                intent.putExtra("chapter.mode", EChapterMode.Wrong);
            }
        });
    }

    /** 进入笔记收藏Activity */
    public void gotoCollectNote(View target) {
        // Opens the reader list with the Note mode through the same subject check.
        startActivityForResult(ReaderListActivity.class, new IIntentData() {

            @Override
            public void setData(Intent intent) {
                intent.putExtra("reader.mode", EReaderMode.Note);
            }
        });
    }

    /** 进入考试指南Activity */
    public void gotoExamGuide(View target) {
        // No extras; still blocked until subject data is present.
        startActivityForResult(GuideActivity.class, null);
    }

    /** 进入试题查询Activity */
    public void gotoSearchQuestion(View target) {
        startActivityForResult(SearchActivity.class, null);
    }

    /** 继续前一次的学习 */
    public void goOnChapterExercise(View target) {
        // Order of checks: no product leads to subject selection, an unregistered one to the
        // register dialog. Only a registered product resumes saved progress, or falls back to the
        // chapter list when none is saved.
        if (_product == null) {// 进入科目选择
            gotoChoosingSubject(target);
        } else if (!_product.isValid()) {
            registerProduct(_product);
        } else {
            if (_chapter != null && _question != null) {
                // Passes the chapter id, parent id and name, plus the saved exerciseID as the
                // starting question; the saved question index is not sent.
                startActivityForResult(ExerciseActivity.class, new IIntentData() {

                    @Override
                    public void setData(Intent intent) {
                        intent.putExtra("chapter.id", _chapter.id);
                        intent.putExtra("chapter.pid", _chapter.CHAPTER_PID);
                        intent.putExtra("chapter.name", _chapter.CHAPTER_NAME);
                        intent.putExtra("question.start", _question.exerciseID);
                    }
                });
            } else {
                gotoChapterExercise(target);
            }
        }
    }

    /** 进入在线购买科目 */
    public void gotoBuySubject(View target) {
        // With no product, the browser opens the purchase list with subject_id=0. Otherwise the
        // register dialog appears, whose "在线购买" button uses the product's own id.
        if (_product == null) {
            String url = Const.SERVER_URL + "/ExamAdmin/zhucemaAction!buyList.action?subject_id=0";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            registerProduct(_product);
        }
    }

    /**
     * <p>
     * 当前使用的科目标题栏上的处理
     * <p>
     * 当前为空则弹出科目选择对话框
     * <p>
     * 设置过考试时间，侧边栏显示,否则设置考试时间
     */
    public void clickCurrentProduct(View target) {
        // The checks run in a fixed order. After registration, the exam date must be set before
        // the drawer opens here. onResume always assigns examTime, so the date-setting branch is
        // reached only before the first resume.
        if (_product == null) { // 当前为空则弹出科目选择对话框
            gotoChoosingSubject(target);
        } else if (!_product.isValid()) {
            registerProduct(_product);
        } else if (examTime == null) { // 考试时间为空，设置考试时间
            changeExamTime(target);
        } else {
            // 显示侧边抽屉窗口
            _drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onGotServerTimestamp(long checkTime) {
        // Stores the server clock minus the local clock, plus one millisecond, in a static field
        // on RegisterInfo. Example: server 10,500 ms and local 10,000 ms store 501.
        RegisterInfo.serverTimeValue = checkTime - new java.util.Date().getTime() + 1;
    }

    @Override
    protected String getCheckVersionURL(String productID) {
        // Version-check page named after the product id, e.g. ".../ExamData/update/12.htm" for
        // product 12.
        return Const.SERVER_URL + "/ExamData/update/" + productID + ".htm";
    }

    @Override
    protected String getUpdateAppURL(String productID) {

        // Update package for the same id, with a .zip extension instead of .htm.
        return Const.SERVER_URL + "/ExamData/update/" + productID + ".zip";
    }

    public void closeDrawer() {
        // In a left-to-right layout, LEFT is the same edge as the START used when opening.
        _drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏效果, 需于setContentView之前
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透屏特性
            getWindow().addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // Before KitKat there is no translucent status bar, so the window is made full screen
            // instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_home);

        // 设置显示科目名的TextSwitcher
        _textSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
        // A TextSwitcher holds two child views and calls this factory for each, so both share the
        // grey background, single line and white centered text. An auto-link mask of 0 keeps
        // subject names from turning into links.
        _textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                int padding = getResources().getDimensionPixelSize(R.dimen.product_name_padding);
                TextView tv = new TextView(HomeActivity.this);
                tv.setBackgroundColor(0xFF696969);
                tv.setMaxLines(1);
                tv.setTextColor(getResources().getColor(android.R.color.white));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(padding, 0, padding, 0);
                tv.setAutoLinkMask(0);
                return tv;
            }
        });

        // Same labelling rule as changeProduct: an unregistered product gets the trial suffix.
        String productName = "尚未选择科目，请点科目选择！！！";
        if (_product != null) {// 默认显示上次的
            productName = _product.name;
            if (!_product.isValid()) {
                productName += "（试用）";
            }
        }
        // setCurrentText replaces the text without the switch animation.
        _textSwitcher.setCurrentText(productName);

        // The drawer shadow is set for the START edge, the same edge the button below opens.
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ImageButton drawerButton = (ImageButton) findViewById(R.id.openDrawerButton);
        drawerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _drawerLayout.openDrawer(Gravity.START);
            }
        });

        INotificationFragment frame = getNotificationFragment(R.id.stateBarFragment);
        // Starts the state-bar fragment with no message.
        frame.showMessage(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // First shows progress for whatever product is already held; changeProduct below reloads
        // it again if a different product is restored.
        updateLearningProgress();

        // The owned-product list goes into the static DrawerFragment.products, shared with the
        // drawer, and the database is closed as soon as it is read.
        UserDataBaseHelper udbHelper = new UserDataBaseHelper(HomeActivity.this);
        SQLiteDatabase db = udbHelper.getReadableDatabase();
        DrawerFragment.products = UserDataBaseHelper.getHasProducts(this, db);
        db.close();

        SharedPreferences share = getSharedPreferences("current_preferences", MODE_PRIVATE);
        // Zero means no product was ever saved. The match is by id, but the comparison with
        // _product is by reference, so an equal id held in a different object still calls
        // changeProduct.
        long lastProductID = share.getLong("current.product", 0);
        System.out.println("last id:" + lastProductID + " products:" + DrawerFragment.products.size());
        if (lastProductID > 0) {
            for (Product product : DrawerFragment.products) {
                if (product.id == lastProductID) {
                    if (_product != product) {
                        changeProduct(product);
                    }
                    break;
                }
            }
        }

        // The key uses the saved product id, so with no saved product it is "ExamTime0", the same
        // key changeExamTime writes when no product is chosen. With no saved date, the default is
        // now and the countdown shows 0.
        examTime = new java.util.Date(
                        share.getLong("ExamTime" + lastProductID,
                                new java.util.Date().getTime()));
        setExamTime();

        long lastTime = share.getLong("last.check.update.time", 0);
        long nowTime = new java.util.Date().getTime();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. The timestamp is saved before the check starts, so
        // the next attempt waits a full day whatever the outcome.
        if (lastTime == 0 || nowTime - lastTime > 24 * 60 * 60 * 1000) {
            share.edit().putLong("last.check.update.time", nowTime).commit();
            checkUpdateVersion();
        }
    }

    /**
     * Shows the days left rounded up. 2.5 days: floor 2, remainder not zero, so 3 is shown.
     * Exactly 2 days: floor 2, remainder zero, decrement to 1, so 2 is shown. Half a day past:
     * floor -1, so 0 is shown.
     */
    private void setExamTime() {
        long value = examTime.getTime() - new java.util.Date().getTime();
        int days = (int) Math.floor(value / (24 * 60 * 60 * 1000d));
        if (value % (24 * 60 * 60 * 1000) == 0) {
            days--;
        }
        TextView view = (TextView) findViewById(R.id.daysText);
        view.setText(days + 1 + "");
    }

    /**
     * 设置考试时间<br>
     */
    public void changeExamTime(View target) {
        // The picker opens on the saved exam date, or on today when none is set.
        java.util.Calendar calendar = Calendar.getInstance();
        if (examTime != null) {
            calendar.setTime(examTime);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);// 0 ~ 11
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        long pid = 0;
                        String pname = "";
                        if (_product != null) {
                            pid = _product.id;
                            pname = _product.name;
                        }
                        Calendar selected = Calendar.getInstance();
                        // Only the date fields are set, so the exam time keeps the current time of
                        // day. Picking tomorrow gives a value just under one day, which
                        // setExamTime shows as 1.
                        selected.set(year, monthOfYear, dayOfMonth);// 从0开始
                        examTime = selected.getTime();
                        setExamTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Toast.makeText(HomeActivity.this, "设置 " + pname + " 考试时间为:" + formatter.format(examTime),
                                Toast.LENGTH_LONG).show();

                        SharedPreferences shared = getSharedPreferences("current_preferences",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shared.edit();
                        // Keyed by product id, 0 without a product, matching the key onResume
                        // reads.
                        editor.putLong("ExamTime" + pid, examTime.getTime());
                        if (!editor.commit()) {
                            Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
                        }
                    }
                }, year, month, day);
        dialog.show();
    }

    /**
     * <p>
     * 参数用于[继续学习]按钮对应科目、章节、试题信息
     * <p>
     * 
     * @param chapterId 当前章节ID
     * @param chapterPId 当前系列章节父ID
     * @param chapterName 当前章节名
     * @param questionId 当前学习的试题ID
     * @param questionIndex 当前学习的试题索引
     * @param question 当前学习的试题名
     */
    public void showLearningProgress(long chapterId, long chapterPId, String chapterName,
                                     long questionId, long questionIndex, String question) {
        // The bottom bar's widgets are found by the platform ids title, text1, text2 and button1.
        View actionBar = findViewById(R.id.bottomStateBar);
        TextView textVersion = (TextView) actionBar.findViewById(android.R.id.title);
        TextView recentChapter = (TextView) actionBar.findViewById(android.R.id.text1);
        TextView recentQuestion = (TextView) actionBar.findViewById(android.R.id.text2);

        Button actionButton = (Button) actionBar.findViewById(android.R.id.button1);

        // getStringExtra returns null when the launcher sent no "app.version", and string
        // concatenation then shows "null".
        textVersion.setText("欢迎使用" + getString(R.string.app_name) + " v "
                            + getIntent().getStringExtra("app.version"));

        if (_product == null) {
            recentChapter.setText("尚未下载任何题库");
            recentQuestion.setText("建议使用Wifi模式下载");
            actionButton.setText("立即\n下载");
        } else if (!_product.isValid()) {
            recentChapter.setText("『" + _product.name + "』尚未注册（试用模式）");
            recentQuestion.setText("建议购买注册码 解锁『VIP』权限");
            actionButton.setText("立即\n注册");
        } else {
            // All four values must be present: non-zero ids and non-null names. The parent id
            // (default -1) and the index are not checked.
            if (chapterId != 0 && chapterName != null && questionId != 0 && question != null) {
                _chapter = new Chapter();
                _chapter.id = chapterId;
                _chapter.CHAPTER_PID = chapterPId;
                _chapter.CHAPTER_NAME = chapterName;
                // The saved question name is the only text given; the question id and index are
                // attached afterwards for goOnChapterExercise.
                _question = new RootQuestion(question, null);
                _question.exerciseID = questionId;
                _question.questionCode = questionIndex;

                textVersion.setText(getString(R.string.app_name) + " v "
                                    + getIntent().getStringExtra("app.version") + " 上次学习到：");
                recentChapter.setText(chapterName);
                // The saved question text is rendered as HTML, so markup in it is interpreted
                // rather than shown.
                recentQuestion.setText(Html.fromHtml("第" + questionIndex + "题  " + question));

                actionButton.setText("继续\n学习");
            } else {
                // Clearing both makes goOnChapterExercise fall back to the chapter list.
                _chapter = null;
                _question = null;
                recentChapter.setText("尚未开始学习");
                recentQuestion.setText(getString(R.string.main_button_title1)
                                       + "中记录您的学习进度");
                actionButton.setText("开始\n学习");
            }
        }
    }

    // ----------------------------------------------------------
    // 这是在使用http进行下载、注册、以及更换科目

    /**
     * 注册码快速注册，参数用来回调<br>
     */
    protected void registerProduct(final Product product) {

        /* 弹出注册码输入页面 */
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because the AlertDialog takes the view through setView.
        View dialogView = inflater.inflate(R.layout.dialog_register, null);
        final EditText inputRegisterCode = (EditText)dialogView.findViewById(R.id.registerCodeText);
        inputRegisterCode.setFocusable(true);
        final TextView titleName = (TextView)dialogView.findViewById(R.id.subjectCardTitle);
        titleName.setText(product.name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the three buttons close it; "免费试用" has no listener and just
        // dismisses, leaving the product in trial mode.
        builder.setCancelable(false);
        builder.setTitle("注册获取VIP会员权限").setView(dialogView);

        builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRegisterClicked(product, inputRegisterCode);
            }
        });
        builder.setNeutralButton("在线购买", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Purchase page for this product's id, opened in the browser.
                String url = Const.SERVER_URL + "/ExamAdmin/zhucemaAction!buyList.action?subject_id=" + product.id;
                System.out.println(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("免费试用", null);
        builder.show();
    }

    /**
     * 当点击注册按钮时，向服务器提交注册信息
     */
    private void onRegisterClicked(Product product, final EditText inputRegisterCode) {
        // Gathers the typed code, subject id, device IMEI, the soft_code resource and the OS type
        // into JSON; putOpt skips any pair whose value is null.
        final String imei = getIMEI();
        final String osType = getNotificationFragment(R.id.stateBarFragment).getOSType();
        JSONObject json = new JSONObject();
        try {
            json.putOpt("regcode", inputRegisterCode.getText().toString());
            json.putOpt("subjectid", product.id);
            json.putOpt("imei", imei);
            json.putOpt("stype", getString(R.string.soft_code));
            json.putOpt("os", osType);
        } catch (JSONException e) {
            Toast.makeText(this, "参数异常:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The success path writes to the database before touching the UI, and all UI work goes
        // through runOnUiThread.
        IRegisterComplete callback = new IRegisterComplete() {

            @Override
            public void registerSuccess(Product product, RegisterInfo register) {
                UserDataBaseHelper helper = new UserDataBaseHelper(HomeActivity.this);
                helper.insertRegisterInfo(register);
                // The product returned by Server decides the path: if it is still not valid, past
                // registrations are fetched; otherwise the expiry date is shown and the code field
                // is cleared.
                if (!product.isValid()) { // 首次获得授权后，再获取过往授权
                    firstGetOverRegister();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getNotificationFragment(R.id.stateBarFragment).showMessage("注册成功，有效期至：" + product.getExpireString(),
                                    "确定", null);
                            inputRegisterCode.setText(null);
                        }
                    });
                }
            }

            @Override
            public void registerFail(final String msg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (msg != null) {
                            Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                        getNotificationFragment(R.id.stateBarFragment).showMessage(msg, "重试",
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        // Retry resends whatever text the same EditText holds now,
                                        // although its dialog has already been dismissed.
                                        onRegisterClicked(product, inputRegisterCode);
                                    }
                                });
                    }
                });

            }
        };

        System.out.println("正在注册--id:" + Thread.currentThread().getId());
        // The request is sent first and then the progress text is shown. The text names _product,
        // which the callers set before opening the dialog.
        Server.registerProduct(json, product, callback);

        getNotificationFragment(R.id.stateBarFragment).showMessage("正在注册『" + _product.name + "』",
                NotificationFragment.EProgressState.ACTIVITY);
    }

    /** 获取过往授权 */
    public void firstGetOverRegister() {
        final String stype = getResources().getString(R.string.soft_code);
        NumberUtil.parseLong(getResources().getString(R.string.soft_value), 0);
        final String imei = getIMEI();
        final String osType = getNotificationFragment(R.id.stateBarFragment).getOSType();
        JSONObject json = new JSONObject();
        try {
            json.putOpt("imei", imei);
            json.putOpt("stype", stype);
            json.putOpt("os", osType);
        } catch (JSONException e) {

            Toast.makeText(this, "参数异常:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Works on the current _product rather than a parameter; the success callback reapplies
        // that same product.
        Server.getOverRegister(json, _product, new ILoadRegisteredComplete() {

            @Override
            public void gotSuccess(Product product, ArrayList<RegisterInfo> renews) {
                UserDataBaseHelper helper = new UserDataBaseHelper(HomeActivity.this);
                // All returned registrations are stored and "not.first" is set to true.
                // changeProduct then runs on the UI thread, so the title suffix and progress
                // reflect the new registration state.
                helper.insertRegisterInfos(renews);

                SharedPreferences shared = getSharedPreferences("current_preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("not.first", true);
                if (!editor.commit()) {
                    Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
                }
                // 刷新界面数据
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        changeProduct(_product);
                    }
                });
            }

            @Override
            public void gotFail(final String msg) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getNotificationFragment(R.id.stateBarFragment).showMessage(msg, "重试",
                                new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                });
                    }
                });

            }
        });
        getNotificationFragment(R.id.stateBarFragment).showMessage("正在获取曾注册信息",
                NotificationFragment.EProgressState.ACTIVITY);
    }

    /** 当有新科目时或用户重新选中某科目 */
    public void changeProduct(Product product) {
        // The same subject is shown again too, since its registrations may have changed.
        if (product != null) {
            // HTML.currentProduct is a static copy, kept in step so that code reading it sees the
            // same product.
            _product = product;
            HTML.currentProduct = _product;
            /* 保存最后所选Product */
            SharedPreferences shared = getSharedPreferences("current_preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // This saved id is what onResume matches against the owned products next time.
            editor.putLong("current.product", _product.id);

            if (!editor.commit()) {
                Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
            }

            String productName = _product.name;
            if (!_product.isValid()) {
                productName += "（试用）";
            }

            TextSwitcher textSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
            textSwitcher.setCurrentText(productName);

            // Progress is stored per product id, so switching subjects also switches the resume
            // point.
            updateLearningProgress();
        }
    }

    private void updateLearningProgress() {
        if (_product != null) {
            SharedPreferences shared = getSharedPreferences("current_preferences", MODE_PRIVATE);
            // Keys end in the product id, e.g. product 7 reads "chapter.id7". The defaults 0 or
            // null mean "no progress", and the parent id defaults to -1.
            long lastChapterID = shared.getLong("chapter.id" + _product.id, 0);

            String lastChapterName = shared.getString("chapter.name" + _product.id, null);
            long lastChapterPID = shared.getLong("chapter.pid" + _product.id, -1);

            long lastQuestionID = shared.getLong("question.id" + _product.id, 0);
            long lastQuestionCode = shared.getLong("question.code" + _product.id, 0);
            String lastQuestionName = shared.getString("question.name" + _product.id, null);

            showLearningProgress(lastChapterID, lastChapterPID, lastChapterName, lastQuestionID,
                    lastQuestionCode, lastQuestionName);
        }
    }

    // ------------效验试题库是否存在-------------
    // 存在返回true
    // 不存在则返回false
    // 同时弹出选择框
    // 确定则下载到Cache目录
    // 解压到files目录
    // 将tydata.db移动到Database目录
    // 删除Cache目录中的zip

    /**
     * 当前科目没有或下载，显示错误信息并可以进入下载页面
     */
    private boolean verifySubject() {
        // Returns true only when a product is chosen and its downloaded database exists; in every
        // other case it shows a dialog and returns false, so the caller starts nothing.
        boolean result = false;
        if (_product == null) {
            // 直接进入科目选择
            showAlertDialogWithNotFound("暂无科目数据",
                    "尚未下载任何可学习的科目数据，立即前往下载吗？\n数据包较大，建议在连接Wifi下载，以免损失流量费！");
        } else {
            // For product 12 this is the database file "12.sqlite", which downloadProduct creates
            // by renaming the unzipped tydata.db.
            File databaseFile = this.getDatabasePath(_product.id + ".sqlite");
            if (!databaseFile.exists()) {// 科目没有下载
                showAlertDialogWithLost(_product.name,
                        "科目数据丢失，立即前往下载吗？\n数据包较大，建议在连接Wifi下载，以免损失流量费！");
            } else {
                result = true;
            }
        }

        return result;
    }

    private void showAlertDialogWithLost(String title, String message) {
        showAlertDialogWithSubject(title, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Downloads the current _product, whose database was found missing.
                downloadProduct(_product);
            }
        });
    }

    /** --------------下载科目数据最新数据包----------------- */
    private void downloadProduct(final Product product) {
        // The zip is saved in the cache directory as "<id>.zip" and deleted after a successful
        // unzip.
        final String url = Const.SERVER_URL + "/ExamData/download/" + product.id + ".zip";
        final File localFile = new File(getCacheDir(), product.id + ".zip");

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("正在下载");
        dialog.setMessage("请稍候...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Cancelling the dialog cancels the running request and shows a toast only while _http is
        // still set.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (_http != null) {
                    _http.cancel();
                    Toast.makeText(HomeActivity.this, "本次更新被取消", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();

        // Any earlier request still running is cancelled before _http is replaced, so only one
        // download is active.
        if (_http != null) {
            _http.cancel();
        }

        _http = new HttpRequest() {

            @Override
            public void complete(HttpRequest.Response response) {
                // _http is cleared before dialog.cancel(). Cancelling fires the listener above,
                // which then finds no request and shows no cancel toast on a normal finish.
                _http = null;
                dialog.cancel();

                if (response.state == HttpURLConnection.HTTP_OK) {
                    // Unzipped here, on the download's thread, so the screen does not freeze.
                    try {

                        // Entry names are lowercased while unzipping into the files directory. The
                        // move below expects the package to hold "<id>/tydata.db".
                        ZipUtil.unzip(localFile.getAbsolutePath(), getFilesDir()
                                .getAbsolutePath(), new ZipUtil.OnZipListener() {

                            @Override
                            public String newName(String name) {
                                return name.toLowerCase();
                            }
                        });

                        File productDirectory = new File(getFilesDir(), String.valueOf(product.id));
                        File databaseFile = new File(productDirectory, "tydata.db");

                        // 移动到产品对应的数据库中
                        databaseFile.renameTo(getDatabasePath(product.id + ".sqlite"));
                        // The zip is deleted only after the unzip and move; an IOException skips
                        // this step.
                        localFile.delete();
                        System.out.println("解压完成");

                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                } else {
                    // complete may run off the UI thread, so the failure toast is posted through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(HomeActivity.this, "下载失败，请检查网络环境，或下次再试！", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };

        // Each progress report moves the dialog's horizontal bar to the given percent.
        _http.downloadFileAsync(url, localFile, new HttpRequest.IProgress() {

            @Override
            public void downloadProgress(int percent, long loadLength, long totalLength) {

                dialog.setProgress(percent);
            }
        });

    }

    private void showAlertDialogWithNotFound(String title, String message) {
        // With no product at all, "立即下载科目" leads to subject selection instead of a direct
        // download.
        showAlertDialogWithSubject(title, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 直接进入科目选择
                gotoChoosingSubject(null);
            }
        });
    }

    /**
     * 显示科目下载提示对话框<br>
     */
    private void showAlertDialogWithSubject(String title, String message, DialogInterface.OnClickListener okEvent) {
        // Shared by both download prompts; only the positive action differs, and "稍后再试" just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("立即下载科目", okEvent);
        builder.setNegativeButton("稍后再试", null);
        builder.create().show();
    }

    // -------------------------------------------------------
    // -------------扩展Activity功能类--------------------
    public void superStartActivityForResult(Class<? extends Activity> cls, IIntentData callback) {
        // Calls the parent directly, skipping verifySubject, so the caller can open a screen
        // without subject data present.
        super.startActivityForResult(cls, callback);
    }

    /** 启动前先校验科目数据 */
    @Override
    public void startActivityForResult(Class<? extends Activity> cls, IIntentData callback) {
        // 当没有下载或显示科目对话框
        if (verifySubject()) {
            // Only reached when verifySubject returned true; otherwise its dialog is already
            // showing.
            super.startActivityForResult(cls, callback);
        }
    }

    /**
     * 这个方法用于快速响应物理按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from a held key. Presses at 0 ms and 1,800 ms
        // exit, since 1,800 is within 2,500. A press at 3,000 ms only shows the toast again and
        // restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 2.5秒内再次按后退键才退出
            long current = System.currentTimeMillis();
            if (current - lastBackTime > 2500) {
                lastBackTime = current;
                Toast.makeText(this, getString(R.string.main_action_exit)
                                     + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
