package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's availability listener (ad service, not served).
 */
public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
