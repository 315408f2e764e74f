/*
 * Drives the splash screen under Robolectric down its two start-up paths, chosen by whether the
 * shadowed KeyguardManager reports a secure device. With a screen lock the splash requests
 * permissions. Feeding back an all-granted result makes it start HomeActivity and finish, and the
 * captured intent is then used to build the home screen. Without a lock it shows the dialog tagged
 * gdpr_dialog and requests no permissions; that dialog's settings button opens system settings and
 * its cancel button finishes the splash.
 */
package it.evviria.adaptica.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import it.evviria.adaptica.home.views.HomeActivity;
import it.evviria.adaptica.home.views.SplashScreenActivity;
import it.evviria.adaptica.measurement.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Sets the keyguard's secure flag before building the activity, because setup() runs create,
     * start, resume and visible, so the splash has already chosen its path when the controller is
     * returned.
     */
    private ActivityController<SplashScreenActivity> launch(boolean screenLock) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(screenLock);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    @Test
    public void withScreenLockSplashAsksPermissionsThenOpensHome() {
        SplashScreenActivity splash = launch(true).get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // One grant code per requested permission, so the two result arrays match in length
        // whatever the splash asks for.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric only records the request, so the result is delivered by calling the callback
        // directly.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building home from the captured intent passes on whatever extras the splash put in it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertNotNull(home.findViewById(R.id.cv_measure));
    }

    @Test
    public void withoutScreenLockGdprDialogShowsAndItsButtonsWork() {
        SplashScreenActivity splash = launch(false).get();
        // Runs pending main-looper work so the dialog fragment's transaction has been committed
        // before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment gdpr = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("gdpr_dialog");
        assertNotNull(gdpr);
        assertTrue(gdpr.getDialog().isShowing());
        assertEquals(null, shadowOf(splash).getLastRequestedPermission());

        gdpr.requireView().findViewById(R.id.bt_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // A fresh splash is launched so the cancel button is checked on a dialog untouched by the
        // settings click.
        splash = launch(false).get();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("gdpr_dialog"))
                .requireView().findViewById(R.id.bt_cancel).performClick();
        assertTrue(splash.isFinishing());
    }
}
