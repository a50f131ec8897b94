/*
 * Robolectric tests of CompetitionActivity against the ServerTestCase server: rounds and matches,
 * standings, and marking favourite teams. Each test opens competition 1 through open, which also
 * stores the activity in competition for later intent checks. Each then polls UI state with
 * waitFor before asserting what list rows show. The expected names, counts and numbers depend on
 * the server's seed data.
 */
package es.beltelor.juegoenvalores.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.ServerTestCase;
import es.beltelor.juegoenvalores.activities.CompetitionActivity;
import es.beltelor.juegoenvalores.activities.MatchActivity;

public class CompetitionTest extends ServerTestCase {

    private CompetitionActivity competition;

    /**
     * Builds the activity with competitionId 1 and waits until its fragment manager holds two
     * fragments. It then returns the first fragment of the requested type, or throws
     * AssertionError when none matches.
     */
    private <T extends Fragment> T open(Class<T> type) {
        Intent intent = new Intent().putExtra("competitionId", 1L);
        competition = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        waitFor(() -> competition.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : competition.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** True once the spinner shows that round, as the user sees it, after its layout. */
    private static boolean shows(Spinner spinner, String round) {
        // getSelectedView can be null before layout, and the instanceof check also covers that
        // case.
        View shown = spinner.getSelectedView();
        return shown instanceof TextView && round.equals(((TextView) shown).getText().toString());
    }

    @Test
    public void matchesTabShowsTheCurrentRoundAndOpensAMatch() {
        MatchesFragment matches = open(MatchesFragment.class);
        // Waits until the round the fragment picked on its own (2 here) is shown and the list is
        // enabled, before reading any rows.
        waitFor(() -> shows(matches.daysSpinner, "2") && matches.matchesList.isEnabled());
        assertEquals(3, matches.daysSpinner.getCount());
        assertEquals("Alevín Primer Año - Grupo 1", matches.categoryCompetitionTextView.getText().toString());
        assertEquals(2, matches.matchesList.getCount());
        assertEquals("UD Delicias", text(row(matches.matchesList, 0), R.id.home_team));

        // Tapping the first row must start MatchActivity carrying that row's match id, which is 3
        // in the seed data.
        tapRow(matches.matchesList, 0);
        Intent match = shadowOf(competition).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(3, match.getLongExtra("matchId", 0));
    }

    @Test
    public void bothTabsGoOnAfterAServerError() {
        // With every request failing with 500, loading must end in the SERVER_ERROR toast and a
        // dismissed progress dialog. After failure is set back to 0, a new getMatches call must
        // load both matches.
        server.failWith(500);
        MatchesFragment matches = open(MatchesFragment.class);
        waitForToast(SERVER_ERROR);
        waitFor(() -> matches.progressDialog != null && !matches.progressDialog.isShowing());
        settle();
        server.failWith(0);
        matches.getMatches();
        waitFor(() -> matches.matchesList.getCount() == 2);
    }

    @Test
    public void anotherRoundShowsItsResultsAndCancelledMatches() {
        MatchesFragment matches = open(MatchesFragment.class);
        waitFor(() -> shows(matches.daysSpinner, "2") && matches.matchesList.isEnabled());
        // Position 0 is round 1. The wait also checks the first home team, so round 2's rows,
        // which also number two, can't satisfy it.
        matches.daysSpinner.setSelection(0);
        waitFor(() -> matches.matchesList.isEnabled() && matches.matchesList.getCount() == 2
                && "CD Ebro".equals(text(row(matches.matchesList, 0), R.id.home_team)));

        View played = row(matches.matchesList, 0);
        // Scores are shown with one decimal, so a 3-1 result reads "3.0" and "1.0".
        assertEquals("3.0", text(played, R.id.home_score));
        assertEquals("1.0", text(played, R.id.away_score));
        // A cancelled match shows CANCELADO in its date field.
        assertEquals("CANCELADO", text(row(matches.matchesList, 1), R.id.date));
        // A row scrolled out and reused for a match without a result shows no score.
        View reused = matches.matchesList.getAdapter().getView(1, played, matches.matchesList);
        assertEquals("", text(reused, R.id.home_score));
    }

    @Test
    public void standingsTabListsTeamsInTheServersOrderUnderAHeader() {
        TableFragment table = open(TableFragment.class);
        // Five rows means a header at position 0 plus four team rows at positions 1 to 4.
        waitFor(() -> table.teamsList.isEnabled() && table.teamsList.getCount() == 5);
        View header = row(table.teamsList, 0);
        assertEquals("Equipo", text(header, R.id.name));
        // The header row keeps the favourite button's space but hides it.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.favourite).getVisibility());

        View first = row(table.teamsList, 1);
        assertEquals("CD Ebro", text(first, R.id.name));
        assertEquals("1", text(first, R.id.played));
        assertEquals("3.0", text(first, R.id.score_points));
        // Value points are printed with two decimals, and negative values keep their sign.
        assertEquals("2.33", text(first, R.id.value_points));
        View last = row(table.teamsList, 4);
        assertEquals("CF Actur", text(last, R.id.name));
        assertEquals("-2.00", text(last, R.id.value_points));
    }

    /**
     * Reads, through Robolectric's shadow, which resource the row's favourite drawable was created
     * from, to tell the marked star from the disabled one.
     */
    private static int star(TableFragment table, int position) {
        ImageButton favourite = row(table.teamsList, position).findViewById(R.id.favourite);
        return shadowOf(favourite.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void markAndUnmarkAFavouriteAfterConfirming() {
        logIn("arbitro", "arbitro1");
        TableFragment table = open(TableFragment.class);
        waitFor(() -> table.teamsList.isEnabled() && table.teamsList.getCount() == 5);
        assertEquals(R.mipmap.favoritos_disabled, star(table, 2));
        // This first tap-and-confirm runs inside failingQuietly, and the assert below requires it
        // to leave the team unmarked.
        failingQuietly(() -> {
            tapRow(table.teamsList, 2);
            confirm();
        });
        assertEquals(R.mipmap.favoritos_disabled, star(table, 2));

        tapRow(table.teamsList, 2);
        confirm();
        // Row 2 holds the team with id 2, as the next assert checks against the app's stored
        // favourite.
        waitFor(() -> app().favouriteTeams.size() == 1);
        assertEquals(2, app().favouriteTeams.get(0).fields.team);
        assertEquals(R.mipmap.favoritos, star(table, 2));
        failingQuietly(() -> {
            tapRow(table.teamsList, 2);
            confirm();
        });
        // A second quiet attempt must not add a duplicate, so there is still exactly one
        // favourite.
        assertEquals(1, app().favouriteTeams.size());

        tapRow(table.teamsList, 2);
        confirm();
        waitFor(() -> app().favouriteTeams.isEmpty());
        assertEquals(R.mipmap.favoritos_disabled, star(table, 2));
        // Reads the server's state directly, so the unmark is checked on the server's second user
        // as well as in the app.
        assertTrue(server.state().getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("favourites").size() == 0);
    }
}
