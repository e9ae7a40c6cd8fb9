/* Stand-in for the sibling module's plain calculation subject (can't be had): a person and one attendance file to calculate. */
package kd.wtc.wtbs.business.subject;

public class AttPlainSubject {

    private Long attPersonId;
    private Long attFileBoid;

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(Long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    @Override
    public String toString() {
        return "AttPlainSubject{attPersonId=" + attPersonId + ", attFileBoid=" + attFileBoid + '}';
    }
}
