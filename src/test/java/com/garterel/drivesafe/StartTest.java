/*
 * Launches the app through the manifest's launcher intent, as on a fresh install, and checks that
 * the first screen and the database come up ready. The launcher class is resolved from that intent
 * and built through Robolectric's full lifecycle, and its four main buttons must be visible. A
 * database handle is then opened on that activity to check the seeded drink list and the unset
 * user.
 */
package com.garterel.drivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.garterel.drivesafe.DB.DriveSafeDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way its host does: the manifest's launcher activity on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherComesUpSeeded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(MainScreen.class, screen.getClass());
        for (int id : new int[]{R.id.btMain, R.id.btRegistos, R.id.btDados, R.id.btDef}) {
            Button button = screen.findViewById(id);
            assertTrue(button.isShown());
            // The labels are only printed for inspection; nothing asserts them.
            System.out.println("MainScreen: " + button.getText());
        }
        DriveSafeDB db = new DriveSafeDB(screen).open();
        assertEquals("Beirão", db.getNomeBebida(20));
        // A fresh install leaves user 1's sex at -1, and the seed holds 20 drinks.
        assertEquals(-1, db.getUserSexo(1), 0);
        assertEquals(20, db.getNumBeb());
        db.close();
    }
}
