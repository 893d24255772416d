/*
 * Talks to the registration server through asynchronous HTTP requests, one static method per
 * action, and reports each outcome through a callback interface. Every completion handler drops
 * cancelled responses without calling back. Otherwise it updates RegisterInfo.serverTimeValue from
 * the response timestamp before parsing. The two registration calls encrypt the request JSON with
 * a fresh random key and send the cipher text and key together. They then decrypt the reply's data
 * field with the key the reply returns.
 */
package cn.prirenix.app.application.server;

import android.support.annotation.NonNull;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.Encrypt;
import cn.prirenix.app.application.db.UserDataBaseHelper;
import cn.prirenix.app.application.model.Category;
import cn.prirenix.app.application.model.IProduct;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.model.RegisterInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import lib.custom.net.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
	/**
	 * Holds the request in flight. loadAllProduct and registerProduct cancel it before starting
	 * their own, and their handlers reset it to null on completion so a finished request is not
	 * cancelled later.
	 */
	private static HttpRequest _http=null;
	public static void loadAllProduct(@NonNull String softwareType,final @NonNull ILoadProductsComplete loadComplete){
		String path = Const.SERVER_URL + "/glpt/registrationAction!registerSubject.action";  
        HashMap<String, String> params = new HashMap<String, String>();  
        params.put("software_type_value",softwareType);
        if(_http!=null){
        	_http.cancel();
        }
        _http=new HttpRequest(){
			@Override
			public void complete(Response response) {
				_http=null;
				// This returns before the try, so neither gotSuccess nor gotFail fires for a
				// cancelled request.
				if(response.cancel)
					return;
				if(response.timestamp!=0)
					RegisterInfo.serverTimeValue=response.timestamp-new Date().getTime()+1;
				String e=null;
				ArrayList<Category> category=null;
				// The finally block reports exactly once: gotSuccess when no message was recorded,
				// otherwise gotFail with the last message.
				try{
					if(response.state==HttpURLConnection.HTTP_OK){
						JSONArray js=null;
						try {
							js=new JSONArray(response.content);
						} catch (JSONException ex) {
							e="数据错误:"+ex.getMessage()+"，未知的数据格式!";
						}
						if(js!=null){
							ArrayList<IProduct> products=new ArrayList<IProduct>();
							for(int i=0;i<js.length();i++){
								JSONObject j=null;
								try {
									j=js.getJSONObject(i);
									IProduct p=null;
									// A missing or zero subject_type makes the element a Category,
									// and any other value makes a Product.
									if(j.optInt("subject_type",0)==0){
										p=new Category(j);
									}else{
										p=new Product(j);
									}
									products.add(p);
								} catch (JSONException ex) {
									e="部分数据异常:"+ex.getMessage()+"下载未完全!";
								}
							}
							Collections.sort(products, new Comparator<IProduct>(){
					            public int compare(IProduct lhs, IProduct rhs) {
					            	return compareOrder(lhs, rhs);
					            }
					            private int compareOrder(IProduct lhs, IProduct rhs) {  
					            	// Sorts by order ascending and breaks ties by ID. For example,
					            	// (order 2, id 1), (order 1, id 9) and (order 1, id 4) sort as
					            	// ids 4, 9, 1.
					            	return lhs.getOrder()==rhs.getOrder()?(int) (lhs.getID() -rhs.getID()):(int)(lhs.getOrder() -rhs.getOrder());
					            }  	  
					        });
							System.out.println("size = "+products.size());
							// The sorted list goes through UserDataBaseHelper.tidyProducts, and
							// its result is what gotSuccess receives.
							category=UserDataBaseHelper.tidyProducts(products);					
						}else if(e==null){
							e="数据错误，未知的数据!";
						}
					}else{
						e="网络错误:"+response.state+"，请稍后重试!";
					}
				}finally{
					if(e==null){
						loadComplete.gotSuccess(category);
					}else{
						loadComplete.gotFail(e);		
					}
				}
			}
        };
        _http.sendAsyncRequest(path, params);
	}
	public static void registerProduct(@NonNull JSONObject jsonObject,final @NonNull Product p,final @NonNull IRegisterComplete complete){		
		// A fresh key from getRandomKey(16) encrypts the request JSON, and the key travels as its
		// own parameter next to the cipher text.
		final Encrypt crypt = new Encrypt("YOUR_ENCRYPTION_KEY", 32);
		String key = Encrypt.getRandomKey(16);
				
		String data = crypt.encodeJSON(jsonObject.toString(), key);
			    
		String path = Const.SERVER_URL + "/glpt/registrationAction!register.action";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data", data);
		params.put("key", key);
		// These are read up front because the handler records them in the new RegisterInfo.
		// optString gives an empty string when a name is absent.
		final String code=jsonObject.optString("regcode"),imei=jsonObject.optString("imei");
		if(_http!=null){
        	_http.cancel();
        }
        _http=new HttpRequest(){
			@Override
			public void complete(Response response) {
				_http=null;
				if(response.cancel)
					return;
				if(response.timestamp!=0)
					RegisterInfo.serverTimeValue=response.timestamp-new Date().getTime()+1;
				String e=null;boolean b=false;RegisterInfo r=null;
				try{
					if(response.state==HttpURLConnection.HTTP_OK){
						JSONObject js=null;
						try {
							js=new JSONObject(response.content);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						// The data error numbers mark the failing stage: 1 means the reply is not
						// JSON, 2 means the data and key check failed, and 3 means the decrypted
						// text is not JSON.
						if(js!=null){
							String data = js.optString("data");
							String key = js.optString("key");
							if (key!=null&&data!=null) {
								data = crypt.decodeJSON(data, key);
								js=null;
								try {
									js=new JSONObject(data);
								} catch (JSONException ex) {
									ex.printStackTrace();
								}
								if(js!=null){
									if(js.optBoolean("success",false)){
										r=new RegisterInfo();
										r.productID=p.id;
										r.card=code;
										r.imei=imei;
										// Missing times default to 0, which becomes the epoch
										// date.
										r.createTime=new Date(js.optLong("createTime", 0));
										r.validTime=new Date(js.optLong("validTime", 0));
										r.expireTime=new Date(js.optLong("expire_time", 0));
										// The record is appended to the product before the
										// validity check, and the list is created on first use.
										if(p.infos==null)
											p.infos=new ArrayList<RegisterInfo>();
										p.infos.add(r);
										// Re-syncs the clock offset from the server's createTime,
										// replacing the value set from response.timestamp above.
										RegisterInfo.serverTimeValue=r.createTime.getTime()-new Date().getTime()+1;
										b=js.optBoolean("success",false);
										// If the product is still not valid with the new record, b
										// turns false. registerFail then gets a null message while
										// r stays in p.infos.
										if(!p.isValid()){
											b=false;
										}
										System.out.println("注册成功");
									}else{
										e=js.optString("msg","未知异常");
									}
								}else{
									e="数据异常:3";
								}
							}else{
								e="数据异常:2";
							}
						}else{
							e="数据异常:1";
						}
					}else{
						e="网络错误:"+response.state;
					}
				}finally{
					// Success depends on b, not on e, so only a successful and valid registration
					// reaches registerSuccess.
					if(b){
						complete.registerSuccess(p, r);
					}else{
						complete.registerFail(e);		
					}
				}
			}
        };
        _http.sendAsyncRequest(path, params);
	}
	/**
	 * 下载当前设备已注册的信息
	 */
	public static void getOverRegister(@NonNull final JSONObject jsonObject,final Product p, final @NonNull ILoadRegisteredComplete loadComplete){
		// The imei from the request is stamped on every returned record.
		final String imei=jsonObject.optString("imei");
		//请求注册数据
		final Encrypt crypt = new Encrypt("YOUR_ENCRYPTION_KEY", 32);
		String key = Encrypt.getRandomKey(16);
				    
		String data = crypt.encodeJSON(jsonObject.toString(), key);
			    
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data", data);
		params.put("key", key);
		String path = Const.SERVER_URL + "/glpt/registrationAction!registerSubjectByImeiStypeOs.action";
        // This assigns _http without cancelling a pending request, and its handler does not reset
        // the field.
        _http=new HttpRequest(){
			@Override
			public void complete(Response response) {
				if(response.cancel)
					return;
				if(response.timestamp!=0)
					RegisterInfo.serverTimeValue=response.timestamp-new Date().getTime()+1;
				String e=null;ArrayList<RegisterInfo> registers=null;
				try{
					if(response.state==HttpURLConnection.HTTP_OK){
						JSONObject js=null;
						try {
							js=new JSONObject(response.content);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						if(js!=null){
							String data = js.optString("data");
							String key = js.optString("key");
							if (key!=null&&data!=null) {
								data = crypt.decodeJSON(data, key);
								js=null;
								try {
									js=new JSONObject(data);
								} catch (JSONException ex) {
									ex.printStackTrace();
								}
								if(js!=null){
									boolean b=js.optBoolean("success",false);
									if(b){//请求服务器成功
										// The decrypted object carries its own data array. If it
										// is absent, registers stays null and gotSuccess receives
										// null.
										JSONArray jsonArray=js.optJSONArray("data");
										if(jsonArray!=null){//解析数据
											JSONObject object= null;
											registers=new ArrayList<RegisterInfo>();
											for(int i=0;i<jsonArray.length();i++){
												object=null;
												try {
													object = jsonArray.getJSONObject(i);
												} catch (JSONException ex) {
													// An unreadable element is skipped, but the recorded
													// message turns the whole result into gotFail.
													e="部分数据异常:"+ex.getMessage()+"下载未完全!";
												}
												if (object != null) {
													RegisterInfo info = new RegisterInfo();
													info.productID = object.optLong("subject_id", 0);
													info.imei =imei;
													info.card = object.optString("card_value", "");
													info.createTime = new Date(object.optLong("createTime", 0));
													info.validTime = new Date(object.optLong("validTime", 0));
													info.expireTime = new Date(object.optLong("expire_time", 0));		
													// Records without a nonzero subject_id are dropped.
													if(info.productID!=0){
														registers.add(info);
													}
												}
											}
											// When a product is given, records whose productID
											// equals p.id are also appended to p.infos. Every kept
											// record still goes to the callback.
											if(p!=null){
												for(RegisterInfo r:registers){
							                		if(r.productID==p.id){
							                			if(p.infos==null)
							                				p.infos=new ArrayList<RegisterInfo>();
							                			p.infos.add(r);
							                		}
							                	}
											}
										}
									}else{
										//解析未知异常
										e=js.optString("msg","未知异常");
									}
								}else{
									e="数据异常:3";
								}
							}else{
								e="数据异常:2";
							}
						}else{
							e="数据异常:1";
						}
					}else{
						e="网络错误:"+response.state;
					}
				}finally{
					// Success here means only that no message was recorded, even when registers is
					// null.
					if(e==null){
						loadComplete.gotSuccess(p,registers);
					}else{
						loadComplete.gotFail(e);		
					}
				}
			}
        };
        _http.sendAsyncRequest(path, params);
	}
}
