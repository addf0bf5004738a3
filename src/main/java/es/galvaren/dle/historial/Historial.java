package es.galvaren.dle.historial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import es.galvaren.dle.R;
import es.galvaren.dle.adapters.HistorialAdapter;
import es.galvaren.dle.database.DatabaseOpenHelper;

/**
 * Pantalla con el historial, de lo más reciente a lo más antiguo. Elegir una entrada devuelve su
 * hash a MainActivity.
 */
public class Historial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);
        ListView listView = findViewById(R.id.historial_listview);
        // Entries are read once, when the screen is created.
        listView.setAdapter(new HistorialAdapter(this, DatabaseOpenHelper.getInstance(this).getHistorial()));
    }

    /**
     * Only the hash goes back, unlike Favoritos, which also sends the header. Leaving with back
     * gives RESULT_CANCELED and no data.
     */
    public void terminarHistorial(String hash) {
        Intent data = new Intent();
        data.putExtra("hash", hash);
        setResult(RESULT_OK, data);
        finish();
    }
}
