/*
 * Robolectric tests of Highscores and VerGraficos. Each test builds a register through App's
 * user-level helpers. It then checks what Highscores shows for that register: the spinner entry,
 * the most-drunk drink, the maximum rate and the start time. It also checks the graph's points,
 * axis labels and tap toast. Rates and times are read back from DriveSafeDB rather than
 * recomputed, so these tests pin how the screens present stored data, not the rate formula itself.
 */
package com.garterel.drivesafe;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garterel.drivesafe.DB.DriveSafeDB;
import com.jjoe64.graphview.LabelFormatter;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.OnDataPointTapListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/** Past registers and their graph. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Milliseconds in a minute, used to compare graph x values, which are epoch milliseconds.
     */
    private static final long MINUTE = 60_000;

    /**
     * Opens Highscores and selects a register by spinner position. The idle lets the selection
     * listener fill the text and image views before the caller reads them.
     */
    private static Highscores select(int position) {
        Highscores scores = App.start(Highscores.class);
        scores.highscoresSpinner.setSelection(position);
        App.idle();
        return scores;
    }

    /**
     * Collects the first series' points over an unbounded x range, in the order the series returns
     * them. The tests expect that order to be time order.
     */
    private static List<DataPoint> points(VerGraficos graph) {
        BaseSeries<?> series = (BaseSeries<?>) graph.mGraphView.getSeries().get(0);
        List<DataPoint> points = new ArrayList<>();
        for (Iterator<?> it = series.getValues(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY); it.hasNext(); ) {
            points.add((DataPoint) it.next());
        }
        return points;
    }

    /**
     * Ends the running register. While one is in progress, btRegisto asks for confirmation, and
     * the positive answer closes it.
     */
    private static void endRegister() {
        Registos registos = App.start(Registos.class);
        App.click(registos, R.id.btRegisto);
        App.press(App.alert(), BUTTON_POSITIVE);
    }

    @Test
    public void pastRegisterShowsItsStatsAndItsGraph() throws Exception {
        App.ready();
        Alcoolimetro meter = App.startRegister("Sexta", true);
        // List positions follow the chosen drinks. Position 0 is Cerveja and is tapped twice,
        // which makes it the most drunk.
        App.drink(meter, 2, 0, 40);
        App.drink(meter, 0, 0, 20);
        App.drink(meter, 0, 0, 10);
        long now = System.currentTimeMillis();

        Highscores scores = select(0);
        DriveSafeDB db = App.db();
        assertEquals("Sexta - " + db.getDate(1), scores.highscoresSpinner.getSelectedItem());
        assertEquals("Cerveja", scores.txBebidaMais.getText().toString());
        assertEquals(R.drawable.ic_cerveja, shadowOf(scores.imgMaisConsumida.getDrawable()).getCreatedFromResId());
        assertEquals(scores.getString(R.string.taxaMax) + " " + new DecimalFormat("0.00").format(db.getTaxaMax(1)) + "g/l",
                scores.txTaxaMax.getText().toString());
        assertEquals(scores.getString(R.string.horaIni) + " " + db.getDate(1), scores.txHoraInicio.getText().toString());
        List<Double> rates = db.getTaxaRegistosIndividuais(1);
        db.close();

        App.click(scores, R.id.btVerGraficos);
        VerGraficos graph = App.next(scores, VerGraficos.class);
        List<DataPoint> points = points(graph);
        assertEquals(3, points.size());
        long[] ago = {40, 20, 10};
        for (int i = 0; i < 3; i++) {
            // The tolerance of a minute plus a second covers the picker's minute resolution and
            // the time between logging the drink and reading now.
            assertEquals(now - ago[i] * MINUTE, points.get(i).getX(), MINUTE + 1000);
            assertEquals(rates.get(i), points.get(i).getY(), 1e-9);
        }
        LabelFormatter labels = graph.mGraphView.getGridLabelRenderer().getLabelFormatter();
        Calendar at = Calendar.getInstance();
        // Any instant at 09:05 serves here; the x formatter shows two-digit hours and minutes.
        at.set(2026, Calendar.DECEMBER, 17, 9, 5);
        assertEquals("09:05", labels.formatLabel(at.getTimeInMillis(), true));
        assertTrue(labels.formatLabel(0.5, false).endsWith(" g/l"));

        // The tap listener is kept in a private BaseSeries field, so it is read by reflection and
        // called directly with a point.
        Field tap = BaseSeries.class.getDeclaredField("mOnDataPointTapListener");
        tap.setAccessible(true);
        BaseSeries<?> series = (BaseSeries<?>) graph.mGraphView.getSeries().get(0);
        ((OnDataPointTapListener) tap.get(series)).onTap(series, new DataPoint(at.getTimeInMillis(), 0.456));
        // 0.456 rounds to 0.46, and the hour in the toast has no leading zero.
        assertEquals("0.46 g/l / 9:05", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithoutDrinksShowsNothingOfThePrevious() throws Exception {
        App.ready();
        App.drink(App.startRegister("Sexta", true), 0, 0, 10);
        endRegister();
        // The second register gets no drinks. Its spinner entry sits at position 1, after Sexta at
        // position 0.
        App.startRegister("Sabado", true);

        Highscores scores = App.start(Highscores.class);
        assertEquals("Cerveja", scores.txBebidaMais.getText().toString());
        scores.highscoresSpinner.setSelection(1);
        App.idle();
        // For a register without drinks, the app logo and empty texts replace the previous
        // selection's values, so nothing carries over.
        assertEquals(R.drawable.ic_app_logo_white, shadowOf(scores.imgMaisConsumida.getDrawable()).getCreatedFromResId());
        assertEquals("", scores.txBebidaMais.getText().toString());
        assertEquals("", scores.txTaxaMax.getText().toString());
        assertEquals("", scores.txHoraInicio.getText().toString());
    }

    @Test
    public void drinksLoggedOutOfTimeOrderPlotInTimeOrder() throws Exception {
        App.ready();
        Alcoolimetro meter = App.startRegister("Sexta", true);
        // The 30-minute drink is logged before the 60-minute one, yet the plotted points must
        // start with the older one.
        App.drink(meter, 0, 0, 30);
        App.drink(meter, 0, 1, 0);

        Highscores scores = select(0);
        App.click(scores, R.id.btVerGraficos);
        List<DataPoint> points = points(App.next(scores, VerGraficos.class));
        long now = System.currentTimeMillis();
        assertEquals(now - 60 * MINUTE, points.get(0).getX(), MINUTE + 1000);
        assertEquals(now - 30 * MINUTE, points.get(1).getX(), MINUTE + 1000);
    }
}
