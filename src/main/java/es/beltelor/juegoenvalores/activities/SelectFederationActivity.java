/*
 * Lists the federations of one sport and opens the category screen for the one tapped. The sport's
 * pk arrives as the "sportId" intent extra, or 0 if absent. onCreate binds a custom adapter to the
 * list and calls getFederations. That method clears the list, shows a loading dialog and enqueues
 * the request; its callback appends the results and re-enables the list, or shows a toast on
 * failure. Rows show each federation's name in the ubuntuRegular typeface on alternating row
 * colours.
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
import es.beltelor.juegoenvalores.model.FederationResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SelectFederationActivity extends BaseActivity {

  Context context;

  long sportId;

  FederationsAdapter federationsAdapter;
  ListView federationsList;
  ProgressDialog progressDialog;

  List<FederationResponse> federations = new ArrayList<>();

  /**
   * Taps map straight to federations.get(position), since this list has no placeholder row; the
   * federation's pk goes to SelectCategoryActivity as "federationId", and any exception on the way
   * becomes a toast.
   */
  AdapterView.OnItemClickListener federationOnClick = new AdapterView.OnItemClickListener() {
	  @Override
	  public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
      try {
        // Ignores a tap position at or beyond the adapter's current item count.
        if (position < federationsAdapter.getCount()) {
		      FederationResponse federation = federations.get(position);
          Intent intent = new Intent(context, SelectCategoryActivity.class);
          intent.putExtra("federationId", federation.pk);
          startActivityForResult(intent, 0);
	      }
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, "No se han podido mostrar los datos por pantalla.", Toast.LENGTH_LONG).show();
      }
	  }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_federation);

    context = this;

    // Get parameters
    sportId = getIntent().getLongExtra("sportId", 0);

    // List
    federationsList = findViewById(R.id.federationsList);

    // Create the adapter to convert the array to views
    federationsAdapter = new FederationsAdapter(this, android.R.layout.simple_list_item_1, federations);

    // Attach the adapter to the list
    federationsList.setAdapter(federationsAdapter);

    // Attach listener to the list
    federationsList.setOnItemClickListener(federationOnClick);

    // Get federations
    getFederations();
  }

  // Get federations
  public void getFederations(){
    // Empty adapters
    emptyFederationsAdapter();

    ApiInterface apiService =
        ApiClient.getClient().create(ApiInterface.class);
    progressDialog = ProgressDialog.show(this, "","Cargando", true, true);

    Call<List<FederationResponse>> call = apiService.getFederations(sportId);
    call.enqueue(new Callback<List<FederationResponse>>() {
        @Override
        public void onResponse(Call<List<FederationResponse>> call, Response<List<FederationResponse>> response) {
          // A null body, as Retrofit gives for non-2xx responses, is handled like a network
          // failure: logged, dialog cancelled, toast shown.
          if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
          }
          progressDialog.cancel();
          federations = response.body();
          // addAll copies the response entries into the adapter's own list, so the adapter and the
          // field hold the same federations in the same order for the click handler.
          federationsAdapter.addAll(federations);
          federationsAdapter.notifyDataSetChanged();
          federationsList.setEnabled(true);
        }

        @Override
        public void onFailure(Call<List<FederationResponse>> call, Throwable t) {
          Log.e("DEBUG", t.toString());
          progressDialog.cancel();
          Toast.makeText(SelectFederationActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
        }
    });
  }

  // Empty federation adapter
  public void emptyFederationsAdapter(){
    // Runs before each request; disabling the list keeps stale rows from being tapped while
    // loading.
    federations.clear();
    federationsAdapter.clear();
    federationsAdapter.notifyDataSetChanged();
    federationsList.setEnabled(false);
  }

  // Adapter for federations list
   private class FederationsAdapter extends ArrayAdapter<FederationResponse> {

     /**
      * The same list the superclass received, kept so getCount and getView read it directly.
      */
     private List<FederationResponse> items;

     public FederationsAdapter(Context context, int resource, List<FederationResponse> items) {
         super(context, resource, items);
         this.items = items;
     }

     @Override
     public int getCount() {
         return items.size();
     }

     @Override
     public View getView(int position, View cell, ViewGroup parent) {
       View v = cell;

       // Positions outside the list return the given view unchanged.
       if(items.size()!=0 && position<getCount()){
           if (v == null) {
               // Inflates the platform single-line item only when there is no view to recycle.
               LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               v = vi.inflate(android.R.layout.simple_list_item_1, null);
           }

           TextView nameText = v.findViewById(android.R.id.text1);
           nameText.setTypeface(ubuntuRegular);
           nameText.setText(items.get(position).fields.name);

           // Even and odd positions take two colour resources, giving a striped list; position 0
           // counts as even.
           if(position%2 == 0) v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.even_row_color));
           else v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_row_color));
       }
       return v;
     }
   }

}
