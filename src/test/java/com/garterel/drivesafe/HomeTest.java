/*
 * Robolectric tests of MainScreen, Dados and Defenicoes. They cover the first-run dialog chain,
 * navigation, when the go button and its snackbars appear, saving and validating personal data,
 * the drink picker and the two notification checkboxes. Most tests open MainScreen first, which
 * seeds the database; firstRunDialogsLeadToDados shows the seeding happens only once. The
 * "my_first_time" flag in MyPrefsFile decides where Dados and Defenicoes go next, so tests that
 * want the later-run path clear it with notFirstRun. Notification tests create Background_tasks
 * through App.service before toggling the boxes.
 */
package com.garterel.drivesafe;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garterel.drivesafe.DB.DriveSafeDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home, personal data, drink choice and notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Returns the alert's title as Robolectric recorded it, for comparison with string resources.
     */
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * commit, unlike apply, writes the flag before the next screen reads it.
     */
    private static void notFirstRun() {
        App.context().getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("my_first_time", false).commit();
    }

    @Test
    public void firstRunDialogsLeadToDados() {
        MainScreen home = App.start(MainScreen.class);
        AlertDialog welcome = App.alert();
        assertEquals("Bem vindo ao Drive Safe!", title(welcome));
        App.press(welcome, BUTTON_POSITIVE);
        AlertDialog notice = App.alert();
        assertEquals(home.getString(R.string.bemVindoDriveSafe), title(notice));
        App.press(notice, BUTTON_POSITIVE);
        AlertDialog disclaimer = App.alert();
        assertEquals(home.getString(R.string.aviso), title(disclaimer));
        App.press(disclaimer, BUTTON_POSITIVE);
        // Dados is started only after the third dialog. next also fails if a different screen was
        // started.
        App.next(home, Dados.class);

        // A second start must not seed again: 20 drinks remain, and id 21 has an empty name.
        App.start(MainScreen.class);
        DriveSafeDB db = App.db();
        assertEquals("seeded once", 20, db.getNumBeb());
        assertEquals("", db.getNomeBebida(21));
        db.close();
    }

    @Test
    public void buttonsAndCreditsOpenTheirScreens() {
        MainScreen home = App.start(MainScreen.class);
        View actionBar = home.findViewById(R.id.action_bar);
        int[] main = new int[2];
        int[] bar = new int[2];
        home.btMain.getLocationInWindow(main);
        actionBar.getLocationInWindow(bar);
        // btMain's top must be at or below the action bar's bottom edge, in window coordinates.
        assertTrue("btMain under the action bar", main[1] >= bar[1] + actionBar.getHeight());
        int[] buttons = {R.id.btMain, R.id.btRegistos, R.id.btDados, R.id.btDef};
        Class<?>[] screens = {Alcoolimetro.class, Registos.class, Dados.class, Defenicoes.class};
        for (int i = 0; i < buttons.length; i++) {
            App.click(home, buttons[i]);
            // getNextStartedActivity takes the intent off the queue, so each step sees only the
            // screen its own button started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        App.click(home, R.id.txCredits);
        assertEquals("Credits", title(App.alert()));
    }

    @Test
    public void goButtonNeedsWeightAndStartedRegister() {
        // Built through a controller so the same instance can be paused and resumed after each
        // database change.
        ActivityController<MainScreen> home = Robolectric.buildActivity(MainScreen.class).setup();
        assertFalse(home.get().btMain.isEnabled());

        DriveSafeDB db = App.db();
        db.updateUser(1, "Ana", 60, 0, 0.6, 1, 1);
        // The test relies on resume to read the user and register state again and refresh btMain.
        home.pause().resume();
        assertFalse("weight but no register", home.get().btMain.isEnabled());

        // A register row with estado 1 is the state of a running register. btMain is enabled only
        // when such a register runs and the weight is above zero.
        db.insertRowRegistos(1, "Sexta", "17 dezembro 2026", 0);
        db.updateUsersEstadoRegisto(1);
        home.pause().resume();
        assertTrue(home.get().btMain.isEnabled());

        db.updateUser(1, "Ana", 0, 0, 0.6, 1, 1);
        home.pause().resume();
        assertFalse("no weight", home.get().btMain.isEnabled());

        db.updateUser(1, "Ana", 60, 0, 0.6, 1, 1);
        db.updateUsersEstadoRegisto(0);
        home.pause().resume();
        assertFalse("register ended", home.get().btMain.isEnabled());
        db.close();
    }

    @Test
    public void snackbarsWarnOfMissingDataThenOfRegisterNotStarted() {
        MainScreen home = App.start(MainScreen.class);
        // With only the seeded user, the snackbar asks for data. Once a weight is stored, it
        // switches to the register-not-started warning.
        App.snackbar(home, R.string.introduzaSeusDados);

        DriveSafeDB db = App.db();
        db.updateUser(1, "Ana", 60, 0, 0.6, 1, 1);
        db.close();
        home = App.start(MainScreen.class);
        App.snackbar(home, R.string.registoNaoIniciado).performClick();
        App.next(home, Registos.class);
    }

    /**
     * A sexo of -1 leaves both radio buttons unticked; any other value is the id of the radio
     * button to tick.
     */
    private static Dados fillDados(String nome, String peso, int sexo) {
        Dados dados = App.start(Dados.class);
        dados.et_nome.setText(nome);
        dados.et_peso.setText(peso);
        if (sexo >= 0) {
            ((RadioButton) dados.findViewById(sexo)).setChecked(true);
        }
        App.click(dados, R.id.btn_conc);
        return dados;
    }

    @Test
    public void personalDataIsSavedAndShownAgain() {
        App.start(MainScreen.class);
        Dados dados = fillDados("Rui", "80", R.id.rb_masc);
        DriveSafeDB db = App.db();
        assertEquals("Rui", db.getNomeUser(1));
        // A male user stores sexo 1 and factor 0.7 in the user row.
        assertEquals(80, db.getUserPeso(1), 0);
        assertEquals(1, db.getUserSexo(1), 0);
        assertEquals(0.7, db.getUserJejum(1), 0);
        db.close();
        // On a first run, the snackbar action goes on to Defenicoes.
        App.snackbar(dados, R.string.dadosIntoduzidos).performClick();
        App.next(dados, Defenicoes.class);

        Dados again = App.start(Dados.class);
        assertEquals("Rui", again.et_nome.getText().toString());
        // The weight is stored as a number, so it comes back as "80.0".
        assertEquals("80.0", again.et_peso.getText().toString());
        assertTrue(again.rb_masc.isChecked());
    }

    @Test
    public void incompleteDataSavesNothing() {
        App.start(MainScreen.class);
        // Each case blanks one field, or gives a weight of "0" or ".". The seeded defaults, weight
        // -1 and name "no", must survive every case.
        String[][] cases = {{"", "80", "m"}, {"Rui", "", "m"}, {"Rui", "0", "m"}, {"Rui", ".", "m"}, {"Rui", "80", ""}};
        for (String[] c : cases) {
            Dados dados = fillDados(c[0], c[1], c[2].isEmpty() ? -1 : R.id.rb_masc);
            App.snackbar(dados, R.string.introduzaTodosOsDados);
            DriveSafeDB db = App.db();
            assertEquals(-1, db.getUserPeso(1), 0);
            assertEquals("no", db.getNomeUser(1));
            db.close();
        }
    }

    @Test
    public void femaleGetsFactor06AndLaterRunsGoHome() {
        App.start(MainScreen.class);
        notFirstRun();
        Dados dados = fillDados("Ana", "55", R.id.rb_fem);
        DriveSafeDB db = App.db();
        // A female user stores sexo 0 and factor 0.6.
        assertEquals(0, db.getUserSexo(1), 0);
        assertEquals(0.6, db.getUserJejum(1), 0);
        db.close();
        App.snackbar(dados, R.string.dadosIntoduzidos).performClick();
        // With the first-run flag cleared, the same action returns to MainScreen instead of
        // Defenicoes.
        App.next(dados, MainScreen.class);
    }

    @Test
    public void firstRunWelcomeLeadsToPickerWhoseChoiceIsSaved() {
        App.start(MainScreen.class);
        Defenicoes def = App.start(Defenicoes.class);
        AlertDialog welcome = App.alert();
        assertEquals(def.getString(R.string.bemVindo), title(welcome));
        App.press(welcome, BUTTON_POSITIVE);

        AlertDialog picker = App.alert();
        assertEquals(def.getString(R.string.escolhaBebidas), title(picker));
        // Positions 0 and 4 are stored as drink ids 1 and 5, one above each list position.
        shadowOf(picker.getListView()).performItemClick(0);
        shadowOf(picker.getListView()).performItemClick(4);
        App.press(picker, BUTTON_POSITIVE);

        DriveSafeDB db = App.db();
        assertEquals(java.util.Arrays.asList(1, 5), db.getAllRowsSelectedBebidas());
        db.close();
        // Finishing the first-run picker opens MainScreen and clears the flag.
        App.next(def, MainScreen.class);
        assertFalse(def.getSharedPreferences("MyPrefsFile", 0).getBoolean("my_first_time", true));
    }

    @Test
    public void pickerShowsStoredChoiceAndUntickingClearsIt() {
        App.start(MainScreen.class);
        notFirstRun();
        DriveSafeDB db = App.db();
        db.updateBebidasPredefinidas(1, 1);
        db.updateBebidasPredefinidas(2, 1);
        db.close();

        Defenicoes def = App.start(Defenicoes.class);
        App.click(def, R.id.btAlterarBebidas);
        AlertDialog picker = App.alert();
        ListView list = picker.getListView();
        // The picker opens with the stored choice already ticked.
        assertTrue(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
        assertFalse(list.isItemChecked(2));
        shadowOf(list).performItemClick(0);
        App.press(picker, BUTTON_POSITIVE);

        db = App.db();
        assertEquals(java.util.Arrays.asList(2), db.getAllRowsSelectedBebidas());
        db.close();
        // On later runs, saving the picker starts no screen.
        assertNull(shadowOf(def).getNextStartedActivity());
    }

    @Test
    public void mainBoxPostsAndCancelsTimeLeft() throws Exception {
        App.start(MainScreen.class);
        App.service();
        notFirstRun();
        Defenicoes def = App.start(Defenicoes.class);

        App.click(def, R.id.check_notification);
        DriveSafeDB db = App.db();
        assertEquals(1, db.getUserNotiMain(1));
        // Ticking the box stores noti main 1 and posts notification id 0. Unticking it stores 0
        // and cancels that notification.
        assertNotNull(shadowOf(App.notifications()).getNotification(0));

        App.click(def, R.id.check_notification);
        assertEquals(0, db.getUserNotiMain(1));
        assertNull(shadowOf(App.notifications()).getNotification(0));
        db.close();
    }

    @Test
    public void reminderIntervalNeedsFiveOrMore() throws Exception {
        App.start(MainScreen.class);
        App.service();
        notFirstRun();
        Defenicoes def = App.start(Defenicoes.class);
        CheckBox box = def.findViewById(R.id.check_notification_r);

        App.click(def, R.id.check_notification_r);
        AlertDialog dialog = App.alert();
        EditText input = (EditText) shadowOf(dialog).getView();
        // The interval dialog opens with 20. Its positive button is enabled only for a value of 5
        // or more, and is disabled when the field is empty.
        assertEquals("20", input.getText().toString());
        assertTrue(dialog.getButton(BUTTON_POSITIVE).isEnabled());
        input.setText("4");
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled());
        input.setText("5");
        assertTrue(dialog.getButton(BUTTON_POSITIVE).isEnabled());
        input.setText("");
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled());
        input.setText("5");
        App.press(dialog, BUTTON_POSITIVE);
        DriveSafeDB db = App.db();
        assertEquals(5, db.getUserNotiModoETempo(1), 0);
        // Accepting stores the interval and turns the mode flag on.
        assertEquals(1, db.getUserNotiModoE(1));

        // The first click unticks the box, and the second opens the dialog again. Its negative
        // button leaves the box unticked and the flag at 0.
        App.click(def, R.id.check_notification_r);
        App.click(def, R.id.check_notification_r);
        App.press(App.alert(), BUTTON_NEGATIVE);
        assertFalse(box.isChecked());
        assertEquals(0, db.getUserNotiModoE(1));

        App.click(def, R.id.check_notification_r);
        // Dismissing the dialog acts like the negative button: the box stays unticked and the flag
        // stays 0.
        App.alert().cancel();
        App.idle();
        assertFalse(box.isChecked());
        assertEquals(0, db.getUserNotiModoE(1));
        db.close();
    }
}
