/*
 * Turns question HTML into styled Spanned text for display. Before parsing it normalises
 * line-break tags and doubled single quotes. Images are loaded from the app's files directory,
 * under a folder named after the id of the static currentProduct; when currentProduct is null,
 * every image comes back null.
 */
package cn.prirenix.app.application;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.prirenix.app.application.model.Product;

/**
 * HTML帮助类
 * 
 * @brief <b>渲染HTML标签</b> <BR>
 * @note 主要实现图片的显示功能
 */

public class HTML {
	/**
	 * Shared mutable state, read each time an image is requested rather than once per call.
	 */
	public static Product currentProduct = null;

	/**
	 * 将HTML转换为静态文本, 图片从当前产品的目录中读取
	 * 
	 * @param context
	 * @param html
	 * @return
	 */
	
	public static Spanned fromHtml(final Context context, String html) {
		// Example: "<br>", "</BR >" and "< br />" all become "<BR/>".
		html = html.replaceAll("(?i)</?\\s*br\\s*/?>", "<BR/>");
		// 将两个单引号替换为双引号
		html = html.replaceAll("''", "\"");

		final String finalHtml=html;
		return Html.fromHtml(html, new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String source) {
				if (currentProduct == null) {
					return null;
				}
				
				Drawable drawable = null;
				// Example: source "Img\A.PNG" for product id 7 resolves to files/7/img/a.png.
				source = source.replaceAll("\\\\", "/");
				String sourcePath = context.getFilesDir().getAbsolutePath() + "/" + currentProduct.id + "/" + source.toLowerCase();
				System.out.println("图片地址:" + sourcePath);
				System.out.println("文字内容:" + finalHtml);
				// 获取文件
				drawable = Drawable.createFromPath(sourcePath);

				// 控制显示大小
				if (drawable != null) {

					DisplayMetrics dm = context.getApplicationContext()
							.getResources().getDisplayMetrics();
					// Treats the image's intrinsic size as dp. For example, a width of 100 at a
					// density of 2.0 gives 200 px.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							drawable.getMinimumWidth(), dm);
					int height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							drawable.getMinimumHeight(), dm);
					drawable.setBounds(0, 0, width, height);
				}

				return drawable;
			}
		}, null);

	}
}
