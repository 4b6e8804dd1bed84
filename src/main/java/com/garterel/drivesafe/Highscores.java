/*
 * Shows statistics for one recorded session chosen in a spinner filled from getRegistosSpinner().
 * Choosing the entry at position n loads record n+1: onItemSelected stores that record's
 * most-consumed drink index in the static indexMaxBeb. populateLayout then reads that index to
 * fill the drink image and name, the maximum rate and the start time, or clears these views when
 * the index is 0 or less. The button opens VerGraficos.
 */
package com.garterel.drivesafe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cengalabs.flatui.FlatUI;
import com.garterel.drivesafe.DB.DriveSafeDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;
import java.util.List;

public class Highscores extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner highscoresSpinner;
    static DriveSafeDB driveSafeDB;
    TextView txBebidaMais, txTaxaMax, txHoraInicio;
    ImageView imgMaisConsumida;
    /**
     * Written on each selection with the record id, for example 1 when the first spinner entry is
     * chosen.
     */
    static long registoSelect;

    /**
     * Set by onItemSelected and used by populateLayout, which resets it to 0 after use, so each
     * selection must look it up again.
     */
    static long indexMaxBeb;
    Button btVerGraficos;

    DecimalFormat dfTaxa = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        setContentView(R.layout.activity_highscores);

        highscoresSpinner =(Spinner)findViewById(R.id.spinner);
        imgMaisConsumida =(ImageView)findViewById(R.id.imgMaisConsumida);
        txBebidaMais =(TextView)findViewById(R.id.txBebidaMais);
        txTaxaMax =(TextView)findViewById(R.id.txTaxaMax);
        txHoraInicio =(TextView)findViewById(R.id.txHoraInicio);
        btVerGraficos =(Button)findViewById(R.id.btVerGraficos);
        btVerGraficos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Highscores.this, VerGraficos.class));
            }
        });

        highscoresSpinner.setOnItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();
        //Action bar style
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(this, FlatUI.SEA, false));

        loadSpinnerData();


        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // ArrayAdapter uses the position as the item id, so the first entry (id 0) maps to record
        // 1.
        registoSelect=id+1;
        openDB();
        indexMaxBeb=driveSafeDB.getBebidaMais(id+1);
        // populateLayout opens its own connection in place of this one.
        driveSafeDB.close();

        populateLayout(id + 1);
        driveSafeDB.close();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void openDB(){

        driveSafeDB = new DriveSafeDB(this);
        driveSafeDB.open();
    }


    public void populateLayout(long idRegisto){

        // A value of 0 or less means the record has no most-consumed drink, and the else branch
        // clears the views.
        if(indexMaxBeb > 0) {
            openDB();
            // The drink's image is stored as text and parsed into a resource id; a value that is
            // not an integer makes parseInt throw a NumberFormatException.
            imgMaisConsumida.setImageResource(Integer.parseInt(driveSafeDB.getBebidaStats(indexMaxBeb, "bebidaImagem")));
            txBebidaMais.setText(driveSafeDB.getBebidaStats(indexMaxBeb, "bebidaNome"));
            // dfTaxa shows the rate with two decimals after the label, so 0.5 becomes "0.50g/l".
            txTaxaMax.setText(getApplicationContext().getResources().getString(R.string.taxaMax) + " " + dfTaxa.format(driveSafeDB.getTaxaMax(idRegisto)) + "g/l");
            txHoraInicio.setText(getApplicationContext().getResources().getString(R.string.horaIni) + " " + driveSafeDB.getDate(idRegisto));

            // Resetting here means a later call without a fresh lookup takes the clearing branch
            // instead of showing this drink again.
            indexMaxBeb=0;

            driveSafeDB.close();
        }else {
            // A record with no drink shows none of the previous record's values.
            imgMaisConsumida.setImageResource(R.drawable.ic_app_logo_white);
            txBebidaMais.setText("");
            txTaxaMax.setText("");
            txHoraInicio.setText("");

        }

    }



    private void loadSpinnerData() {
        openDB();

        List<String> labels= driveSafeDB.getRegistosSpinner();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        // The spinner's closed view and its drop-down list use the two standard Android item
        // layouts, and each row shows one label from the record list.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        highscoresSpinner.setAdapter(dataAdapter);

        driveSafeDB.close();
    }






}
