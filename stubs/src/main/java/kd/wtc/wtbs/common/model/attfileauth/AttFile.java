/* Stand-in for the sibling module's attendance file model (can't be had): one file version with its boid, vid, end of validity and the boids of its org, affiliate admin org and position-org relation. */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class AttFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long boid;
    private final long vid;
    private final Date bsled;
    private final Ref org;
    private final Ref affiliateAdminOrg;
    private final Ref empPosOrgRel;

    public AttFile(long boid, long vid, Date bsled, Ref org, Ref affiliateAdminOrg, Ref empPosOrgRel) {
        this.boid = boid;
        this.vid = vid;
        this.bsled = bsled;
        this.org = org;
        this.affiliateAdminOrg = affiliateAdminOrg;
        this.empPosOrgRel = empPosOrgRel;
    }

    /** Built from one attendance file version row (wtp_attfilebase). */
    public static AttFile of(DynamicObject row) {
        return new AttFile(row.getLong("boid"), row.getLong("id"), row.getDate("bsled"),
                new Ref(row.getLong("org.id")), new Ref(row.getLong("affiliateadminorg.id")),
                new Ref(row.getLong("empposorgrel.id")));
    }

    public long getBoid() {
        return boid;
    }

    public long getVid() {
        return vid;
    }

    /** The last day this file version is valid. */
    public Date getBsled() {
        return bsled;
    }

    public Ref getOrg() {
        return org;
    }

    public Ref getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public Ref getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    /** A referenced base data, by its boid. */
    public static class Ref implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long boid;

        public Ref(long boid) {
            this.boid = boid;
        }

        public long getBoid() {
            return boid;
        }
    }
}
