package com.garterel.drivesafe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garterel.drivesafe.DB.DriveSafeDB;
import com.garterel.drivesafe.Servicos.Background_tasks;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Test helper: drives the screens the way a user and the host do. */
final class App {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Builds the activity the given one has just started, as the host would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    static DriveSafeDB db() {
        return new DriveSafeDB(context()).open();
    }

    /** MainScreen starts Background_tasks; the host creates it and its first tick runs. */
    static Background_tasks service() throws Exception {
        Background_tasks service = Robolectric.buildService(Background_tasks.class).create().get();
        Field ticks = Background_tasks.class.getDeclaredField("ticks");
        ticks.setAccessible(true);
        for (int wait = 0; ticks.getInt(service) == 0 && wait < 500; wait++) {
            Thread.sleep(10);
            idle();
        }
        return service;
    }

    /** One more of the service's 5-minute ticks, as its timer sends it. */
    static void tick(Background_tasks service) throws Exception {
        Field handler = Background_tasks.class.getDeclaredField("tickHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(service)).sendEmptyMessage(0);
        idle();
    }

    static AlertDialog alert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The action button of the snackbar showing the given text on this screen. */
    static Button snackbar(Activity activity, int text) {
        return snackbar(activity, activity.getString(text));
    }

    static Button snackbar(Activity activity, String text) {
        idle();
        Button action = snackbarAction(activity.getWindow().getDecorView(), text);
        assertNotNull("no snackbar: " + text, action);
        return action;
    }

    private static Button snackbarAction(View view, String text) {
        if (view.getId() == R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) {
            return ((View) view.getParent()).findViewById(R.id.snackbar_action);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = snackbarAction(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Seeded app, user Rui (80 kg, male) with notifications on, Cerveja, Cerveja Preta and Vinho Tinto chosen. */
    static void ready() throws Exception {
        start(MainScreen.class);
        DriveSafeDB db = db();
        db.updateUser(1, "Rui", 80, 1, 0.7, 1, 1);
        for (int id : new int[]{1, 3, 5}) {
            db.updateBebidasPredefinidas(id, 1);
        }
        db.close();
        service();
    }

    /** Starts a register named so through Registos, answers the fasting question, opens the meter. */
    static Alcoolimetro startRegister(String name, boolean fasting) {
        Registos registos = start(Registos.class);
        click(registos, R.id.btRegisto);
        AlertDialog dialog = alert();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        press(alert(), fasting ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        return next(registos, Alcoolimetro.class);
    }

    /** Taps the drink at this list position and answers the time picker with how long ago. */
    static void drink(Alcoolimetro meter, int position, int hoursAgo, int minutesAgo) {
        shadowOf(meter.listaBebidas).performItemClick(position);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hoursAgo, minutesAgo);
        press(picker, AlertDialog.BUTTON_POSITIVE);
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
