/*
 * Callback for the product list load, receiving the tidied categories or a failure message.
 */
package cn.prirenix.app.application.server;

import cn.prirenix.app.application.model.Category;

import java.util.ArrayList;

public interface ILoadProductsComplete {
	public void gotSuccess(ArrayList<Category> category);
	public void gotFail(String error);
}
