package org.litepal.crud;

import java.util.List;

/*
 * Stand-in for LitePal 1.x's ClusterQuery (org.litepal.crud, not served by any registry here): a query
 * begun with DataSupport.where or DataSupport.order, run by find.
 */
public class ClusterQuery {

    String where;
    String[] whereArgs;
    String orderBy;

    ClusterQuery() {
    }

    // The rows of the model's table that match, in the order asked for (else in the order saved).
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, where, whereArgs, orderBy);
    }
}
