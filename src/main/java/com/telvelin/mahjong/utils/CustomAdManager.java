/*
 * Rate-limits custom ads with a static deadline, like AdManager but using CUSTOM_ADS_INTERVAL
 * seconds.
 */
package com.telvelin.mahjong.utils;

public class CustomAdManager {

	private static long timeoutTime = 0;
	
	public boolean adAvailable() {
		long now = System.currentTimeMillis();
		if (now >= timeoutTime) {
			timeoutTime = now + (Settings.CUSTOM_ADS_INTERVAL * 1000);
			return true;
		}
		return false;
	}
	
}
