/*
 * Callback for the registration lookup, receiving the product passed in with the parsed records,
 * or an error message.
 */
package cn.prirenix.app.application.server;

import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.model.RegisterInfo;

import java.util.ArrayList;

public interface ILoadRegisteredComplete {
	public void gotSuccess(Product product,ArrayList<RegisterInfo> registers);
	public void gotFail(String error);
}
