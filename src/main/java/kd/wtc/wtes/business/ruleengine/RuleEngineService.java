package kd.wtc.wtes.business.ruleengine;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @desc: 规则引擎调用服务
 */
public class RuleEngineService {

    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(RuleEngineService.class);
    /**
     * Keys of the request map sent to the rule service. RESPONSE_CODE_SUCCESS is compared with the
     * response code, and RESULT_MAP names the engine-scope context variable that holds the result
     * cache.
     */
    private static final String BIZ_APP = "bizApp";
    private static final String SCENE_NUMBER = "sceneNumber";
    private static final String BU_NUMBER = "buNumber";
    private static final String EXECUTE_POLICY_IDS = "executePolicyIds";
    private static final String INPUT_PARAMS = "inputParams";
    private static final String RESPONSE_CODE_SUCCESS = "200";
    private static final String RESULT_MAP = "RESULT_MAP";
    /**
     * Model names are the middle segment of a condition parameter. They select both the extractor
     * table in modelFunctionMap and the branch in getModelByName, so the two must stay in step.
     */
    private static final String WTP_ATTFILE = "wtp_attfilebase";
    private static final String WTP_ATTPERSON = "wtp_attendperson";
    private static final String WTP_DEPEMPJOB = "wtp_depempjob";

    private RuleEngineService() {
    }

    /**
     * Maps a field name to the entity whose type is used when a dynamicObject-typed parameter is
     * wrapped as an id-only reference. It is keyed by field name alone, whatever the model. A
     * field with no entry here, such as "number", yields a null entity name.
     */
    private static final Map<String, String> modelNameMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * Model name to a table of field name to extractor function. It is filled once in the static
     * block below and only read afterwards.
     */
    private static final Map<String, Map<String, Function<Object, Object>>> modelFunctionMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * Extractors here cast their argument to ArgumentWrapper and read its attFileModel, so
     * getModelByName must return a wrapper for wtp_attfilebase.
     */
    private static final Map<String, Function<Object, Object>> attfileMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * Extractors here cast their argument to AttendPersonModel directly. Each one yields null when
     * the sub-object it reads is absent, instead of failing.
     */
    private static final Map<String, Function<Object, Object>> attpersonMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * Extractors here cast to ArgumentWrapper and need both the attendance file and the attendance
     * person, because getDepemp reads from both.
     */
    private static final Map<String, Function<Object, Object>> empJobMap = Maps.newHashMapWithExpectedSize(10);

    static {
        //获取考勤档案参数
        //  number	考勤号
        attfileMap.put("number", ele -> ((ArgumentWrapper) ele).attFileModel.getNumber());
        // The attendance mode is resolved for the wrapper's date, so the same file can give
        // different codes on different dates.
        attfileMap.put("mode", ele -> ((ArgumentWrapper) ele).attFileModel.getAttMode(((ArgumentWrapper) ele).localDate).getCode());
        //	adminorg	考勤管理组织ID
        attfileMap.put("adminorg", ele -> ((ArgumentWrapper) ele).attFileModel.getAdminOrgId());
        modelNameMap.put("adminorg", "haos_adminorghr");
        //	org	    工作组织档案id
        attfileMap.put("org", ele -> ((ArgumentWrapper) ele).attFileModel.getOrgId());
        modelNameMap.put("org", "bos_org");
        //	affiliateadminorg	归属组织ID
        attfileMap.put("affiliateadminorg", ele -> ((ArgumentWrapper) ele).attFileModel.getAffiliateAdminOrgBid());
        modelNameMap.put("affiliateadminorg", "haos_adminorghr");
        //	ismanaged	是否考勤管理人员
        attfileMap.put("ismanaged", ele -> ((ArgumentWrapper) ele).attFileModel.isManaged());
        //	dependency	所属国家/地区属性
        attfileMap.put("dependency", ele -> ((ArgumentWrapper) ele).attFileModel.getDependencyId());
        modelNameMap.put("dependency", "bd_country");
        //	dependencytype	属地类型属性
        attfileMap.put("dependencytype", ele -> ((ArgumentWrapper) ele).attFileModel.getDependencyType());
        modelNameMap.put("dependencytype", "hbss_depcytype");
        //	empgroup	人员组属性
        attfileMap.put("empgroup", ele -> ((ArgumentWrapper) ele).attFileModel.getEmpGroup());
        modelNameMap.put("empgroup", "hbss_empgroup");
        //	atttag	考勤标签ID
        attfileMap.put("atttag", ele -> ((ArgumentWrapper) ele).attFileModel.getAttTagId());
        modelNameMap.put("atttag", "wtbd_attendtag");
        //	workplace	执行地点
        attfileMap.put("workplace", ele -> ((ArgumentWrapper) ele).attFileModel.getWorkplace());
        modelNameMap.put("workplace", "hbss_workplace");
        //获取考勤人员参数
        //  nationality	国籍
        attpersonMap.put("nationality", ele -> ((AttendPersonModel) ele).getPerNonTsProp() == null ? null : ((AttendPersonModel) ele).getPerNonTsProp().getNationality());
        modelNameMap.put("nationality", "hbss_nationality");
        //  marriagestatus	婚姻状况
        attpersonMap.put("marriagestatus", ele -> ((AttendPersonModel) ele).getPerTsProp() == null ? null : ((AttendPersonModel) ele).getPerTsProp().getMarriageStatus());
        modelNameMap.put("marriagestatus", "hbss_marriagestatus");
        //  laborreltype	劳动关系类型
        attpersonMap.put("laborreltype", ele -> ((AttendPersonModel) ele).getEmployee() == null ? null : ((AttendPersonModel) ele).getEmployee().getLaborRelType());
        modelNameMap.put("laborreltype", "hbss_laborreltype");
        //  laborrelstatus	劳动关系状态
        attpersonMap.put("laborrelstatus", ele -> ((AttendPersonModel) ele).getEmployee() == null ? null : ((AttendPersonModel) ele).getEmployee().getLaborRelStatus());
        modelNameMap.put("laborrelstatus", "hbss_laborrelstatus");
        //  joblevel	人员职级
        attpersonMap.put("joblevel", ele -> ((AttendPersonModel) ele).getEmpJobRel() == null ? null : ((AttendPersonModel) ele).getEmpJobRel().getJobLevel());
        modelNameMap.put("joblevel", "hbjm_joblevelhr");
        //  jobgrade	人员岗位职等
        attpersonMap.put("jobgrade", ele -> ((AttendPersonModel) ele).getEmpJobRel() == null ? null : ((AttendPersonModel) ele).getEmpJobRel().getJobGrade());
        modelNameMap.put("jobgrade", "hbjm_jobgradehr");
        //  number	工号
        attpersonMap.put("number", ele -> ((AttendPersonModel) ele).getEmployee() == null ? null : ((AttendPersonModel) ele).getEmployee().getEmpNumber());
        //  gender	性别
        attpersonMap.put("gender", ele -> ((AttendPersonModel) ele).getPerNonTsProp() == null ? null : ((AttendPersonModel) ele).getPerNonTsProp().getGender());
        modelNameMap.put("gender", "hbss_sex");
        //获取任职经历参数
        //	posstatus	人员岗位状态
        empJobMap.put("posstatus", ele -> getDepemp((ArgumentWrapper) ele) == null ? null : getDepemp((ArgumentWrapper) ele).getPosStatus());
        modelNameMap.put("posstatus", "hbss_poststate");
        //	postype	岗位类型
        empJobMap.put("postype", ele -> getDepemp((ArgumentWrapper) ele) == null ? null : getDepemp((ArgumentWrapper) ele).getPosType());
        modelNameMap.put("postype", "hbss_postype");
        //	isprimary	是否主岗
        empJobMap.put("isprimary", ele -> getDepemp((ArgumentWrapper) ele) == null ? null : getDepemp((ArgumentWrapper) ele).getIsPrimary());
        //	position	岗位ID
        empJobMap.put("position", ele -> ((ArgumentWrapper) ele).attFileModel == null ? null : ((ArgumentWrapper) ele).attFileModel.getPositionId());
        modelNameMap.put("position", "hbpm_positionhr");
        //	company	公司ID
        empJobMap.put("company", ele -> ((ArgumentWrapper) ele).attFileModel == null ? null : ((ArgumentWrapper) ele).attFileModel.getCompanyId());
        modelNameMap.put("company", "haos_adminorghr");
        //	job	职位ID
        empJobMap.put("job", ele -> ((ArgumentWrapper) ele).attFileModel == null ? null : ((ArgumentWrapper) ele).attFileModel.getJobId());
        modelNameMap.put("job", "hbjm_jobhr");

        // Only these three model names are registered. A condition naming any other model gets a
        // null table from modelFunctionMap.get, and the lookup that follows fails.
        modelFunctionMap.put(WTP_ATTFILE, attfileMap);
        modelFunctionMap.put(WTP_ATTPERSON, attpersonMap);
        modelFunctionMap.put(WTP_DEPEMPJOB, empJobMap);
    }

    /**
     * 获取任职
     *
     * @param ele 持有的属性
     * @return 任职经历
     */
    private static EmpPosOrgRel getDepemp(ArgumentWrapper ele) {
        AttFileModel attFileModel = ele.attFileModel;
        AttendPersonModel attendPersonModel = ele.attendPersonModel;
        // Picks the job records listed under the file's cmpempId, then returns the first one whose
        // bid matches the file's empposorgrelId, or null if none matches or there is no file or
        // list. For example, with a cmpempId of 10 and an empposorgrelId of 55, it takes the list
        // under key 10 and returns its record with bid 55.
        if (attFileModel == null) {
            return null;
        }
        List<EmpPosOrgRel> empPosOrgRels = attendPersonModel.getEmpPosOrgRelMap().get(attFileModel.getCmpempId());
        if (empPosOrgRels == null) {
            return null;
        }
        Long empposorgrelId = attFileModel.getEmpposorgrelId();
        return empPosOrgRels.stream().filter(e -> e.getBid() == empposorgrelId).findFirst().orElse(null);
    }

    /**
     * 获取动态对象
     *
     * @param id        实体id
     * @param modelName 实体名称
     * @return 动态对象
     */
    private static DynamicObject getDynamicObject(Long id, String modelName) {
        // Builds an id-only reference of the given entity type. Only "id" is set, so the rule
        // service receives a pointer to the record, not its other fields.
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
        dynamicObject.set("id", id);
        return dynamicObject;
    }


    /**
     * Uses the scene plan's rule configuration and returns the policy results. A missing
     * configuration throws, with the scene plan name when one is set and the plan version id
     * otherwise. A remote failure is wrapped in WtesException. A non-200 response gives an empty
     * list.
     */
    public static List<PolicyResult> callRuleEngine(RuleParam ruleParam, TieContextStd context) {
        logger.debug("callRuleEngine start");

        // With a null context, the configuration comes from ruleParam's own init params instead,
        // as getConfig shows.
        RuleEngineConf ruleEngineConf = getConfig(ruleParam, context);
        if (null == ruleEngineConf) {
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(ValiteKDStringUtil.noRuleEngine(ruleParam.getScenePlanName()));
            }
            throw new WtesException(ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置",
                    "RuleEngineService_0", "wtc-wtes-business",
                    ruleParam.getPlanVersionId()));
        }
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put(BIZ_APP, ruleParam.getBizApp());
        requestMap.put(SCENE_NUMBER, ruleParam.getSceneNumber());
        // The input map is built and stored on ruleParam before the cache lookup, so ruleParam
        // already carries the input map and its value hash when it is used as the cache key.
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, context, ruleParam));
        requestMap.put(BU_NUMBER, ruleEngineConf.getBuNumber());
        // Only the one strategy id from the configuration is asked to run.
        requestMap.put(EXECUTE_POLICY_IDS, Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put(INPUT_PARAMS, ruleParam.getInputParaMap());

        // A null list means a cache miss; an empty cached list still counts as a hit and is
        // returned.
        List<PolicyResult> resultList = getRuleIdFromCache(ruleParam, context);
        if (resultList != null) {
            logger.debug("ruleParam = {}", requestMap);
            logger.debug("resultList = {}", resultList);
            return resultList;
        }
        logger.debug("ruleParam = {}", requestMap);
        SceneResult sceneResult;
        try {
            Map<String, Object> responseMap = (Map<String, Object>)
                    WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine",
                            new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            logger.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        logger.debug("sceneResult = {}", sceneResult);
        // A non-200 response returns an empty list without caching it, so a later call with the
        // same parameters calls the service again.
        if (!RESPONSE_CODE_SUCCESS.equals(sceneResult.getResponseCode())) {
            return Collections.emptyList();
        }
        resultList = sceneResult.getPolicyResults();
        //缓存结果
        cacheResult(context, ruleParam, resultList);
        logger.debug("callRuleEngine end");
        return resultList;
    }

    /**
     * Quota variant of callRuleEngine. The configuration always comes from the context's
     * "RULE_ENGINE" init param, and the chain date is passed in instead of read from the context.
     */
    public static List<PolicyResult> callQtRuleEngine(RuleParam ruleParam, QuotaContextStd context, LocalDate chainDate) {
        logger.debug("callRuleEngine start");

        //取配置引擎配置数据
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) context.getInitParam("RULE_ENGINE");
        RuleEngineConf ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
        if (null == ruleEngineConf) {
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(ValiteKDStringUtil.noRuleEngine(ruleParam.getScenePlanName()));
            }
            throw new WTCBizException(ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置",
                    "RuleEngineService_0", "wtc-wtes-business",
                    ruleParam.getPlanVersionId()));
        }
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put(BIZ_APP, ruleParam.getBizApp());
        requestMap.put(SCENE_NUMBER, ruleParam.getSceneNumber());

        //构造入参map
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, context, ruleParam, chainDate));
        requestMap.put(BU_NUMBER, ruleEngineConf.getBuNumber());
        requestMap.put(EXECUTE_POLICY_IDS, Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put(INPUT_PARAMS, ruleParam.getInputParaMap());

        // The cache is read inline here from the same engine-scope variable that the TieContextStd
        // path uses.
        @SuppressWarnings("unchecked")
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        // This initial empty list is always replaced, either by the cached entry or by the service
        // result, before it is returned.
        List<PolicyResult> resultList = new ArrayList<>(16);
        if (cacheMap != null) {
            resultList = cacheMap.get(ruleParam);
            if (resultList != null) {
                logger.debug("ruleParam = {}", requestMap);
                logger.debug("resultList = {}", resultList);
                return resultList;
            }
        }
        logger.debug("ruleParam = {}", requestMap);
        SceneResult sceneResult;
        try {
            Map<String, Object> responseMap = (Map<String, Object>)
                    WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine",
                            new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            logger.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        logger.debug("sceneResult = {}", sceneResult);
        if (!RESPONSE_CODE_SUCCESS.equals(sceneResult.getResponseCode())) {
            return Collections.emptyList();
        }
        resultList = sceneResult.getPolicyResults();
        //缓存结果
        cacheResult(context, ruleParam, resultList);
        logger.debug("callRuleEngine end");
        return resultList;
    }

    /**
     * Prefers the metadata held by the context. With no context it falls back to ruleParam's init
     * params, and with neither it logs a warning and returns null, which the caller turns into an
     * exception.
     */
    private static RuleEngineConf getConfig(RuleParam ruleParam, TieContextStd context) {
        RuleEngineConf ruleEngineConf = null;
        if (context != null) {
            RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
            ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
        } else {
            Map<String, Object> initParams = ruleParam.getInitParams();
            if (initParams != null) {
                RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
                ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
            } else {
                logger.warn("initParams is null");
            }
        }
        return ruleEngineConf;
    }

    /**
     * Callback variant for a given person and date. It neither reads nor writes the result cache,
     * so each call goes to the remote service, and it throws only the version-id message when the
     * configuration is missing.
     */
    public static List<PolicyResult> callRuleEngine(RuleParam ruleParam, TieEngineCallbackEvent callbackEvent, LocalDate chainDate, Long personId) {
        logger.debug("callRuleEngine start");
        //取配置引擎配置数据
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) callbackEvent.getInitParams().get("RULE_ENGINE");
        RuleEngineConf ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
        if (null == ruleEngineConf) {

            throw new WTCBizException(ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置",
                    "RuleEngineService_0", "wtc-wtes-business",
                    ruleParam.getPlanVersionId()));
        }
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put(BIZ_APP, ruleParam.getBizApp());
        requestMap.put(SCENE_NUMBER, ruleParam.getSceneNumber());

        //构造入参map
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, callbackEvent, chainDate, personId));
        requestMap.put(BU_NUMBER, ruleEngineConf.getBuNumber());
        requestMap.put(EXECUTE_POLICY_IDS, Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put(INPUT_PARAMS, ruleParam.getInputParaMap());
        logger.debug("ruleParam = {}", requestMap);
        SceneResult sceneResult;
        try {
            Map<String, Object> responseMap = (Map<String, Object>)
                    WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine",
                            new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            logger.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        logger.debug("sceneResult = {}", sceneResult);
        if (!RESPONSE_CODE_SUCCESS.equals(sceneResult.getResponseCode())) {
            return Collections.emptyList();
        }
        List<PolicyResult> resultList = sceneResult.getPolicyResults();
        logger.debug("callRuleEngine end");
        return resultList;
    }

    /**
     * Builds one DynamicObject per identifier and fills it with the value of each condition field
     * for the current person and date. It also records a hash of those values on ruleParam.
     */
    private static Map<String, Object> getInputParaMap(RuleEngineConf ruleEngineConf, TieContextStd context, RuleParam ruleParam) {
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();
        Map<String, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String paramType = conditionDto.getParamType();
                // The parameter splits on dots: "p.wtp_attfilebase.adminorg" gives identifier "p",
                // model "wtp_attfilebase" and field "adminorg". Segments after the third are
                // ignored, and fewer than three throw.
                String[] split = param.split("\\.");
                if (split.length < 3) {
                    throw new WtesBizException(ResManager.loadKDString("条件表达式格式错误",
                            "RuleEngineService_2", "wtc-wtes-business", new Object[0]));
                }
                //主实体标识
                String identify = split[0];
                //命名空间名称
                String modelName = split[1];
                //字段名称
                String fieldName = split[2];
                Map<String, Function<Object, Object>> functionMap = modelFunctionMap.get(modelName);
                //实体对象（动态对象）
                DynamicObject mainDynamicObject = dynamicObjectMap.get(identify);
                if (null == mainDynamicObject) {
                    mainDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
                    dynamicObjectMap.put(identify, mainDynamicObject);
                }
                //根据命名空间名称获取实体对象
                Object value = functionMap.get(fieldName).apply(getModelByName(context, modelName, ruleParam));
                // For dynamicObject-typed parameters the extracted value must be a Long id, which
                // is then wrapped as a reference of the entity type listed in modelNameMap.
                if ("dynamicObject".equals(paramType)) {
                    mainDynamicObject.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                } else {
                    mainDynamicObject.set(fieldName, value);
                }
                // Values are stored as text, so a null value counts as "null". Identifier and
                // field are joined without a separator, so "p"+"org" and "po"+"rg" share the key
                // "porg".
                hashCodeMap.put(identify + fieldName, String.valueOf(value));
                inputParaMap.put(identify, mainDynamicObject);
            }
        }

        // The hash depends only on the identifier-field keys and the text of their values. Two
        // persons whose condition values are all equal therefore produce the same hash.
        ruleParam.setInputParaMapHashCode(hashCodeMap.hashCode());
        return inputParaMap;
    }

    /**
     * 封装入参
     *
     * @param ruleEngineConf 规则引擎配置
     * @param context        上下文
     * @param ruleParam      规则参数
     * @return 实体对象
     */
    private static Map<String, Object> getInputParaMap(RuleEngineConf ruleEngineConf, QuotaContextStd context, RuleParam ruleParam, LocalDate chainDate) {
        // Same building steps as the TieContextStd overload, but the model objects are read from
        // the quota context for the given chain date.
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();
        Map<String, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String paramType = conditionDto.getParamType();
                String[] split = param.split("\\.");
                if (split.length < 3) {
                    throw new WtesBizException(ResManager.loadKDString("条件表达式格式错误",
                            "RuleEngineService_2", "wtc-wtes-business", new Object[0]));
                }
                //主实体标识
                String identify = split[0];
                //命名空间名称
                String modelName = split[1];
                //字段名称
                String fieldName = split[2];
                Map<String, Function<Object, Object>> functionMap = modelFunctionMap.get(modelName);
                //实体对象（动态对象）
                DynamicObject mainDynamicObject = dynamicObjectMap.get(identify);
                if (null == mainDynamicObject) {
                    mainDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
                    dynamicObjectMap.put(identify, mainDynamicObject);
                }
                //根据命名空间名称获取实体对象
                Object value = functionMap.get(fieldName).apply(getModelByName(context, modelName, chainDate));
                if ("dynamicObject".equals(paramType)) {
                    mainDynamicObject.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                } else {
                    mainDynamicObject.set(fieldName, value);
                }
                hashCodeMap.put(identify + fieldName, String.valueOf(value));
                inputParaMap.put(identify, mainDynamicObject);
            }
        }
        ruleParam.setInputParaMapHashCode(hashCodeMap.hashCode());
        return inputParaMap;
    }


    /**
     * 封装入参
     *
     * @param ruleEngineConf 规则引擎配置
     * @param callbackEvent  上下文
     * @return 实体对象
     */
    private static Map<String, Object> getInputParaMap(RuleEngineConf ruleEngineConf, TieEngineCallbackEvent callbackEvent, LocalDate chainDate, Long personId) {
        // Unlike the other two overloads, this one keeps no value hash, so ruleParam's stored hash
        // is left unchanged by this path.
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();
        Map<String, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(16);
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String paramType = conditionDto.getParamType();
                String[] split = param.split("\\.");
                if (split.length < 3) {
                    throw new WtesBizException(ResManager.loadKDString("条件表达式格式错误",
                            "RuleEngineService_2", "wtc-wtes-business", new Object[0]));
                }
                //主实体标识
                String identify = split[0];
                //命名空间名称
                String modelName = split[1];
                //字段名称
                String fieldName = split[2];
                Map<String, Function<Object, Object>> functionMap = modelFunctionMap.get(modelName);
                //实体对象（动态对象）
                DynamicObject mainDynamicObject = dynamicObjectMap.get(identify);
                if (null == mainDynamicObject) {
                    mainDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
                    dynamicObjectMap.put(identify, mainDynamicObject);
                }
                //根据命名空间名称获取实体对象
                Object value = functionMap.get(fieldName)
                        .apply(getModelByName(callbackEvent, modelName, chainDate, personId));
                if ("dynamicObject".equals(paramType)) {
                    mainDynamicObject.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                } else {
                    mainDynamicObject.set(fieldName, value);
                }
                inputParaMap.put(identify, mainDynamicObject);
            }
        }
        return inputParaMap;
    }


    /**
     * 根据命名空间名称获取实体对象
     *
     * @param context   上下文
     * @param modelName 命名空间名称
     * @return 实体对象
     */
    private static Object getModelByName(TieContextStd context, String modelName, RuleParam ruleParam) {

        // Without a context, the person data, person id, date and file cabinet all come from
        // ruleParam, whose init params must then hold "ATT_PERINFO" and "ATT_FILE".
        AttendPersonData attendPersonData =
                (context != null
                        ? (AttendPersonData) context.getInitParam("ATT_PERINFO")
                        : (AttendPersonData) ruleParam.getInitParams().get("ATT_PERINFO"));
        long attPersonId = context != null ? context.getAttPersonId() : ruleParam.getPersonId();
        LocalDate chainDate = context != null ? context.getChainDate() : ruleParam.getChainDate();
        AttFileCabinet attFileCabinet = context != null
                ? (AttFileCabinet) context.getInitParam("ATT_FILE")
                : (AttFileCabinet) ruleParam.getInitParams().get("ATT_FILE");
        return getModelByName(attFileCabinet, attendPersonData, attPersonId, chainDate, modelName);
    }

    /**
     * Quota overload. The person id and data come from the context, and the date comes from the
     * caller.
     */
    private static Object getModelByName(QuotaContextStd context, String modelName, LocalDate chainDate) {
        AttendPersonData attendPersonData =
                (AttendPersonData) context.getInitParam("ATT_PERINFO");
        long attPersonId = context.getAttPersonId();
        AttFileCabinet attFileCabinet = (AttFileCabinet) context.getInitParam("ATT_FILE");
        return getModelByName(attFileCabinet, attendPersonData, attPersonId, chainDate, modelName);
    }

    private static Object getModelByName(AttFileCabinet attFileCabinet, AttendPersonData attendPersonData, long attPersonId, LocalDate chainDate, String modelName) {
        Object result = null;

        // Returns the kind of object the matching extractor table casts to: a wrapper holding the
        // file for the attendance file, the plain person model for the attendance person, and a
        // wrapper holding both for job data. Any other model gives null.
        switch (modelName) {
            case WTP_ATTFILE:
                // The file is chosen by attendance person id and date, so it can be null when no
                // file covers that date.
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                result = new ArgumentWrapper(attFileModel, chainDate);
                logger.debug("wtp_attfilebaseData = {}", result);
                break;
            case WTP_ATTPERSON:
                result = attendPersonData.getByBidAndDate(attPersonId, chainDate);
                logger.debug("attendPersonData = {}", result);
                break;
            case WTP_DEPEMPJOB:
                AttFileModel jobAttFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                // The wrapper carries the file, the person model and the date, because getDepemp
                // links the person's job records to the file's ids.
                result = new ArgumentWrapper(jobAttFileModel, attendPersonData.getByBidAndDate(attPersonId, chainDate), chainDate);
                logger.debug("wtp_depempjobData = {}", result);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 根据命名空间名称获取实体对象
     *
     * @param callbackEvent 上下文
     * @param modelName     命名空间名称
     * @return 实体对象
     */
    private static Object getModelByName(TieEngineCallbackEvent callbackEvent, String modelName, LocalDate chainDate, Long attPersonId) {
        // Same dispatch as the shared overload, but it reads the init params from the callback
        // event and takes the person id from the caller.
        AttendPersonData attendPersonData =
                (AttendPersonData) callbackEvent.getInitParams().get("ATT_PERINFO");
        Object result = null;
        switch (modelName) {
            case WTP_ATTFILE:
                // The file cabinet is fetched only in the branches that need it, so an
                // attendance-person-only condition does not require "ATT_FILE".
                AttFileCabinet attFileCabinet = (AttFileCabinet) callbackEvent.getInitParams().get("ATT_FILE");
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                result = new ArgumentWrapper(attFileModel, chainDate);
                logger.debug("wtp_attfilebaseData = {}", result);
                break;
            case WTP_ATTPERSON:
                result = attendPersonData.getByBidAndDate(attPersonId, chainDate);
                logger.debug("attendPersonData = {}", result);
                break;
            case WTP_DEPEMPJOB:
                AttFileCabinet jobAttFileCabinet = (AttFileCabinet) callbackEvent.getInitParams().get("ATT_FILE");
                AttFileModel jobAttFileModel = jobAttFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                result = new ArgumentWrapper(jobAttFileModel, attendPersonData.getByBidAndDate(attPersonId, chainDate), chainDate);
                logger.debug("wtp_depempjobData = {}", result);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 从缓存中获取结果
     *
     * @param context  上下文
     * @param ruleParam 规则参数
     * @return List<PolicyResult>
     */
    private static List<PolicyResult> getRuleIdFromCache(RuleParam ruleParam, TieContextStd context) {
        // With no context there is no cache, so a null here always means "call the service".
        if (context == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        if (cacheMap == null) {
            return null;
        }
        return cacheMap.get(ruleParam);
    }

    /**
     * 规则引擎返回值缓存
     *
     * @param context    上下文
     * @param ruleParam  规则参数
     * @param resultList 规则引擎返回值
     */
    private static void cacheResult(TieContextStd context, RuleParam ruleParam, List<PolicyResult> resultList) {
        // A call without a context caches nothing, which matches the cache read that returns null
        // in that case.
        if (context == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        // The first store creates the map. Writing it back every time keeps the variable set, and
        // later calls add to the same map.
        if (cacheMap == null) {
            cacheMap = new HashMap<>(16);
        }
        // A later result for an equal RuleParam replaces the earlier one.
        cacheMap.put(ruleParam, resultList);
        context.setVariable(RESULT_MAP, cacheMap, VScope.ENGINE);
    }

    /**
     * 规则引擎返回值缓存
     *
     * @param context    上下文
     * @param ruleParam  rule参数
     * @param resultList 规则引擎返回值
     */
    private static void cacheResult(QuotaContextStd context, RuleParam ruleParam, List<PolicyResult> resultList) {
        @SuppressWarnings("unchecked")
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        if (cacheMap == null) {
            cacheMap = new HashMap<>(16);
        }
        cacheMap.put(ruleParam, resultList);
        context.setVariable(RESULT_MAP, cacheMap, VScope.ENGINE);
    }

    /**
     * 根据给定的规则返回值名称列表，获取结果对应Id
     *
     * @param policyResults 规则返回值
     * @param ruleTags      规则返回值名称
     * @return 匹配值
     */
    public static Map<String, Set<Long>> getRuleIds(List<PolicyResult> policyResults, List<String> ruleTags) {
        // Collects ids per tag from the matched rule results only. Default results are not read
        // here, unlike in getRuleIdsByTag.
        Map<String, Set<Long>> ruleIdMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(policyResults) || CollectionUtils.isEmpty(ruleTags)) {
            return ruleIdMap;
        }
        policyResults.forEach(policyResult -> {
            for (String ruleTag : ruleTags) {
                // Each tag keeps one set, made on its first policy, to which every later policy
                // adds its ids.
                Set<Long> ids = ruleIdMap.computeIfAbsent(ruleTag, tag -> new HashSet<>(16));
                policyResult.getRuleResults().forEach(ruleResult -> getRuleId(ruleResult, ruleTag, ids));
            }
        });
        return ruleIdMap;
    }

    /**
     * 根据给定的规则返回值名称，获取结果对应Id
     *
     * @param policyResults 规则返回值
     * @param ruleTag       规则返回值名称
     * @return 匹配值
     */
    public static Set<Long> getRuleIdsByTag(List<PolicyResult> policyResults, String ruleTag) {
        // Gathers every id found under one tag across all policies, merging them into one set so
        // duplicates collapse.
        Set<Long> ids = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(policyResults) || WTCStringUtils.isEmpty(ruleTag)) {
            return ids;
        }
        for (PolicyResult policyResult : policyResults) {
            // A policy with no matched rule results falls back to its default results for the tag.
            // Those may be a single object, a collection or an array, and each element adds an id.
            if (policyResult.getRuleResults().isEmpty()) {
                Object defaultResult = policyResult.getDefaultResults().get(ruleTag);
                ids.addAll(parseResultObj(defaultResult));
            } else {
                // Matched results go through getRuleId, which keeps only the first element of an
                // array and throws on an unknown type.
                for (RuleResult ruleResult : policyResult.getRuleResults()) {
                    getRuleId(ruleResult, ruleTag, ids);
                }
            }
        }
        return ids;
    }

    /**
     * 根据给定的规则返回值名称，获取其对应枚举
     *
     * @param policyResults 规则返回值
     * @param tag           规则返回值名称
     * @return 匹配值
     */
    public static Set<Object> getEnumsByTag(List<PolicyResult> policyResults, String tag) {
        // Collects the raw values stored under the tag, whatever their type. A policy or rule
        // without that tag adds null to the set.
        Set<Object> enums = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(policyResults) || WTCStringUtils.isEmpty(tag)) {
            return enums;
        }
        for (PolicyResult policyResult : policyResults) {
            if (policyResult.getRuleResults().isEmpty()) {
                enums.add(policyResult.getDefaultResults().get(tag));
            } else {
                for (RuleResult ruleResult : policyResult.getRuleResults()) {
                    enums.add(ruleResult.getMatchResults().get(tag));
                }
            }
        }
        return enums;
    }

    /**
     * 获取规则引擎的返回值集合
     *
     * @param policyResults 规则返回值
     * @return 匹配到的规则的id
     */
    public static Set<Long> getRuleIds(List<PolicyResult> policyResults) {
        // Reads the "rule" entry of every matched result across all policies. Default results are
        // not consulted.
        Set<Long> ids = new HashSet<>(16);
        if (CollectionUtils.isEmpty(policyResults)) {
            return ids;
        }
        policyResults.forEach(policyResult ->
                policyResult.getRuleResults()
                        .forEach(ruleResult -> ids.add(getRuleId(ruleResult))));
        return ids;
    }

    private static Long getRuleId(RuleResult ruleResult) {
        // Accepts a single DynamicObject or an array. From an array only element 0 is used, so for
        // an array of ids 7 and 9 the result is 7.
        Object rule = ruleResult.getMatchResults().get("rule");
        Long res = null;
        if (rule == null) {
            return null;
        } else if (rule instanceof DynamicObject) {
            res = (Long) ((DynamicObject) rule).get("id");
        } else if (rule instanceof DynamicObject[]) {
            res = ((DynamicObject[]) rule)[0].getLong("id");
        } else {
            // Any other value type stops processing with error code EX_006, naming the rule number
            // in the message.
            throw new KDBizException(new ErrorCode("EX_006",
                    MessageFormat.format(ResManager.loadKDString("编码:{0}的规则引擎返回结果解析错误",
                            "RuleEngineService_3", "wtc-wtes-business"),
                            ruleResult.getRuleNumber())));
        }
        return res;
    }

    private static void getRuleId(RuleResult ruleResult, String ruleTag, Set<Long> ids) {
        // Same type handling as the one-argument getRuleId but for any tag, adding to the caller's
        // set instead of returning. A missing tag adds nothing.
        Object rule = ruleResult.getMatchResults().get(ruleTag);
        if (rule == null) {
            return;
        } else if (rule instanceof DynamicObject) {
            ids.add((Long) ((DynamicObject) rule).get("id"));
        } else if (rule instanceof DynamicObject[]) {
            ids.add(((DynamicObject[]) rule)[0].getLong("id"));
        } else {
            throw new KDBizException(new ErrorCode("EX_006",
                    MessageFormat.format(ResManager.loadKDString("编码:{0}的规则引擎返回结果解析错误",
                            "RuleEngineService_3", "wtc-wtes-business"),
                            ruleResult.getRuleNumber())));
        }
    }

    /**
     * Converts a default-result value into ids. A single object gives one id, and a collection or
     * array gives one id per element. Null or any other type gives an empty set instead of
     * throwing.
     */
    private static Set<Long> parseResultObj(Object resultObj) {
        Set<Long> ids = new HashSet<>();
        if (resultObj instanceof DynamicObject) {
            ids.add(((DynamicObject) resultObj).getLong("id"));
        } else if (resultObj instanceof DynamicObjectCollection) {
            // Each element's "id" is read with getLong, so a collection of records with ids 3, 3
            // and 5 yields the set {3, 5}.
            ids.addAll(((DynamicObjectCollection) resultObj).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        } else if (resultObj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream(((DynamicObject[]) resultObj)).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        }
        return ids;
    }
}
