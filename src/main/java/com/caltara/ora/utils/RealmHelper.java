/*
 * Stores links and messages in the default Realm and reads them back as plain model objects. Each
 * method opens its own Realm instance and closes it before returning, so results are first copied
 * into Link or OraMessage, since managed Realm objects cannot be used once their instance is
 * closed. Writes use copyToRealmOrUpdate, so an object whose primary key already exists replaces
 * the stored row instead of adding a duplicate.
 */
package com.caltara.ora.utils;

import com.caltara.ora.models.OraMessage;
import com.caltara.ora.models.OraMessageType;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.models.realm.RealmLink;
import com.caltara.ora.models.realm.RealmOraMessage;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class RealmHelper {

    public static void addOrUpdateLink(Link link) {
        Realm realm = Realm.getDefaultInstance();

        RealmLink realmLink = new RealmLink(link);

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmLink);
        realm.commitTransaction();

        realm.close();
    }

    public static void removeLink(String address) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        // Deletes every row with this address; if none match, the transaction commits with no
        // change.
        RealmResults<RealmLink> results = realm.where(RealmLink.class).equalTo(RealmLink.FIELD_NAME_ADDRESS, address).findAll();
        results.deleteAllFromRealm();
        realm.commitTransaction();

        realm.close();
    }

    public static List<Link> getAllLinks() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmLink> results = realm.where(RealmLink.class).findAll();
        List<Link> links = new ArrayList<>();
        for (RealmLink realmLink : results) {
            links.add(new Link(realmLink));
        }

        realm.close();
        return links;
    }

    public static void addMessages(List<OraMessage> messages, String relatedUserId, OraMessageType type) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        // All messages go in one transaction, so the batch is committed together; an empty list
        // commits nothing.
        for (OraMessage message : messages) {
            RealmOraMessage realmMessage = new RealmOraMessage(message, relatedUserId, type);
            realm.copyToRealmOrUpdate(realmMessage);
        }
        realm.commitTransaction();

        realm.close();
    }

    public static ArrayList<OraMessage> getAllMessages(String subscriberUid, OraMessageType messageType) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmOraMessage> results = realm.where(RealmOraMessage.class)
            .equalTo(RealmOraMessage.FIELD_NAME_RELATED_USER_ID, subscriberUid)
            .equalTo(RealmOraMessage.FIELD_NAME_TYPE, messageType.id)
            .findAllSorted(RealmOraMessage.FIELD_NAME_TIMESTAMP, Sort.DESCENDING);
        ArrayList<OraMessage> messages = new ArrayList<>();
        for (RealmOraMessage realmMessage : results) {
            messages.add(new OraMessage(realmMessage));
        }

        realm.close();
        return messages;
    }
}
