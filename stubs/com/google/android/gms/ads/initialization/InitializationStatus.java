// Stand-in for the Google Mobile Ads SDK's initialisation status (not rebuilt here); the app reads
// nothing from it, it only marks that MobileAds.initialize finished.
package com.google.android.gms.ads.initialization;

/**
 * An interface in the SDK; a class here.
 */
public class InitializationStatus {
}
