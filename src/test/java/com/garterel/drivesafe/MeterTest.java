/*
 * Robolectric tests of Registos and Alcoolimetro. They cover starting a register with a name and a
 * fasting answer, and ending it. They also cover logging drinks through the time picker, the rate
 * and safety texts that follow, the long-press edit dialog, the fasting menu item, the reminder
 * shown when no register runs, and the snackbars shown on opening. App.ready seeds an 80 kg male
 * user with three drinks chosen, so the meter lists three rows and rates divide by 80 times the
 * stored factor. Rates are either checked against the formula in the test comments with a small
 * tolerance, or read back from DriveSafeDB.
 */
package com.garterel.drivesafe;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garterel.drivesafe.DB.DriveSafeDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/** Registers, adding and editing drinks, the fasting toggle, opening the meter. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    /**
     * Reads the "quantidade" value from the adapter's row map, which is the count shown for that
     * drink.
     */
    private static String count(Alcoolimetro meter, int position) {
        return ((Map<?, ?>) meter.listaBebidas.getAdapter().getItem(position)).get("quantidade").toString();
    }

    @Test
    public void registerStartsNamedWithFastingAndEnds() throws Exception {
        App.ready();
        Registos registos = App.start(Registos.class);
        App.click(registos, R.id.btRegisto);
        AlertDialog name = App.alert();
        // The name dialog's positive button stays disabled until a name is typed.
        assertFalse(name.getButton(BUTTON_POSITIVE).isEnabled());
        ((EditText) shadowOf(name).getView()).setText("Sexta");
        assertTrue(name.getButton(BUTTON_POSITIVE).isEnabled());
        App.press(name, BUTTON_POSITIVE);

        DriveSafeDB db = App.db();
        // The register row is written on the name dialog's positive answer, before the fasting
        // question, and its spinner entry reads "name - date".
        assertEquals(Arrays.asList("Sexta - " + registos.data()), db.getRegistosSpinner());
        assertEquals(1, db.getEstadoRegisto(1));
        // For this male user, the positive fasting answer stores factor 0.7.
        App.press(App.alert(), BUTTON_POSITIVE);
        assertEquals(0.7, db.getUserJejum(1), 0);
        App.next(registos, Alcoolimetro.class);

        // Setting a nonzero rate first lets the test show that ending the register resets it to
        // zero.
        db.updateUsersTaxa(0.3);
        App.click(registos, R.id.btRegisto);
        // While a register runs, btRegisto asks whether to end it. The negative answer keeps it
        // running; the positive one sets estado 0, zeroes the rate and restores the button label.
        App.press(App.alert(), BUTTON_NEGATIVE);
        assertEquals(1, db.getEstadoRegisto(1));
        App.click(registos, R.id.btRegisto);
        App.press(App.alert(), BUTTON_POSITIVE);
        assertEquals(0, db.getEstadoRegisto(1));
        assertEquals(0, db.getUserTaxaAtual(1), 0);
        assertEquals(registos.getString(R.string.iniciarRegisto), registos.btRegisto.getText().toString());

        App.click(registos, R.id.btConsultar);
        assertEquals(Highscores.class.getName(), shadowOf(registos).getNextStartedActivity().getComponent().getClassName());
        db.close();
    }

    @Test
    public void fastingAnswerStoresTheFactor() throws Exception {
        App.ready();
        DriveSafeDB db = App.db();
        App.startRegister("Sem jejum", false);
        // For Rui, the negative answer stores 1.1. After switching to a female user, the positive
        // answer stores 0.6.
        assertEquals(1.1, db.getUserJejum(1), 0);
        db.updateUser(1, "Ana", 55, 0, 1.1, 1, 1);
        // estado is reset so that startRegister starts a new register instead of ending the
        // current one.
        db.updateUsersEstadoRegisto(0);
        App.startRegister("Ana", true);
        assertEquals(0.6, db.getUserJejum(1), 0);
        db.close();
    }

    @Test
    public void tappingADrinkLogsItAndShowsTheRate() throws Exception {
        App.ready();
        Alcoolimetro meter = App.startRegister("Sexta", true);
        // There is one row per chosen drink, and each count is 0 before any tap.
        assertEquals(3, meter.listaBebidas.getAdapter().getCount());
        assertEquals("0", count(meter, 0));

        App.drink(meter, 0, 0, 30);
        DriveSafeDB db = App.db();
        // Worked example: 0.05 × 330 × 0.79 = 13.035 g, and 13.035 / 56 ≈ 0.233 g/l. The assertion
        // allows 0.005 either way.
        double rate = db.getUserTaxaAtual(1);
        // 330 ml at 5%: 0.05 * 330 * 0.79 g over 80 kg * 0.7
        assertEquals(0.05 * 330 * 0.79 / 56, rate, 0.005);
        assertEquals(1, db.getDataRegistosIndividuais(1).size());
        // With a single drink, the register's maximum equals the current rate.
        assertEquals(rate, db.getTaxaMax(1), 1e-9);
        assertEquals("1", count(meter, 0));
        assertEquals("rows laid out", 3, meter.listaBebidas.getChildCount());
        // The rate text uses two decimals followed by " g/l".
        assertEquals(meter.getString(R.string.taxa) + "0.24 g/l", meter.txTaxa.getText().toString());
        assertEquals(meter.getString(R.string.naoSeEncontraSeguroSe), meter.txEstadoSeguro.getText().toString());
        // Notification id 0 carries the same safety text as its title.
        Notification timeLeft = shadowOf(App.notifications()).getNotification(0);
        assertEquals(meter.getString(R.string.naoSeEncontraSeguroSe), timeLeft.extras.getString(Notification.EXTRA_TITLE));
        db.close();
    }

    @Test
    public void laterDrinkAddsLessWhatWasEliminated() throws Exception {
        App.ready();
        Alcoolimetro meter = App.startRegister("Sexta", true);
        App.drink(meter, 0, 0, 0);
        DriveSafeDB db = App.db();
        double first = db.getUserTaxaAtual(1);
        Date hourAgo = new Date(System.currentTimeMillis() - 3600_000);
        // Backdates the register's last calculation time by an hour, in the pattern the app
        // stores, so the next drink subtracts elimination.
        db.updateRegistosCalcTaxa(1, new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(hourAgo));

        App.drink(meter, 2, 0, 30);
        // 250 ml at 12.5%, less 0.0025 g/l for each of the 90 minutes
        double expected = first + 0.125 * 250 * 0.79 / 56 - 0.0025 * 90;
        // Worked example: 0.125 × 250 × 0.79 / 56 ≈ 0.441 g/l is added, and 0.0025 × 90 = 0.225
        // g/l is taken off.
        assertEquals(expected, db.getUserTaxaAtual(1), 0.003);
        // The new rate, about 0.449, exceeds the first one, about 0.233, so the maximum follows
        // it.
        assertEquals(expected, db.getTaxaMax(1), 0.003);
        // Positions 0 and 2 were each tapped once; position 1 was not tapped.
        assertEquals(Arrays.asList("1", "0", "1"), Arrays.asList(count(meter, 0), count(meter, 1), count(meter, 2)));
        db.close();
    }

    @Test
    public void tapWithoutRegisterWarnsAndReminds() throws Exception {
        App.ready();
        Alcoolimetro meter = App.start(Alcoolimetro.class);
        // With no register running, a tap warns through a snackbar and posts reminder notification
        // id 1.
        shadowOf(meter.listaBebidas).performItemClick(0);
        Button action = App.snackbar(meter, R.string.inciarRegistoSnakbar);
        Notification reminder = shadowOf(App.notifications()).getNotification(1);
        assertEquals(meter.getString(R.string.modoEsquecimento), reminder.extras.getString(Notification.EXTRA_TITLE));
        action.performClick();
        App.next(meter, Registos.class);
    }

    @Test
    public void safetyTextFollowsTheThreeBands() throws Exception {
        App.ready();
        Alcoolimetro meter = App.start(Alcoolimetro.class);
        // 0.2 must fall in the middle band and 0.19 in the lowest, which pins the boundary between
        // them.
        double[] rates = {0.5, 0.2, 0.19};
        int[] texts = {R.string.naoSeEncontraSeguro, R.string.naoSeEncontraSeguroSe, R.string.encontraseSeguro};
        int[] colours = {Color.parseColor("#0000ff"), Color.parseColor("#ff9900"), Color.GREEN};
        DriveSafeDB db = App.db();
        for (int i = 0; i < rates.length; i++) {
            db.updateUsersTaxa(rates[i]);
            // seguro is called directly to apply the stored rate to the text and its colour.
            meter.seguro();
            assertEquals(meter.getString(texts[i]), meter.txEstadoSeguro.getText().toString());
            assertEquals(colours[i], meter.txEstadoSeguro.getCurrentTextColor());
        }
        db.close();
    }

    private static Dialog edit(Alcoolimetro meter, int position) {
        ListView list = meter.listaBebidas;
        // The long-press listener is called with a null view, so it has to work from the position
        // alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return App.dialog();
    }

    @Test
    public void editDialogSetsRestoresAndCancels() throws Exception {
        App.ready();
        Alcoolimetro meter = App.start(Alcoolimetro.class);
        // Position 1 holds drink id 3, as the database checks below confirm.
        Dialog dialog = edit(meter, 1);
        EditText quantidade = dialog.findViewById(R.id.et_quantidade);
        EditText alcool = dialog.findViewById(R.id.et_alcool);
        assertEquals("330", quantidade.getText().toString());
        assertEquals("4.1", alcool.getText().toString());
        quantidade.setText("500");
        alcool.setText("6.5");
        dialog.findViewById(R.id.btDefenir).performClick();
        // Definir saves both values as strings and closes the dialog.
        assertFalse(dialog.isShowing());
        DriveSafeDB db = App.db();
        assertEquals("500", db.getQuantidadeBebida(3));
        assertEquals("6.5", db.getPercentagemBebida(3));

        dialog = edit(meter, 1);
        quantidade = dialog.findViewById(R.id.et_quantidade);
        alcool = dialog.findViewById(R.id.et_alcool);
        // Repor writes the defaults back into the fields and the database, and keeps the dialog
        // open.
        dialog.findViewById(R.id.btRepor).performClick();
        assertEquals("330", quantidade.getText().toString());
        assertEquals("4.1", alcool.getText().toString());
        assertEquals("4.1", db.getPercentagemBebida(3));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btCancel).performClick();
        assertFalse(dialog.isShowing());
        db.close();
    }

    @Test
    public void definirNeedsBothFields() throws Exception {
        App.ready();
        Dialog dialog = edit(App.start(Alcoolimetro.class), 0);
        EditText quantidade = dialog.findViewById(R.id.et_quantidade);
        EditText alcool = dialog.findViewById(R.id.et_alcool);
        Button definir = dialog.findViewById(R.id.btDefenir);
        quantidade.setText("");
        // Definir is enabled only while both fields hold text.
        assertFalse(definir.isEnabled());
        alcool.setText("6");
        assertFalse(definir.isEnabled());
        quantidade.setText("300");
        assertTrue(definir.isEnabled());
        // "." keeps the button enabled, but pressing it leaves the dialog open and the stored
        // quantity at 330.
        quantidade.setText(".");
        definir.performClick();
        assertTrue(dialog.isShowing());
        DriveSafeDB db = App.db();
        assertEquals("330", db.getQuantidadeBebida(1));
        db.close();
    }

    @Test
    public void closedMeterStopsRefreshingTheRate() throws Exception {
        App.ready();
        DriveSafeDB db = App.db();
        // The register is inserted directly, which skips the Registos dialogs.
        db.insertRowRegistos(1, "Sexta", "17 dezembro 2026", 0);
        db.updateUsersEstadoRegisto(1);
        db.close();
        ActivityController<Alcoolimetro> meter = Robolectric.buildActivity(Alcoolimetro.class).setup();
        App.drink(meter.get(), 0, 0, 0);
        meter.pause().stop().destroy();
        // txTaxa is static, so it outlives the destroyed activity. It is cleared so that any
        // refresh after closing would show up.
        Alcoolimetro.txTaxa.setText("");
        // Two minutes of main-looper time pass, and the text must still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("", Alcoolimetro.txTaxa.getText().toString());
    }

    @Test
    public void fastingItemFollowsAndStoresTheFactor() throws Exception {
        App.ready();
        Alcoolimetro meter = App.start(Alcoolimetro.class);
        Menu menu = new RoboMenu(meter);
        meter.onCreateOptionsMenu(menu);
        MenuItem jejum = menu.findItem(R.id.jejum);
        // For the user set up by ready, the item starts checked.
        assertTrue(jejum.isChecked());

        // Each selection flips the item and switches the factor between 0.7 and 1.1. It also
        // stores the checked state under "checkbox" in the "settings" preferences.
        meter.onOptionsItemSelected(jejum);
        DriveSafeDB db = App.db();
        assertEquals(1.1, db.getUserJejum(1), 0);
        assertFalse(jejum.isChecked());
        assertFalse(meter.getSharedPreferences("settings", 0).getBoolean("checkbox", true));

        meter.onOptionsItemSelected(jejum);
        assertEquals(0.7, db.getUserJejum(1), 0);
        assertTrue(jejum.isChecked());
        db.close();
    }

    @Test
    public void openingWithoutDrinksPointsToDefenicoes() {
        App.start(MainScreen.class);
        Alcoolimetro meter = App.start(Alcoolimetro.class);
        // With no drinks chosen, opening the meter shows a snackbar whose action opens Defenicoes.
        App.snackbar(meter, R.string.bebNaoAddSnackbar).performClick();
        App.next(meter, Defenicoes.class);
    }

    @Test
    public void openingWelcomesBackWithTheRate() throws Exception {
        App.ready();
        DriveSafeDB db = App.db();
        db.updateUsersTaxa(0.6);
        db.close();
        Alcoolimetro meter = App.start(Alcoolimetro.class);
        // With a rate stored, opening the meter greets the user by name and shows the rate with
        // two decimals.
        App.snackbar(meter, meter.getString(R.string.bemVindoDeVolta) + " Rui!");
        assertEquals(meter.getString(R.string.taxa) + "0.60g/l", meter.txTaxa.getText().toString());
        // A rate of 0.6 falls in the top band.
        assertEquals(meter.getString(R.string.naoSeEncontraSeguro), meter.txEstadoSeguro.getText().toString());
    }
}
