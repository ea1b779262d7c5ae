/*
 * Declares get/set pairs for a message's stored fields, where the actor pair refers to a
 * RealmLovedOne object instead of holding a plain value.
 */
package io.realm;

import com.caltara.ora.models.realm.RealmLovedOne;

public interface RealmOraMessageRealmProxyInterface {
    public int realmGet$type();
    public void realmSet$type(int value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public String realmGet$message();
    public void realmSet$message(String value);
    /**
     * Returns the linked RealmLovedOne object itself, not an id String like relatedUserId.
     */
    public RealmLovedOne realmGet$actor();
    public void realmSet$actor(RealmLovedOne value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public String realmGet$relatedUserId();
    public void realmSet$relatedUserId(String value);
}
