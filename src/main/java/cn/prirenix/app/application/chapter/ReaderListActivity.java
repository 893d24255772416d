/*
 * Shows a read-only list of questions loaded through ProductDataBaseHelper, picked by the
 * "reader.mode" extra: one chapter's questions, that chapter's wrong questions, or all collected
 * and noted questions. onCreate sets up the navigation bar, an adapter whose rows are built by
 * QuestionReaderAdapter, and a swipe menu with one item whose action depends on the mode. It also
 * builds _sql from the loaded exercise IDs, which the navigation button passes to ExerciseActivity
 * so the same set can be practised. On back in Wrong mode, the remaining row count is returned to
 * the caller.
 */
package cn.prirenix.app.application.chapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.QuestionReaderAdapter;
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.model.Chapter;
import cn.prirenix.app.application.question.EReaderMode;
import cn.prirenix.app.application.question.Question;

import java.util.List;

import lib.custom.fragment.NavigationFragment;
import lib.custom.util.IIntentData;
import lib.custom.widget.swipelist.SwipeMenu;
import lib.custom.widget.swipelist.SwipeMenuCreator;
import lib.custom.widget.swipelist.SwipeMenuItem;
import lib.custom.widget.swipelist.SwipeMenuListView;

public class ReaderListActivity extends ProductNavigationActivity {

	/**
	 * Result code set by onNavigationBack in Wrong mode, with "chapter.id" and "chapter.count"
	 * extras attached.
	 */
	public static int CHAPTER_COUNT_CHANGE = 20001;
	
	/**
	 * Built once in onCreate from the loaded questions and passed unchanged to ExerciseActivity as
	 * "question.sql".
	 */
	private String _sql;
	/**
	 * Set only in Chapter and Wrong modes and left null in Note mode; startExercise reads it only
	 * for Chapter, and onNavigationBack only for Wrong.
	 */
	private Chapter _chapter;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		//设置布局
		setContentView(R.layout.activity_reader_list);
		//获取意图
		Intent intent = getIntent();
		//获取阅读模式
		final EReaderMode mode = (EReaderMode) intent.getSerializableExtra("reader.mode");
		//获取数据库操作类
		final ProductDataBaseHelper helper = new ProductDataBaseHelper(this, _product);
		//数组
		List<Question> questions = null;
		// Top padding equals the status bar height only when the status bar is translucent, so the
		// navigation bar is not drawn under it.
		int padding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? this.getResources().getDimensionPixelSize(R.dimen.state_bar_height) : 0;
		NavigationFragment navigator = getNavigationFragment(R.id.navigationBarFragment);
		navigator.getView().setPadding(0, padding, 0, 0);
		// Both buttons start unnamed; only Chapter mode names the other button, which then starts
		// practice.
		navigator.setBackButtonName(null);
		navigator.setOtherButtonName(null);
		//判断模式
		switch (mode) {
		case Chapter://章节练习
			navigator.setOtherButtonName("练习模式");
			_chapter = new Chapter();
			// Missing extras fall back to id 0 and parent id -1.
			_chapter.id = intent.getLongExtra("chapter.id", 0L);
			_chapter.CHAPTER_PID = intent.getLongExtra("chapter.pid", -1L);
			_chapter.CHAPTER_NAME = intent.getStringExtra("chapter.name");
			navigator.setNavigationTitle(_chapter.CHAPTER_NAME);
			questions = helper.getQuestionsWithChapterID(_chapter.id);
			break;
		case Wrong://错题练习
			navigator.setNavigationTitle(getString(R.string.main_button_title5));
			_chapter = new Chapter();
			_chapter.id = intent.getLongExtra("chapter.id", 0L);
			_chapter.CHAPTER_PID = intent.getLongExtra("chapter.pid", -1L);
			_chapter.CHAPTER_NAME = intent.getStringExtra("chapter.name");
			questions = helper.getQuestionsWithWrong(_chapter.id);
			break;
		case Note://收藏及笔记
			navigator.setNavigationTitle(getString(R.string.main_button_title6));
			questions = helper.getQuestionsWithNote();
			break;
		// Every mode that reaches the loop below must have set questions, because iterating a null
		// list throws.
		default: break;
		}
		//构建查询语句
		StringBuilder buffer = new StringBuilder();
		// Joins the exercise IDs with ", "; for IDs 12, 15 and 31 the query ends "in(12, 15, 31)",
		// and an empty list gives "in()".
		for (final Question item : questions) {
			if (buffer.length() != 0) {
				buffer.append(", ");
			}
			buffer.append(String.valueOf(item.exerciseID));
		}
		_sql = "SELECT * FROM TYKW_EXERCISES WHERE TOP_ID in(" + new String(buffer) + ")";
		//列表
		final ArrayAdapter<Question> adapter = new ArrayAdapter<Question>(ReaderListActivity.this, 0, questions) {
			
			@Override
			public boolean isEnabled(int position) {
				// Rows cannot be clicked; the swipe menu is the only per-row action.
				return false;
			}
			
            @Override  
            public long getItemId(int position) {  
            	Question item = super.getItem(position);
            	// The exercise ID serves as the row id.
            	return item.exerciseID;
            }
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Question item = getItem(position);
				LayoutInflater inflater = LayoutInflater.from(getContext());
				//列表
				if (null == convertView) {
					convertView = inflater.inflate(R.layout.question_reader_cell, null);
				}
				//题目改为动态试图
				final LinearLayout group = (LinearLayout) convertView.findViewById(R.id.questionGroup);
				QuestionReaderAdapter readerAdapter = new QuestionReaderAdapter(getContext(), item);
				// Fits the child count to what this question needs: with 5 children and 3 needed,
				// the 2 at index 3 and up are removed; with 2 children and 4 needed, indices 0 and
				// 1 are reused and 2 and 3 are appended.
				int dValue = group.getChildCount() - readerAdapter.getCount();
				if (dValue > 0) {
					group.removeViews(readerAdapter.getCount(), dValue);
				}
				for (int i = 0; i < readerAdapter.getCount(); i++) {
					if (i < group.getChildCount()) {
						View view = group.getChildAt(i);
						view = readerAdapter.getView(i, view, group);
						// The old child is removed before the result is inserted, so a reused view
						// is detached from its parent before it is added again at the same index.
						group.removeViewAt(i);
						group.addView(view, i);
					}
					else {
						View view = readerAdapter.getView(i, null, group);
						group.addView(view);
					}
				}
				return convertView;
			}
		};
		//手势删除的按钮大小,转换为像素
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 90 dp in pixels; at a display density of 2.0 this is 180 px.
		final int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm); 
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setWidth(width);
				// Chapter mode shows a collect icon on a transparent background; Note and Wrong
				// show a red delete title.
				switch (mode) {
					case Chapter:
						deleteItem.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
						deleteItem.setIcon(R.drawable.tab_collect_icon);
						break;
					default:
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
						deleteItem.setTitle("删除");
						deleteItem.setTitleSize(18);
						deleteItem.setTitleColor(Color.WHITE);
						break;
				}
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		SwipeMenuListView listView = (SwipeMenuListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setMenuCreator(creator);
		//点击事件
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				Question item = adapter.getItem(position);
				switch (mode) {
					case Note: {
						// In Note and Wrong modes the row is removed from the list before the
						// database change; the local item still holds the question for that call.
						adapter.remove(item);
						adapter.notifyDataSetChanged();
						helper.disCollectQuestion(item);
						break;
					}
					case Chapter: {
						// A noteType raw value above 1 counts as collected, so the same tap
						// toggles between uncollecting and collecting.
						if (item.noteType.rawValue() > 1) {
							helper.disCollectQuestion(item);
							Toast.makeText(ReaderListActivity.this, "取消题目收藏", Toast.LENGTH_SHORT).show();
						}
						else {
							helper.collectQuestion(item);
							Toast.makeText(ReaderListActivity.this, "收藏题目成功", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					case Wrong: {
						adapter.remove(item);
						adapter.notifyDataSetChanged();
						helper.removeQuestionFromWrong(item);
						break;
					}
					default:
						break;
				}
				return false;
			}
		});
		//滑动事件
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position, View swipeMenuView) {
				Question item = adapter.getItem(position);
				// Uses the same test as the tap handler, so the menu view's selected state shows
				// whether the question is already collected.
				swipeMenuView.setSelected(item.noteType.rawValue() > 1);
			}

			@Override
			public void onSwipeEnd(int position, View swipeMenuView) {
				
			}
		});
		//无笔记提示,如果无笔记
		if (mode == EReaderMode.Note && questions.size() == 0) {
			getNotificationFragment(R.id.stateBarFragment).showMessage("尚未在练习模式中收藏题目或笔记", "前往练习", new Runnable() {

				@Override
				public void run() {
					setResult(Const.RESULT_GOTO_EXERCISE);
					finish();
				}
			});
		}
		else {
			verifySubject();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_GOTO_REGISTER from a child is passed on to this screen's caller and this screen
		// closes, so the whole chain unwinds.
		if (resultCode == Const.RESULT_GOTO_REGISTER) {
			setResult(Const.RESULT_GOTO_REGISTER);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNavigationBack() {
		Intent intent = getIntent();
		// The mode is read again from the intent because it is not kept in a field.
		EReaderMode mode = (EReaderMode) intent.getSerializableExtra("reader.mode");
		//如果错题练习,需要更新错题
		if (mode == EReaderMode.Wrong) {
			SwipeMenuListView listView = (SwipeMenuListView) findViewById(android.R.id.list);
			// The incoming intent is reused as the result; its count is the rows left after any
			// swipe deletions.
			intent.putExtra("chapter.id", _chapter.id);
			intent.putExtra("chapter.count", listView.getAdapter().getCount());
			setResult(CHAPTER_COUNT_CHANGE, intent);
		}
		super.onNavigationBack();
	}



	@Override
	public void onNavigationButtonClick(Button button) {
		NavigationFragment navigator = getNavigationFragment(R.id.navigationBarFragment);
		String title = navigator.getNavigationTitle();
		// Starts at exercise ID 0 and uses the current navigation title as the name outside
		// Chapter mode.
		startExercise(title, 0, _sql);
	}

	private void startExercise(final String title, final long exerciseID, final String sql) {
		Intent intent = getIntent();
		final EReaderMode mode = (EReaderMode) intent.getSerializableExtra("reader.mode");
		startActivityForResult(ExerciseActivity.class, new IIntentData() {
			
			@Override
			public void setData(Intent intent) {
				// Chapter mode forwards the real chapter; other modes send -1 IDs with the title
				// as the name.
				if (mode == EReaderMode.Chapter) {
					intent.putExtra("chapter.id", _chapter.id);
					intent.putExtra("chapter.pid", _chapter.CHAPTER_PID);
					intent.putExtra("chapter.name", _chapter.CHAPTER_NAME);
				}
				else {
					intent.putExtra("chapter.id", -1L);
					intent.putExtra("chapter.pid", -1L);
					intent.putExtra("chapter.name", title);
				}
				intent.putExtra("question.start", exerciseID);
				intent.putExtra("question.sql", sql);
			}
		}, 0);
	}
}
