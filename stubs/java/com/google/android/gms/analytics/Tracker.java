// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker, which is not on these
// registries. trc.common.utility.TRCGoogleAnalytics and UserDB only declare this type; it sends nothing.
package com.google.android.gms.analytics;

/**
 * Empty here, unlike Play services' Tracker, which has send and set.
 */
public class Tracker {
}
