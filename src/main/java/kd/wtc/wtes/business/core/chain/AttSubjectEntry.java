/*
 * The immutable identity that one calculation chain runs for: the person, plus the attendance file
 * by boid and version id.
 */
package kd.wtc.wtes.business.core.chain;

/**
 * 计算链所属的计算对象: 人员及其在计算日期有效的考勤档案(业务id, 版本id)
 */
public class AttSubjectEntry {
    private final long attPersonId;
    private final long attFileBoid;
    private final long attFileVid;

    public AttSubjectEntry(long attPersonId, long attFileBoid, long attFileVid) {
        this.attPersonId = attPersonId;
        this.attFileBoid = attFileBoid;
        this.attFileVid = attFileVid;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    /**
     * Used in log text and prints all three ids, for example "AttSubjectEntry{person=1,
     * fileBoid=2, fileVid=3}".
     */
    @Override
    public String toString() {
        return "AttSubjectEntry{person=" + attPersonId + ", fileBoid=" + attFileBoid + ", fileVid=" + attFileVid + '}';
    }
}
