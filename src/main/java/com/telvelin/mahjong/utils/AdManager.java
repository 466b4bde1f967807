/*
 * Loads AdMob interstitial ads and limits how often one may be shown. The context, the single
 * interstitial and the deadline are static, so every instance shares them and a new instance
 * replaces the ad. The constructor sets up the ad and requests the first load at once. Each
 * request picks personalized or non-personalized ads from the stored consent status. Callers check
 * adAvailable before showing an ad, and call resetTimer when nothing could be shown.
 */
package com.telvelin.mahjong.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
	
	private static Context mContext;
	private static InterstitialAd interstitialAd;
	private static long timeoutTime = 0;
	
	public AdManager(Context c) {
		mContext = c;
		interstitialAd = new InterstitialAd(mContext);
		interstitialAd.setAdUnitId(Settings.ADMOB_INTERSTITIAL_ID);
		requestNewInterstitial();
	}
	
	public void requestNewInterstitial() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
		ConsentStatus consentStatus = consentInformation.getConsentStatus();
		// Any status other than PERSONALIZED, including unknown, takes the non-personalized path.
		if(consentStatus.equals(ConsentStatus.PERSONALIZED)){
			requestNewPersonalizedInterstitial();
		}else{
			requestNewNonPersonalizedInterstitial();
		}
	}
	
	public void requestNewPersonalizedInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	public void requestNewNonPersonalizedInterstitial() {
		// "npa" = "1" asks AdMob for non-personalized ads
		Bundle extras = new Bundle();
		extras.putString("npa", "1");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
		interstitialAd.loadAd(adRequest);
	}
	
	public InterstitialAd getAd() {
		return interstitialAd;
	}
	
	public boolean adAvailable() {
		long now = System.currentTimeMillis();
		// A true result also starts the next interval: with the interval at 40, a true at time t
		// makes every call before t + 40000 ms return false.
		if (now >= timeoutTime) {
			timeoutTime = now + (Settings.INTERSTITIAL_ADS_INTERVAL * 1000);
			return true;
		}
		return false;
	}
	
	public void resetTimer() {
		// Zero is always in the past, so the next adAvailable call returns true.
		timeoutTime = 0;
	}
	
}
