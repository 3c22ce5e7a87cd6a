// Stand-in for Firebase Remote Config's settings object (not rebuilt here): the minimum time
// between two fetches, in seconds.
package settings;

public class FetchSettings {
    final long minimumFetchIntervalSeconds;

    private FetchSettings(long seconds) {
        minimumFetchIntervalSeconds = seconds;
    }

    public static class Builder {
        private long seconds = 12 * 3600L;

        public Builder setMinimumFetchInterval(long seconds) {
            this.seconds = seconds;
            return this;
        }

        public FetchSettings build() {
            return new FetchSettings(seconds);
        }
    }
}
