/*
 * Robolectric tests of MatchActivity and the screens opened from it. They cover the shown details
 * and icons, the map marker, the referee's assign, notify and modify actions, and the pickers for
 * a referee and a stand tutor with the CustomArrayAdapter filter. openMatch builds the activity
 * for a match id and waits for its details and its map. serverMatch reads back what the server
 * stored after an action. Most actions run under failing first and are then repeated, so one test
 * covers the error path and then the success path.
 */
package es.beltelor.juegoenvalores.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.ServerTestCase;
import es.beltelor.juegoenvalores.utils.CustomArrayAdapter;

public class MatchTest extends ServerTestCase {

    /**
     * Waits until both matchDetails and mMap are set, because the checks read both the details and
     * the map markers.
     */
    static MatchActivity openMatch(long matchId) {
        Intent intent = new Intent().putExtra("matchId", matchId);
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
        waitFor(() -> match.matchDetails != null && match.mMap != null);
        return match;
    }

    /**
     * Looks up the match with key pk at list index pk - 1, so it relies on the matches being
     * stored in key order starting at 1. A pk of 0 gives index -1 and throws.
     */
    static JsonObject serverMatch(int pk) {
        return server.state().getAsJsonArray("matches").get(pk - 1).getAsJsonObject();
    }

    /**
     * Gives the resource id the view's drawable was created from, so icons can be compared with
     * R.mipmap ids.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void matchDetailsShowTeamsScoreVotesAndMap() {
        logIn("publico", "publico1");
        MatchActivity match = openMatch(1);
        assertEquals("CD Ebro", match.home_team.getText().toString());
        assertEquals("UD Delicias", match.away_team.getText().toString());
        assertEquals("04/10/2026 10:00", match.date.getText().toString());
        assertEquals("3.0", match.home_score.getText().toString());
        assertEquals("1.0", match.away_score.getText().toString());
        assertEquals(R.mipmap.referee, image(match.refereeIcon));
        assertEquals(R.mipmap.coach, image(match.homeCoachIcon));
        assertEquals(R.mipmap.coach_disabled, image(match.awayCoachIcon));
        assertEquals(R.mipmap.stand_tutor_disabled, image(match.homeStandTutorIcon));
        assertEquals(View.VISIBLE, match.standRecordButton.getVisibility());
        assertEquals(View.GONE, match.notifyMatchButton.getVisibility());
        assertEquals(View.GONE, match.refereeRecordButton.getVisibility());

        // Coordinates are doubles, so they are compared with a tolerance of 1e-9. The camera is
        // centred on the same point as the marker.
        LatLng marker = match.mMap.markers.get(0).getPosition();
        assertEquals(41.6488, marker.latitude, 1e-9);
        assertEquals(-0.8891, marker.longitude, 1e-9);
        assertEquals(41.6488, match.mMap.cameraTarget.latitude, 1e-9);

        // Tapping an icon explains its meaning in a toast, and only the start of that text is
        // checked.
        click(match, R.id.home_coach_icon);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Si este icono está en gris indica que el entrenador"));
    }

    @Test
    public void aServerErrorOnTheDetailsOnlyClosesTheLoadingDialog() {
        failingQuietly(() -> Robolectric.buildActivity(MatchActivity.class, new Intent().putExtra("matchId", 1L)).setup());
    }

    @Test
    public void standIconsShowNoSomeAndEnoughVotes() {
        // Match 1 has been played and shows full and medium stand icons. Match 3 shows a disabled
        // home stand icon.
        MatchActivity played = openMatch(1);
        assertEquals(R.mipmap.stand, image(played.homeStandIcon));
        assertEquals(R.mipmap.stand_medium, image(played.awayStandIcon));
        MatchActivity unplayed = openMatch(3);
        assertEquals(R.mipmap.stand_disabled, image(unplayed.homeStandIcon));
    }

    @Test
    public void refereeButtonsFollowTheServersFlagsAndACancelledMatchHidesThem() {
        logIn("arbitro", "arbitro1");
        MatchActivity match = openMatch(3);
        assertEquals(View.VISIBLE, match.refereeRecordButton.getVisibility());
        assertEquals(View.VISIBLE, match.unassignRefereeButton.getVisibility());
        assertEquals(View.VISIBLE, match.modifyMatchButton.getVisibility());
        assertEquals(View.GONE, match.editRefereeRecordButton.getVisibility());
        assertEquals(View.GONE, match.assignRefereeButton.getVisibility());
        assertEquals(View.VISIBLE, match.notifyMatchButton.getVisibility());
        assertEquals(R.mipmap.referee_red, image(match.refereeIcon));
        assertTrue(match.mMap.markers.isEmpty());
        click(match, R.id.away_sanction_icon);
        assertEquals("Este equipo ha sido sancionado con 2 puntos.", ShadowToast.getTextOfLatestToast());

        // A cancelled match shows "CANCELADO" in place of its date and hides the assign and stand
        // record buttons, even for the logged-in referee.
        MatchActivity cancelled = openMatch(2);
        assertEquals("CANCELADO", cancelled.date.getText().toString());
        assertEquals(View.GONE, cancelled.assignRefereeButton.getVisibility());
        assertEquals(View.GONE, cancelled.standRecordButton.getVisibility());
    }

    @Test
    public void aRefereeAssignsAndUnassignsHimself() {
        logIn("arbitro", "arbitro1");
        MatchActivity match = openMatch(4);
        // The first click runs under failing, so the same click is repeated for the success path.
        // The server then stores 2 as match 4's referee, and unassigning removes the "referee"
        // field entirely.
        failing(() -> click(match, "Asignarme como árbitro"));
        click(match, "Asignarme como árbitro");
        waitForToast("Árbitro asignado correctamente");
        waitFor(() -> match.unassignRefereeButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, match.assignRefereeButton.getVisibility());
        assertEquals(2, serverMatch(4).get("referee").getAsLong());

        failing(() -> click(match, "Desasignarme como árbitro"));
        click(match, "Desasignarme como árbitro");
        waitForToast("Árbitro desasignado correctamente");
        waitFor(() -> match.assignRefereeButton.getVisibility() == View.VISIBLE);
        assertFalse(serverMatch(4).has("referee"));
    }

    @Test
    public void notifyMatchWritesAMailToTheFederation() {
        logIn("arbitro", "arbitro1");
        MatchActivity match = openMatch(3);
        click(match, "Notificar partido");
        // The mail is an ACTION_SENDTO intent to two addresses joined by a comma, with the two
        // teams in the subject.
        Intent mail = shadowOf(match).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:avisos@partidos.example,partidos@futbol.example", mail.getData().toString());
        assertEquals("[VADI Android] UD Delicias - CF Actur", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void modifyMatchPicksADateAndCancelsAndResumes() {
        logIn("arbitro", "arbitro1");
        MatchActivity match = openMatch(3);
        click(match, "Modificar partido");
        ModifyMatchActivity modify = next(match, ModifyMatchActivity.class);
        // The screen starts from the match's current date and time in day/month/year hour:minute
        // form.
        assertEquals("11/10/2026 10:00", modify.dateEditText.getText().toString());

        click(modify, R.id.dateEditText);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 10 shows as 11 in the text. Confirming
        // the date opens the time picker next.
        datePicker.updateDate(2026, 10, 20);
        confirm();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(18, 30);
        confirm();
        assertEquals("20/11/2026 18:30", modify.dateEditText.getText().toString());

        // A failed cancel keeps the screen open. The repeated cancel finishes it and sets
        // cancelled on server match 3.
        failing(() -> click(modify, "Cancelar partido"));
        assertFalse(modify.isFinishing());
        click(modify, "Cancelar partido");
        waitFor(modify::isFinishing);
        assertTrue(serverMatch(3).get("cancelled").getAsBoolean());

        // A new screen is built with cancelled set, which offers "Reanudar partido", with the
        // original date passed as startDate.
        Intent resume = new Intent().putExtra("matchId", 3L).putExtra("startDate", "11/10/2026 10:00").putExtra("cancelled", true);
        ModifyMatchActivity again = Robolectric.buildActivity(ModifyMatchActivity.class, resume).setup().get();
        failing(() -> click(again, "Reanudar partido"));
        click(again, "Reanudar partido");
        waitForToast("Partido reactivado correctamente");
        assertFalse(serverMatch(3).get("cancelled").getAsBoolean());
    }

    @Test
    public void setRefereeSuggestsRefereesFromTheServer() {
        MatchActivity match = openMatch(4);
        click(match, "Designar árbitro");
        SetRefereeActivity setReferee = next(match, SetRefereeActivity.class);
        AutoCompleteTextView field = setReferee.findViewById(R.id.refereeAutoCompleteTextView);
        // A search while the server answers with 500 must leave the field usable. failWith(0) ends
        // that before the next search, which must then give one suggestion.
        server.failWith(500);
        field.setText("xyz");
        settle();
        server.failWith(0);
        field.setText("pér");
        waitFor(() -> field.getAdapter().getCount() == 1);
        assertEquals("José Pérez", field.getAdapter().getItem(0));
    }

    @Test
    public void onlyTheLatestSearchFillsTheSuggestions() {
        SetRefereeActivity setReferee = Robolectric.buildActivity(SetRefereeActivity.class).setup().get();
        AutoCompleteTextView field = setReferee.findViewById(R.id.refereeAutoCompleteTextView);
        // Holding the server's lock makes both searches wait. After release the adapter must
        // settle with exactly one suggestion, so an answer for the earlier text cannot leave extra
        // entries.
        synchronized (server) {
            field.setText("jos");
            field.setText("pér");
        }
        waitFor(() -> field.getAdapter().getCount() >= 1);
        settle();
        assertEquals(1, field.getAdapter().getCount());
    }

    @Test
    public void setStandTutorFiltersTheLocalList() {
        MatchActivity match = openMatch(4);
        click(match, "Designar tutor de grada");
        SetStandTutorActivity setTutor = next(match, SetStandTutorActivity.class);
        // The tutor screen reuses the referee field's id. "ADOR3" in capitals still matches
        // "Animador3", so matching ignores case and finds the text inside the name.
        AutoCompleteTextView field = setTutor.findViewById(R.id.refereeAutoCompleteTextView);
        field.setText("ADOR3");
        ListAdapter adapter = field.getAdapter();
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Animador3", adapter.getItem(0));
    }

    @Test
    public void theTutorFilterIgnoresCaseAndAccents() {
        // Tests the adapter alone: "PEREZ" must match "José Pérez" although it differs in case and
        // in the accent.
        CustomArrayAdapter adapter = new CustomArrayAdapter(app(), R.layout.row_people, R.id.lbl_name,
                new ArrayList<>(Arrays.asList("José Pérez", "Ana Ruiz", "Jorge Sáez")));
        adapter.getFilter().filter("PEREZ");
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("José Pérez", adapter.getItem(0));
    }

    @Test
    public void aNewFilterPassLeavesTheSuggestionsAlreadyPublished() throws Exception {
        CustomArrayAdapter adapter = new CustomArrayAdapter(app(), R.layout.row_people, R.id.lbl_name,
                new ArrayList<>(Arrays.asList("José Pérez", "Ana Ruiz")));
        // performFiltering is protected in Filter, so it is called by reflection to run two passes
        // without publishing them. The first pass's FilterResults must keep its values after the
        // second pass, which fails if both passes share and rewrite one list.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        perform.setAccessible(true);
        Object published = perform.invoke(adapter.getFilter(), "jose");
        perform.invoke(adapter.getFilter(), "ana");
        Field values = published.getClass().getField("values");
        values.setAccessible(true);
        assertEquals(Arrays.asList("José Pérez"), values.get(published));
    }
}
