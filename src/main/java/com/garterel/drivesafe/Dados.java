/*
 * Collects the user's name, weight and sex for user row 1. It fills the form from that row when a
 * weight above zero is already stored, and writes the row back when the done button passes
 * validation. Each use of the database opens a new DriveSafeDB through openDB and closes it before
 * the method ends. After a save, the snackbar's OK action reads the "my_first_time" flag in
 * "MyPrefsFile": while it is still true it goes to Defenicoes, which clears the flag once drinks
 * are chosen, and afterwards it goes to MainScreen. sexo() turns the radio group into 0, 1 or -1,
 * and jejum() derives the stored factor from that.
 */
package com.garterel.drivesafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cengalabs.flatui.FlatUI;
import com.garterel.drivesafe.DB.DriveSafeDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Dados extends AppCompatActivity implements View.OnClickListener {
    Button btn_conc;
    EditText et_peso, et_nome;
    /**
     * Reassigned by every openDB call, and closed again at the end of onCreate and of onClick.
     */
    DriveSafeDB dbDriveSafe;
    RadioGroup rg_Sexo;
    RadioButton rb_fem, rb_masc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dados);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        btn_conc = (Button) findViewById(R.id.btn_conc);
        btn_conc.setOnClickListener(this);

        et_peso = (EditText) findViewById(R.id.et_peso);
        et_nome = (EditText) findViewById(R.id.et_nome);

        rg_Sexo = (RadioGroup) findViewById(R.id.rg_Sexo);

        rb_fem = (RadioButton) findViewById(R.id.rb_fem);
        rb_masc = (RadioButton) findViewById(R.id.rb_masc);

        //Selects all text when the edit text gains focus
        et_nome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The listener runs both when focus is gained and when it is lost, but only
                // gaining focus selects, so typing replaces the whole stored name.
                if (view.isFocused()) {
                    et_nome.selectAll();
                }

            }
        });

        et_peso.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On gaining focus the whole weight is selected, so a reloaded value such as
                // "72.5" is replaced by the first keystroke.
                if (view.isFocused()) {
                    et_peso.selectAll();
                }

            }
        });


        openDB();

       // A stored weight above zero is taken to mean the form was saved before; otherwise the
       // fields and buttons are left as the layout sets them.
       if(dbDriveSafe.getUserPeso(1) > 0) {

           et_nome.setText(dbDriveSafe.getNomeUser(1));
           et_peso.setText(String.valueOf(dbDriveSafe.getUserPeso(1)));

           // Stored sex 0 checks the female button and any other value checks the male one, the
           // same mapping sexo() uses in reverse.
           if(dbDriveSafe.getUserSexo(1) ==0){
               rb_fem.setChecked(true);rb_masc.setChecked(false);
           }else{rb_masc.setChecked(true); rb_fem.setChecked(false);}
       }

        dbDriveSafe.close();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        ActionBar actionBar = getSupportActionBar();
        //Action bar style
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(this, FlatUI.SEA, false));

        //Keyboard always up
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED brings the keyboard up at once, so the user can type without tapping a field
        // first.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        fontsEnable();
    }




    /**
     * Each call replaces dbDriveSafe with a newly opened connection, which the caller must close
     * when done.
     */
    private void openDB() {
        dbDriveSafe = new DriveSafeDB(this);
        dbDriveSafe.open();
    }



    /**
     * Passes the same Exo font file to FontsOverride for each of the four typeface names DEFAULT,
     * MONOSPACE, SERIF and SANS_SERIF.
     */
    public void fontsEnable(){
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/Exo-Regular.otf");
    }

// Done button when finished introducing all the fields
    public void onClick(View v) {

        // The connection is opened before the switch, so both branches can use it, and it is
        // closed once after the switch.
        openDB();

        switch (v.getId()){

            case(R.id.btn_conc):

                // A weight that is no number, such as "." alone, counts as not entered.
                boolean pesoNumero = true;
                try {
                    Float.parseFloat(et_peso.getText().toString());
                } catch (NumberFormatException e) {
                    pesoNumero = false;
                }

                // Saves only when the name is non-empty, the weight text is a number and neither
                // empty nor the literal "0", and one sex button is checked (sexo() returns 0 or 1).
                // Text such as "0.0" is not caught by the "0" test.
                if (!et_nome.getText().toString().isEmpty() && !et_peso.getText().toString().equals("") && !et_peso.getText().toString().equals("0") && pesoNumero && sexo() >= 0 && sexo() <= 1) {

                    // Writes row 1 with the name, the parsed weight, sexo() (0 or 1 here), the
                    // jejum() factor and two constant 1 values. Example: name "abc", weight "60"
                    // and the female button give updateUser(1, "abc", 60.0f, 0, 0.6, 1, 1).
                    dbDriveSafe.updateUser(1, et_nome.getText().toString(), Float.parseFloat(et_peso.getText().toString()), sexo(), jejum(),1,1 );

                    //Closes keyboard when clicking the done button
                    View view = this.getCurrentFocus();
                    // getCurrentFocus() returns null when no view has focus, so the keyboard is
                    // hidden only when a focused view can supply a window token.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    //SnackBar
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.dadosIntoduzidos, Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.parseColor("#00CDCD")).setDuration(5000)
                            .setAction("OK", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
                                    // The default is true when the key is missing, so until
                                    // Defenicoes stores false the OK action leads to Defenicoes
                                    // rather than to MainScreen.
                                    if (settings.getBoolean("my_first_time", true)) {
                                       //go to notification settings
                                        Intent abrirDefinicoes = new Intent(Dados.this, Defenicoes.class);
                                        startActivity(abrirDefinicoes);

                                    }
                                    else {
                                    //go to the main screen
                                    Intent abrirMain = new Intent(Dados.this, MainScreen.class);
                                    startActivity(abrirMain);
                                    }
                                }
                            });
                    snackbar.show();

                }else {
                    //SnackBar
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.introduzaTodosOsDados, Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.parseColor("#00CDCD")).setDuration(3000)
                            .setAction("OK", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                   //Opens Keyboard
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                                    // Focus returns to the name field, the first field the
                                    // validation checks.
                                    et_nome.requestFocus();

                                }
                            });
                    snackbar.show();

                    //Closes keyboard
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }

                break;

            default:
                break;
        }
        dbDriveSafe.close();
    }


    /**
     * Returns 0 for the female button, 1 for the male button and -1 when neither is checked. The
     * -1 case is what makes the save condition fail when no sex is chosen.
     */
    public int sexo(){

        int checkedButton,sexo = -1;
        checkedButton = rg_Sexo.getCheckedRadioButtonId();

        if(checkedButton == rb_fem.getId()){
            sexo = 0;
        }else if(checkedButton == rb_masc.getId()){
            sexo = 1;
        }

        return sexo;
    }

    /**
     * Derived only from sexo(): 0.6 when it returns 0, and 0.7 for 1 and also for -1. onClick
     * calls it only after sexo() has passed as 0 or 1.
     */
    public double jejum(){

        if(sexo() ==0){
            return 0.6;
        }else{return 0.7;}
    }



}
