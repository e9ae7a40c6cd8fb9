/*
 * Identifies by numeric id which sources the overtime calculation reads: bills, card points, or
 * combinations of them.
 */
package kd.wtc.wtes.common.enums;

/**
 * 加班计算的数据来源
 */
public enum CardViewDesignerEnum {
    /** 加班单 */
    WORKBILL(1L),
    /** 打卡 */
    CARDPOINT(2L),
    /** 加班单与打卡取交集 */
    WORKMIXEDCARD(3L),
    /** 打卡或出差 */
    WORKUNIONOFF(4L),
    /** (打卡或出差)与加班单取交集 */
    WORKUNIONOFFMIXEDWORK(5L),
    /** 其他 */
    OTHER(0L);

    private final Long id;

    CardViewDesignerEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public static CardViewDesignerEnum from(Long id) {
        for (CardViewDesignerEnum value : values()) {
            // A null or unlisted id matches no constant and yields OTHER (id 0), never null.
            if (value.id.equals(id)) {
                return value;
            }
        }
        return OTHER;
    }
}
