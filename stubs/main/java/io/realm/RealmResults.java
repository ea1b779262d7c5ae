// Stand-in for Realm (io.realm): a query's result list.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final List<RealmObject> store;

    RealmResults(List<RealmObject> store, List<E> results) {
        super(results);
        this.store = store;
    }

    /**
     * Needs no transaction here, while Realm throws outside one.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        store.removeAll(this);
        clear();
        return any;
    }
}
