/*
 * Home screen that fills the local database on first run, leads a new user through three dialogs
 * to the Dados screen, and sends four buttons to the other screens. Each lifecycle callback opens
 * a fresh DriveSafeDB through openDB, reads the weight and register state for user 1, and closes
 * it again. snackbarsWarnings closes and reopens the shared driveSafeDB field itself, so callers
 * must not rely on a connection lasting past that call. The go button to Alcoolimetro is enabled
 * only while a weight is stored and the current register is active. The Background_tasks service
 * is started on every onStart.
 */
package com.garterel.drivesafe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garterel.drivesafe.DB.DriveSafeDB;
import com.garterel.drivesafe.Servicos.Background_tasks;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * The activity is its own click listener for the four navigation buttons; onClick chooses the
 * target screen by view id.
 */
public class MainScreen extends AppCompatActivity implements View.OnClickListener {

    Button btMain, btRegistos, btDados, btDef;
    /**
     * Replaced by a new instance on every openDB call; each method opens and closes its own
     * connection rather than holding one for the activity's whole life.
     */
    DriveSafeDB driveSafeDB;
    TextView txCredits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontsEnable();

        setContentView(R.layout.activity_main_screen);

        // Inicializar Google Admob
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        btMain = (Button) findViewById(R.id.btMain);
        btMain.setOnClickListener(this);

        btRegistos = (Button) findViewById(R.id.btRegistos);
        btRegistos.setOnClickListener(this);

        btDados = (Button) findViewById(R.id.btDados);
        btDados.setOnClickListener(this);

        btDef = (Button) findViewById(R.id.btDef);
        btDef.setOnClickListener(this);

        // Creditos
        txCredits = (TextView) findViewById(R.id.txCredits);
        // Builds the credits dialog again on each tap; it can be cancelled, and its single button
        // only dismisses it.
        txCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainScreen.this);
                alertDialogBuilder.setTitle("Credits");
                String msg = "This app uses the following open-source libraries: \n\n" +
                        "Copyright [2017] [© Drive Safe]\n\n" +
                        "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at\n" +
                        "\nhttp://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable" +
                        " law or agreed to in writing, software distributed under the License is " +
                        "distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY " +
                        "KIND, either express or implied. See the License for the specific language governing " +
                        "permissions and limitations under the License.";
                alertDialogBuilder.setMessage(msg).setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Open Data Base
        openDB();

        // Iniciar Ad View Admob
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // The request is loaded into the banner declared in the layout.
        AdView adView1 = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);

        // Check first time
        firstTimeCheck();

        // Confirmar que os dados foram inseridos
        if (driveSafeDB.getUserSexo(1) < 0) {
            // Runs after firstTimeCheck, so a fresh install already has its user row; the welcome
            // chain appears whenever getUserSexo(1) returns a negative value.
            welcomeDialog();
        }

        // Avisos / Zero Tolerance / Registo Não Iniciado
        snackbarsWarnings();

        // Alterar cor da StatusBar
        changeStatusBarColor();

        // Alterar fontes
        fontsEnable();
        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Fechar Data Base
        driveSafeDB.close();
    }

    // Clicks
    @Override
    public void onClick(View v) {
        // Each button starts its screen on top of this one without finishing it, so back returns
        // here and onResume checks the button state again.
        switch (v.getId()) {
            case R.id.btMain:
                Intent abrirMain = new Intent(this, Alcoolimetro.class);
                startActivity(abrirMain);
                break;

            case R.id.btRegistos:
                Intent abrirRegistos = new Intent(this, Registos.class);
                startActivity(abrirRegistos);
                break;

            case R.id.btDados:
                Intent abrirDados = new Intent(this, Dados.class);
                startActivity(abrirDados);
                break;

            case R.id.btDef:
                Intent abrirDefenicoes = new Intent(this, Defenicoes.class);
                startActivity(abrirDefenicoes);
                break;
        }
    }

    // onStart | Start services
    @Override
    protected void onStart() {
        // startService runs on every onStart; if the service is already running, it receives
        // another start command and no second instance is created.
        super.onStart();

        // background tasks
        startService(new Intent(this, Background_tasks.class));

        // Dados Em Falta? Registos iniciados? | Disable go button
        openDB();
        // Enable rule, repeated in onResume and onPause: the current register id must be at least
        // 1, user 1 must have a positive weight, and that register's state must be 1. Example:
        // with current register 2, weight 70 and state 1 the button is enabled; weight 0, state 0
        // or a current register of 0 each disable it.
        if (driveSafeDB.getCurrentRegisto() >= 1) {
            if (driveSafeDB.getUserPeso(1) > 0 && driveSafeDB.getEstadoRegisto((int) driveSafeDB.getCurrentRegisto()) == 1) {
                btMain.setEnabled(true);
            } else {
                btMain.setEnabled(false);
            }
        } else {
            btMain.setEnabled(false);
        }
        driveSafeDB.close();
    }

    // Ao voltar para a Main Screen (Ativar / Desativar Botao | Log update / tolerance / zero verificar)
    @Override
    protected void onResume() {
        super.onResume();

        // Dados Em Falta? Registos iniciados? | Disable go button
        openDB();
        // Avisos / Zero Tolerance / Registo Não Iniciado
        snackbarsWarnings();
        // snackbarsWarnings closes its connection when done, so a new one must be opened before
        // the button check below.
        openDB();

        if (driveSafeDB.getCurrentRegisto() >= 1) {
            if (driveSafeDB.getUserPeso(1) > 0 && driveSafeDB.getEstadoRegisto((int) driveSafeDB.getCurrentRegisto()) == 1) {
                btMain.setEnabled(true);
            } else {
                btMain.setEnabled(false);
            }
        } else {
            btMain.setEnabled(false);
        }
        driveSafeDB.close();
    }

    // onPause Ativar / Desativar botao
    @Override
    protected void onPause() {
        super.onPause();

        // Dados Em Falta? Registos iniciados? | Disable go button
        openDB();
        if (driveSafeDB.getCurrentRegisto() >= 1) {
            if (driveSafeDB.getUserPeso(1) > 0 && driveSafeDB.getEstadoRegisto((int) driveSafeDB.getCurrentRegisto()) == 1) {
                btMain.setEnabled(true);
            } else {
                btMain.setEnabled(false);
            }
        } else {
            btMain.setEnabled(false);
        }
        driveSafeDB.close();
    }

    // Avisos (Peso); (Registo Iniciado);
    public void snackbarsWarnings () {

        // Abrir Data Base, no lugar da ligação que quem chama já não usa
        driveSafeDB.close();
        // Reopening gives this method its own connection, which it closes at the end, so
        // driveSafeDB is left closed for the caller.
        openDB();

        // Peso | Warnings ; Desativar Botao
        if (driveSafeDB.getUserPeso(1) <= 0) {
            // onStart and onResume recompute the button state afterwards, so this disable holds
            // until their own check runs.
            btMain.setEnabled(false);
            // The action handler is empty, so tapping OK only dismisses the bar;
            // setDuration(10000) replaces LENGTH_LONG, keeping it on screen for 10000 ms.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.introduzaSeusDados, Snackbar.LENGTH_LONG).setActionTextColor(Color.parseColor("#00CDCD")).setDuration(10000).setAction(R.string.ok, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }

            });
            snackbar.show();
        }

        // Registo Iniciado ; Ir para Registos
        if (driveSafeDB.getUserPeso(1) > 0 && driveSafeDB.getEstadoRegisto(1) == 0) {
            // Shown only when a weight exists and getEstadoRegisto(1) is 0; this reads id 1, while
            // the button rule reads the current register id. LENGTH_INDEFINITE keeps the bar until
            // its action is tapped or it is dismissed.
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.registoNaoIniciado, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.parseColor("#00CDCD"));
            snackbar.setAction(R.string.iniciarRegisto, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent abrirRegistos = new Intent(MainScreen.this, Registos.class);
                    startActivity(abrirRegistos);
                    // snackbar is final so the action handler can dismiss it after launching
                    // Registos.
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }

        // Fechar Data Base
        driveSafeDB.close();

    }

    // Alterar fontes Appkit
    public void fontsEnable() {
        // Maps all four default typeface names to the same Exo asset through FontsOverride, so
        // text in any of those families renders in one font.
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Exo-Regular.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/Exo-Regular.otf");
    }

    // Alterar cor da statusbar
    private void changeStatusBarColor() {
        // On API 21 and above the layout extends under the status bar while keeping stable insets,
        // and the transparent bar colour set below lets that content show through.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // let the window draw the system bar backgrounds
            Window window = getWindow();
            // setStatusBarColor only takes effect once the window draws the system bar
            // backgrounds, so this flag must be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    // Open DB
    private void openDB() {
        // Each call makes a new DriveSafeDB and opens it without closing the previous instance, so
        // every openDB must be paired with a close.
        driveSafeDB = new DriveSafeDB(this);
        driveSafeDB.open();
    }

    // *** First time check ***;
    public void firstTimeCheck(){
        // Mode 0 is private access; the key defaults to true when absent, and nothing in this
        // class ever writes it back to false.
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        // Seeding needs both the flag and getNumBeb() returning 0; when getNumBeb() is non-zero,
        // nothing is inserted. Each drink row takes a name, two numbers, an icon drawable id and a
        // final 0, one user row follows, and later reads ask for user id 1.
        boolean isFirst = settings.getBoolean("my_first_time", true);

        // The flag stays true until the first drink choice, so the seeds go in only while the
        // backup table is still empty.
        if (isFirst && driveSafeDB.getNumBeb() == 0) {
            // First time user of this app? Populate default data:
            // Drinks: 20 fixed pre defined
            // Drinks / Normal DB
            driveSafeDB.insertRowBebidas("Cerveja", 330, 5, R.drawable.ic_cerveja, 0);
            driveSafeDB.insertRowBebidas("Cerveja Limão", 330, 2, R.drawable.ic_cerveja_limao, 0);
            driveSafeDB.insertRowBebidas("Cerveja Preta", 330, 4.1, R.drawable.ic_cerveja_preta, 0);
            driveSafeDB.insertRowBebidas("Cidra", 330, 4.5, R.drawable.ic_cidra, 0);
            driveSafeDB.insertRowBebidas("Vinho Tinto", 250, 12.5, R.drawable.ic_vinho, 0);
            driveSafeDB.insertRowBebidas("Vinho Branco", 250, 9, R.drawable.ic_vinho_branco, 0);
            driveSafeDB.insertRowBebidas("Sangria", 250, 5.5, R.drawable.ic_sangria, 0);
            driveSafeDB.insertRowBebidas("Champanhe", 200, 11, R.drawable.ic_champanhe, 0);
            driveSafeDB.insertRowBebidas("Gin", 50, 14, R.drawable.ic_gin, 0);
            driveSafeDB.insertRowBebidas("Caipirinha", 60, 42, R.drawable.ic_caipirinha, 0);
            driveSafeDB.insertRowBebidas("Whisky", 45, 40, R.drawable.ic_whisky, 0);
            driveSafeDB.insertRowBebidas("Whisky Cola", 20, 40, R.drawable.ic_whisky_cola, 0);
            driveSafeDB.insertRowBebidas("Vodka", 50, 37.5, R.drawable.ic_vodka, 0);
            driveSafeDB.insertRowBebidas("Vodka Preta", 50, 20, R.drawable.ic_vodka_preta, 0);
            driveSafeDB.insertRowBebidas("Vodka Sabores", 45, 30, R.drawable.ic_vodka_sabores, 0);
            driveSafeDB.insertRowBebidas("Shots", 20, 50, R.drawable.ic_shot, 0);
            driveSafeDB.insertRowBebidas("Bacardi", 45, 70, R.drawable.ic_bacardi, 0);
            driveSafeDB.insertRowBebidas("Brandy", 50, 37.5, R.drawable.ic_brandy, 0);
            driveSafeDB.insertRowBebidas("Malibu", 45, 21, R.drawable.ic_malibu, 0);
            driveSafeDB.insertRowBebidas("Beirão", 45, 22, R.drawable.ic_beirao, 0);

            // Users / Params
            driveSafeDB.insertRowUsers("no", -1, -1, -1, 0, 0, 20, 0);

            // TemporaryTable / Backup
            // Drinks / Temporary DB
            driveSafeDB.insertRowBackup(330, 5);
            // Together with the row above, backup rows carry a numeric pair for each drink, in the
            // same order as the drink rows and without name or icon.
            driveSafeDB.insertRowBackup(330, 2);
            driveSafeDB.insertRowBackup(330, 4.1);
            driveSafeDB.insertRowBackup(330, 4.5);
            driveSafeDB.insertRowBackup(250, 12);
            driveSafeDB.insertRowBackup(250, 9);
            driveSafeDB.insertRowBackup(250, 5.5);
            driveSafeDB.insertRowBackup(200, 11);
            driveSafeDB.insertRowBackup(50, 14);
            driveSafeDB.insertRowBackup(60, 42);
            driveSafeDB.insertRowBackup(45, 40);
            driveSafeDB.insertRowBackup(20, 40);
            driveSafeDB.insertRowBackup(50, 37.5);
            driveSafeDB.insertRowBackup(50, 20);
            driveSafeDB.insertRowBackup(45, 30);
            driveSafeDB.insertRowBackup(20, 50);
            driveSafeDB.insertRowBackup(45, 70);
            driveSafeDB.insertRowBackup(50, 37);
            driveSafeDB.insertRowBackup(45, 21);
            driveSafeDB.insertRowBackup(45, 22);

        }

    }

    // Welcome Dialog | Instruções
    public void welcomeDialog() {
        // First of three non-cancelable dialogs: its button opens welcomeDialog2, whose button
        // opens aviso, which starts Dados, so the user has to pass through all three.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle("Bem vindo ao Drive Safe!");
        alert.setMessage("Bem vindo ao Drive Safe. Esta aplicação ainda se encontra em desenvolvimento pelo qual será possivel experienciar alguns bugs.");
        alert.setPositiveButton("SEGUIR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                welcomeDialog2();
            }
        });

        alert.show();
    }

    // Welcome Dialog 2
    public void welcomeDialog2() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(R.string.bemVindoDriveSafe);
        alert.setMessage(R.string.incerssaoDadosPessoais);
        alert.setPositiveButton(R.string.seguir, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                aviso();
            }
        });

        alert.show();
    }

    // Aviso
    public void aviso() {
        // The button starts Dados without finishing this activity, so back leads to MainScreen,
        // where onResume checks the go button again.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(R.string.aviso);
        alert.setMessage(R.string.disclamer);
        alert.setPositiveButton(R.string.compreendi, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Abrir Dados Personais
                Intent abrirDados = new Intent(MainScreen.this, Dados.class);
                startActivity(abrirDados);
            }
        });
        alert.setCancelable(false);
        alert.show();
    }

}
