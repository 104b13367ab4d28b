package com.vungle.publisher;

/**
 * Stand-in for Vungle's ad orientation (ad service, not served).
 */
public enum Orientation {
	autoRotate, matchVideo
}
