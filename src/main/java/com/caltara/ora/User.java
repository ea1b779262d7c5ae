/*
 * Holds the signed-in account as a lazily created singleton whose fields are loaded from
 * SharedPrefs and written back on each change. login copies a User built elsewhere into the
 * singleton and persists it. logout removes the stored keys and drops the singleton, so the next
 * getUser call rebuilds it from the cleared preferences. A user counts as logged in only when both
 * the ID and the phone number are non-empty.
 */
package com.caltara.ora;

import android.text.TextUtils;

import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.UserTag;
import com.caltara.ora.utils.SharedPrefs;

public class User {

	private String id;

	private String name;

	private String phoneNumber;

	private String email;

	private String deviceId;

	private String jwtToken;

	private static User user;

	private UserTag tag;

	private SubscriptionStatus subscriptionStatus;

	public static User getUser() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	/**
	 * Missing keys give empty strings, with three exceptions: email stays null, the tag defaults
	 * to LOVED_ONE, and the subscription is looked up from -1.
	 */
	public User() {
		id = SharedPrefs.getInstance().getString(SharedPrefs.KEY_USER_ID, "");
		name = SharedPrefs.getInstance().getString(SharedPrefs.KEY_NAME, "");
		phoneNumber = SharedPrefs.getInstance().getString(SharedPrefs.KEY_PHONE_NUMBER, "");
		email = SharedPrefs.getInstance().getString(SharedPrefs.KEY_EMAIL, null);
		jwtToken = SharedPrefs.getInstance().getString(SharedPrefs.KEY_JWT_TOKEN, "");
		deviceId = SharedPrefs.getInstance().getString(SharedPrefs.KEY_DEVICE_ID, "");
		tag = UserTag.getTagFromValue(SharedPrefs.getInstance().getString(SharedPrefs.KEY_TAG, UserTag.LOVED_ONE.value));
		subscriptionStatus =
				SubscriptionStatus.getStatus(SharedPrefs.getInstance().getInt(SharedPrefs.KEY_SUBSCRIPTION_STATUS, -1));
	}

	/**
	 * Builds a value that is not saved, for example one passed to login. Nothing is written to
	 * SharedPrefs and the device ID stays null.
	 */
	public User(String id, String name, String email, String phoneNumber, String jwtToken, UserTag tag,
			SubscriptionStatus subscriptionStatus) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.jwtToken = jwtToken;
		this.tag = tag;
		this.subscriptionStatus = subscriptionStatus;
	}

	/**
	 * The device ID is not copied, so the stored one survives a login as another account.
	 */
	public void login(User user) {
		update(user.getId(), user.getName(), user.getPhoneNumber(), user.getEmail());
		jwtToken = user.jwtToken;
		tag = user.tag;
		subscriptionStatus = user.subscriptionStatus;
		SharedPrefs.getInstance().putString(SharedPrefs.KEY_JWT_TOKEN, jwtToken);
		SharedPrefs.getInstance().putString(SharedPrefs.KEY_TAG, tag.value);
		// The subscription is stored as its enum ordinal, or -1 for none, so reordering the
		// SubscriptionStatus constants would change what saved values mean.
		SharedPrefs.getInstance()
				.putInt(SharedPrefs.KEY_SUBSCRIPTION_STATUS, subscriptionStatus == null ? -1 : subscriptionStatus.ordinal());
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(phoneNumber);
	}

	public void update(String userId, String newName, String newPhoneNumber, String newEmail) {
		update(userId, newName, newPhoneNumber);
		// An empty or null email keeps the current one, so this method cannot clear an email.
		if (!TextUtils.isEmpty(newEmail)) {
			email = newEmail;
			SharedPrefs.getInstance().putString(SharedPrefs.KEY_EMAIL, newEmail);
		}
	}

	public void update(String userId, String newName, String newPhoneNumber) {
		// All three values are written unconditionally. An empty ID or phone number makes
		// isLoggedIn false.
		id = userId;
		name = newName;
		phoneNumber = newPhoneNumber;
		SharedPrefs.getInstance().putString(SharedPrefs.KEY_USER_ID, userId);
		SharedPrefs.getInstance().putString(SharedPrefs.KEY_NAME, newName);
		SharedPrefs.getInstance().putString(SharedPrefs.KEY_PHONE_NUMBER, newPhoneNumber);
	}

	public boolean hasUpdated(String newName, String newPhoneNumber, String newEmail) {
		// Email is compared with TextUtils.equals, which accepts null. A stored null email against
		// a new empty string still counts as a change, because null and "" are not equal there.
		return !name.equals(newName)
				|| !phoneNumber.equals(newPhoneNumber)
				|| !TextUtils.equals(email, newEmail);
	}

	/**
	 * The device ID key is not removed, so it outlives logout and is reloaded by the next getUser
	 * call.
	 */
	public void logout() {
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_USER_ID);
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_NAME);
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_PHONE_NUMBER);
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_JWT_TOKEN);
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_EMAIL);
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_TAG);
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_SUBSCRIPTION_STATUS);
		// Only the static reference is cleared; code still holding the old object keeps seeing its
		// old fields.
		user = null;
	}

	public String getId() {
		return id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		SharedPrefs.getInstance().putString(SharedPrefs.KEY_DEVICE_ID, deviceId);
	}

	public void setTag(UserTag tag) {
		this.tag = tag;
		SharedPrefs.getInstance().putString(SharedPrefs.KEY_TAG, tag.value);
	}

	public SubscriptionStatus getSubscriptionStatus() {
		return subscriptionStatus;
	}

	public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
		SharedPrefs.getInstance()
				.putInt(SharedPrefs.KEY_SUBSCRIPTION_STATUS, subscriptionStatus == null ? -1 : subscriptionStatus.ordinal());
		// An active subscription also marks the user as a senior; any other status leaves the tag
		// as it was.
		if (hasActiveSubscription()) {
			setTag(UserTag.SENIOR);
		}
	}

	public String getJwtToken() {
		return jwtToken;
	}

	public boolean hasDeviceId() {
		return !TextUtils.isEmpty(deviceId);
	}

	public void removeDeviceId() {
		// Null rather than empty, which still makes hasDeviceId return false.
		deviceId = null;
		SharedPrefs.getInstance().removeKey(SharedPrefs.KEY_DEVICE_ID);
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public boolean isSenior() {
		return tag == UserTag.SENIOR;
	}

	public boolean hasActiveSubscription() {
		return subscriptionStatus == SubscriptionStatus.ACTIVE;
	}
}
