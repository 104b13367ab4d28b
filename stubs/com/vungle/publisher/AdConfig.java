package com.vungle.publisher;

/**
 * Stand-in for Vungle's per-play ad settings (ad service, not served). The stand-in's video plays
 * the same whatever is set here.
 */
public class AdConfig {
	public void setOrientation(Orientation orientation) {
	}

	public void setSoundEnabled(boolean soundEnabled) {
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {
	}

	public void setPlacement(String placement) {
	}
}
