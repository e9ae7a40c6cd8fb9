/* Stand-in for the sibling module's task categories (can't be had): the quota calculation task. */
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {

    QT_TIE("QT_TIE");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
