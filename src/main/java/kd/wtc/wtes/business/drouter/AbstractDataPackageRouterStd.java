/*
 * Holds the per-run context a data-package router needs: the request, the engine's init parameters
 * and the current calculation subject. Concrete routers read this context while committing
 * packages. bind must run before commitStd, because getTieRequestStd returns null until then.
 */
package kd.wtc.wtes.business.drouter;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

/**
 * 数据包路由: 引擎先设置请求和初始化参数, 每条流水线设置计算对象, 然后每个数据包调用一次commitStd
 */
public abstract class AbstractDataPackageRouterStd {
    private TieRequest tieRequest;
    private Map<String, Object> initParams;
    private AttSubject attSubject;

    /**
     * 引擎开始时调用: 保存请求和初始化参数, 再交给setTieRequest(子类可覆盖)
     */
    public final void bind(TieRequest tieRequest, Map<String, Object> initParams) {
        this.tieRequest = tieRequest;
        this.initParams = initParams;
        setTieRequest(tieRequest);
    }

    /**
     * Overridable hook called at the end of bind. An override that skips super still leaves the
     * field set, because bind assigns it first.
     */
    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    public TieRequest getTieRequestStd() {
        return tieRequest;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setAttSubject(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

    public AttSubject getAttSubject() {
        return attSubject;
    }

    /** 提交一个人一天的数据包 */
    public abstract void commitStd(DataPackageStd dataPackage);
}
