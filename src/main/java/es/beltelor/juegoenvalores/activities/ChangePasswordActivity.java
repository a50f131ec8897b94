/*
 * Lets a user change their password. changePassword, wired to a button, sends the old, new and
 * repeated passwords to the server and shows a cancellable progress dialog while the request runs
 * asynchronously. On an OK status it stores the new password under the app_data preferences and
 * closes the screen; on any other status it shows the server's error message. Network errors and
 * empty bodies show a generic connectivity message instead.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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

public class ChangePasswordActivity extends BaseActivity {

    EditText oldPasswordEditText;
    EditText newPasswordEditText;
    EditText repeatNewPasswordEditText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        oldPasswordEditText = findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        repeatNewPasswordEditText = findViewById(R.id.repeatNewPasswordEditText);
    }

    public void changePassword(final View view) {

        // A new service proxy is created from the shared client on every tap.
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", "Cargando", true, true);

        // The three fields are sent exactly as typed; no comparison of the new and repeated values
        // is made here.
        Call<StatusResponse> call = api.changePassword(oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), repeatNewPasswordEditText.getText().toString());
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Retrofit gives a null body for non-2xx or unparsed replies. Routing that case to
                // onFailure keeps dialog dismissal and the generic message in one place.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();

                StatusResponse body = response.body();

                if(body.status.equals("OK"))
                {
                    SharedPreferences.Editor editor = getSharedPreferences("app_data", MODE_PRIVATE).edit();
                    // The password key in app_data is overwritten only after the server has
                    // confirmed the change.
                    editor.putString("password", newPasswordEditText.getText().toString());
                    // commit writes synchronously, so the value is stored before finish closes the
                    // screen.
                    editor.commit();

                    Toast.makeText(ChangePasswordActivity.this, "Contraseña guardada correctamente", Toast.LENGTH_LONG).show();
                    finish();

                }
                else
                    Toast.makeText(ChangePasswordActivity.this, body.error_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                progressDialog.cancel();
                // The call has already completed on the null-body path, so cancelling it there has
                // no effect.
                call.cancel();

                Log.d("DEBUG", t.toString());
                Toast.makeText(ChangePasswordActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }
}
