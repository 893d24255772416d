/*
 * A navigation-bar activity that loads its Product from the launching intent in onCreate and
 * passes it on to the activities it starts, using the same extra keys as ProductBaseActivity.
 * setProductInIntent writes those extras, and startActivityForResult adds the caller's data after
 * them. verifySubject shows a trial-mode notice in the state bar fragment when the product is not
 * valid. Back presses pop the fragment back stack before the activity closes.
 */
package cn.prirenix.app.application.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.model.Product;

import java.util.Date;

import lib.custom.activity.NavigationActivity;
import lib.custom.fragment.NotificationFragment;
import lib.custom.util.IIntentData;

public class ProductNavigationActivity extends NavigationActivity {
	public static final int FROM_HOME_WITH_PRODUCT = 10000;
	protected Product _product;
	
	public Product getProduct() {
		return _product;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// _product is null when the intent lacks a product id or name, and later launches then
		// only show a toast.
		_product = getProductFromIntent(getIntent());
	}
	
	public Product getProductFromIntent(Intent data) {
		Product product = new Product();
		product.id = data.getLongExtra("product.id", 0);
		product.pid = data.getLongExtra("product.pid", -1);
		product.name = data.getStringExtra("product.name");
		product.remark = data.getStringExtra("product.mark");
		product.iconPath = data.getStringExtra("product.icon");
		product.updateTime = new Date(data.getLongExtra("product.time", 0));

		product.infos = data.getParcelableArrayListExtra("product.info");
		
		if (product.id == 0 || product.name == null)
			product = null;
		
		return product;
	}
	
	public void startActivityForResult(Class<? extends Activity> cls, IIntentData getter, int requestCode) {
		final Product product = _product;
		if (product == null) {
			Toast.makeText(this, R.string.no_product, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(ProductNavigationActivity.this, cls);
			
			setProductInIntent(intent, product);
			
			// The getter runs after the product extras are written, so it can add keys or replace
			// any of them.
			if (getter != null)
				getter.setData(intent);

			startActivityForResult(intent, requestCode);
		}
	}

	protected void setProductInIntent(Intent intent, Product product) {
		if (product == null) {
			Toast.makeText(this, R.string.no_product, Toast.LENGTH_LONG).show();
		} else {
			intent.putExtra("product.id", product.id);
			intent.putExtra("product.pid", product.pid);
			intent.putExtra("product.name", product.name);
			intent.putExtra("product.mark", product.remark);
			intent.putExtra("product.icon", product.iconPath);
			// Needs a non-null updateTime; getProductFromIntent always sets it, defaulting to a
			// Date of 0.
			intent.putExtra("product.time", product.updateTime.getTime());
			intent.putParcelableArrayListExtra("product.info", product.infos);
		}
	}
	
	//应用是否购买
	public void verifySubject() {
		// Dereferences _product, so it needs the product found in onCreate. The register action
		// clears the message and finishes with FROM_HOME_WITH_PRODUCT as the result code.
		if (_product.isValid()) {
			getNotificationFragment(R.id.stateBarFragment).showMessage(null, NotificationFragment.EProgressState.ACTIVITY);
		} else {
			getNotificationFragment(R.id.stateBarFragment).showMessage("您正处于试用模式", "立即注册", new Runnable() {
				@Override
				public void run() {
					getNotificationFragment(R.id.stateBarFragment).showMessage(null, NotificationFragment.EProgressState.ACTIVITY);
					
					setResult(FROM_HOME_WITH_PRODUCT);
					finish();
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		boolean result = false;
		// Only the first back event (repeat count 0) pops. With two fragments stacked, one press
		// leaves one, and the activity handles back itself only once the stack is empty.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && count > 0){
			fm.popBackStack();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
