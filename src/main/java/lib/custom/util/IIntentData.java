/*
 * Callback with a single method that receives an Intent, so the implementer can add extras to it.
 */
package lib.custom.util;

import android.content.Intent;

/**
 * 启动界面前向意图中写入附加数据的回调
 */
public interface IIntentData {
    void setData(Intent intent);
}
