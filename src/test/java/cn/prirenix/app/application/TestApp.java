package cn.prirenix.app.application;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import cn.prirenix.app.application.db.UserDataBaseHelper;
import cn.prirenix.app.application.home.HomeActivity;
import cn.prirenix.app.application.model.Category;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.server.ILoadProductsComplete;
import cn.prirenix.app.application.server.Server;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lib.custom.net.HttpRequest;
import lib.custom.util.ZipUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Puts the app where a user stands after choosing a subject (job 3) and downloading its data
 * (job 5), through the app's own server, database and unzip code, so that the tests of later
 * jobs start from their own screen.
 */
public final class TestApp {
    /** The stub's sample subject, the one with a package. */
    public static final long SUBJECT = 101;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Loads the stub's catalogue into the user database and makes the subject current. */
    public static void chooseSubject(long id) throws Exception {
        StubServer.start();
        final CountDownLatch done = new CountDownLatch(1);
        final ArrayList<Category> loaded = new ArrayList<>();
        Server.loadAllProduct("2", new ILoadProductsComplete() {
            @Override
            public void gotSuccess(ArrayList<Category> categories) {
                loaded.addAll(categories);
                done.countDown();
            }

            @Override
            public void gotFail(String error) {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS) || loaded.isEmpty())
            throw new IllegalStateException("the catalogue did not load");
        new UserDataBaseHelper(context()).updateProducts(loaded, 2);
        context().getSharedPreferences(Const.CURRENT_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(Const.CURRENT_PRODUCT, id).commit();
    }

    /** Downloads and installs the subject's package as Home does. */
    public static void downloadSubject(long id) throws Exception {
        StubServer.start();
        Context context = context();
        File zip = new File(context.getCacheDir(), id + ".zip");
        final HttpRequest.Response[] result = new HttpRequest.Response[1];
        new HttpRequest() {
            @Override
            public void complete(Response response) {
                result[0] = response;
            }
        }.downloadFile(Const.SERVER_URL + "/ExamData/download/" + id + ".zip", null, zip,
                (percent, size, total) -> { });
        if (result[0].state != 200)
            throw new IllegalStateException("download failed: " + result[0].state);
        ZipUtil.unzip(zip.getAbsolutePath(), context.getFilesDir().getAbsolutePath(), String::toLowerCase);
        File database = context.getDatabasePath(id + ".sqlite");
        database.getParentFile().mkdirs();
        new File(new File(context.getFilesDir(), String.valueOf(id)), "tydata.db").renameTo(database);
    }

    /** The subject as the user database holds it. */
    public static Product subject(long id) {
        SQLiteDatabase db = new UserDataBaseHelper(context()).getReadableDatabase();
        try {
            for (Product product : UserDataBaseHelper.getHasProducts(context(), db))
                if (product.id == id)
                    return product;
            for (Category category : UserDataBaseHelper.getAllProducts(db))
                for (Product product : category)
                    if (product.id == id)
                        return product;
            return null;
        } finally {
            db.close();
        }
    }

    /** Starts Home as LoadingActivity does. */
    public static ActivityController<HomeActivity> home() {
        Intent intent = new Intent(context(), HomeActivity.class);
        intent.putExtra(Const.APP_VERSION, "1.0.0");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Runs the main looper, giving the app's own threads time to post their replies. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }
}
