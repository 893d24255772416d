/*
 * Manages the local "user.product.sqlite" database, which has a category and product table, a
 * registration table and an update table. The instance methods write and open and close their own
 * connection each time: registration rows go in one at a time or in one transaction, and the
 * product tree is synced by upserting every category and product, then deleting rows of the same
 * software type that were left out. The static methods read through a database the caller
 * supplies: getAllProducts builds the category tree with registrations attached by way of
 * tidyProducts, and getHasProducts keeps products that are registered or have their own local
 * database file.
 */
package cn.prirenix.app.application.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.prirenix.app.application.model.Category;
import cn.prirenix.app.application.model.IProduct;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.model.RegisterInfo;

import java.io.File;
import java.util.ArrayList;

import lib.custom.db.DataBaseStatement;
import lib.custom.db.ResultSet;
import lib.custom.util.StringUtil;

public class UserDataBaseHelper extends SQLiteOpenHelper {

	//数据库名称
	private static final String SQLITE_NAME = "user.product.sqlite"; 
	private static final int SQLITE_VERSION = 1; 
	//表名字段
	public static final String CATEGORY_PRODUCT_TABLE = "category_product";
	public static final String REGISTER_INFO_TABLE = "register_info";
	public static final String UPDATE_INFO_TABLE = "update_info";
	
	public UserDataBaseHelper(Context context) {
		super(context, SQLITE_NAME, null, SQLITE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//产品数据表
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(CATEGORY_PRODUCT_TABLE);
		sb.append("(");
		/** {N<<主键Id> *<<父类Id> TT<<产品名称> T<<产品图标> T<<产品介绍> I<<产品类型, 0: 分类, 1～: 产品> *<<是否注册> *<<软件类型> *<<产品排序> *<<更新时间>} **/
		sb.append("_id INTEGER PRIMARY KEY, parent_id INTEGER, product_name TEXT NOT NULL, product_icon TEXT, product_remark TEXT, product_type INTEGER, product_register INTEGER, software_type INTEGER, product_order INTEGER, update_time TIMESTAMP");
		sb.append(")");
		db.execSQL(sb.toString());
		//注册信息表
		sb.setLength(0);
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(REGISTER_INFO_TABLE);
		sb.append("(");
		/** {N<<主键Id> *<<产品Id> T<<手机标识符> T<<卡号> *<<创建日期> *<<到期日期> *<<激活日期>} **/
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, imei TEXT, card TEXT, create_time TIMESTAMP, expire_time TIMESTAMP, valid_time TIMESTAMP");
		sb.append(")");
		db.execSQL(sb.toString());
		//更新信息表
		sb.setLength(0);
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(UPDATE_INFO_TABLE);
		sb.append("(");
		/** {N<<主键Id> *<<产品Id> F<<版本号> T<<更新说明> *<<更新日期>} **/
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, version FLOAT, explain TEXT, create_time TIMESTAMP");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 插入单个注册信息
	 * @param info
	 */
	public void insertRegisterInfo(RegisterInfo info) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			/** {N<<主键Id> *<<产品Id> T<<手机标识符> T<<卡号> *<<创建日期> *<<到期日期> *<<激活日期>} **/
			String sql = "INSERT OR REPLACE INTO " + REGISTER_INFO_TABLE + "(product_id, imei, card, create_time, expire_time, valid_time) VALUES(?,?,?,?,?,?)";
			// All three dates must be non-null; a NullPointerException is caught and logged, and
			// no row is written.
			db.execSQL(sql, new Object[] { info.productID, info.imei, info.card, info.createTime.getTime(), info.expireTime.getTime(), info.validTime.getTime() });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("插入注册信息数据出错", e.getMessage());
		}
		finally {
			if (db != null) db.close();
		}
	}
	
	/**
	 * 插入多个注册信息
	 * @param infos
	 */
	public void insertRegisterInfos(ArrayList<RegisterInfo> infos) {
		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		try { 
			db = this.getWritableDatabase();
			/** {N<<主键Id> *<<产品Id> T<<手机标识符> T<<卡号> *<<创建日期> *<<到期日期> *<<激活日期>} **/
			String sql = "INSERT OR REPLACE INTO " + REGISTER_INFO_TABLE + "(product_id, imei, card, create_time, expire_time, valid_time) values(?,?,?,?,?,?)";
			//此处执行批量文件,效率较高
			db.beginTransaction();
			stmt = db.compileStatement(sql);
			for (RegisterInfo item : infos) {
				stmt.bindLong(1, item.productID);
				stmt.bindString(2, item.imei);
				stmt.bindString(3, item.card);
				stmt.bindLong(4, item.createTime.getTime());
				stmt.bindLong(5, item.expireTime.getTime());
				stmt.bindLong(6, item.validTime.getTime());
				// executeInsert returns -1 on failure; returning early skips
				// setTransactionSuccessful, so the whole batch is rolled back.
				if (stmt.executeInsert() < 0) {
					return;
				}
			}
			//设置事务结果成功,则结束自动提交
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (stmt != null) stmt.close();
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 更新产品
	 * @param categories
	 * @param softwareTypeValue
	 */
	public void updateProducts(ArrayList<Category> categories, long softwareTypeValue) {
		SQLiteDatabase db = null;
		DataBaseStatement stmt = null;
		// Collects the id of each row upserted in this call; the cleanup delete keeps exactly
		// these ids.
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			db = this.getWritableDatabase();
			/** {N<<主键Id> *<<父类Id> TT<<产品名称> T<<产品图标> T<<产品介绍> I<<产品类型, 0: 分类, 1～: 产品> *<<是否注册> *<<软件类型> *<<产品排序> *<<更新时间>} **/
			String sql = "INSERT OR REPLACE INTO " + CATEGORY_PRODUCT_TABLE + "(_id, parent_id, product_name, product_icon, product_remark, product_type, product_register, software_type, product_order, update_time) values(?,?,?,?,?,?,?,?,?,?)";
			//此处执行批量文件,效率较高
			db.beginTransaction();
			stmt = new DataBaseStatement(db.compileStatement(sql));
			for (Category category : categories) {
				stmt.bindLong(1, category.id);
				stmt.bindLong(2, category.pid);
				stmt.bindString(3, category.name);
				// A category row has no icon, a type of 0, is not registered and has an update
				// time of 0.
				stmt.bindNull(4);
				stmt.bindString(5, category.remark);
				stmt.bindLong(6, 0L);
				stmt.bindLong(7, 0);
				stmt.bindLong(8, category.softwareType);
				stmt.bindLong(9, category.order);
				stmt.bindLong(10, 0);
				if (stmt.executeInsert() < 0) {
					ids.clear();
					return;
				}
				ids.add(category.id);
				//产品
				for (Product product : category) {
					//名字为空的项忽略
					if (product.id <= 0 || product.name == null) continue;
					stmt.bindLong(1, product.id);
					stmt.bindLong(2, product.pid);
					stmt.bindString(3, product.name);
					stmt.bindString(4, product.iconPath);
					stmt.bindString(5, product.remark);
					stmt.bindLong(6, 1L);
					stmt.bindLong(7, product.isRegister() ? 1 : 0);
					stmt.bindLong(8, product.softwareType);
					stmt.bindLong(9, product.order);
					stmt.bindLong(10, product.updateTime.getTime());
					if (stmt.executeInsert() < 0) {
						ids.clear();
						return;
					}
					ids.add(product.id);
				}
			}
			//设置事务结果成功,则结束自动提交
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Clearing ids on failure, here and on a failed insert, stops the cleanup delete from
			// running.
			ids.clear();
		}
		finally {
			if (stmt != null) stmt.close();
			if (db != null) {
				try {
					// Commits only if the transaction was marked successful; the cleanup delete
					// below runs afterwards, outside the transaction.
					db.endTransaction();
					//删除不在本次列表中的产品
					if (ids.size() > 0) {
						String allID = StringUtil.join(ids, ", ");
						// SQLite applies & before >, so this tests (software_type & value) > 0:
						// with value 2, a row of type 3 matches and is deleted if its id is
						// absent, while a row of type 1 is kept.
						db.execSQL("DELETE FROM " + CATEGORY_PRODUCT_TABLE + " WHERE software_type & " + softwareTypeValue + " > 0 AND _id not in(" + allID + ")");
					}
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
					// The connection is closed on this path too, so a failed delete does not leave
					// it open.
					db.close();
				}
			}
		}
	}
	
	/**
	 * 获取所有产品
	 * @return
	 */
	public static ArrayList<Category> getAllProducts(SQLiteDatabase db) {
		ArrayList<IProduct> products = new ArrayList<IProduct>();
		//获取产品列表
		ResultSet result = new ResultSet(db.rawQuery("SELECT * FROM " + CATEGORY_PRODUCT_TABLE, null));
		while (result.moveToNext()) {
			int product_type = result.getInt(result.getColumnIndex("product_type"));
			IProduct item;
			if (product_type == 0) {
				item = new Category(result);
			}
			else {
				item = new Product(result);
			}
			products.add(item);
		}
		result.close();
		//获取注册列表
		result = new ResultSet(db.rawQuery("SELECT * FROM " + REGISTER_INFO_TABLE, null));
		while (result.moveToNext()) {
			long product_id = result.getLong(result.getColumnIndex("product_id"));
			//注册信息
			NEXT:
			for (IProduct item : products) {
				// Each registration goes to the first Product whose id matches; a Category with
				// the same id is passed over, and a registration with no match is dropped.
				if (item.getID() == product_id && item instanceof Product) {
					RegisterInfo info = new RegisterInfo(result);
					Product product = (Product) item;
					if (product.infos == null) {
						product.infos = new ArrayList<RegisterInfo>();
					}
					product.infos.add(info);
					break NEXT;
				}
			}
		}
		result.close();
		return tidyProducts(products);
	}
	
	/**
	 * 整理
	 * @param source
	 * @return
	 */
	public static ArrayList<Category> tidyProducts(ArrayList<IProduct> source) {
        ArrayList<Category> destination = new ArrayList<Category>();
		//整理产品目录
		for (final IProduct item : source) {
			// A parent id of -1 marks a top-level row, which must be a Category. Any other row
			// must be a Product and is added to the first item whose id equals its parent id,
			// which must be a Category; for example, category 5 (parent -1) and product 9 (parent
			// 5) give [5 containing 9]. A row whose parent is not found is dropped.
			if (item.getPID() == -1) {
				Category category = (Category) item;
				destination.add(category);
			}
			else {
				NEXT:
				for (IProduct product : source) {
					if (product.getID() == item.getPID()) {
						Category category = (Category) product;
						category.add((Product) item);
						break NEXT;
					}
				}
			}
		}
		return destination;
	}

	
	public static ArrayList<Product> getHasProducts(Context context, SQLiteDatabase db) {
		ArrayList<Product> products = new ArrayList<Product>();
		//获取产品列表
		ResultSet result = new ResultSet(db.rawQuery("SELECT * FROM " + CATEGORY_PRODUCT_TABLE + " WHERE product_type > 0", null));
		while (result.moveToNext()) {
			Product item = new Product(result);
			products.add(item);
		}
		result.close();
		//获取注册列表
		result = new ResultSet(db.rawQuery("SELECT * FROM " + REGISTER_INFO_TABLE, null));
		while (result.moveToNext()) {
			long productId = result.getLong(result.getColumnIndex("product_id"));
			//注册信息
			for (Product item : products) {
				if (item.id == productId) {
					RegisterInfo info = new RegisterInfo(result);
					if (item.infos == null) {
						item.infos = new ArrayList<RegisterInfo>();
					}
					item.infos.add(info);
				}
			}
		}
		result.close();
		//重新筛选
        ArrayList<Product> destination = new ArrayList<Product>();
		for (Product product : products) {
			if (product.isRegister()) {
				destination.add(product);
			}
			//包含数据库
			else {
                // An unregistered product still counts if its own database exists, e.g.
                // "42.sqlite" in the app's database directory for id 42.
                File file = context.getDatabasePath(product.id + ".sqlite");
                if (file.exists()) {
                	destination.add(product);
				}
			}
		}
		return destination;
	}

	/**
	 * Applies the same registered-or-has-database filter to a tree already built, without reading
	 * the database.
	 */
	public static ArrayList<Product> getHasProducts(Context context, ArrayList<Category> categories) {
        ArrayList<Product> destination = new ArrayList<Product>();
        for (Category category : categories) {
            for (Product product : category) {
                if (product.isRegister()) {
                    destination.add(product);
                }
                //包含数据库
                else {
                    File file = context.getDatabasePath(product.id + ".sqlite");
                    if (file.exists()) {
                        destination.add(product);
                    }
                }
            }
        }
        return destination;
    }
}
