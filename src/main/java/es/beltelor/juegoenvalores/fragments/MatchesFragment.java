/*
 * Shows the matches of one competition for a chosen day, in a list whose rows open a match screen.
 * Once the activity exists, initComponents wires the list and the day spinner and asks for the
 * days. The days answer fills the spinner, stores the server's current day in selectedDay and
 * shows the category and competition names. Each onResume and each later spinner pick calls
 * getMatches, which empties the list, shows a progress dialog and requests the matches for
 * selectedDay. The host activity must be a CompetitionActivity, because its competitionId is read
 * through a cast.
 */
package es.beltelor.juegoenvalores.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.activities.CompetitionActivity;
import es.beltelor.juegoenvalores.activities.MatchActivity;
import es.beltelor.juegoenvalores.model.DayData;
import es.beltelor.juegoenvalores.model.DayResponse;
import es.beltelor.juegoenvalores.model.MatchResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MatchesFragment extends Fragment {

    /**
     * The list the adapter is built on. getMatches later points it at each response body, and the
     * click listener reads rows from it by position, so it must keep the adapter's order.
     */
    List<MatchResponse> matches = new ArrayList<>();
    /**
     * Day entries in spinner order: spinner position i stands for days.get(i), because the labels
     * are built from this list in the same order.
     */
    List<DayData> days = new ArrayList<>();
    View fragmentView;
    MatchesAdapter matchesAdapter;
    ArrayAdapter<String> daysAdapter;
    Spinner daysSpinner;
    ListView matchesList;
    ProgressDialog progressDialog;
    /** The latest matches request: an answer to an earlier one is dropped. */
    Call<List<MatchResponse>> matchesCall;
    float scale;
    /**
     * Day number sent with the matches request, where 0 means the request carries no day. getDays
     * sets it to the server's current day, and each later spinner pick sets it to the chosen day.
     */
    int selectedDay = 0;
    boolean daysSpinnerInitialized = false;
    public TextView categoryCompetitionTextView;

    private OnFragmentInteractionListener mListener;

    public MatchesFragment() {
    }

    /**
     * Both arguments are ignored; the fragment is built with no arguments.
     */
    public static MatchesFragment newInstance(String param1, String param2) {
        MatchesFragment fragment = new MatchesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_matches, container, false);
        return fragmentView;
    }

    /**
     * initComponents runs here, not in onCreateView, because it casts getActivity() to
     * CompetitionActivity and needs the inflated fragmentView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponents();
    }

    /**
     * Runs after onActivityCreated, so the adapter and list already exist when getMatches empties
     * them. Matches are fetched again on every resume.
     */
    @Override
    public void onResume() {
        Log.d("DEBUG", "llega");
        super.onResume();
        getMatches();
    }

    /**
     * The list stays disabled until matches arrive, so rows can't be clicked while loading. The
     * spinner adapter starts empty and getDays fills it.
     */
    public void initComponents() {
        categoryCompetitionTextView = fragmentView.findViewById(R.id.categoryCompetitionTextView);

        matchesList = fragmentView.findViewById(R.id.matchesList);
        matchesList.setEnabled(false);

        matchesAdapter = new MatchesAdapter(getActivity(), R.layout.match_cell, matches);
        matchesList.setAdapter(matchesAdapter);
        matchesList.setOnItemClickListener(matchOnClick);

        daysSpinner = fragmentView.findViewById(R.id.daysSpinner);
        daysAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        daysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daysSpinner.setAdapter(daysAdapter);
        daysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first selection is the one fired when the spinner is set up
                if(!daysSpinnerInitialized) {
                    daysSpinnerInitialized = true;
                } else {
                    // Turns the spinner position into a day number: with days numbered 1, 2, 3 in
                    // that order, picking position 2 sets selectedDay to 3.
                    selectedDay = days.get(i).fields.day;
                    getMatches();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        getDays();
    }

    /**
     * Clears the rows before the request, so the old day's matches are not shown while the new
     * ones load.
     */
    public void getMatches() {
        emptyMatchesAdapter();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // The dialog is cancelable and indeterminate, and both callbacks cancel it. Each call
        // closes the earlier dialog before it replaces the field.
        if (progressDialog != null) progressDialog.cancel();
        progressDialog = ProgressDialog.show(getActivity(), "", "Cargando", true, true);

        Call<List<MatchResponse>> call;
        // While selectedDay is 0, for example before getDays has answered, the request carries
        // only the competition id.
        if(selectedDay == 0) {
            call = apiService.getMatches(((CompetitionActivity)getActivity()).competitionId);
        } else {
            call = apiService.getMatches(((CompetitionActivity)getActivity()).competitionId, selectedDay);
        }

        matchesCall = call;
        call.enqueue(new Callback<List<MatchResponse>>() {
            @Override
            public void onResponse(Call<List<MatchResponse>> call, Response<List<MatchResponse>> response) {
                // Because of this check, a late answer can't overwrite the rows of a newer request
                // or close that request's dialog.
                if (call != matchesCall) return;
                // A null body, as on an HTTP error status, goes to onFailure with an HttpException
                // built from the response.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                // matches now refers to the response list, and the same items are added to the
                // adapter, which emptyMatchesAdapter cleared before the request.
                matches = response.body();
                matchesAdapter.addAll(matches);
                matchesAdapter.notifyDataSetChanged();
                matchesList.setEnabled(true);
            }

            @Override
            public void onFailure(Call<List<MatchResponse>> call, Throwable t) {
                // Log error here since request failed
                Log.e("DEBUG", t.toString());
                progressDialog.cancel();
            }
        });
    }

    /**
     * Both lists are cleared: once a response has been stored, matches and the adapter's own list
     * are different objects. Clicks stay off until the next load.
     */
    public void emptyMatchesAdapter() {
        matches.clear();
        matchesAdapter.clear();
        matchesAdapter.notifyDataSetChanged();
        matchesList.setEnabled(false);
    }

    /**
     * Called once from initComponents. It sets the title, the spinner labels and selectedDay, but
     * requests no matches itself.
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
                days = dayResponse.data;
                // The server's current day becomes the default for the next getMatches, which is
                // triggered by a resume or a spinner pick.
                selectedDay = dayResponse.current_day;
                ArrayList<String> daysArray = new ArrayList<String>();
                // Labels are the day numbers as text, in the order of days, so each spinner
                // position matches an index into days.
                for (int ind = 0; ind < days.size(); ind++) {
                    DayData dayData = days.get(ind);
                    daysArray.add(String.valueOf(dayData.fields.day));
                }
                daysAdapter.addAll(daysArray);
                daysSpinner.setEnabled(true);
                // Finds the label by its text: current_day 4 with labels 1 to 6 selects position
                // 3.
                daysSpinner.setSelection(daysArray.indexOf(String.valueOf(selectedDay)));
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
     * Passes the uri on only when the host activity implements the listener, which onAttach
     * checks.
     */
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
     * Builds each match row from match_cell. getCount reads the list passed at construction.
     */
    private class MatchesAdapter extends ArrayAdapter<MatchResponse> {
        private List<MatchResponse> items;

        public MatchesAdapter(Context context, int textViewResourceId, List<MatchResponse> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount(){
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Positions past the list are not bound, and convertView is returned as it came.
            if (getCount() != 0 && position < getCount()) {
                // match_cell is inflated only when no recycled row is offered; a recycled row gets
                // its texts and colors set again below.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.match_cell, null);

                }
                MatchResponse match = items.get(position);

                TextView homeTeamTextView = v.findViewById(R.id.home_team);
                TextView awayTeamTextView = v.findViewById(R.id.away_team);
                TextView homeScoreTextView = v.findViewById(R.id.home_score);
                TextView awayScoreTextView = v.findViewById(R.id.away_score);
                TextView dateTextView = v.findViewById(R.id.date);
                ImageView refereeIcon = v.findViewById(R.id.referee_icon);

                homeTeamTextView.setText(match.fields.home_team);
                awayTeamTextView.setText(match.fields.away_team);
                // A cancelled match shows CANCELADO instead of its start date.
                if(match.fields.cancelled) {
                    dateTextView.setText("CANCELADO");
                } else {
                    dateTextView.setText(match.fields.start_date);
                }

                // Scores are written only when a result exists, and emptied otherwise. A score turns
                // red when its side has a nonzero sanction and is black otherwise.
                if(match.fields.has_result) {
                    homeScoreTextView.setText(String.valueOf(match.fields.result_home));
                    awayScoreTextView.setText(String.valueOf(match.fields.result_away));
                    homeScoreTextView.setTextColor(match.fields.home_sanction != 0 ? Color.RED : Color.BLACK);
                    awayScoreTextView.setTextColor(match.fields.away_sanction != 0 ? Color.RED : Color.BLACK);
                } else {
                    homeScoreTextView.setText("");
                    awayScoreTextView.setText("");
                }

                // Row backgrounds alternate: positions 0, 2, 4 use even_row_color and odd
                // positions use odd_row_color.
                if(position % 2 == 0) {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.even_row_color));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_row_color));
                }

                if(match.fields.referee_id != null) {
                    refereeIcon.setVisibility(View.VISIBLE);

                    // start_date is parsed with the same day/month/year hour:minute pattern it is
                    // displayed in. Before the start, or if parsing fails, the icon shows the plain
                    // referee image.
                    refereeIcon.setImageResource(getResources().getIdentifier("referee", "mipmap", getActivity().getPackageName()));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    Date matchDate = null;
                    try {
                        matchDate = dateFormat.parse(match.fields.start_date);
                        Date now = Calendar.getInstance().getTime();
                        // Once the start time has passed, the result decides the icon: a match
                        // with no result shows referee_red and one with a result keeps the plain
                        // icon.
                        if (now.after(matchDate)) {
                            if(match.fields.has_result) {
                                refereeIcon.setImageResource(getResources().getIdentifier("referee", "mipmap", getActivity().getPackageName()));
                            } else {
                                refereeIcon.setImageResource(getResources().getIdentifier("referee_red", "mipmap", getActivity().getPackageName()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // INVISIBLE keeps the icon's layout space, unlike GONE.
                    refereeIcon.setVisibility(View.INVISIBLE);
                }
            }
            return v;
        }
    }

    /**
     * Opens MatchActivity with the match's pk as the matchId extra. It is started through the
     * activity, so the activity, not this fragment, receives onActivityResult.
     */
    AdapterView.OnItemClickListener matchOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Reads from matches at the same position the adapter shows. Any exception here is
                // caught, printed and reported with a toast.
                if (position < matchesAdapter.getCount()) {
                    MatchResponse match = matches.get(position);

                    Intent intent = new Intent(getActivity(), MatchActivity.class);
                    intent.putExtra("matchId", match.pk);

                    getActivity().startActivityForResult(intent, 0);

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "No se han podido mostrar los datos por pantalla.", Toast.LENGTH_LONG).show();
            }
        }
    };
}
