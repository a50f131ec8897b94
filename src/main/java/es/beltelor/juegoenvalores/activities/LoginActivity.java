/*
 * Login form that validates the username and password fields and sends them to the API's login
 * call. On an "OK" response it marks the session in the JuegoEnValoresApp application object, with
 * favourites and role, and closes itself. The credentials are also written to the "app_data"
 * preferences, where HomeActivity reads them for automatic login. attemptLogin runs validation
 * first, because loginValidation both captures the field values and picks the view that receives
 * focus on error.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import es.beltelor.juegoenvalores.JuegoEnValoresApp;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.LoginResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    String username;
    String password;

    // Views definition
    private EditText loginUserView;
    private EditText loginPasswordView;
    /**
     * Set by loginValidation to the last field that failed; attemptLogin reads it only when
     * validation reported an error, and in that case it has always been set.
     */
    View focusView = null;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.loginUserView = findViewById(R.id.loginUserEditText);
        this.loginPasswordView = findViewById(R.id.loginPasswordEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the form when the application object already flags a login, so a logged-in user
        // returning here is sent straight back.
        if (((JuegoEnValoresApp) this.getApplicationContext()).loggedIn) {
            this.finish();
        }
    }

    public void attemptLogin(View view) {
        boolean validationError = this.loginValidation();

        if (validationError) {
            focusView.requestFocus();
        } else {
            loginProcessWithRetrofit();
        }

    }

    // Método que realiza la validación de usuario
    private boolean loginValidation() {
        // Returns true when there is an error. The username check runs after the password check,
        // so when both fail the username field receives focus.
        boolean cancel = false;
        // Reset errors.
        loginUserView.setError(null);
        loginPasswordView.setError(null);
        // Store values at the time of the login attempt.
        this.username = loginUserView.getText().toString();
        this.password = loginPasswordView.getText().toString();

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // The password rule is applied only when the field is not empty.
            loginPasswordView.setError("Contraseña no válida");
            focusView = loginPasswordView;
            cancel = true;
        }

        // Check that a username was entered.
        if (TextUtils.isEmpty(username)) {
            loginUserView.setError("Campo requerido");
            focusView = loginUserView;
            cancel = true;
        }
        return cancel;
    }

    // Método de validación de que el email contenga @
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    // Método de validación de contraseña
    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    // Método en el que se ejecuta el login con retrofit
    private void loginProcessWithRetrofit() {
        // Hacemos login con retrofit
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        this.progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);
        // Reads the fields again instead of the username and password captured by validation; they
        // match unless the text changes in between.
        Call<LoginResponse> call = apiService.login(loginUserView.getText().toString(), loginPasswordView.getText().toString());
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A missing body from a non-2xx response goes through onFailure, which closes the
                // dialog and shows the generic error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                LoginResponse loginResponse = response.body();
                if(loginResponse.status.equals("OK")) {
                    // Si la respuesta es correcta y el login ha sido correcto,
                    // set loggedIn to true and save favourite teams in application
                    ((JuegoEnValoresApp) LoginActivity.this.getApplicationContext()).loggedIn = true;
                    ((JuegoEnValoresApp) LoginActivity.this.getApplicationContext()).favouriteTeams = loginResponse.favourite_teams;
                    ((JuegoEnValoresApp) LoginActivity.this.getApplicationContext()).role = loginResponse.role;

                    // We save username and password in private storage (only in this device)
                    SharedPreferences settings = getSharedPreferences("app_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("username", loginUserView.getText().toString());
                    editor.putString("password", loginPasswordView.getText().toString());
                    // commit writes synchronously, so the credentials are stored before the
                    // activity finishes.
                    editor.commit();

                    Toast.makeText(LoginActivity.this, "Has iniciado sesión correctamente", Toast.LENGTH_LONG).show();
                    LoginActivity.this.finish();
                } else {
                    // Mostramos mensaje
                    Toast.makeText(LoginActivity.this, loginResponse.error_message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // On failure the dialog is closed and no login state or credentials are saved.
                LoginActivity.this.progressDialog.cancel();
                call.cancel();
                // Mostramos mensaje
                Toast.makeText(LoginActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void goToRecoverPassword(View view) {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    public void goToRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

}
