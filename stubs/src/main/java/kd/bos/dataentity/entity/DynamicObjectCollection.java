/* Stand-in for the platform's row collection (can't be had): a plain list of rows (an entry, or a query result). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
}
