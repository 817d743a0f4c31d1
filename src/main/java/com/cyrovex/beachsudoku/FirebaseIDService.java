/*
 * When the instance ID token is refreshed, logs the event, initializes the default FirebaseApp for
 * this context and requests the current token without using it.
 */
package com.cyrovex.beachsudoku;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Log.v("FirebaseIDService", "NOW");
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getToken();
    }

}
