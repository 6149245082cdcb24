/*
 * Stand-in for the device's package manager in its answer to a free-storage request: Robolectric's
 * own shadow leaves the observer uncalled, while a device calls it once it has freed what it
 * could. Registered as a shadow in robolectric.properties.
 */
package device;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class FreeStorageShadow extends ShadowApplicationPackageManager {
    @Implementation
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        if (observer == null)
            return;
        try {
            observer.onRemoveCompleted(null, true);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
