// Stand-in for the Google consent SDK's ConsentFormListener (not rebuilt here).
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
    void onConsentFormError(String errorDescription);
    void onConsentFormLoaded();
    void onConsentFormOpened();
}
