// Stand-in for Google's User Messaging Platform (UMP) consent SDK (not served): consent is not required here, so no form is shown.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
