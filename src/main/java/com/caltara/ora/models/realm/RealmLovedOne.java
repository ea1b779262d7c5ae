/*
 * Copies a LovedOne's id, phone number, name, email and notification flag into a Realm row keyed
 * by id, with getters that read through realmGet$ so a managed proxy returns database values.
 * RealmOraMessage builds one of these for each message's actor.
 */
package com.caltara.ora.models.realm;

import com.caltara.ora.models.LovedOne;

import io.realm.RealmLovedOneRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RealmLovedOne extends RealmObject implements RealmLovedOneRealmProxyInterface {
    /**
     * Realm's primary key: rows with the same id are one record.
     */
    @PrimaryKey
    private String id;
    private String phoneNumber;
    private String name;
    private String email;
    private boolean notificationEnabled;

    /**
     * Public no-argument constructor that Realm uses to create objects; context injection happens
     * only for the proxy subclass.
     */
    public RealmLovedOne() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * lovedOne must be non-null; fields are copied as given, including null strings, and the
     * notification flag comes from hasNotificationsEnabled.
     */
    public RealmLovedOne(LovedOne lovedOne) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(lovedOne.getId());
        realmSet$phoneNumber(lovedOne.getPhoneNumber());
        realmSet$name(lovedOne.getName());
        realmSet$email(lovedOne.getEmail());
        realmSet$notificationEnabled(lovedOne.hasNotificationsEnabled());
    }

    public String getId() {
        return realmGet$id();
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getEmail() {
        return realmGet$email();
    }

    public boolean isNotificationEnabled() {
        return realmGet$notificationEnabled();
    }

    /**
     * Accessors the managed proxy overrides; in an unmanaged instance they touch the fields
     * directly.
     */
    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$notificationEnabled() {
        return notificationEnabled;
    }

    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$notificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
