/*
 * Loads the categories of the federation whose id arrives in the federationId extra and shows them
 * as a striped list. onCreate binds the list to a CategoriesAdapter and calls getCategories. That
 * method first empties and disables the list, then enqueues the request; the callback fills the
 * adapter and enables the list, or shows a generic error toast. A tapped row starts
 * SelectSubcategoryActivity when the category reports subcategories and SelectCompetitionActivity
 * otherwise, passing the category's pk as categoryId.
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
import es.beltelor.juegoenvalores.model.CategoryResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Lists the categories of one federation. A category with subcategories opens their list; any
 * other opens its competitions.
 */
public class SelectCategoryActivity extends BaseActivity {

    Context context;
    ListView categoriesList;
    CategoriesAdapter categoriesAdapter;
    /**
     * This starts as the list handed to the adapter; after a load it points at the server's list
     * instead. That list holds the same rows in the same order as the adapter, so a row position
     * picks the same category in both.
     */
    List<CategoryResponse> categories = new ArrayList<>();
    ProgressDialog progressDialog;
    long federationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);

        context = this;

        // A missing extra yields 0, and that 0 is still sent to the server as the federation id.
        federationId = getIntent().getLongExtra("federationId", 0);

        categoriesList = findViewById(R.id.categoriesList);
        categoriesAdapter = new CategoriesAdapter(this, android.R.layout.simple_list_item_1, categories);
        categoriesList.setAdapter(categoriesAdapter);
        categoriesList.setOnItemClickListener(categoryOnClick);

        getCategories();
    }

    public void getCategories() {

        // Clearing and disabling first means a reload never appends to old rows, and no row can be
        // tapped while the request is in flight.
        emptyCategoriesAdapter();

        final ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        Call<List<CategoryResponse>> call = apiService.getCategories(federationId);
        call.enqueue(new Callback<List<CategoryResponse>>() {
            @Override
            public void onResponse(Call<List<CategoryResponse>> call, Response<List<CategoryResponse>> response) {
                // A null body, as Retrofit gives for non-2xx answers, goes through onFailure, so
                // the dialog is closed and the same error toast is shown.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                categories = response.body();
                // addAll fills the adapter's own list, whose size getCount reports, so the row
                // count grows by the number of categories received.
                categoriesAdapter.addAll(categories);
                categoriesAdapter.notifyDataSetChanged();
                categoriesList.setEnabled(true);
            }

            @Override
            public void onFailure(Call<List<CategoryResponse>> call, Throwable t) {
                Log.e("DEBUG", t.toString());
                progressDialog.cancel();
                Toast.makeText(SelectCategoryActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void emptyCategoriesAdapter() {
        categories.clear();
        categoriesAdapter.clear();
        categoriesAdapter.notifyDataSetChanged();
        categoriesList.setEnabled(false);
    }

    AdapterView.OnItemClickListener categoryOnClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> aView, View v, int pos, long id) {
            try {
                // The bound check skips positions past the adapter's rows. Any exception while
                // building or starting the intent is caught and reported with a toast instead of
                // crashing.
                if (pos < categoriesAdapter.getCount()) {
                    final CategoryResponse selectedCategory = categories.get(pos);

                    Intent intent;
                    // For example, a category whose fields.hasSubcategories is true opens
                    // SelectSubcategoryActivity with its pk. Both targets receive the id under the
                    // same extra name.
                    if (selectedCategory.fields.hasSubcategories) {
                        intent = new Intent(context, SelectSubcategoryActivity.class);
                    } else {
                        intent = new Intent(context, SelectCompetitionActivity.class);
                    }
                    intent.putExtra("categoryId", selectedCategory.pk);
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
     * getCount reads the list this adapter was constructed with. Each row is drawn from
     * simple_list_item_1 with the inherited typeface field.
     */
    private class CategoriesAdapter extends ArrayAdapter<CategoryResponse> {
        private List<CategoryResponse> items;

        public CategoriesAdapter(Context context, int textViewResourceId, List<CategoryResponse> items) {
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
            // When the list is empty or the position is past its end, convertView is returned as
            // given and may be null.
            if (getCount() != 0) {
                if (position < getCount()) {
                    if (v == null) {
                        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(android.R.layout.simple_list_item_1, null);
                    }

                    TextView nameText = v.findViewById(android.R.id.text1);
                    nameText.setTypeface(ubuntuRegular);
                    nameText.setText(items.get(position).fields.name);

                    // Rows alternate by position: 0, 2 and 4 take even_row_color, while 1, 3 and 5
                    // take odd_row_color. Both branches set a colour, so a recycled row never
                    // keeps its previous one.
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
