package com.jirbo.adcolony;

/**
 * Stand-in for an AdColony ad (ad service, not served): the zone it plays in.
 */
public class AdColonyAd {
	final String mZoneId;

	AdColonyAd(String zoneId) {
		mZoneId = zoneId;
	}

	public String getZoneID() {
		return mZoneId;
	}
}
