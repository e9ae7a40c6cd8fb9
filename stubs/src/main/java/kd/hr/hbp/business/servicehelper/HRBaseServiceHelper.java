/* Stand-in for the platform's HR data helper (can't be had): reads and writes the rows of one entity number in the
   in-memory store (kd.bos.servicehelper.DataStore). */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] query(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null, 0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return DataStore.query(entityName, selectFields, filters, orderBy, top, false);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, selectFields, filters, null, 0, true);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = DataStore.load(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[] {filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return DataStore.loadSingle(entityName, pk);
    }

    public Object saveOne(DynamicObject row) {
        DataStore.save(entityName, Arrays.asList(row));
        return row.getPkValue();
    }

    public Object[] save(DynamicObject[] rows) {
        DataStore.save(entityName, Arrays.asList(rows));
        return Arrays.stream(rows).map(DynamicObject::getPkValue).toArray();
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public void delete(Object[] pks) {
        DataStore.delete(entityName, pks);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.deleteByFilter(entityName, filters);
    }
}
