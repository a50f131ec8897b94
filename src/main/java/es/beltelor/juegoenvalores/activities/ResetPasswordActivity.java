/*
 * Sends the typed email to the server's password-recovery call and reports the outcome with a
 * toast. recoverPassword shows a cancelable loading dialog, enqueues the request and leaves the
 * rest to the callback. An answer with status OK closes the screen, and any other status shows the
 * server's error_message. A missing body and a failed call both end in onFailure, which closes the
 * dialog and shows one generic connection message.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.StatusResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Asks the server to recover the password of the account with the typed email.
 */
public class ResetPasswordActivity extends BaseActivity {

    EditText emailEditText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        emailEditText = findViewById(R.id.emailEditText);
    }

    /**
     * The View argument is not read. The email is sent exactly as typed, with no local check, so
     * an empty field still goes to the server.
     */
    public void recoverPassword(View view) {

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(ResetPasswordActivity.this, "", "Cargando", true, true);

        Call<StatusResponse> call = api.recoverPassword(emailEditText.getText().toString());
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Retrofit leaves the body null for non-2xx or empty answers. Wrapping the
                // response in an HttpException sends these through onFailure, which already closes
                // the dialog; the early return keeps the code below from running as well.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();

                StatusResponse body = response.body();

                if(body.status.equals("OK")) {
                    Toast.makeText(ResetPasswordActivity.this, "Te hemos enviado un email para recuperar tu contraseña", Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                    Toast.makeText(ResetPasswordActivity.this, body.error_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                progressDialog.cancel();
                call.cancel();

                Log.d("DEBUG", t.toString());
                Toast.makeText(ResetPasswordActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }
}
