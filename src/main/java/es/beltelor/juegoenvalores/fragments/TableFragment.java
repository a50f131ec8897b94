/*
 * Shows the league table of one competition as a list with a header row, and lets the user mark or
 * unmark a favourite team. initComponents wires the list and asks the days endpoint only for the
 * category and competition names. Each onResume rebuilds the set of favourite ids from the
 * application object, then reloads the teams. Tapping a team opens a confirmation dialog, and its
 * Sí button calls setFavouriteTeam or unsetFavouriteTeam. A response with status OK replaces the
 * application's favourite list and redraws the stars. Rows and clicks are offset by one because
 * position 0 is the header.
 */
package es.beltelor.juegoenvalores.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import es.beltelor.juegoenvalores.JuegoEnValoresApp;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.activities.CompetitionActivity;
import es.beltelor.juegoenvalores.model.DayResponse;
import es.beltelor.juegoenvalores.model.FavouriteTeam;
import es.beltelor.juegoenvalores.model.TeamResponse;
import es.beltelor.juegoenvalores.model.ToggleFavouriteTeamResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class TableFragment extends Fragment {

    /**
     * Teams in table order: row p shows teams.get(p - 1). getTable points this field at each
     * response body.
     */
    List<TeamResponse> teams = new ArrayList<>();
    /**
     * Ids of the favourite teams, copied from the application object. The adapter reads them to
     * pick the star image, and the click listener reads them to choose between unset and set.
     */
    ArrayList<Long> favouriteTeams = new ArrayList<>();
    View fragmentView;
    TeamsAdapter teamsAdapter;
    ListView teamsList;
    /**
     * Shared by the table load and the favourite requests. Each show replaces the field, and every
     * callback cancels whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog;
    public TextView categoryCompetitionTextView;
    private OnFragmentInteractionListener mListener;

    public TableFragment() {
    }

    /**
     * Both arguments are ignored; the fragment is built with no arguments.
     */
    public static TableFragment newInstance(String param1, String param2) {
        TableFragment fragment = new TableFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_table, container, false);
        return fragmentView;
    }

    /**
     * initComponents runs here because it casts getActivity() to CompetitionActivity and needs the
     * inflated fragmentView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponents();
    }

    /**
     * Favourites are refreshed before the table reloads, so the new rows get the current stars.
     * Both run on every resume, after initComponents has created teamsAdapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshFavourites();
        getTable();
    }

    /**
     * The list stays disabled until teams arrive. getDays is called here only to fill the title.
     */
    public void initComponents() {
        categoryCompetitionTextView = fragmentView.findViewById(R.id.categoryCompetitionTextView);

        teamsList = fragmentView.findViewById(R.id.teamList);
        teamsList.setEnabled(false);

        teamsAdapter = new TeamsAdapter(getActivity(), R.layout.table_cell, teams);
        teamsList.setAdapter(teamsAdapter);
        teamsList.setOnItemClickListener(teamOnClick);

        getDays();
    }

    /**
     * Empties the rows, shows a cancelable dialog and requests every team of the competition. Rows
     * are numbered in the order the server returns the teams.
     */
    public void getTable() {
        emptyTeamsAdapter();

        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(getActivity(), "", "Cargando", true, true);

        Call<List<TeamResponse>> call = apiService.getTeams(((CompetitionActivity)getActivity()).competitionId);

        call.enqueue(new Callback<List<TeamResponse>>() {
            @Override
            public void onResponse(Call<List<TeamResponse>> call, Response<List<TeamResponse>> response) {
                // A null body, as on an HTTP error status, goes to onFailure, which also shows the
                // connection toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                // teams now refers to the response list, which the click listener indexes. The
                // same items are added to the adapter's own list.
                teams = response.body();
                teamsAdapter.addAll(teams);
                teamsAdapter.notifyDataSetChanged();
                teamsList.setEnabled(true);

            }

            @Override
            public void onFailure(Call<List<TeamResponse>> call, Throwable t) {
                // Log error here since request failed
                Log.e("DEBUG", t.toString());
                progressDialog.cancel();
                Toast.makeText(getActivity(), "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only the category and competition names are used from the days response; the day list is
     * ignored.
     */
    public void getDays() {
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<DayResponse> call = apiService.getDays(((CompetitionActivity)getActivity()).competitionId);

        call.enqueue(new Callback<DayResponse>() {
            @Override
            public void onResponse(Call<DayResponse> call, Response<DayResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                DayResponse dayResponse = response.body();
                categoryCompetitionTextView.setText(dayResponse.category_name + " - " + dayResponse.competition_name);
                categoryCompetitionTextView.setSelected(true);

            }

            @Override
            public void onFailure(Call<DayResponse> call, Throwable t) {
                // Log error here since request failed
                Log.e("DEBUG", t.toString());
            }
        });
    }

    /**
     * Clears both lists, since after a load teams and the adapter's list are different objects.
     * The header row stays, because getCount adds one even when the list is empty.
     */
    public void emptyTeamsAdapter() {
        teams.clear();
        teamsAdapter.clear();
        teamsAdapter.notifyDataSetChanged();
        teamsList.setEnabled(false);

    }

    /**
     * Copies each FavouriteTeam's team id, then redraws the rows. For example, favourites for
     * teams 7 and 12 give [7, 12], and only those two rows show the active star. It uses
     * teamsAdapter, so it can run only after initComponents.
     */
    public void refreshFavourites() {
        favouriteTeams.clear();
        ArrayList<FavouriteTeam> favTeams = ((JuegoEnValoresApp)getActivity().getApplicationContext()).favouriteTeams;
        for (int ind = 0; ind < favTeams.size(); ind++) {
            FavouriteTeam favouriteTeam = favTeams.get(ind);
            favouriteTeams.add(favouriteTeam.fields.team);
        }
        teamsAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener teamOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header row
            if (position > 0 && position < teams.size() + 1) {
                final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                // Row p maps to teams.get(p - 1): tapping position 3 picks the third team.
                final TeamResponse team = teams.get(position - 1);

                // A team already among the favourites gets the unset dialog; any other team gets
                // the set dialog.
                if (favouriteTeams.contains(team.id)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(
                            "¿Estás seguro de que quieres borrar este equipo como favorito en esta competición? No podrás cambiarlo hasta la próxima temporada.");

                    // Cancelable, so a back press closes the dialog without sending a request.
                    builder.setCancelable(true);

                    builder.setPositiveButton("Sí",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Runs only after Sí is confirmed. The new dialog replaces the
                                    // field that the callbacks below cancel.
                                    progressDialog = ProgressDialog.show(getActivity(), "", "Cargando", true, true);
                                    Call<ToggleFavouriteTeamResponse> call = apiService.unsetFavouriteTeam(team.id);
                                    call.enqueue(new Callback<ToggleFavouriteTeamResponse>() {
                                        @Override
                                        public void onResponse(Call<ToggleFavouriteTeamResponse> call, Response<ToggleFavouriteTeamResponse> response) {
                                            if (response.body() == null) {
                                                onFailure(call, new HttpException(response));
                                                return;
                                            }
                                            progressDialog.cancel();
                                            ToggleFavouriteTeamResponse toggleFavouriteTeamResponse = response.body();
                                            // Only status OK replaces the application's favourite
                                            // list with the one returned and redraws the stars.
                                            // Any other status shows the server's error_message as
                                            // a toast.
                                            if(toggleFavouriteTeamResponse.status.equals("OK")) {
                                                ((JuegoEnValoresApp) getActivity().getApplicationContext()).favouriteTeams = toggleFavouriteTeamResponse.favourite_teams;
                                                refreshFavourites();
                                            } else {
                                                Toast.makeText(getActivity(), toggleFavouriteTeamResponse.error_message, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ToggleFavouriteTeamResponse> call, Throwable t) {
                                            // Log error here since request failed
                                            Log.e("DEBUG", t.toString());
                                            progressDialog.cancel();
                                        }
                                    });
                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // No closes the dialog and sends no request.
                                    dialogInterface.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(
                            "¿Estás seguro de que quieres hacer " + team.name + " tu favorito en esta competición? No podrás cambiarlo hasta la próxima temporada.");

                    builder.setCancelable(true);

                    builder.setPositiveButton("Sí",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    progressDialog = ProgressDialog.show(getActivity(), "", "Cargando", true, true);

                                    // Same flow as the unset path, but it calls setFavouriteTeam;
                                    // the returned list becomes the new favourites.
                                    Call<ToggleFavouriteTeamResponse> call = apiService.setFavouriteTeam(team.id);
                                    call.enqueue(new Callback<ToggleFavouriteTeamResponse>() {
                                        @Override
                                        public void onResponse(Call<ToggleFavouriteTeamResponse> call, Response<ToggleFavouriteTeamResponse> response) {
                                            if (response.body() == null) {
                                                onFailure(call, new HttpException(response));
                                                return;
                                            }
                                            progressDialog.cancel();
                                            ToggleFavouriteTeamResponse toggleFavouriteTeamResponse = response.body();
                                            Log.d("DEBUG", toggleFavouriteTeamResponse.status);
                                            // On OK the application's list is replaced and the
                                            // stars are redrawn; otherwise the server's
                                            // error_message is shown.
                                            if(toggleFavouriteTeamResponse.status.equals("OK")) {
                                                ((JuegoEnValoresApp) getActivity().getApplicationContext()).favouriteTeams = toggleFavouriteTeamResponse.favourite_teams;
                                                refreshFavourites();
                                            } else {
                                                Toast.makeText(getActivity(), toggleFavouriteTeamResponse.error_message, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ToggleFavouriteTeamResponse> call, Throwable t) {
                                            // Log error here since request failed
                                            Log.e("DEBUG", t.toString());
                                            progressDialog.cancel();
                                        }
                                    });
                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    };

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Position 0 shows column labels, and each later position shows one team.
     */
    private class TeamsAdapter extends ArrayAdapter<TeamResponse> {
        private List<TeamResponse> items;

        public TeamsAdapter(Context context, int textViewResourceId, List<TeamResponse> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount(){
            // One extra row for the header
            return items.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // getCount is always at least 1, so only the upper bound limits which positions are
            // bound.
            if (getCount() != 0 && position < getCount()) {
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    v = vi.inflate(R.layout.table_cell, null);
                }

                TextView posTextView = v.findViewById(R.id.pos);
                TextView nameTextView = v.findViewById(R.id.name);
                TextView playedTextView = v.findViewById(R.id.played);
                TextView ptosTextView = v.findViewById(R.id.ptos);
                TextView scorePointsTextView = v.findViewById(R.id.score_points);
                TextView valuePointsTextView = v.findViewById(R.id.value_points);
                ImageButton favouriteButton = v.findViewById(R.id.favourite);
                // The header has fixed labels and a white background. Its star is INVISIBLE, so
                // the columns keep the same widths as the team rows.
                if(position == 0) {
                    posTextView.setText("Pos");
                    posTextView.setTextColor(getResources().getColor(R.color.black));
                    nameTextView.setText("Equipo");
                    playedTextView.setText("PJ");
                    ptosTextView.setText("PT");
                    scorePointsTextView.setText("PM");
                    valuePointsTextView.setText("PV");
                    favouriteButton.setVisibility(View.INVISIBLE);
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    // Position doubles as rank: position 1 shows teams.get(0) and the label 1.
                    TeamResponse team = items.get(position - 1);
                    if (favouriteTeams.contains(team.id)) {
                        favouriteButton.setImageResource(R.mipmap.favoritos);
                    } else {
                        favouriteButton.setImageResource(R.mipmap.favoritos_disabled);
                    }
                    posTextView.setText(String.valueOf(position));
                    posTextView.setTextColor(getResources().getColor(R.color.orange));
                    nameTextView.setText(team.name);
                    playedTextView.setText(String.valueOf(team.played));
                    ptosTextView.setText(String.valueOf(team.ptos));
                    scorePointsTextView.setText(String.valueOf(team.score));
                    // Value points are points minus score points, printed with two decimals and a
                    // dot because of Locale.US. For example, ptos 15 and score 9 show 6.00.
                    valuePointsTextView.setText(String.format(Locale.US, "%.2f", team.ptos - team.score));
                    favouriteButton.setVisibility(View.VISIBLE);
                    // Position counts the header, so the first team, at position 1, gets
                    // even_row_color and the colors alternate from there.
                    if (position % 2 == 0) {
                        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_row_color));
                    } else {
                        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.even_row_color));
                    }
                }
            }
            return v;
        }
    }
}
