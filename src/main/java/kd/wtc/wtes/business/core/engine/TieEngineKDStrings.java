/*
 * Engine prompt texts, each paired with a resource id and loaded through the platform resource
 * manager; call arguments fill the {0}-style placeholders.
 */
package kd.wtc.wtes.business.core.engine;

import kd.bos.dataentity.resource.ResManager;

/**
 * 计算引擎的多语言提示, {0} 等由参数填充
 */
public enum TieEngineKDStrings {
    NULL_DATA_PACKAGE("{0} 没有生成数据包", "TieEngineKDStrings_0");

    private final String text;
    private final String resourceId;

    TieEngineKDStrings(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    public String loadKDString(Object... args) {
        // The literal text and the resource id are looked up under the wtc-wtes-business project
        // name.
        return ResManager.loadKDString(text, resourceId, "wtc-wtes-business", args);
    }
}
