/*
 * Main menu screen that shows or hides its buttons and menu entries according to the login flag
 * and role kept in the JuegoEnValoresApp application object. If no one is logged in when the
 * screen is created, it reads the username and password that LoginActivity stores in the
 * "app_data" preferences. When both are present it logs in again through the API and fills the
 * application object with the login flag, favourite teams and role. onResume and
 * onCreateOptionsMenu apply the same visibility rules, since the menu may be created after
 * onResume.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import es.beltelor.juegoenvalores.AboutActivity;
import es.beltelor.juegoenvalores.JuegoEnValoresApp;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.LoginResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class HomeActivity extends BaseActivity {

    Button favouriteTeamsButton;
    Button pendingMatchesButton;
    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after onResume, hence the null
     * checks there.
     */
    MenuItem loginMenuItem;
    MenuItem myAccountMenuItem;
    ProgressDialog progressDialog;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.favouriteTeamsButton = findViewById(R.id.favouriteTeamsButton);
        this.pendingMatchesButton = findViewById(R.id.pendingMatchesButton);
        // Automatic login is tried once per creation, and only when the application object does
        // not already flag a session.
        if (! ((JuegoEnValoresApp) this.getApplicationContext()).loggedIn) {
            this.tryAutomaticLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((JuegoEnValoresApp) this.getApplicationContext()).loggedIn) {
            this.favouriteTeamsButton.setVisibility(View.VISIBLE);
            String role = ((JuegoEnValoresApp) this.getApplicationContext()).role;
            // The pending matches button is shown only for the roles "referee" and "admin"; any
            // other role hides it.
            if (role.equals("referee") || role.equals("admin")) {
                this.pendingMatchesButton.setVisibility(View.VISIBLE);
            } else {
                this.pendingMatchesButton.setVisibility(View.GONE);
            }
            if (this.loginMenuItem != null) {
                this.loginMenuItem.setVisible(false);
                this.myAccountMenuItem.setVisible(true);
            }
        } else {
            this.favouriteTeamsButton.setVisibility(View.GONE);
            this.pendingMatchesButton.setVisibility(View.GONE);
            if (this.loginMenuItem != null) {
                this.loginMenuItem.setVisible(true);
                this.myAccountMenuItem.setVisible(false);
            }
        }
    }

    public void goToSelectCompetition(View view) {
        Intent intent = new Intent(this, SelectSportActivity.class);
        startActivity(intent);
    }

    public void goToFavouriteTeams(View view) {
        Intent intent = new Intent(this, FavouriteTeamsActivity.class);
        startActivity(intent);
    }

    public void goToFavouriteCompetitions(View view) {
        Intent intent = new Intent(this, PendingMatchesActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the credentials LoginActivity saves after a successful manual login. A missing key
     * reads as an empty string, and if either value is empty no request is made and no dialog
     * appears.
     */
    private void tryAutomaticLogin() {
        // Hacemos login con retrofit
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        SharedPreferences settings = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        final String username = settings.getString("username", "");
        final String password = settings.getString("password", "");
        if(! username.isEmpty() && ! password.isEmpty()) {
            this.progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);
            Call<LoginResponse> call = apiService.login(username, password);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // A missing body, which Retrofit gives for non-2xx responses, is routed to
                    // onFailure so the dialog is closed and the error toast shown.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    progressDialog.cancel();
                    LoginResponse loginResponse = response.body();
                    // Success fills the application object just as LoginActivity does. The buttons
                    // and menu items are then updated directly, because onResume may already have
                    // run for this screen.
                    if(loginResponse.status.equals("OK")) {
                        // Si la respuesta es correcta y el login ha sido correcto, save data off application
                        // Set loggedIn to true and save favourite teams
                        ((JuegoEnValoresApp) HomeActivity.this.getApplicationContext()).loggedIn = true;
                        ((JuegoEnValoresApp) HomeActivity.this.getApplicationContext()).favouriteTeams = loginResponse.favourite_teams;
                        ((JuegoEnValoresApp) HomeActivity.this.getApplicationContext()).role = loginResponse.role;
                        Toast.makeText(HomeActivity.this, "Has iniciado sesión correctamente", Toast.LENGTH_LONG).show();
                        HomeActivity.this.favouriteTeamsButton.setVisibility(View.VISIBLE);
                        String role = ((JuegoEnValoresApp) HomeActivity.this.getApplicationContext()).role;
                        if (role.equals("referee") || role.equals("admin")) {
                            HomeActivity.this.pendingMatchesButton.setVisibility(View.VISIBLE);
                        } else {
                            HomeActivity.this.pendingMatchesButton.setVisibility(View.GONE);
                        }
                        HomeActivity.this.loginMenuItem.setVisible(false);
                        HomeActivity.this.myAccountMenuItem.setVisible(true);
                    } else {
                        // Mostramos mensaje
                        Toast.makeText(HomeActivity.this, loginResponse.error_message, Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // This runs for bodiless responses too, so the progress dialog is closed here
                    // before the call is marked cancelled.
                    HomeActivity.this.progressDialog.cancel();
                    call.cancel();
                    Log.d("DEBUG", t.toString());
                    // Mostramos mensaje
                    Toast.makeText(HomeActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void goToMyAccount() {
        Intent intent = new Intent(this, MyAccountActivity.class);
        startActivity(intent);
    }

    public void goToAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps references to the login and account items so onResume and the automatic login can
     * toggle them; each branch shows one and hides the other.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        this.loginMenuItem = menu.findItem(R.id.login);
        this.myAccountMenuItem = menu.findItem(R.id.my_account);
        if (((JuegoEnValoresApp) this.getApplicationContext()).loggedIn) {
            this.loginMenuItem.setVisible(false);
            this.myAccountMenuItem.setVisible(true);
        } else {
            this.loginMenuItem.setVisible(true);
            this.myAccountMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Item ids other than these three fall through to the superclass handler.
        switch (id) {
            case R.id.help:
                goToAbout();
                return true;
            case R.id.login:
                goToLogin();
                return true;
            case R.id.my_account:
                goToMyAccount();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
