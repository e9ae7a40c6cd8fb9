/*
 * Gives extension plugins one person's rosters by date: getByDate looks the date up in the
 * supplied map and wraps the Roster in a RosterView, whose answers are read from the roster's
 * shift spec.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtes.business.model.Roster;

/**
 * 交给扩展插件的一个人按日期的排班
 */
public class RosterExtMapImpl implements RosterExtMap {
    private final Map<LocalDate, Roster> rosterSpecMap;

    public RosterExtMapImpl(Map<LocalDate, Roster> rosterSpecMap) {
        this.rosterSpecMap = rosterSpecMap;
    }

    /** 该日期的排班视图, 当日没有排班时为null */
    @Override
    public RosterExt getByDate(LocalDate date) {
        Roster roster = rosterSpecMap.get(date);
        // A new view is made on every call, and the map is kept by reference rather than copied,
        // so later changes to it are visible here.
        return roster == null ? null : new RosterView(roster);
    }

    /**
     * Static nested class, so each view refers only to its own Roster and not to the enclosing
     * map.
     */
    private static class RosterView implements RosterExt {
        private final Roster roster;

        RosterView(Roster roster) {
            this.roster = roster;
        }

        @Override
        public String getShiftNumber() {
            return roster.getShiftSpec().getNumber();
        }

        @Override
        public boolean isOff() {
            return roster.getShiftSpec().isOff();
        }
    }
}
