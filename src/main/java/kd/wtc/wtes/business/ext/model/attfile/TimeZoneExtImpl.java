/*
 * Wraps a business-model TimeZone so extension plugins receive it through the SDK's TimeZoneExt
 * interface.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;
import kd.wtc.wtes.business.model.TimeZone;

/**
 * 交给扩展插件的时区视图
 */
public class TimeZoneExtImpl implements TimeZoneExt {
    private final TimeZone timeZone;

    public TimeZoneExtImpl(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
