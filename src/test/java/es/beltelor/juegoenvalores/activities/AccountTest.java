/*
 * Drives the account screens through their real layouts against the test server: login,
 * registration, password recovery, the account page and password change. Each screen is tested in
 * accepted and refused cases, plus one test where every screen meets an HTTP 500. Results are
 * checked in three places: the app object's login state, role and favourites; the credentials kept
 * in the app_data preferences; and the server's own user records, read through serverUser.
 */
package es.beltelor.juegoenvalores.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.ServerTestCase;

public class AccountTest extends ServerTestCase {

    /**
     * Mode 0 is the private mode. These are the preferences in which the tests find the stored
     * username and password.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("app_data", 0);
    }

    /**
     * Scans the users array of the server's current state for an exact username match and returns
     * null when no user has it.
     */
    private static JsonObject serverUser(String username) {
        for (com.google.gson.JsonElement user : server.state().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) return user.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void loginStoresCredentialsRoleAndFavourites() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginUserEditText, "publico");
        type(login, R.id.loginPasswordEditText, "publico1");
        click(login, "Entrar");
        waitFor(() -> app().loggedIn);

        // The seeded user publico has the public role and one favourite team. A successful login
        // also finishes the login screen.
        assertEquals("public", app().role);
        assertEquals(1, app().favouriteTeams.size());
        assertEquals("CD Ebro", app().favouriteTeams.get(0).fields.team_name);
        assertEquals("publico", prefs().getString("username", ""));
        assertEquals("publico1", prefs().getString("password", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesAnEmptyUserAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPasswordEditText, "publico1");
        click(login, "Entrar");
        // With the user field empty, the form stops at the field error, so no request goes out and
        // no toast appears.
        assertEquals("Campo requerido", ((EditText) login.findViewById(R.id.loginUserEditText)).getError().toString());
        assertNull(ShadowToast.getLatestToast());

        type(login, R.id.loginUserEditText, "publico");
        type(login, R.id.loginPasswordEditText, "otra");
        click(login, "Entrar");
        // A wrong password reaches the server and is refused with a toast. The default empty value
        // read back shows that no username was stored.
        waitForToast("Usuario o contraseña incorrectos");
        assertFalse(app().loggedIn);
        assertEquals("", prefs().getString("username", ""));
    }

    @Test
    public void registerCreatesTheUserAndLogsIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registerUserEditText, "nuevo");
        type(register, R.id.registerEmailEditText, "nuevo@correo.example");
        type(register, R.id.registerPasswordEditText, "clave1");
        type(register, R.id.registerRepeatPasswordEditText, "clave1");
        // The consent box must end up checked for the request to go out, and this single click
        // checks it.
        click(register, R.id.acceptsacceptsCommunicationsCheckBox);
        click(register, "Registrarse");
        waitFor(() -> app().loggedIn);

        assertEquals("nuevo", prefs().getString("username", ""));
        assertEquals(0, app().favouriteTeams.size());
        // The server's record keeps the password exactly as typed.
        assertEquals("clave1", serverUser("nuevo").get("password").getAsString());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRefusesDifferentPasswordsAnUncheckedBoxAndATakenUsername() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registerUserEditText, "publico");
        click(register, "Registrarse");
        // Only the user is filled in, so the form stops at the password field's error.
        assertEquals("Contraseña no válida", ((EditText) register.findViewById(R.id.registerPasswordEditText)).getError().toString());

        type(register, R.id.registerPasswordEditText, "clave1");
        type(register, R.id.registerRepeatPasswordEditText, "clave2");
        click(register, R.id.acceptsacceptsCommunicationsCheckBox);
        click(register, "Registrarse");
        // A mismatched repetition is also reported on the password field, not on the repeat field.
        assertEquals("Repetición de contraseña no válida",
                ((EditText) register.findViewById(R.id.registerPasswordEditText)).getError().toString());

        type(register, R.id.registerRepeatPasswordEditText, "clave1");
        // This second click unchecks the box checked above, so the form stops at the consent
        // toast. The click below checks it again, and the request reaches the server, which
        // refuses the taken username.
        click(register, R.id.acceptsacceptsCommunicationsCheckBox);
        click(register, "Registrarse");
        assertEquals("Debes aceptar que el equipo de JuegaEnValores se comunique contigo", ShadowToast.getTextOfLatestToast());

        click(register, R.id.acceptsacceptsCommunicationsCheckBox);
        click(register, "Registrarse");
        waitForToast("El nombre de usuario ya existe");
        assertFalse(app().loggedIn);
    }

    @Test
    public void recoverPasswordFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "He olvidado mi contraseña");
        Intent next = shadowOf(login).getNextStartedActivity();
        // The reset screen is built from the intent that the login screen started, so it opens the
        // way a user would reach it.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();

        type(reset, R.id.emailEditText, "nadie@correo.example");
        click(reset, "Recuperar contraseña");
        waitForToast("No hay ningún usuario con ese email");
        // An unknown email gets a refusal toast and the screen stays open; a known email closes
        // it.
        assertFalse(reset.isFinishing());

        type(reset, R.id.emailEditText, "publico@correo.example");
        click(reset, "Recuperar contraseña");
        waitFor(reset::isFinishing);
    }

    @Test
    public void myAccountGreetsSendsSupportMailAndLogsOut() {
        logIn("publico", "publico1");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("¡Bienvenido publico!", account.usernameTextView.getText().toString());

        click(account, "Contactar con soporte");
        Intent mail = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Support mail goes out as an ACTION_SENDTO intent with a mailto URI that holds both
        // recipients.
        assertEquals("mailto:soporte@club.example,info@club.example", mail.getData().toString());

        click(account, "Cerrar sesión");
        waitFor(() -> !app().loggedIn);
        // Logging out returns the app to the public role with no favourites. It removes both
        // stored credentials rather than blanking them.
        assertEquals("public", app().role);
        assertTrue(app().favouriteTeams.isEmpty());
        assertFalse(prefs().contains("username"));
        assertFalse(prefs().contains("password"));
        assertTrue(account.isFinishing());
    }

    @Test
    public void changePasswordSendsTheThreeFields() {
        logIn("publico", "publico1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.oldPasswordEditText, "publico1");
        type(change, R.id.newPasswordEditText, "nueva1");
        type(change, R.id.repeatNewPasswordEditText, "nueva1");
        click(change, "Guardar");
        waitFor(change::isFinishing);

        // The new password replaces the old one both in the preferences and in the server's
        // record.
        assertEquals("nueva1", prefs().getString("password", ""));
        assertEquals("nueva1", serverUser("publico").get("password").getAsString());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndDifferentNewOnes() {
        logIn("publico", "publico1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.oldPasswordEditText, "otra");
        type(change, R.id.newPasswordEditText, "nueva1");
        type(change, R.id.repeatNewPasswordEditText, "nueva1");
        click(change, "Guardar");
        waitForToast("La contraseña actual no es correcta");

        type(change, R.id.oldPasswordEditText, "publico1");
        // The new password field still holds nueva1 from the attempt above, so only the repeat
        // differs.
        type(change, R.id.repeatNewPasswordEditText, "nueva2");
        click(change, "Guardar");
        waitForToast("Las contraseñas nuevas no coinciden");
        // Neither refused attempt changed the password on the server or in the preferences.
        assertEquals("publico1", serverUser("publico").get("password").getAsString());
        assertEquals("publico1", prefs().getString("password", ""));
    }

    @Test
    public void accountScreensSayWhenTheServerFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginUserEditText, "publico");
        type(login, R.id.loginPasswordEditText, "publico1");
        // failing makes the server answer 500, waits for the generic server error toast and then
        // restores normal answers, so the next screen meets a working server.
        failing(() -> click(login, "Entrar"));
        assertFalse(app().loggedIn);

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registerUserEditText, "nuevo");
        type(register, R.id.registerPasswordEditText, "clave1");
        type(register, R.id.registerRepeatPasswordEditText, "clave1");
        click(register, R.id.acceptsacceptsCommunicationsCheckBox);
        failing(() -> click(register, "Registrarse"));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.emailEditText, "publico@correo.example");
        failing(() -> click(reset, "Recuperar contraseña"));

        // This login runs with normal answers restored, so the session is real before the last two
        // screens fail.
        logIn("publico", "publico1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.oldPasswordEditText, "publico1");
        type(change, R.id.newPasswordEditText, "nueva1");
        type(change, R.id.repeatNewPasswordEditText, "nueva1");
        failing(() -> click(change, "Guardar"));
        assertEquals("publico1", prefs().getString("password", ""));

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        failing(() -> click(account, "Cerrar sesión"));
        // A failed logout leaves the user logged in.
        assertTrue(app().loggedIn);
    }
}
