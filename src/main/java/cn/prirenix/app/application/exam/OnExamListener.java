/*
 * Callbacks a mock-exam page uses to reach its host activity: switching between the information
 * and setting pages, and starting another activity for a result.
 */
package cn.prirenix.app.application.exam;

import android.app.Activity;
import android.view.View;

import lib.custom.util.IIntentData;

/**
 * 模拟考试各页(ExamFragment)与 ExamSettingActivity 的交互
 */
public interface OnExamListener {
    /**
     * 转到讯息设置页
     */
    void onGotoSetting();

    /**
     * 回到考试讯息页(设置页布局中按钮的 android:onClick)
     */
    void onBackToInformation(View view);

    void startActivityForResult(Class<? extends Activity> cls, IIntentData getter, int requestCode);
}
