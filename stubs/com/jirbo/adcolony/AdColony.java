package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK (ad service, not served): the zones given to configure are
 * "active", every other zone is "invalid"; a V4VC ad that is shown rewards its V4VC listeners.
 */
public class AdColony {
	private static final Set<String> sZones = new HashSet<String>();
	static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		sZones.clear();
		sZones.addAll(Arrays.asList(zoneIds));
		sV4VCListeners.clear();
	}

	public static String statusForZone(String zoneId) {
		return sZones.contains(zoneId) ? "active" : "invalid";
	}

	/**
	 * Never called back, where AdColony reports each zone's changes in ad availability.
	 */
	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sV4VCListeners.add(listener);
	}

	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}
