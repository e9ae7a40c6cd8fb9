/*
 * Loads attendance-person history for the requested people and date window and wraps it in
 * AttendPersonData. When the result is present and the skip flag is absent, it also stores the set
 * of employment-record ids as an extra attribute. init delegates with empty control arguments, so
 * through init that set is added whenever a history result comes back.
 */
package kd.wtc.wtes.business.init;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.service.IAttPersonInfoService;
import kd.wtc.wtes.business.service.impl.AttPersonInfoServiceImpl;

/**
 * <p>Title: TieInitializerAttPersonInfo</p>
 * <p> Description:期间内的考勤人员信息初始化
 */
public class TieInitializerAttPersonInfo implements TieParamInitializer {

    /**
     * Only the presence of this key in ctrlArgs matters; its value is never read.
     */
    public static final String ctrl_skipGenEmployeeDate = "skipGenEmployeeDate";

    @Override
    public InitParamResult init(InitParam initRequest) {
        // An empty map means the skip flag is absent, so employment ids are always gathered on
        // this path.
        return doInit(initRequest, Collections.emptyMap());
    }


    public InitParamResult doInit(InitParam initRequest,  Map<String,Object> ctrlArgs) {
        // The service is resolved from the application context on each call, not held in a field.
        IAttPersonInfoService attPersonInfoService = (IAttPersonInfoService) WTCAppContextHelper.getBean(AttPersonInfoServiceImpl.class);
        AttendPersonHisResult attendPersonHisResult = attPersonInfoService.getAttendPersonModelResult(initRequest.getAttPersonIds(),
                initRequest.getStartDate(), initRequest.getEndDate());
        // Wrapping happens before the null check below, so a result is returned even when no
        // employment ids are attached.
        AttendPersonData attendPersonData = AttendPersonData.of(attendPersonHisResult);

        //ctrlArgs 中含 skipGenEmployeeDate 时不生成任职数据
        if(attendPersonHisResult!=null && !ctrlArgs.containsKey(ctrl_skipGenEmployeeDate)){
            // People whose employee sequence is null are dropped by the filter, and ids shared
            // across people collapse in the set.
            List<AttendPerson> attendPersonList = attendPersonHisResult.getAttendPeople();
            // 将任职经历id也加入上下文数据
            Set<Long> empIdSet = attendPersonList.stream().map(AttendPerson::getEmployeeList)
                    .filter(Objects::nonNull)
                    .map(TimeSeqBo::getBid)
                    .collect(Collectors.toSet());
            // Stored under the key AllEmployeeIDS for later consumers of this data.
            attendPersonData.setExtAttribute("AllEmployeeIDS", empIdSet);
        }
        return InitParamResult.success(attendPersonData);
    }


    @Override
    public String category() {
        return "ATT_PERINFO";
    }
}
