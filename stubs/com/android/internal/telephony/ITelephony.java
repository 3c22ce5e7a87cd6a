// Stand-in for the platform's internal com.android.internal.telephony.ITelephony (hidden API,
// not in android-all 35 with these members). IncomingCallListener reaches it through reflection
// on TelephonyManager.getITelephony() and calls it only below API 28.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();

    void silenceRinger();
}
