/*
 * Stores favourites and search history in a local SQLite database with three tables: favoritos,
 * historial and combo. Each combo row points back through id_principal to the historial row it was
 * saved with. Callers share one instance from getInstance, and each data method opens the
 * database, reads or writes, then closes it before returning. On insert, history is deduplicated
 * by hash, so an existing hash only gets its timestamp refreshed. Reads return at most
 * HISTORIAL_MAX_RESULT newest rows, and limitarHistorial deletes the older ones. Any version
 * change, up or down, drops every table and recreates the schema, so all stored rows are lost.
 */
package es.galvaren.dle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import es.galvaren.dle.Utils;
import es.galvaren.dle.wrappers.FavoritoWrapper;
import es.galvaren.dle.wrappers.HistorialWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

/**
 * DatabaseOpenHelper es una clase que gobierna el gestor de base de datos y ayuda con
 * las operaciones básicas como son la escritura y cambio en las mismas
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Changing this number makes the next open run onUpgrade or onDowngrade, and both wipe every
     * table.
     */
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "dile.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Column order is _id, header, hash, timestamp, header_normalizado; getFavoritos reads the
     * first four by position, so reordering them breaks the wrappers.
     */
    private static final String SQL_CREATE_ENTRIES_0 =
            "CREATE TABLE " + FavoritosEntry.TABLE_NAME + " (" +
                    FavoritosEntry._ID + " INTEGER PRIMARY KEY," +
                    FavoritosEntry.COLUMN_NAME_HEADER + TEXT_TYPE + COMMA_SEP +
                    FavoritosEntry.COLUMN_NAME_HASH + TEXT_TYPE + COMMA_SEP +
                    FavoritosEntry.COLUMN_NAME_TIMESTAMP + TEXT_TYPE + COMMA_SEP +
                    FavoritosEntry.COLUMN_NAME_HEADER_NORMALIZADO + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES_0 =
            "DROP TABLE IF EXISTS " + FavoritosEntry.TABLE_NAME;

    /**
     * Unlike favoritos, hash comes before header here; the readers rely on that order (index 1 is
     * hash, 2 is header, 3 is timestamp).
     */
    private static final String SQL_CREATE_ENTRIES_1 =
            "CREATE TABLE " + HistorialEntry.TABLE_NAME + " (" +
                    HistorialEntry._ID + " INTEGER PRIMARY KEY," +
                    HistorialEntry.COLUMN_NAME_HASH + TEXT_TYPE + COMMA_SEP +
                    HistorialEntry.COLUMN_NAME_HEADER + TEXT_TYPE + COMMA_SEP +
                    HistorialEntry.COLUMN_NAME_TIMESTAMP + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES_1 =
            "DROP TABLE IF EXISTS " + HistorialEntry.TABLE_NAME;

    /**
     * Each row is one word saved alongside a history entry; id_principal holds that entry's _id,
     * and getHistorialSpinnerValues reads hash at index 1 and header at index 2.
     */
    private static final String SQL_CREATE_ENTRIES_2 =
            "CREATE TABLE " + ComboEntry.TABLE_NAME + " (" +
                    ComboEntry._ID + " INTEGER PRIMARY KEY," +
                    ComboEntry.COLUMN_NAME_HASH + TEXT_TYPE + COMMA_SEP +
                    ComboEntry.COLUMN_NAME_HEADER + TEXT_TYPE + COMMA_SEP +
                    ComboEntry.COLUMN_NAME_ID_PRINCIPAL + TEXT_TYPE +
                    ", FOREIGN KEY (" + ComboEntry.COLUMN_NAME_ID_PRINCIPAL + ") REFERENCES "
                    + HistorialEntry.TABLE_NAME + " (" + HistorialEntry._ID + ")" +
                    " )";
    private static final String SQL_DELETE_ENTRIES_2 =
            "DROP TABLE IF EXISTS " + ComboEntry.TABLE_NAME;
    /**
     * Tables no longer created; they are only dropped so that upgraded installs lose them.
     */
    private static final String SQL_DELETE_ENTRIES_3 =
            "DROP TABLE IF EXISTS " + BackEntry.TABLE_NAME;
    private static final String SQL_DELETE_ENTRIES_4 =
            "DROP TABLE IF EXISTS " + ComboBackEntry.TABLE_NAME;
    /**
     * Shared cap: getHistorial never returns more rows than this, and limitarHistorial keeps
     * exactly this many newest rows.
     */
    private static final int HISTORIAL_MAX_RESULT = 100;
    private static DatabaseOpenHelper mInstance;

    /**
     * Caches the helper built from the application context, so the shared instance does not keep
     * the caller's Activity alive.
     */
    public static DatabaseOpenHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseOpenHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * getFavoritos es un método que nos ofrece todas las entradas en favoritos
     * <p/>
     *
     * @return ArrayList<FavoritoWrapper> con todas las entradas
     */
    public ArrayList<FavoritoWrapper> getFavoritos() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<FavoritoWrapper> lista = new ArrayList<FavoritoWrapper>();
        // Sorted by the header_normalizado value that putFavorito computes, not by the raw header;
        // an empty table gives an empty list.
        Cursor c = db.rawQuery("SELECT * FROM " + FavoritosEntry.TABLE_NAME + " ORDER BY " + FavoritosEntry.COLUMN_NAME_HEADER_NORMALIZADO, null);

        if (c.moveToFirst()) {
            do {
                lista.add(new FavoritoWrapper(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
            } while (c.moveToNext());
        }

        c.close();
        // Each method closes the database after use; the next getReadableDatabase or
        // getWritableDatabase call reopens it.
        db.close();
        return lista;
    }

    /**
     * getHistorial es un método que nos ofrece las entradas en historial,
     * de la más reciente a la más antigua, con un límite de HISTORIAL_MAX_RESULT entradas.
     * <p/>
     *
     * @return ArrayList<HistorialWrapper> con las entradas
     */
    public ArrayList<HistorialWrapper> getHistorial() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HistorialWrapper> lista = new ArrayList<HistorialWrapper>();
        // Newest first by timestamp and at most 100 rows; the ordering is on TEXT, so timestamps
        // must sort correctly as strings.
        Cursor c = db.rawQuery("SELECT * FROM " + HistorialEntry.TABLE_NAME +
                " ORDER BY " + HistorialEntry.COLUMN_NAME_TIMESTAMP + " DESC " +
                "LIMIT " + HISTORIAL_MAX_RESULT, null);

        // The cursor starts before the first row, so moveToNext also visits that first row.
        while (c.moveToNext()) {
            lista.add(new HistorialWrapper(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        c.close();
        db.close();
        return lista;
    }

    /**
     * Returns the words saved with history entry id, ordered by insertion; it returns null rather
     * than an empty list when there are none.
     */
    public ArrayList<WordWrapper> getHistorialSpinnerValues(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<WordWrapper> lista = null;
        Cursor c = db.rawQuery("SELECT * FROM " + ComboEntry.TABLE_NAME +
                " WHERE " + ComboEntry.COLUMN_NAME_ID_PRINCIPAL + " = " + id + " ORDER BY " + ComboEntry._ID, null);
        if (c.getCount() > 0) {
            lista = new ArrayList<WordWrapper>();
            while (c.moveToNext()) {
                // The combo header (index 2) is passed as the first argument and the hash (index
                // 1) as the second.
                lista.add(new WordWrapper(c.getString(2), c.getString(1), 0, null));
            }
        }
        c.close();
        db.close();
        return lista;
    }

    /**
     * Finds the newest history entry strictly older than actualTime, or returns null if none
     * exists. Comparison is on TEXT, so "00123" < "00124" works, but timestamps of different
     * lengths may not sort by time.
     */
    public HistorialWrapper getLastFromHist(String actualTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + HistorialEntry.TABLE_NAME + " WHERE " + HistorialEntry.COLUMN_NAME_TIMESTAMP +
                " < ? ORDER BY " + HistorialEntry.COLUMN_NAME_TIMESTAMP + " DESC LIMIT 1",
                new String[]{String.valueOf(actualTime)});
        HistorialWrapper hw = null;

        if (c.moveToFirst()) {
            hw = new HistorialWrapper(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
        }

        c.close();
        db.close();
        return hw;
    }

    /**
     * getRowFromHist es un método que nos ofrece una entrada concreta del historial
     * dado su ID de base de datos.
     * <p/>
     *
     * @param id ID de la palabra en la base de datos
     * @return HistorialWrapper con la entrada
     */
    public HistorialWrapper getRowFromHist(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + HistorialEntry.TABLE_NAME + " WHERE " + HistorialEntry._ID +
                " = " + id, null);

        // Precondition: a row with this id must exist; otherwise the cursor is empty and the
        // getInt below throws.
        c.moveToFirst();
        HistorialWrapper hw = new HistorialWrapper(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));

        c.close();
        db.close();
        return hw;
    }

    /**
     * Returns true when at least one favourite has this hash; the COUNT query always returns
     * exactly one row.
     */
    public boolean isFavorito(String hash) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT COUNT(" + FavoritosEntry._ID + ") FROM " + FavoritosEntry.TABLE_NAME + " WHERE " +
                FavoritosEntry.COLUMN_NAME_HASH + " = ?";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(hash)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count != 0;
    }

    /**
     * limitarHistorial es un método por el cuál siempre limitaremos el histórial
     * con el fin de nunca exceder el límite máximo que ya hemos implementado para el mismo.
     */
    public void limitarHistorial() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Keeps the HISTORIAL_MAX_RESULT newest historial rows by timestamp and deletes every
        // other one; with 100 or fewer rows nothing is deleted.
        db.execSQL("delete from " + HistorialEntry.TABLE_NAME + " where " + HistorialEntry._ID +
                " not in (select " + HistorialEntry._ID + " from " + HistorialEntry.TABLE_NAME + " order by " +
                HistorialEntry.COLUMN_NAME_TIMESTAMP + " desc limit " + HISTORIAL_MAX_RESULT + ")");
        db.close();
    }

    /**
     * limpiarHistorial es un método que simplemente borra las tablas de históriales
     * "modo simple" y "modo combo"
     */
    public void limpiarHistorial() {
        // Empties both history tables but leaves favourites untouched.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from " + HistorialEntry.TABLE_NAME);
        db.execSQL("delete from " + ComboEntry.TABLE_NAME);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES_0);
        db.execSQL(SQL_CREATE_ENTRIES_1);
        db.execSQL(SQL_CREATE_ENTRIES_2);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper throws on a downgrade; delegating makes a
        // downgrade wipe and rebuild the schema just like an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old data is discarded rather than migrated, including the two legacy tables, before
        // onCreate rebuilds the current schema.
        db.execSQL(SQL_DELETE_ENTRIES_0);
        db.execSQL(SQL_DELETE_ENTRIES_1);
        db.execSQL(SQL_DELETE_ENTRIES_2);
        db.execSQL(SQL_DELETE_ENTRIES_3);
        db.execSQL(SQL_DELETE_ENTRIES_4);
        onCreate(db);
    }


    /**
     * Inserts without checking for an existing hash; if a hash is stored twice, removeFavorito
     * deletes both rows.
     */
    public void putFavorito(FavoritoWrapper fw) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FavoritosEntry.COLUMN_NAME_HEADER, fw.getHeader());
        values.put(FavoritosEntry.COLUMN_NAME_HASH, fw.getHash());
        values.put(FavoritosEntry.COLUMN_NAME_TIMESTAMP, fw.getTimestamp());
        // Stores the normalised header next to the original so that getFavoritos can sort on it.
        values.put(FavoritosEntry.COLUMN_NAME_HEADER_NORMALIZADO, Utils.normalizarHeaderFavorito(fw.getHeader()));

        db.insert(FavoritosEntry.TABLE_NAME, null, values);
        db.close();
    }

    /**
     * When the hash is new, inserts one historial row and one combo row for each element of
     * listaCombo, linked by the new row id. listaCombo must then be non-null. When the hash
     * already exists, only the timestamp changes and listaCombo is ignored.
     */
    public void putHistorial(HistorialWrapper hw, ArrayList<WordWrapper> listaCombo) {
        SQLiteDatabase db = this.getWritableDatabase();
        // FavoritosEntry._ID and HistorialEntry._ID both resolve to "_id", so this counts
        // historial rows.
        String query = "SELECT COUNT(" + FavoritosEntry._ID + ") FROM " + HistorialEntry.TABLE_NAME + " WHERE " +
                HistorialEntry.COLUMN_NAME_HASH + " = ?";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(hw.getHash())});
        c.moveToFirst();
        if (c.getInt(0) == 0) {
            ContentValues values = new ContentValues();
            values.put(HistorialEntry.COLUMN_NAME_HASH, hw.getHash());
            values.put(HistorialEntry.COLUMN_NAME_HEADER, hw.getHeader());
            values.put(HistorialEntry.COLUMN_NAME_TIMESTAMP, hw.getTimestamp());
            // insert returns the new row id, which each combo row stores in id_principal.
            long idPrincipal = db.insert(HistorialEntry.TABLE_NAME, null, values);
            for (WordWrapper ww : listaCombo) {
                ContentValues combo = new ContentValues();
                combo.put(ComboEntry.COLUMN_NAME_HASH, ww.getHash());
                combo.put(ComboEntry.COLUMN_NAME_HEADER, ww.getHeader());
                combo.put(ComboEntry.COLUMN_NAME_ID_PRINCIPAL, idPrincipal);
                db.insert(ComboEntry.TABLE_NAME, null, combo);
            }
        } else {
            query = "UPDATE " + HistorialEntry.TABLE_NAME + " SET " + HistorialEntry.COLUMN_NAME_TIMESTAMP + "=? WHERE " +
                    HistorialEntry.COLUMN_NAME_HASH + " = ?";
            // Example: searching a word already in history replaces its timestamp, so it moves to
            // the top of getHistorial while its combo rows stay as first saved.
            db.execSQL(query, new Object[]{String.valueOf(hw.getTimestamp()), String.valueOf(hw.getHash())});
        }
        db.close();
    }

    public void removeFavorito(String hash) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes every favourite with this hash; if none matches, nothing changes.
        db.delete(FavoritosEntry.TABLE_NAME, FavoritosEntry.COLUMN_NAME_HASH + " = ?", new String[]{String.valueOf(hash)});

        db.close();
    }

    /**
     * COLUMN_NAME_ID repeats the "_id" name inherited from BaseColumns._ID, which the SQL above
     * uses.
     */
    public static abstract class FavoritosEntry implements BaseColumns {
        public static final String TABLE_NAME = "favoritos";
        public static final String COLUMN_NAME_ID = "_id";
        public static final String COLUMN_NAME_HEADER = "header";
        public static final String COLUMN_NAME_HASH = "hash";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_HEADER_NORMALIZADO = "header_normalizado";
    }

    public static abstract class HistorialEntry implements BaseColumns {
        public static final String TABLE_NAME = "historial";
        public static final String COLUMN_NAME_ID = "_id";
        public static final String COLUMN_NAME_HASH = "hash";
        public static final String COLUMN_NAME_HEADER = "header";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    /**
     * The id_principal column is declared TEXT, although it stores the numeric historial _id.
     */
    public static abstract class ComboEntry implements BaseColumns {
        public static final String TABLE_NAME = "combo";
        public static final String COLUMN_NAME_ID = "_id";
        public static final String COLUMN_NAME_ID_PRINCIPAL = "id_principal";
        public static final String COLUMN_NAME_HASH = "hash";
        public static final String COLUMN_NAME_HEADER = "header";
    }

    // Tablas antiguas que solo se eliminan en onUpgrade
    public static abstract class BackEntry implements BaseColumns {
        public static final String TABLE_NAME = "back";
    }

    public static abstract class ComboBackEntry implements BaseColumns {
        public static final String TABLE_NAME = "comboBack";
    }
}
