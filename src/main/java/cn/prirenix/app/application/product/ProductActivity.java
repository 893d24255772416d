/*
 * Shows the products, grouped by category, in an expandable list and hands the one the user taps
 * back to the calling activity. onCreate fills the list from the local user database, and each
 * onResume asks the server for the current categories, writes them to the database and swaps them
 * into the same list the adapter reads. On the first run, marked by the "not.first" preference
 * being unset, a successful product load also fetches earlier registrations for this IMEI and
 * software code, stores them, and attaches them to matching products, which changes each row's
 * status text. Every server callback changes views and adapter data only through runOnUiThread.
 */
package cn.prirenix.app.application.product;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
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
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.db.UserDataBaseHelper;
import cn.prirenix.app.application.model.Category;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.model.RegisterInfo;
import cn.prirenix.app.application.server.ILoadProductsComplete;
import cn.prirenix.app.application.server.ILoadRegisteredComplete;
import cn.prirenix.app.application.server.Server;

import java.util.ArrayList;

import lib.custom.adapter.GroupListAdapter;
import lib.custom.fragment.NavigationFragment;
import lib.custom.fragment.NotificationFragment;
import lib.custom.net.HttpRequest;
import lib.custom.util.NumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库列表
 */
public class ProductActivity extends ProductNavigationActivity {
    // 存放课程的分节列表
    private ArrayList<Category> _categories = null;
    // 存放有效的课程产品
    private ArrayList<Product> _hasProducts = null;
    // 列表适配器
    private GroupListAdapter<Category, Product> _adapter = null;
    // 网络操作
    private HttpRequest _http = null;
    // 用户数据的数据库
    private UserDataBaseHelper _userDataHelper;

    /**
     * Result code set on the launching intent when a product is picked, so the caller can tell a
     * new selection from a plain back press.
     */
    public static final int RESULT_PRODUCT_CHANGED = 20001;

    /**
     * Builds the screen from locally stored data first, so the list is usable before the server
     * reload started in onResume finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On KitKat and later the status bar turns translucent and the content draws under it,
        // which is why the navigation bar gets top padding below; older versions go fullscreen
        // instead and need no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 获取数据
        _userDataHelper = new UserDataBaseHelper(this);
        // The database is read synchronously on the UI thread and closed right away;
        // getAllProducts builds the category list the adapter will keep a reference to.
        SQLiteDatabase db = _userDataHelper.getReadableDatabase();
        _categories = UserDataBaseHelper.getAllProducts(db);
        db.close();
        _hasProducts = UserDataBaseHelper.getHasProducts(this, _categories);

        setContentView(R.layout.activity_product);

        // 为状态栏留出导航栏顶部空间
        int visibleHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                getResources().getDimensionPixelSize(R.dimen.state_bar_height) : 0;
        // The padding equals the state_bar_height dimension only on KitKat and later, matching the
        // translucent status bar set above; otherwise it is 0.
        final NavigationFragment navigation = getNavigationFragment(R.id.navigationBarFragment);
        navigation.getView().setPadding(0, visibleHeight, 0, 0);

        // 设置标题以及按钮
        navigation.setNavigationTitle(getString(R.string.choose_product));
        navigation.setBackButtonName(getString(R.string.back));
        // Passing null hides or clears the right-hand button, so only back and the title remain.
        navigation.setOtherButtonName(null);

        // 根据list创建适配器
        _adapter = new GroupListAdapter<Category, Product>(this, _categories) {
            // Group row: reuses convertView when the list supplies one and only inflates a new row
            // when it is null.
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(ProductActivity.this);
                    convertView = inflater.inflate(R.layout.expandable_list_group, null);
                }
                Category category = getGroup(groupPosition);
                TextView textView = (TextView)convertView.findViewById(android.R.id.title);
                textView.setText(category.name);

                ImageView iconImageView = (ImageView)convertView.findViewById(android.R.id.icon);
                // The icon is given the expanded state when the group is open and an empty state
                // when closed, so a state-list drawable can switch its arrow image.
                if (isExpanded) {
                    iconImageView.setImageState(new int[] {android.R.attr.state_expanded}, true);
                } else {
                    iconImageView.setImageState(new int[] {}, true);
                }

                return convertView;
            }

            // Product row: the first line is the product name, the second a status chosen from its
            // registration data.
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(ProductActivity.this);
                    convertView = inflater.inflate(R.layout.cell_product, null);
                }
                Product product = getChild(groupPosition, childPosition);
                TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
                textView1.setText(product.name);

                TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
                // Three cases, checked in order: a valid registration shows its expiry text in
                // gray; registrations that exist but are not valid show an expired notice in
                // purple; a null or empty info list shows a not-registered notice.
                if (product.isValid()) {
                    // 最新有效的注册信息
                    textView2.setText(product.getExpireString());
                    textView2.setTextColor(ProductActivity.this.getResources().getColor(R.color.main_gray_color));
                } else if(product.infos != null && product.infos.size() != 0){
                    // 存在注册信息， 但已经过期
                    textView2.setText("授权已过期");
                    textView2.setTextColor(ProductActivity.this.getResources().getColor(R.color.main_purple_color));
                } else {
                    // 暂无注册信息
                    textView2.setText("尚未注册");
                    textView2.setTextColor(ProductActivity.this.getResources().getColor(R.color.main_tint_text_color));
                }

                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };

        final ExpandableListView listView = (ExpandableListView)findViewById(android.R.id.list);
        listView.setAdapter(_adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Stores the tapped product in this activity's own launch intent and returns that
                // intent as the result before finishing, so the caller reads the choice from the
                // intent it sent.
                final Product product = _adapter.getChild(groupPosition, childPosition);
                setProductInIntent(getIntent(), product);
                setResult(RESULT_PRODUCT_CHANGED, getIntent());
                finish();
                return false;
            }
        });

        // Passing null clears the status-bar notification area.
        getNotificationFragment(R.id.stateBarFragment).showMessage(null);
    }

    /**
     * Runs on every resume, not just the first, so returning to this screen always fetches the
     * product list again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAllProducts();
    }

    /**
     * 获取课目的分节数据
     */
    private void loadAllProducts() {
        final String softwareType = getResources().getString(R.string.soft_code);
        final long softwareValue = NumberUtil.parseLong(getResources().getString(R.string.soft_value), 0);
        // The request is started first and the loading message is shown after it (last line of
        // this method); success or failure then replaces that message.
        Server.loadAllProduct(softwareType, new ILoadProductsComplete() {
            @Override
            public void gotSuccess(final ArrayList<Category> categories) {
                // The server data is saved to the database in the callback itself, before the UI
                // update is posted, so the stored copy is written even if the UI change runs
                // later.
                UserDataBaseHelper helper = new UserDataBaseHelper(ProductActivity.this);
                helper.updateProducts(categories, softwareValue);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // 清除所有, 避免分节重复问题
                        _categories.clear();
                        // _categories is changed in place rather than replaced, because the adapter
                        // was built with this list. It changes on the UI thread, which reads it.
                        _categories.addAll(categories);
                        _adapter.notifyDataSetChanged();

                        final ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
                        // 自动展开第一组数据
                        if (categories.size() > 0 && categories.get(0).size() < 5) {
                            // Opens the first group automatically only when it holds fewer than 5
                            // products; for example a first category of 3 products opens, one of 5
                            // stays closed.
                            listView.expandGroup(0);
                        }
                        getNotificationFragment(R.id.stateBarFragment).showMessage(null);
                    }
                });

                // 是否第一次安装
                SharedPreferences shared = getSharedPreferences("current_preferences", MODE_PRIVATE);
                // A missing key reads as false, so a fresh install triggers the registration fetch
                // once; it runs after the UI update has been posted, not after it has run.
                boolean haveRun = shared.getBoolean("not.first", false);
                if (!haveRun) {
                    firstGetOverRegister();
                }
            }

            @Override
            public void gotFail(final String errorInfo) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Shows the server error with a retry button that starts the whole product
                        // load again.
                        getNotificationFragment(R.id.stateBarFragment).showMessage(errorInfo, "重试", new Runnable() {
                            @Override
                            public void run() {
                                loadAllProducts();
                            }
                        });
                    }
                });
            }
        });
        // Shown on the calling thread right after the request starts; both callbacks later replace
        // it.
        getNotificationFragment(R.id.stateBarFragment).showMessage("正在载入科目数据", NotificationFragment.EProgressState.ACTIVITY);
    }

    /**
     * 第一次安装时执行获取曾注册信息
     */
    public void firstGetOverRegister() {
        // Asks the server for registrations this device made earlier, using IMEI, software code
        // and OS type, so a reinstall can show existing licenses.
        String softwareType = getResources().getString(R.string.soft_code);
        long softwareValue = NumberUtil.parseLong(getResources().getString(R.string.soft_value), 0);
        String imei = this.getIMEI();
        String osType = getNotificationFragment(R.id.stateBarFragment).getOSType();

        JSONObject postData = new JSONObject();
        try{
            postData.putOpt("imei", imei);
            postData.putOpt("stype", softwareType);
            postData.putOpt("os", osType);
        }catch(JSONException e) {
            // If the JSON cannot be built, a toast shows the error and no request is sent; the
            // "not.first" flag stays unset, so the next successful product load tries again.
            Toast.makeText(this, "参数异常:"+e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        Server.getOverRegister(postData, _product, new ILoadRegisteredComplete() {
            @Override
            public void gotSuccess(Product product, final ArrayList<RegisterInfo> infos) {
                UserDataBaseHelper helper = new UserDataBaseHelper(ProductActivity.this);
                // Registrations are saved to the database before the first-run flag is set, so a
                // crash in between repeats the fetch rather than losing it.
                helper.insertRegisterInfos(infos);

                // 更新是否是第一次运行的数据
                SharedPreferences shared = getSharedPreferences("current_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("not.first", true);
                // commit writes synchronously and returns false on failure; then only an error is
                // logged and the flag stays unset, so the fetch repeats on the next successful
                // load.
                if (!editor.commit()) {
                    Log.e(getLocalClassName(), "无法更新配置文件, 请检查手机权限");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds every product's registration list from the server result by
                        // matching info.id against product id; a product with no match ends with
                        // infos null, which its row shows as not registered. For example infos
                        // with ids 4, 4 and 7 give product 4 two entries, product 7 one, and every
                        // other product none.
                        for (Category category : _categories) {
                            for (Product product1 : category) {
                                product1.infos = null;
                                for (RegisterInfo info : infos) {
                                    if (info.id == product1.id) {
                                        if (product1.infos == null) {
                                            product1.infos = new ArrayList<>();
                                        }
                                        product1.infos.add(info);
                                    }
                                }
                            }
                        }
                        _adapter.notifyDataSetChanged();
                        getNotificationFragment(R.id.stateBarFragment).showMessage(null);
                    }
                });
            }

            @Override
            public void gotFail(final String errorInfo) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getNotificationFragment(R.id.stateBarFragment).showMessage(errorInfo, "重试", new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
            }
        });
        // Posted with runOnUiThread because this method is also called from the product-load
        // success callback, which may not be on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                getNotificationFragment(R.id.stateBarFragment).showMessage("正在获取曾注册信息", NotificationFragment.EProgressState.ACTIVITY);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消网络请求
        if (_http != null) {
            // Cancels the pending request held in _http when the screen pauses; when _http is null
            // there is nothing to cancel.
            _http.cancel();
        }
    }
}
