/*
 * Question type with integer codes 1 to 10 for storage, a mapping to the style used to answer it,
 * and a display label for each type. fromRawValue and rawValue are inverse for the ten known
 * types; any other number reads as UnKnow, and UnKnow writes back as 0.
 */
package cn.prirenix.app.application.question;

/**
 * 问题类型
 */
public enum EQuestionType {
    UnKnow,             //未知
    Radio,              //单项选择
    Check,              //多项选择
    MultiRadio,         //共用题干
    AnalogExam,         //模拟仿真
    Judge,              //对错判断
    Subjective,         //主观分析
    MultiCheck,         //案例分析
    Alternative,        //备选答案
    MultiAlternative,   //概括大意
    FillIn;             //完型填空

    /**
     * Equals the highest raw value, 10; the field is static but not final, so code elsewhere can
     * change it.
     */
    public static int MAX_COUNT = 10;

    /**
     * 根据原值 获取指定的类型
     * @param rawValue 原值
     * @return 指定的类型
     */
    public static EQuestionType fromRawValue(int rawValue) {
        // Unlisted numbers, including 0 and negatives, fall to UnKnow rather than throwing.
        switch (rawValue) {
            case 1:
                return Radio;
            case 2:
                return Check;
            case 3:
                return MultiRadio;
            case 4:
                return AnalogExam;
            case 5:
                return Judge;
            case 6:
                return Subjective;
            case 7:
                return MultiCheck;
            case 8:
                return Alternative;
            case 9:
                return MultiAlternative;
            case 10:
                return FillIn;
            default:
                return UnKnow;
        }
    }

    /**
     * 获取原值
     * @return 原值
     */
    public int rawValue() {
        // UnKnow hits the default branch and returns 0, a value fromRawValue turns back into
        // UnKnow.
        switch (this) {
            case Radio:
                return 1;
            case Check:
                return 2;
            case MultiRadio:
                return 3;
            case AnalogExam:
                return 4;
            case Judge:
                return 5;
            case Subjective:
                return 6;
            case MultiCheck:
                return 7;
            case Alternative:
                return 8;
            case MultiAlternative:
                return 9;
            case FillIn:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * 获取对应的问题样式
     * @return 问题样式
     */
    public EQuestionStyle getOption() {
        // Several types share a style: MultiRadio and Judge answer as Radio, MultiCheck as Check,
        // MultiAlternative as Alternative, while AnalogExam and UnKnow have no style and return
        // UnKnow.
        switch (this) {
            case Radio:
                return EQuestionStyle.Radio;
            case Check:
                return EQuestionStyle.Check;
            case MultiRadio:
                return EQuestionStyle.Radio;
            case AnalogExam:
                return EQuestionStyle.UnKnow;
            case Judge:
                return EQuestionStyle.Radio;
            case Subjective:
                return EQuestionStyle.Subjective;
            case MultiCheck:
                return EQuestionStyle.Check;
            case Alternative:
                return EQuestionStyle.Alternative;
            case MultiAlternative:
                return EQuestionStyle.Alternative;
            case FillIn:
                return EQuestionStyle.FillIn;
            default:
                return EQuestionStyle.UnKnow;
        }
    }

    /**
     * 对标准的描述
     * @return 标准描述
     */
    @Override
    public String toString() {
        // Returns a Chinese display label rather than the constant name, so code that needs the
        // name must use name(), not toString().
        switch (this) {
            case Radio:
                return "单项选择";
            case Check:
                return "多项选择";
            case MultiRadio:
                return "共用题干";
            case AnalogExam:
                return "模拟仿真";
            case Judge:
                return "对错判断";
            case Subjective:
                return "主观分析";
            case MultiCheck:
                return "案例分析";
            case Alternative:
                return "备选答案";
            case MultiAlternative:
                return "概括大意";
            case FillIn:
                return "完型填空";
            default:
                return "未知类型";
        }
    }
}
