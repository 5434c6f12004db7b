// Stand-in for the FirebaseUI Auth sign-in result: a cancelled sign-in has none, a signed-in one carries the phone number.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_PHONE_NUMBER = "phone_number";
    private final String phoneNumber;

    private IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : new IdpResponse(data.getStringExtra(EXTRA_PHONE_NUMBER));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Always null, unlike FirebaseUI on failure.
     */
    public Exception getError() {
        return null;
    }
}
