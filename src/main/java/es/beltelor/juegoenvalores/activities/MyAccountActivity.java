/*
 * Shows a greeting with the stored username and offers logout, a password-change screen and a
 * support email. logout sends one asynchronous request. On status OK it resets the login state
 * held on the application object and removes the stored credentials from the app_data preferences
 * before closing; on any other status it shows the server's message. The progress dialog field is
 * set by logout and closed by whichever callback runs.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import es.beltelor.juegoenvalores.JuegoEnValoresApp;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.StatusResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Muestra una pantalla con el nombre de usuario y un botón para salir de la sesión.
 */
public class MyAccountActivity extends BaseActivity {

    Button logoutButton;
    TextView usernameTextView;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        logoutButton = findViewById(R.id.logoutButton);
        usernameTextView = findViewById(R.id.usernameTextView);

        // get shared preferences, to read stored data
        SharedPreferences prefs = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // With the empty default, the greeting still appears, without a name, when no username was
        // stored.
        String username = prefs.getString("username", "");
        usernameTextView.setText("¡Bienvenido " + username + "!");
    }

    public void logout(View v){

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Cancelable, so the user can dismiss it with back while the request keeps running.
        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        Call<StatusResponse> call = apiService.logout();
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.body() == null) {
                    // An empty body is sent to onFailure, so the dialog is closed and the error is
                    // shown in one place.
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                StatusResponse sr = response.body();
                // Local login state is cleared only after the server reports OK; on any other
                // status the user stays logged in on this device.
                if(sr.status.equals("OK")==true) {
                    ((JuegoEnValoresApp) getApplicationContext()).loggedIn=false;
                    ((JuegoEnValoresApp) getApplicationContext()).favouriteTeams=new ArrayList<>();
                    ((JuegoEnValoresApp) getApplicationContext()).role="public";

                    // get shared preferences, to write stored data
                    SharedPreferences prefs = getSharedPreferences("app_data", Context.MODE_PRIVATE);
                    // open shared preferences for editing
                    SharedPreferences.Editor editor = prefs.edit();
                    // Both keys are removed in a single edit. commit writes synchronously, so they
                    // are gone from storage before the toast and finish.
                    editor.remove("username");
                    editor.remove("password");
                    editor.commit();

                    Toast.makeText(MyAccountActivity.this, "La sesión se cerró correctamente", Toast.LENGTH_LONG).show();

                    finish();
                } else {
                    Toast.makeText(MyAccountActivity.this, sr.error_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                progressDialog.cancel();
                call.cancel();
                // Records the failure under the DEBUG tag before the user is told.
                Log.d("DEBUG", t.toString());
                Toast.makeText(MyAccountActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void goToChangePassword(View v){
        Intent i = new Intent(MyAccountActivity.this, ChangePasswordActivity.class);
        startActivity(i);
    }

    public void sendEmail(View v) {

        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email addresses.
        // EXTRA_EMAIL repeats the same two recipients for apps that read the extra instead of the
        // URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:soporte@club.example,info@club.example")); // only email apps should handle this

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"soporte@club.example", "info@club.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Soporte Android]");
        intent.putExtra(Intent.EXTRA_TEXT, "Hola...");

        try {
            // Throws ActivityNotFoundException when no installed app accepts mailto; this is
            // caught and shown as a short toast.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MyAccountActivity.this, "No hay ninguna aplicación para enviar emails instalada.", Toast.LENGTH_SHORT).show();
        }

    }
}
