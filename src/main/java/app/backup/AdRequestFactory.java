package app.backup;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import gmin.app.flashsms.free.R;

/**
 * Each request is built fresh, so a consent change applies to the next banner.
 */
public class AdRequestFactory {
    /**
     * Builds the banner's ad request. Without a stored consent to personalised ads the request
     * asks for non-personalised ads ("npa" = "1").
     */
    public AdRequest create(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // A missing preference counts as no consent, so by default the request asks for
        // non-personalised ads.
        boolean personalised = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.appShPref_admobcns_eu), false);
        if (!personalised) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(extras);
        }
        return builder.build();
    }
}
