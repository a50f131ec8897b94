/*
 * Lists pending matches fetched from the server and opens the tapped one in MatchActivity.
 * onCreate binds a custom ArrayAdapter to the list view and calls getPendingMatches. That method
 * clears and disables the list, requests the matches asynchronously, and on success fills the
 * adapter and re-enables the list. The activity's pendingMatches list and the adapter's own list
 * hold the matches in the same order, so a tapped row's position indexes pendingMatches to find
 * the match id.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.PendingMatchResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

// Muestra los partidos pendientes obtenidos del servidor para poder abrirlos en la aplicación.
public class PendingMatchesActivity extends BaseActivity {
    PendingMatchesAdapter pendingMatchesAdapter;
    ListView pendingMatchesList;
    ProgressDialog progressDialog;
    long federationId;

    /**
     * Starts as the same list object the adapter wraps. After a load it is replaced by the
     * response list, while the adapter keeps the original object.
     */
    List<PendingMatchResponse> pendingMatches = new ArrayList<>();

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_matches);

        context = this;

        Intent intent=getIntent();
        federationId = intent.getLongExtra("federationId", 0);

        pendingMatchesList = findViewById(R.id.pendingMatchesList);
        // R.layout.match_cell is only passed to the ArrayAdapter superclass; getView below
        // inflates pending_match_cell instead.
        pendingMatchesAdapter = new PendingMatchesAdapter(PendingMatchesActivity.this, R.layout.match_cell, pendingMatches);
        pendingMatchesList.setAdapter(pendingMatchesAdapter);

        pendingMatchesList.setOnItemClickListener(pendingMatchesOnClick);

        getPendingMatches();

    }

    AdapterView.OnItemClickListener pendingMatchesOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Skips a position at or past the adapter's count, for example a tap that arrives
                // while the list is being emptied for a reload.
                if (position < pendingMatchesAdapter.getCount()) {
                    PendingMatchResponse m = pendingMatches.get(position);
                    Intent i = new Intent(context, MatchActivity.class);
                    // The match's pk is passed to MatchActivity as matchId, which is started with
                    // request code 0.
                    i.putExtra("matchId", m.pk);
                    startActivityForResult(i, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "No se han podido mostrar los datos por pantalla.", Toast.LENGTH_LONG).show();
            }
        }
    };

    // Clase de ListAdapter para los partidos.
    private class PendingMatchesAdapter extends ArrayAdapter<PendingMatchResponse> {

        /**
         * The same object as the list handed to super, so ArrayAdapter's addAll and clear change
         * what getCount and getView see.
         */
        private List<PendingMatchResponse> items;

        public PendingMatchesAdapter(Context context, int textViewResourceId, List<PendingMatchResponse> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Reads the size of the shared list directly.
         */
        public int getCount() {
            return items.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Si la cantidad de partidos es 0 o la posición de la fila es superior al tamaño del dataset, no se debe mostrar nada.
            if (getCount() != 0 && position < getCount()) {
                View v = convertView;

                // Inflates only when no recycled row is offered. A recycled row is reused, and all
                // its texts and its background are set again below.
                if (v == null) {
                    // Si no tiene ninguna vista asignada, se le asigna la que se usará por defecto para los partidos.
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent, so layout parameters from the cell's root
                    // element are not applied.
                    v = vi.inflate(R.layout.pending_match_cell, null);
                }

                TextView homeTeam = v.findViewById(R.id.home_team);
                TextView awayTeam = v.findViewById(R.id.away_team);
                TextView date = v.findViewById(R.id.date);
                TextView category = v.findViewById(R.id.category);
                TextView competition = v.findViewById(R.id.competition);

                PendingMatchResponse m = items.get(position);
                homeTeam.setText(m.fields.home_team);
                awayTeam.setText(m.fields.away_team);
                date.setText(m.fields.start_date);
                category.setText("Categoría: " + m.fields.category);
                competition.setText("Grupo: " + m.fields.competition);

                // Si la fila es par, se le asigna el color correspondiente.
                if (position % 2 == 0) {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.even_row_color));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_row_color));
                }
                return v;
            }
            // For a position outside the list, convertView is returned unchanged.
            return convertView;
        }
    }

    // Método que intenta obtener todos los partidos pendientes del servidor.
    public void getPendingMatches() {
        // Clears first, so a reload never appends to old rows, and disables taps until new data
        // arrives.
        emptyPendingMatchesAdapter();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        Call<List<PendingMatchResponse>> call = apiService.getPendingMatches();
        call.enqueue(new Callback<List<PendingMatchResponse>>() {
            @Override
            public void onResponse(Call<List<PendingMatchResponse>> call, Response<List<PendingMatchResponse>> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                // pendingMatches is reassigned to the response list. The adapter keeps its own
                // list, and addAll copies the items into it. A null body, from a non-2xx reply,
                // was handed to onFailure above.
                pendingMatches = response.body();
                // After this, adapter row i holds response item i, which is what onItemClick
                // relies on when it indexes pendingMatches.
                pendingMatchesAdapter.addAll(pendingMatches);
                pendingMatchesAdapter.notifyDataSetChanged();
                pendingMatchesList.setEnabled(true);
                // An empty reply still counts as success: the list stays empty but enabled, and a
                // toast explains why.
                if (pendingMatches.size()==0) {
                    Toast.makeText(context, "No tiene partidos pendientes.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<PendingMatchResponse>> call, Throwable t) {
                // After a failure the list stays disabled, because only the success path enables
                // it again.
                progressDialog.cancel();
                call.cancel();
                Toast.makeText(PendingMatchesActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void emptyPendingMatchesAdapter() {
        // Clears pendingMatches, then the adapter's list. Before the first load they are the same
        // object, so the second clear finds it already empty.
        pendingMatches.clear();
        pendingMatchesAdapter.clear();
        pendingMatchesAdapter.notifyDataSetChanged();
        pendingMatchesList.setEnabled(false);
    }
}
