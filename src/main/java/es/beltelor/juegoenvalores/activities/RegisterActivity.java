/*
 * Collects a new user's name, email and password, checks them locally and registers the account
 * with the server. attemptRegistration calls registerValidation, which marks errors on the fields
 * and records which view to focus. Only when nothing failed does registrationProcessWithRetrofit
 * send the form along with the device's Android ID. On an "OK" status the app-wide state is marked
 * as logged in with no favourite teams, the username and password are saved to the "app_data"
 * preferences and the activity closes.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import es.beltelor.juegoenvalores.JuegoEnValoresApp;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.RegisterResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    /**
     * Values captured by registerValidation at the moment of the attempt. The request itself reads
     * the text views again.
     */
    String username,
            email,
            password;

    ProgressDialog progressDialog;

    /**
     * The view to focus after a failed validation. Every failing check assigns it, so it is set
     * whenever attemptRegistration uses it.
     */
    View focusView = null;

    // UI references.
    private EditText registerUserView;
    private EditText registerEmailView;
    private EditText registerPasswordView;
    private EditText registerRepeatPasswordView;
    private CheckBox acceptsCommunicationsCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        registerUserView = findViewById(R.id.registerUserEditText);
        registerEmailView = findViewById(R.id.registerEmailEditText);
        registerPasswordView = findViewById(R.id.registerPasswordEditText);
        registerRepeatPasswordView = findViewById(R.id.registerRepeatPasswordEditText);
        acceptsCommunicationsCheckBox = findViewById(R.id.acceptsacceptsCommunicationsCheckBox);

    }

    public void attemptRegistration(View view){

        boolean mustCancelRegister = false;

        // Validar datos.
        if (registerValidation())
            mustCancelRegister = true;

        // Cancelar registro.
        if (mustCancelRegister) {
            // When several checks fail, focus goes to the last failing one in check order:
            // password, repeated password, username, then the checkbox. For example, an empty
            // password together with an empty username focuses the username field.
            focusView.requestFocus();
        } else {
            registrationProcessWithRetrofit();
        }


    }

    private boolean isPasswordValid(String password) {
        // Any non-empty password is accepted.
        return password.length() > 0;
    }

    /**
     * Returns true when registration must be cancelled, not when the input is valid.
     */
    private boolean registerValidation(){
        boolean mustCancelRegister = false;

        // Resetear errores.
        registerUserView.setError(null);
        registerPasswordView.setError(null);

        // Store values at the time of the register attempt.
        username = registerUserView.getText().toString();
        email = registerEmailView.getText().toString();
        password = registerPasswordView.getText().toString();


        // Si el password es inválido.
        if (!isPasswordValid(password)) {
            registerPasswordView.setError("Contraseña no válida");
            focusView = registerPasswordView;
            mustCancelRegister = true;
        }

        // The mismatch error is also set on the password field and replaces the "not valid"
        // message when both checks fail. For example, an empty password with a non-empty
        // repetition shows only the mismatch error.
        if (!TextUtils.equals(password, registerRepeatPasswordView.getText().toString())){
            registerPasswordView.setError("Repetición de contraseña no válida");
            focusView = registerPasswordView;
            mustCancelRegister = true;
        }

        // Si el usuario está vacío.
        if (TextUtils.isEmpty(username)) {
            registerUserView.setError("Campo requerido");
            focusView = registerUserView;
            mustCancelRegister = true;
        }

        // The communications checkbox must be ticked. It gets a toast rather than a field error.
        if (!acceptsCommunicationsCheckBox.isChecked()) {
            focusView = acceptsCommunicationsCheckBox;
            mustCancelRegister = true;
            Toast.makeText(this, "Debes aceptar que el equipo de JuegaEnValores se comunique contigo", Toast.LENGTH_LONG).show();
        }

        return mustCancelRegister;
    }

    private void registrationProcessWithRetrofit(){
        // Obtener retrofit.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Obtener androidId.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        // Enviar parámetros para registrar el usuario.
        Call call = apiService.register(
                registerUserView.getText().toString(),
                registerPasswordView.getText().toString(),
                registerEmailView.getText().toString(),
                androidId);
        call.enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                // A response without a body goes to onFailure, which closes the dialog and shows
                // the connection error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                RegisterResponse registerResponse = response.body();

                // Only status "OK" means the account was created. Any other status shows the
                // server's error_message and leaves the form open for another try.
                if (registerResponse.status.equals("OK")){

                    ((JuegoEnValoresApp)getApplicationContext()).loggedIn = true;
                    ((JuegoEnValoresApp)getApplicationContext()).favouriteTeams = new ArrayList<>();

                    // Guardar datos en las preferencias para futuras sesiones.
                    SharedPreferences sharedPref = getSharedPreferences("app_data", Context.MODE_PRIVATE);

                    // commit writes synchronously, so the saved login is stored before finish
                    // closes the activity.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("username", registerUserView.getText().toString());
                    editor.putString("password", registerPasswordView.getText().toString());
                    editor.commit();

                    Toast.makeText(RegisterActivity.this, "Registro realizado correctamente", Toast.LENGTH_LONG).show();

                    finish();

                } else {

                    Toast.makeText(RegisterActivity.this, registerResponse.error_message, Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<RegisterResponse>call, Throwable t) {
                // After a failure the form stays open with its input for another attempt.
                progressDialog.cancel();
                call.cancel();
                Toast.makeText(RegisterActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }
}
