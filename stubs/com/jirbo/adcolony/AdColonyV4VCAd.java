package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's rewarded (V4VC) video ad (ad service, not served). Showing it in an
 * active zone plays it to the end: started, the reward, then the attempt finished.
 */
public class AdColonyV4VCAd extends AdColonyAd {
	/** What one watched video rewards. */
	static final int REWARD_AMOUNT = 1;

	private AdColonyAdListener mListener;

	public AdColonyV4VCAd(String zoneId) {
		super(zoneId);
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Runs every callback at once, where AdColony reports them as its video plays.
	 */
	public void show() {
		if (!"active".equals(AdColony.statusForZone(mZoneId))) {
			return;
		}
		mListener.onAdColonyAdStarted(this);
		AdColonyV4VCReward reward = new AdColonyV4VCReward(true, REWARD_AMOUNT);
		for (AdColonyV4VCListener listener : AdColony.sV4VCListeners) {
			listener.onAdColonyV4VCReward(reward);
		}
		mListener.onAdColonyAdAttemptFinished(this);
	}
}
