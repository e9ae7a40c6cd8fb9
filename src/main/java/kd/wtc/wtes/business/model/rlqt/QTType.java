/*
 * Describes a quota type through id, name and generation kind (GEN_FIX or GEN_DY), all set in the
 * constructor. The fields are not final, but there are no setters, so only the constructor assigns
 * them. The getter getqTGenTypeEnum keeps the field's spelling.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;

/**
 * 额度类型: id、名称和生成方式(固定值或按考勤记录动态生成)
 */
public class QTType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private QTGenTypeEnum qTGenTypeEnum;

    public QTType(Long id, String name, QTGenTypeEnum qTGenTypeEnum) {
        this.id = id;
        this.name = name;
        this.qTGenTypeEnum = qTGenTypeEnum;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public QTGenTypeEnum getqTGenTypeEnum() {
        return qTGenTypeEnum;
    }
}
