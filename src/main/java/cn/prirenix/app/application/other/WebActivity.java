/*
 * Displays either a URL or an HTML string passed in the intent, under a navigation bar titled from
 * the "web.title" extra. A progress state is shown in the state bar during onCreate and cleared
 * when the page reports full progress.
 */
package cn.prirenix.app.application.other;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.base.ProductNavigationActivity;

import lib.custom.fragment.NavigationFragment;
import lib.custom.fragment.NotificationFragment;

public class WebActivity extends ProductNavigationActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        String html = intent.getStringExtra("web.html");
        String url = intent.getStringExtra("web.url");
        String title = intent.getStringExtra("web.title");

        WebView webView = (WebView)findViewById(R.id.webView);
        // At progress 100 the state bar message is cleared, ending the progress state set at the
        // end of onCreate.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100)
                    getNotificationFragment(R.id.stateBarFragment).showMessage(null);
            }
        });
        // A "web.url" extra takes precedence; otherwise the "web.html" string is rendered as UTF-8
        // HTML with no base URL.
        if (url == null)
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        else
            webView.loadUrl(url);

        int paddingTop = 0;
        // Top padding equals the status bar height only on KitKat and later, where the translucent
        // status bar overlaps the layout; older versions run fullscreen and get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            paddingTop = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
        NavigationFragment navigationBar = getNavigationFragment(R.id.navigationBarFragment);
        navigationBar.getView().setPadding(0,paddingTop,0,0);
        navigationBar.setBackButtonName(null);
        navigationBar.setOtherButtonName(null);
        navigationBar.setNavigationTitle(title);

        // Shows a progress state in the state bar with no message text, until the page has loaded.
        getNotificationFragment(R.id.stateBarFragment).showMessage(null,
                NotificationFragment.EProgressState.ACTIVITY);

    }

}
