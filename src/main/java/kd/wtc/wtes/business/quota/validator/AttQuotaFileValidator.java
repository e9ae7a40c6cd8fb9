/*
 * Checks that the person has attendance files and that at least one selected file has a quota plan
 * package on its end date; otherwise it throws TieLineValidatorException. The file cabinet comes
 * from initParams under "ATT_FILE" and the selected file base IDs come from quotaRequest. Files
 * without a package are marked illegal with a message, so later validators that filter on the
 * legal flag skip them.
 */
package kd.wtc.wtes.business.quota.validator;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.validator.TieLineValidatorException;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;

/**
 * 当所选考勤档案不存在定额方案时，直接报错
 *
 */
public class AttQuotaFileValidator extends AbstractQuotaLineValidator {


    @Override
    public void validate() {
        //初始化基础数据
        Long personId = attSubject.getPersonId();
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        List<TimeSeqBo<AttFileModel>> attFileModelTimeSeqBoList = attFileCabinet.getByAttPersonId(personId);
        // A null list means the cabinet holds no time-sequenced files for this person, so nothing
        // else can be checked.
        if (null == attFileModelTimeSeqBoList) {
            throw new TieLineValidatorException(ResManager.loadKDString("找不到当前考勤人的档案", "AttQuotaFileValidator_0", "wtc-wtes-business", new Object[0]));
        }
        List<AttFileInfo> attFileInfoList = attSubject.getAttFileInfoList();
        List<Long> selectBoIds = quotaRequest.getAttFileBoids();
        boolean allFileBoWithoutQuotaPlan = true;
        for (AttFileInfo attFileInfo : attFileInfoList) {
            // Each file is judged on its end date, and both the model version and its quota
            // package are looked up for that day.
            LocalDate chainDate = WTCDateUtils.toLocalDate(attFileInfo.getEndDate());
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, chainDate, attFileInfo.getAttFileBaseBoId());
            // The first selected file with a package ends the loop, and files after it stay
            // unmarked. A file with a package that was not selected matches neither branch and
            // leaves the flag unchanged.
            if (null != attFileModel && attFileModel.getAttQtPackage(chainDate) != null && selectBoIds.contains(attFileInfo.getAttFileBaseBoId())) {
                allFileBoWithoutQuotaPlan = false;
                break;
            } else if (null == attFileModel || attFileModel.getAttQtPackage(chainDate) == null) {
                attFileInfo.setLegal(Boolean.FALSE);
                attFileInfo.setMessage(ResManager.loadKDString("【考勤档案】未配置【定额方案】，无法执行定额计算，请前往【考勤档案】执行【定额方案】的配置。",
                        "AttQuotaFileValidator_1", "wtc-wtes-business", new Object[0]));
            }
        }
        // The flag is still true for an empty file list, or when no selected file has a package.
        if (allFileBoWithoutQuotaPlan) {
            throw new TieLineValidatorException(ResManager.loadKDString("【考勤档案】未配置【定额方案】，无法执行定额计算，请前往【考勤档案】执行【定额方案】的配置。",
                    "AttQuotaFileValidator_1", "wtc-wtes-business", new Object[0]));
        }
    }
}
