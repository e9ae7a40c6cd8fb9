/*
 * Contract of the engine that runs one calculation line per subject. It exposes the request, the
 * subjects, the parameters loaded by the initializers and the exporter that receives messages and
 * results. It also holds two per-file maps: the last date calculated successfully and the date
 * that failed. Lines read the parameters and write both maps.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieStateful;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.exporter.ITieExporter;

/**
 * 日计算引擎: 对一组计算对象加载初始化参数, 每个对象执行一条计算流水线
 */
public interface TieEngine<T extends ITieDataNode<T>> extends TieStateful, TieTerminable, Runnable {
    TieRequest getTieRequest();

    List<AttSubject> getAttSubjects();

    /** 初始化器返回的数据, 以类别为key */
    Map<String, Object> getInitParams();

    ITieExporter getExporter();

    /** 每个考勤档案最后计算成功的日期 */
    Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap();

    /** 每个考勤档案计算出错的日期 */
    Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap();
}
