/*
 * Declares get/set pairs for a loved one's stored fields: a String id, name, email and phone
 * number, plus a boolean notification flag.
 */
package io.realm;

public interface RealmLovedOneRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public boolean realmGet$notificationEnabled();
    public void realmSet$notificationEnabled(boolean value);
}
