/*
 * Collects a stand's evaluation of the rival team for one match and sends it to the server.
 * onCreate reads matchId and favouriteTeamId from the intent and binds two handshake checkboxes
 * and two EvaluationControls. sendStandRecord, which takes a View as a click handler does, refuses
 * to send while either control has no selection; otherwise it shows a progress dialog and enqueues
 * ApiInterface.fillStandRecord. A body with status "OK" closes the screen, any other status shows
 * the server's error_message, and a missing body or network error shows a generic connection
 * toast.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.FillStandRecordResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;
import es.beltelor.juegoenvalores.ui.EvaluationControl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class StandRecordActivity extends BaseActivity {

    CheckBox rivalTeamInitialHandshakeCheckBox;
    CheckBox rivalTeamFinalHandshakeCheckBox;
    EvaluationControl rivalTeamRespectsRefereeEvaluationControl;
    EvaluationControl rivalTeamSupportsEvaluationControl;

    String[] values = {"Pulse para seleccionar", "Casi nunca", "Algunas veces", "A menudo", "Casi siempre"};

    /**
     * Both ids default to 0 when the intent lacks the extra, and 0 is then sent as is.
     */
    public long matchId;
    public long favouriteTeamId;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_record);

        Intent i = getIntent();
        matchId = i.getLongExtra("matchId", 0);
        favouriteTeamId = i.getLongExtra("favouriteTeamId", 0);

        rivalTeamInitialHandshakeCheckBox = findViewById(R.id.rivalTeamInitialHandshakeCheckBox);
        rivalTeamFinalHandshakeCheckBox = findViewById(R.id.rivalTeamFinalHandshakeCheckBox);
        rivalTeamRespectsRefereeEvaluationControl = findViewById(R.id.rivalTeamRespectsRefereeEvaluationControl);
        rivalTeamSupportsEvaluationControl = findViewById(R.id.rivalTeamSupportsEvaluationControl);
    }

    public void sendStandRecord(View v) {
        // An index of -1 means no option is chosen; the checkboxes need no check because unchecked
        // simply sends false.
        if (rivalTeamRespectsRefereeEvaluationControl.getSelectedIndex() == -1 || rivalTeamSupportsEvaluationControl.getSelectedIndex() == -1) {
            // no se ha seleccionado ninguna opcion en al menos unos de los controles de evaluacion
            Toast.makeText(this, "Ningún campo puede estar vacío", Toast.LENGTH_LONG).show();
        }

        else {
            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // The dialog is shown only after validation passes, so a rejected form never leaves it
            // open.
            progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

            boolean rivalTeamInitialHandshake = rivalTeamInitialHandshakeCheckBox.isChecked();
            boolean rivalTeamFinalHandshake = rivalTeamFinalHandshakeCheckBox.isChecked();
            // Scores are the raw selected indices, so the first option of a control is sent as 0.
            int rivalTeamSupportsOtherTeamsScore = rivalTeamSupportsEvaluationControl.getSelectedIndex();
            // The respects-referee index is sent as rival_referee_respect and the support score as
            // rival_support.
            int rivalTeamRespectsRefereeScore = rivalTeamRespectsRefereeEvaluationControl.getSelectedIndex();

            // The respects-referee score goes before the supports score, the reverse of the order
            // the locals are declared in; the order must follow the parameters of
            // ApiInterface.fillStandRecord.
            Call<FillStandRecordResponse> call = apiService.fillStandRecord(matchId, favouriteTeamId, rivalTeamInitialHandshake, rivalTeamFinalHandshake, rivalTeamRespectsRefereeScore, rivalTeamSupportsOtherTeamsScore);
            call.enqueue(new Callback<FillStandRecordResponse>() {
                @Override
                public void onResponse(Call<FillStandRecordResponse> call, Response<FillStandRecordResponse> response) {
                    // A missing body is wrapped in HttpException and sent through onFailure, which
                    // also closes the dialog.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    progressDialog.cancel();
                    FillStandRecordResponse result = response.body();
                    if (result.status.equals("OK")) {
                        // The screen closes only on "OK"; after a server error it stays open so
                        // the user can change the answers and send again.
                        Toast.makeText(StandRecordActivity.this, "Valoración guardada correctamente", Toast.LENGTH_LONG).show();
                        // cerramos la actividad
                        finish();
                    } else {
                        // Mostramos al usuario el mensaje de error que nos ha devuelto el servidor
                        Toast.makeText(StandRecordActivity.this, result.error_message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<FillStandRecordResponse> call, Throwable t) {
                    // Closing the dialog before the toast keeps the error message from appearing
                    // behind it.
                    progressDialog.cancel();
                    call.cancel();
                    // Mostramos al usuario un mensaje de error
                    Toast.makeText(StandRecordActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
