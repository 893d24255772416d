/*
 * Describes one product with its registrations and answers whether it can be used now. It is built
 * from a database row or a JSON object; no constructor here sets infos. isValid checks the
 * registrations against the device clock shifted by the shared server offset. getExpireDate and
 * getExpireString report the latest expiry among the registrations for display.
 */
package cn.prirenix.app.application.model;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lib.custom.adapter.GroupListAdapter;

import org.json.JSONObject;

public class Product extends GroupListAdapter.Child<Category> implements IProduct {
    public static enum Type {
        CATEGORY,
        PRODUCT;

        /**
         * Any value up to 0, negatives included, maps to CATEGORY and anything above to PRODUCT;
         * fromRawValue(-3) gives CATEGORY, whose rawValue is 0.
         */
        public static Type fromRawValue(int rawValue) {
            if(rawValue <= 0) {
                return Type.CATEGORY;
            } else {
                return Type.PRODUCT;
            }
        }

        public int rawValue() {
            switch (this) {
                case CATEGORY:
                    return 0;
                case PRODUCT:
                default:
                    return 1;
            }
        }
    }

    public long id = 0; //ID
    public long pid = -1; //父ID
    public long softwareType = 0; //软件类型
    public long order = 0; //序号
    public String name = null; //名称或描述
    public String remark = null; //备注
    public String iconPath = null; //图标
    /**
     * Epoch zero until a row or a parseable JSON time sets it.
     */
    public Date updateTime = new Date(0);

    /**
     * Registrations for this product; null and empty both count as not registered for isRegister
     * and isValid.
     */
    public ArrayList<RegisterInfo> infos;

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

    public Product() {

    }

    public Product(Cursor c) {
        this.id = c.getLong(c.getColumnIndex("_id"));
        this.pid = c.getLong(c.getColumnIndex("parent_id"));
        this.order = c.getLong(c.getColumnIndex("product_order"));
        this.softwareType= c.getLong(c.getColumnIndex("software_type"));
        this.name = c.getString(c.getColumnIndex("product_name"));
        this.remark = c.getString(c.getColumnIndex("product_remark"));
        this.iconPath = c.getString(c.getColumnIndex("product_icon"));
        this.updateTime = new Date(c.getLong(c.getColumnIndex("update_time")));
    }

    public Product(JSONObject jsonObject) {
        if(jsonObject != null) {
            this.id = jsonObject.optLong(ID_KEY, 0);
            this.pid = jsonObject.optLong(PID_KEY, -1);
            this.order = jsonObject.optLong(ORDER_KEY, 0);
            this.softwareType = jsonObject.optLong(SOFTWARE_TYPE_KEY, 0);
            this.name = jsonObject.optString(NAME_KEY, null);
            this.remark = jsonObject.optString(REMARK_KEY, null);
            this.iconPath = jsonObject.optString(ICON_KEY, null);
            String time = jsonObject.optString(UPDATE_TIME_KEY, null);
            if(time != null && time.length() != 0) {
                // On a parse failure the stack trace is printed and updateTime stays at epoch
                // zero.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                try {
                    this.updateTime = format.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isRegister() {
        return infos != null && infos.size() > 0;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof Product)) {
            return false;
        }

        Product t = (Product)o;
        // Equality is by id alone, so two Products with the same id but different names or
        // registrations are equal.
        return t.id == id;
    }

    /**
     * True as soon as any single registration covers timeValue; null infos gives false.
     */
    public boolean isValid(long timeValue) {
        if(infos != null) {
            for (RegisterInfo item: infos) {
                if(item.isValid(timeValue))
                    return true;
            }
        }
        return false;
    }

    public boolean isValid() {
        // Device time plus RegisterInfo.serverTimeValue, so an offset of 60000 checks validity one
        // minute ahead of the device clock.
        long timeValue = new Date().getTime() + RegisterInfo.serverTimeValue;
        return isValid(timeValue);
    }

    public Date getExpireDate() {
        if(infos == null) {
            return null;
        }

        // Starts at 0 and keeps the largest expiry in milliseconds, so expiries 1000 and 5000 give
        // 5000; an empty list leaves 0, which the check below turns into null.
        long timeValue = 0;
        for (RegisterInfo item: infos) {
            long value = item.expireTime.getTime();
            System.out.println(value);
            if(value > timeValue) {
                timeValue = value;
            }
        }
        if(timeValue <= 0) {
            System.out.println("错误的时间" + infos.size());
            return null;
        }
        return new Date(timeValue);
    }

    /**
     * Formats the latest expiry as year-month-day, or returns the unknown text when getExpireDate
     * gives null.
     */
    public String getExpireString() {
        Date date = getExpireDate();
        if(date == null) {
            return "未知";
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
