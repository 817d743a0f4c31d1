// Stand-in for the Play Games sign-in helper (BaseGameUtils' GameHelper): no account and no games
// service are here, so every sign-in attempt ends in onSignInFailed(). Only a test's own call,
// signInForTest(), signs in; what is then sent through Games can be read back from GamesClient.
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import android.content.Intent;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GameHelperListener listener;
    private final GamesClient client = new GamesClient();
    private int maxAutoSignInAttempts = 3;
    private int autoSignInAttempts = 0;

    public GameHelper(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    /** Signs in automatically while attempts remain. */
    public void onStart() {
        // Each onStart here uses one attempt, counted only in memory; the real helper counts
        // cancelled sign-ins in preferences.
        if (autoSignInAttempts < maxAutoSignInAttempts) {
            autoSignInAttempts++;
            connect();
        }
    }

    public void onStop() {
        client.disconnect();
    }

    /** No sign-in screen is ever started here, so no result belongs to the helper. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void beginUserInitiatedSignIn() {
        connect();
    }

    public void signOut() {
        // The real signOut also stops sign-in on start; here later onStart calls still try.
        client.disconnect();
    }

    /** For tests only: signs in as if an account had accepted. */
    public void signInForTest() {
        client.connected = true;
        notifyListener();
    }

    private void connect() {
        client.connect();
        notifyListener();
    }

    private void notifyListener() {
        if (client.isConnected()) listener.onSignInSucceeded();
        else listener.onSignInFailed();
    }

    /** The client of the games service; it connects only through signInForTest(). */
    public static class GamesClient extends GoogleApiClient {
        boolean connected;
        /** Scores sent to each leaderboard, in order. */
        public final Map<String, List<Long>> scores = new LinkedHashMap<>();
        /** Achievements unlocked. */
        public final Set<String> achievements = new LinkedHashSet<>();
        /**
         * Callbacks are only stored, never called; a real client calls them on connect or failure.
         */
        private final Set<Object> callbacks = new HashSet<>();

        private ConnectionResult result() {
            return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
        }

        @Override public void connect() { /* no games service: nothing to connect to */ }
        @Override public ConnectionResult blockingConnect() { connect(); return result(); }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return blockingConnect(); }
        @Override public void disconnect() { connected = false; }
        @Override public void reconnect() { disconnect(); connect(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() {
            reconnect();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public boolean hasConnectedApi(Api<?> api) { return false; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return result(); }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return callbacks.contains(c); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { callbacks.add(l); }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return callbacks.contains(l); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { callbacks.remove(l); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.println(prefix + "connected=" + connected);
        }
    }
}
