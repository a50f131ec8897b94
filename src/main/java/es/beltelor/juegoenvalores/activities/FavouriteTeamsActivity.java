/*
 * Shows the logged-in user's favourite teams in a list and lets them open a team's competition or
 * remove the team from favourites. onResume binds the list to the favourites held by the
 * JuegoEnValoresApp application object, so this screen and the login screens share that data.
 * Tapping a row starts CompetitionActivity with the team's competition id. Tapping a row's remove
 * button asks for confirmation and sends unsetFavouriteTeam to the server. On an "OK" status the
 * server's returned list is stored in the application object and the adapter is refilled through
 * refreshFavourites.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import es.beltelor.juegoenvalores.JuegoEnValoresApp;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.FavouriteTeam;
import es.beltelor.juegoenvalores.model.ToggleFavouriteTeamResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FavouriteTeamsActivity extends BaseActivity {

    Context context;
    /**
     * Starts empty, but onResume replaces it with the application object's list itself rather than
     * a copy, so clearing it also clears the application's favourites.
     */
    ArrayList<FavouriteTeam> favouriteTeams = new ArrayList<FavouriteTeam>();
    /**
     * Built in onResume over the same list object as favouriteTeams; both click handlers read it,
     * and they are only attached once it exists.
     */
    FavouriteTeamAdapter favouriteTeamsAdapter;
    long federationId;
    ListView favouriteTeamsList;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_teams);
        this.context = this;
        Intent intent = getIntent();
        this.federationId = intent.getLongExtra("federationId", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view, adapter and listener are rebuilt on every resume so the list picks up changes
        // made to the application object's favourites while this screen was in the background.
        this.favouriteTeamsList = findViewById(R.id.favouriteTeamsList);
        this.favouriteTeams = ((JuegoEnValoresApp) this.getApplicationContext()).favouriteTeams;
        this.favouriteTeamsAdapter = new FavouriteTeamAdapter(this, android.R.layout.simple_list_item_1, this.favouriteTeams);
        this.favouriteTeamsList.setAdapter(this.favouriteTeamsAdapter);
        this.favouriteTeamsList.setOnItemClickListener(favouriteTeamOnClick);
        // An empty list only triggers a hint toast; the empty adapter stays attached.
        if(this.favouriteTeams.size()==0) {
            Toast.makeText(this.context, "No tiene equipos favoritos. Puede marcar un equipo como favorito desde la clasificación de una competición.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both clear calls act on the list the adapter was built over as long as favouriteTeams still
     * refers to it; after refreshFavourites reassigns the field, they can be two different lists.
     */
    public void emptyFavouriteTeamAdapter() {
        this.favouriteTeams.clear();
        this.favouriteTeamsAdapter.clear();
        this.favouriteTeamsAdapter.notifyDataSetChanged();
    }

    /**
     * Called after a successful removal, once the application object holds the server's new list.
     * Old entries are cleared first, then the new entries are copied into the adapter's own list
     * with addAll. From then on favouriteTeams points at the new list while rows are drawn from
     * the adapter's copy, and both hold the same teams in the same order.
     */
    public void refreshFavourites() {
        this.emptyFavouriteTeamAdapter();
        this.favouriteTeams = ((JuegoEnValoresApp) this.getApplicationContext()).favouriteTeams;
        this.favouriteTeamsAdapter.addAll(this.favouriteTeams);
        this.favouriteTeamsAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the tapped team's competition; the position is checked against the adapter count
     * before indexing favouriteTeams, and any exception on the way ends in a toast instead of a
     * crash.
     */
    AdapterView.OnItemClickListener favouriteTeamOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try{
                if(i<FavouriteTeamsActivity.this.favouriteTeamsAdapter.getCount()){
                    // Abrimos la competición del equipo favorito que pulsamos
                    FavouriteTeam favouriteTeam = FavouriteTeamsActivity.this.favouriteTeams.get(i);
                    Intent intent = new Intent(FavouriteTeamsActivity.this.context, CompetitionActivity.class);
                    intent.putExtra("competitionId", favouriteTeam.fields.competition_id);
                    startActivityForResult(intent, 0);
                }
            } catch(Exception ex){
                ex.printStackTrace();
                Toast.makeText(FavouriteTeamsActivity.this.context, "No se han podido mostrar los datos por pantalla.",
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The row position is read back from the button tag set in getView, so a view without an
     * Integer tag, or a position past the end of favouriteTeams, is ignored. Nothing is sent until
     * the user confirms in the dialog.
     */
    View.OnClickListener removeFavouriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                final int position = (int) tag;
                if (position < FavouriteTeamsActivity.this.favouriteTeams.size()) {

                    new AlertDialog.Builder(FavouriteTeamsActivity.this)
                            .setMessage("¿Estás seguro de que quieres borrar este equipo de tus favoritos?")
                            .setTitle("¿Qué quieres hacer?")
                            .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The team is looked up when "Sí" is pressed, using the
                                    // position captured when the dialog opened.
                                    FavouriteTeam favouriteTeam = FavouriteTeamsActivity.this.favouriteTeams.get(position);
                                    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                                    Call<ToggleFavouriteTeamResponse> call = apiService.unsetFavouriteTeam(favouriteTeam.fields.team);
                                    // Indeterminate progress dialog that the user may cancel;
                                    // cancelling it does not cancel the network call.
                                    FavouriteTeamsActivity.this.progressDialog = ProgressDialog.show(FavouriteTeamsActivity.this.context, "", "Cargando", true, true);
                                    call.enqueue(new Callback<ToggleFavouriteTeamResponse>() {
                                        @Override
                                        public void onResponse(Call<ToggleFavouriteTeamResponse> call, Response<ToggleFavouriteTeamResponse> response) {
                                            // Retrofit leaves the body null for non-2xx responses,
                                            // so these become an HttpException handled by
                                            // onFailure, which also closes the progress dialog.
                                            if (response.body() == null) {
                                                onFailure(call, new HttpException(response));
                                                return;
                                            }
                                            progressDialog.cancel();
                                            ToggleFavouriteTeamResponse toggleFavouriteTeamResponse = response.body();
                                            // On "OK" the server's list replaces the application's
                                            // favourites as a whole; any other status shows the
                                            // server's message and leaves the list as it was.
                                            if(toggleFavouriteTeamResponse.status.equals("OK")) {
                                                ((JuegoEnValoresApp)FavouriteTeamsActivity.this.getApplicationContext()).favouriteTeams = toggleFavouriteTeamResponse.favourite_teams;
                                                FavouriteTeamsActivity.this.refreshFavourites();
                                            } else {
                                                Toast.makeText(FavouriteTeamsActivity.this.context, toggleFavouriteTeamResponse.error_message, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ToggleFavouriteTeamResponse> call, Throwable t) {
                                            Log.e("DEBUG", t.toString());
                                            progressDialog.cancel();
                                            Toast.makeText(FavouriteTeamsActivity.this.context, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * Inflates favourite_team_cell rows itself, so the simple_list_item_1 layout passed to the
     * constructor is never used for drawing.
     */
    private class FavouriteTeamAdapter extends ArrayAdapter<FavouriteTeam> {

        /**
         * The same list object that ArrayAdapter keeps internally, so getCount follows the
         * adapter's clear and addAll.
         */
        private List<FavouriteTeam> items;

        public FavouriteTeamAdapter(Context context, int textViewResourceId, List<FavouriteTeam> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(getCount()!=0){
                if(position < getCount()){
                    // equipo favorito con el que estamos trabajando en una celda de la lista
                    if (view == null) {
                        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = vi.inflate(R.layout.favourite_team_cell, null);
                    }

                    TextView teamName = view.findViewById(R.id.name);
                    TextView federationName = view.findViewById(R.id.federation);
                    TextView categoryName = view.findViewById(R.id.category);
                    TextView competition = view.findViewById(R.id.league);
                    TextView competitionGroup = view.findViewById(R.id.group);
                    ImageButton removeFavourite = view.findViewById(R.id.remove_favourite);
                    // The position is boxed to an Integer so removeFavouriteClickListener can
                    // recover it with instanceof. It is reset on every bind because recycled cells
                    // move between positions.
                    removeFavourite.setTag(position);
                    removeFavourite.setOnClickListener(removeFavouriteClickListener);

                    FavouriteTeam item = items.get(position);
                    teamName.setText(item.fields.team_name);
                    federationName.setText(item.fields.federation_name);
                    competitionGroup.setText(item.fields.competition_name);
                    categoryName.setText(item.fields.category_name);

                    // Si la row es par o impar, se le pone un fondo de color
                    if(position%2==0){
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.even_row_color));
                    } else{
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_row_color));
                    }
                }
            }

            return view;
        }
    }
}
