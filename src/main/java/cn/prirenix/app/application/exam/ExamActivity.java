/*
 * Runs a timed exam screen. onCreate loads the questions of each ExamData group from the product
 * database, tags them with their wrong-answer history from EXAM_WRONG, and shows one question per
 * page in a ViewPager, while a right-hand drawer holds the question card. Questions are kept per
 * group in _questions, and getQuestionPosition and getQuestionItem convert between a (group,
 * child) pair and the pager's flat position. The static QuestionExerciseAdapter.mode drives the
 * flow: submitting in Exam mode moves it to Over, scores each group, records wrong questions and
 * history, and stops the one-second timer thread.
 */
package cn.prirenix.app.application.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.model.ExamData;
import cn.prirenix.app.application.model.ExamHistoryData;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.question.Question;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.custom.db.ResultSet;
import lib.custom.fragment.NavigationFragment;
import lib.custom.fragment.NotificationFragment;
import lib.custom.util.TimeUtil;

public class ExamActivity extends ProductNavigationActivity implements QuestionExamFragment.OnStateBarListener,QuestionCardFragment.OnQuestionChangedListener {
	/**
	 * Result code passed to setResult together with this activity's intent, which carries the
	 * history extras written by computeExamResult.
	 */
	public static int RESULT_UPDATE_HISTORY = 40001;
	private QuestionCardFragment _cardFragment;
	private DrawerLayout _drawerLayout;

	/**
	 * One list of questions per exam group, at the same index as the matching entry of _examDatas.
	 */
	private ArrayList<List<Question>> _questions = null;
	private ArrayList<ExamData> _examDatas;
	private ViewPager _viewPager;

	/**
	 * The child value and exam type id come from the intent extras and are copied into the
	 * ExamHistoryData on submission; an exam type id of 0 means no history result is returned on
	 * leaving.
	 */
	private long _childValue = 0;
	private long _examTypeId = 0;
	/**
	 * Total number of questions across all groups, which is also the pager's page count.
	 */
	private int _questionCount = 0;
	/**
	 * Score stored on the first submission, so later result dialogs in Over mode show it without
	 * recomputing.
	 */
	private long _resultScore;

	/**
	 * One row of EXAM_WRONG, used only in onCreate to copy the wrong count and last wrong time
	 * onto the matching questions.
	 */
	private static class WrongData{
		public long EXERCISES_ID = 0;
		public long CHAPTER_ID = 0;
		public long QUESTION_TYPE = 0;
		public long WRONG_TIMES = 0;
		public long WRONG_LAST_TIME = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From KitKat on the layout draws under a translucent status bar, so the navigation bar
		// gets the status bar height as top padding below; older versions go fullscreen and get no
		// padding.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_exam);
		String errorMessage = null;
		Intent intent = getIntent();

		// 根据 Android SDK 动态设置 padding-top
		int paddingTop = 0;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			paddingTop = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
		NavigationFragment navigationFragment = this.getNavigationFragment(R.id.navigationBarFragment);
		navigationFragment.getView().setPadding(0, paddingTop, 0, 0);
		navigationFragment.setBackButtonName(null);
		navigationFragment.setOtherButtonName(null);
		navigationFragment.setNavigationTitle(intent.getStringExtra("navigation.title"));

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		_cardFragment = (QuestionCardFragment) fragmentManager.findFragmentById(R.id.questionCardFragment);
		_drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		_drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View view, float v) {
			}
			@Override
			public void onDrawerOpened(View view) {
			}
			@Override
			public void onDrawerClosed(View view) {
			}
			@Override
			public void onDrawerStateChanged(int newState) {
				// Refreshes the card when the drawer starts settling while not counted as open, so
				// it shows answers given since it was last seen before it slides into view.
				if (!_drawerLayout.isDrawerOpen(GravityCompat.END)) {
					if (newState==DrawerLayout.STATE_SETTLING)
						_cardFragment.notifyDataSetChanged();
				}
			}
		});

		Product product = this.getProduct();
		if(product != null){
			_childValue = intent.getLongExtra("exam.child.value", 0);
			_examTypeId = intent.getLongExtra("exam.type.id", 0);
			_examDatas = intent.getParcelableArrayListExtra("exam.datas");
			// This mode is a static field shared with the adapter and the question fragments; it
			// is set here from the caller and changed again on submit or abandon.
			QuestionExerciseAdapter.mode = (QuestionExerciseAdapter.EMode) intent.getSerializableExtra("exam.mode.default");
			_questions = new ArrayList<List<Question>>();
			ProductDataBaseHelper dbHelper = new ProductDataBaseHelper(this, _product);
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			int index = 0;

			List<WrongData> wrongDatas = new ArrayList<WrongData>();
			// Only questions answered wrong at least once are loaded; they are matched to
			// questions by exercise id below.
			ResultSet wrongResult = new ResultSet(database.rawQuery("SELECT * FROM EXAM_WRONG WHERE WRONG_TIMES > 0", null));
			while (wrongResult.moveToNext()){
				WrongData wrongData = new WrongData();
				wrongData.EXERCISES_ID = wrongResult.getLong(wrongResult.getColumnIndex("EXERCISES_ID"));
				wrongData.CHAPTER_ID = wrongResult.getLong(wrongResult.getColumnIndex("CHAPTER_ID"));
				wrongData.WRONG_TIMES = wrongResult.getLong(wrongResult.getColumnIndex("WRONG_TIMES"));
				wrongData.WRONG_LAST_TIME = wrongResult.getLong(wrongResult.getColumnIndex("WRONG_LAST_TIME"));
				wrongDatas.add(wrongData);
			}
			wrongResult.close();

			for (ExamData ed : _examDatas) {
				List<Question> questions;
				// An EXAM_TYPE_ID of -1 marks a chapter group, loaded by using EXAM_ID as the
				// chapter id; other groups are drawn from the exam settings and the child value.
				if (ed.EXAM_TYPE_ID == -1) {
					questions = dbHelper.getQuestionsWithChapterID(ed.EXAM_ID);
				}else {
					questions = dbHelper.getQuestionsWithExam(database, ed, _childValue);
				}
				for (Question q:questions){
					// Numbers questions consecutively across all groups starting at 1, so with
					// groups of 5 and 3 the second group gets 6 to 8; index ends as the total
					// count.
					q.questionCode = ++index;
					for(WrongData wrongData:wrongDatas){
						// If several wrong rows share an exercise id, the last one read wins.
						if(wrongData.EXERCISES_ID == q.exerciseID){
							q.wrongTimes = wrongData.WRONG_TIMES;
							q.wrongLastTime = wrongData.WRONG_LAST_TIME;
						}
					}
				}
				_questions.add(questions);
				System.out.print(ed);
				System.out.println(" count:"+ questions.size());
			}
			database.close();
			_questionCount = index;
			if (_questionCount==0)
				errorMessage = "数据异常，没有考试相关题目";
			// Checked second, so this message replaces the no-questions message when both apply.
			if (_examDatas.size()==0)
				errorMessage = "未发现考试配置数据";
			QuestionExamFragment.timeEnabled = true;

			FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// The pager's flat position is turned into a question through getQuestionItem.
					Question question = getQuestionItem(position);
					return QuestionExamFragment.newInstance(question);
				}
				@Override
				public int getCount() {
					return _questionCount;
				}
			};
			_viewPager = (ViewPager) findViewById(R.id.viewPager);
			_viewPager.setAdapter(adapter);
			// verifySubject runs only when loading succeeded; otherwise the error is shown in the
			// state bar. A null product goes straight to verifySubject without loading anything.
			if(errorMessage == null)
				verifySubject();
			else
				this.getNotificationFragment(R.id.stateBarFragment).showMessage(errorMessage, NotificationFragment.EProgressState.ACTIVITY);
		}else{
			verifySubject();
		}
	}

	private void showAlertDialog(String title, String message, String button1, String button2, DialogInterface.OnClickListener listener){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(button1, listener);
		dialog.setNegativeButton(button2, null);
		dialog.create().show();
	}

	/**
	 * Sizes of all earlier groups plus the child position; with groups of 5 and 3, (1, 2) gives 5
	 * + 2 = 7.
	 */
	private int getQuestionPosition(int groupPosition, int childPosition){
		int index = 0;
		for (int i = 0; i < groupPosition; i++) {
			index += _questions.get(i).size();
		}
		return index + childPosition;
	}

	@Override
	public void onQuestionChanged(int groupPosition, int childPosition) {
		// Called when a question is picked on the card: the pager jumps there with animation and
		// the card is refreshed so its highlight moves.
		int index = getQuestionPosition(groupPosition, childPosition);
		_viewPager.setCurrentItem(index, true);
		_cardFragment.notifyDataSetChanged();
	}

	/**
	 * Inverse of getQuestionPosition: subtracts each group's size until the position fits;
	 * position 7 with groups of 5 and 3 skips group 0, leaves 2 and returns question (1, 2). A
	 * position past the last group returns null.
	 */
	private Question getQuestionItem(int position) {
		for (int i = 0; i < _examDatas.size(); i++) {
			if (position < _questions.get(i).size()) {
				return getQuestion(i, position);
			}
			position -= _questions.get(i).size();
		}
		return null;
	}

	//region QuestionExamFragment.OnStateBarListener

	@Override
	public int getGroupCount() {
		// These accessors return 0 or null while nothing is loaded, as when no product was found.
		return _examDatas==null ? 0 : _examDatas.size();
	}

	@Override
	public int getChildCount(int groupPosition) {
		return _questions==null ? 0 : _questions.get(groupPosition).size();
	}

	@Override
	public Question getQuestion(int groupPosition, int childPosition) {
		return _questions==null ? null : _questions.get(groupPosition).get(childPosition);
	}

	@Override
	public String getGroupTitle(int groupPosition) {
		return _examDatas==null ? null : _examDatas.get(groupPosition).QUESTION_TITLE;
	}

	@Override
	public int getBackgroundResource(int groupPosition, int childPosition) {
		Question question = getQuestion(groupPosition, childPosition);
		boolean isActive = getQuestionPosition(groupPosition, childPosition) == _viewPager.getCurrentItem();
		// In Exam mode the current question is always highlighted and the others show only whether
		// an answer was chosen; in any other mode each tile shows right or wrong, with a separate
		// variant for the current one.
		if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam)
			return question.hasSelected() ? (isActive ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_selected) : (isActive ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_default);
		else
			return question.isChoosingRight() ? (isActive ? R.drawable.rectangle_button_background_right_current : R.drawable.rectangle_button_background_right) : (isActive ? R.drawable.rectangle_button_background_wrong_current : R.drawable.rectangle_button_background_wrong);
	}

	@Override
	public void onPrev() {
		int index = _viewPager.getCurrentItem();
		if(index == 0)
			Toast.makeText(this, "已经是第一题了", Toast.LENGTH_LONG).show();
		else
			_viewPager.setCurrentItem(index - 1);
	}

	@Override
	public void onNext() {
		int index = _viewPager.getCurrentItem();
		System.out.println("currentItem:" + index);
		// The last page is count - 1; at either end a toast is shown instead of moving.
		if(index >= _viewPager.getAdapter().getCount() - 1)
			Toast.makeText(this, "已经是最后一题了", Toast.LENGTH_LONG).show();
		else
			_viewPager.setCurrentItem(index + 1);
	}

	@Override
	public void showExamResult(final Runnable updateFragment) {
		// In Exam mode asks for confirmation, showing how many questions are not fully answered;
		// in Over mode shows the stored result directly; in any other mode does nothing.
		if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam){
			showAlertDialog("正在考试中", "有 " + getNoSelectedCount() + " 道题尚未答完，要立即交卷吗？\n交卷后可查看成绩和结果，并将答错题目自动记录到[错题题库]。", "交卷评分", "继续考试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showExamResultAlert(updateFragment);
				}
			});
		}else if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Over){
			showExamResultAlert(null);
		}
	}

	/**
	 * Stores each group's score in its ExamData.result and sums them, then writes the history
	 * extras and passes every question with the history to insertWrongQuestions.
	 */
	public long computeExamResult(){
		List<Question> questions = new ArrayList<Question>();

		double resultScore = 0;
		for(int i = 0; i < getGroupCount(); i ++){
			ExamData examData = _examDatas.get(i);
			examData.result = 0;
			int groupCount = getChildCount(i);
			// Each question is scored out of the whole EXAM_SCORE and the sum divided once, so a
			// fully right group reaches it. An EXAM_SCORE of 50 over 3 questions, 2 right, gives 33.
			for(int j = 0; j < groupCount; j ++){
				Question question = getQuestion(i, j);
				questions.add(question);
				examData.result += question.getScore(examData.EXAM_SCORE);
			}
			if (groupCount > 0) examData.result /= groupCount;
			resultScore += examData.result;

		}

		ExamHistoryData historyData = new ExamHistoryData();
		historyData.CHILD_VALUE = _childValue;
		historyData.EXAM_TYPE_ID = _examTypeId;
		// The cast to long drops any fraction of the summed score.
		historyData.HISTORY_SCORE = (long) resultScore;
		historyData.HISTORY_TIME = new Date().getTime();

		// The extras go onto this activity's own intent, which onNavigationBack later hands to
		// setResult.
		Intent intent = getIntent();
		intent.putExtra("history.child.value", historyData.CHILD_VALUE);
		intent.putExtra("history.exam.type.id", historyData.EXAM_TYPE_ID);
		intent.putExtra("history.score", historyData.HISTORY_SCORE);
		intent.putExtra("history.time", historyData.HISTORY_TIME);
		ProductDataBaseHelper dbHelper = new ProductDataBaseHelper(this, _product);
		dbHelper.insertWrongQuestions(questions, historyData);
		return (long) resultScore;
	}

	public void showExamResultAlert(Runnable updateFragment){
		// Only the first call in Exam mode switches to Over, computes the score, stops the timer
		// and lets the caller refresh its page; later calls just reshow the stored score and group
		// results.
		if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam){
			QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Over;
			_resultScore = computeExamResult();
			setTimeEnabled(false);
			if(updateFragment != null)
				updateFragment.run();
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(ExamActivity.this);
		View view = getLayoutInflater().inflate(R.layout.alert_exam_result, null);

		TextView textView = (TextView) view.findViewById(android.R.id.title);
		// "%2d" pads to two characters, so a score of 5 shows as " 5".
		textView.setText(String.format("%2d", _resultScore));
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// Layout id 0 is never inflated because getView is overridden; rows are disabled, so they
		// only display each group's title and score.
		listView.setAdapter(new ArrayAdapter<ExamData>(ExamActivity.this, 0, _examDatas) {
			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					LayoutInflater inflater = LayoutInflater.from(getContext());
					convertView = inflater.inflate(R.layout.exam_information_cell, null);
				}
				ExamData item = getItem(position);
				TextView textView = (TextView) convertView.findViewById(android.R.id.title);
				textView.setText(item.QUESTION_TITLE + "得分");
				textView = (TextView) convertView.findViewById(android.R.id.text1);
				textView.setText(String.valueOf(item.result));
				return convertView;
			}
		});

		dialog.setTitle("考试成绩");
		dialog.setView(view);
		dialog.setPositiveButton("确定", null);
		dialog.create().show();
	}

	/**
	 * Seconds counted since the timer first started; stopping does not reset it, so re-enabling
	 * continues the count.
	 */
	private long timerLong = 0;
	private boolean timerEnabled = false;
	private Thread timerThread;

	@Override
	public void setTimeEnabled(boolean enabled) {
		timerEnabled = enabled;
		if (enabled && timerThread==null){
			timerThread = new Thread(new Runnable() {
				@Override public void run() {
					while (timerEnabled){
						runOnUiThread(new Runnable() {
							@Override public void run() {
								NavigationFragment navigationFragment = getNavigationFragment(R.id.navigationBarFragment);
								if(navigationFragment != null)
									navigationFragment.setOtherButtonName(TimeUtil.minuteTime(timerLong++)+"");
							}
						});
						try {
							Thread.sleep(1000);
						}catch (InterruptedException e){
							System.err.println("考场计时休眠异常:"+e.getMessage());
						}
					}
					timerThread = null;
				}
			});
			timerThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer loop ends after its current sleep, within about a second.
		timerEnabled = false; // 关闭计时
		super.onDestroy();
	}

	@Override
	public void changeCardState(boolean open) {
		// Opens or closes the card drawer on the right edge.
		if (open)
			_drawerLayout.openDrawer(Gravity.RIGHT);
		else
			_drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * Counts questions whose allSelected is false, for the submit prompt.
	 */
	private int getNoSelectedCount(){
		int count = 0;
		for (int i = 0; i<getGroupCount(); i++){
			for (int j = 0; j<getChildCount(i); j++){
				Question question = getQuestion(i, j);
				if (!question.allSelected())
					count++;
			}
		}
		return count;
	}

	//endregion

	@Override
	public void onNavigationBack() {
		// Abandoning resets the shared mode to Exercise and finishes without setting a result, so
		// no score is returned or recorded.
		if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam){
			showAlertDialog("正在考试中", "要放弃本次考试吗？\n放弃考试后，不会记录本次成绩。", "放弃考试", "继续答题", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
					timerEnabled = false; // 关闭计时
					ExamActivity.this.finish();
				}
			});
		}else{
			// The history extras set in computeExamResult go back to the mock exam's settings
			// screen; a chapter test has exam type id 0.
			if(_examTypeId != 0)
				this.setResult(RESULT_UPDATE_HISTORY, this.getIntent());
			timerEnabled = false; // 关闭计时
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Only the first back event is handled and consumed; repeats from a held key have
				// no break and fall through to the default branch, which passes them to the
				// superclass.
				if (event.getRepeatCount() == 0) {
					onNavigationBack();
					isDown = true;
					break;
				}
			default:
				isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

}
