/*
 * Cycle periods of one quota type for one attendance file, with the enjoy and usable items and
 * the use config in force; built with only a message when the cycles could not be worked out.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;

public class QuotaCycInfo {
    private List<CircleRestVo> restVos;
    private long enjoyAttItem;
    private long usableAttItem;
    private QTUseConfig useConfig;
    private String message;

    public QuotaCycInfo(List<CircleRestVo> restVos, long enjoyAttItem, long usableAttItem, QTUseConfig useConfig) {
        this.restVos = restVos;
        this.enjoyAttItem = enjoyAttItem;
        this.usableAttItem = usableAttItem;
        this.useConfig = useConfig;
    }

    public QuotaCycInfo(String message) {
        this.message = message;
    }

    public List<CircleRestVo> getRestVos() {
        return restVos;
    }

    public String getMessage() {
        return message;
    }

    public long getEnjoyAttItem() {
        return enjoyAttItem;
    }

    public long getUsableAttItem() {
        return usableAttItem;
    }

    public QTUseConfig getUseConfig() {
        return useConfig;
    }
}
