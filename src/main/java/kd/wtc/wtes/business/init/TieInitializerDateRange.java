/*
 * Builds a map from base-date id to its parsed AccessDto condition, using wtbd_daterange records
 * fetched through loadFromCache, and shares it through TieInitializerCache.DATARANGEMAP under two
 * keys. The hash of the loaded record map serves as a fingerprint: if no hash is stored or it
 * differs, the map is rebuilt and both keys are rewritten, otherwise the stored map is returned as
 * is. A record whose condition text fails to parse aborts the whole init with a WtesException.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.init.cache.TieInitializerCache;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 以基础日期条件kv的形式封装数据范围
 */

public class TieInitializerDateRange
    implements TieParamInitializer {
    private static final Log LOG = LogFactory.getLog(AttRuleCal.class);

    /**
     * Cache key holding the hash of the record map last used for a rebuild.
     */
    private static final String DATARANGEHASHKEY = "dataRangeHashKey";

    /**
     * Cache key holding the condition map built at that rebuild.
     */
    private static final String DATARANGEMAPKEY = "dataRangeMap";

    /**
     * Filled only by mappingBaseDateIdToConditions, so getConditionByBaseDateId returns null until
     * init has rebuilt on this same instance.
     */
    private final Map<Long, AccessDto> contidionMap = new HashMap<>(16);

    @Override
    public InitParamResult init(InitParam initRequest)
        throws TieParamInitException {
        // 检验缓存和当前查到的数据是否一致
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("wtbd_daterange",
            "basedataid,conditions", new QFilter[0]);
        // The map's hashCode depends on all its entries, so a change in any loaded record normally
        // changes the fingerprint.
        int hashCode = dynamicObjectsMap.hashCode();
        // 获取当前缓存中的hashKey值
        Object odHashKey = TieInitializerCache.DATARANGEMAP.get(DATARANGEHASHKEY);
        // 判断缓存是否有数据
        if (odHashKey == null || hashCode != (int)odHashKey) {
            // 以基础日期id为key,基础日期条件为value封装数据
            mappingBaseDateIdToConditions(dynamicObjectsMap);
            //重置缓存
            TieInitializerCache.DATARANGEMAP.put(DATARANGEHASHKEY, hashCode);
            // The instance's own map object is cached, so later cache hits return this same map.
            TieInitializerCache.DATARANGEMAP.put(DATARANGEMAPKEY, contidionMap);
            return InitParamResult.success(contidionMap);
        }
        // On a cache hit no parsing happens; the map returned may have been built by another
        // instance.
        return InitParamResult.success(TieInitializerCache.DATARANGEMAP.get(DATARANGEMAPKEY));
    }

    /**
     * 以基础日期id为key,基础日期条件为value封装数据
     *
     * @param dynamicObjectsMap 日期范围对象
     */
    private void mappingBaseDateIdToConditions(Map<Object, DynamicObject> dynamicObjectsMap) {
        dynamicObjectsMap.values().forEach(dynamicObject -> {
            long basedataid = dynamicObject.getLong("basedataid");
            //基础日期条件
            String conditions = dynamicObject.getString("conditions");
            //基础日期对象
            AccessDto accessDto = null;
            // Empty or null condition text skips parsing and stores a null value for that id.
            if (HRStringUtils.isNotEmpty(conditions)) {
                // 将conditions转换成AccessDTO
                try {
                    accessDto = SerializationUtils.fromJsonString(conditions, AccessDto.class);
                } catch (Exception e) {
                    LOG.warn("JsonProcessingException:", e.getMessage());
                    // One malformed record stops the whole initialization instead of being
                    // skipped.
                    throw new WtesException(TieEngineErrorCodes.PARAM_VALIDATE_ERR, "JsonProcessingException");
                }
            }
            // If two records share a basedataid, the one visited later overwrites the earlier
            // entry.
            contidionMap.put(basedataid, accessDto);
        });
    }

    /**
     * 以基础日期id获取基础日期条件
     *
     * @param baseDateId 基础日期条件对象id
     * @return AccessDto 基础日期条件对象
     */
    public AccessDto getConditionByBaseDateId(Long baseDateId) {
        // Returns null both for unknown ids and for ids whose record had no conditions.
        return contidionMap.get(baseDateId);
    }

    @Override
    public String category() {
        return "DATE_RANGE";
    }
}
