/*
 * Stand-in for AdMob, which no registry here serves (see README): only the class that keys
 * AdMob's network extras in an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
