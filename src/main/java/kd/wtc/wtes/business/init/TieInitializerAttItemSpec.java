/*
 * Loads attendance item specs for the request's date range and turns them into time-sequence
 * business objects. Versions are grouped by bid, and each group becomes one TimeSeqBo. A group
 * that throws while being built is left out and its bid is recorded. If any bid failed, the result
 * is partial with a warning listing those bids; otherwise it is a success.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.service.AttItemSpecServiceImpl;
import kd.wtc.wtes.business.service.IAttItemSpecService;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 考勤核算-考勤项目初始化及加载
 */
public class TieInitializerAttItemSpec implements TieParamInitializer {

    /**
     * 考勤项目服务
     */
    protected IAttItemSpecService attItemSpecService;

    public TieInitializerAttItemSpec(IAttItemSpecService attItemSpecService) {
        this.attItemSpecService = attItemSpecService;
    }

    public TieInitializerAttItemSpec() {
        this.attItemSpecService = new AttItemSpecServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        List<Long> warnInfoList = new LinkedList<>();
        Map<Long, List<AttItemSpec>> bo2His = getAttItemSpecMap(initRequest);
        List<TimeSeqBo<AttItemSpec>> attItemSpecsBo = listTimeSeqBo(bo2His, warnInfoList);

        AttItemSpecData attItemSpecData = AttItemSpecData.of(attItemSpecsBo);
        if (CollectionUtils.isNotEmpty(warnInfoList)) {
            String warnInfo = getWarnInfo(warnInfoList);
            return InitParamResult.partial(attItemSpecData, new TieMessageStd(TieMsgLevel.WARNING, warnInfo));
        }
        return InitParamResult.success(attItemSpecData);
    }

    @Override
    public String category() {
        return "ATT_ITEM_SPEC";
    }

    public void setAttItemSpecService(IAttItemSpecService attItemSpecService) {
        this.attItemSpecService = attItemSpecService;
    }

    /**
     * 获取时间bo信息
     */
    private Map<Long, List<AttItemSpec>> getAttItemSpecMap(InitParam initRequest) {
        List<AttItemSpec> attItemSpecs = attItemSpecService.listValidHisVersionsInRangeDate(initRequest.getStartDate(), initRequest.getEndDate());
        // An empty version list short-circuits to an empty map, so no business objects are built
        // and init returns success.
        if (attItemSpecs.isEmpty()) {
            return Collections.emptyMap();
        }

        // groupingBy never makes an empty group, so each list has at least one version, in the
        // order the service returned them.
        return attItemSpecs.stream()
                .collect(Collectors.groupingBy(TimeSeqVersion::getBid));
    }

    /**
     * 按bo生成时序对象，失败的bo id记入告警列表
     */
    private List<TimeSeqBo<AttItemSpec>> listTimeSeqBo(Map<Long, List<AttItemSpec>> bo2His, List<Long> warnInfoList) {
        List<TimeSeqBo<AttItemSpec>> attItemSpecsBo = new ArrayList<>(bo2His.size());
        bo2His.forEach((bid, attItemSpecs) -> {
            try {
                // 取第一个版本判断是否有时序
                AttItemSpec attItemSpec = attItemSpecs.get(0);
                // With time-sequence info, all versions of the bid go into the object; without it,
                // only the first version is used and any others are dropped.
                TimeSeqBo<AttItemSpec> timeSeqBo = attItemSpec.hasTimeSeqInfo() ?
                        TimeSeqBo.ofMultiTimeSeq(attItemSpecs)
                        : TimeSeqBo.ofNonTimeSeq(attItemSpec);
                attItemSpecsBo.add(timeSeqBo);
            } catch (Exception e) {
                warnInfoList.add(bid);
            }
        });
        return attItemSpecsBo;
    }

    private String getWarnInfo(List<Long> warnInfoList) {
        // Joins the failed bids with commas, e.g. bids 101 and 205 give "attItemSpec happen
        // exception, key:[101,205]".
        return new StringBuilder()
                .append("attItemSpec happen exception, key:[")
                .append(StringUtils.join(warnInfoList, ","))
                .append("]")
                .toString();
    }
}
