/*
 * Application subclass that holds process-wide session state (login flag, role, favourite teams),
 * reachable through a static instance.
 */
package es.beltelor.juegoenvalores;

import android.app.Application;

import es.beltelor.juegoenvalores.model.FavouriteTeam;

import java.util.ArrayList;

public class JuegoEnValoresApp extends Application {

    public boolean loggedIn;
    public String role;
    public ArrayList<FavouriteTeam> favouriteTeams;

    private static JuegoEnValoresApp instance;

    public static JuegoEnValoresApp getInstance() {
        return instance;
    }

    public static JuegoEnValoresApp getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Until this runs, getInstance and getContext return null; both return this same object.
        instance = this;
        super.onCreate();
        // Each process start begins logged out, with the public role and no favourites.
        loggedIn = false;
        favouriteTeams = new ArrayList<>();
        role = "public";
    }
}
