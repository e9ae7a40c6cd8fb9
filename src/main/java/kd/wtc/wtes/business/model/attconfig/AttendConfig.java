/*
 * One time-sequenced version of the attend configuration. Its single final AccessDto holds the
 * date-range condition that decides which days count as attendance days.
 */
package kd.wtc.wtes.business.model.attconfig;

import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 出勤配置的一个版本: 哪些日子应出勤(日期范围条件)
 */
public class AttendConfig extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    private final AccessDto accessDto;

    public AttendConfig(TimeSeqInfo timeSeqInfo, AccessDto accessDto) {
        super(timeSeqInfo);
        this.accessDto = accessDto;
    }

    public AccessDto getAccessDto() {
        return accessDto;
    }
}
