// Stand-in for Realm (io.realm): the stand-in stores plain objects, so no model is ever a proxy.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
