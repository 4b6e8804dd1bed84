/*
 * Screen for starting and ending a register, with banner and interstitial ads. The main button
 * reads getEstadoRegisto(1): at 1 it asks to end the register, which sets taxa and the register
 * state to 0. At 0 it opens a naming dialog; confirming sets taxa to 0, inserts a register row
 * dated today, sets the state to 1 and asks the jejum question. Either answer stores a jejum value
 * and opens Alcoolimetro, and the connection opened on confirming the name stays open until that
 * answer closes it.
 */
package com.garterel.drivesafe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;

import com.cengalabs.flatui.FlatUI;
import com.garterel.drivesafe.DB.DriveSafeDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Registos extends AppCompatActivity {

    Button btRegisto, btConsultar;
    DriveSafeDB driveSafeDB;
    /**
     * Created near the end of onCreate and loaded once; the register button and the "no" answer in
     * jejumRegisto show it only if it has finished loading.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registos);

        // Inicializar Google Admob
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // Abrir Data Base
        openDB();

        // Change fonts Appkit
        fontsEnable();

        // Iniciar/Terminar Registo
        btRegisto = (Button) findViewById(R.id.btRegisto);
        // The label follows the stored state for id 1: 1 shows the end label, any other value
        // shows the start label.
        if (driveSafeDB.getEstadoRegisto(1) == 1) {
            btRegisto.setText(R.string.terminarRegisto);
        } else {
            btRegisto.setText(R.string.iniciarRegisto);
        }
        btRegisto.setOnClickListener(new View.OnClickListener() {
            // The state is read twice; a value other than 0 or 1 matches neither branch, so the
            // click only shows the ad and closes the connection.
            public void onClick(View v) {
                // Abrir Data Base
                openDB();

                // Carregar Intersticial Admob
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                // The label is set to the end text again here; it changes to the start text only
                // if the user confirms in terminarRegisto.
                if (driveSafeDB.getEstadoRegisto(1) == 1) {
                    btRegisto.setText(R.string.terminarRegisto);
                    terminarRegisto();
                } else if (driveSafeDB.getEstadoRegisto(1) == 0) {
                    btRegisto.setText(R.string.iniciarRegisto);

                    // Display keyboard
                    InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Forces the keyboard up so the name field in the coming dialog can be typed
                    // into at once.
                    imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // nomeRegisto opens its own connection in place of this one.
                    driveSafeDB.close();
                    nomeRegisto();
                }
                // Fechar Data BAse
                driveSafeDB.close();
            }
        });

        // Consultar Registos
        btConsultar = (Button) findViewById(R.id.btConsultar);
        btConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent abrirHighscores = new Intent(Registos.this, Highscores.class);
                startActivity(abrirHighscores);
            }
        });

        // Iniciar Ad View Admob
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdView adView1 = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);

        // Criar instância do intersticial Admob
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Loading runs in the background; until it finishes, isLoaded returns false and each show
        // call is skipped.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Alterar ActionBar Color
        ActionBar actionBar = getSupportActionBar();
        // Colours the action bar with FlatUI's SEA drawable.
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(this,
                FlatUI.SEA, false));

        // Fechar Data Base
        driveSafeDB.close();

    }

    // Abrir Data Base
    private void openDB() {
        // Replaces driveSafeDB with a newly opened instance. Dialog callbacks call this again
        // because the connection from when the dialog was built has been closed by the time a
        // button is pressed.
        driveSafeDB = new DriveSafeDB(this);
        driveSafeDB.open();
    }

    // Terminar Registos
    private void terminarRegisto() {
        // The confirmation cannot be cancelled; only "yes" writes, setting taxa and the register
        // state to 0 on a fresh connection, after which this screen and MainScreen treat the
        // register as not started.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Registos.this);
        alertDialogBuilder.setTitle(R.string.terminarRegisto);
        alertDialogBuilder.setMessage(R.string.terminarRegistoAtual).setCancelable(false)
                // YES
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openDB();
                        btRegisto.setText(R.string.iniciarRegisto);
                        driveSafeDB.updateUsersTaxa(0);
                        driveSafeDB.updateUsersEstadoRegisto(0);
                        driveSafeDB.close();
                    }
                })
                // NO
                .setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Create Alert Dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Show it
        alertDialog.show();

    }

    // Nome Registo [Dialog]
    private void nomeRegisto() {

        //Open Data Base
        openDB();

        // The field is created in code and set as the dialog's view; its input type capitalises
        // the first letter of sentences.
        final EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.novoRegisto)
                .setMessage(R.string.nomeParaORegisto)
                .setPositiveButton(R.string.iniciarRegisto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This connection is left open on purpose: jejumRegisto uses driveSafeDB
                        // and closes it in whichever button is pressed, so nothing may call openDB
                        // between here and that answer.
                        openDB();
                        //create new register
                        driveSafeDB.updateUsersTaxa(0);
                        String titulo = field.getText().toString();
                        // The row gets 1, the typed title, today's date from data() and 0; taxa is
                        // set to 0 before it is written, and the state becomes 1 only after the
                        // insert.
                        driveSafeDB.insertRowRegistos(1, titulo, data(), 0);
                        driveSafeDB.updateUsersEstadoRegisto(1);
                        btRegisto.setText(R.string.terminarRegisto);
                        jejumRegisto();
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Hides the keyboard that was forced up before the dialog opened.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                })
                .setCancelable(true)
                .setView(field)
                .create();

        // Only allow starting a register with a non-empty name
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence c, int i, int i2, int i3) {
            }
            public void onTextChanged(CharSequence c, int i, int i2, int i3) {
            }
            public void afterTextChanged(Editable editable) {
                // Runs after every edit; a name made only of spaces has non-zero length and still
                // enables the button.
                if (editable.toString().length() == 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        dialog.show();
        // Must come after show(), because the dialog's buttons are only available once it is
        // shown, and no edit has yet run to disable the button for the empty field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any close, including back or a touch outside the dialog, sets the keyboard back
                // to hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // Fechar Data Base
        driveSafeDB.close();

    }

    // Data Atual; dd MMMM yyyy
    public String data() {

        // Formats the current time with a Portuguese locale, giving a two-digit day, the full
        // month name in Portuguese and a four-digit year.
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", new Locale("pt", "PT"));
        String todayAsString = formatter.format(today);

        return todayAsString;

    }

    // Alterar fontes
    public void fontsEnable() {
        // Same mapping as on the home screen: all four default typeface names point to one Exo
        // asset.
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/Exo-Regular.otf");
    }

    // Jejum?
    public void jejumRegisto() {

        // Cannot be cancelled, so one of the two answers must be chosen; both close the connection
        // opened in nomeRegisto's confirm handler and then open Alcoolimetro.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(R.string.jejumRegistoTitle);
        alert.setMessage(R.string.jejumRegistoMessage);
        alert.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "No" stores 1.1 whatever getUserSexo returns, and it is the only answer that
                // also gives the interstitial a chance to show.
                driveSafeDB.updateUsersJejum(1.1);
                driveSafeDB.close();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Carregar Intersticial Admob
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Alcoolimetro is started on top, and Registos stays in the back stack beneath it.
                Intent intent = new Intent(Registos.this, Alcoolimetro.class);
                Registos.this.startActivity(intent);
            }
        });
        alert.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // "Yes" chooses by getUserSexo(1): 0 stores 0.6, and any other value, including a
                // negative one, stores 0.7.
                if (driveSafeDB.getUserSexo(1) == 0) {
                    driveSafeDB.updateUsersJejum(0.6);
                } else
                {
                    driveSafeDB.updateUsersJejum(0.7);
                }
                driveSafeDB.close();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                Intent intent = new Intent(Registos.this, Alcoolimetro.class);
                Registos.this.startActivity(intent);

            }
        });
        alert.setCancelable(false);

        alert.show();
    }
}
