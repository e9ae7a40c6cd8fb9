/*
 * Holds what a rule-engine condition extractor reads for one person on one date: the attendance
 * file, the attendance person (job conditions only) and the date.
 */
package kd.wtc.wtes.business.ruleengine;

import java.time.LocalDate;

import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;

public class ArgumentWrapper {

    AttFileModel attFileModel;

    AttendPersonModel attendPersonModel;

    LocalDate localDate;

    public ArgumentWrapper(AttFileModel attFileModel, LocalDate localDate) {
        this.attFileModel = attFileModel;
        this.localDate = localDate;
    }

    public ArgumentWrapper(AttFileModel attFileModel, AttendPersonModel attendPersonModel, LocalDate localDate) {
        this.attFileModel = attFileModel;
        this.attendPersonModel = attendPersonModel;
        this.localDate = localDate;
    }

    @Override
    public String toString() {
        return "ArgumentWrapper{attFileModel=" + attFileModel + ", attendPersonModel=" + attendPersonModel
                + ", localDate=" + localDate + '}';
    }
}
