/*
 * Keeps a process-wide in-memory list of links, loaded from Realm storage once, when getInstance
 * is first called. Each updateLink overload finds a link by address, changes one field and writes
 * the whole link back through RealmHelper, while addLink and removeLink change only the in-memory
 * list. getOraLinks hands out a new list, so callers cannot change this one, though the Link
 * objects inside are shared.
 */
package com.caltara.ora.link;

import com.annimon.stream.Stream;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.models.link.LinkConfiguration;
import com.caltara.ora.models.link.LinkFirmwareVersion;
import com.caltara.ora.models.link.LinkState;
import com.caltara.ora.utils.RealmHelper;

import java.util.ArrayList;
import java.util.List;

public class OraLinks {
	private static OraLinks instance;

	private List<Link> oraLinks;

	private OraLinks() {
		oraLinks = RealmHelper.getAllLinks();
	}

	public static OraLinks getInstance() {
		if (instance == null) instance = new OraLinks();
		return instance;
	}

	public void addLink(Link link) {
		oraLinks.add(link);
	}

	public void updateLink(String address, LinkState state) {
		Link link = getLink(address);
		link.setState(state);
		// The motion time is stamped with the current wall-clock time only when the new state
		// reports motion, so it keeps the last moment motion was seen.
		if (state.isInMotion()) link.setLastMotionTime(System.currentTimeMillis());
		RealmHelper.addOrUpdateLink(link);
	}

	public void updateLink(String address, LinkConfiguration config) {
		Link link = getLink(address);
		link.setConfig(config);
		RealmHelper.addOrUpdateLink(link);
	}

	public void updateLink(String address, int batteryLevel) {
		Link link = getLink(address);
		link.setBatteryLevel(batteryLevel);
		RealmHelper.addOrUpdateLink(link);
	}

	public void updateLink(String address, long lastTime) {
		Link link = getLink(address);
		link.setLastConnectionTime(lastTime);
		RealmHelper.addOrUpdateLink(link);
	}

	public void updateLink(String address, LinkFirmwareVersion firmwareVersion) {
		Link link = getLink(address);
		link.setFirmwareVersion(firmwareVersion);
		RealmHelper.addOrUpdateLink(link);
	}

	public void updateLinkFromServer(String address, boolean updateAvailable, String firmwareVersion) {
		Link link = getLink(address);
		// The available firmware version is set only when the server offers an update, but motion
		// samples are reset on every server reply.
		if (updateAvailable) link.setAvailableFirmwareVersion(LinkFirmwareVersion.getVersion(firmwareVersion));
		link.resetMotionSamples();
		RealmHelper.addOrUpdateLink(link);
	}

	public boolean linkHasFirmwareVersion(String address) {
		return getLink(address).getFirmwareVersion() != null;
	}

	public void removeLink(String address) {
		oraLinks.remove(getLink(address));
	}

	/**
	 * Returns the first link whose address matches exactly, or null when none does; the methods
	 * above use the result directly, so the address must already be in the list.
	 */
	private Link getLink(String address) {
		return Stream.of(oraLinks)
				.filter(link -> link.getAddress().equals(address))
				.findFirst()
				.orElse(null);
	}

	public List<Link> getOraLinks() {
		return new ArrayList<>(oraLinks);
	}
}
