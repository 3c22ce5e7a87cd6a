// Stand-in for Firebase Remote Config's settings object (not rebuilt here): the minimum time
// between two fetches, in seconds.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    final long minimumFetchIntervalSeconds;

    private FirebaseRemoteConfigSettings(long seconds) {
        minimumFetchIntervalSeconds = seconds;
    }

    public static class Builder {
        private long seconds = 12 * 3600L;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.seconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(seconds);
        }
    }
}
