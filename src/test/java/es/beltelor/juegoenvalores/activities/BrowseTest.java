/*
 * Robolectric tests, run against the server object that ServerTestCase provides, that walk the
 * browsing screens: the list screens from sport down to competition, the spinner picker
 * SelectCompetitionActivity_full, the favourite teams list and the pending matches list. Each test
 * builds an activity and waits for its data through loaded or pick. It then taps rows or sets
 * spinner positions and checks the shown rows or the Intent that the shadow records as the next
 * started activity. Some tests hold the server's lock so that several requests queue before any
 * answer, to check that only the latest one is shown.
 */
package es.beltelor.juegoenvalores.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.ServerTestCase;

public class BrowseTest extends ServerTestCase {

    /**
     * Returns the list only once list.isEnabled() holds. These tests take an enabled list as one
     * whose rows have arrived, so reading getCount or a row before this could see an empty list.
     */
    private static ListView loaded(android.app.Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        waitFor(list::isEnabled);
        return list;
    }

    @Test
    public void browseFromSportToCompetition() {
        // The first row is tapped at every level, so the walk follows the first sport, federation,
        // category and subcategory down to competition 1.
        SelectSportActivity sports = Robolectric.buildActivity(SelectSportActivity.class).setup().get();
        ListView list = loaded(sports, R.id.sportsList);
        assertEquals(2, list.getCount());
        assertEquals("Fútbol", text(row(list, 0), R.id.sport_name));
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.sport_image)).getDrawable());
        tapRow(list, 0);

        SelectFederationActivity federations = next(sports, SelectFederationActivity.class);
        tapRow(loaded(federations, R.id.federationsList), 0);
        SelectCategoryActivity categories = next(federations, SelectCategoryActivity.class);
        list = loaded(categories, R.id.categoriesList);
        assertEquals("Alevín", text(row(list, 0), android.R.id.text1));
        tapRow(list, 0);
        SelectSubcategoryActivity subcategories = next(categories, SelectSubcategoryActivity.class);
        list = loaded(subcategories, R.id.subcategoriesList);
        assertEquals(2, list.getCount());
        tapRow(list, 0);
        SelectCompetitionActivity competitions = next(subcategories, SelectCompetitionActivity.class);
        list = loaded(competitions, R.id.competitionsList);
        assertEquals("Grupo 1", text(row(list, 0), android.R.id.text1));
        tapRow(list, 0);

        // Tapping a competition leaves the browse screens, so only the recorded Intent is checked,
        // for its target class and the tapped competition's id.
        Intent competition = shadowOf(competitions).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals(1, competition.getLongExtra("competitionId", 0));
    }

    @Test
    public void browseScreensSayWhenTheServerFails() {
        // One Intent carries the sport, federation and category ids, so every screen below the
        // sports list can be built with it whichever id it reads.
        Intent intent = new Intent().putExtra("sportId", 1L).putExtra("federationId", 1L).putExtra("categoryId", 1L);
        failing(() -> Robolectric.buildActivity(SelectSportActivity.class).setup());
        failing(() -> Robolectric.buildActivity(SelectFederationActivity.class, intent).setup());
        failing(() -> Robolectric.buildActivity(SelectCategoryActivity.class, intent).setup());
        failing(() -> Robolectric.buildActivity(SelectSubcategoryActivity.class, intent).setup());
        failing(() -> Robolectric.buildActivity(SelectCompetitionActivity.class, intent).setup());
        // The pending matches screen is tried after logging in as the referee, the same account
        // that pendingMatchesOfARefereeOpenTheMatch uses to list them.
        logIn("arbitro", "arbitro1");
        failing(() -> Robolectric.buildActivity(PendingMatchesActivity.class).setup());
    }

    @Test
    public void aCategoryWithoutSubcategoriesGoesStraightToItsCompetitions() {
        // Only federationId is given, so the category screen is built without passing through the
        // sport and federation screens.
        Intent intent = new Intent().putExtra("federationId", 1L);
        SelectCategoryActivity categories = Robolectric.buildActivity(SelectCategoryActivity.class, intent).setup().get();
        // Row 1 is a category without subcategories, so the next screen must be
        // SelectCompetitionActivity, with the subcategory screen skipped.
        tapRow(loaded(categories, R.id.categoriesList), 1);

        SelectCompetitionActivity competitions = next(categories, SelectCompetitionActivity.class);
        ListView list = loaded(competitions, R.id.competitionsList);
        assertEquals(1, list.getCount());
        assertEquals("Grupo Único", text(row(list, 0), android.R.id.text1));
    }

    /**
     * Calls setSelection only once the spinner is enabled and has more than position entries, so
     * the position exists. It then waits until the selection has taken hold, so the caller acts on
     * the new choice.
     */
    private static void pick(Spinner spinner, int position) {
        waitFor(() -> spinner.isEnabled() && spinner.getCount() > position);
        spinner.setSelection(position);
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    @Test
    public void cascadingPickerSelectsACompetition() {
        // Position 0 of each spinner is a prompt row, so position 1 is the first real entry at
        // every level.
        SelectCompetitionActivity_full picker = Robolectric.buildActivity(SelectCompetitionActivity_full.class).setup().get();
        // The select button stays disabled until a competition has been chosen at the lowest
        // level.
        assertFalse(picker.selectButton.isEnabled());
        pick(picker.sportSpinner, 1);
        pick(picker.federationSpinner, 1);
        pick(picker.categorySpinner, 1);
        pick(picker.subcategorySpinner, 1);
        pick(picker.competitionSpinner, 1);
        assertEquals("Grupo 1", picker.competitionSpinner.getSelectedItem());
        assertTrue(picker.selectButton.isEnabled());

        click(picker, "Seleccionar");
        Intent competition = shadowOf(picker).getNextStartedActivity();
        assertEquals(1, competition.getLongExtra("competitionId", 0));

        // Choosing another sport after a full selection must disable the button again; waitFor is
        // used because the change need not be immediate.
        picker.sportSpinner.setSelection(2);
        waitFor(() -> !picker.selectButton.isEnabled());
    }

    @Test
    public void thePickerGoesOnAfterAServerError() {
        SelectCompetitionActivity_full picker = Robolectric.buildActivity(SelectCompetitionActivity_full.class).setup().get();
        // The three entries are the prompt row and the two sports listed in
        // browseFromSportToCompetition.
        waitFor(() -> picker.sportSpinner.getCount() == 3);
        // The request for sport 1 is made to fail. Choosing sport 2 afterwards must still fill the
        // federation spinner with its prompt and one federation.
        failingQuietly(() -> picker.sportSpinner.setSelection(1));
        pick(picker.sportSpinner, 2);
        waitFor(() -> picker.federationSpinner.getCount() == 2);
    }

    @Test
    public void onlyTheLastChosenSportsFederationsAreListed() {
        SelectCompetitionActivity_full picker = Robolectric.buildActivity(SelectCompetitionActivity_full.class).setup().get();
        waitFor(() -> picker.sportSpinner.getCount() == 3);
        // As in HomeActivityTest.startHome, holding the server's lock holds back its answers, so
        // both sport selections have their requests waiting before either is answered.
        synchronized (server) {
            for (int sport = 1; sport <= 2; sport++) {
                // Each selection opens a new loading dialog. Waiting for it to differ from the
                // previous one shows the selection was handled before the next one is made.
                Dialog loading = ShadowDialog.getLatestDialog();
                picker.sportSpinner.setSelection(sport);
                waitFor(() -> ShadowDialog.getLatestDialog() != loading);
            }
        }
        // Once the lock is released both answers may arrive. Waiting for at least two entries,
        // then settling and asserting exactly two, catches the earlier sport's federations being
        // added or shown last.
        waitFor(() -> picker.federationSpinner.getCount() >= 2);
        settle();
        assertEquals(2, picker.federationSpinner.getCount());
        assertEquals("Federación Aragonesa de Baloncesto", picker.federationSpinner.getItemAtPosition(1));
    }

    @Test
    public void pickerPromptRowsAndChoosingALevelClearsTheLevelsBelow() {
        SelectCompetitionActivity_full picker = Robolectric.buildActivity(SelectCompetitionActivity_full.class).setup().get();
        assertEquals("Seleccione un deporte...", picker.sportSpinner.getItemAtPosition(0));
        pick(picker.sportSpinner, 1);
        pick(picker.federationSpinner, 1);
        pick(picker.categorySpinner, 1);
        pick(picker.subcategorySpinner, 1);
        pick(picker.competitionSpinner, 1);
        // Going back to the competition prompt row leaves no competition chosen, so the button
        // must turn disabled.
        pick(picker.competitionSpinner, 0);
        assertFalse(picker.selectButton.isEnabled());

        // Category 2 has no subcategories. Its subcategory spinner must end empty and disabled
        // while the competition spinner fills straight from the category, with the prompt and one
        // group.
        pick(picker.categorySpinner, 2);
        waitFor(() -> picker.competitionSpinner.getCount() == 2);
        assertFalse(picker.subcategorySpinner.isEnabled());
        assertEquals(0, picker.subcategorySpinner.getCount());
        assertEquals("Grupo Único", picker.competitionSpinner.getItemAtPosition(1));
        assertFalse(picker.selectButton.isEnabled());
    }

    @Test
    public void favouriteTeamsListOpensTheCompetitionAndRemovesATeam() {
        // The public account has one favourite team, shown with its category name.
        logIn("publico", "publico1");
        FavouriteTeamsActivity favourites = Robolectric.buildActivity(FavouriteTeamsActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.favouriteTeamsList);
        assertEquals("CD Ebro", text(row(list, 0), R.id.name));
        assertEquals("Alevín Primer Año", text(row(list, 0), R.id.category));
        tapRow(list, 0);
        Intent competition = shadowOf(favourites).getNextStartedActivity();
        assertEquals(1, competition.getLongExtra("competitionId", 0));

        // The removal is first tried under failing and the row must stay. Only the second removal
        // empties the app's favouriteTeams, the list and the first user's favourites in the server
        // state.
        failing(() -> {
            row(list, 0).findViewById(R.id.remove_favourite).performClick();
            confirm();
        });
        assertEquals(1, list.getCount());
        row(list, 0).findViewById(R.id.remove_favourite).performClick();
        confirm();
        waitFor(() -> app().favouriteTeams.isEmpty());
        assertEquals(0, list.getCount());
        assertTrue(server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("favourites").size() == 0);
    }

    @Test
    public void noFavouritesAndNoPendingMatchesAreSaid() {
        logIn("jose", "jose1");
        // The empty favourites toast is read right after setup without waiting, while the pending
        // matches toast is waited for with waitForToast.
        Robolectric.buildActivity(FavouriteTeamsActivity.class).setup();
        assertEquals("No tiene equipos favoritos. Puede marcar un equipo como favorito desde la clasificación de una competición.",
                ShadowToast.getTextOfLatestToast());

        PendingMatchesActivity pending = Robolectric.buildActivity(PendingMatchesActivity.class).setup().get();
        waitForToast("No tiene partidos pendientes.");
        assertEquals(0, ((ListView) pending.findViewById(R.id.pendingMatchesList)).getCount());
    }

    @Test
    public void pendingMatchesOfARefereeOpenTheMatch() {
        logIn("arbitro", "arbitro1");
        PendingMatchesActivity pending = Robolectric.buildActivity(PendingMatchesActivity.class).setup().get();
        // The referee has one pending match, match 3. Its row shows the home team and the category
        // with a "Categoría: " prefix.
        ListView list = loaded(pending, R.id.pendingMatchesList);
        assertEquals(1, list.getCount());
        assertEquals("UD Delicias", text(row(list, 0), R.id.home_team));
        assertEquals("Categoría: Alevín Primer Año", text(row(list, 0), R.id.category));

        tapRow(list, 0);
        Intent match = shadowOf(pending).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(3, match.getLongExtra("matchId", 0));
    }
}
