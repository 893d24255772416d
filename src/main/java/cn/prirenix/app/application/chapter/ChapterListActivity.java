/*
 * Lists a product's chapters as a two-level expandable tree. Depending on the chapter mode from
 * the intent, it opens exercises, a reader, a chapter exam or a wrong-answer review for the chosen
 * chapter. onCreate reads the chapters from the product database on a worker thread, builds the
 * tree, then posts the adapter setup to the UI thread. onChapterChoosing, the
 * ChapterListFragment.OnChapterListener callback, launches the next screen with product extras,
 * then chapter extras, then mode-specific ones. Any non-cancel result that screen returns is
 * passed up to this activity's caller.
 */
package cn.prirenix.app.application.chapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.exam.ExamActivity;
import cn.prirenix.app.application.model.Chapter;
import cn.prirenix.app.application.model.EChapterMode;
import cn.prirenix.app.application.model.ExamData;
import cn.prirenix.app.application.question.EReaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.custom.adapter.TreeListAdapter;
import lib.custom.db.ResultSet;
import lib.custom.fragment.NavigationFragment;
import lib.custom.util.IIntentData;

public class ChapterListActivity extends ProductNavigationActivity implements ChapterListFragment.OnChapterListener {
	/**
	 * FROM_CHAPTER_LIST and FROM_READER_LIST share the value 30002 with FROM_EXAM_LIST, so these
	 * codes cannot be told apart.
	 */
	public static final int FROM_EXAM_LIST = 30002;
	public static final int FROM_WRONG_LIST = 30001;
	public static final int FROM_CHAPTER_LIST = FROM_EXAM_LIST;
	public static final int FROM_READER_LIST = FROM_EXAM_LIST;
	/**
	 * Result code sent to the caller when the wrong-answer list is empty and the user picks the
	 * go-to-exam action.
	 */
	public static final int RESULT_GOTO_EXAM = 30003;
	private EChapterMode mode = EChapterMode.Exercise;
	/**
	 * Created on the UI thread once the worker has built the tree, and null until then.
	 */
	private TreeListAdapter<Chapter> _adapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// On KitKat and later the status bar turns translucent and the layout draws under it;
		// older versions go fullscreen instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   
		} else {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        setContentView(R.layout.activity_chapter_list);
        
        // The switch below dereferences this value, so the launching intent must carry a
        // chapter.mode.
        mode = (EChapterMode)getIntent().getSerializableExtra("chapter.mode");
        
        //为状态栏预留位置
		int top = 0;
		// The padding equals the status bar height only where the translucent flag was set, so the
		// navigation bar starts below the status bar; elsewhere it stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			top = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
		}
        NavigationFragment navigationFragment = getNavigationFragment(R.id.navigationBarFragment);
    	View navigationView = navigationFragment.getView();
    	navigationView.setPadding(0, top, 0, 0);

        navigationFragment.setBackButtonName(null);
        navigationFragment.setOtherButtonName(null);
        switch (mode) {
		case Exercise:
			navigationFragment.setNavigationTitle(getString(R.string.main_button_title1));
			break;
		case Reader:
			navigationFragment.setNavigationTitle(getString(R.string.main_button_title2));
			break;
		case Exam:
			navigationFragment.setNavigationTitle(getString(R.string.main_button_title3));
			break;
		case Wrong:
			navigationFragment.setNavigationTitle(getString(R.string.main_button_title5));
			break;
		default:
			break;
		}
        
        // Without a product, no database is opened and no adapter is set.
        if (getProduct() != null) {
            new Thread(new Runnable(){
                public void run() {
                	ProductDataBaseHelper helper = new ProductDataBaseHelper(ChapterListActivity.this, _product);
                    SQLiteDatabase db = helper.getWritableDatabase();

                	List<Chapter> chapters = new ArrayList<Chapter>();
                    // Each chapter row becomes a Chapter, and CHAPTER_TAKE is stored as true for
                    // any value above 0.
                    ResultSet cursor = new ResultSet(db.rawQuery("SELECT * FROM TYKW_CHAPTER", null));
                    while (cursor.moveToNext()) {
                    	Chapter c = new Chapter();
                    	c.id = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
                    	c.CHAPTER_PID = cursor.getLong(cursor.getColumnIndex("CHAPTER_PID"));
                    	c.CHAPTER_NO = cursor.getLong(cursor.getColumnIndex("CHAPTER_NO"));
                    	c.CHILD_VALUE = cursor.getLong(cursor.getColumnIndex("CHILD_VALUE"));
                    	c.CHAPTER_TAKE = cursor.getLong(cursor.getColumnIndex("CHAPTER_TAKE")) > 0;
                    	c.CHAPTER_NAME = cursor.getString(cursor.getColumnIndex("CHAPTER_NAME"));
                    	chapters.add(c);
                    }
                    cursor.close();
                    
                    // In Wrong mode, only chapters with at least one question where WRONG_TIMES >
                    // 0 are kept, each with its wrong count. addParentTo runs, with the wrong list
                    // and the full list, before the chapter itself is appended.
                    final List<Chapter> wrongChapters = (mode == EChapterMode.Wrong ? new ArrayList<Chapter>() : null);
                    if (mode == EChapterMode.Wrong) {
	                    cursor = new ResultSet(db.rawQuery("SELECT CHAPTER_ID,COUNT(CHAPTER_ID) AS count FROM EXAM_WRONG  WHERE WRONG_TIMES > 0 GROUP BY CHAPTER_ID", null));
	                    while (cursor.moveToNext()) {
	                    	long cid = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
	                    	for (Chapter c : chapters) {
	                    		if (c.id == cid) {
	                    			c.count = cursor.getInt(cursor.getColumnIndex("count"));
	        						c.addParentTo(wrongChapters, chapters);
									wrongChapters.add(c);
	        					}
	                    	}
	                    }
	                    cursor.close();
                    }
                    
                    final List<Chapter> data = new ArrayList<Chapter>();
                    List<Chapter> array = (mode == EChapterMode.Wrong ? wrongChapters : chapters);
                    // Sorting by CHAPTER_NO fixes the order of the roots and of each parent's
                    // children, since both are appended in array order.
                    Collections.sort(array, new Comparator<Chapter>() {
				        public int compare(Chapter lhs, Chapter rhs) {
				            return (int) (lhs.CHAPTER_NO - rhs.CHAPTER_NO);
				        }
                    });
                    // Chapters with CHAPTER_PID of 0 or below become roots, and the rest go to the
                    // first chapter whose id equals their PID. For example, chapter 12 with PID 3
                    // goes under chapter 3, while a chapter whose parent is not in the array stays
                    // out of the tree.
                    for (Chapter c : array) {
                    	if (c.CHAPTER_PID <= 0) {
                    		data.add(c);
                    	} else {
	                    	for (Chapter p : array) {
	            				if (c.CHAPTER_PID == p.id) {
	            					p.add(c);
	            					break;
	            				}
	            			}
                    	}
                    }

                    // Views may only be touched on the UI thread, so the finished tree is handed
                    // over here while the worker carries on.
                    runOnUiThread(new Runnable(){
                        public void run() {
                            _adapter = new TreeListAdapter<Chapter>(ChapterListActivity.this, data) {
    							@Override
    							public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    								if (convertView == null)
    									convertView = LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_group, null);
    								Chapter group = getGroup(groupPosition);
    								TextView title = (TextView)convertView.findViewById(android.R.id.title);
    								title.setText(group.CHAPTER_NAME);
    								ImageView icon = (ImageView)convertView.findViewById(android.R.id.icon);
    								// Puts the indicator drawable into its expanded state, or
    								// clears all states when the group is collapsed.
    								if (isExpanded)
    									icon.setImageState(new int[] { android.R.attr.state_expanded }, true);
    								else
    									icon.setImageState(new int[] {}, true);
    								return convertView;
    							}

    							@Override
    							public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    								if (convertView == null)
    									convertView = LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_cell, null);
    								Chapter child = getChild(groupPosition, childPosition);
    								TextView title = (TextView)convertView.findViewById(android.R.id.title);
    								title.setText(child.CHAPTER_NAME);
    								TextView count = (TextView)convertView.findViewById(android.R.id.text1);
    								// Shows child.size() and hides the label when that size is 0.
    								count.setText(String.valueOf(child.size()));
    								count.setVisibility(child.size() > 0 ? View.VISIBLE : View.GONE);
    								return convertView;
    							}

    							@Override
                                public boolean isChildSelectable(int groupPosition, int childPosition) {
    								return true;
    							}
    						};
    						ExpandableListView expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
    						expandableListView.setAdapter(_adapter);
    						expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
								@Override
								public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
									// Opens the tapped chapter in a ChapterListFragment that
									// replaces the container and joins the back stack, so back or
									// the navigation button returns to this list.
									Chapter chapter = _adapter.getChild(groupPosition, childPosition);
	        						FragmentManager fm = getSupportFragmentManager();
	        						FragmentTransaction ft = fm.beginTransaction();

									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
									ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
	            					ChapterListFragment fragment = ChapterListFragment.newInstance(chapter);
	            					ft.replace(R.id.fragmentContainer, fragment);
	            					ft.addToBackStack(null);
	            					ft.commit();
	            					
	        						return false;
								}
	        				});
    						
                            // data is empty in Wrong mode when no chapter has wrong answers, and
                            // the notice's action finishes with RESULT_GOTO_EXAM.
                            if (data.size() == 0 && mode == EChapterMode.Wrong) {
    							getNotificationFragment(R.id.stateBarFragment).showMessage("当前没有在考试中答错的题", "前往考试", new Runnable() {
    								@Override
    								public void run() {
    									ChapterListActivity.this.setResult(RESULT_GOTO_EXAM);
    									ChapterListActivity.this.finish();
    								}
    							});
                            }
                        }
                    });

                    // For the other modes, counts of top-level exercises (EXERCISES_PID = -1) per
                    // chapter are written onto the same Chapter objects the adapter already holds,
                    // after the UI task was posted. A chapter with no matching row keeps its
                    // count.
                    if (mode != EChapterMode.Wrong) {
	                    cursor = new ResultSet(db.rawQuery("SELECT CHAPTER_ID, COUNT(Chapter_ID) AS count FROM TYKW_EXERCISES WHERE EXERCISES_PID = -1 GROUP BY CHAPTER_ID", null));
	                    while (cursor.moveToNext()) {
	                    	long cid = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
	                    	
	                    	for (Chapter c : array) {
	                    		if (cid == c.id) {
	                    			c.count = cursor.getInt(cursor.getColumnIndex("count"));
	                    			break;
	                    		}
	                    	}
	                    }
	                    cursor.close();
                    }
                    
                    // The database is closed only after all the queries for this mode have
                    // finished.
                    db.close();
                }
            }).start();
        }
        
        verifySubject();
    }
    
	private void startActivity(Class<? extends Activity> cls, final Chapter chapter, final IIntentData data, int requestCode) {
		// The wrapper writes the chapter extras before the caller's data, so the per-mode setData
		// can override them. The product extras go in earlier still, inside the superclass call.
		startActivityForResult(cls, new IIntentData(){
			@Override
			public void setData(Intent intent) {
				intent.putExtra("chapter.id", chapter.id);
				intent.putExtra("chapter.pid", chapter.CHAPTER_PID);
				intent.putExtra("chapter.name", chapter.CHAPTER_NAME);
				
				if (data != null)
					data.setData(intent);
			}
		}, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_CANCELED, such as a code set by the launched activity, is
		// forwarded with its data, and this activity closes, so results travel up the chain.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
	
	public void saveLearningProgress(Chapter chapter) {
		// Keys carry the product id as a suffix, so each product keeps its own last chapter; for
		// product 7 the id goes under "chapter.id7". commit writes synchronously and returns false
		// on failure, which is only logged.
		SharedPreferences sp = getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("chapter.id" + _product.id, chapter.id);
		editor.putString("chapter.name" + _product.id, chapter.CHAPTER_NAME);
		editor.putLong("chapter.pid" + _product.id, chapter.CHAPTER_PID);
		if (!editor.commit())
			Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
	}

	@Override
	public void onChapterChoosing(final Chapter chapter) {
		// A chapter with count 0 only gets a toast. In Wrong mode, count is the number of wrong
		// questions; otherwise it is the number of top-level exercises.
		if (chapter.count == 0) {
			String string = (mode == EChapterMode.Wrong ? " 暂无在考试中答错的题" : " 下暂无题目数据");
			Toast.makeText(this, (chapter.CHAPTER_NAME + string), Toast.LENGTH_SHORT).show();
		} else {
			saveLearningProgress(chapter);

			switch (mode) {
			case Exercise:
				saveLearningProgress(chapter);
				startActivity(ExerciseActivity.class, chapter, null, FROM_EXAM_LIST);
				break;
			case Reader:
				startActivity(ReaderListActivity.class, chapter, new IIntentData(){
					@Override
					public void setData(Intent intent) {
						intent.putExtra("reader.mode", EReaderMode.Chapter);
					}
				}, FROM_READER_LIST);
				break;
			case Exam:
				startActivity(ExamActivity.class, chapter, new IIntentData(){
					@Override
					public void setData(Intent intent) {
						// The exam screen receives a single ExamData built from the chapter: its
						// id as EXAM_ID, its parent id as QUESTION_ID, its name as the content,
						// and a score of 100.
						ArrayList<ExamData> data = new ArrayList<ExamData>(1);
						ExamData d = new ExamData();
						d.EXAM_ID = chapter.id;
						d.EXAM_TYPE_ID = -1;
						d.QUESTION_ID = chapter.CHAPTER_PID;
						d.QUESTION_TITLE = chapter.getDescription();
						d.QUESTION_CONTENT = chapter.CHAPTER_NAME;
						d.EXAM_SCORE = 100;
						data.add(d);

						intent.putExtra("navigation.title", ChapterListActivity.this.getString(R.string.main_button_title3));
						intent.putParcelableArrayListExtra("exam.datas", data);
						intent.putExtra("exam.child.value", 0);
						intent.putExtra("exam.type.id", 0);
						intent.putExtra("exam.mode.default", QuestionExerciseAdapter.EMode.Exam);
					}
				}, FROM_EXAM_LIST);
				break;
			case Wrong:
				startActivity(ReaderListActivity.class, chapter, new IIntentData(){
					@Override
					public void setData(Intent intent) {
						intent.putExtra("reader.mode", EReaderMode.Wrong);
					}
				}, FROM_WRONG_LIST);
				break;
			default:
				Toast.makeText(this, "未知的使用模式" + chapter.CHAPTER_NAME, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
	@Override
	public void onNavigationBack() {
		// Matches the back-key handling: it pops one fragment while any are stacked, and otherwise
		// falls back to the default navigation.
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count>0){
			fm.popBackStack();
		}else{
			super.onNavigationBack();
		}		
	}
}
