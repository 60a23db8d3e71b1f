/*
 * Checks where the splash screen leads. With no saved login it starts the login screen, and after
 * Config records a login it starts the menu instead.
 */
package com.norrono.michofer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrono.michofer.home.Menu_activity;
import com.norrono.michofer.home.Splash_norrono;
import com.norrono.michofer.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent launch() throws InterruptedException {
        Splash_norrono splash = Robolectric.buildActivity(Splash_norrono.class).setup().get();
        // The splash starts its next screen after a real-time delay, and 2.5 s must be enough for
        // that.
        Thread.sleep(2500);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchReachesLoginAndLoggedInReachesMenu() throws Exception {
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
        new Config(RuntimeEnvironment.getApplication()).setLogin(true);
        assertEquals(Menu_activity.class.getName(), launch().getComponent().getClassName());
    }
}
