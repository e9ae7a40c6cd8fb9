/*
 * Builds localized attendance-accounting error messages, each method loading a fixed text by its
 * own resource key and filling its numbered placeholders with the arguments in order. The methods
 * are static, share only the project name constant, and may be called in any order.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;

/**
 * 异常信息字符串
 */
public class ValiteKDStringUtil {
    /**
     * Project name passed to every loadKDString call, so all keys here are looked up under the
     * same project.
     */
    private static final String WTC_WTES_BUSINESS="wtc-wtes-business";

    public static String noShift(LocalDate shiftDate){
        // The shift date fills placeholder {0}.
        return ResManager.loadKDString("该考勤档案在{0}未维护排班，请检查考勤档案-基础方案中的工作日程表或个人排班数据。", "ValiteKDStringUtil_01", WTC_WTES_BUSINESS, shiftDate);
    }
    public static String  noAttMode(LocalDate shiftDate){
        return ResManager.loadKDString("该考勤档案在{0}未维护考勤方式，请检查考勤档案-基础方案中的考勤方式。", "ValiteKDStringUtil_02", WTC_WTES_BUSINESS,shiftDate);
    }
    public static String noAttFileAuth(){
        return ResManager.loadKDString("操作人无该档案权限，无法核算，请联系系统管理员设置权限。", "ValiteKDStringUtil_03", WTC_WTES_BUSINESS);
    }
    public static String noAccountStep(String stepName,String stepCode){
        // Arguments fill placeholders by position: stepName goes to {0} and stepCode to {1}, shown
        // as name followed by code in brackets.
        return ResManager.loadKDString("核算步骤“{0}（{1}）”运行异常，请联系系统管理员处理。", "ValiteKDStringUtil_04", WTC_WTES_BUSINESS,stepName,stepCode);
    }
    public static String noAccountPlan(LocalDate startDate){
        return ResManager.loadKDString("核算方案在核算开始日期{0}未生效，请使用有效的核算方案。", "ValiteKDStringUtil_05", WTC_WTES_BUSINESS,startDate);
    }
    public static String noTimeZone(LocalDate startDate){
        return ResManager.loadKDString("该考勤档案在{0}未维护时区信息，请检查考勤档案-基础方案中的时区信息。", "ValiteKDStringUtil_06", WTC_WTES_BUSINESS,startDate);
    }
    public static String noPerAttPeriod(LocalDate startDate){
        return ResManager.loadKDString("该考勤档案在{0}未维护考勤期间，请检查考勤档案-基础方案中的考勤周期。", "ValiteKDStringUtil_07", WTC_WTES_BUSINESS,startDate);
    }
    public static String noRuleEngine(String scemeName){
        return ResManager.loadKDString("该考勤档案找不到{0}对应的规则引擎设置，请联系系统管理员处理。", "ValiteKDStringUtil_08", WTC_WTES_BUSINESS,scemeName);
    }
    public static String notSupportNonTimeBill(String billType,String billNo){
        // {0}{1} has no separator, so billType and billNo appear joined.
        return ResManager.loadKDString("{0}{1}因班次变更后出现异常，请失效单据后重新申请。", "ValiteKDStringUtil_09", WTC_WTES_BUSINESS,billType,billNo);
    }
}
