/*
 * Rebuilds a Product from intent extras, and sends the current product to another activity as the
 * same set of extras, so both sides use the same keys. getProductFromIntent returns null for
 * incomplete data. startActivityForResult reads the _product field, which this class never
 * assigns, so a subclass must set it. When _product is null it shows a toast instead of launching,
 * and otherwise it always uses request code FROM_HOME_WITH_PRODUCT.
 */
package cn.prirenix.app.application.base;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.model.Product;

import java.util.Date;

import lib.custom.activity.VersionActivity;
import lib.custom.util.IIntentData;

public abstract class ProductBaseActivity extends VersionActivity {
	public static final int FROM_HOME_WITH_PRODUCT = 10000;
	protected Product _product;
	
	public Product getProduct() {
		return _product;
	}
	
	/**
	 * Returns null when product.id is 0 or the name extra is absent. For example, an intent with
	 * id 5 and no name yields null, so callers must check the result.
	 */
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
	
	protected void startActivityForResult(Class<? extends Activity> cls, IIntentData getter) {
		final Product product = _product;
		if (product == null) {
			Toast.makeText(this, R.string.no_product, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(ProductBaseActivity.this, cls);
			intent.putExtra("product.id", product.id);
			intent.putExtra("product.pid", product.pid);
			intent.putExtra("product.name", product.name);
			intent.putExtra("product.mark", product.remark);
			intent.putExtra("product.icon", product.iconPath);
			intent.putExtra("product.time", product.updateTime.getTime());
			intent.putParcelableArrayListExtra("product.info", product.infos);
			
			if (getter != null)
				getter.setData(intent);

			startActivityForResult(intent, ProductBaseActivity.FROM_HOME_WITH_PRODUCT);
		}
	}
}
