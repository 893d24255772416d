package cn.prirenix.app.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.prirenix.app.application.guide.GuidePageFragment;
import cn.prirenix.app.application.home.HomeActivity;

import lib.custom.fragment.GuideFragment;

public class LoadingActivity extends AppCompatActivity implements GuideFragment.OnGuideSkip {

    /**
     * Kept as "0.9.1" when the package lookup fails; otherwise onCreate overwrites it.
     */
    public static String versionName = "0.9.1";
    /** 延时进入引导或主页, 离开时取消 */
    private final Handler _handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TextView copyrightTextView = (TextView) findViewById(R.id.copyrightTextView);
        copyrightTextView.setText(getString(R.string.copyright) + "2015 - 2017");
        TextView companyTextView = (TextView) findViewById(R.id.companyTextView);
        companyTextView.setText(getString(R.string.company_name));

        TextView versionTextView = (TextView) findViewById(R.id.versionNumber);
        versionTextView.setText(getString(R.string.version) + " " + versionName);

        _handler.postDelayed(new Runnable(){
            @Override
            public void run(){


                SharedPreferences settings = getSharedPreferences(Const.CURRENT_PREFERENCES, Context.MODE_PRIVATE);
                // A missing key defaults to true. Example: version "1.2" reads the flag
                // "FirstRun1.2".
                boolean firstRun = settings.getBoolean("FirstRun" + versionName, true);
                if (firstRun){
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    GuideFragment guideFragment = new GuideFragment<>();
                    // Adds one guide page for each entry in GuidePageFragment.images.
                    for (int i = 0; i < GuidePageFragment.images.length; i++){
                        guideFragment.addPage(GuidePageFragment.class);
                    }

                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Replacing android.R.id.content lets the guide take over the whole screen.
                    ft.replace(android.R.id.content, guideFragment);
                    // the splash may be in the background by now
                    ft.commitAllowingStateLoss();

                }else{
                    // Passing null goes straight to HomeActivity without rewriting the flag.
                    onSkip(null);
                }

            }
        }, 2500);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed runnable, so it cannot open the guide or start HomeActivity
        // after this activity is gone.
        _handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSkip(View v) {

        // Only a call with a non-null view marks this version's guide as seen.
        if (v != null) {
            SharedPreferences settings = getSharedPreferences(Const.CURRENT_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit(); // 更新配置文件
            editor.putBoolean("FirstRun" + versionName, false);
            // commit writes synchronously and returns false on failure. The failure is only
            // logged, and navigation still goes ahead.
            if (!editor.commit()) {
                Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
            }
        }


        Intent mainIntent = new Intent(LoadingActivity.this, HomeActivity.class);
        mainIntent.putExtra(Const.APP_VERSION, versionName);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so Back from HomeActivity does not
        // return here.
        finish();
    }

}
