/*
 * Collects a stand tutor's evaluation of the local stand for one match and sends it to the server.
 * onCreate reads matchId from the intent and binds three EvaluationControls: support given,
 * respect for the rival and acceptance of the referee. sendStandTutorRecord, which takes a View as
 * a click handler does, refuses to send while any control has no selection; otherwise it shows a
 * progress dialog and enqueues ApiInterface.fillStandTutorRecord. A body with status "OK" closes
 * the screen, any other status shows the server's error_message, and a missing body or network
 * error shows a connection toast.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.FillStandTutorRecordResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;
import es.beltelor.juegoenvalores.ui.EvaluationControl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class StandTutorRecordActivity extends BaseActivity {

    EvaluationControl localStandGivesSupportEvaluationControl;
    EvaluationControl localStandRespectsRivalEvaluationControl;
    EvaluationControl localStandAcceptsRefereeEvaluationControl;

    /**
     * Defaults to 0 when the intent lacks the extra, and 0 is then sent as the match id.
     */
    public long matchId;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_tutor_record);

        Intent i = getIntent();
        matchId = i.getLongExtra("matchId", 0);

        localStandGivesSupportEvaluationControl = findViewById(R.id.localStandGivesSupportEvaluationControl);
        localStandRespectsRivalEvaluationControl = findViewById(R.id.localStandRespectsRivalEvaluationControl);
        localStandAcceptsRefereeEvaluationControl = findViewById(R.id.localStandAcceptsRefereeEvaluationControl);
    }

    public void sendStandTutorRecord(View v) {
        // Each of the three controls must have a selection; -1 in any of them blocks the request
        // and shows the empty-field toast.
        if (localStandGivesSupportEvaluationControl.getSelectedIndex() == -1 || localStandRespectsRivalEvaluationControl.getSelectedIndex() == -1 || localStandAcceptsRefereeEvaluationControl.getSelectedIndex() == -1) {
            // no se ha seleccionado ninguna opcion en al menos unos de los controles de evaluacion
            Toast.makeText(this, "Ningún campo puede estar vacío", Toast.LENGTH_LONG).show();
        }

        else {
            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            // Shown only after validation passes, so a rejected form never leaves the dialog open.
            progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

            // Scores are the raw selected indices, so the first option of each control is sent as
            // 0.
            int localStandGivesSupportEvaluationControlScore = localStandGivesSupportEvaluationControl.getSelectedIndex();
            int localStandRespectsRivalEvaluationControlScore = localStandRespectsRivalEvaluationControl.getSelectedIndex();
            int localStandAcceptsRefereeEvaluationControlScore = localStandAcceptsRefereeEvaluationControl.getSelectedIndex();

            // The three scores are passed as support, respect for the rival, then acceptance of
            // the referee, which must match the parameter order of
            // ApiInterface.fillStandTutorRecord.
            Call<FillStandTutorRecordResponse> call = apiService.fillStandTutorRecord(matchId, localStandGivesSupportEvaluationControlScore, localStandRespectsRivalEvaluationControlScore, localStandAcceptsRefereeEvaluationControlScore);
            call.enqueue(new Callback<FillStandTutorRecordResponse>() {
                @Override
                public void onResponse(Call<FillStandTutorRecordResponse> call, Response<FillStandTutorRecordResponse> response) {
                    // A missing body is wrapped in HttpException and handled by onFailure, so the
                    // dialog still closes.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    progressDialog.cancel();
                    FillStandTutorRecordResponse result = response.body();
                    if (result.status.equals("OK")) {
                        // The screen closes only on "OK"; otherwise it stays open with the
                        // server's message so the evaluation can be sent again.
                        Toast.makeText(StandTutorRecordActivity.this, "Valoración guardada correctamente", Toast.LENGTH_LONG).show();
                        // cerramos la actividad
                        finish();
                    } else {
                        // Mostramos al usuario el mensaje de error que nos ha devuelto el servidor
                        Toast.makeText(StandTutorRecordActivity.this, result.error_message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<FillStandTutorRecordResponse> call, Throwable t) {
                    // The dialog is closed before the toast so the error message is not hidden
                    // behind it.
                    progressDialog.cancel();
                    call.cancel();
                    // Mostramos al usuario un mensaje de error
                    Toast.makeText(StandTutorRecordActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
