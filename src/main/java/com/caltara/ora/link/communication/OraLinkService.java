/*
 * Foreground service that keeps a GATT connection open to each stored link while the user is
 * logged in with an active subscription, and stops itself otherwise. Connections live in a map
 * keyed by Link: connectToLink adds one only when the link has none, and reconnectToLink and
 * removeLink close an entry before dropping it. Two timers, started once per service instance,
 * walk the map: every 30 minutes each link's connection, battery and configuration are broadcast
 * to receivers, and every 10 minutes each link's status is sent to the server. Bound clients reach
 * the instance through LocalBinder.
 */
package com.caltara.ora.link.communication;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.annimon.stream.Stream;
import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.link.communication.receivers.LinkReceiverUtils;
import com.caltara.ora.link.communication.receivers.LowBatteryBroadcastReceiver;
import com.caltara.ora.link.communication.receivers.UnconfiguredBroadcastReceiver;
import com.caltara.ora.link.communication.receivers.UnconnectedBroadcastReceiver;
import com.caltara.ora.link.configuration.LinkFactoryResetter;
import com.caltara.ora.link.gatt.FactoryResetGattCallback;
import com.caltara.ora.link.gatt.LinkCycleGattCallback;
import com.caltara.ora.link.tasks.ConnectToLinkTask;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.UpdateLinkStatusRequest;
import com.caltara.ora.utils.RealmHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class OraLinkService extends Service {
	/**
	 * Holds the two timer subscriptions; a size of zero is how onStartCommand tells that the
	 * timers are not running yet.
	 */
	CompositeDisposable compositeDisposable;
	private final IBinder binder = new LocalBinder();
	/**
	 * Keyed by Link, so lookups depend on Link equality; a link missing from the map gets a new
	 * connection on the next start command.
	 */
	private Map<Link, LinkConnection> linkConnections;

	public OraLinkService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		linkConnections = new HashMap<>();
		compositeDisposable = new CompositeDisposable();
		startForeground(OraConsts.NOTIFICATION_ID_ORA_SERVICE, getForegroundNotification());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
		public OraLinkService getService() {
			return OraLinkService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Timber.tag("ora_service").d("on start OraLinkService");
		// Each start command retries every stored link, and connectToLink skips links already in
		// the map, so repeated starts open no duplicate connections.
		if (User.getUser().isLoggedIn() && User.getUser().hasActiveSubscription()) {
			Stream.of(OraLinks.getInstance().getOraLinks())
					.forEach(this::connectToLink);
			// Timers start only when there is at least one link and no timers are running, so a
			// second start command adds no duplicate intervals.
			if (!OraLinks.getInstance().getOraLinks().isEmpty() &&
					compositeDisposable.size() == 0) {
				startTimers();
			}
		} else stopSelf();
		// START_STICKY asks the system to recreate the service after it is killed, which runs the
		// login and subscription check again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Timber.tag("ora_service").d("on destroy OraLinkService");
		super.onDestroy();
		// Closes every open GATT connection, then empties the map and disposes both timers.
		Stream.of(linkConnections.values())
				.forEach(LinkConnection::closeConnection);
		linkConnections.clear();
		compositeDisposable.dispose();
	}

	/**
	 * A factory reset uses its own connection that is never put in the map, so removeLink and
	 * onDestroy do not close it.
	 */
	public void factoryReset(LinkFactoryResetter resetter, Link link) {
		FactoryResetGattCallback callback = new FactoryResetGattCallback(resetter);
		ConnectToLinkTask task = new ConnectToLinkTask(link.getAddress(), callback);
		task.connect();
	}

	public void cancelEmergency() {
		Stream.of(linkConnections.values()).forEach(LinkConnection::cancelEmergency);
	}

	public void removeLink(String address) {
		// Finds the map key by address; get() fails when no connected link has that address, so
		// call this only for a link the service has connected.
		Link link = Stream.of(linkConnections.keySet())
				.filter(connectedLink -> connectedLink.getAddress().equals(address))
				.findFirst()
				.get();
		linkConnections.get(link).closeConnection();
		linkConnections.remove(link);
		// The link is then dropped from storage, the in-memory list and the receivers, and local
		// listeners are told the link list changed.
		RealmHelper.removeLink(address);
		OraLinks.getInstance().removeLink(address);
		LinkReceiverUtils.removeLinkFromReceivers(address);
		LocalBroadcastManager.getInstance(this).sendBroadcast(OraConsts.INTENT_LINKS_CHANGED);
	}

	public void reconnectToLink(Link link) {
		Timber.tag("ora_reconnect").d("in reconnectToLink");
		if (linkConnections.containsKey(link)) {
			linkConnections.get(link).closeConnection();
			linkConnections.remove(link);
		}
		connectToLink(link);
	}

	private void connectToLink(Link link) {
		if (!linkConnections.containsKey(link)) {
			LinkCycleGattCallback callback = new LinkCycleGattCallback();
			ConnectToLinkTask task = new ConnectToLinkTask(link.getAddress(), callback);
			// The gatt returned by connect is stored with its callback, so closeConnection can
			// later hand it back to that callback.
			BluetoothGatt gatt = task.connect();
			LinkConnection linkConnection = new LinkConnection(callback, gatt);
			linkConnections.put(link, linkConnection);
		}
	}

	private void checkStatus(Link link) {
		checkConnection(link);
		checkBattery(link);
		checkConfiguration(link);
	}

	private void checkConnection(Link link) {
		Intent intent = new Intent(this, UnconnectedBroadcastReceiver.class);
		intent.putExtra(UnconnectedBroadcastReceiver.EXTRA_LINK_ADDRESS, link.getAddress());
		// A disconnected link also sends the local links-changed broadcast so listeners refresh;
		// either way the receiver gets the address with a connected or disconnected action.
		if (!link.isConnected()) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(OraConsts.INTENT_LINKS_CHANGED);
			intent.setAction(UnconnectedBroadcastReceiver.ACTION_LINK_DISCONNECTED);
		} else {
			intent.setAction(UnconnectedBroadcastReceiver.ACTION_LINK_CONNECTED);
		}
		sendBroadcast(intent);
	}

	private void checkBattery(Link link) {
		Intent intent = new Intent(this, LowBatteryBroadcastReceiver.class);
		intent.putExtra(LowBatteryBroadcastReceiver.EXTRA_LINK_ADDRESS, link.getAddress());
		// A disconnected link always gets BATTERY_OK whatever its stored level; LOW is sent only
		// for a connected link below the threshold.
		if (link.getBatteryLevel() < OraConsts.LINK_BATTERY_LOW && link.isConnected()) {
			intent.setAction(LowBatteryBroadcastReceiver.ACTION_LINK_BATTERY_LOW);
		} else {
			intent.setAction(LowBatteryBroadcastReceiver.ACTION_LINK_BATTERY_OK);
		}
		sendBroadcast(intent);
	}

	private void checkConfiguration(Link link) {
		// A link with no state yet gets no configuration broadcast at all.
		if (link.getState() != null) {
			Intent intent = new Intent(this, UnconfiguredBroadcastReceiver.class);
			intent.putExtra(UnconfiguredBroadcastReceiver.EXTRA_LINK_ADDRESS, link.getAddress());
			if (link.getState().isConfigured()) {
				intent.setAction(UnconfiguredBroadcastReceiver.ACTION_LINK_CONFIGURED);
			} else {
				intent.setAction(UnconfiguredBroadcastReceiver.ACTION_LINK_UNCONFIGURED);
			}
			sendBroadcast(intent);
		}
	}

	private void reportToServer(Link link) {
		new UpdateLinkStatusRequest(User.getUser().getId(), link, new UpdateLinkStatusCallback(link), new RequestTag()).execute();
	}

	private void startTimers() {
		// Intervals tick on the io scheduler but the handlers run on the main thread, where the
		// map is used; the first tick comes one full period after start, and an error is printed
		// and ends that interval.
		compositeDisposable.add(
				Observable.interval(30, TimeUnit.MINUTES)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(aLong -> checkLinksStatus(), Throwable::printStackTrace)
		);
		compositeDisposable.add(
				Observable.interval(10, TimeUnit.MINUTES)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(aLong -> reportStatusesToServer(), Throwable::printStackTrace)
		);
	}

	private void reportStatusesToServer() {
		// Only links present in the connection map are reported, not every stored link.
		Stream.of(linkConnections.keySet()).forEach(this::reportToServer);
	}

	private void checkLinksStatus() {
		Stream.of(linkConnections.keySet()).forEach(this::checkStatus);
	}

	private Notification getForegroundNotification() {
		return new NotificationCompat.Builder(this, OraConsts.NOTIFICATION_CHANNEL_ID)
				.setContentTitle(getString(R.string.link_running))
				.setSmallIcon(R.mipmap.ic_notifs)
				.setContentIntent(OraApplication.getInstance().getOpenAppPendingIntent())
				.build();
	}
}
