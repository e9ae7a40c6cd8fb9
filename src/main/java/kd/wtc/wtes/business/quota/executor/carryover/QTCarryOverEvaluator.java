/*
 * Turns expired quota balances into carry-over results at the end of a quota period. doEvaluate
 * sorts the incoming leaf nodes into four groups: effective available balances, overdrawn items,
 * overdraw-available items, and detail ids that already hold an effective carry-down record. It
 * then walks the available balances in order of use end date. A balance is handed to
 * processCarryOver when its use period has ended by the reference date and it has not been carried
 * yet. processCarryOver moves the balance to the next cycle (fixed or percentage cap), moves it to
 * the business location after offsetting overdraft, or expires it outright. Every path appends to
 * one shared output node list and writes carried, expired and zeroed values back into the
 * line-detail records fetched from the context's LINE scope.
 */
package kd.wtc.wtes.business.quota.executor.carryover;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTCaryyOverUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * QT结转规则计算器，根据明细和规则生成结转数据
 */
public class QTCarryOverEvaluator implements QuotaEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(QTCarryOverEvaluator.class);

    /**
     * Single-argument entry point; it runs the full evaluation over every data node the context
     * holds.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd) {
        return this.doEvaluate(contextStd, contextStd.getAllDataNodes());
    }

    /**
     * Returns an exclusion with a warning when there are no nodes or no effective available
     * balance. Returns an exclusion with an error when an available balance has no carry-down rule
     * or processCarryOver reports a message. Otherwise returns success with every generated node.
     * An error return drops the nodes already built for earlier balances in the same run.
     */
    @Override
    public QuotaDataResultStd doEvaluate(final QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {
        // Evaluation starts by bucketing the nodes. Later steps look things up by quota detail id
        // in each bucket.
        LOG.debug("QTCarryOverEvaluator doEvaluate start");
        //1. 检查过滤数据的
        if (CollectionUtils.isEmpty(dataNodes)) {
            LOG.warn("QTCarryOverEvaluator not found dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                "QTCarryOverEvaluator not found dataNodes"));
        }

        List<QuotaDataNode> quotaDataNodeList = new LinkedList<>();

        // Every node is cast to QuotaAttItemValueStd, so any other node type here throws
        // ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(
            Collectors.toList());
        List<QuotaAttItemValueStd> availableStds = new ArrayList<>(4);
        List<QuotaAttItemValueStd> overdStds = new ArrayList<>(4);
        // Starts as an empty map, not null, so the lookup in carryToBusiness yields null instead
        // of failing when there are no overdrawn items.
        Map<Long, List<QuotaAttItemValueStd>> overdStdsMap = new HashMap<>(4);
        // Detail ids that already have an effective carry-down duration or carry-down expire leaf.
        // misCondition checks this set so a detail is never carried twice.
        Set<Long> carryOverAj = new HashSet<>();
        for (QuotaAttItemValueStd node : quotaAttStds) {
            QuotaAttItemInstance instance = node.getAttItemInstance();
            // Only effective leaf nodes of type AVAILABLE are candidates for carry-over. See
            // isNeedAvailableStds.
            if (isNeedAvailableStds(node)) {
                availableStds.add(node);
            }
            // Collects leaf overdrawn items. They are grouped by detail id below so
            // carryToBusiness can offset them against the balance of the same detail.
            if (null != instance && null != instance.getQuotaAttItemType()
                && instance.getQuotaAttItemType() == QuotaAttItemType.OVERDRAWN && node.isLeaf()) {
                // 未使用的可透支项
                overdStds.add(node);
            }
            if (carryHasOccured(node)) {
                // instance is non-null here, because carryHasOccured returns false for a node
                // without an instance.
                carryOverAj.add(instance.getQtDetailId());
            }
        }
        //透支
        if (!CollectionUtils.isEmpty(overdStds)) {
            // Groups overdrawn leaves by quota detail id. Several overdrawn leaves can share one
            // detail and are all offset together.
            overdStdsMap = overdStds.stream().collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));
        }
        //可变透支天数,是stds上的
        Map<Long, List<QuotaAttItemValueStd>> canBeOdStdMap = quotaAttStds.stream()
            .filter(std -> std.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.OVERDRAW_AVAILABLE
                && std.isLeaf()).collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));

        // With no effective available balance there is nothing to carry, so the evaluator excludes
        // itself instead of returning an empty success.
        if (CollectionUtils.isEmpty(availableStds)) {
            LOG.warn("QTCarryOverEvaluator not found available AttItemInstance");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                "QTCarryOverEvaluator not found available AttItemInstance"));
        }

        // The reference date is the start of today. If the person departed earlier, the departure
        // date is used instead, so a leaver is evaluated as of the day they left.
        Date departDate = QuotaContextUtil.getDepartDate(contextStd);
        Date sysDate = WTCDateUtils.getDayBegin();
        if (departDate != null && departDate.before(sysDate)) {
            sysDate = departDate;
        }
        // 按结束日期进行排序
        availableStds = availableStds.stream()
            .sorted(Comparator.comparing((QuotaAttItemValueStd dt) -> dt.getAttItemInstance().getUseEndDate()))
            .collect(Collectors.toList());
        // Balances arrive sorted ascending by use end date, so the earliest-ending balance is
        // handled first. processCarryOver also receives this sorted list. Every balance needs a
        // use end date, because a null sort key makes the comparator throw.
        for (QuotaAttItemValueStd attItemValueStd : availableStds) {
            //3. 构造定额实例
            QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
            //4.1 规则
            QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
            // A matched rule without carry-down settings aborts the whole evaluation with an
            // error, even if other balances could be processed.
            if (qtCalRule != null && qtCalRule.getCarryDown() != null) {
                boolean isSettlement = false;
                // A non-null, non-zero id means the person has a following attendance file. Only
                // then can a cross-organisation settlement apply.
                Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
                if (nextAttFileBoId != null && nextAttFileBoId != 0) {
                    //获取下一个档案的定额方案
                    QTGenConfig nextGenConfig = getNextBoQtGenConfig(contextStd, departDate);
                    // When the next file's generation config is set to the cross-carry-down type,
                    // the reference date becomes the chain date. Because sysDate lives outside the
                    // loop, the new reference date also applies to every later balance in this
                    // run.
                    if (isSettlementnextBo(nextGenConfig, contextStd.getQuotaTypeId())) {
                        //跨异动不结转的时候需要结算
                        sysDate = WTCDateUtils.toDate(contextStd.getChainDate());
                        isSettlement = true;
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Settlement is true");
                        }
                    }
                }
                // 查询是否有对应的结转记录如果有则跳过
                Date expireDate = WTCDateUtils.addDays(instance.getUseEndDate(), 1);
                // Only the first overdraw-available leaf of the same detail is taken. Any further
                // ones are ignored.
                QuotaAttItemValueStd canBeOdStd = null;
                if (canBeOdStdMap != null && !CollectionUtils.isEmpty(
                    canBeOdStdMap.get(instance.getQtDetailId()))) {
                    canBeOdStd = canBeOdStdMap.get(instance.getQtDetailId()).get(0);
                }
                // expireDate is the day after the use end date. Example: use ends on day 31, so
                // expiry is day 1 of the next month. A reference date of day 31 skips the balance;
                // day 1 or later lets it through unless already carried. A skipped balance still
                // gets a settlement node when settlement applies.
                if (misCondition(expireDate, sysDate, instance, carryOverAj)) {
                    if (isSettlement) {
                        QuotaCrossManageOrgUtils.genSettlement(attItemValueStd, quotaDataNodeList,
                            contextStd, canBeOdStd);
                    }
                    continue;
                }
                // processCarryOver returns null on success or a localized message on failure. The
                // first message stops the loop.
                String message = processCarryOver(attItemValueStd, canBeOdStd, quotaDataNodeList,
                    contextStd, overdStdsMap,
                    availableStds);
                if (HRStringUtils.isNotEmpty(message)) {
                    return QuotaDataResultStd.exclusion(
                            new QuotaMessageStd(QuotaMsgLevel.ERROR, message));
                }
            } else {
                LOG.warn("QTCarryOverEvaluator not found qtCalRule");
                String message = ResManager.loadKDString("没有配置结转规则。",
                    "QTCarryOverEvaluator_0", "wtc-wtes-business");
                return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.ERROR, message));
            }
        }
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    //获取下一个档案定额方案中的生成配置
    private QTGenConfig getNextBoQtGenConfig(QuotaContextStd contextStd, Date departDate) {
        // Resolves the quota generation config that applies in the next attendance file. It finds
        // that file's end date in the subject's file list, caps it at the departure date when that
        // is earlier, and loads the file model at that date. From the model it takes the quota
        // scheme and rule config, then keeps the calculation rules for the context's quota type.
        // It returns the first such rule's config version for the date. Any missing link returns
        // null, which isSettlementnextBo treats as no settlement.
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE",
            AttFileCabinet.class);
        List<AttFileInfo> attFileInfos = contextStd.getAttSubjectEntry().getAttFileInfoList();
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        Date endDate = null;
        // Linear scan for the entry whose base id equals the next file's id. The first match wins.
        for (AttFileInfo attFileInfo : attFileInfos) {
            if (nextAttFileBoId != null && nextAttFileBoId.equals(attFileInfo.getAttFileBaseBoId())) {
                endDate = attFileInfo.getEndDate();
                break;
            }
        }
        if (endDate == null) {
            return null;
        }
        LocalDate endLocalDate = WTCDateUtils.toLocalDate(endDate);
        WTCDateUtils.toDate(endLocalDate);
        // A departure before the next file's end date moves the lookup date back to the departure
        // date.
        if (departDate != null && departDate.before(endDate)) {
            endLocalDate = WTCDateUtils.toLocalDate(departDate);
        }
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextStd.getAttPersonId(), endLocalDate,
            nextAttFileBoId);
        if (attFileModel == null) {
            return null;
        }
        QTScheme qtScheme = attFileModel.getAttQtPackage(endLocalDate);
        if (qtScheme == null) {
            return null;
        }
        // 获取规则配置
        QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextStd, qtScheme, endLocalDate);
        if (qtRule == null) {
            return null;
        }
        List<QTCalRule> qtCalRules = qtRule.getQtRules();
        if (WTCCollections.isEmpty(qtCalRules)) {
            return null;
        }
        // Keeps only rules for the quota type being evaluated. When several match, only the first
        // one's config is used.
        qtCalRules = qtCalRules.stream().filter(qt -> contextStd.getQuotaTypeId().equals(qt.getQtType().getId()))
            .collect(Collectors.toList());
        if (WTCCollections.isEmpty(qtCalRules)) {
            return null;
        }
        return qtCalRules.get(0).getGenConfig().getVersionByDate(endLocalDate);
    }

    //判断是否是结算
    private boolean isSettlementnextBo(QTGenConfig genConfig, long curQtTypleId) {
        if (genConfig == null) {
            return false;
        }
        return QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(genConfig.getCrossMangOrg());
    }

    /**
     * Selects effective leaf nodes of type AVAILABLE. A node with no instance is rejected.
     */
    private boolean isNeedAvailableStds(QuotaAttItemValueStd node) {
        QuotaAttItemInstance instance = node.getAttItemInstance();
        if (null == instance) {
            return false;
        }
        if (instance.getQuotaAttItemType() != QuotaAttItemType.AVAILABLE || !node.isLeaf()) {
            return false;
        }
        return instance.getStatus() == QuotaAttItemStatus.EFFECT;
    }

    /**
     * Returns true when the balance must be skipped. That happens when the expire date is null,
     * when the reference date is still before expiry, or when the detail id already has a
     * carry-down record.
     */
    private boolean misCondition(Date expireDate, Date sysDate, QuotaAttItemInstance instance,
        Set<Long> carryOverAj) {
        if (expireDate == null) {
            LOG.debug("QTCarryOverEvaluator not found expireDate:[{}],instanceId:[{}]",
                    instance.getUseEndDate(), instance.getQtDetailId());
            return true;
        }
        // 过期日期取0点
        expireDate = WTCDateUtils.getZeroDate(expireDate);

        // Compares epoch milliseconds. A reference date equal to the expiry midnight counts as
        // expired.
        if (sysDate.getTime() < expireDate.getTime()) {
            LOG.debug("QTCarryOverEvaluator not expireDate");
            return true;
        }

        // 查询是否有对应的结转记录如果有则跳过
        return carryOverAj.contains(instance.getQtDetailId());
    }

    /**
     * Detects an existing effective leaf carry-down result, of either duration or expire type, for
     * a detail. doEvaluate uses it to build the already-carried set.
     */
    private boolean carryHasOccured(QuotaAttItemValueStd node) {
        QuotaAttItemInstance instance = node.getAttItemInstance();
        if (null == instance) {
            return false;
        }

        if (instance.getQuotaAttItemType() != QuotaAttItemType.CARRYDOWN_DURATION
            && instance.getQuotaAttItemType() != QuotaAttItemType.CARRYDOWN_EXPIRE) {
            return false;
        }

        if (!node.isLeaf()) {
            return false;
        }

        return instance.getStatus() == QuotaAttItemStatus.EFFECT;
    }

    /**
     * Handles one expired balance. It picks the carry-down version by the balance's org end day.
     * Depending on method and source, it builds carry and/or expire nodes. It always appends a
     * zero-valued copy of the source balance, then clears any overdraw-available value. Line
     * details for the same index key are updated to match. Returns null on success, or a localized
     * message when a rule, version or attendance item is missing or the configured use dates are
     * inverted.
     */
    private String processCarryOver(QuotaAttItemValueStd attItemValueStd,
        QuotaAttItemValueStd canBeOdStd,
        List<QuotaDataNode> quotaDataNodeList, QuotaContextStd contextStd,
        Map<Long, List<QuotaAttItemValueStd>> overdStdsMap,
        List<QuotaAttItemValueStd> availableStds) {
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        //4.1 规则
        QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
        if (qtCalRule != null && qtCalRule.getCarryDown() != null) {
            // The version is chosen by the balance's org end day, not by the chain date. A missing
            // version is reported as an unconfigured rule.
            QTCarryDown carryDown = qtCalRule.getCarryDown()
                .getVersionByDate(instance.getOrgEndDay());
            if (carryDown == null) {
                LOG.warn("QTCarryOverEvaluator not found carryDown version");
                return ResManager.loadKDString("没有配置结转规则。",
                    "QTCarryOverEvaluator_0", "wtc-wtes-business");
            }
            // 结转到下期不适用不结转，冻结不结转才能出现上期结转下来的额度判断
            LOG.debug("QTCarryOverEvaluator availableInstance type[{}],value[{}],detailId[{}]",
                instance.getSource(), instance.getItemValue(), instance.getQtDetailId());

            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
            // The line-detail list is looked up under a key built from the attendance file bid,
            // quota type, period circle and period number of this balance.
            String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), instance.getQttypeId(),
                instance.getPeriodcircleId(), instance.getPeriodNum());

            List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);

            AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC",
                    AttItemSpecData.class);
            // 设置到期结束的结转余额
            //设置结转结余的余额
            QuotaAttItemInstance expireInstance = null;
            QuotaAttItemInstance carryInstance = null;
            long qtDetailId = instance.getQtDetailId();
            // Carry-over by method happens only when the method is not QT_INVALID and the balance
            // did not itself come from a previous period's carry-down. Otherwise the whole value
            // expires in the else branch below, so a carried-in balance is never carried again.
            if (QTCarryDownTypeEnum.QT_INVALID
                != carryDown.getCarryDownMethod() && instance.getSource()
                != QuotaDetailType.PRE_PERIOD_CARRY_DOWN) {
                // 本期余额结转到下期
                if (QTCarryDownTypeEnum.QT_TO_NEXT == carryDown.getCarryDownMethod()) {
                    // 处理结转
                    QTCaryyOverUtils.carryToNextOffset(carryDown, qtDetails, attItemValueStd,
                        quotaDataNodeList, availableStds);
                    //加载结转数据
                    QTLineDetail qtLineDetail = qtDetails.stream().filter(qt -> qt.getBid() == qtDetailId).findFirst().orElse(null);
                    //可用值小于0则不结转
                    if (qtLineDetail == null || BigDecimal.ZERO.compareTo(qtLineDetail.getUsableValue()) > 0) {
                        // A missing line detail or a negative usable value ends processing for
                        // this balance with success. The zeroed source node and detail updates
                        // below are then not produced. Nodes added by carryToNextOffset stay in
                        // the list. A usable value of exactly zero continues.
                        return null;
                    }
                    //当前周期
                    CircleRestVo circleRestVo = contextStd.getCircleRestVo();
                    //有序的周期
                    List<CircleRestVo> list = (List<CircleRestVo>) contextStd.getVariable("circleRestVoList", VScope.LINE);
                    // The current cycle is located in the ordered cycle list by equals. If it is
                    // the last cycle, there is no next cycle to carry into, and the balance is
                    // left untouched.
                    int index = list.indexOf(circleRestVo);
                    if (Objects.equals(index, list.size() - 1)) {
                        LOG.info("QTCarryOverEvaluator not found next CircleRestVo");
                        return null;
                    } else {
                        //下一个周期
                        CircleRestVo nextCircle = list.get(index + 1);
                        // 使用周期按上个周期的配置
                        Map<String, Date> dateMap = getUseDate(carryDown, instance);
                        // Use dates for the carried amount come from getUseDate. The
                        // inverted-range check below rejects a configuration whose end falls
                        // before its start.
                        Date useStartDate = dateMap.get("start");
                        Date useEndDate = dateMap.get("end");
                        if(useEndDate.before(useStartDate)){
                            return ResManager.loadKDString("配置的使用结束时间早于使用时间，请检查【考勤档案】下【定额方案】内的【定额结转配置】的配置项。",
                                    "QTCarryOverEvaluator_1", "wtc-wtes-business");
                        }
                        // Both attendance items are resolved at the chain date. The expire item
                        // comes from the carry-down attendance item, and the carry item from the
                        // carry-down duration item.
                        AttItemSpec expireAttItemSpec =
                                attItemSpecData.getByBidAndDate(carryDown.getCarryDownAttItem(), contextStd.getChainDate());
                        AttItemSpec carryAttItemSpec =
                                attItemSpecData.getByBidAndDate(carryDown.getCdDuration(), contextStd.getChainDate());
                        //超固定值
                        if (QTOverDrawTypeEnum.OVER_FIX == carryDown.getCarryType()) {
                            // Fixed-cap mode: overDrawByFix splits the balance into the carried
                            // part, capped at the fixed value, and the expired remainder.
                            Map<String, QuotaAttItemInstance> fixMap = overDrawByFix(carryDown, instance, qtDetailId,
                                    expireAttItemSpec, carryAttItemSpec, nextCircle);
                            expireInstance = fixMap.get("expireInstance");
                            carryInstance = fixMap.get("carryInstance");
                        } else {
                            // 超比例 结转值="本期余额*超定额比例"
                            QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(contextStd.getChainDate());
                            // Uses the rounding rule of this detail's generation entry. 0 is
                            // passed when the detail has no entry.
                            long roundRuleId = Objects.nonNull(qtGenConfig.getQtGenCfEntryByDetail(qtDetailId))
                                    ? qtGenConfig.getQtGenCfEntryByDetail(qtDetailId).getRoundRule() : 0L;
                            // Percentage mode works on the instance's item value. Example: balance
                            // 10 and percent 30 give carry 10 × 30 × 0.01 = 3 and expire 10 × (1 −
                            // 0.3) = 7. Each part is rounded by the rule and then set to six
                            // decimals half-up, so the two parts can differ from the balance by
                            // rounding.
                            BigDecimal carryAmount = instance.getItemValue().multiply(carryDown.getPercentValue())
                                    .multiply(BigDecimal.valueOf(0.01));
                            BigDecimal carryRoundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, carryAmount);
                            carryRoundResult = carryRoundResult.setScale(6, RoundingMode.HALF_UP);
                            // The carry node takes the next cycle's index and assign date as its
                            // period number and attribution, so it lands in the next cycle. The
                            // expire node keeps the current period.
                            carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec,
                                    carryRoundResult, AttitemUnitEnum.of(carryAttItemSpec.getUnit()),
                                    QuotaAttItemType.CARRYDOWN_DURATION,
                                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                                    nextCircle.getIndex(), nextCircle.getAssignDate());
                            //过期值 本期结余 * (1 - 比例)
                            BigDecimal expirePercent = BigDecimal.ONE.subtract(carryDown.getPercentValue()
                                    .multiply(BigDecimal.valueOf(0.01)));
                            BigDecimal expireAmount = instance.getItemValue().multiply(expirePercent);
                            BigDecimal expireRoundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, expireAmount);
                            expireRoundResult = expireRoundResult.setScale(6, RoundingMode.HALF_UP);
                            expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec,
                                    expireRoundResult, AttitemUnitEnum.of(expireAttItemSpec.getUnit()),
                                    QuotaAttItemType.CARRYDOWN_EXPIRE,
                                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                                    instance.getPeriodNum(), instance.getPeriodAttribtion());
                        }
                        // Builds the carried-amount node. Its use dates are the configured ones.
                        // Its generation dates, org end day and file ids are copied from the
                        // source balance.
                        QuotaAttItemValue carryAttItemValue = QuotaAttItemValue.builder()
                                .attItemInstance(carryInstance)
                                .matchedRule(attItemValueStd.getMatchedRule())
                                .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                                .build();
                        carryAttItemValue.getAttItemInstance().setGenStartDate(instance.getGenStartDate());
                        carryAttItemValue.getAttItemInstance().setGenEndDate(instance.getGenEndDate());
                        carryAttItemValue.getAttItemInstance().setUseStartDate(useStartDate);
                        carryAttItemValue.getAttItemInstance().setUseEndDate(useEndDate);
                        carryAttItemValue.getAttItemInstance().setOrgEndDay(instance.getOrgEndDay());
                        carryAttItemValue.getAttItemInstance().setAttFileVId(instance.getAttFileVId());
                        carryAttItemValue.getAttItemInstance().setAttFileBoId(instance.getAttFileBoId());
                        quotaDataNodeList.add(carryAttItemValue);
                    }
                // 结转到对应的规定业务发生地
                } else if (QTCarryDownTypeEnum.QT_TO_BUSINESS == carryDown.getCarryDownMethod()) {
                    // Business-location carry emits its own node and detail updates. carryInstance
                    // and expireInstance stay null in this branch, so only the zeroing steps below
                    // apply to it.
                    carryToBusiness(carryDown, contextStd, attItemValueStd, attItemSpecData,
                        overdStdsMap, quotaDataNodeList);
                }
            } else {
                // QT_INVALID expires the value into the pass-duration attendance item. A
                // carried-in balance expires into the carry-down attendance item instead.
                long expireAttItemId = QTCarryDownTypeEnum.QT_INVALID == carryDown.getCarryDownMethod()
                        ? carryDown.getPassDurationAttItem() : carryDown.getCarryDownAttItem();
                AttItemSpec expireAttItemSpec =
                    attItemSpecData.getByBidAndDate(expireAttItemId, contextStd.getChainDate());
                if (null == expireAttItemSpec) {
                    LOG.warn("QTCarryOverEvaluator not found expireAttItemSpec");
                    return ResManager.loadKDString("没有匹配的定额类型的规则。",
                        "QTCarryOverEvaluator_2", "wtc-wtes-business");
                }
                // 过期非本期余额的数据  直接生成一条添加到dataNodes
                expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec,
                    instance.getItemValue(), AttitemUnitEnum.of(expireAttItemSpec.getUnit()),
                    QuotaAttItemType.CARRYDOWN_EXPIRE,
                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                    instance.getPeriodNum(), instance.getPeriodAttribtion());
            }
            // 是否产生过期
            if (expireInstance != null) {
                // Unlike the carried node, the expire node keeps the source balance's own use
                // start and end dates.
                QuotaAttItemValue expireAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(expireInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
                expireAttItemValue.getAttItemInstance().setGenStartDate(
                    instance.getGenStartDate());
                expireAttItemValue.getAttItemInstance().setGenEndDate(
                    instance.getGenEndDate());
                expireAttItemValue.getAttItemInstance().setUseStartDate(
                    instance.getUseStartDate());
                expireAttItemValue.getAttItemInstance().setUseEndDate(
                    instance.getUseEndDate());
                expireAttItemValue.getAttItemInstance().setOrgEndDay(
                    instance.getOrgEndDay());
                expireAttItemValue.getAttItemInstance().setAttFileBoId(
                    instance.getAttFileBoId());
                expireAttItemValue.getAttItemInstance().setAttFileVId(
                    instance.getAttFileVId());
                quotaDataNodeList.add(expireAttItemValue);
            }
            // 改变原数据状态直接
            QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId,
                    instance.getAttItemSpec(), BigDecimal.ZERO,
                    AttitemUnitEnum.of(instance.getAttItemSpec().getUnit()), QuotaAttItemType.AVAILABLE,
                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                    instance.getPeriodNum(), instance.getPeriodAttribtion());
            // Zero-valued AVAILABLE copy of the source balance, with its dates and file ids copied
            // over. Its parent link to the source records that the balance was consumed by this
            // carry-down.
            stdInstance.setGenStartDate(instance.getGenStartDate());
            stdInstance.setGenEndDate(instance.getGenEndDate());
            stdInstance.setUseStartDate(instance.getUseStartDate());
            stdInstance.setUseEndDate(instance.getUseEndDate());
            stdInstance.setOrgEndDay(instance.getOrgEndDay());
            stdInstance.setAttFileVId(instance.getAttFileVId());
            stdInstance.setAttFileBoId(instance.getAttFileBoId());
            QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(stdInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .parentDataNodes(Collections.singletonList(attItemValueStd))
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            // Written before the zeroed node is added. The matching detail gets carried and past
            // values where present, and its usable value set to zero.
            fillQtDetails(qtDetails, carryInstance, expireInstance, qtDetailId);
            quotaDataNodeList.add(quotaSdtAttItemValue);
            //设置可变透支值为0 并生成子项
            setCanBeOdValueIsZero(canBeOdStd, quotaDataNodeList, carryDown, qtDetails);
            return null;
        } else {
            LOG.warn("QTCarryOverEvaluator not found qtCalRule");
            return ResManager.loadKDString("没有配置结转规则。",
                    "QTCarryOverEvaluator_0", "wtc-wtes-business");
        }
    }

    /**
     * 可变透支标识清空 并生成标志节点
     */
    private void setCanBeOdValueIsZero(QuotaAttItemValueStd canBeOdStd, List<QuotaDataNode> quotaDataNodeList, QTCarryDown carryDown, List<QTLineDetail> qtDetails) {
        // Does nothing without an overdraw-available node. Otherwise it emits a zero-valued copy
        // linked to that node. On matching line details it moves the current overdraw-available
        // value into the carried-down field and zeroes it.
        if (canBeOdStd != null && canBeOdStd.getAttItemInstance() != null) {
            QuotaAttItemInstance canBeOdInstance = canBeOdStd.getAttItemInstance();
            QuotaAttItemInstance canBeOdstdInstance = new QuotaAttItemInstance(canBeOdInstance.getQtDetailId(),
                    canBeOdInstance.getAttItemSpec(), BigDecimal.ZERO,
                    AttitemUnitEnum.of(canBeOdInstance.getAttItemSpec().getUnit()), QuotaAttItemType.OVERDRAW_AVAILABLE,
                    canBeOdInstance.getSource(), canBeOdInstance.getQttypeId(), canBeOdInstance.getPeriodcircleId(),
                    canBeOdInstance.getPeriodNum(), canBeOdInstance.getPeriodAttribtion());
            canBeOdstdInstance.setGenStartDate(canBeOdInstance.getGenStartDate());
            canBeOdstdInstance.setGenEndDate(canBeOdInstance.getGenEndDate());
            canBeOdstdInstance.setUseStartDate(canBeOdInstance.getUseStartDate());
            canBeOdstdInstance.setUseEndDate(canBeOdInstance.getUseEndDate());
            canBeOdstdInstance.setAttFileBoId(canBeOdInstance.getAttFileBoId());
            canBeOdstdInstance.setAttFileVId(canBeOdInstance.getAttFileVId());
            QuotaAttItemValue canBeOdSdtAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(canBeOdstdInstance)
                    .matchedRule(canBeOdStd.getMatchedRule())
                    .parentDataNodes(Collections.singletonList(canBeOdStd))
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            quotaDataNodeList.add(canBeOdSdtAttItemValue);
            // Matches details by the overdraw-available node's own detail id. In processCarryOver
            // that is the same detail as the balance.
            if (!CollectionUtils.isEmpty(qtDetails)) {
                qtDetails.forEach(qtLineDetail -> {
                    if (qtLineDetail.getBid() == canBeOdInstance.getQtDetailId()) {
                        qtLineDetail.setCdCanBeOdValue(qtLineDetail.getCanBeOdValue());
                        qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
                    }
                });
            }
        }
    }

    /**
     * 超固定值计算
     */
    private Map<String, QuotaAttItemInstance> overDrawByFix(QTCarryDown carryDown, QuotaAttItemInstance instance,
                                                            long qtDetailId, AttItemSpec expireAttItemSpec,
                                                            AttItemSpec carryAttItemSpec, CircleRestVo nextCircle) {
        // Fixed-cap split. Fix 5 with balance 3 gives expire 0 and carry 3. Fix 5 with balance 8
        // gives expire 3 and carry 5. Equal values, 5 and 5, take the else branch and give expire
        // 0 and carry 5. The carry part goes to the next cycle; the expire part stays in the
        // current period.
        QuotaAttItemInstance expireInstance;
        QuotaAttItemInstance carryInstance;
        // 固定值大于本期余额：过期值为0，结转值为余额
        if (carryDown.getFixValue().compareTo(instance.getItemValue()) > 0) {
            // 创建过期数据
            expireInstance =
                    new QuotaAttItemInstance(qtDetailId, expireAttItemSpec,
                            BigDecimal.ZERO, AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE,
                            instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                            instance.getPeriodNum(), instance.getPeriodAttribtion());
            // 创建结转值数据数据
            carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec,
                    instance.getItemValue(), AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION,
                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                    nextCircle.getIndex(), nextCircle.getAssignDate());
        } else {
            // 过期值 本期结余 - 固定值
            expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec,
                    instance.getItemValue().subtract(carryDown.getFixValue()), AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE,
                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                    instance.getPeriodNum(), instance.getPeriodAttribtion());
            //  结转数据为 固定值
            carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec,
                    carryDown.getFixValue(), AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION,
                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                    nextCircle.getIndex(), nextCircle.getAssignDate());
        }
        // The keys "expireInstance" and "carryInstance" must match the lookups in
        // processCarryOver.
        Map<String, QuotaAttItemInstance> map = new HashMap<>(4);
        map.put("expireInstance", expireInstance);
        map.put("carryInstance", carryInstance);
        return map;
    }

    /**
     * 结转结余数据填充到明细报表中
     */
    private void fillQtDetails(List<QTLineDetail> qtDetails, QuotaAttItemInstance carryInstance, QuotaAttItemInstance expireInstance,
                               long qtDetailId) {
        //结转数据填充到明细里
        if (!CollectionUtils.isEmpty(qtDetails)) {
            // Each detail with this id gets the carried and past values when those nodes exist.
            // Its usable value is zeroed in all cases.
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == qtDetailId) {
                    //结转结余
                    if (carryInstance != null) {
                        qtLineDetail.setCarryDownedValue(carryInstance.getItemValue());
                    }
                    //过期值
                    if (expireInstance != null) {
                        qtLineDetail.setPastValue(expireInstance.getItemValue());
                    }
                    qtLineDetail.setUsableValue(BigDecimal.ZERO);
                }
            });
        }
    }

    /**
     * 获取使用日期
     */
    private Map<String, Date> getUseDate(QTCarryDown carryDown, QuotaAttItemInstance instance) {
        //按配置取原使用开始日期或使用结束日期
        Date useStartDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryStartDate() ?
                instance.getUseStartDate() : instance.getUseEndDate();
        // Start and end are each chosen independently from either the source use start or the
        // source use end, so the carry window can be a single day or span the original period.
        Date useEndDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryEndDate() ?
                instance.getUseStartDate() : instance.getUseEndDate();
        // Delays shift the chosen dates forward. Natural-day units add days. Any other unit adds
        // calendar months. Example: an end taken from a source end, with a delay of 2 in months,
        // moves two months later.
        if (Boolean.TRUE.equals(carryDown.getStartDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getStartFloatUnit()) {
                useStartDate = WTCDateUtils.addDays(useStartDate, carryDown.getsDelay());
            } else {
                useStartDate = WTCDateUtils.add(useStartDate, Calendar.MONTH, carryDown.getsDelay());
            }
        }
        if (Boolean.TRUE.equals(carryDown.getEndDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getEndFloatUnit()) {
                useEndDate = WTCDateUtils.addDays(useEndDate, carryDown.geteDelay());
            } else {
                useEndDate = WTCDateUtils.add(useEndDate, Calendar.MONTH, carryDown.geteDelay());
            }
        }
        Map<String, Date> map = new HashMap<>(4);
        map.put("start", useStartDate);
        map.put("end", useEndDate);
        return map;
    }

    /**
     * 结转到业务发生地
     */
    private void carryToBusiness(QTCarryDown carryDown, QuotaContextStd contextStd,
                                 QuotaAttItemValueStd attItemValueStd,
                                 AttItemSpecData attItemSpecData,
                                 Map<Long, List<QuotaAttItemValueStd>> overdStdsMap,
                                 List<QuotaDataNode> quotaDataNodeList) {
        // Produces a node only when the vest day is the next-generation start day. For other vest
        // days nothing is added here, while processCarryOver still zeroes the source balance.
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        if (instance == null) {
            return;
        }
        long qtDetailId = instance.getQtDetailId();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), instance.getQttypeId(),
            instance.getPeriodcircleId(), instance.getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);
        AttItemSpec carryAttItemSpec =
            attItemSpecData.getByBidAndDate(carryDown.getCdDuration(), contextStd.getChainDate());
        //判断归属日
        if (QTVestDayEnum.QT_NEXT_GENG_STARTDAY == carryDown.getVestDay()) {
            CircleRestVo circleRestVo = contextStd.getCircleRestVo();
            // The vest date starts at the source use end date, optionally delayed by days or
            // months. It becomes both the carried node's use end and its vest day, while its use
            // start is the source use end.
            Date startDate = instance.getUseEndDate();
            //处理延后天数
            if (Boolean.TRUE.equals(carryDown.getVDDelay())) {
                //自然日
                if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getVestDayFloatUnit()) {
                    startDate = WTCDateUtils.addDays(startDate, carryDown.getVestDayDelay());
                } else {
                    startDate = WTCDateUtils.add(startDate, Calendar.MONTH, carryDown.getVestDayDelay());
                }
            }
            //首先判断是否有透支
            BigDecimal carryResult = instance.getItemValue();
            List<QuotaAttItemValueStd> overds = overdStdsMap.get(qtDetailId);
            List<QuotaDataNodeStd> parentDataNodes = new ArrayList<>();
            parentDataNodes.add(attItemValueStd);
            // Outstanding overdraft is deducted from the carried amount. Example: balance 10 with
            // overdrawn leaves of 2 and 1 gives overValue −3 and a carry of 7. Unlike
            // carry-to-next, the node keeps the current cycle's index and assign date.
            BigDecimal overValue = getOverValueAndGenAttiem(overds, qtDetailId, parentDataNodes, carryDown.getId(), quotaDataNodeList);
            carryResult = carryResult.add(overValue);
            QuotaAttItemInstance quotaAttItemInstance =
                new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, carryResult,
                    AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION,
                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
                    circleRestVo.getIndex(), circleRestVo.getAssignDate());
            quotaAttItemInstance.setGenStartDate(instance.getGenStartDate());
            quotaAttItemInstance.setGenEndDate(instance.getGenEndDate());
            quotaAttItemInstance.setUseStartDate(instance.getUseEndDate());
            quotaAttItemInstance.setUseEndDate(startDate);
            quotaAttItemInstance.setVestDay(startDate);
            quotaAttItemInstance.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
            quotaAttItemInstance.setOrgEndDay(instance.getOrgEndDay());
            quotaAttItemInstance.setAttFileBoId(instance.getAttFileBoId());
            quotaAttItemInstance.setAttFileVId(instance.getAttFileVId());
            QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(quotaAttItemInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .parentDataNodes(parentDataNodes)
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            quotaDataNodeList.add(quotaSdtAttItemValue);
            // Records the carried value, its use window and vest type on the matching detail, and
            // zeroes its used-overdraft value.
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == qtDetailId) {
                    qtLineDetail.setCarryDownedValue(
                        quotaAttItemInstance.getItemValue());
                    qtLineDetail.setCarryDownedStart(quotaAttItemInstance.getUseStartDate());
                    qtLineDetail.setCarryDownedend(quotaAttItemInstance.getUseEndDate());
                    qtLineDetail.setVestType(quotaAttItemInstance.getVestType());
                    qtLineDetail.setUseOdValue(BigDecimal.ZERO);
                }
            });
        }
    }

    /**
     * 获取透支值并且生成子项
     */
    private BigDecimal getOverValueAndGenAttiem(List<QuotaAttItemValueStd> overds, Long qtDetailId,
                                                List<QuotaDataNodeStd> parentDataNodes, Long id, List<QuotaDataNode> quotaDataNodeList) {
        // Returns the negated sum of the overdrawn values. It returns 0 when the list is null or
        // empty, and then nothing is appended. For each overdrawn leaf it appends a zero-valued
        // copy linked to that leaf. It also adds the leaf to parentDataNodes, so the carried node
        // lists the source balance and every offset overdraft as parents.
        BigDecimal carryResult = BigDecimal.ZERO;
        //首先判断是否有透支
        if (!CollectionUtils.isEmpty(overds)) {
            //将透支变为0
            for (QuotaAttItemValueStd over : overds) {
                QuotaAttItemInstance overInstance = over.getAttItemInstance();
                BigDecimal overValue = overInstance.getItemValue();
                carryResult = carryResult.add(overValue.negate());
                //需要减掉透支值
                QuotaAttItemInstance quotaOverInstance =
                    new QuotaAttItemInstance(qtDetailId, overInstance.getAttItemSpec(), BigDecimal.ZERO,
                        overInstance.getUntil(), overInstance.getQuotaAttItemType(), overInstance.getSource(),
                        overInstance.getQttypeId(), overInstance.getPeriodcircleId(), overInstance.getPeriodNum(),
                        overInstance.getPeriodAttribtion());
                QuotaAttItemValue quotaOverSdtAttItemValue = QuotaAttItemValue.builder()
                        .attItemInstance(quotaOverInstance)
                        .matchedRule(over.getMatchedRule())
                        .parentDataNodes(Collections.singletonList(over))
                        .evaluationRule(EvaluationRuleModel.of(id, "wtte_qtdetailcarryaj"))
                        .build();
                quotaDataNodeList.add(quotaOverSdtAttItemValue);
                parentDataNodes.add(over);
            }
        }
        return carryResult;
    }
}
