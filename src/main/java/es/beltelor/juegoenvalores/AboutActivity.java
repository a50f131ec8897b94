/*
 * Shows the about screen and opens an external link when a view wired to goToWeb is tapped; the
 * view's numeric tag picks which fixed address is opened.
 */
package es.beltelor.juegoenvalores;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import es.beltelor.juegoenvalores.activities.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
    }

    public void goToWeb(View view) {

        // The tag must hold an integer string, or parsing fails here; tags 1 to 6 select specific
        // addresses and any other number falls through to the project site.
        int webId = Integer.parseInt(view.getTag().toString());
        String url;
        if(webId==1)
            url = "https://youtu.be/av0eUv7_FMQ";
        else if(webId==2)
            url = "https://youtu.be/9_e60I007Zo";
        else if(webId==3)
            url = "https://youtu.be/AaSk6kK6A70";
        else if(webId==4)
            url = "https://youtu.be/vanR_uTpf30";
        else if(webId==5)
            url = "http://www.sponsor.example";
        else if(webId==6)
            url = "http://www.app-maker.example";

        else
            url = "https://www.project-site.example";

        // ACTION_VIEW with the parsed address lets the system choose a browser or video app to
        // open it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
