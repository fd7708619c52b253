/*
 * Lists question kinds and converts them to and from stored integers 1 to 10, where 0 and any
 * other value mean unknown. Each kind also maps to an answering style in EQuestionStyle and to a
 * display label.
 */
package com.welvobex.app.zcksdq.question;

public enum EQuestionType {
    UnKnow,         // 未知
    Radio,          // 单项选择
    Check,          // 多项选择(不定项选择)
    MultiRadio,     // 共用题干
    AnalogExam,     // 模拟仿真
    Judge,          // 对错判断
    Subjective,     // 主观分析
    MultiCheck,     // 案例分析
    Alternative,    // 备选答案
    MultiAlternative, // 概括大意
    FillIn         // 完型填空
    ;
    /**
     * Equals the highest raw value below.
     */
    public static int MAX_COUNT = 10;

    public static EQuestionType fromRawValue(int rawValue) {
        // Inverse of rawValue, so fromRawValue(t.rawValue()) returns t for every constant; for
        // example, 7 gives MultiCheck.
        switch (rawValue) {
            case 1: return  Radio;
            case 2: return Check;
            case 3: return MultiRadio;
            case 4: return AnalogExam;
            case 5: return Judge;
            case 6: return Subjective;
            case 7: return MultiCheck;
            case 8: return Alternative;
            case 9: return MultiAlternative;
            case 10: return FillIn;
            default: return UnKnow;
        }
    }
    public int rawValue() {
        // The numbers are fixed by this switch, not by ordinal(), although here they match the
        // declaration order.
        switch (this) {
            case Radio:     return 1;
            case Check:     return 2;
            case MultiRadio: return 3;
            case AnalogExam: return 4;
            case Judge:      return 5;
            case Subjective: return 6;
            case MultiCheck: return 7;
            case Alternative: return 8;
            case MultiAlternative: return 9;
            case FillIn:        return 10;
            case UnKnow:
            default:
                return 0;
        }
    }

    /**
     * Several kinds share a style: MultiRadio and Judge answer like Radio, MultiCheck like Check,
     * and MultiAlternative like Alternative. AnalogExam has no style and returns UnKnow.
     */
    public EQuestionStyle getOption() {
        switch (this) {
            case Radio:     return EQuestionStyle.Radio;
            case Check:     return EQuestionStyle.Check;
            case MultiRadio: return EQuestionStyle.Radio;
            case AnalogExam: return EQuestionStyle.UnKnow;
            case Judge:      return EQuestionStyle.Radio;
            case Subjective: return EQuestionStyle.Subjective;
            case MultiCheck: return EQuestionStyle.Check;
            case Alternative: return EQuestionStyle.Alternative;
            case MultiAlternative: return EQuestionStyle.Alternative;
            case FillIn:        return EQuestionStyle.FillIn;
            case UnKnow:
            default:
                return EQuestionStyle.UnKnow;
        }
    }

    /**
     * Returns a Chinese display label rather than the constant name, so valueOf(toString()) throws
     * IllegalArgumentException. Stored values go through name() or rawValue().
     */
    @Override
    public String toString() {
        switch (this) {
            case Radio:     return "单项选择";
            case Check:     return "多项选择";
            case MultiRadio: return "共用题干";
            case AnalogExam: return "模拟仿真";
            case Judge:      return "对错判断";
            case Subjective: return "主观分析";
            case MultiCheck: return "案例分析";
            case Alternative: return "备选答案";
            case MultiAlternative: return "概括大意";
            case FillIn:        return "完型填空";
            case UnKnow:
            default:
                return "未知类型";
        }
    }
}
