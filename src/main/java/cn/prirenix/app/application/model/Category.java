/*
 * Holds one product category, read either from a database row or from a JSON object. It exposes
 * its fields through IProduct, so it can be handled like a Product. It also serves as the parent
 * type for Product entries in GroupListAdapter. Fields keep their defaults when the JSON object is
 * null or a key is missing.
 */
package cn.prirenix.app.application.model;

import android.database.Cursor;

import lib.custom.adapter.GroupListAdapter;

import org.json.JSONObject;

public class Category extends GroupListAdapter.Parent<Product> implements IProduct {
    public long id = 0; //ID
    /**
     * -1 means no parent; the JSON constructor also falls back to -1 when the key is absent.
     */
    public long pid = -1; //父ID
    public long softwareType = 0; //软件类型
    public long order = 0; //序号
    public String name = null; //名称或描述
    public String remark = null; //备注

    @Override
    public long getID() {
        return id;
    }

    @Override
    public long getPID() {
        return pid;
    }

    @Override
    public long getOrder() {
        return order;
    }

    @Override
    public long getSoftwareType() {
        return softwareType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    /**
     * Reads the same column names as Product's Cursor constructor, without the icon and update
     * time columns.
     */
    public Category(Cursor c) {
        this.id = c.getLong(c.getColumnIndex("_id"));
        this.pid = c.getLong(c.getColumnIndex("parent_id"));
        this.order = c.getLong(c.getColumnIndex("product_order"));
        this.softwareType= c.getLong(c.getColumnIndex("software_type"));
        this.name = c.getString(c.getColumnIndex("product_name"));
        this.remark = c.getString(c.getColumnIndex("product_remark"));
    }

    public Category(JSONObject jsonObject) {
        if(jsonObject != null) {
            this.id = jsonObject.optLong(ID_KEY, 0);
            this.pid = jsonObject.optLong(PID_KEY, -1);
            this.order = jsonObject.optLong(ORDER_KEY, 0);
            this.softwareType = jsonObject.optLong(SOFTWARE_TYPE_KEY, 0);
            this.name = jsonObject.optString(NAME_KEY, null);
            this.remark = jsonObject.optString(REMARK_KEY, null);
        }
    }
}
