/*
 * Stores a received message as a Realm row keyed by its timestamp, together with the user it
 * relates to and its type. The action is kept as its serverValue text and the type as its id
 * number, and the actor is converted into a new RealmLovedOne held as a linked object.
 */
package com.caltara.ora.models.realm;

import com.caltara.ora.models.OraMessage;
import com.caltara.ora.models.OraMessageType;

import io.realm.RealmObject;
import io.realm.RealmOraMessageRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RealmOraMessage extends RealmObject implements RealmOraMessageRealmProxyInterface {
    /**
     * These strings match the field names below so Realm queries can filter or sort on them.
     */
    public static final String FIELD_NAME_RELATED_USER_ID = "relatedUserId";
    public static final String FIELD_NAME_TIMESTAMP = "timestamp";
    public static final String FIELD_NAME_TYPE = "type";
    /**
     * The timestamp is the primary key, so two messages with the same timestamp map to one row.
     */
    @PrimaryKey
    private long timestamp;
    private String message;
    private String action;
    private int type;

    private RealmLovedOne actor;
    private String relatedUserId;

    public RealmOraMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * message, its actor and action, and type must all be non-null, since each is dereferenced;
     * relatedUserId is stored unchanged.
     */
    public RealmOraMessage(OraMessage message, String relatedUserId, OraMessageType type) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$timestamp(message.getTimestamp());
        realmSet$message(message.getMessage());
        // Builds a new RealmLovedOne from the actor on each call, with the actor's id as its
        // primary key.
        realmSet$actor(new RealmLovedOne(message.getActor()));
        realmSet$action(message.getAction().serverValue);
        realmSet$relatedUserId(relatedUserId);
        realmSet$type(type.id);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public String getMessage() {
        return realmGet$message();
    }

    public RealmLovedOne getActor() {
        return realmGet$actor();
    }

    public String getAction() {
        return realmGet$action();
    }

    /**
     * Accessors that a managed proxy overrides; type and relatedUserId are readable only through
     * these.
     */
    @Override
    public String realmGet$action() {
        return action;
    }

    @Override
    public RealmLovedOne realmGet$actor() {
        return actor;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public String realmGet$relatedUserId() {
        return relatedUserId;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$action(String action) {
        this.action = action;
    }

    @Override
    public void realmSet$actor(RealmLovedOne actor) {
        this.actor = actor;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$relatedUserId(String relatedUserId) {
        this.relatedUserId = relatedUserId;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
