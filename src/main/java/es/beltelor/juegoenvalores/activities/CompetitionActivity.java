/*
 * Shows one competition as two swipeable tabs, matches and standings, backed by a fragment pager.
 * The competition id comes from the launching intent and is kept in a public field. When the
 * layout has a toolbar, the activity installs it as the action bar with the same clickable,
 * centred title that BaseActivity sets up.
 */
package es.beltelor.juegoenvalores.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.fragments.MatchesFragment;
import es.beltelor.juegoenvalores.fragments.TableFragment;

public class CompetitionActivity extends BaseActivity {

    public long competitionId;

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition);

        // Defaults to 0 when the intent has no competitionId extra.
        competitionId = getIntent().getLongExtra("competitionId", 0);


        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);

        // Only layouts that include a toolbar get the custom title. setSupportActionBar replaces
        // the bar BaseActivity configured, so the title view is rebuilt here.
        if(toolbar!=null)
        {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            TextView textView = new TextView(getApplicationContext());

            ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            textView.setText("VADI");
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setTypeface(ResourcesCompat.getFont(this, R.font.sigmaroneregular));

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // Passing layoutparams makes the title fill the bar's width, so centre gravity centres
            // it across the whole bar.
            actionBar.setCustomView(textView, layoutparams);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackHome();
                }
            });
        }

        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));

        // setupWithViewPager builds the tabs from the adapter's count and page titles, so the
        // adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Position 0 is the matches list and every other position is the standings table; getCount
     * limits positions to 0 and 1.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch(position) {
                case 0:
                    // FragmentPagerAdapter keeps the fragments it creates in the fragment manager,
                    // so this is normally asked once per position rather than on every swipe.
                    return new MatchesFragment();
                default:
                    return new TableFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same position split as getItem, so tab labels line up with their
            // pages.
            switch(position) {
                case 0:
                    return "Partidos";
                default:
                    return "Clasificación";
            }
        }
    }
}
