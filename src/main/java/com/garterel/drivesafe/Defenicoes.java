/*
 * Settings screen for user row 1. Two checkboxes store notification switches, a dialog sets the
 * reminder interval, and a multi-choice dialog picks which of the 20 drinks are predefined. On
 * first run ("my_first_time" in "MyPrefsFile" missing or true), onCreate shows a welcome dialog
 * whose button or cancel opens the drinks dialog; its OK saves the flags, opens MainScreen and
 * stores false, so later visits skip this path. Database access follows an open, use, close
 * pattern, with openDB replacing dbDriveSafe with a new connection each time.
 */
package com.garterel.drivesafe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cengalabs.flatui.FlatUI;
import com.garterel.drivesafe.DB.DriveSafeDB;
import com.garterel.drivesafe.Servicos.Background_tasks;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Defenicoes extends AppCompatActivity {
    /**
     * Reassigned by each openDB call; the notification checkbox listener instead reopens whichever
     * instance the field holds at that moment.
     */
    DriveSafeDB dbDriveSafe;
    CheckBox checkBox;
    CheckBox checkBoxReminder;

    Button btAlterarBebidas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_defenicoes);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        openDB();

        firstTimeCheck();
        // checkedCheck opens its own connection in place of this one.
        dbDriveSafe.close();
        checkedCheck();

        btAlterarBebidas = (Button) findViewById(R.id.btAlterarBebidas);
        btAlterarBebidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               alterarBebidas();
            }
        });



        checkBox = (CheckBox) findViewById(R.id.check_notification);
        checkBoxReminder = (CheckBox) findViewById(R.id.check_notification_r);

        openDB();
        // The checkboxes are set from the stored flags before any listener is attached, so
        // restoring them starts or cancels no notifications.
        if(dbDriveSafe.getUserNotiMain(1)==1) {
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);}

        if(dbDriveSafe.getUserNotiModoE(1)==1) {
            checkBoxReminder.setChecked(true);
        }else{
            checkBoxReminder.setChecked(false);}

        dbDriveSafe.close();


    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            dbDriveSafe.open();
            // Checking calls Background_tasks.notifier_tempo() and stores 1; unchecking stores 0
            // and cancels notifications with argument 0, while the reminder box uses 1.
            if (checkBox.isChecked()) {
                Background_tasks.notifier_tempo();
                dbDriveSafe.updateUserNotiMain(1);
            } else {
                dbDriveSafe.updateUserNotiMain(0);
                Background_tasks.cancelNotifications(0);
            }

            dbDriveSafe.close();
        }
    }

    );

    checkBoxReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                openDB();

            if (checkBoxReminder.isChecked()) {
                // Checking does not store 1 here. The interval dialog stores it only when its
                // positive button is pressed. It opens its own connection in place of this one.
                dbDriveSafe.close();
                tempoModoEsquecimento();
            } else {
                // Unchecking stores 0 and cancels with argument 1. The interval dialog's cancel
                // paths also end up here, because setChecked(false) on a checked box fires this
                // listener.
                dbDriveSafe.updateUserNotiModoE(0);
                Background_tasks.cancelNotifications(1);
            }

        dbDriveSafe.close();
        }
    }

    );

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActionBar actionBar = getSupportActionBar();
        //Action bar style
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(this, FlatUI.SEA, false));


        dbDriveSafe.close();

    }










    private void openDB() {
        dbDriveSafe = new DriveSafeDB(this);
        dbDriveSafe.open();
    }




    private void tempoModoEsquecimento(){
        openDB();

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modoEsquecimento).setMessage(R.string.intrevaloTempoModoEsquecimento).setPositiveButton(R.string.iniciarRegisto, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String txt = input.getText().toString();

                openDB();
                // The watcher enables this button only for one to nine characters with a value of
                // at least 5, such as "15". That number is stored as the interval before the
                // reminder flag is set to 1.
                dbDriveSafe.updateUserNotiModoETimer(Integer.parseInt(txt));
                dbDriveSafe.updateUserNotiModoE(1);

                dbDriveSafe.close();
            }

        }).setNegativeButton(R.string.cancelar,  new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Unchecking fires the box's listener, which stores 0 and cancels notification 1;
                // the write below stores the same 0 again.
                checkBoxReminder.setChecked(false);
                openDB();
                dbDriveSafe.updateUserNotiModoE(0);

                dbDriveSafe.close();
            }
        }).setOnCancelListener(new AlertDialog.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                checkBoxReminder.setChecked(false);
                openDB();
               dbDriveSafe.updateUserNotiModoE(0);

                dbDriveSafe.close();}
        })

                .setCancelable(true).setView(input).create();

        // Positive button only enabled for intervals of at least 5
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text turns the button off, and so do ten digits or more, too many for
                // parseInt.
                if(editable.length() > 0){

                    // The length test runs first and short-circuits, so parseInt only sees up to
                    // nine characters. For example, "4" turns red and disables the button, while
                    // "15" turns black and enables it.
                    if(editable.length() > 9 || Integer.parseInt(editable.toString()) < 5){
                        input.setTextColor(Color.RED);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                    }else{
                        input.setTextColor(Color.BLACK);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

                    }

                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }

            }
        });

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view.isFocused()) {
                    input.selectAll();
                }

            }
        });

        dialog.show();
        // Buttons exist only once the dialog is shown, so the positive button is disabled right
        // after show() and stays off until the text is judged.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Set after show() because the watcher it fires calls getButton. The int cast keeps the
        // text to digits. Example: a stored 30 shows "30" in black with the button enabled, and a
        // stored 0 shows "0" in red with it disabled.
        input.setText("" + (int) dbDriveSafe.getUserNotiModoETempo(1));

        //Opens Keyboard
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        dbDriveSafe.close();

    }


    public void alterarBebidas(){
        openDB();

        // Index i-1 holds the flag of drink row i for rows 1 to 20; a stored 1 means checked and
        // any other value unchecked.
        final boolean[] checkedBebidas = new boolean[20];
        for(int i=1; i<= 20; i++){
            if(dbDriveSafe.getPredefinidas(i)==1){
                checkedBebidas[i-1] = true;
            }
            else
                checkedBebidas[i-1] = false;
        }
        dbDriveSafe.close();

        AlertDialog.Builder builder=new AlertDialog.Builder(this); //Popup to choose the predefined drinks
        builder.setTitle(R.string.escolhaBebidas);
        builder.setNegativeButton(R.string.cancelar,null);

        builder.setMultiChoiceItems(Alcoolimetro.bebidas,checkedBebidas, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                if(isChecked){
                    checkedBebidas[which] = isChecked;

                }

            }
        });

        //salvar


        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                openDB();
                dbDriveSafe.getAllDrinkNames();

                // Writes every flag back with row id i+1, mirroring the read loop, so index 0 goes
                // to row 1. The loop bound is Alcoolimetro.bebidas.length, so that array must not
                // be longer than the 20-entry flag array.
                for(int i=0; i< Alcoolimetro.bebidas.length; i++){
                   if(checkedBebidas[i]){
                       dbDriveSafe.updateBebidasPredefinidas(i+1,1);
                   }else if(!checkedBebidas[i]){
                       dbDriveSafe.updateBebidasPredefinidas(i+1,0);
                   }


                }
                dbDriveSafe.close();

                // Check if user starts app for the first time
                SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
                // Only on first run does OK open MainScreen. The flag is then stored as false with
                // commit(), which writes synchronously, so Dados and firstTimeCheck take the
                // later-run path from then on.
                if (settings.getBoolean("my_first_time", true)) {

                    Intent abrirMain = new Intent(Defenicoes.this, MainScreen.class);
                    startActivity(abrirMain);
                    // record the fact that the app has been started at least once
                    settings.edit().putBoolean("my_first_time", false).commit();
                }

                // Both static lists in Alcoolimetro are emptied after every save, whether or not
                // it is the first run.
                Alcoolimetro.myArray.clear();
                Alcoolimetro.listDrinks.clear();


            }
        });




        AlertDialog alert=builder.create();
        openDB();


        alert.show();

        ListView listView = alert.getListView();
        ListAdapter adaptor = alert.getListView().getAdapter();

        // After show(), each of the 20 positions gets a row view from the adapter, set disabled
        // when the drink's stored flag is 1 and enabled otherwise; these reads use the connection
        // opened before show().
        for(int i=0; i<20; i++){
            if(dbDriveSafe.getPredefinidas(i+1)==1) {
                View view = adaptor.getView(i, null, listView);
                view.setEnabled(false);
            }

            else {
                View view = adaptor.getView(i, null, listView);
                view.setEnabled(true);
            }

        }

        dbDriveSafe.close();





    }

    /**
     * The dialog has no other button: pressing the positive button and cancelling both lead to
     * alterarBebidas, so a first-run user reaches the drink selection either way.
     */
    private void bemVindoDialog() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(Defenicoes.this);
        alert.setTitle(R.string.bemVindo);
        alert.setMessage(R.string.terminarSelecionarBebidas);
        alert.setPositiveButton(R.string.vamos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                alterarBebidas();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                alterarBebidas();
            }
        });

        alert.show();
    }


    public void firstTimeCheck() {

        // Check if user starts app for the first time
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        // A missing key reads as true, so a fresh install counts as first run until alterarBebidas
        // stores false.
        if (settings.getBoolean("my_first_time", true)) {

            bemVindoDialog();

        }
    }

    /**
     * Returns true at the first drink row whose flag is 1, closing the connection before
     * returning. Otherwise it returns false once any row has read 0, and true when no row reads 0
     * or 1 or the drink list is empty.
     */
    public boolean checkedCheck() {

        openDB();
        boolean checked=true;

        for(int i=0; i<Alcoolimetro.bebidas.length; i++){

            if(dbDriveSafe.getPredefinidas(i+1)==1)
            {
                checked=true;
                dbDriveSafe.close();
                return checked;

            }
            if(dbDriveSafe.getPredefinidas(i+1)==0)
            {
                checked = false;
            }

        }
        dbDriveSafe.close();
        return  checked;

    }



}
