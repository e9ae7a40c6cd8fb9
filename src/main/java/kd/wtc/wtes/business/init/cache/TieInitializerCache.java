package kd.wtc.wtes.business.init.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>说明：数据初始化缓存
 * 配置等混合使用的类型化数据 {@link #CONFIGMIXMAP}</p>
 * <p>轮次 {@link #ROUNDMAP} 、统计数据段 {@link #COUNTMSGMAP} 、数据范围 {@link #DATARANGEMAP}</p>
 */
public class TieInitializerCache {

	/**
	 * 配置等混合使用的类型化数据
	 */
	public static final Map<String, Object> CONFIGMIXMAP = new ConcurrentHashMap<>(4);

	/**
	 * 轮次缓存
	 */
	public static final Map<String, Object> ROUNDMAP = new ConcurrentHashMap<>(2);

	/**
	 * 统计数据段缓存
	 */
	public static final Map<String, Object> COUNTMSGMAP = new ConcurrentHashMap<>(2);

	/**
	 * 数据范围缓存
	 */
	public static final Map<String, Object> DATARANGEMAP = new ConcurrentHashMap<>(4);

}
