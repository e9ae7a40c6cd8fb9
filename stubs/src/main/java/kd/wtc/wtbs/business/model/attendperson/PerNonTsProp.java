/* Stand-in for the sibling module's person properties without time sequence (can't be had): birthday and gender. */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

public class PerNonTsProp implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date birthDay;
    private final Long gender;

    public PerNonTsProp(Date birthDay, Long gender) {
        this.birthDay = birthDay;
        this.gender = gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public Long getGender() {
        return gender;
    }
}
