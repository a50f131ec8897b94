/*
 * Opens the app's launcher activity under Robolectric against the server started by
 * ServerTestCase, then walks its views and options menu to print what is visible.
 */
package es.beltelor.juegoenvalores.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import es.beltelor.juegoenvalores.ServerTestCase;

/**
 * The start, not a test: runs the stand-in server on 127.0.0.1 and the app's launcher activity
 * under Robolectric against it, then prints what the home screen shows.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends ServerTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class name comes from the manifest's launch intent instead of being fixed here.
        // asSubclass throws ClassCastException if that activity is not a HomeActivity, which the
        // code needs in order to read its menu field.
        Class<? extends HomeActivity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        waitFor(() -> true);

        System.out.println("Server: " + server.baseUrl());
        System.out.println("Title: " + ((TextView) home.getSupportActionBar().getCustomView()).getText());
        printButtons(home.getWindow().getDecorView());
        // Only items whose isVisible is true are printed, so items the activity hides are left
        // out.
        for (int i = 0; i < home.menu.size(); i++) {
            MenuItem item = home.menu.getItem(i);
            if (item.isVisible()) System.out.println("Menu: " + item.getTitle());
        }
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE returns at once, so its whole
     * subtree is skipped and buttons inside a GONE or INVISIBLE parent are never printed.
     */
    private static void printButtons(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) System.out.println("Button: " + ((Button) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}
