/*
 * Read access shared by Category and Product, plus the JSON key names their JSON constructors use,
 * such as ID_KEY for id and PID_KEY for pid.
 */
package cn.prirenix.app.application.model;

public interface IProduct {
    String ID_KEY = "subject_id";
    String PID_KEY = "subject_pid";
    String ORDER_KEY = "subject_no";
    String TYPE_KEY = "subject_type";
    String NAME_KEY = "subject_name";
    String REMARK_KEY = "subject_remark";
    String ICON_KEY = "icon";
    String UPDATE_TIME_KEY = "update_time";
    String SOFTWARE_TYPE_KEY = "software_type_value";

    long getID();

    long getPID();

    long getOrder();

    long getSoftwareType();

    String getName();

    String getRemark();
}
