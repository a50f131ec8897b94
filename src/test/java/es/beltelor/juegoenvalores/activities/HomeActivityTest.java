/*
 * Robolectric tests of how HomeActivity starts: the action bar title, the options menu and the
 * role buttons. They cover an anonymous user, stored credentials of a referee or a public user,
 * and an automatic login that fails. Credentials are written to the "app_data" shared preferences
 * before the activity is built. Each test then waits for app().loggedIn before checking the role
 * and the buttons.
 */
package es.beltelor.juegoenvalores.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import es.beltelor.juegoenvalores.AboutActivity;
import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.ServerTestCase;

public class HomeActivityTest extends ServerTestCase {

    @Test
    public void startsWithTitleAndMenuOfAnAnonymousUser() {
        // No credentials are stored, so the screen must stay in its anonymous state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TextView title = (TextView) home.getSupportActionBar().getCustomView();
        assertEquals("VADI", title.getText().toString());
        Menu menu = home.menu;
        assertTrue(menu.findItem(R.id.login).isVisible());
        assertFalse(menu.findItem(R.id.my_account).isVisible());
        assertEquals(View.GONE, home.favouriteTeamsButton.getVisibility());

        // onOptionsItemSelected is called directly with the help item, without opening the menu.
        // The started Intent shows which screen it leads to.
        home.onOptionsItemSelected(menu.findItem(R.id.help));
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The custom title view reacts to a click by starting HomeActivity again.
        title.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server answers once the screen is up, as over a real network. */
    private static HomeActivity startHome() {
        synchronized (server) {
            // The return inside the block releases the lock only after setup() has finished.
            return Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
    }

    @Test
    public void storedCredentialsLogInOnStartAndShowTheButtonsOfTheRole() {
        // commit() writes synchronously, so the credentials are in place before HomeActivity is
        // built.
        app().getSharedPreferences("app_data", 0).edit()
                .putString("username", "arbitro").putString("password", "arbitro1").commit();

        HomeActivity home = startHome();
        waitFor(() -> app().loggedIn);

        // A referee gets both the favourites and the pending matches buttons, and the account menu
        // item in place of login.
        assertEquals("referee", app().role);
        assertEquals(View.VISIBLE, home.favouriteTeamsButton.getVisibility());
        assertEquals(View.VISIBLE, home.pendingMatchesButton.getVisibility());
        assertFalse(home.menu.findItem(R.id.login).isVisible());
        assertTrue(home.menu.findItem(R.id.my_account).isVisible());
    }

    @Test
    public void aPublicUserSeesNoPendingMatchesButton() {
        app().getSharedPreferences("app_data", 0).edit()
                .putString("username", "publico").putString("password", "publico1").commit();

        HomeActivity home = startHome();
        waitFor(() -> app().loggedIn);

        assertEquals(View.VISIBLE, home.favouriteTeamsButton.getVisibility());
        // A public user keeps the favourites button but not the pending matches one, which is tied
        // to the referee role.
        assertEquals(View.GONE, home.pendingMatchesButton.getVisibility());
    }

    @Test
    public void aServerErrorAtTheAutomaticLoginIsSaid() {
        app().getSharedPreferences("app_data", 0).edit()
                .putString("username", "publico").putString("password", "publico1").commit();
        // The login at start runs under failing, and loggedIn must still be false afterwards.
        failing(HomeActivityTest::startHome);
        assertFalse(app().loggedIn);
    }
}
