/*
 * Common base for the app's screens. On creation it replaces the action bar title with a centred,
 * clickable text that returns to the home screen, loads the two Ubuntu typefaces for subclasses,
 * and gets the analytics instance. On every resume it logs an analytics event named after the
 * concrete subclass.
 */
package es.beltelor.juegoenvalores.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.beltelor.juegoenvalores.R;

public class BaseActivity extends AppCompatActivity {

    public Typeface ubuntuRegular;
    public Typeface ubuntuBold;
    ActionBar actionbar;
    ActionBar.LayoutParams layoutparams;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any subclass sets its layout; subclasses that install their own toolbar, as
        // CompetitionActivity does, repeat this title setup on it.
        ActionBarTitleGravity();

         // Obtain the Firebase Analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ubuntuRegular = ResourcesCompat.getFont(this, R.font.ubunturegular);
        ubuntuBold = ResourcesCompat.getFont(this, R.font.ubuntubold);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getClass gives the runtime subclass, so each screen logs under its own fully qualified
        // name, with no parameters.
        String className = getClass().getName();

        mFirebaseAnalytics.logEvent(className, null);
    }

    // ================================================= Text Align ACTION BAR TITLE ==============================================//
    private void ActionBarTitleGravity() {

        actionbar = getSupportActionBar();

        TextView textView = new TextView(getApplicationContext());

        layoutparams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        textView.setLayoutParams(layoutparams);

        textView.setText("VADI");
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.sigmaroneregular));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackHome();
            }
        });

        // With no action bar, the text view is built but never shown.
        if (actionbar != null) {

            // DISPLAY_SHOW_CUSTOM on its own hides the default title and home icon, so only the
            // custom view appears.
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


            actionbar.setCustomView(textView);
        }


    }

    public void goBackHome() {
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the home screen leaves
        // the app instead of returning here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
