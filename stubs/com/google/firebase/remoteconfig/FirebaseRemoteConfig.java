// Stand-in for Firebase Remote Config (not rebuilt here). There is no config server, so a fetch
// completes unsuccessfully and the XML defaults stay in force.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private int defaultsXmlRes;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Returns void here; the real call returns a Task.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    public void setDefaultsAsync(int xmlRes) {
        defaultsXmlRes = xmlRes;
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Boolean> result = new Task<>();
        result.complete(false);   // no server to fetch from: nothing new is activated
        return result;
    }
}
