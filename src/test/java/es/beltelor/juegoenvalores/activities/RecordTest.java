/*
 * Robolectric tests of the four record screens, for referee, coach, stand and stand tutor, each
 * reached from MatchActivity through MatchTest.openMatch. Each test logs in with the role's
 * account, opens a match, and fills score fields, check boxes and rating rows. It sends the record
 * first under failing and then again, waits for the screen to finish, and reads the stored fields
 * from the last entry of the server's list for that record kind. Some tests then reopen the match
 * to see the score, icon or button that the new record changes.
 */
package es.beltelor.juegoenvalores.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.ServerTestCase;
import es.beltelor.juegoenvalores.ui.EvaluationControl;

public class RecordTest extends ServerTestCase {

    /** Taps the button of that index in the rating row with that id. */
    private static void rate(Activity activity, int id, int index) {
        // Index 0 to 3 picks never, almost never, almost always or always, and any other index
        // throws ArrayIndexOutOfBoundsException. The button is looked up inside the given row
        // because the same button ids repeat in every row.
        int[] buttons = {R.id.never_button, R.id.almost_never_button, R.id.almost_always_button, R.id.always_button};
        activity.findViewById(id).findViewById(buttons[index]).performClick();
    }

    private static JsonArray records(String kind) {
        return server.state().getAsJsonArray(kind);
    }

    /**
     * Takes the last element, the most recently added record, and its "fields" object. An empty
     * array makes get(-1) throw.
     */
    private static JsonObject lastRecordFields(String kind) {
        JsonArray list = records(kind);
        return list.get(list.size() - 1).getAsJsonObject().getAsJsonObject("fields");
    }

    /**
     * The twelve rating rows of the referee record. A row's position in this array decides the
     * rating that refereeRecordIsFilledAndGivesTheResult gives it.
     */
    private static final int[] REFEREE_RATINGS = {
            R.id.homeCoachGivesPlayersSupportEvaluationControl, R.id.homeCoachGivesPlayersInstructionsEvaluationControl,
            R.id.homeCoachAcceptsRefereeEvaluationControl, R.id.awayCoachGivesPlayersSupportEvaluationControl,
            R.id.awayCoachGivesPlayersInstructionsEvaluationControl, R.id.awayCoachAcceptsRefereeEvaluationControl,
            R.id.homeStandSupportsEvaluationControl, R.id.homeStandRespectsEvaluationControl,
            R.id.homeStandAcceptsRefereeEvaluationControl, R.id.awayStandSupportsEvaluationControl,
            R.id.awayStandRespectsEvaluationControl, R.id.awayStandAcceptsRefereeEvaluationControl};

    @Test
    public void refereeRecordIsFilledAndGivesTheResult() {
        logIn("arbitro", "arbitro1");
        MatchActivity match = MatchTest.openMatch(3);
        click(match, "Acta de árbitro");
        RefereeRecordActivity record = next(match, RefereeRecordActivity.class);
        type(record, R.id.homeScoreEditText, "2");
        type(record, R.id.awayScoreEditText, "4");
        // i % 4 cycles 0, 1, 2, 3 over the twelve rows. Row 1, the home coach's instructions, gets
        // 1, the "local_technical_instructions" value read back below.
        for (int i = 0; i < REFEREE_RATINGS.length; i++) rate(record, REFEREE_RATINGS[i], i % 4);
        // Only the initial handshake is ticked, so the final handshake is stored as "false".
        click(record, R.id.initialHandshakeCheckBox);
        failing(() -> click(record, "Enviar"));
        click(record, "Enviar");
        waitFor(record::isFinishing);

        JsonObject fields = lastRecordFields("referee_records");
        assertEquals("2", fields.get("local_score").getAsString());
        assertEquals("1", fields.get("local_technical_instructions").getAsString());
        assertEquals("true", fields.get("initial_handshake").getAsString());
        assertEquals("false", fields.get("final_handshake").getAsString());
        // Reopening match 3 shows the sent home score as "2.0" and now offers to edit the record.
        MatchActivity played = MatchTest.openMatch(3);
        assertEquals("2.0", played.home_score.getText().toString());
        assertEquals(View.VISIBLE, played.editRefereeRecordButton.getVisibility());
    }

    @Test
    public void aRecordWithAnEmptyRatingIsRefusedAndNothingIsSent() {
        logIn("arbitro", "arbitro1");
        MatchActivity match = MatchTest.openMatch(3);
        click(match, "Acta de árbitro");
        RefereeRecordActivity record = next(match, RefereeRecordActivity.class);
        type(record, R.id.homeScoreEditText, "2");
        type(record, R.id.awayScoreEditText, "4");
        // Starting at 1 leaves row 0, home coach support, unrated, which must stop the send with
        // the empty-field toast.
        for (int i = 1; i < REFEREE_RATINGS.length; i++) rate(record, REFEREE_RATINGS[i], 2);
        click(record, "Enviar");
        assertEquals("Ningún campo puede estar vacío", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // The server list must still hold only its one existing record, and the screen must stay
        // open.
        assertEquals(1, records("referee_records").size());
        assertFalse(record.isFinishing());
    }

    @Test
    public void editingTheRefereeRecordStartsFromTheServersRecord() {
        logIn("arbitro", "arbitro1");
        Intent edit = new Intent().putExtra("matchId", 1L).putExtra("isEditing", true);
        // Opening the editor directly with isEditing set is first tried under failing, before the
        // route through the match screen.
        failing(() -> Robolectric.buildActivity(RefereeRecordActivity.class, edit).setup());

        MatchActivity match = MatchTest.openMatch(1);
        assertEquals(View.VISIBLE, match.editRefereeRecordButton.getVisibility());
        click(match, "Editar acta de árbitro");
        RefereeRecordActivity record = next(match, RefereeRecordActivity.class);
        // The editor fills the form from the stored record, so the checks wait until refereeRecord
        // is set.
        waitFor(() -> record.refereeRecord != null);

        assertEquals("3", ((EditText) record.findViewById(R.id.homeScoreEditText)).getText().toString());
        // Selected indexes follow the same 0 to 3 order as rate.
        assertEquals(2, ((EvaluationControl) record.findViewById(R.id.homeCoachGivesPlayersInstructionsEvaluationControl)).getSelectedIndex());
        assertEquals(1, ((EvaluationControl) record.findViewById(R.id.homeStandAcceptsRefereeEvaluationControl)).getSelectedIndex());
        assertFalse(((CheckBox) record.findViewById(R.id.homeTeamShowAttitudeRivalCheckBox)).isChecked());
        assertTrue(((CheckBox) record.findViewById(R.id.awayTeamShowAttitudeRivalCheckBox)).isChecked());
    }

    @Test
    public void coachRecordRatesTheRival() {
        logIn("entrenador", "entrenador1");
        MatchActivity match = MatchTest.openMatch(4);
        click(match, "Acta de entrenador");
        CoachRecordActivity record = next(match, CoachRecordActivity.class);
        // The coach rates only the rival's coach and team. Ratings are stored as strings, as the
        // read-back shows.
        rate(record, R.id.rivalCoachGivesPlayersSupportEvaluationControl, 3);
        rate(record, R.id.rivalCoachGivesPlayersInstructionsEvaluationControl, 2);
        rate(record, R.id.rivalCoachAcceptsRefereeEvaluationControl, 1);
        rate(record, R.id.rivalTeamAcceptsRefereeEvaluationControl, 0);
        rate(record, R.id.rivalTeamGivesSupportEvaluationControl, 2);
        failing(() -> click(record, "Enviar"));
        click(record, "Enviar");
        waitFor(record::isFinishing);

        JsonObject fields = lastRecordFields("coach_records");
        assertEquals("3", fields.get("rival_coach_players_support").getAsString());
        assertEquals("0", fields.get("rival_team_referee_respect").getAsString());
        MatchActivity again = MatchTest.openMatch(4);
        // After the record, match 4 shows the away coach icon as active and no longer shows the
        // coach record button.
        assertEquals(R.mipmap.coach, shadowOf(again.awayCoachIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, again.coachRecordButton.getVisibility());
    }

    @Test
    public void standRecordSendsEachRatingUnderItsOwnName() {
        logIn("publico", "publico1");
        MatchActivity match = MatchTest.openMatch(4);
        click(match, "Valorar grada rival");
        StandRecordActivity record = next(match, StandRecordActivity.class);
        // Team 1 is the public user's favourite that plays in match 4, which is what lets the
        // stand screen open.
        assertEquals(1, record.favouriteTeamId);
        click(record, R.id.rivalTeamFinalHandshakeCheckBox);
        rate(record, R.id.rivalTeamSupportsEvaluationControl, 1);
        rate(record, R.id.rivalTeamRespectsRefereeEvaluationControl, 3);
        failing(() -> click(record, "Enviar"));
        click(record, "Enviar");
        waitFor(record::isFinishing);

        JsonObject fields = lastRecordFields("stand_records");
        assertEquals("1", fields.get("rival_support").getAsString());
        assertEquals("3", fields.get("rival_referee_respect").getAsString());
        assertEquals("true", fields.get("rival_final_handshake").getAsString());
    }

    @Test
    public void thePublicRecordNeedsALoginAndAFavouriteTeamInTheMatch() {
        MatchActivity match = MatchTest.openMatch(4);
        click(match, "Valorar grada rival");
        // Without a login only a toast is shown.
        assertEquals("Tienes que estar logado para valorar un equipo", ShadowToast.getTextOfLatestToast());

        logIn("arbitro", "arbitro1");
        // The referee is logged in but has no favourite team in match 4, so again only a toast
        // appears and no activity is started.
        click(match, "Valorar grada rival");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tienes que tener alguno de los dos equipos como favoritos."));
        assertEquals(null, shadowOf(match).getNextStartedActivity());
    }

    @Test
    public void standTutorRecordRatesTheOwnStand() {
        logIn("tutor", "tutor1");
        MatchActivity match = MatchTest.openMatch(4);
        click(match, "Acta de tutor de grada");
        StandTutorRecordActivity record = next(match, StandTutorRecordActivity.class);
        rate(record, R.id.localStandGivesSupportEvaluationControl, 3);
        rate(record, R.id.localStandRespectsRivalEvaluationControl, 2);
        rate(record, R.id.localStandAcceptsRefereeEvaluationControl, 1);
        failing(() -> click(record, "Enviar"));
        click(record, "Enviar");
        waitFor(record::isFinishing);

        JsonObject fields = lastRecordFields("stand_tutor_records");
        assertEquals("3", fields.get("team_support").getAsString());
        assertEquals("2", fields.get("away_team_respect").getAsString());
        assertEquals("1", fields.get("referee_respect").getAsString());
        // The tutor's record turns match 4's away stand tutor icon to its active image.
        assertEquals(R.mipmap.stand_tutor, shadowOf(MatchTest.openMatch(4).awayStandTutorIcon.getDrawable()).getCreatedFromResId());
    }
}
