/*
 * Lists the subcategories of the category whose id arrives in the "categoryId" intent extra, and
 * opens SelectCompetitionActivity for the one the user taps. onCreate builds the adapter on the
 * shared subcategories list and then calls getSubcategories. getSubcategories empties that list,
 * disables the ListView, shows a progress dialog and requests the subcategories from the server
 * through ApiInterface. The Retrofit callback fills the adapter and enables the list again, so
 * taps are handled only after data has arrived; a missing body goes to onFailure, which closes the
 * dialog and shows a connection error toast.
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
import es.beltelor.juegoenvalores.model.SubcategoryResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SelectSubcategoryActivity extends BaseActivity {

    /**
     * Holds the activity so the anonymous click listener can start intents and show toasts with
     * it.
     */
    Context context;
    ListView subcategoriesList;
    SubcategoriesAdapter subcategoriesAdapter;
    /**
     * Starts as the list the adapter is built on; after a successful response it is replaced by
     * the response body, and the click handler reads the tapped item from it by position.
     */
    List<SubcategoryResponse> subcategories = new ArrayList<>();
    ProgressDialog progressDialog;
    long categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subcategory);

        context = this;

        // A missing extra yields 0, which is still sent to the server as the category id.
        categoryId = getIntent().getLongExtra("categoryId", 0);

        subcategoriesList = findViewById(R.id.subcategoriesList);
        // The adapter keeps this same list instance as its items, so clearing or adding through
        // the adapter also changes that list.
        subcategoriesAdapter = new SelectSubcategoryActivity.SubcategoriesAdapter(this, android.R.layout.simple_list_item_1, subcategories);
        subcategoriesList.setAdapter(subcategoriesAdapter);
        subcategoriesList.setOnItemClickListener(subcategoryOnClick);

        // Called last, once the ListView and adapter exist, because the request callback touches
        // both.
        getSubcategories();
    }

    public void getSubcategories() {

        // Emptying before each load stops addAll from appending the new rows after rows from an
        // earlier load.
        emptySubcategoriesAdapter();

        final ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // Indeterminate and cancellable: back can dismiss the dialog while the request keeps
        // running.
        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        Call<List<SubcategoryResponse>> call = apiService.getSubcategories(categoryId);
        call.enqueue(new Callback<List<SubcategoryResponse>>() {
            @Override
            public void onResponse(Call<List<SubcategoryResponse>> call, Response<List<SubcategoryResponse>> response) {
                // A response with no body, such as one with an HTTP error status, is wrapped in
                // HttpException and routed to onFailure, so both paths end with the dialog closed
                // and the error toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                subcategories = response.body();

                // addAll appends to the adapter's backing list, notifyDataSetChanged redraws the
                // rows, and setEnabled(true) undoes the disable done in emptySubcategoriesAdapter.
                subcategoriesAdapter.addAll(subcategories);
                subcategoriesAdapter.notifyDataSetChanged();
                subcategoriesList.setEnabled(true);
            }

            @Override
            public void onFailure(Call<List<SubcategoryResponse>> call, Throwable t) {
                // Log error here since request failed
                Log.e("DEBUG", t.toString());
                // The list stays disabled after a failure, so nothing can be tapped until a later
                // call to getSubcategories succeeds.
                progressDialog.cancel();
                Toast.makeText(SelectSubcategoryActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void emptySubcategoriesAdapter() {
        subcategories.clear();

        // borramos también la lista que se muestra
        subcategoriesAdapter.clear();
        subcategoriesAdapter.notifyDataSetChanged();
        // Disabled until the next successful response, so taps cannot index into a list that is
        // being reloaded.
        subcategoriesList.setEnabled(false);
    }

    AdapterView.OnItemClickListener subcategoryOnClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> aView, View v, int pos, long id) {
            try {
                // Skips positions at or beyond the adapter's current count.
                if (pos < subcategoriesAdapter.getCount()) {
                    // Si el usuario selecciona un elemento del listado de subcategorias
                    final SubcategoryResponse selectedSubcategory = subcategories.get(pos);

                    Intent intent = new Intent(context, SelectCompetitionActivity.class);
                    // The tapped subcategory's pk is sent under the key "categoryId", so the next
                    // screen receives it as its category id; the request code is 0.
                    intent.putExtra("categoryId", selectedSubcategory.pk);
                    startActivityForResult(intent, 0);
                }
            } catch (Exception e) {
                // Catch any exceptions that may occur as a result of the actions above
                e.printStackTrace();
                Toast
                        .makeText(context, "No se han podido mostrar los datos por pantalla.", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    /**
     * Renders each subcategory's fields.name in the platform's simple_list_item_1 row, with
     * alternating row colours.
     */
    private class SubcategoriesAdapter extends ArrayAdapter<SubcategoryResponse> {
        private List<SubcategoryResponse> items;

        public SubcategoriesAdapter(Context context, int textViewResourceId, List<SubcategoryResponse> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            // The count comes from the list passed at construction, the same list addAll and clear
            // work on.
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // When the count is 0 or the position is out of range, convertView is returned
            // unchanged, which may be null.
            if (getCount() != 0) {
                if (position < getCount()) {
                    if (v == null) {
                        // Being an inner class, this uses the enclosing activity's
                        // getSystemService.
                        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(android.R.layout.simple_list_item_1, null);
                    }

                    TextView nameText = v.findViewById(android.R.id.text1);
                    nameText.setTypeface(ubuntuRegular);
                    nameText.setText(items.get(position).fields.name);

                    // Even positions get even_row_color and odd ones odd_row_color, so rows 0, 2,
                    // 4 share one shade and 1, 3, 5 the other; both branches set a colour because
                    // a recycled view keeps its previous background.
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
