package com.garterel.drivesafe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garterel.drivesafe.DB.DriveSafeDB;
import com.garterel.drivesafe.Servicos.Background_tasks;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the user's current alcohol rate in g/l, a coloured safety state and the list of selected
 * drinks. All user queries use id 1. Methods get their own connection through openDB, which
 * replaces driveSafeDB, so a caller must reopen after calling a method that closes it.
 */
public class Alcoolimetro extends AppCompatActivity {

    public static TextView txEstadoSeguro, txTaxa;
    public static ListView listaBebidas;
    public static ArrayList<String> myArray = new ArrayList<String>();
    public static ArrayList<String> listDrinks = new ArrayList<String>();
    public static SimpleAdapter simpleAdapter;
    public static int dialogHora, dialogMinutos;

    public static String[] bebidas = {"Cerveja", "Cerveja Limão", "Cerveja Preta", "Cidra", "Vinho Tinto", "Vinho Branco", "Sangria", "Champanhe", "Gin", "Caipirinha",
            "Whisky", "Whisky Cola", "Vodka", "Vodka Preta", "Vodka Sabores", "Shots", "Bacardi", "Brandy", "Malibu", "Beirão"};
    /**
     * One flag per entry of bebidas, in the same index order.
     */
    public static boolean[] checkedItems = new boolean[bebidas.length];

    DriveSafeDB driveSafeDB;
    private Handler handler = new Handler();
    DecimalFormat dfTaxa = new DecimalFormat("0.00");
    /**
     * Every date string stored or parsed here uses this pattern. A different pattern anywhere
     * would break parsing in dateDiference and timeDialogDiference.
     */
    DateFormat dfData = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");


    //runnable que atualiza a taxa apresentada e o estado de segurança a cada minuto
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
                openDB();

                // Values under 0.01 are written back as 0.00, which clears negative results left
                // by the elimination term in taxaCalculador.
                if (driveSafeDB.getUserTaxaAtual(1) < 0.01) {
                    driveSafeDB.updateUsersTaxa(0.00);
                    txTaxa.setText(getApplicationContext().getResources().getString(R.string.taxa) + " 0 g/l");
                } else {
                    txTaxa.setText(getApplicationContext().getResources().getString(R.string.taxa) + dfTaxa.format(driveSafeDB.getUserTaxaAtual(1)) + " g/l");
                }
                seguro();
                driveSafeDB.close();
            // Reposting at the end keeps the refresh running at 60-second intervals.
            handler.postDelayed(this, 60000);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alcoolimetro);

        //inicializa os anuncios
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        listaBebidas = (ListView) findViewById(R.id.listaBebidas);
        txTaxa = (TextView) findViewById(R.id.txTaxa);
        txEstadoSeguro = (TextView) findViewById(R.id.txEstadoSeguro);

        // obriga as fontes a serem carregues antes de mostrar conteudo da activity
        fontsEnable();

        // popula a listView
        populateListViewFromDB();

        registerListClickCallback();

        //verifica o estado de segurança do utilizador
        seguro();

        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/Exo-Regular.otf");

        //criar objeto para apresentar o anuncio publicitario
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdView mAdView1 = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest);

        //abre a base de dados existente
        openDB();

        //apresenta o valor da taxa atual no alcoolimetro, esta activity
        txTaxa.setText(getApplicationContext().getResources().getString(R.string.taxa) + dfTaxa.format(driveSafeDB.getUserTaxaAtual(1)) + "g/l");
        // checkDef opens its own connection in place of this one.
        driveSafeDB.close();

        if (checkDef() == false) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.bebNaoAddSnackbar, Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.parseColor("#00CDCD"))
                    .setDuration(6000)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ao clicar na snackbar é aberta a activity Defenicoes
                            Intent abrirDefenicoes = new Intent(Alcoolimetro.this, Defenicoes.class);
                            startActivity(abrirDefenicoes);
                        }
                    });
            snackbar.show();
        } else {
            // This branch runs only when checkDef returned true, which leaves its connection open.
            // getNomeUser reads through that connection, and it is closed below.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getApplicationContext().getResources().getString(R.string.bemVindoDeVolta) + " " + driveSafeDB.getNomeUser(1) + "!", Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.parseColor("#00CDCD"))
                    .setDuration(4000)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            snackbar.show();

            //impedir a apresentação automatica do teclado
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            driveSafeDB.close();
        }
    }

    // o serviço Background_tasks atualiza a taxa apresentada enquanto esta activity está visível
    @Override
    protected void onResume() {
        super.onResume();
        Background_tasks.active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Background_tasks.active = false;
    }

    // o runnable deixa de atualizar a taxa quando a activity é destruída
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    // ************verifica se a aplicação possui bebidas defenidas ************************
    // quando encontra uma, retorna sem fechar a base de dados
    private boolean checkDef() {
        openDB();
        boolean check = false;

        // Ids 1 to 20 match the 20 entries of bebidas. The first predefined drink ends the search.
        for (int i = 1; i <= 20; i++) {
            if (driveSafeDB.getPredefinidas(i) == 1) {
                check = true;
                return check;
            } else {
                check = false;
            }
        }
        driveSafeDB.close();
        return check;
    }

    // forçar a fonte a ser aplicada a toda a activity
    public void fontsEnable() {
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/Exo-Regular.otf");
    }

    // ******************************************************************************
    // ************ METODO OPEN DATA BASE *********************************
    // ********************************************************************************
    private void openDB() {
        // Each call creates a new DriveSafeDB and replaces the field. The previous instance is not
        // closed here.
        driveSafeDB = new DriveSafeDB(this);
        driveSafeDB.open();
    }

    // **********************************************************************************
    //                               POPULAR LISTVIEW COM SQLITE
    // metodo que lê as bebidas selecionadas da base de dados
    // para serem apresentadas na List View (via lista->simple adapter)
    // ************************************************************************************
    public void populateListViewFromDB() {
        openDB();

        String[] from = new String[]{"nome", "quantidade", "imagem"};
        int[] to = new int[]{R.id.txv_nome, R.id.txtv_quantidadeBebida, R.id.imgListV};

        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

        // List positions follow the order of getAllRowsSelectedBebidas. The click and long-click
        // handlers index that same list by position, so both must keep the same order.
        for (int i = 0; i < driveSafeDB.getAllRowsSelectedBebidas().size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();

            // nome vai buscar o nome das bebidas selecionadas
            map.put("nome", "" + driveSafeDB.getNomeBebida(driveSafeDB.getAllRowsSelectedBebidas().get(i)));

            // quantidade vai buscar a quantidade inserida na base de dados, associada a bebida selecionada e adiciona ao map
            map.put("quantidade", "" + driveSafeDB.getQuantidadeBebida(driveSafeDB.getCurrentRegisto(), driveSafeDB.getAllRowsSelectedBebidas().get(i)));

            // imagem recebe a imagem da bebidas selecionadas e insere no map
            map.put("imagem", "" + driveSafeDB.getBebidaStats(driveSafeDB.getAllRowsSelectedBebidas().get(i), "bebidaImagem"));
            fillMaps.add(map);
        }

        simpleAdapter = new SimpleAdapter(this, fillMaps, R.layout.item_layout, from, to);
        listaBebidas.setAdapter(simpleAdapter);
        driveSafeDB.close();
    }


    // ***********************************************************************************
    //              regista os listeners de clique e de clique longo da lista
    // ************************************************************************************
    private void registerListClickCallback() {

        listaBebidas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View viewClicked, final int position, final long idInDB) {
                openDB();

                // se registo inactivo então impedir adicionar bebida, avisar utilizador
                if (driveSafeDB.getEstadoRegisto(1) == 0) {

                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.inciarRegistoSnakbar, Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.parseColor("#00CDCD"))
                            .setDuration(3000)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // abre a activity Registos
                                    Intent abrirRegistos = new Intent(Alcoolimetro.this, Registos.class);
                                    startActivity(abrirRegistos);
                                }
                            });
                    snackbar.show();

                    Background_tasks brTask = new Background_tasks();
                    brTask.notifier();

                } else {
                    // se registo activo então permite adicionar bebida
                    // se a verificação do registo atual falhar, é guardada a data atual no registo
                    if (!(driveSafeDB.hasRegistosIndividuais(driveSafeDB.getCurrentRegisto()))) {
                        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        Date data = new Date();
                        String dataQ = dateFormat.format(data.getTime());
                        driveSafeDB.updateRegistosData(driveSafeDB.getCurrentRegisto(), dataQ);
                    }

                    int idBebida = driveSafeDB.getAllRowsSelectedBebidas().get(position);
                    bebidaClickDialog(driveSafeDB.getNomeBebida(idBebida), idBebida);
                }
                driveSafeDB.close();
            }

        });

        // Returning true at the end consumes the long click, so the plain click listener does not
        // fire as well.
        listaBebidas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                final Dialog dialog = new Dialog(Alcoolimetro.this);

                dialog.setContentView(R.layout.dialog_edit);
                openDB();
                dialog.setTitle("Alterar propriedades: " + driveSafeDB.getNomeBebida(driveSafeDB.getAllRowsSelectedBebidas().get(i)));
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button btRepor = (Button) dialog.findViewById(R.id.btRepor);
                final Button btDefenir = (Button) dialog.findViewById(R.id.btDefenir);
                Button btCancelar = (Button) dialog.findViewById(R.id.btCancel);

                final EditText et_quantidade = (EditText) dialog.findViewById(R.id.et_quantidade);
                final EditText et_alcool = (EditText) dialog.findViewById(R.id.et_alcool);

                et_quantidade.requestFocus();
                et_quantidade.setText("" + driveSafeDB.getQuantidadeBebida(driveSafeDB.getAllRowsSelectedBebidas().get(i)));
                et_alcool.setText("" + driveSafeDB.getPercentagemBebida(driveSafeDB.getAllRowsSelectedBebidas().get(i)));

                driveSafeDB.close();

                // Restores the backup quantity and percentage, both in the database and in the two
                // fields. The dialog stays open.
                btRepor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDB();

                        driveSafeDB.updateBebidas(driveSafeDB.getAllRowsSelectedBebidas().get(i), driveSafeDB.getBackupQuant(driveSafeDB.getAllRowsSelectedBebidas().get(i)), driveSafeDB.getBackupPerc(driveSafeDB.getAllRowsSelectedBebidas().get(i)));
                        et_quantidade.setText("" + driveSafeDB.getBackupQuant(driveSafeDB.getAllRowsSelectedBebidas().get(i)));
                        et_alcool.setText("" + driveSafeDB.getBackupPerc(driveSafeDB.getAllRowsSelectedBebidas().get(i)));

                        driveSafeDB.close();

                    }
                });

                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });

                btDefenir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Text that is not a number, such as "." on its own, is not stored and
                        // the dialog stays open.
                        double quantidade, alcool;
                        try {
                            quantidade = Double.valueOf(et_quantidade.getText().toString());
                            alcool = Double.valueOf(et_alcool.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }

                        openDB();
                        driveSafeDB.updateBebidas(driveSafeDB.getAllRowsSelectedBebidas().get(i), quantidade, alcool);

                        driveSafeDB.close();

                        dialog.dismiss();
                    }
                });

                et_alcool.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Definir is enabled only while both fields hold text.
                        if (et_quantidade.length() > 0 && et_alcool.length() > 0) {
                            btDefenir.setEnabled(true);
                        } else {
                            btDefenir.setEnabled(false);
                        }
                    }
                });

                et_quantidade.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        if (et_quantidade.length() > 0 && et_alcool.length() > 0) {
                            btDefenir.setEnabled(true);
                        } else {
                            btDefenir.setEnabled(false);
                        }
                    }
                });
                driveSafeDB.close();

                return true;
            }
        });
        // The listeners run later and open their own connections, so this close does not affect
        // them.
        driveSafeDB.close();

    }

    // *******************************  metodo que vai "bater" as duas datas e calcular a diferença entre elas, em minutos ******************
    // ********************************************************************************************************************************
    public long dateDiference(String dataRecente, String dataAntiga, long millisDialog) {
        openDB();
        long diffMinutes = -1;

        //só calcula se a verificação do registo atual for positiva, senão retorna -1
        if ((driveSafeDB.hasRegistosIndividuais(driveSafeDB.getCurrentRegisto()))) {

            Date d1 = null;
            try {
                d1 = dfData.parse(dataAntiga);
                Date d2 = null;

                d2 = dfData.parse(dataRecente);
                // calcula os milis entre as duas datas, somando o tempo indicado no dialog
                long diff = d2.getTime() + millisDialog - d1.getTime();

                // Splitting the difference into minutes, hours and days and then summing them back
                // gives the whole number of minutes in diff. For diff = 90,061,000 ms (1 day, 1 h,
                // 1 min, 1 s) this is 1 + 1*60 + 1*1440 = 1501 minutes, and the leftover second is
                // dropped.
                diffMinutes = (diff / (60 * 1000)) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                long diffDays = diff / (24 * 60 * 60 * 1000);

                diffMinutes = diffMinutes + diffHours * 60 + 24 * diffDays * 60;
                driveSafeDB.close();
                return diffMinutes;

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        driveSafeDB.close();
        return diffMinutes;
    }

    // ************************************************************************ diferença ******************************************
    // subtrai os minutos indicados à data atual; a base de dados só é fechada em caso de erro
//************************************************************************************************************************
    public String timeDialogDiference(String dataAtual, int minutosBebida) {
        openDB();
        String data = "";
        Date data1 = null;
        try {

            data1 = dfData.parse(dataAtual);
            long data2 = data1.getTime();
            // From the picker, minutosBebida is at most 23*60+59 = 1439, so 1439*60*1000 =
            // 86,340,000 still fits in an int before widening to long. For example, 10:00:00 with
            // 90 gives 08:30:00. The result is "" if dataAtual does not parse.
            long diferenca = minutosBebida * 60 * 1000;
            long data3 = data2 - diferenca;
            data = dfData.format(data3);

        } catch (ParseException e) {
            e.printStackTrace();
            driveSafeDB.close();
        }
        return data;
    }

      // *****************************************metodo de  calculo de taxa por unidade *********************************************
    // ************************************************************************************************************************
    public void taxaCalculador(int idBebida, long tempoDiferenca) {

        openDB();
        // getBebidaStats returns strings. parseDouble throws NumberFormatException for a
        // non-numeric value and NullPointerException for null.
        double quantidade = Double.parseDouble(driveSafeDB.getBebidaStats(idBebida, "bebidaQuantidade"));
        double taxaBebida = (Double.parseDouble(driveSafeDB.getBebidaStats(idBebida, "bebidaPercentagem")) / 100) * quantidade * 0.79;
        // Weight and the jejum factor must be non-zero. In double arithmetic a zero divisor gives
        // Infinity or NaN instead of throwing, and that value would then be stored.
        double taxaAlcool = taxaBebida / (driveSafeDB.getUserPeso(1) * driveSafeDB.getUserJejum(1));
        // 0.0025 per minute is 0.15 g/l per hour. The result can go below zero, and the runnable
        // later writes 0.00 for anything under 0.01.
        driveSafeDB.updateUsersTaxa(driveSafeDB.getUserTaxaAtual(1) + taxaAlcool - (0.0025 * tempoDiferenca));

        // guarda a taxa da última bebida e a data do cálculo
        driveSafeDB.updateUserTaxaUltimaBebida(driveSafeDB.getUserTaxaAtual(1));
        // Stores now as the calculation date. onTimeSet passes getDateCalcTaxa of this same
        // registo as the older date, so the next interval starts here.
        driveSafeDB.updateRegistosCalcTaxa(driveSafeDB.getCurrentRegisto(), getCurrentDate());
        txTaxa.setText(getApplicationContext().getResources().getString(R.string.taxa) + dfTaxa.format(driveSafeDB.getUserTaxaAtual(1)) + " g/l");

        driveSafeDB.close();

    }

    // *********************************************** apresentar o TimePickerDialog ***************************************************
    // *************************************************************************************************************************
    public void bebidaClickDialog(final String bebidaSelect, final long idBebida) {

        // é activado a dialog do time picker
        TimePickerDialog tpd = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

            int callCount = 0;

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // esta solução permite corrigir o efeito observado em kitkat phones duplo inputs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    callCount = 1;
                }

                if (callCount == 1) {

                    Date date = new Date();

                    openDB();

                    //******************** Calculo do tempo consumido ****************
                    //é retornada a diferença em minutos entre a data presente e a data registada na base de dados
                    // é utilizado o terceiro parametro para converter o tempo inserido em milisegundos e considerá-lo no cálculo

                    taxaCalculador((int) idBebida, dateDiference(dfData.format(date), driveSafeDB.getDateCalcTaxa(driveSafeDB.getCurrentRegisto()), (((hourOfDay * 60) + minute) * 60 * 1000)));

                    // taxaCalculador closed the connection, so it is reopened before the remaining
                    // queries.
                    openDB();

                    //*****************  Criar registos de bebida (na tabela registosIndivi) ******************
                    driveSafeDB.insertRowRegistosIndividuais(driveSafeDB.getCurrentRegisto(), driveSafeDB.getIdBebidaByName(bebidaSelect), timeDialogDiference(dfData.format(date), ((hourOfDay * 60) + minute)), driveSafeDB.getUserTaxaAtual(1));

                    // **************** CONSULTAR A TAXA MÁXIMA DAQUELE PERIODO E ATUALIZAR SE A ATUAL FOR MAIOR **********************
                    if (driveSafeDB.getUserTaxaAtual(1) > driveSafeDB.getTaxaMax(driveSafeDB.getCurrentRegisto())) {
                        driveSafeDB.updateTaxaMax(driveSafeDB.getCurrentRegisto(), driveSafeDB.getUserTaxaAtual(1));
                    }

                    //*****************  USAR A HANDLER PARA INICIAR O RUNNABLE APÓS O CALCULO DA TAXA **********

                    // A refresh already queued by an earlier drink is replaced, so one runs.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);

                    if (driveSafeDB.getUserNotiMain(1) == 1) {
                        Background_tasks.notifier_tempo();
                    }

                    // ************* atualizar a listView sempre que algo é alterado *************
                    // timeDialogDiference's connection, read through above, is done here.
                    driveSafeDB.close();
                    populateListViewFromDB();

                    driveSafeDB.close();
                }
                callCount++;
            }
        }, dialogHora, dialogMinutos, true);

        tpd.setTitle(R.string.tempoConsumidoPergunta);
        tpd.show();
    }

    //******************* Metodo para gerir o estado textual da taxa e a cor do estado de segurança do utilizador ********************
    //************************************************************************************************************************************
    public void seguro() {

        openDB();

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Exo-Bold.otf");

        //muda a cor conforme a UserTaxaAtual: >= 0.5, entre 0.2 e 0.5, ou menor que 0.2
        if (driveSafeDB.getUserTaxaAtual(1) >= 0.5) {

            txEstadoSeguro.setText(R.string.naoSeEncontraSeguro);
            //Convert hex to RGB for coloring
            txEstadoSeguro.setTextColor(Color.parseColor("#0000ff"));
            txEstadoSeguro.setTypeface(custom_font);

        } else if (driveSafeDB.getUserTaxaAtual(1) < 0.5 && driveSafeDB.getUserTaxaAtual(1) >= 0.2) {

            txEstadoSeguro.setText(R.string.naoSeEncontraSeguroSe);
            txEstadoSeguro.setTextColor(Color.parseColor("#ff9900"));
            txEstadoSeguro.setTypeface(custom_font);


        } else if (driveSafeDB.getUserTaxaAtual(1) < 0.2) {

            txEstadoSeguro.setText(R.string.encontraseSeguro);
            txEstadoSeguro.setTextColor(Color.GREEN);
            txEstadoSeguro.setTypeface(custom_font);
        }

        driveSafeDB.close();

    }

    // *******************************************************************************
    // Criar o menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        openDB();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.jejum);
        // Checked means the stored factor is anything other than 1.1. The comparison is exact, so
        // it matches the 1.1 literal written by onOptionsItemSelected.
        if (driveSafeDB.getUserJejum(1) == 1.1) {
            item.setChecked(false);
        } else {
            item.setChecked(true);
        }
        driveSafeDB.close();
        return true;
    }


    // *********************************************************************************** SHARED PREFERENCES **********
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openDB();


        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.jejum) {

            //se o jejum estiver ativo passa o valor a 1.1, senão usa o valor conforme o sexo
            if (item.isChecked()) {
                driveSafeDB.updateUsersJejum(1.1);
            } else {
                driveSafeDB.updateUsersJejum(calcJejum());
            }

            // sempre que a checkbox é clicada inverte o seu estado (check/uncheck)
            item.setChecked(!item.isChecked());

            // guarda o estado do menu, jejum
            SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Saved under "checkbox" in the "settings" preferences. commit writes synchronously.
            editor.putBoolean("checkbox", item.isChecked());
            editor.commit();
            driveSafeDB.close();
        } else {
            driveSafeDB.close();
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // ******************************* definir valor de jejum ****************************
    public double calcJejum() {

        openDB();
        double val = 0;
        if (driveSafeDB.getUserSexo(1) == 1) {
            // homem
            val = 0.7;
        } else if (driveSafeDB.getUserSexo(1) == 0) {
            // mulher
            val = 0.6;
        }
        driveSafeDB.close();
        return val;
    }


    //*******************  metodo que permite buscar a data actual no formato desejado ************************
    public String getCurrentDate() {

        Date date = Calendar.getInstance().getTime();
        // Uses the same pattern as dfData, so the stored date can be parsed back by dateDiference
        // and timeDialogDiference.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String dateTime = sdf.format(date);
        return dateTime;
    }


}
