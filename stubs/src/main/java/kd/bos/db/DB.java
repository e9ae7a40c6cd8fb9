/* Stand-in for the platform's database access (can't be had): ids for rows of a table, from the id service. */
package kd.bos.db;

import kd.bos.id.IDService;

public class DB {
    private DB() {
    }

    public static long genLongId(String tableName) {
        return IDService.get().genLongId();
    }

    public static long[] genLongIds(String tableName, int count) {
        return IDService.get().genLongIds(count);
    }
}
