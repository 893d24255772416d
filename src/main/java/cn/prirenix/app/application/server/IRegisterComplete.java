/*
 * Callback for a registration attempt, receiving the product with its new record, or an error
 * message.
 */
package cn.prirenix.app.application.server;

import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.model.RegisterInfo;

public interface IRegisterComplete {
	public void registerSuccess(Product product,RegisterInfo register);
	public void registerFail(String error);
}
