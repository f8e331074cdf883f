// Stand-in for Firebase Remote Config: there is no config server here. fetch() hands back a
// completed Task of the real play-services-tasks library, and activateFetched() activates it.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();
    private boolean fetched;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        info.settings = settings;
    }

    /**
     * Empty: the defaults resource is never read, unlike Firebase.
     */
    public void setDefaults(int resourceId) {
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    /**
     * Completes at once; the cache expiration is ignored.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = true;
        return Tasks.forResult(null);
    }

    /** Returns true when a fetched config was waiting, as the real one does. */
    public boolean activateFetched() {
        boolean activated = fetched;
        fetched = false;
        return activated;
    }
}
