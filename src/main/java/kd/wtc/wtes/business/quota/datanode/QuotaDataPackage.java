/*
 * What one quota chain hands to the router: the subject, file, quota type, cycle period and chain
 * date it ran for, and the nodes it produced. An empty package marks a chain that produced nothing
 * to store.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;

/**
 * Every field except the empty flag is fixed at construction; the node list is stored as passed,
 * so the package shares it with whoever built it.
 */
public class QuotaDataPackage<T extends IQuotaDataNode<T>> {
    private final String version;
    private final AttPersonRange attSubject;
    private final AttFileInfo attFileInfo;
    private final Long quotaTypeId;
    private final CircleRestVo circleRestVo;
    private final LocalDate chainDate;
    private final List<T> dataNodes;
    /**
     * False until setEmptyDataPackage(true) is called; the node list is not consulted, so a
     * package may hold nodes and still be flagged empty, or hold none and not be.
     */
    private boolean emptyDataPackage;

    /**
     * No argument is checked, so any of them, the node list included, may be null and then comes
     * back null from its getter.
     */
    public QuotaDataPackage(String version, AttPersonRange attSubject, AttFileInfo attFileInfo, Long quotaTypeId,
                            CircleRestVo circleRestVo, LocalDate chainDate, List<T> dataNodes) {
        this.version = version;
        this.attSubject = attSubject;
        this.attFileInfo = attFileInfo;
        this.quotaTypeId = quotaTypeId;
        this.circleRestVo = circleRestVo;
        this.chainDate = chainDate;
        this.dataNodes = dataNodes;
    }

    public String getVersion() {
        return version;
    }

    public AttPersonRange getAttSubject() {
        return attSubject;
    }

    public AttFileInfo getAttFileInfo() {
        return attFileInfo;
    }

    public Long getQuotaTypeId() {
        return quotaTypeId;
    }

    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public List<T> getDataNodes() {
        return dataNodes;
    }

    public boolean isEmptyDataPackage() {
        return emptyDataPackage;
    }

    public void setEmptyDataPackage(boolean emptyDataPackage) {
        this.emptyDataPackage = emptyDataPackage;
    }
}
