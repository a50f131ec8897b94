/*
 * Loads the competitions of the category or subcategory whose id arrives in the categoryId extra
 * and shows them as a striped list. onCreate binds the list to a CompetitionsAdapter and calls
 * getCompetitions. That method empties and disables the list and enqueues the request; when the
 * answer arrives, it refills and re-enables the list or shows a generic error toast. Tapping a row
 * starts CompetitionActivity with that competition's pk as competitionId.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.CompetitionResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Lists the competitions of one category or subcategory and opens the one the user taps.
 */
public class SelectCompetitionActivity extends BaseActivity {

    Context context;
    ListView competitionsList;
    CompetitionsAdapter competitionsAdapter;
    /**
     * This holds the adapter's first list until a load and afterwards refers to the server's list.
     * That list's order matches the adapter's rows, which the click handler relies on when it
     * reads by position.
     */
    List<CompetitionResponse> competitions = new ArrayList<>();
    ProgressDialog progressDialog;
    long categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_competition);

        context = this;

        // Without the extra the id is 0, and that 0 is sent to the server as is.
        categoryId = getIntent().getLongExtra("categoryId", 0);

        competitionsList = findViewById(R.id.competitionsList);
        competitionsAdapter = new CompetitionsAdapter(this, android.R.layout.simple_list_item_1, competitions);
        competitionsList.setAdapter(competitionsAdapter);
        competitionsList.setOnItemClickListener(competitionOnClick);

        getCompetitions();
    }

    public void getCompetitions() {

        // Emptying and disabling first keeps a reload from piling new rows on top of old ones and
        // blocks taps until the answer arrives.
        emptyCompetitionsAdapter();

        final ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // The dialog is indeterminate and cancelable. Back can close it, but the request is not
        // cancelled with it.
        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        Call<List<CompetitionResponse>> call = apiService.getCompetitions(categoryId);
        call.enqueue(new Callback<List<CompetitionResponse>>() {
            @Override
            public void onResponse(Call<List<CompetitionResponse>> call, Response<List<CompetitionResponse>> response) {
                // Retrofit leaves the body null on non-2xx answers. Sending them to onFailure
                // closes the dialog and shows the shared error toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                competitions = response.body();
                // addAll lands in the adapter's own list, so getCount, which reads that list,
                // grows by the number of competitions received.
                competitionsAdapter.addAll(competitions);
                competitionsAdapter.notifyDataSetChanged();
                competitionsList.setEnabled(true);
            }

            @Override
            public void onFailure(Call<List<CompetitionResponse>> call, Throwable t) {
                Log.e("DEBUG", t.toString());
                progressDialog.cancel();
                Toast.makeText(SelectCompetitionActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void emptyCompetitionsAdapter() {
        competitions.clear();
        competitionsAdapter.clear();
        competitionsAdapter.notifyDataSetChanged();
        competitionsList.setEnabled(false);
    }

    AdapterView.OnItemClickListener competitionOnClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> aView, View v, int pos, long id) {
            try {
                // The bound check and the catch keep a bad position, or a failure while starting
                // the screen, from crashing the list; the catch answers with a toast.
                if (pos < competitionsAdapter.getCount()) {
                    final CompetitionResponse selectedCompetition = competitions.get(pos);

                    Intent intent = new Intent(context, CompetitionActivity.class);
                    intent.putExtra("competitionId", selectedCompetition.pk);
                    startActivityForResult(intent, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast
                        .makeText(context, "No se han podido mostrar los datos por pantalla.", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    /**
     * Draws each competition by name in simple_list_item_1 with the inherited typeface field.
     * getCount is taken from the list the adapter was constructed with.
     */
    private class CompetitionsAdapter extends ArrayAdapter<CompetitionResponse> {
        private List<CompetitionResponse> items;

        public CompetitionsAdapter(Context context, int textViewResourceId, List<CompetitionResponse> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // For an empty list or a position past the end, convertView comes back untouched and
            // may be null.
            if (getCount() != 0) {
                if (position < getCount()) {
                    if (v == null) {
                        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(android.R.layout.simple_list_item_1, null);
                    }

                    TextView nameText = v.findViewById(android.R.id.text1);
                    nameText.setTypeface(ubuntuRegular);
                    nameText.setText(items.get(position).fields.name);

                    // Row 0 gets even_row_color, row 1 gets odd_row_color, and so on. Since both
                    // branches set a colour, a recycled row loses its previous one.
                    if (position % 2 == 0)
                        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.even_row_color));

                    else
                        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_row_color));

                }
            }
            return v;
        }
    }
}
