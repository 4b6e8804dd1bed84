package com.garterel.drivesafe.Servicos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.garterel.drivesafe.Alcoolimetro;
import com.garterel.drivesafe.DB.DriveSafeDB;
import com.garterel.drivesafe.MainScreen;
import com.garterel.drivesafe.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that wakes every 5 minutes to lower the user's stored rate over time, refresh
 * the Alcoolimetro screen and post notifications.
 */
public class Background_tasks extends Service {
    /**
     * Set in onCreate. The static notifier methods use it, so they need the service to have been
     * created first.
     */
    public static Context ctx;
    private static DriveSafeDB driveSafeDB;

    /**
     * One per service. onCreate schedules the task on it and onDestroy cancels it.
     */
    private Timer timer = new Timer();
    public static boolean active = false;

    /**
     * Must use the same pattern as getCurrentDate and the stored calculation date, or the parse in
     * taxaUpdater fails.
     */
    static DateFormat dfData = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    int ticks;

    @Override
    public IBinder onBind(Intent arg0){
        return null;
    }

    public void onCreate(){
        super.onCreate();
        ctx = this;

        openDB();
        startService();
    }

    //TimerTask que vai executar de 5 em 5 minutos
    private void startService(){
        // First run is immediate (delay 0), then every 300000 ms = 5 min.
        timer.scheduleAtFixedRate(new mainTask(), 0, 300000); //300000 5min em ms
    }

    //TimerTask
    private class mainTask extends TimerTask {
        public void run(){
            // run() executes on the Timer's own thread. Posting a message moves the database and
            // UI work onto the thread the Handler was created on.
            tickHandler.sendEmptyMessage(0);
        }
    }

    //Handler que trata a mensagem enviada de 5 em 5 minutos
    private final Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            openDB();
            //se a taxa do user for 0, a data de calculo da taxa do registo atual passa a ser a data atual
            if (driveSafeDB.getUserTaxaAtual(1) <= 0) {
                driveSafeDB.updateRegistosCalcTaxa(driveSafeDB.getCurrentRegisto(), getCurrentDate());
            }

            //taxaUpdater vai executar um metodo que ira recalcular a taxa em tempo real a partir de quando introduzio o utlimo shot
            //este metodo frequentemente ira alterar a taxa e a ui
            taxaUpdater();

            // ticks counts the 5-minute ticks. With a 30-minute setting the divisor gives 30/5 = 6,
            // so the reminder fires on every 6th tick. A count already past a lowered interval
            // fires on the next tick.
            ticks++;
            // the connection opened above is done with; taxaUpdater may have replaced it already
            driveSafeDB.close();
            openDB();
            if (ticks >= ((int) driveSafeDB.getUserNotiModoETempo(1)/5)){
                ticks = 0;
                if (driveSafeDB.getUserNotiModoE(1) == 1) {
                    notifier();
                }
            }
            driveSafeDB.close();
        }
    };

    public void onDestroy(){
        super.onDestroy();
        timer.cancel();
        Toast.makeText(this, "Service Stopped ...", Toast.LENGTH_SHORT).show();
    }

    //Notificacao de modoEsquecimento -------------------------------------------------------------------------
    public void notifier(){
        // Prepare intent which is triggered if the
        // notification is selected
        Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(ctx, MainScreen.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same request, so only the
        // newest one is delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = ctx.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_app_logo_white_back_)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_app_icon_noback))
                .setContentTitle(res.getString(R.string.modoEsquecimento)).setContentText(res.getString(R.string.bebeuMaisAlgumaCoisa))
                .setSound(uriSound)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});

        Notification n = builder.getNotification();

        // Id 1 is the reminder and id 0 the remaining-time notice. Posting again with the same id
        // replaces the notification, and cancelNotifications takes these ids.
        nm.notify(1, n);
    }

    private void openDB() {
        driveSafeDB = new DriveSafeDB(this);
        driveSafeDB.open();
    }

    //METODO QUE VAI ATUALIZAR A TAXA E O TEMPO a cada 5 minutos
    public void taxaUpdater(){
        if(driveSafeDB.getUserTaxaAtual(1) > 0){

            if(driveSafeDB.getUserNotiMain(1) == 1){
                notifier_tempo();
            }

            try{
                // replaces the caller's connection, which is done with
                driveSafeDB.close();
                openDB();

                Date data = dfData.parse(driveSafeDB.getDateCalcTaxa(driveSafeDB.getCurrentRegisto()));

                Date dataActual = dfData.parse(getCurrentDate());

                //calcular tempo entre a varivael "data" com a ultima taxa e a data actual e dividir por 60 para obter minutos
                double vanishTime = (dataActual.getTime() - data.getTime()) / 1000.0 / 60.0;

                // 0.0025 g/l per minute equals 0.15 g/l per hour, so 60 elapsed minutes subtract
                // 0.15.
                double valTaxaSub = vanishTime*0.0025; //valor da taxa que vai ser subtraido

                if(valTaxaSub > driveSafeDB.getUserTaxaUltimaBebida(1)){
                    driveSafeDB.updateUsersTaxa(0);
                }
                else {
                    // Subtracts from the rate at the last drink, not the current rate. Each tick
                    // recomputes the total from the same base, so subtractions do not add up
                    // across ticks.
                    driveSafeDB.updateUsersTaxa(driveSafeDB.getUserTaxaUltimaBebida(1) - valTaxaSub);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //update ui apenas se a activity Alcoolimetro estiver activa
            if (active) {
                DecimalFormat df = new DecimalFormat("0.00");
                // A value below 0.01 would show as "0.00", so it is stored as 0 and shown with the
                // zero-rate text.
                if(driveSafeDB.getUserTaxaAtual(1) < 0.01){
                    driveSafeDB.updateUsersTaxa(0);

                    Alcoolimetro.txTaxa.setText(getApplicationContext().getResources().getString(R.string.taxa0));
                }
                else
                    Alcoolimetro.txTaxa.setText(getApplicationContext().getResources().getString(R.string.taxa) + df.format(driveSafeDB.getUserTaxaAtual(1)) + " g/l");
            }
            driveSafeDB.close();
        }
    }

    //Notificacao de tempo Restante -------------------------------------------------------------------------
    public static void notifier_tempo(){
        // Prepare intent which is triggered if the
        // notification is selected
        Intent notificationIntent = new Intent(ctx, Alcoolimetro.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = ctx.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_app_logo_white_back_)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_app_icon_noback))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(tempoRestante()))
                .setContentText(tempoRestante()).setContentTitle(seguroReturn());

        Notification n = builder.getNotification();

        nm.notify(0, n);
    }

    public static String tempoRestante(){
        driveSafeDB.open();
        String s = "";
        if( driveSafeDB.getUserTaxaAtual(1) > 0){
            DecimalFormat df = new DecimalFormat("0");

            double tempoRT = 0;
            double minutos = 0;
            double horas = 0;

            double taxaAtual = driveSafeDB.getUserTaxaAtual(1);

            // Time left at 0.15 g/l per hour. For example, 0.5 gives 200 minutes, so horas is 3.33
            // and the text reads 3 hours and 20 minutes.
            tempoRT = (taxaAtual*60)/0.15;
            tempoRT = Math.floor(tempoRT); //minutos totais que faltam

            horas = tempoRT/60;
            s = s +  ctx.getString(R.string.faltam);

            if (horas < 1) {
                minutos = (horas - Math.floor(horas)) * 60; //minutos que faltam
                s = s + df.format(minutos) + " " + ctx.getString(R.string.minutesTO) + " ";
            } else if (horas == 1) {
                minutos = (horas - Math.floor(horas)) * 60; //minutos que faltam
                s = ctx.getString(R.string.falta) + " " + df.format(horas) + " " + ctx.getString(R.string.horasE) + " " + df.format(minutos) + " " + ctx.getString(R.string.minutesTO);
            } else {
                minutos = (horas - Math.floor(horas)) * 60; //minutos que faltam
                s = s + " " + df.format(Math.floor(horas)) + " " + ctx.getString(R.string.horasE) + " " + df.format(minutos) + " " + ctx.getString(R.string.minutesTO) + " ";
            }
        }
        else{
            driveSafeDB.close();
            s = ctx.getString(R.string.tem0Taxa);
        }
        return s;
    }

    public static String seguroReturn(){
        driveSafeDB.open();
        String text = "";

        if( driveSafeDB.getUserTaxaAtual(1) >= 0.5 ) {
            text = ctx.getString(R.string.naoSeEncontraSeguro);
        }
        else if( driveSafeDB.getUserTaxaAtual(1) < 0.5 && driveSafeDB.getUserTaxaAtual(1) >= 0.2) {
            text = ctx.getString(R.string.naoSeEncontraSeguroSe);
        }
        else if( driveSafeDB.getUserTaxaAtual(1) < 0.2) {
            text = ctx.getString(R.string.encontraseSeguro);
        }

        driveSafeDB.close();

        return text;
    }

    public static void cancelNotifications(int notificacao) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificacao);
    }

    /**
     * Same pattern as dfData, so the result parses back there.
     */
    public static String getCurrentDate(){
        Date date = Calendar.getInstance().getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String dateCorrect = sdf.format(date);

        return dateCorrect;
    }
}
