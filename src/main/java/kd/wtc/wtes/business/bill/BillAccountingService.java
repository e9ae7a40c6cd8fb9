/*
 * Runs a bill accounting request through the calculation engine: one subject per person with the
 * request's attendance files over the request's date range, the parameter initializers named by
 * the project param "tie.init.bill.initializerList", and a BillAccountingRouter that parses each
 * day's data package into bill results. Files whose line failed are reported with a message.
 */
package kd.wtc.wtes.business.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.engine.TieEngineSerialized;
import kd.wtc.wtes.business.core.exporter.TieExporterStd;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class BillAccountingService {

    /** Init param key under which a quota batch request is handed to the initializers. */
    public static final String QT_BILL_CAL = "QT_BILL_CAL";

    public BillAccountingResult submit(BillAccountingRequest request) {
        return submit(request, null);
    }

    public BillAccountingResult submit(BillAccountingRequest request, QuotaCalBatchReq quotaCal) {
        Map<Long, BillApply> billApplyResMap = new HashMap<>(16);
        List<AttSubject> attSubjects = toAttSubjects(request);
        TieExporterStd exporter = new TieExporterStd();
        TieEngineSerialized<TieDataNodeStd> engine = new TieEngineSerialized<>();
        engine.setTieRequest(request);
        engine.setAttSubjects(attSubjects);
        engine.setExporter(exporter);
        engine.setInitializers(getInitializers());
        engine.setDataPackageRouter(new BillAccountingRouter(billApplyResMap));
        if (quotaCal != null) {
            engine.getInitParams().put(QT_BILL_CAL, quotaCal);
        }
        engine.run();

        String message = exporter.getMessages().stream().map(TieMessage::getMessage).collect(Collectors.joining(";"));
        Map<Long, String> errorMsgMap = new HashMap<>(16);
        engine.getErrorDateMap().forEach((attFileBo, date) ->
                errorMsgMap.put(attFileBo.getAttFileBoid(), date + ": " + message));
        // A run that failed as a whole (e.g. in an initializer) fails every file.
        if (engine.getState() == TieState.ERROR && errorMsgMap.isEmpty()) {
            attSubjects.forEach(subject -> subject.getAttFileBos()
                    .forEach(attFileBo -> errorMsgMap.put(attFileBo.getAttFileBoid(), message)));
        }
        return new BillAccountingResult(billApplyResMap, errorMsgMap,
                (AttFileCabinet) engine.getInitParams().get("ATT_FILE"));
    }

    /** One subject per person, holding all of the person's files, over the request's dates. */
    private List<AttSubject> toAttSubjects(BillAccountingRequest request) {
        Map<Long, AttSubject> subjectMap = new LinkedHashMap<>();
        for (AttPlainSubject plainSubject : request.getAttPlainSubjects()) {
            AttSubject attSubject = subjectMap.computeIfAbsent(plainSubject.getAttPersonId(),
                    personId -> new AttSubject(personId, request.getStartDate(), request.getEndDate()));
            attSubject.addAttFileBo(plainSubject.getAttFileBoid());
        }
        return new ArrayList<>(subjectMap.values());
    }

    @SuppressWarnings("unchecked")
    private List<TieParamInitializer> getInitializers() {
        Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.bill.initializerList");
        if (initialises == null) {
            return Collections.emptyList();
        }
        return ((List<String>) initialises).stream()
                .map(beanName -> WTCAppContextHelper.getBean(beanName, TieParamInitializer.class))
                .collect(Collectors.toList());
    }
}
