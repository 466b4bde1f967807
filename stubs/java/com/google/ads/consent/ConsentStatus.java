/*
 * Stand-in for Google's consent SDK, which no registry here serves (see README).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
