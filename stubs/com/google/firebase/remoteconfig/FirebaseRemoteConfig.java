// Stand-in for Firebase Remote Config (not rebuilt here). s() = setConfigSettingsAsync,
// u() = setDefaultsAsync(xml), i() = fetchAndActivate. There is no config server, so a fetch
// completes unsuccessfully and the XML defaults stay in force.
package com.google.firebase.remoteconfig;

import settings.FetchSettings;
import tasks.AsyncResult;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private FetchSettings settings = new FetchSettings.Builder().build();
    private int defaultsXmlRes;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void s(FetchSettings fetchSettings) {
        settings = fetchSettings;
    }

    public void u(int xmlRes) {
        defaultsXmlRes = xmlRes;
    }

    public AsyncResult<Boolean> i() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        result.complete(false);   // no server to fetch from: nothing new is activated
        return result;
    }
}
