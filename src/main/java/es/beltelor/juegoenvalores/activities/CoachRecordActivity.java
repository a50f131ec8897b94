/*
 * Collects a coach's rating of the rival coach and team for one match and submits it. The match id
 * arrives in the launching intent. Five EvaluationControl widgets and two handshake checkboxes are
 * read when sendCoachRecord runs. Submission is refused locally until every evaluation control has
 * a selection. After that, the values go to the server asynchronously behind a progress dialog: an
 * OK status closes the screen, and any other status shows the server's message.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.FillCoachRecordResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;
import es.beltelor.juegoenvalores.ui.EvaluationControl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CoachRecordActivity extends BaseActivity {

    /**
     * Identifies the match being rated; it is 0 when the intent carries no matchId extra, and that
     * value is sent to the server unchanged.
     */
    public long matchId;

    EvaluationControl rivalCoachGivesPlayersSupportEvaluationControl;
    EvaluationControl rivalCoachGivesPlayersInstructionsEvaluationControl;
    EvaluationControl rivalCoachAcceptsRefereeEvaluationControl;
    EvaluationControl rivalTeamAcceptsRefereeEvaluationControl;
    EvaluationControl rivalTeamGivesSupportEvaluationControl;
    CheckBox rivalTeamInitialHandshakeCheckBox;
    CheckBox rivalTeamFinalHandshakeCheckBox;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coach_record);

        matchId = getIntent().getLongExtra("matchId", 0);

        rivalCoachGivesPlayersSupportEvaluationControl = findViewById(R.id.rivalCoachGivesPlayersSupportEvaluationControl);
        rivalCoachGivesPlayersInstructionsEvaluationControl = findViewById(R.id.rivalCoachGivesPlayersInstructionsEvaluationControl);
        rivalCoachAcceptsRefereeEvaluationControl = findViewById(R.id.rivalCoachAcceptsRefereeEvaluationControl);
        rivalTeamAcceptsRefereeEvaluationControl = findViewById(R.id.rivalTeamAcceptsRefereeEvaluationControl);
        rivalTeamGivesSupportEvaluationControl = findViewById(R.id.rivalTeamGivesSupportEvaluationControl);
        rivalTeamInitialHandshakeCheckBox = findViewById(R.id.rivalTeamInitialHandshakeCheckBox);
        rivalTeamFinalHandshakeCheckBox = findViewById(R.id.rivalTeamFinalHandshakeCheckBox);
    }

    public void sendCoachRecord(View view) {

        // A selected index of -1 is treated as unanswered. The checkboxes need no such check,
        // because unchecked is sent as a valid false.
        if(rivalCoachGivesPlayersSupportEvaluationControl.getSelectedIndex() == -1
                || rivalCoachGivesPlayersInstructionsEvaluationControl.getSelectedIndex() == -1
                || rivalCoachAcceptsRefereeEvaluationControl.getSelectedIndex() == -1
                || rivalTeamAcceptsRefereeEvaluationControl.getSelectedIndex() == -1
                || rivalTeamGivesSupportEvaluationControl.getSelectedIndex() == -1)
        {
            Toast.makeText(this, "Ningún campo puede estar vacío", Toast.LENGTH_LONG).show();
            return;
        }

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(CoachRecordActivity.this, "", "Cargando", true, true);

        // Indices are sent as they are, so the order of options in each control defines the score
        // the server receives; for example, picking the third option sends 2.
        int rivalCoachGivesPlayersSupport = rivalCoachGivesPlayersSupportEvaluationControl.getSelectedIndex();
        int rivalCoachGivesPlayersInstructions = rivalCoachGivesPlayersInstructionsEvaluationControl.getSelectedIndex();
        int rivalCoachAcceptsReferee = rivalCoachAcceptsRefereeEvaluationControl.getSelectedIndex();
        boolean rivalTeamInitialHandshake = rivalTeamInitialHandshakeCheckBox.isChecked();
        boolean rivalTeamFinalHandshake = rivalTeamFinalHandshakeCheckBox.isChecked();
        int rivalTeamAcceptsReferee = rivalTeamAcceptsRefereeEvaluationControl.getSelectedIndex();
        int rivalTeamGivesSupport = rivalTeamGivesSupportEvaluationControl.getSelectedIndex();

        // Argument order must match the fillCoachRecord parameters exactly: several are ints, so a
        // swap would still compile but would record ratings under the wrong questions.
        Call<FillCoachRecordResponse> call = api.fillCoachRecord(matchId, rivalCoachGivesPlayersSupport, rivalCoachGivesPlayersInstructions, rivalCoachAcceptsReferee, rivalTeamInitialHandshake, rivalTeamFinalHandshake, rivalTeamAcceptsReferee, rivalTeamGivesSupport);
        call.enqueue(new Callback<FillCoachRecordResponse>() {
            @Override
            public void onResponse(Call<FillCoachRecordResponse> call, Response<FillCoachRecordResponse> response) {
                // An empty body is handled as a failure, so dialog dismissal and the error toast
                // live only in onFailure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();

                FillCoachRecordResponse body = response.body();

                // finish runs only on OK, so after a server rejection the user keeps their
                // selections and can send again.
                if(body.status.equals("OK")) {
                    Toast.makeText(CoachRecordActivity.this, "Valoración guardada correctamente", Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                    Toast.makeText(CoachRecordActivity.this, body.error_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<FillCoachRecordResponse> call, Throwable t) {
                // The dialog is created just before the call is enqueued, so it exists whichever
                // path reaches here.
                progressDialog.cancel();
                call.cancel();
                Toast.makeText(CoachRecordActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }
}
