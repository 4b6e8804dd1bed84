/*
 * Exercises the background service's rate decay, its notifications and its timer under
 * Robolectric. Each test seeds a user and a started register through registerStarted, may backdate
 * the last drink with drankAgo, then starts the service and drives it with App.tick. Results are
 * read back from the database and the notification manager. The expected numbers follow a decay of
 * 0.15 per hour, or 0.0025 per minute, counted from the rate stored at the last drink.
 * Notification id 0 carries the time left and id 1 the reminder.
 */
package com.garterel.drivesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.garterel.drivesafe.DB.DriveSafeDB;
import com.garterel.drivesafe.Servicos.Background_tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/** The background service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /** A started register whose last drink left the rate at lastDrink, minutesAgo minutes ago. */
    private static DriveSafeDB drankAgo(DriveSafeDB db, double lastDrink, double rate, int minutesAgo) {
        // The long literal makes the product a long, so large minute counts cannot overflow int
        // arithmetic.
        Date then = new Date(System.currentTimeMillis() - minutesAgo * 60_000L);
        // The backdated moment is written into the current register as month/day/year with 24-hour
        // time, and every expected rate below is computed from it.
        db.updateRegistosCalcTaxa(db.getCurrentRegisto(), new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(then));
        // Both values are set because the service decays from the last-drink value, not from the
        // current rate, and one test gives them different values to show this.
        db.updateUserTaxaUltimaBebida(lastDrink);
        db.updateUsersTaxa(rate);
        return db;
    }

    private static DriveSafeDB registerStarted() {
        App.start(MainScreen.class);
        DriveSafeDB db = App.db();
        db.updateUser(1, "Rui", 80, 1, 0.7, 1, 0);
        db.insertRowRegistos(1, "Sexta", "17 dezembro 2026", 0);
        // Flags the inserted register as in progress with state 1, which every test builds on
        // before the service starts.
        db.updateUsersEstadoRegisto(1);
        return db;
    }

    private static String text(double rate) {
        DriveSafeDB db = App.db();
        db.updateUsersTaxa(rate);
        db.close();
        // Runs of whitespace are collapsed and the ends trimmed, so the comparisons ignore spacing
        // and line breaks in the returned text.
        return Background_tasks.tempoRestante().replaceAll("\\s+", " ").trim();
    }

    @Test
    public void rateComesDownAnHourLaterAndTimeLeftIsPosted() throws Exception {
        DriveSafeDB db = drankAgo(registerStarted(), 0.5, 0.5, 60);
        App.service();
        // One hour at 0.15 per hour takes 0.5 down to 0.35.
        assertEquals(0.35, db.getUserTaxaAtual(1), 0.001);
        Notification timeLeft = shadowOf(App.notifications()).getNotification(0);
        assertTrue(timeLeft.extras.getString(Notification.EXTRA_TEXT).startsWith("Faltam "));
        db.close();
    }

    @Test
    public void rateCountsFromTheLastDrinkAndStopsAtZero() throws Exception {
        DriveSafeDB db = registerStarted();
        Background_tasks service = App.service();
        drankAgo(db, 0.5, 0.25, 105);
        App.tick(service);
        // 0.5 - 105 × 0.0025 = 0.2375, so the decay starts from the last-drink value 0.5 even
        // though the current rate was set to 0.25.
        assertEquals(0.5 - 105 * 0.0025, db.getUserTaxaAtual(1), 0.001);

        drankAgo(db, 0.1, 0.1, 120);
        App.tick(service);
        // 0.1 - 120 × 0.0025 would be -0.2, so the rate is held at exactly 0, with zero tolerance.
        assertEquals(0, db.getUserTaxaAtual(1), 0);
        db.close();
    }

    @Test
    public void reminderFiresOnTheIntervalFifthTickOnlyWhenOn() throws Exception {
        DriveSafeDB db = registerStarted();
        db.updateUserNotiModoETimer(10);
        db.updateUserNotiModoE(1);
        Background_tasks service = App.service();
        assertNull(shadowOf(App.notifications()).getNotification(1));
        App.tick(service);
        assertNotNull(shadowOf(App.notifications()).getNotification(1));

        App.notifications().cancel(1);
        // With the reminder switched off, the next two ticks post nothing even though the interval
        // is unchanged.
        db.updateUserNotiModoE(0);
        App.tick(service);
        App.tick(service);
        assertNull(shadowOf(App.notifications()).getNotification(1));

        db.updateUserNotiModoE(1);
        db.updateUserNotiModoETimer(30);
        App.tick(service);
        App.tick(service);
        App.tick(service);
        // With an interval of 30, three ticks post nothing.
        assertNull(shadowOf(App.notifications()).getNotification(1));
        db.updateUserNotiModoETimer(10);
        // Lowering the interval back to 10 fires on the very next tick, so the interval in force
        // at each tick is compared against a count that kept advancing during the earlier ticks.
        App.tick(service);
        assertNotNull("interval lowered below the count", shadowOf(App.notifications()).getNotification(1));
        db.close();
    }

    @Test
    public void destroyedServiceStopsItsTimer() throws Exception {
        ServiceController<Background_tasks> service = Robolectric.buildService(Background_tasks.class).create();
        // The private timer is read by reflection before destroy so that the same instance can be
        // checked afterwards.
        Field field = Background_tasks.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(service.get());
        service.destroy();
        try {
            // A cancelled java.util.Timer rejects schedule with IllegalStateException, so reaching
            // fail means onDestroy left the timer running.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60_000);
            fail("timer still running");
        } catch (IllegalStateException stopped) {
        }
    }

    @Test
    public void timeLeftReadsHoursAndMinutes() throws Exception {
        registerStarted().close();
        App.service();
        // At 0.0025 per minute, 0.1 needs 40 minutes, 0.15 exactly 60, which takes the singular
        // form, and 0.5 needs 200 minutes, shown as 3 hours and 20.
        assertEquals("Faltam 40 minutos para poder conduzir", text(0.1));
        assertEquals("Falta 1 hora(s) e 0 minutos para poder conduzir", text(0.15));
        assertEquals("Faltam 3 hora(s) e 20 minutos para poder conduzir", text(0.5));
        // A zero rate gives the tem0Taxa string instead of a countdown.
        assertEquals(App.context().getString(R.string.tem0Taxa), text(0));
    }

    @Test
    public void notificationTitleFollowsTheThreeBands() throws Exception {
        DriveSafeDB db = registerStarted();
        App.service();
        // 0.2 already falls in the middle band and 0.19 in the lowest, so the lower boundary lies
        // between them.
        double[] rates = {0.5, 0.2, 0.19};
        int[] titles = {R.string.naoSeEncontraSeguro, R.string.naoSeEncontraSeguroSe, R.string.encontraseSeguro};
        for (int i = 0; i < rates.length; i++) {
            db.updateUsersTaxa(rates[i]);
            assertEquals(App.context().getString(titles[i]), Background_tasks.seguroReturn());
        }
        db.close();
    }

    @Test
    public void openMeterShowsTheLoweredRate() throws Exception {
        DriveSafeDB db = registerStarted();
        db.updateBebidasPredefinidas(1, 1);
        Background_tasks service = App.service();
        Alcoolimetro meter = App.start(Alcoolimetro.class);
        drankAgo(db, 0.5, 0.5, 60);
        App.tick(service);
        // The meter opened before the tick shows the decayed 0.35 after it without being reopened.
        assertEquals(meter.getString(R.string.taxa) + "0.35 g/l", meter.txTaxa.getText().toString());
        db.close();
    }
}
