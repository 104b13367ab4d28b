/*
 * Reads device facts straight from the platform on every call, with no caching; only getWlanMac
 * and getAndroidID need a Context.
 */
package com.android.third;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceInfo {

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * The first IPv4 address of the device that is not a loopback one, or "".
	 */
	public static String getIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv6 and loopback addresses are skipped, and interfaces are taken in the
					// order the platform lists them.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getWlanMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// Yields "" when the app has no Wi-Fi service or no connection info.
		return info == null ? "" : info.getMacAddress();
	}

	public static String getAndroidID(Context context) {
		// Can be null; Native2AsciiUtils.getDeviceIdM falls back to a random id in that case.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
