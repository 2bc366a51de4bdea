/*
 * Checks application start-up. The dev configuration and its database helper must be ready, the
 * splash must show its version text and start the dashboard after a delay, back on the splash must
 * cancel that start, and a missing release section must stop initialisation. The _sys_splash_
 * shared value links the two activities. It is true once the splash has started the dashboard, and
 * false after the dashboard's setup, after which the splash finishes.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenOpensDashboardWhichEndsSplash() {
        AppMain main = AppMain.getInstance();
        assertEquals("DEV", main.config.getReleaseMode());
        assertTrue(main.gv.DBHelper != null);

        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app(), SplashActivity.class)).setup().get();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        // Nothing is started within 1.5 s, but the dashboard is by 2.5 s, which brackets the
        // splash delay.
        run(1500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        run(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", main.gv.getSharedMem("_sys_splash_"));

        Robolectric.buildActivity(MainDashboardActivity.class, next).setup();
        assertEquals("false", main.gv.getSharedMem("_sys_splash_"));
        // The splash finishes after the dashboard's setup rather than at once, so the test waits
        // for it before asserting.
        runUntil(splash::isFinishing, 1000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app(), SplashActivity.class)).setup().get();
        run(500);
        // Back is pressed at 0.5 s, before the delay ends, and 2 s more covers the rest of the
        // delay.
        splash.onBackPressed();
        run(2000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void configWithoutReleaseSectionLeavesInitialisationStopped() {
        AppMain app = new AppMain();
        // attachBaseContext is protected, so reflection gives the new application a context before
        // initApplication reads its config.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
        // the committed config has no RELEASE section
        app.initApplication("config/config.json", "RELEASE", "test");
        // With the section missing, initialisation stops before the global values are made, so gv
        // stays null.
        assertNull(app.gv);
        assertTrue(!app.config.isValid());
    }
}
