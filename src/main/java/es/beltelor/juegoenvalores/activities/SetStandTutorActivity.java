/*
 * Shows a stand tutor picker that reuses the referee screen's layout and autocomplete field, but
 * fills its CustomArrayAdapter from a fixed list of five names built in onCreate, with no server
 * request.
 */
package es.beltelor.juegoenvalores.activities;

import android.os.Bundle;
import android.widget.AutoCompleteTextView;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.utils.CustomArrayAdapter;

import java.util.ArrayList;

public class SetStandTutorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_referee);

        ArrayList<String> animadores = new ArrayList<>();
        animadores.add("Animador1");
        animadores.add("Animador2");
        animadores.add("Animador3");
        animadores.add("Animador4");
        animadores.add("Animador5");

        // Uses the same row layout and label id as SetRefereeActivity, so suggestions look the
        // same on both screens.
        CustomArrayAdapter adapter = new CustomArrayAdapter(this, R.layout.activity_set_referee, R.id.lbl_name, animadores);
        AutoCompleteTextView textView = findViewById(R.id.refereeAutoCompleteTextView);
        textView.setAdapter(adapter);
    }
}
