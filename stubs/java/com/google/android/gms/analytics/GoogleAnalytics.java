// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics, which is not on
// these registries. trc.common.utility.TRCGoogleAnalytics only declares a field of this type; it sends
// nothing.
package com.google.android.gms.analytics;

/**
 * Empty here, unlike Play services, which has getInstance and newTracker.
 */
public class GoogleAnalytics {
}
