/*
 * Each constant carries a public one-letter code, for example CROSS_DAY has "B". Turning a stored
 * code back into a constant means matching type across values().
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 跨管理组织时的额度处理, type 为方案中保存的值: 不处理、按天折算、结转
 */
public enum QTCrossMangOrgEnum {
    CROSS_NONE("A"),
    CROSS_DAY("B"),
    CROSS_CARYY_DOWN("C");

    public final String type;

    QTCrossMangOrgEnum(String type) {
        this.type = type;
    }
}
