/*
 * Draws one record's readings, chosen by Highscores.registoSelect, as a scatter chart of rate in
 * g/l against time of day. onCreate opens DriveSafeDB, reads the record's dates and rates as two
 * lists, and closes the connection before any chart work. The chart is built only when both lists
 * have entries. generateData turns each date into epoch milliseconds paired with its rate and sets
 * the x bounds, and createChart adds the points with an HH:mm axis and a tap toast. formatHour
 * separately fills hora with HH:mm strings.
 */
package com.garterel.drivesafe;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.garterel.drivesafe.DB.DriveSafeDB;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.jjoe64.graphview.series.Series;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VerGraficos extends Activity{
    /**
     * Parallel to taxaRegIndividual: index i in both lists is the same reading, and generateData
     * pairs them by that index.
     */
    List<String> datasRegIndividual = new ArrayList<String>();
    List<Double> taxaRegIndividual = new ArrayList<Double>();
    /**
     * Filled by formatHour, one entry per date that parses with its pattern.
     */
    List<String> hora = new ArrayList<String>();
    GraphView mGraphView;
    DriveSafeDB driveSafeDB;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_graficos);

        mGraphView = (GraphView) findViewById(R.id.graph);

        openDB();

        datasRegIndividual = driveSafeDB.getDataRegistosIndividuais(Highscores.registoSelect);
        taxaRegIndividual = driveSafeDB.getTaxaRegistosIndividuais(Highscores.registoSelect);
        driveSafeDB.close();
        // With either list empty, no series, title or y minimum is set. generateData also reads
        // index 0 of the date list, so it needs at least one entry.
        if(datasRegIndividual.size() > 0 && taxaRegIndividual.size() > 0) {
            formatHour();
            createChart();

            // Called after createChart has added the series, so the y-axis starts at 0 g/l rather
            // than at the lowest reading.
            mGraphView.getViewport().setMinY(0);

            mGraphView.setTitle("Taxa ao longo do tempo");
        }
    }

                public void createChart()
                {
                    // One Calendar is shared by the label formatter and the tap listener. Each
                    // sets its time from the point's x before reading fields.
                    final Calendar calendar = Calendar.getInstance();

                    PointsGraphSeries<DataPoint> series = new PointsGraphSeries<DataPoint>(generateData());
                    series.setShape(PointsGraphSeries.Shape.POINT);
                    mGraphView.addSeries(series);

                    //formatar a forma como os valores do x aparecem
                    mGraphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(){
                        @Override
                        public String formatLabel(double value, boolean isValueX) {
                            if (isValueX) {
                                calendar.setTimeInMillis((long) value);
                                double horas = calendar.get(Calendar.HOUR_OF_DAY);
                                double minutos = calendar.get(Calendar.MINUTE);

                                // Pads to two digits by prefixing zeros and keeping the last two
                                // characters: hour 7 gives "00007", then "07"; hour 13 gives
                                // "000013", then "13".
                                String horasS = "0000" + (int) horas;
                                horasS = horasS.substring(Math.max(horasS.length() - 2, 0));

                                String minutesS = "0000" + (int) minutos;
                                minutesS = minutesS.substring(Math.max(minutesS.length() - 2, 0));

                                return horasS + ":" + minutesS;
                            }
                            else {
                                // Y labels keep the default number text and add the unit.
                                return super.formatLabel(value, isValueX) + " g/l";
                            }
                        }
                    });

                    //Adicionar listener para quando clicar num ponto
                    series.setOnDataPointTapListener(new OnDataPointTapListener() {
                        @Override
                        public void onTap(Series series, DataPointInterface dataPoint) {
                            DecimalFormat df = new DecimalFormat("0.##");

                            long millis = (long) dataPoint.getX();
                            calendar.setTimeInMillis(millis);
                            int hora = calendar.get(Calendar.HOUR_OF_DAY);
                            int minutos = calendar.get(Calendar.MINUTE);

                            double taxa = dataPoint.getY();

                            Toast.makeText(getApplicationContext(),
                                    df.format(taxa) + " g/l / " + hora + ":" + (minutos < 10 ? "0" : "") + minutos, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                private DataPoint[] generateData() {
                    Calendar calendar = Calendar.getInstance();

                    int count = datasRegIndividual.size();
                    DataPoint[] values = new DataPoint[count];
                    for (int i=0; i<count; i++) {
                        try {
                            // parse reads only as much text as the pattern needs, so a stored
                            // "03/15/2020 21:40:12" becomes 21:40 and the seconds are dropped. x
                            // is that instant in epoch milliseconds, held as a double.
                            Date data = new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(datasRegIndividual.get(i));
                            double x = data.getTime();
                            double y = taxaRegIndividual.get(i);

                            DataPoint v = new DataPoint(x, y);
                            values[i] = v;
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The records come in the order they were logged; the series needs them in
                    // time order.
                    Arrays.sort(values, new Comparator<DataPoint>() {
                        @Override
                        public int compare(DataPoint a, DataPoint b) {
                            return Double.compare(a.getX(), b.getX());
                        }
                    });
                    // CODIGO PARA DEFINIR LIMITE DO X
                    Date data;
                    try {
                        data = new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(datasRegIndividual.get(0));
                        calendar.setTime(data);
                        // The x values are epoch milliseconds: an hour before the first reading.
                        mGraphView.getViewport().setMinX(calendar.getTimeInMillis() - 60 * 60 * 1000);

                        // The upper bound comes from the last entry in the list as read, widened
                        // by the same 3,600,000 ms.
                        data = new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(datasRegIndividual.get(datasRegIndividual.size()-1));
                        calendar.setTime(data);
                        mGraphView.getViewport().setMaxX(calendar.getTimeInMillis() + 60 * 60 * 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return values;
                }

    public void formatHour(){
        for (int j = 0; j < datasRegIndividual.size(); j++) {
            try {
                String dataBD = datasRegIndividual.get(j);
                // Day-first pattern with seconds, unlike the month-first one in generateData. A
                // date that fails to parse is logged and skipped, so hora can end up shorter than
                // datasRegIndividual.
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                Date date = formatter.parse(dataBD);
                SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");
                String finalString = newFormat.format(date);
                hora.add(finalString);

            } catch (Exception e) {
                Logger.getAnonymousLogger().log(Level.SEVERE, "an exception was thrown",
                        e);
            }
        }
    }

    /**
     * Builds a fresh DriveSafeDB on each call and opens it. onCreate closes it as soon as both
     * lists are read.
     */
    private void openDB() {
        driveSafeDB = new DriveSafeDB(this);
        driveSafeDB.open();
    }
}
