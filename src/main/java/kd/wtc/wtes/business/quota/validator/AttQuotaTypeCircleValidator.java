/*
 * Checks that the legal attendance files have quota cycles whose rest periods overlap each file's
 * start-to-end range. Files that fail are marked illegal, and an exception is thrown when none
 * pass. Only files whose legal flag is Boolean.TRUE are examined, so a null flag counts as not
 * legal. Each file's typeCircleMap is scanned entry by entry, and the scan over files stops at the
 * first file that has an overlapping period.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.validator.TieLineValidatorException;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttQuotaTypeCircleValidator extends AbstractQuotaLineValidator {


    @Override
    public void validate() {
        List<AttFileInfo> hasCircleAttFileInfoList = attSubject.getAttFileInfoList().stream()
                .filter(attFileInfo ->
                    Boolean.TRUE.equals(attFileInfo.getLegal())
                ).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(hasCircleAttFileInfoList)){
            throw new TieLineValidatorException(ResManager.loadKDString("生成有效期间不在此次核算范围内，请重新选择核算时间执行定额核算。",
                    "AttQuotaTypeCircleValidator_0", "wtc-wtes-business", new Object[0]));
        }
        boolean allEmptyFlag = false;
        for (AttFileInfo attFileInfo : hasCircleAttFileInfoList) {
            Date startDate = attFileInfo.getStartDate();
            Date endDate = attFileInfo.getEndDate();
            // An empty map marks the file and counts as a file without an overlapping period.
            if (CollectionUtils.isEmpty(attFileInfo.getTypeCircleMap())) {
                allEmptyFlag = true;
                attFileInfo.setLegal(Boolean.FALSE);
                attFileInfo.setMessage(ResManager.loadKDString("生成有效期间不在此次核算范围内，请重新选择核算时间执行定额核算。",
                        "AttQuotaTypeCircleValidator_0", "wtc-wtes-business", new Object[0]));
                continue;
            }
            boolean boEmptyFlag = false;
            for (Map.Entry<Long, QuotaCycInfo> mapEntry : attFileInfo.getTypeCircleMap().entrySet()) {
                if (null == mapEntry.getValue() || CollectionUtils.isEmpty(mapEntry.getValue().getRestVos())) {
                    allEmptyFlag = true;
                    boEmptyFlag = true;
                } else {
                    // Overlap is inclusive at both ends. A period from day 15 to day 45 overlaps a
                    // file running from day 1 to day 31, because 15 <= 31 and 45 >= 1. A period
                    // starting on day 32 does not overlap.
                    List<CircleRestVo> effectCircleRestVos = mapEntry.getValue().getRestVos().stream()
                            .filter((vo) -> (vo.getStartDate().compareTo(endDate)) <= 0 && (vo.getEndDate().compareTo(startDate) >= 0))
                            .collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(effectCircleRestVos)) {
                        allEmptyFlag = false;
                        boEmptyFlag = false;
                        break;
                    } else {
                        allEmptyFlag = true;
                        boEmptyFlag = true;
                    }
                }
            }
            // Both flags are set together on every entry, so reaching the else branch means an
            // overlap was found, and the remaining files are neither checked nor marked.
            if (boEmptyFlag) {
                attFileInfo.setLegal(Boolean.FALSE);
                attFileInfo.setMessage(ResManager.loadKDString("生成有效期间均不在此次核算范围内，请重新选择核算时间执行定额核算。",
                        "AttQuotaTypeCircleValidator_1", "wtc-wtes-business", new Object[0]));
            } else if (!allEmptyFlag) {
                break;
            }
        }
        // This is true only when no scanned file had an overlapping period.
        if (allEmptyFlag) {
            throw new TieLineValidatorException(ResManager.loadKDString("生成有效期间均不在此次核算范围内，请重新选择核算时间执行定额核算。",
                    "AttQuotaTypeCircleValidator_1", "wtc-wtes-business", new Object[0]));
        }
    }
}
