/*
 * Keeps a drink-tracking app's data in a local SQLite database with five tables: a user profile,
 * drinking sessions (registos), the individual drinks logged in each session, a catalogue of
 * drinks (bebidas) and backups of drink quantity and percentage. A caller builds the class with a
 * Context, calls open() to get the writable handle stored in db, uses the insert, update and query
 * methods, then calls close(). All of those methods go through that one db field, so none of them
 * works before open() has run. The private DatabaseHelper creates the tables from the create
 * strings on first use, and drops and rebuilds them when DATABASE_VERSION is raised. The
 * single-field profile setters target userId 1, while the session and drink methods take their row
 * ids as arguments.
 */
package com.garterel.drivesafe.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table and column names are public constants, so other code can pass them to methods such as
 * getBebidaStats, which puts a column name directly into its SQL.
 */
public class DriveSafeDB {

    // Database details
    public static final String NOME_DATABASE = "DriveSafe";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * onUpgrade drop every table and recreate them empty on the next open().
     */
    public static final int DATABASE_VERSION = 1;

    // Table to store user information
    public static final String TABELA_USERS = "users";
    /**
     * Autoincrement primary key; the setters that take no id match userId 1, which SQLite assigns
     * to the first row inserted into an empty table.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NOME = "userNome";
    public static final String KEY_USER_PESO = "userPeso";
    public static final String KEY_USER_SEXO = "userSexo";
    public static final String KEY_USER_JEJUM = "userJejum";
    public static final String KEY_USER_NOTI_MAIN = "userNotiMain";
    public static final String KEY_USER_NOTI_MODO_E = "userModoE";
    public static final String KEY_USER_NOTI_MODO_E_TIMER = "userModoETimer";
    public static final String KEY_USER_ESTADO_REGISTO = "userEstadoRegisto";
    /**
     * Written as 0 by insertRowUsers and later replaced through updateUsersTaxa.
     */
    public static final String KEY_USER_TAXA_ATUAL = "userTaxaAtual";
    public static final String KEY_USER_TAXA_ULTIMA_BEBIDA = "userTaxaUltimaBebida";

    // ...to store register information
    public static final String TABELA_REGISTOS = "registos";
    /**
     * Autoincrement key; getCurrentRegisto treats the largest value as the current session.
     */
    public static final String KEY_REGISTOS_ID = "registosId";
    /**
     * Holds the userId of the profile that owns the session, as passed to insertRowRegistos.
     */
    public static final String KEY_REGISTOS_ID_USER = "registosIdUser";
    public static final String KEY_REGISTOS_NOME = "registosNome";
    public static final String KEY_REGISTOS_DATA = "registosData";
    /**
     * Set to an empty string when the session is inserted, and filled in later by
     * updateRegistosCalcTaxa.
     */
    public static final String KEY_REGISTOS_DATA_CALC_TAXA = "registosCalcTaxa";
    public static final String KEY_REGISTOS_TAXA_MAX = "registosTaxaMax";

    // ...to store individual registers
    public static final String TABELA_REGISTOS_INDIVIDUAIS = "registosIndividuais";
    public static final String KEY_REGISTOS_INDIVIDUAIS_ID = "registosIndividuaisId";
    /**
     * Holds the registosId of the session this drink belongs to; every per-session query filters
     * on this column.
     */
    public static final String KEY_REGISTOS_INDIVIDUAIS_ID_REGISTO = "registosIndividuaisIdRegisto";
    /**
     * Holds the bebidaId of the catalogue drink, which getBebidaMais groups by.
     */
    public static final String KEY_REGISTOS_INDIVIDUAIS_ID_BEBIDA = "registosIndividuaisIdBebida";
    public static final String KEY_REGISTOS_INDIVIDUAIS_HORA_BEBIDA = "registosIndividuaisHoraBebida";
    /**
     * Stores the taxaAtual value given to insertRowRegistosIndividuais; getTaxaRegistosIndividuais
     * reads it back by position.
     */
    public static final String KEY_REGISTOS_INDIVIDUAIS_TAXA_MAX = "registosIndividuaisTaxaMax";

    // ...to store drinks information
    public static final String TABELA_BEBIDAS = "bebidas";
    public static final String KEY_BEBIDA_ID_BEBIDA = "bebidaId";
    public static final String KEY_BEBIDA_NOME = "bebidaNome";
    public static final String KEY_BEBIDA_QUANTIDADE = "bebidaQuantidade";
    public static final String KEY_BEBIDA_PERCENTAGEM = "bebidaPercentagem";
    public static final String KEY_BEBIDA_IMAGEM = "bebidaImagem";
    /**
     * Flag read by getPredefinidas; getAllRowsSelectedBebidas treats a value of 1 as selected.
     */
    public static final String KEY_BEBIDA_PREDEFINIDAS = "bebidaPredefinidas";

    // ...to store drinks backups
    public static final String TABELA_BACKUP = "backup";
    /**
     * Autoincrement key; getNumBeb returns its largest value, and the backup getters look rows up
     * by it.
     */
    public static final String KEY_BACKUP_ID = "backupId";
    public static final String KEY_BACKUP_QUANTIDADE = "backupQuantidade";
    public static final String KEY_BACKUP_PERCENTAGEM = "backupPercentagem";

    /**
     * Kept only to build the DatabaseHelper in the constructor.
     */
    private final Context context;
    private DatabaseHelper myDBHelper;
    /**
     * Null until open() runs; every query and update dereferences it.
     */
    private SQLiteDatabase db;

    /**
     * Static, so the names are shared by every instance; getAllDrinkNames appends to it.
     */
    public static ArrayList<String> allBebidasName = new ArrayList<>();

    // Drinks table columns
    public static final String[] ALL_KEYS_BEBIDAS = new String[] {
            KEY_BEBIDA_ID_BEBIDA,
            KEY_BEBIDA_NOME,
            KEY_BEBIDA_IMAGEM,
            KEY_BEBIDA_PREDEFINIDAS};

    /**
     * Building the helper does not open or create the database file; that first happens in open().
     */
    public DriveSafeDB(Context ctx) {
        this.context = ctx;
        myDBHelper = new DatabaseHelper(context);
    }

    // Open database
    public DriveSafeDB open() {
        // On the first call on a device this creates the file and runs DatabaseHelper.onCreate, or
        // onUpgrade when the stored version is older; it may throw if the file cannot be opened
        // for writing.
        db = myDBHelper.getWritableDatabase();
        return this;
    }

    // Close database
    public void close() {
        // Closing the helper closes the handle returned by open(); db still refers to it, so
        // open() has to run again before any further query.
        myDBHelper.close();
    }


///// DRIVERS AND REGISTERS /////

    // Insert all data from user
    public long insertRowUsers(String nomeUser, float pesoUser, int sexo, double jejum, int notiMain,
                               int notiModoE, int notiModoETimer, int estadoRegisto) {
        // SQLiteDatabase.insert returns the new userId, or -1 when the row could not be written,
        // for example when nomeUser is null and hits the not null constraint.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USER_NOME, nomeUser);
        initialValues.put(KEY_USER_PESO, pesoUser);
        initialValues.put(KEY_USER_SEXO, sexo);
        initialValues.put(KEY_USER_JEJUM, jejum);
        initialValues.put(KEY_USER_NOTI_MAIN, notiMain);
        initialValues.put(KEY_USER_NOTI_MODO_E, notiModoE);
        initialValues.put(KEY_USER_NOTI_MODO_E_TIMER, notiModoETimer);
        initialValues.put(KEY_USER_ESTADO_REGISTO, estadoRegisto);
        // Both alcohol levels start at zero, so the taxa getters return 0 for a new profile before
        // any drink is logged.
        initialValues.put(KEY_USER_TAXA_ATUAL, 0);
        initialValues.put(KEY_USER_TAXA_ULTIMA_BEBIDA, 0);
        return db.insert(TABELA_USERS, null, initialValues);
    }

    // Update all user data
    public boolean updateUser(long userId, String nomeUser, float pesoUser, int sexo, double jejum,
                              int notiMain, int notiModoE) {
        // The numeric id goes straight into the WHERE clause; update returns the number of rows
        // changed, so false means no user had this id. The timer, register state and taxa columns
        // are left as they were.
        String where = KEY_USER_ID + "=" + userId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_NOME, nomeUser);
        newValues.put(KEY_USER_PESO, pesoUser);
        newValues.put(KEY_USER_SEXO, sexo);
        newValues.put(KEY_USER_JEJUM, jejum);
        newValues.put(KEY_USER_NOTI_MAIN, notiMain);
        newValues.put(KEY_USER_NOTI_MODO_E, notiModoE);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Update main notifications setting
    public boolean updateUserNotiMain(int notiMain) {
        // Matches userId 1 only, so the setting changes only on the first profile row; false when
        // that row does not exist.
        String where = KEY_USER_ID + "=" + 1;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_NOTI_MAIN, notiMain);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Update safety mode notifications
    public boolean updateUserNotiModoE(int notiModoE) {
        String where = KEY_USER_ID + "=" + 1;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_NOTI_MODO_E, notiModoE);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Update alcohol level of the last drink
    public boolean updateUserTaxaUltimaBebida(double taxa) {
        // Stored as a double in a column declared integer; SQLite keeps a value with a fraction as
        // REAL, so getUserTaxaUltimaBebida can read it back unchanged.
        String where = KEY_USER_ID + "=" + 1;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_TAXA_ULTIMA_BEBIDA, taxa);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Get main notifications setting
    public int getUserNotiMain(int id) {
        // The getters that follow share one shape: bind the id as text, read the first row if
        // there is one, keep the default (0 or an empty string) when nothing matches, and close
        // the cursor in finally so it is released even if reading throws.
        Cursor cursor = null;
        int dado = 0;
        try {
            // Selection arguments must be strings, so id + "" turns the int into text; for id 1
            // the query binds "1".
            cursor = db.rawQuery("SELECT userNotiMain FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The column is looked up by name, which matches the single column named in the
                // SELECT.
                dado = cursor.getInt(cursor.getColumnIndex(KEY_USER_NOTI_MAIN));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get safety mode state
    public int getUserNotiModoE(int id) {
        Cursor cursor = null;
        int dado = 0;
        try {
            // Reads the safety mode flag stored by updateUserNotiModoE or set at insert.
            cursor = db.rawQuery("SELECT userModoE FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getInt(cursor.getColumnIndex(KEY_USER_NOTI_MODO_E));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get register state (always of user 1)
    public int getEstadoRegisto(int id) {
        Cursor cursor = null;
        int dado = 0;
        try {
            cursor = db.rawQuery("SELECT userEstadoRegisto FROM users WHERE userId = 1", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getInt(cursor.getColumnIndex(KEY_USER_ESTADO_REGISTO));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get driver's name
    public String getNomeUser(int id) {
        Cursor cursor = null;
        String dado = "";
        try {
            // Returns an empty string, not null, when no user has this id.
            cursor = db.rawQuery("SELECT userNome FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getString(cursor.getColumnIndex(KEY_USER_NOME));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get driver's weight
    public double getUserPeso(int id) {
        Cursor cursor = null;
        double dado = 0;
        try {
            cursor = db.rawQuery("SELECT userPeso FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // getDouble keeps a fractional weight such as 72.5 that was stored from the float
                // passed to insertRowUsers.
                dado = cursor.getDouble(cursor.getColumnIndex(KEY_USER_PESO));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get drivers jejum
    public double getUserJejum(int id) {
        Cursor cursor = null;
        double dado = 0;
        try {
            cursor = db.rawQuery("SELECT userJejum FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getDouble(cursor.getColumnIndex(KEY_USER_JEJUM));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get drivers' gender
    public double getUserSexo(int id) {
        Cursor cursor = null;
        double dado = 0;
        try {
            // Sexo is stored as an int, so a stored 1 comes back as 1.0 from this double getter.
            cursor = db.rawQuery("SELECT userSexo FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getDouble(cursor.getColumnIndex(KEY_USER_SEXO));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get time of the safety mode
    public double getUserNotiModoETempo(int id) {
        Cursor cursor = null;
        double dado = 0;
        try {
            // Returns the timer value set at insert or by updateUserNotiModoETimer, as a double.
            cursor = db.rawQuery("SELECT userModoETimer FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getDouble(cursor.getColumnIndex(KEY_USER_NOTI_MODO_E_TIMER));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Update time of safety mode
    public boolean updateUserNotiModoETimer(int timer) {
        // Like the other single-field setters, this writes only the row with userId 1.
        String where = KEY_USER_ID + "=" + 1;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_NOTI_MODO_E_TIMER, timer);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Update register state
    public boolean updateUsersEstadoRegisto(int estadoRegisto) {
        // Overwrites the register state on userId 1; getEstadoRegisto reads the same row.
        String where = KEY_USER_ID + "=" + 1;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_ESTADO_REGISTO, estadoRegisto);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Update drivers' jejum
    public boolean updateUsersJejum(double valJejum) {
        // Writes the jejum value to userId 1 only.
        String where = KEY_USER_ID + "=" + 1;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_JEJUM, valJejum);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Update user's current alcohol level
    public boolean updateUsersTaxa(double taxa) {
        // Writes the current alcohol level to userId 1; getUserTaxaAtual(1) returns it afterwards.
        String where = KEY_USER_ID + "=" + 1;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USER_TAXA_ATUAL, taxa);
        return db.update(TABELA_USERS, newValues, where, null) != 0;
    }

    // Get current alcohol level
    public double getUserTaxaAtual(int id) {
        Cursor cursor = null;
        double dado = 0;
        try {
            cursor = db.rawQuery("SELECT userTaxaAtual FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Index 0 is safe here because the SELECT names exactly one column.
                dado = cursor.getDouble(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get last drink alcohol
    public double getUserTaxaUltimaBebida(int id) {
        Cursor cursor = null;
        double dado = 0;
        try {
            cursor = db.rawQuery("SELECT userTaxaUltimaBebida FROM users WHERE userId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getDouble(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Insert register info
    public long insertRowRegistos(int idUser, String nomeRegisto, String dataRegisto, double taxaMax) {
        // Returns the new registosId, or -1 on failure; the caller can pass that id to
        // insertRowRegistosIndividuais and the other session methods.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_REGISTOS_ID_USER, idUser);
        initialValues.put(KEY_REGISTOS_NOME, nomeRegisto);
        initialValues.put(KEY_REGISTOS_DATA, dataRegisto);
        initialValues.put(KEY_REGISTOS_TAXA_MAX, taxaMax);
        // The calculation date column is declared not null, so an empty string is stored until
        // updateRegistosCalcTaxa sets a real value.
        initialValues.put(KEY_REGISTOS_DATA_CALC_TAXA, "");
        return db.insert(TABELA_REGISTOS, null, initialValues);
    }

    // Update register
    public boolean updateRegistos(long registoId, int idUser, String nomeRegisto, String dataRegisto) {
        // Changes owner, name and date only; the maximum taxa and calculation date keep their
        // values.
        String where = KEY_REGISTOS_ID + "=" + registoId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_REGISTOS_ID_USER, idUser);
        newValues.put(KEY_REGISTOS_NOME, nomeRegisto);
        newValues.put(KEY_REGISTOS_DATA, dataRegisto);
        return db.update(TABELA_REGISTOS, newValues, where, null) != 0;
    }

    // Update register date
    public boolean updateRegistosData(long registoId, String data) {
        // Replaces the session's date text; false when no session has this id.
        String where = KEY_REGISTOS_ID + "=" + registoId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_REGISTOS_DATA, data);
        return db.update(TABELA_REGISTOS, newValues, where, null) != 0;
    }

    // Update date of the alcohol calculation
    public boolean updateRegistosCalcTaxa(long registoId, String data) {
        // Sets the calculation date that insertRowRegistos left empty; getDateCalcTaxa reads it
        // back.
        String where = KEY_REGISTOS_ID + "=" + registoId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_REGISTOS_DATA_CALC_TAXA, data);
        return db.update(TABELA_REGISTOS, newValues, where, null) != 0;
    }

    // Create list with saved register from database
    public List<String> getRegistosSpinner() {
        // Builds one label per session in the order SQLite returns the rows, with no sorting.
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABELA_REGISTOS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, so the method then returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                // Index 2 is the session name and index 3 its date, so a session named A with date
                // text B becomes "A - B".
                labels.add(cursor.getString(2) + " - " + cursor.getString(3));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return labels;
    }

    // Get current register id
    public long getCurrentRegisto() {
        // Returns 0 when the table is empty; autoincrement ids start at 1, so 0 never names a real
        // session.
        Cursor cursor = null;
        long dado = 0;
        try {
            // Sorting by id descending and keeping one row picks the session inserted last.
            cursor = db.rawQuery("SELECT * FROM registos ORDER BY registosId DESC LIMIT 1", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 of SELECT * is registosId.
                dado = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get higher alcohol level for specific register
    public double getTaxaMax(long id) {
        Cursor cursor = null;
        double dado = 0;
        try {
            // The id is put into the SQL directly; moveToFirst is false when nothing matches,
            // leaving 0. The column is declared text, and getDouble converts the stored value to a
            // number.
            cursor = db.rawQuery("SELECT registosTaxaMax FROM registos WHERE registosId = " + id, null);
            if (cursor.moveToFirst()) {
                dado = cursor.getDouble(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get register's date
    public String getDate(long id) {
        Cursor cursor = null;
        String dado = "";
        try {
            // The third argument is the CancellationSignal of this rawQuery overload; null means
            // the query cannot be cancelled.
            cursor = db.rawQuery("SELECT registosData FROM registos WHERE registosId=?", new String[]{id + ""}, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get date of the alcohol calculation
    public String getDateCalcTaxa(long id) {
        Cursor cursor = null;
        String dado = "";
        try {
            // Returns the empty string stored at insert until updateRegistosCalcTaxa has run for
            // this session.
            cursor = db.rawQuery("SELECT registosCalcTaxa FROM registos WHERE registosId=?", new String[]{id + ""}, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Update higher alcohol level of a register
    public boolean updateTaxaMax(long registoId, double taxaMax) {
        // Replaces the session's maximum taxa; the caller decides whether the new value is higher.
        String where = KEY_REGISTOS_ID + "=" + registoId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_REGISTOS_TAXA_MAX, taxaMax);
        return db.update(TABELA_REGISTOS, newValues, where, null) != 0;
    }

    // Insert individual drink record with its alcohol level
    public long insertRowRegistosIndividuais(long idRegisto, int idBebida, String horaBebida, double taxaAtual) {
        // Returns the new row id, or -1 on failure; idRegisto should be a registosId from
        // insertRowRegistos or getCurrentRegisto.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_REGISTOS_INDIVIDUAIS_ID_REGISTO, idRegisto);
        initialValues.put(KEY_REGISTOS_INDIVIDUAIS_ID_BEBIDA, idBebida);
        initialValues.put(KEY_REGISTOS_INDIVIDUAIS_HORA_BEBIDA, horaBebida);
        // The level at the time of this drink goes into the column named TAXA_MAX, which
        // getTaxaRegistosIndividuais reads.
        initialValues.put(KEY_REGISTOS_INDIVIDUAIS_TAXA_MAX, taxaAtual);
        return db.insert(TABELA_REGISTOS_INDIVIDUAIS, null, initialValues);
    }

    // Update individual drink record
    public boolean updateRegistosIndividuais(long registoIndividualId, int idRegisto, int idBebida, String horaBebida) {
        // Changes session, drink and time only; the stored taxa is kept.
        String where = KEY_REGISTOS_INDIVIDUAIS_ID + "=" + registoIndividualId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_REGISTOS_INDIVIDUAIS_ID_REGISTO, idRegisto);
        newValues.put(KEY_REGISTOS_INDIVIDUAIS_ID_BEBIDA, idBebida);
        newValues.put(KEY_REGISTOS_INDIVIDUAIS_HORA_BEBIDA, horaBebida);
        return db.update(TABELA_REGISTOS_INDIVIDUAIS, newValues, where, null) != 0;
    }

    // Get the most consumed drink in the given register
    public long getBebidaMais(long idRegisto) {
        Cursor cursor = null;
        long dado = 0;
        try {
            // Groups the session's drinks by drink id, counts each group and keeps the largest;
            // drinks 3, 3 and 5 give counts 2 and 1, so 3 is returned. On a tie, whichever group
            // SQLite returns first wins.
            cursor = db.rawQuery("SELECT registosIndividuaisIdBebida, COUNT(registosIndividuaisIdBebida) " +
                    "AS idBebidaMais FROM registosIndividuais WHERE registosIndividuaisIdRegisto =" + idRegisto + " GROUP BY (registosIndividuaisIdBebida) ORDER BY idBebidaMais DESC LIMIT 1", null, null);
            if (cursor.moveToFirst()) {
                // Column 0 is the drink id, not its count; 0 is returned when the session has no
                // drinks.
                dado = cursor.getLong(0);
            }

        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get the value of the given column for a drink
    public String getBebidaStats(long id, String stats) {
        Cursor cursor = null;
        String dado = "";
        try {
            // The stats argument is placed into the SQL as a column name, so it has to be one of
            // the bebidas column constants; only the id is bound as a parameter.
            cursor = db.rawQuery("SELECT " + stats + " FROM bebidas WHERE bebidaId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The value comes back as text whatever the column's type, and an empty string is
                // returned when no drink has this id.
                dado = cursor.getString(cursor.getColumnIndex(stats));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get how many times a drink was taken in the given register
    public String getQuantidadeBebida(long idRegisto, int idBebida) {
        Cursor cursor = null;
        String dado = "";
        try {
            // Counts how many drink records in this session use this drink id.
            cursor = db.rawQuery("SELECT COUNT(registosIndividuaisIdBebida) FROM registosIndividuais WHERE registosIndividuaisIdRegisto = " + idRegisto + " AND registosIndividuaisIdBebida = " + idBebida, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // COUNT always yields one row, so a drink never taken in the session returns "0"
                // rather than an empty string.
                dado = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get drinks timestamp
    public List<String> getDataRegistosIndividuais(long idRegisto) {
        List<String> datas = new ArrayList<>();
        // Returns an empty list when the session has no drinks.
        String selectQuery = "SELECT * FROM registosIndividuais WHERE registosIndividuaisIdRegisto = " + idRegisto;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Column 3 of SELECT * is the drink's time text, per the column order of the
                // individual records table.
                datas.add(cursor.getString(3));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return datas;
    }

    // Get drinks alcohol level
    public List<Double> getTaxaRegistosIndividuais(long idRegisto) {
        List<Double> taxas = new ArrayList<>();
        String selectQuery = "SELECT * FROM registosIndividuais WHERE registosIndividuaisIdRegisto = " + idRegisto;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Column 4 is the stored taxa; getDouble turns the text value into a number.
                taxas.add(cursor.getDouble(4));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return taxas;
    }

    // Check if the register has any drink records
    public boolean hasRegistosIndividuais(long idRegisto) {
        Cursor cursor = null;
        boolean dado = false;
        try {
            // COUNT yields one row even for an unknown session, so the check below sees 0 and
            // returns false.
            cursor = db.rawQuery("SELECT COUNT(registosIndividuaisIdRegisto) FROM registosIndividuais WHERE registosIndividuaisIdRegisto = " + idRegisto, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Any positive count, such as 3, makes the result true.
                int val = cursor.getInt(0);
                if (val == 0) {
                    dado = false;
                } else {
                    dado = true;
                }
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Insert drinks information into database
    public long insertRowBebidas(String nomeBebida, double quantidadeBebida, double percentagemBebida,
                                 int imagemBebida, int predefinidasBebidas) {
        // Returns the new bebidaId, or -1 on failure; these ids are the ones
        // getAllRowsSelectedBebidas and the per-drink getters look up.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BEBIDA_NOME, nomeBebida);
        initialValues.put(KEY_BEBIDA_QUANTIDADE, quantidadeBebida);
        initialValues.put(KEY_BEBIDA_PERCENTAGEM, percentagemBebida);
        initialValues.put(KEY_BEBIDA_IMAGEM, imagemBebida);
        initialValues.put(KEY_BEBIDA_PREDEFINIDAS, predefinidasBebidas);

        return db.insert(TABELA_BEBIDAS, null, initialValues);
    }

    // Update drink information
    public boolean updateBebidas(long idBebida, double quantidadeBebida, double percentagemBebida) {
        // Changes only quantity and percentage; name, image and the predefined flag keep their
        // values.
        String where = KEY_BEBIDA_ID_BEBIDA + "=" + idBebida;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_BEBIDA_QUANTIDADE, quantidadeBebida);
        newValues.put(KEY_BEBIDA_PERCENTAGEM, percentagemBebida);
        return db.update(TABELA_BEBIDAS, newValues, where, null) != 0;
    }

    // Get drinks all names from database
    public void getAllDrinkNames() {
        // Only the name column is fetched, and the rows come back in whatever order SQLite returns
        // them.
        String[] projection = {KEY_BEBIDA_NOME};
        Cursor cursor = db.query(TABELA_BEBIDAS, projection, null, null, null, null, null);

        // An empty table leaves allBebidasName as it was and returns after closing the cursor.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each name is appended to the static list, so the list holds whatever it held before
            // this call plus these names.
            allBebidasName.add(cursor.getString(cursor.getColumnIndex(KEY_BEBIDA_NOME)));
            cursor.moveToNext();
        }
        cursor.close();
    }

    // Update the predefined flag of a drink
    public boolean updateBebidasPredefinidas(long rowId, int check) {
        // Stores the flag that getPredefinidas reads; getAllRowsSelectedBebidas counts a drink as
        // selected when the flag is 1.
        String where = KEY_BEBIDA_ID_BEBIDA + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_BEBIDA_PREDEFINIDAS, check);
        return db.update(TABELA_BEBIDAS, newValues, where, null) != 0;
    }

    // Verifies if drinks is predefined
    public int getPredefinidas(int id) {
        Cursor cursor = null;
        int dado = 0;
        try {
            // Returns 0 when no drink has this id, the same value as an unselected drink.
            cursor = db.rawQuery("SELECT bebidaPredefinidas FROM bebidas WHERE bebidaId=?", new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getInt(cursor.getColumnIndex(KEY_BEBIDA_PREDEFINIDAS));
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get ids of the selected drinks among the first 20
    public ArrayList<Integer> getAllRowsSelectedBebidas() {
        ArrayList<Integer> bebidasPredef = new ArrayList<>();
        // Runs one query per id from 1 to 20; if only drinks 2 and 7 have the flag set to 1, the
        // result is [2, 7]. Drinks with ids above 20 are not checked.
        for (int i = 1; i <= 20; i++) {
            if (getPredefinidas(i) == 1) {
                bebidasPredef.add(i);
            }
        }
        return bebidasPredef;
    }

    // Get drink id using his name
    public int getIdBebidaByName(String nomeBebida) {
        Cursor cursor = null;
        int dado = 0;
        try {
            // The name must match exactly; with duplicate names the first row returned wins, and 0
            // means no match because autoincrement ids start at 1.
            cursor = db.rawQuery("SELECT bebidaId FROM bebidas WHERE bebidaNome=?", new String[]{nomeBebida + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get drinks name from its id
    public String getNomeBebida(int idBebida) {
        Cursor cursor = null;
        String dado = "";
        try {
            // Returns an empty string when the id is unknown.
            cursor = db.rawQuery("SELECT bebidaNome FROM bebidas WHERE bebidaId=?", new String[]{idBebida + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get drinks quantity
    public String getQuantidadeBebida(int idBebida) {
        Cursor cursor = null;
        String dado = "";
        try {
            // Returns the quantity as text; the caller parses it if it needs a number.
            cursor = db.rawQuery("SELECT bebidaQuantidade FROM bebidas WHERE bebidaId=?", new String[]{idBebida + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Get drinks percentage
    public String getPercentagemBebida(int idBebida) {
        Cursor cursor = null;
        String dado = "";
        try {
            // Returns the percentage as text, or an empty string for an unknown id.
            cursor = db.rawQuery("SELECT bebidaPercentagem FROM bebidas WHERE bebidaId=?", new String[]{idBebida + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Store a drink quantity and percentage backup
    public long insertRowBackup(double quant, double perc) {
        // Each call adds a new backup row and returns its backupId, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BACKUP_QUANTIDADE, quant);
        initialValues.put(KEY_BACKUP_PERCENTAGEM, perc);
        return db.insert(TABELA_BACKUP, null, initialValues);
    }

    // Get the id of the last backup row
    public long getNumBeb() {
        Cursor cursor = null;
        long dado = 0;
        try {
            // Returns the largest backupId, or 0 when there are no backups; this equals the number
            // of rows only while none has been removed.
            cursor = db.rawQuery("SELECT * FROM backup ORDER BY backupId DESC LIMIT 1", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Gets drinks backup quantity
    public int getBackupQuant(int idBebida) {
        Cursor cursor = null;
        int dado = 0;
        try {
            // The argument is matched against backupId; getInt drops any fraction, so a stored
            // 330.5 reads as 330.
            cursor = db.rawQuery("SELECT backupQuantidade FROM backup WHERE backupId=?", new String[]{idBebida + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Gets drinks backup percentage
    public double getBackupPerc(int idBebida) {
        Cursor cursor = null;
        double dado = 0;
        try {
            // Reads the percentage as a double, so fractional values such as 4.5 survive; 0 when
            // the backupId is unknown.
            cursor = db.rawQuery("SELECT backupPercentagem FROM backup WHERE backupId=?", new String[]{idBebida + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dado = cursor.getDouble(0);
            }
        } finally {
            cursor.close();
        }
        return dado;
    }

    // Database creation, if database does not exist
    private static final String DATABASE_CREATE_TABLE_USER =
            "create table " + TABELA_USERS + " (" +
                    KEY_USER_ID + " integer primary key autoincrement, " +
                    KEY_USER_NOME + " text not null, " +
                    KEY_USER_PESO + " integer not null, " +
                    KEY_USER_SEXO + " integer not null, " +
                    KEY_USER_JEJUM + " integer not null, " +
                    KEY_USER_NOTI_MAIN + " integer not null, " +
                    KEY_USER_NOTI_MODO_E + " integer not null, " +
                    KEY_USER_NOTI_MODO_E_TIMER + " integer not null, " +
                    KEY_USER_ESTADO_REGISTO + " integer not null, " +
                    KEY_USER_TAXA_ATUAL + " integer not null, " +
                    KEY_USER_TAXA_ULTIMA_BEBIDA + " integer not null);";

    /**
     * Column order matters: getRegistosSpinner reads indexes 2 and 3, and getCurrentRegisto reads
     * index 0 of SELECT *.
     */
    private static final String DATABASE_CREATE_TABLE_REGISTOS =
            "create table " + TABELA_REGISTOS + " (" +
                    KEY_REGISTOS_ID + " integer primary key autoincrement, " +
                    KEY_REGISTOS_ID_USER + " integer not null, " +
                    KEY_REGISTOS_NOME + " text not null, " +
                    KEY_REGISTOS_DATA + " text not null, " +
                    KEY_REGISTOS_DATA_CALC_TAXA + " text not null, " +
                    KEY_REGISTOS_TAXA_MAX + " text not null);";

    /**
     * Column order matters: getDataRegistosIndividuais reads index 3 (time) and
     * getTaxaRegistosIndividuais reads index 4 (taxa) from SELECT *.
     */
    private static final String DATABASE_CREATE_TABLE_REGISTOS_INDIVIDUAIS =
            "create table " + TABELA_REGISTOS_INDIVIDUAIS + " (" +
                    KEY_REGISTOS_INDIVIDUAIS_ID + " integer primary key autoincrement, " +
                    KEY_REGISTOS_INDIVIDUAIS_ID_REGISTO + " integer not null, " +
                    KEY_REGISTOS_INDIVIDUAIS_ID_BEBIDA + " integer not null, " +
                    KEY_REGISTOS_INDIVIDUAIS_HORA_BEBIDA + " text not null, " +
                    KEY_REGISTOS_INDIVIDUAIS_TAXA_MAX + " text not null);";

    /**
     * SQLite treats these declared types as affinities, so names go in as text and quantities and
     * percentages as numbers whatever the declaration says.
     */
    private static final String DATABASE_CREATE_TABLE_BEBIDAS =
            "create table " + TABELA_BEBIDAS + " (" +
                    KEY_BEBIDA_ID_BEBIDA + " integer primary key autoincrement, " +
                    KEY_BEBIDA_NOME + " integer not null, " +
                    KEY_BEBIDA_QUANTIDADE + " integer not null, " +
                    KEY_BEBIDA_PERCENTAGEM + " integer not null, " +
                    KEY_BEBIDA_IMAGEM + " blob not null, " +
                    KEY_BEBIDA_PREDEFINIDAS + " text not null);";

    /**
     * Holds quantity and percentage pairs written by insertRowBackup and read by getBackupQuant
     * and getBackupPerc.
     */
    private static final String DATABASE_CREATE_TABLE_BACKUP =
            "create table " + TABELA_BACKUP + " (" +
                    KEY_BACKUP_ID + " integer primary key autoincrement, " +
                    KEY_BACKUP_QUANTIDADE + " integer not null, " +
                    KEY_BACKUP_PERCENTAGEM  + " integer not null);";


    /**
     * Static nested class, so it holds no reference to the outer DriveSafeDB; it only creates and
     * upgrades the schema.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // A null CursorFactory means the default cursors are used; the name and version decide
            // which file is opened and whether onUpgrade runs.
            super(context, NOME_DATABASE, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, creating all five tables in one
            // pass.
            db.execSQL(DATABASE_CREATE_TABLE_USER);
            db.execSQL(DATABASE_CREATE_TABLE_REGISTOS);
            db.execSQL(DATABASE_CREATE_TABLE_REGISTOS_INDIVIDUAIS);
            db.execSQL(DATABASE_CREATE_TABLE_BEBIDAS);
            db.execSQL(DATABASE_CREATE_TABLE_BACKUP);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table is dropped before recreation, so an upgrade discards all users,
            // sessions, drinks and backups.
            db.execSQL("DROP TABLE IF EXISTS " + TABELA_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABELA_REGISTOS);
            db.execSQL("DROP TABLE IF EXISTS " + TABELA_REGISTOS_INDIVIDUAIS);
            db.execSQL("DROP TABLE IF EXISTS " + TABELA_BEBIDAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABELA_BACKUP);
            // Rebuilds the empty schema through the same statements used on first creation.
            onCreate(db);
        }
    }
}
