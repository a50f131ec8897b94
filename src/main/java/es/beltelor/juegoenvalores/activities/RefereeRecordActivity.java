/*
 * Shows the referee's record form for a match, can fill it from the server, checks it and sends it
 * back. onCreate reads the match id and edit flag from the launching intent and binds the two
 * score fields, twelve rating controls and twelve checkboxes. When editing, it calls
 * getRefereeRecord, whose callback copies each stored field into the matching view.
 * sendRefereeRecord reads the same views back and posts them with the match id through
 * fillRefereeRecord. Both requests share the progressDialog field, which each callback cancels
 * before it shows its result, and the views must be bound before either callback runs.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.FillRefereeRecordResponse;
import es.beltelor.juegoenvalores.model.RefereeRecordResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;
import es.beltelor.juegoenvalores.ui.EvaluationControl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RefereeRecordActivity extends BaseActivity {

    /**
     * Read from the intent extra "isEditing" with a default of false, so it is not null when
     * onCreate unboxes it. True means an existing record is loaded into the form.
     */
    public Boolean isEditing;
    /**
     * The match this record belongs to, sent by both the load and the save. It is 0 when the
     * intent carries no "matchId" extra.
     */
    public long matchId;
    /**
     * The last record received from the server. It is set only in the load callback and read only
     * there, to fill the views.
     */
    RefereeRecordResponse refereeRecord;
    /**
     * Holds whichever loading dialog is showing, for either the load or the save. The callbacks
     * cancel it through this field, so a later request replaces the reference to an earlier
     * dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Score inputs, whose text sendRefereeRecord parses as integers.
     */
    EditText homeScoreEditText, awayScoreEditText;
    /**
     * Rating controls for each team's coach and stand. getSelectedIndex gives -1 while nothing is
     * chosen, which blocks sending, and a loaded record sets the index directly.
     */
    EvaluationControl homeCoachGivesPlayersSupportEvaluationControl,
            homeCoachGivesPlayersInstructionsEvaluationControl,
            homeCoachAcceptsRefereeEvaluationControl,
            awayCoachGivesPlayersSupportEvaluationControl,
            awayCoachGivesPlayersInstructionsEvaluationControl,
            awayCoachAcceptsRefereeEvaluationControl,
            homeStandSupportsEvaluationControl,
            homeStandRespectsEvaluationControl,
            homeStandAcceptsRefereeEvaluationControl,
            awayStandSupportsEvaluationControl,
            awayStandRespectsEvaluationControl,
            awayStandAcceptsRefereeEvaluationControl;

    /**
     * Yes/no items of the record. They are sent as their checked state and are left out of the
     * empty-field check, so an unchecked box is sent as false.
     */
    CheckBox initialHandshakeCheckBox,
            finalHandshakeCheckBox,
            homeTeamPunctualCheckBox,
            homeTeamPresentsEnoughPlayersCheckBox,
            homeTeamShowAttitudeOwnCheckBox,
            homeTeamShowAttitudeRivalCheckBox,
            homeTeamAcceptRefereeCheckBox,
            awayTeamPunctualCheckBox,
            awayTeamPresentsEnoughPlayersCheckBox,
            awayTeamShowAttitudeOwnCheckBox,
            awayTeamShowAttitudeRivalCheckBox,
            awayTeamAcceptRefereeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_record);

        Intent intent = getIntent();
        matchId = intent.getLongExtra("matchId", 0);
        isEditing = intent.getBooleanExtra("isEditing", false);

        homeScoreEditText = findViewById(R.id.homeScoreEditText);
        awayScoreEditText = findViewById(R.id.awayScoreEditText);

        // Pressing Done on the keyboard takes focus from the score field and hides the soft
        // keyboard. Returning false leaves the action unconsumed, so the framework's default
        // handling of it still runs.
        homeScoreEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    homeScoreEditText.clearFocus();
                    // getSystemService can return null, hence the check before the keyboard is
                    // hidden.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null){
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        // Same Done handling as for the home score field.
        awayScoreEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    awayScoreEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null){
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        homeCoachGivesPlayersSupportEvaluationControl = findViewById(R.id.homeCoachGivesPlayersSupportEvaluationControl);
        homeCoachGivesPlayersInstructionsEvaluationControl = findViewById(R.id.homeCoachGivesPlayersInstructionsEvaluationControl);
        homeCoachAcceptsRefereeEvaluationControl = findViewById(R.id.homeCoachAcceptsRefereeEvaluationControl);
        awayCoachGivesPlayersSupportEvaluationControl = findViewById(R.id.awayCoachGivesPlayersSupportEvaluationControl);
        awayCoachGivesPlayersInstructionsEvaluationControl = findViewById(R.id.awayCoachGivesPlayersInstructionsEvaluationControl);
        awayCoachAcceptsRefereeEvaluationControl = findViewById(R.id.awayCoachAcceptsRefereeEvaluationControl);
        homeStandSupportsEvaluationControl = findViewById(R.id.homeStandSupportsEvaluationControl);
        homeStandRespectsEvaluationControl = findViewById(R.id.homeStandRespectsEvaluationControl);
        homeStandAcceptsRefereeEvaluationControl = findViewById(R.id.homeStandAcceptsRefereeEvaluationControl);
        awayStandSupportsEvaluationControl = findViewById(R.id.awayStandSupportsEvaluationControl);
        awayStandRespectsEvaluationControl = findViewById(R.id.awayStandRespectsEvaluationControl);
        awayStandAcceptsRefereeEvaluationControl = findViewById(R.id.awayStandAcceptsRefereeEvaluationControl);

        initialHandshakeCheckBox = findViewById(R.id.initialHandshakeCheckBox);
        finalHandshakeCheckBox = findViewById(R.id.finalHandshakeCheckBox);
        homeTeamPunctualCheckBox = findViewById(R.id.homeTeamPunctualCheckBox);
        homeTeamPresentsEnoughPlayersCheckBox = findViewById(R.id.homeTeamPresentsEnoughPlayersCheckBox);
        homeTeamShowAttitudeOwnCheckBox = findViewById(R.id.homeTeamShowAttitudeOwnCheckBox);
        homeTeamShowAttitudeRivalCheckBox = findViewById(R.id.homeTeamShowAttitudeRivalCheckBox);
        homeTeamAcceptRefereeCheckBox = findViewById(R.id.homeTeamAcceptRefereeCheckBox);
        awayTeamPunctualCheckBox = findViewById(R.id.awayTeamPunctualCheckBox);
        awayTeamPresentsEnoughPlayersCheckBox = findViewById(R.id.awayTeamPresentsEnoughPlayersCheckBox);
        awayTeamShowAttitudeOwnCheckBox = findViewById(R.id.awayTeamShowAttitudeOwnCheckBox);
        awayTeamShowAttitudeRivalCheckBox = findViewById(R.id.awayTeamShowAttitudeRivalCheckBox);
        awayTeamAcceptRefereeCheckBox = findViewById(R.id.awayTeamAcceptRefereeCheckBox);

        // Only an edit loads the stored record. A new record starts from the layout's initial
        // values.
        if (isEditing) getRefereeRecord();
    }

    public void getRefereeRecord(){

        // Obtener retrofit.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // The dialog is indeterminate and the user can cancel it. Otherwise it stays up until a
        // callback cancels it.
        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        Call<RefereeRecordResponse> call = apiService.getRefereeRecord(matchId);
        call.enqueue(new Callback<RefereeRecordResponse>() {
            @Override
            public void onResponse(Call<RefereeRecordResponse> call, Response<RefereeRecordResponse> response) {
                // A response without a body, such as one with an HTTP error status, goes through
                // onFailure. That closes the dialog and finishes the activity as a network error
                // would. The dialog is cancelled only after this check, because onFailure cancels
                // it itself.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                refereeRecord = response.body();
                Log.d("DEBUG", refereeRecord.toString());

                // Scores are shown as text, so a stored 2 becomes "2" and sendRefereeRecord can
                // parse it back unchanged.
                homeScoreEditText.setText(String.valueOf(refereeRecord.fields.referee_local_score));
                awayScoreEditText.setText(String.valueOf(refereeRecord.fields.referee_away_score));

                // Stored ratings are given to the controls as selected indexes, the same numbers
                // that sendRefereeRecord later reads with getSelectedIndex and sends.
                homeCoachGivesPlayersSupportEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_local_coach_support);
                homeCoachGivesPlayersInstructionsEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_local_technical_instructions);
                homeCoachAcceptsRefereeEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_local_respect_referee);
                awayCoachGivesPlayersSupportEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_away_coach_support);
                awayCoachGivesPlayersInstructionsEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_away_technical_instructions);
                awayCoachAcceptsRefereeEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_away_respect_referee);
                homeStandSupportsEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_local_stand_support);
                homeStandRespectsEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_local_stand_respect);
                homeStandAcceptsRefereeEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_local_stand_respect_referee);
                awayStandSupportsEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_away_stand_support);
                awayStandRespectsEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_away_stand_respect);
                awayStandAcceptsRefereeEvaluationControl.setSelectedIndex(refereeRecord.fields.referee_away_stand_respect_referee);

                // Each stored yes/no value sets its checkbox. The home and away groups mirror each
                // other in the same order as the save request.
                initialHandshakeCheckBox.setChecked(refereeRecord.fields.referee_initial_handshake);
                finalHandshakeCheckBox.setChecked(refereeRecord.fields.referee_final_handshake);
                homeTeamPunctualCheckBox.setChecked(refereeRecord.fields.referee_local_punctuality);
                homeTeamPresentsEnoughPlayersCheckBox.setChecked(refereeRecord.fields.referee_local_num_players);
                homeTeamShowAttitudeOwnCheckBox.setChecked(refereeRecord.fields.referee_home_team_attitude_own);
                homeTeamShowAttitudeRivalCheckBox.setChecked(refereeRecord.fields.referee_home_team_attitude_rival);
                homeTeamAcceptRefereeCheckBox.setChecked(refereeRecord.fields.referee_home_team_accept_referee);
                awayTeamPunctualCheckBox.setChecked(refereeRecord.fields.referee_away_punctuality);
                awayTeamPresentsEnoughPlayersCheckBox.setChecked(refereeRecord.fields.referee_away_num_players);
                awayTeamShowAttitudeOwnCheckBox.setChecked(refereeRecord.fields.referee_away_team_attitude_own);
                awayTeamShowAttitudeRivalCheckBox.setChecked(refereeRecord.fields.referee_away_team_attitude_rival);
                awayTeamAcceptRefereeCheckBox.setChecked(refereeRecord.fields.referee_away_team_accept_referee);
            }

            @Override
            public void onFailure(Call<RefereeRecordResponse>call, Throwable t) {
                Log.e("DEBUG", t.toString());
                progressDialog.cancel();
                // An empty form must not overwrite the stored record.
                Toast.makeText(RefereeRecordActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                // Closes the form after a failed load, whether the network failed or the response
                // had no body.
                finish();
            }
        });
    }

    // Validar que todos los campos sean correctos.
    public void sendRefereeRecord(View view) {

        // Both score fields must be non-empty and every rating control must have a selection,
        // meaning an index other than -1. For example, twelve chosen ratings with a blank away
        // score still show the toast and send nothing. Checkboxes are not checked here because
        // they always hold true or false.
        if (TextUtils.isEmpty(homeScoreEditText.getText()) ||
                TextUtils.isEmpty(awayScoreEditText.getText()) ||
                homeCoachGivesPlayersSupportEvaluationControl.getSelectedIndex() == -1 ||
                homeCoachGivesPlayersInstructionsEvaluationControl.getSelectedIndex() == -1 ||
                homeCoachAcceptsRefereeEvaluationControl.getSelectedIndex() == -1 ||
                awayCoachGivesPlayersSupportEvaluationControl.getSelectedIndex() == -1 ||
                awayCoachGivesPlayersInstructionsEvaluationControl.getSelectedIndex() == -1 ||
                awayCoachAcceptsRefereeEvaluationControl.getSelectedIndex() == -1 ||
                homeStandSupportsEvaluationControl.getSelectedIndex() == -1 ||
                homeStandRespectsEvaluationControl.getSelectedIndex() == -1 ||
                homeStandAcceptsRefereeEvaluationControl.getSelectedIndex() == -1 ||
                awayStandSupportsEvaluationControl.getSelectedIndex() == -1 ||
                awayStandRespectsEvaluationControl.getSelectedIndex() == -1 ||
                awayStandAcceptsRefereeEvaluationControl.getSelectedIndex() == -1){

            Toast.makeText(this, "Ningún campo puede estar vacío", Toast.LENGTH_LONG).show();

        } else {

            // Obtener retrofit.
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // The dialog is shown only after validation has passed.
            progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

            int homeScore, awayScore,
                    homeCoachSupport,
                    homeCoachInstructions,
                    homeCoachReferee,
                    awayCoachSupport,
                    awayCoachInstructions,
                    awayCoachReferee,
                    homeStandSupport,
                    homeStandRespect,
                    homeStandReferee,
                    awayStandSupport,
                    awayStandRespect,
                    awayStandReferee;


            // Text such as "3" becomes 3. The check above ensures neither field is blank at this
            // point.
            homeScore = Integer.parseInt(homeScoreEditText.getText().toString());
            awayScore = Integer.parseInt(awayScoreEditText.getText().toString());

            // Each rating is sent as its control's selected index, already known not to be -1.
            homeCoachSupport = homeCoachGivesPlayersSupportEvaluationControl.getSelectedIndex();
            homeCoachInstructions = homeCoachGivesPlayersInstructionsEvaluationControl.getSelectedIndex();
            homeCoachReferee = homeCoachAcceptsRefereeEvaluationControl.getSelectedIndex();
            awayCoachSupport = awayCoachGivesPlayersSupportEvaluationControl.getSelectedIndex();
            awayCoachInstructions = awayCoachGivesPlayersInstructionsEvaluationControl.getSelectedIndex();
            awayCoachReferee = awayCoachAcceptsRefereeEvaluationControl.getSelectedIndex();
            homeStandSupport = homeStandSupportsEvaluationControl.getSelectedIndex();
            homeStandRespect = homeStandRespectsEvaluationControl.getSelectedIndex();
            homeStandReferee = homeStandAcceptsRefereeEvaluationControl.getSelectedIndex();
            awayStandSupport = awayStandSupportsEvaluationControl.getSelectedIndex();
            awayStandRespect = awayStandRespectsEvaluationControl.getSelectedIndex();
            awayStandReferee = awayStandAcceptsRefereeEvaluationControl.getSelectedIndex();

            // Enviar el acta del partido.
            Call call = apiService.fillRefereeRecord(
                    matchId,
                    homeScore,
                    awayScore,
                    homeCoachSupport,
                    homeCoachInstructions,
                    homeCoachReferee,
                    awayCoachSupport,
                    awayCoachInstructions,
                    awayCoachReferee,
                    homeStandSupport,
                    homeStandRespect,
                    homeStandReferee,
                    awayStandSupport,
                    awayStandRespect,
                    awayStandReferee,
                    initialHandshakeCheckBox.isChecked(),
                    finalHandshakeCheckBox.isChecked(),
                    homeTeamPunctualCheckBox.isChecked(),
                    homeTeamPresentsEnoughPlayersCheckBox.isChecked(),
                    homeTeamShowAttitudeOwnCheckBox.isChecked(),
                    homeTeamShowAttitudeRivalCheckBox.isChecked(),
                    homeTeamAcceptRefereeCheckBox.isChecked(),
                    awayTeamPunctualCheckBox.isChecked(),
                    awayTeamPresentsEnoughPlayersCheckBox.isChecked(),
                    awayTeamShowAttitudeOwnCheckBox.isChecked(),
                    awayTeamShowAttitudeRivalCheckBox.isChecked(),
                    awayTeamAcceptRefereeCheckBox.isChecked());
            // The request above passes the match id, both scores, the twelve ratings in home
            // coach, away coach, home stand, away stand order, then the twelve checkbox states, in
            // the order fillRefereeRecord declares them. enqueue runs the request off the main
            // thread, and Retrofit on Android delivers the callbacks back on it, so they can
            // update views.
            call.enqueue(new Callback<FillRefereeRecordResponse>() {
                @Override
                public void onResponse(Call<FillRefereeRecordResponse> call, Response<FillRefereeRecordResponse> response) {
                    // A response without a body counts as a failure: the dialog closes and the
                    // connection error is shown. Unlike a failed load, the form stays open.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    progressDialog.cancel();
                    FillRefereeRecordResponse responseStatus = response.body();

                    // Only the exact status "OK" counts as saved. Any other status shows the
                    // server's error_message and keeps the form and its input open, so the user
                    // can correct it and send again.
                    if (responseStatus.status.equals("OK")) {

                        // Volver a la activity principal.
                        Toast.makeText(RefereeRecordActivity.this, "Acta guardada correctamente", Toast.LENGTH_LONG).show();

                        // Leaves the form once the server has stored the record.
                        finish();

                    } else {
                        Toast.makeText(RefereeRecordActivity.this, responseStatus.error_message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<FillRefereeRecordResponse>call, Throwable t) {
                    // After a failed save the form stays open, so the entered data is kept for
                    // another attempt.
                    progressDialog.cancel();
                    call.cancel();
                    Toast.makeText(RefereeRecordActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                }
            });
        }

    }
}
