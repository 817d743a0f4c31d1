package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of the activities that use the games service: it owns the sign-in helper and hands it the
 * lifecycle. Subclasses hear the outcome in onSignInFailed() and onSignInSucceeded().
 */
public abstract class ActivityBase extends Activity implements GameHelper.GameHelperListener {

    private GameHelper gameHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onStart, so every later lifecycle call finds the helper.
        gameHelper = new GameHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        gameHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gameHelper.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the helper after the activity's own handling.
        gameHelper.onActivityResult(requestCode, resultCode, data);
    }

    public GameHelper getGameHelper() {
        return gameHelper;
    }

    public GoogleApiClient getApiClient() {
        return gameHelper.getApiClient();
    }

    public boolean isSignedIn() {
        return gameHelper.isSignedIn();
    }

    /**
     * Started by the user; the outcome arrives in onSignInSucceeded or onSignInFailed.
     */
    public void signIn() {
        gameHelper.beginUserInitiatedSignIn();
    }

    public void signOut() {
        gameHelper.signOut();
    }
}
