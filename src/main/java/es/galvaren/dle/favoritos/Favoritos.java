/*
 * Lists the saved favourites through FavoritosAdapter, reading them once from the database helper
 * in onCreate, and closes with a result as soon as one is picked.
 */
package es.galvaren.dle.favoritos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import es.galvaren.dle.R;
import es.galvaren.dle.adapters.FavoritosAdapter;
import es.galvaren.dle.database.DatabaseOpenHelper;

/**
 * Pantalla con la lista de favoritos. Elegir uno devuelve su hash y su header a MainActivity.
 */
public class Favoritos extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);
        ListView listView = findViewById(R.id.favoritos_listview);
        listView.setAdapter(new FavoritosAdapter(this, DatabaseOpenHelper.getInstance(this).getFavoritos()));
    }

    /**
     * The caller reads the two extras back by the keys "hash" and "header"; setResult comes before
     * finish so the result is set when the screen closes.
     */
    public void terminarFavoritos(String hash, String header) {
        Intent data = new Intent();
        data.putExtra("hash", hash);
        data.putExtra("header", header);
        setResult(RESULT_OK, data);
        finish();
    }
}
