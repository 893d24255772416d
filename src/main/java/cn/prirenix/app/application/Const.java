/*
 * Shared constants for the app: a limit on free questions, result codes, server and FTP connection
 * settings, encryption parameters, and string keys for passing values and storing settings. Only
 * the server host and port can be set from JVM system properties; everything else is fixed at
 * compile time.
 */
package cn.prirenix.app.application;

public interface Const {

    // ------------------- App相关 --------------------
    
    // 免费题目限制
    int FREE_LIMIT = 5;

    // -------------------控制相关----------------------

    int RESULT_GOTO_EXERCISE = 10010;
    /**
     * The three result codes have distinct values, so any one can be told apart from the others.
     */
    int RESULT_GOTO_REGISTER = 10000;
    int RESULT_NOTHING = 0;



    // ------------------ 网络访问相关 --------------------

    String SERVER_HOST = System.getProperty("server.host", "203.0.113.10");

    /**
     * Integer.getInteger falls back to 8080 when the property is absent or is not a valid integer.
     */
    int SERVER_PORT = Integer.getInteger("server.port", 8080);

    String SERVER_URL = "http://" + SERVER_HOST + ":" + SERVER_PORT;

    /**
     * The FTP settings take no system-property override, unlike the server host and port.
     */
    String FTP_HOST = "203.0.113.10";

    int FTP_PORT = 21;

    String FTP_USER = "ftp_user";

    String FTP_PASS = "YOUR_FTP_PASSWORD";

    String PUBLIC_KEY = "YOUR_PUBLIC_KEY";

    String SEPARATOR = "-=~=-=~=-";

    /**
     * Encrypt.encodeJSON writes its random key length as eight hex digits, so a length used there
     * must be non-negative and must fit that field.
     */
    int RANDOM_KEY_LENGTH = 16;

    // ------------------- 通用KEY  -------------------

    String CHILD_VALUE = "history.child.value";
    String EXAM_TIME = "ExamTime";
    String NAVIGATION_TITLE = "navigation.title";

    String HISTORY_TIME = "history.time";
    String HISTORY_SCORE = "history.score";
    String EXAM_TYPE_ID = "history.exam.type.id";

    String QUESTION_SQL_KEY = "question.sql";
    String QUESTION_CODE_KEY = "question.code";
    /**
     * The value ends in "name", not "html", so callers must use this constant rather than a
     * literal.
     */
    String QUESTION_HTML_KEY = "question.name";
    String QUESTION_ID_KEY = "question.id";
    String QUESTION_START_KEY = "question.start";

    String CHAPTER_COUNT_KEY = "chapter.count";
    String CHAPTER_ID_KEY = "chapter.id";
    String CHAPTER_PID_KEY = "chapter.pid";
    String CHAPTER_NAME_KEY = "chapter.name";
    String CHAPTER_MODE_KEY = "chapter.mode";

    String PRODUCT_ID_KEY = "product.id";
    String PRODUCT_PID_KEY = "product.pid";
    String PRODUCT_ICON_KEY = "product.icon";
    String PRODUCT_MARK_KEY = "product.mark";
    String PRODUCT_NAME_KEY = "product.name";
    String PRODUCT_TIME_KEY = "product.time";
    String PRODUCT_INFO_KEY = "product.info";


    String READER_MODE_KEY = "reader.mode";

    // ------------------ 全局配置 --------------------

    /** 首次启动程序标识 */
    String NOT_FIRST = "not.first";

    /** 我的 当前项目信息 */
    String CURRENT_PRODUCT = "current.product";

    /** 最近一次检查软件更新的时间 */
    String LAST_CHECK_UPDATE_TIME = "last.check.update.time";

    // ------------------ 参数传递 --------------------
    /** App版本号 */
    String APP_VERSION = "app.version";

	
    //------------------------ 保存配置文件 ---------------------------------------------

    /** 配置文件名 */
    String CURRENT_PREFERENCES = "current_preferences";




}
