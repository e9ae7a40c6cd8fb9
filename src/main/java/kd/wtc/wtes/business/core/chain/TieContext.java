/*
 * The per-person, per-day view that steps use to read the subject, the data package being built,
 * the init params and scoped variables.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.Map;

import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

/**
 * 一个人一天的计算上下文
 */
public interface TieContext {
    /** 计算对象 */
    AttSubjectEntry getAttSubjectEntry();

    /** 当日正在生成的数据包 */
    DataPackageStd getDataPackage();

    /** 初始化参数 */
    Object getInitParam(String key);

    /**
     * The whole init parameter map, alongside single-key lookup through getInitParam.
     */
    Map<String, Object> getInitParams();

    /** 读取指定作用域的变量 */
    Object getVariable(String key, VScope scope);

    /** 写入指定作用域的变量 */
    void setVariable(String key, Object value, VScope scope);
}
