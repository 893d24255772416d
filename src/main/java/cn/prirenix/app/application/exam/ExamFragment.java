/*
 * Base fragment for the exam settings screens: onCreate reads the exam type id and child value
 * from the arguments into static fields, and the accessors read exam types, child subjects, exam
 * data and history from the ExamSettingActivity host. getCurrentExamDatas filters the host's exam
 * data by the stored exam type id.
 */
package cn.prirenix.app.application.exam;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.model.ExamData;
import cn.prirenix.app.application.model.ExamHistoryData;
import cn.prirenix.app.application.model.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamFragment extends Fragment {
	protected static final String CHILD_VALUE = "CHILD_VALUE";
	protected static final String EXAM_TYPE_ID = "EXAM_TYPE_ID";
	/**
	 * Static, so every ExamFragment sees the values from whichever instance ran onCreate last.
	 */
	protected static long examTypeID = 0;
	protected static long childValue = 0;

	protected OnExamListener _listener;

	public Product getProduct(){
		return ((ProductNavigationActivity) getActivity()).getProduct();
	}
	/**
	 * The array follows the host map's iteration order.
	 */
	public Map.Entry<Integer, String>[] getExamTypes(){
		Map<Integer, String> examTypeMap = ((ExamSettingActivity) getActivity()).getExamTypes();
		Map.Entry<Integer, String>[] array = new Map.Entry[examTypeMap.size()];
		return examTypeMap.entrySet().toArray(array);
	}
	public Map.Entry<Long, String>[] getChildSubjects(){
		Map<Long, String> childSubjectMap = ((ExamSettingActivity) getActivity()).getChildSubjects();
		Map.Entry<Long, String>[] array = new Map.Entry[childSubjectMap.size()];
		return childSubjectMap.entrySet().toArray(array);
	}
	public List<ExamData> getExamDatas(){
		return ((ExamSettingActivity) getActivity()).getExamDatas();
	}
	public List<ExamHistoryData> getHistoryDatas(){
		return ((ExamSettingActivity) getActivity()).getHistoryDatas();
	}
	/**
	 * Builds a new list on each call, holding only the entries whose EXAM_TYPE_ID equals the
	 * shared examTypeID.
	 */
	public ArrayList<ExamData> getCurrentExamDatas(){
		ArrayList<ExamData> examDatas = new ArrayList<ExamData>();
		for(ExamData e : getExamDatas())
			if(e.EXAM_TYPE_ID == examTypeID)
				examDatas.add(e);
		return examDatas;
	}

	public static ExamFragment newInstance(long examTypeID, long childValue){
		ExamFragment fragment = new ExamFragment();
		Bundle args = new Bundle();
		args.putLong(EXAM_TYPE_ID, examTypeID);
		args.putLong(CHILD_VALUE, childValue);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			examTypeID = getArguments().getLong(EXAM_TYPE_ID);
			childValue = getArguments().getLong(CHILD_VALUE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The host activity must implement OnExamListener; otherwise attaching fails with a
			// ClassCastException naming the activity.
			_listener = (OnExamListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement OnExamListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the activity after detaching.
		_listener = null;
	}

}
