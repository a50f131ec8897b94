/*
 * Shows one match's details, fetched from the server by match id, on a screen with a map, team
 * names, date, scores, vote-status icons and a set of action buttons. onCreate binds the views and
 * starts the map, and each onResume sends a new details request through Retrofit, so the screen
 * refreshes whenever the user comes back from a screen it opened. The response callback sets
 * texts, icons, button visibility and colours, and places a marker. Each lifecycle override passes
 * its event on to the MapView. Button handlers open another activity with the match id as an
 * extra, send a referee assign or unassign request that reloads the details on success, or compose
 * an email. Several handlers read matchDetails, so they depend on a details response having
 * arrived.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.beltelor.juegoenvalores.JuegoEnValoresApp;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.FavouriteTeam;
import es.beltelor.juegoenvalores.model.MatchDetailsResponse;
import es.beltelor.juegoenvalores.model.StatusResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Activity for a single match, identified by the "matchId" extra. It receives the map through
 * OnMapReadyCallback.
 */
public class MatchActivity extends BaseActivity implements OnMapReadyCallback {

    Context context;
    /**
     * Read once in onCreate, then sent with every request and every intent this screen starts; it
     * is 0 when the launching intent carries no "matchId" extra.
     */
    public long matchId;
    /**
     * Last successful details response; it stays null until the first callback succeeds, and
     * modifyMatch, goToPublicRecord and notifyMatch read it.
     */
    MatchDetailsResponse matchDetails;
    GoogleMap mMap;
    MapView mapView;
    TextView home_team, away_team,date, home_score, away_score;
    Button assignRefereeButton, unassignRefereeButton, modifyMatchButton, editRefereeRecordButton;
    Button refereeRecordButton, coachRecordButton, standTutorRecordButton, standRecordButton, notifyMatchButton;
    ImageView refereeIcon, homeStandIcon, homeStandTutorIcon, homeCoachIcon, awayStandIcon, awayStandTutorIcon, awayCoachIcon;
    ImageView homeSanctionIcon, awaySanctionIcon;
    /**
     * Shared by all three requests; each request replaces it with a new dialog, and the callbacks
     * cancel whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Only the most recent details request is kept here, so that onDestroy can cancel it.
     */
    Call<MatchDetailsResponse> detailsCall;
    Toast mToastToShow;
    /**
     * Copies of the sanction values from the last details response, kept for the sanction tap
     * handlers; both are 0 until details load.
     */
    int homeSanction = 0;
    int awaySanction = 0;

    static final float MIN_ALPHA = 0.4f, MAX_ALPHA = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        context = this;
        Intent intent = getIntent();
        // A missing extra gives 0, which is then sent to the server as the match id.
        matchId = intent.getLongExtra("matchId", 0);

        mapView = findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before getMapAsync, or the map is
        // never initialised.
        mapView.onCreate(savedInstanceState);
        // Registers this activity as the first map callback; the marker callback in
        // getMatchDetails is queued after it.
        mapView.getMapAsync(this);

        home_team = findViewById(R.id.home_team);
        away_team = findViewById(R.id.away_team);
        home_score = findViewById(R.id.home_score);
        away_score = findViewById(R.id.away_score);

        date = findViewById(R.id.date);
        notifyMatchButton = findViewById(R.id.notifyMatchButton);
        assignRefereeButton = findViewById(R.id.assignRefereeButton);
        unassignRefereeButton = findViewById(R.id.unassignRefereeButton);
        modifyMatchButton = findViewById(R.id.modifyMatchButton);
        editRefereeRecordButton = findViewById(R.id.editRefereeRecordButton);
        refereeRecordButton = findViewById(R.id.refereeRecordButton);
        coachRecordButton = findViewById(R.id.coachRecordButton);
        standTutorRecordButton = findViewById(R.id.standTutorRecordButton);
        standRecordButton = findViewById(R.id.standRecordButton);

        refereeIcon = findViewById(R.id.referee_icon);
        homeStandIcon = findViewById(R.id.home_stand_icon);
        homeStandTutorIcon = findViewById(R.id.home_stand_tutor_icon);
        homeCoachIcon = findViewById(R.id.home_coach_icon);
        awayStandIcon = findViewById(R.id.away_stand_icon);
        awayStandTutorIcon = findViewById(R.id.away_stand_tutor_icon);
        awayCoachIcon = findViewById(R.id.away_coach_icon);

        homeSanctionIcon = findViewById(R.id.home_sanction_icon);
        awaySanctionIcon = findViewById(R.id.away_sanction_icon);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng zaragoza = new LatLng(41.65, -0.883);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(zaragoza, 10));
    }


    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        getMatchDetails();
    }

    /**
     * MapView needs each lifecycle event forwarded to it; without this, the map would not start,
     * pause, resume, stop, keep its state or release its resources.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * A details request still pending is dropped with its dialog, so it touches no view of a
     * finished screen.
     */
    @Override
    public void onDestroy() {
        if (detailsCall != null) detailsCall.cancel();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * Sends a details request for matchId, shows a cancelable "Cargando" dialog, and on success
     * redraws the whole screen from the response. Each call creates its own ApiInterface and
     * replaces progressDialog and detailsCall.
     */
    public void getMatchDetails() {
        // Initialize Retrofit API Interface
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // The last two arguments make the dialog indeterminate and cancelable; cancelling it by
        // hand does not cancel the request.
        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);
        // Request the details of this match
        Call<MatchDetailsResponse> call = apiInterface.getMatchDetails(matchId);
        detailsCall = call;

        call.enqueue(new Callback<MatchDetailsResponse>() {
            @Override
            public void onResponse(Call<MatchDetailsResponse> call, Response<MatchDetailsResponse> response) {
                // An empty body, from an error status or an empty reply, is sent to onFailure as
                // an HttpException built from the response, so it takes the same path as a network
                // error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();

                matchDetails = response.body();
                // Logs the response through its toString under the "DEBUG" tag.
                Log.d("DEBUG", matchDetails.toString());

                home_team.setText(matchDetails.fields.home_team);
                away_team.setText(matchDetails.fields.away_team);
                date.setText(matchDetails.fields.start_date);

                homeSanction = matchDetails.fields.home_sanction;
                awaySanction = matchDetails.fields.away_sanction;

                // INVISIBLE rather than GONE, so the icon keeps its place in the layout even when
                // the team has no sanction.
                homeSanctionIcon.setVisibility(homeSanction != 0 ? View.VISIBLE : View.INVISIBLE);
                awaySanctionIcon.setVisibility(awaySanction != 0 ? View.VISIBLE : View.INVISIBLE);

                // Stand votes map to three icons: 0 gives stand_disabled, any other value below 5
                // gives stand_medium, and 5 or more gives stand. For example, 3 votes pick
                // stand_medium and 7 pick stand.
                if (matchDetails.fields.home_stand_has_voted == 0) {
                    // getIdentifier looks up the mipmap by name at run time; a name with no
                    // matching resource gives 0.
                    int standDrawable = getResources().getIdentifier("stand_disabled", "mipmap", getPackageName());
                    homeStandIcon.setImageResource(standDrawable);
                } else if (matchDetails.fields.home_stand_has_voted < 5) {
                    int standDrawable = getResources().getIdentifier("stand_medium", "mipmap", getPackageName());
                    homeStandIcon.setImageResource(standDrawable);
                } else {
                    int standDrawable = getResources().getIdentifier("stand", "mipmap", getPackageName());
                    homeStandIcon.setImageResource(standDrawable);
                }
                if (!matchDetails.fields.home_stand_tutor_has_voted) {
                    int standTutorDrawable = getResources().getIdentifier("stand_tutor_disabled", "mipmap", getPackageName());
                    homeStandTutorIcon.setImageResource(standTutorDrawable);
                } else {
                    int standTutorDrawable = getResources().getIdentifier("stand_tutor", "mipmap", getPackageName());
                    homeStandTutorIcon.setImageResource(standTutorDrawable);
                }
                if (!matchDetails.fields.home_coach_has_voted) {
                    int coachDrawable = getResources().getIdentifier("coach_disabled", "mipmap", getPackageName());
                    homeCoachIcon.setImageResource(coachDrawable);
                } else {
                    int coachDrawable = getResources().getIdentifier("coach", "mipmap", getPackageName());
                    homeCoachIcon.setImageResource(coachDrawable);
                }

                // Same three-level rule for the away stand: 0, below 5, and 5 or more.
                if (matchDetails.fields.away_stand_has_voted == 0) {
                    int standDrawable = getResources().getIdentifier("stand_disabled", "mipmap", getPackageName());
                    awayStandIcon.setImageResource(standDrawable);
                } else if (matchDetails.fields.away_stand_has_voted < 5) {
                    int standDrawable = getResources().getIdentifier("stand_medium", "mipmap", getPackageName());
                    awayStandIcon.setImageResource(standDrawable);
                } else {
                    int standDrawable = getResources().getIdentifier("stand", "mipmap", getPackageName());
                    awayStandIcon.setImageResource(standDrawable);
                }
                if (!matchDetails.fields.away_stand_tutor_has_voted) {
                    int standTutorDrawable = getResources().getIdentifier("stand_tutor_disabled", "mipmap", getPackageName());
                    awayStandTutorIcon.setImageResource(standTutorDrawable);
                } else {
                    int standTutorDrawable = getResources().getIdentifier("stand_tutor", "mipmap", getPackageName());
                    awayStandTutorIcon.setImageResource(standTutorDrawable);
                }
                if (!matchDetails.fields.away_coach_has_voted) {
                    int coachDrawable = getResources().getIdentifier("coach_disabled", "mipmap", getPackageName());
                    awayCoachIcon.setImageResource(coachDrawable);
                } else {
                    int coachDrawable = getResources().getIdentifier("coach", "mipmap", getPackageName());
                    awayCoachIcon.setImageResource(coachDrawable);
                }

                // A latitude or longitude of exactly 0 is treated as "no location". In that case
                // the map keeps the default view set in onMapReady. The marker waits for the map,
                // after that default view.
                if (matchDetails.fields.lat != 0 && matchDetails.fields.lng != 0) {
                    final LatLng position = new LatLng(matchDetails.fields.lat,matchDetails.fields.lng);

                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            map.addMarker(new MarkerOptions().position(position).title("Partido"));
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0f));
                        }
                    });
                }

                // Without a result the score views are not touched, so they keep the text from the
                // layout or from an earlier response.
                if(matchDetails.fields.has_result) {
                    home_score.setText(String.valueOf(matchDetails.fields.result_home));
                    away_score.setText(String.valueOf(matchDetails.fields.result_away));
                }

                if(matchDetails.fields.can_auto_designate_referee) {
                    assignRefereeButton.setVisibility(View.VISIBLE);
                } else {
                    assignRefereeButton.setVisibility(View.GONE);
                }

                if(matchDetails.fields.edit_referee_record) {
                    editRefereeRecordButton.setVisibility(View.VISIBLE);
                } else {
                    editRefereeRecordButton.setVisibility(View.GONE);
                }

                // One flag controls three buttons: unassign referee, referee record and modify
                // match.
                if(matchDetails.fields.fill_referee_record) {
                    unassignRefereeButton.setVisibility(View.VISIBLE);
                    refereeRecordButton.setVisibility(View.VISIBLE);
                    modifyMatchButton.setVisibility(View.VISIBLE);
                } else {
                    unassignRefereeButton.setVisibility(View.GONE);
                    refereeRecordButton.setVisibility(View.GONE);
                    modifyMatchButton.setVisibility(View.GONE);
                }
                if(matchDetails.fields.fill_coach_record) {
                    coachRecordButton.setVisibility(View.VISIBLE);
                } else {
                    coachRecordButton.setVisibility(View.GONE);
                }
                if(matchDetails.fields.fill_stand_tutor_record) {
                    standTutorRecordButton.setVisibility(View.VISIBLE);
                } else {
                    standTutorRecordButton.setVisibility(View.GONE);
                }
                if(matchDetails.fields.fill_stand_record) {
                    standRecordButton.setVisibility(View.VISIBLE);
                } else {
                    standRecordButton.setVisibility(View.GONE);
                }
                // This block has to come after the flag checks above: it overrides them for a
                // cancelled match and replaces the date text with "CANCELADO". The modify and
                // edit-referee-record buttons are not in this block, so they keep the visibility
                // their own flags gave them.
                if(matchDetails.fields.cancelled) {
                    date.setText("CANCELADO");
                    assignRefereeButton.setVisibility(View.GONE);
                    unassignRefereeButton.setVisibility(View.GONE);
                    refereeRecordButton.setVisibility(View.GONE);
                    coachRecordButton.setVisibility(View.GONE);
                    standTutorRecordButton.setVisibility(View.GONE);
                    standRecordButton.setVisibility(View.GONE);
                }

                JuegoEnValoresApp app = (JuegoEnValoresApp) getApplicationContext();
                String role = app.role;
                // The notify button is hidden only when the app-wide role is exactly "public".
                if (role.equals("public")) {
                    notifyMatchButton.setVisibility(View.GONE);
                } else {
                    notifyMatchButton.setVisibility(View.VISIBLE);
                }

                // Alternate the background colour of the visible buttons
                int flipflopColor = getResources().getColor(R.color.dark_yellow_color);

                if(standRecordButton.getVisibility() == View.VISIBLE) {
                    standRecordButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }
                if(standTutorRecordButton.getVisibility() == View.VISIBLE) {
                    standTutorRecordButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }
                if(coachRecordButton.getVisibility() == View.VISIBLE) {
                    coachRecordButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }
                if(editRefereeRecordButton.getVisibility() == View.VISIBLE) {
                    editRefereeRecordButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }
                if(refereeRecordButton.getVisibility() == View.VISIBLE) {
                    refereeRecordButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }
                if(modifyMatchButton.getVisibility() == View.VISIBLE) {
                    modifyMatchButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }
                if(unassignRefereeButton.getVisibility() == View.VISIBLE) {
                    unassignRefereeButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }
                if(assignRefereeButton.getVisibility() == View.VISIBLE) {
                    assignRefereeButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }

                if(notifyMatchButton.getVisibility() == View.VISIBLE) {
                    notifyMatchButton.setBackgroundColor(flipflopColor);
                    flipflopColor = flipflopColor == getResources().getColor(R.color.dark_yellow_color) ? getResources().getColor(R.color.yellow_color) : getResources().getColor(R.color.dark_yellow_color);
                }

                // The referee icon changes only once the start time has passed: a result present
                // gives the referee image, no result gives referee_red. Before the start time it
                // keeps whatever image it already had.
                if(matchDetails.fields.referee_id != null) {
                    refereeIcon.setVisibility(View.VISIBLE);

                    // The start date text must match this pattern; if it cannot be parsed, the
                    // exception is caught and printed, and the icon keeps its current image.
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    try {
                        // This local Date hides the date TextView field inside the try block.
                        Date date = format.parse(matchDetails.fields.start_date);
                        if(Calendar.getInstance().getTime().after(date)) {
                            if(matchDetails.fields.has_result) {
                                int refereeDrawable = getResources().getIdentifier("referee", "mipmap", getPackageName());
                                refereeIcon.setImageResource(refereeDrawable);
                            } else {
                                int refereeDrawable = getResources().getIdentifier("referee_red", "mipmap", getPackageName());
                                refereeIcon.setImageResource(refereeDrawable);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When no referee is assigned, the icon's visibility is left as it was, and
                    // this message appears on every details load. Its long text shows as a long
                    // toast, like every showCustomToast call.
                    showCustomToast("El árbitro de este partido no se ha asignado. El resultado de este" +
                            " partido no se calculará hasta que el árbitro se asigne y rellene el acta.", 9000);
                }

            }

            @Override
            public void onFailure(Call<MatchDetailsResponse> call, Throwable t) {
                Log.e("DEBUG", t.toString());
                progressDialog.cancel();
            }
        });

    }

    /**
     * Each goTo handler opens its screen with this match's id; the View argument is not used.
     */
    public void goToSetReferee(View view) {
        Intent intent = new Intent(this, SetRefereeActivity.class);
        intent.putExtra("matchId", matchId);
        startActivity(intent);
    }

    public void goToSetStandTutor(View view) {
        Intent intent = new Intent(this, SetStandTutorActivity.class);
        intent.putExtra("matchId", matchId);
        startActivity(intent);
    }

    public void goToRefereeRecord(View view) {
        Intent intent = new Intent(this, RefereeRecordActivity.class);
        intent.putExtra("matchId", matchId);
        startActivity(intent);
    }

    /**
     * Opens the same record screen as goToRefereeRecord, but with "isEditing" set to true.
     */
    public void goToEditRefereeRecord(View view) {
        Intent intent = new Intent(this, RefereeRecordActivity.class);
        intent.putExtra("matchId", matchId);
        intent.putExtra("isEditing", true);
        startActivity(intent);
    }

    public void goToCoachRecord(View view) {
        Intent intent = new Intent(this, CoachRecordActivity.class);
        intent.putExtra("matchId", matchId);
        startActivity(intent);
    }

    public void goToStandTutorRecord(View view) {
        Intent intent = new Intent(this, StandTutorRecordActivity.class);
        intent.putExtra("matchId", matchId);
        startActivity(intent);
    }

    /**
     * Explains the three stand icon levels chosen in getMatchDetails: none, some and enough public
     * votes.
     */
    public void standIconTapped(View view) {
        showCustomToast("Si este icono está gris, indica que nadie del público ha votado todavía, " +
                "si tiene parte en verde, es que algunas personas del público han votado, pero no las" +
                " suficientes, y si es verde completamente, indica que ya ha votado suficiente gente del público", 9000);
    }

    public void standTutorIconTapped(View view) {
        showCustomToast("Si este icono está en gris es porque el tutor de grada no ha realizado la" +
                " votación, si está en verde indica que sí la ha realizado", 5000);
    }

    public void coachIconTapped(View view) {
        showCustomToast("Si este icono está en gris indica que el entrenador no ha realizado la" +
                " votación, si está en verde indica que sí la ha realizado", 5000);
    }

    public void homeSanctionIconTapped(View view) {
        // Shows the value from the last details load, which is 0 before any load has succeeded.
        showCustomToast("Este equipo ha sido sancionado con "+homeSanction+" puntos.", 5000);
    }

    public void awaySanctionIconTapped(View view) {
        showCustomToast("Este equipo ha sido sancionado con "+awaySanction+" puntos.", 5000);
    }


    public void showCustomToast(String message, int duration) { // duration is ignored; always a long toast
        Toast.makeText(this, message,Toast.LENGTH_LONG).show();
    }

    /**
     * Needs matchDetails to be loaded; it passes along that response's start date and cancelled
     * flag.
     */
    public void modifyMatch(View view) {
        Intent intent = new Intent(this, ModifyMatchActivity.class);
        intent.putExtra("matchId", matchId);
        intent.putExtra("startDate", matchDetails.fields.start_date);
        intent.putExtra("cancelled", matchDetails.fields.cancelled);
        startActivity(intent);
    }

    /**
     * A signed-in user can rate a team in this match only if one of its two teams is among the
     * user's favourite teams held in the app object.
     */
    public void goToPublicRecord(View view) {
        if(!((JuegoEnValoresApp)getApplicationContext()).loggedIn) {
            Toast.makeText(this, "Tienes que estar logado para valorar un equipo", Toast.LENGTH_LONG).show();
        } else {
            ArrayList<Long> teamIds = new ArrayList<Long>();
            ArrayList<FavouriteTeam> favouriteTeams = ((JuegoEnValoresApp)getApplicationContext()).favouriteTeams;
            // Collects the team id of every favourite entry, so membership can be checked with
            // contains.
            for(int i = 0; i < favouriteTeams.size(); i++) {
                teamIds.add(favouriteTeams.get(i).fields.team);
            }
            // -1 means neither team is a favourite. The away check runs second, so when both teams
            // are favourites the away team is the one rated.
            long favouriteTeamId = -1;
            if(teamIds.contains(matchDetails.fields.home_team_id)) {
                favouriteTeamId = matchDetails.fields.home_team_id;
            }
            if(teamIds.contains(matchDetails.fields.away_team_id)) {
                favouriteTeamId = matchDetails.fields.away_team_id;
            }

            if(favouriteTeamId != -1) {
                Intent intent = new Intent(this, StandRecordActivity.class);
                intent.putExtra("matchId", matchId);
                intent.putExtra("favouriteTeamId", favouriteTeamId);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Tienes que tener alguno de los dos equipos como favoritos. Puedes" +
                        " hacer favorito un equipo desde la clasificación.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server to assign a referee to this match automatically. Only a body whose status is
     * "OK" counts as success, and that triggers a full details reload so the buttons and icons
     * reflect the new referee.
     */
    public void assignReferee(View view) {
        // Initialize Retrofit API Interface
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);
        // Request automatic referee assignment for this match
        Call<StatusResponse> call = apiInterface.assignReferee(matchId);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // As in getMatchDetails, an empty body is handled as a failure so the user sees
                // the connection toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Cancelled before the reload, because getMatchDetails opens its own new dialog.
                progressDialog.cancel();

                StatusResponse statusResponse = response.body();
                if(statusResponse.status.equals("OK")) {
                    Toast.makeText(MatchActivity.this, "Árbitro asignado correctamente", Toast.LENGTH_LONG).show();
                    getMatchDetails();
                } else {
                    // Any status other than "OK" shows the server's error_message text as it is.
                    Toast.makeText(MatchActivity.this, statusResponse.error_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(MatchActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        });

    }

    /**
     * Asks the server to remove this match's referee, with the same success, error and failure
     * handling as assignReferee.
     */
    public void unassignReferee(View view) {
        // Initialize Retrofit API Interface
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);
        // Request removal of the referee assigned to this match
        Call<StatusResponse> call = apiInterface.unassignReferee(matchId);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();

                StatusResponse statusResponse = response.body();
                if(statusResponse.status.equals("OK")) {
                    Toast.makeText(MatchActivity.this, "Árbitro desasignado correctamente", Toast.LENGTH_LONG).show();
                    // Reloading hides or shows the referee buttons to match the new state.
                    getMatchDetails();
                } else {
                    Toast.makeText(MatchActivity.this, statusResponse.error_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(MatchActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        });

    }

    /**
     * Builds an email about this match for an external mail app; it needs matchDetails to be
     * loaded.
     */
    public void notifyMatch(View view) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a mailto URI limits the choice to email apps. The URI holds a fixed notice
        // address followed by the match's email, and EXTRA_EMAIL repeats both.
        intent.setData(Uri.parse("mailto:avisos@partidos.example,"+matchDetails.fields.email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"avisos@partidos.example", matchDetails.fields.email});
        // Subject: a fixed tag followed by "home - away"; body: start date, category and
        // competition, then two blank lines for the user's text.
        intent.putExtra(Intent.EXTRA_SUBJECT, "[VADI Android] "+matchDetails.fields.home_team + " - " + matchDetails.fields.away_team);
        intent.putExtra(Intent.EXTRA_TEXT, matchDetails.fields.start_date+" "+matchDetails.fields.category+", " + matchDetails.fields.competition + "\n\n");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No hay ninguna aplicación para enviar emails instalada.", Toast.LENGTH_SHORT).show();
        }
    }

}
