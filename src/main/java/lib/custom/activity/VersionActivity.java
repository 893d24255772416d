/*
 * Self-update flow for an activity: checkUpdateVersion asks a subclass-supplied URL for the newest
 * dotted version, compares its major and minor parts with the version passed in the launching
 * intent, and either downloads at once or asks first. The download goes to external storage under
 * a progress dialog and is opened in the package installer only if its package name and signatures
 * match the running app. The shared _http field holds the request in flight; each new request
 * cancels the previous one and each completion clears the field.
 */
package lib.custom.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;

import lib.custom.R;
import lib.custom.net.HttpRequest;
import lib.custom.util.NumberUtil;

/*
 * 升级框架支持：主版本落后时直接下载升级包，1级版本落后时提醒用户，
 * 用户选择后提供下载与安装此版本。
 */

public abstract class VersionActivity extends NotificationActivity {

    /**
     * Null when nothing is in flight; the progress dialog's cancel listener relies on this to tell
     * a running download from a finished one.
     */
    protected HttpRequest _http;

    /**
     * 检查升级版本，进行代码处理。版本是点式，
     * 依次是主版本(int)，1级版本(int)，补丁版本(int)。
     */
    public void checkUpdateVersion() {
        final String pName = getPackageName();
        String[] names = pName.split("\\.");
        // Only the last package segment names the app on the server, e.g. a package a.b.exam asks
        // about exam.
        final String lastPackageName = names.length > 0 ? names[names.length - 1] : pName;
        String url = getCheckVersionURL(lastPackageName);
        if (_http != null)
            _http.cancel();
        _http = new HttpRequest() {
            @Override
            public void complete(Response response) {
                _http = null;
                // Cancelled, failed or empty responses end the check silently.
                if (!response.cancel && response.state == HttpURLConnection.HTTP_OK &&
                        response.content != null && response.content.length() != 0) {
                    if (response.timestamp != 0) onGotServerTimestamp(response.timestamp);
                    // A true flag stored under the version key plus this exact server version
                    // skips it; this code only reads that flag.
                    SharedPreferences config = getSharedPreferences(getString(R.string.app_config),
                            Context.MODE_PRIVATE);
                    if (!config.getBoolean(getString(R.string.app_version) + response.content, false)) {
                        String[] vers = response.content.split("\\.");
                        // Responses with fewer than three dotted parts are ignored; the patch part
                        // is parsed but takes no part in the comparison.
                        if (vers.length >= 3) {
                            final int majorVersion = NumberUtil.parseInt(vers[0], 0);
                            final int minorVersion = NumberUtil.parseInt(vers[1], 0);
                            final int libVersion = NumberUtil.parseInt(vers[2], 0);
                            System.out.println("new:" + response.content);
                            System.out.println("old:" + majorVersion + "." + minorVersion + "." + libVersion);
                            // The comparison can open a dialog, so it is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkUpdateVersion(majorVersion, minorVersion, libVersion, lastPackageName);
                                }
                            });
                        }
                    }
                }
            }
        };
        _http.sendAsyncRequest(url, null);
        System.out.println("包:" + lastPackageName);
    }

    private void checkUpdateVersion(int majorVersion, int minorVersion, int libVersion, final String lastPackageName) {
        // The current version comes from the intent extra keyed by the app_version string, so the
        // launching code must supply it in dotted form.
        String verName = getIntent().getStringExtra(getString(R.string.app_version));
        String[] vers = verName.split("\\.");
        int major = NumberUtil.parseInt(vers[0], 0);
        int minor = NumberUtil.parseInt(vers[1], 0);
        NumberUtil.parseInt(vers[2], 0);

        // Example with current 1.2.5: server 2.0.0 downloads without asking, 1.3.0 asks first, and
        // 1.2.9 or 0.5.0 does nothing.
        if (major < majorVersion) {
            updateSelf(lastPackageName);
        } else if (major == majorVersion && minor < minorVersion) {
            String title = getString(R.string.app_name);
            String ver = majorVersion + "." + minorVersion + "." + libVersion;
            showAlertDialog(title + "有新版本",
                    "最新版本是:" + ver + "\n当前版本是:" + verName + "\n要立即更新吗?" +
                            "\n\n建议在Wifi环境下更新，避免消耗流量！",
                    "立即更新", "以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateSelf(lastPackageName);
                        }
                    }, null);
        }
    }

    /**
     * Saves to a file named after the last package segment plus .apk in the external storage root.
     */
    private void updateSelf(String lastPackageName) {
        String url = getUpdateAppURL(lastPackageName);
        final File localFile = new File(Environment.getExternalStorageDirectory(), lastPackageName + ".apk");
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a download still in flight is cancelled and reported; after completion
                // _http is already null.
                if (_http != null) {
                    _http.cancel();
                    Toast.makeText(VersionActivity.this, "本次更新被取消", Toast.LENGTH_LONG).show();
                }
            }
        });
        progressDialog.show();
        if (_http != null)
            _http.cancel();
        _http = new HttpRequest() {
            @Override
            public void complete(final Response response) {
                // Clearing _http before cancelling the dialog matters: the cancel fires the
                // listener above, which then sees null and shows no cancellation toast for a
                // finished download.
                _http = null;
                progressDialog.cancel();
                // The response content is taken as the path of the saved file; a non-200 status, a
                // missing path or a failed signature check all end in the same failure toast.
                if (response.state != HttpURLConnection.HTTP_OK || response.content == null ||
                        !isSignedAsSelf(new File(response.content)))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VersionActivity.this, "下载失败，请检查网络环境，或下次再试！", Toast.LENGTH_LONG).show();
                        }
                    });
                else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hands the archive to whatever activity views the package-archive
                            // MIME type, normally the system installer.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(response.content)),
                                    "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    });
            }
        };
        _http.downloadFileAsync(url, localFile, new HttpRequest.IProgress() {
            @Override
            public void downloadProgress(int percent, long downloadBytes, long totalBytes) {
                // Progress is shown as a percentage on the horizontal dialog bar.
                progressDialog.setProgress(percent);
                System.out.println(percent + "% " + downloadBytes + "/" + totalBytes);
            }
        });
    }

    private boolean isSignedAsSelf(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, carries no signatures, or declares a different
        // package name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0 ||
                !getPackageName().equals(archive.packageName))
            return false;
        try {
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order and number, so a partial
            // match is rejected.
            return self.signatures != null && Arrays.equals(self.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 弹出确认是否升级处理
     *
     * @param title   菜单标题
     * @param message 显示的确认信息
     * @param positiveButton 确认按钮的文字
     * @param negativeButton 否定按钮的文字
     * @param positiveListener  确认按钮的事件处理
     * @param negativeListener  否定按钮的事件处理
     */
    protected void showAlertDialog(String title, String message, String positiveButton, String negativeButton,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        // A null listener still closes the dialog when its button is pressed, as AlertDialog
        // buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        // 更新
        builder.setPositiveButton(positiveButton, positiveListener);

        // 稍后更新
        builder.setNegativeButton(negativeButton, negativeListener);
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 取升级包版本信息的URL
     *
     * @param ApkName 升级包的名称(包名的最后一段)
     * @return 版本信息URL
     */
    protected abstract String getCheckVersionURL(String ApkName);

    /**
     * Returns the APK download URL for the given last package segment.
     */
    protected abstract String getUpdateAppURL(String ApkName);

    /**
     * Receives the response's timestamp from a successful version check when it is nonzero, before
     * the version comparison runs.
     */
    protected abstract void onGotServerTimestamp(long time);
}
