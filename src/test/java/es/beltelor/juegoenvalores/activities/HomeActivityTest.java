package es.beltelor.juegoenvalores.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.beltelor.juegoenvalores.AboutActivity;
import es.beltelor.juegoenvalores.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithTitleAndMenuOfAnAnonymousUser() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TextView title = (TextView) home.getSupportActionBar().getCustomView();
        assertEquals("VADI", title.getText().toString());
        Menu menu = home.menu;
        assertTrue(menu.findItem(R.id.login).isVisible());
        assertFalse(menu.findItem(R.id.my_account).isVisible());
        assertEquals(View.GONE, home.favouriteTeamsButton.getVisibility());

        home.onOptionsItemSelected(menu.findItem(R.id.help));
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
