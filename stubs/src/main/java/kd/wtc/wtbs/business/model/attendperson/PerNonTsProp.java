/* Stand-in for the sibling module's person properties without time sequence (can't be had): birthday, gender and nationality. */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

public class PerNonTsProp implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date birthDay;
    private final Long gender;
    private final Long nationality;

    public PerNonTsProp(Date birthDay, Long gender, Long nationality) {
        this.birthDay = birthDay;
        this.gender = gender;
        this.nationality = nationality;
    }

    public Long getNationality() {
        return nationality;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public Long getGender() {
        return gender;
    }
}
