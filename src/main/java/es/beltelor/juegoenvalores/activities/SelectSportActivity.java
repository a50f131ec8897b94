/*
 * Shows the sports fetched from the server as a list of icon-and-name cells and, on a tap, opens
 * the federation screen with that sport's pk as the "sportId" extra. onCreate binds the adapter
 * and calls getSports. That method clears the list, shows a cancelable loading dialog and enqueues
 * the request; its callback appends the results and re-enables the list, or shows a toast on
 * failure.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.SportResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SelectSportActivity extends BaseActivity {

  Context context;

  SportsAdapter sportsAdapter;
  ListView sportsList;
  ProgressDialog progressDialog;

  List<SportResponse> sports = new ArrayList<>();

  /**
   * With no placeholder row, the tapped position indexes sports directly; any exception while
   * starting SelectFederationActivity is reported with a toast instead of propagating.
   */
  AdapterView.OnItemClickListener sportOnClick = new AdapterView.OnItemClickListener() {
	  @Override
	  public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
      try {
        if (position < sportsAdapter.getCount()) {
		      SportResponse sport = sports.get(position);
          Intent intent = new Intent(context, SelectFederationActivity.class);
          intent.putExtra("sportId", sport.pk);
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
    setContentView(R.layout.activity_select_sport);

    context = this;

    // List
    sportsList = findViewById(R.id.sportsList);

    // Create the adapter to convert the array to views
    sportsAdapter = new SportsAdapter(this, R.layout.sport_cell, sports);

    // Attach the adapter to the list
    sportsList.setAdapter(sportsAdapter);

    // Attach listener to the list
    sportsList.setOnItemClickListener(sportOnClick);

    // Get sports
    getSports();
  }

  // Get sports
  public void getSports(){
    // Empty adapters
    emptySportsAdapter();

    ApiInterface apiService =
        ApiClient.getClient().create(ApiInterface.class);
    progressDialog = ProgressDialog.show(this, "","Cargando", true, true);

    Call<List<SportResponse>> call = apiService.getSports();
    call.enqueue(new Callback<List<SportResponse>>() {
      @Override
      public void onResponse(Call<List<SportResponse>> call, Response<List<SportResponse>> response) {
        // A null body, as Retrofit gives for non-2xx responses, goes to onFailure, which logs,
        // cancels the dialog and shows a toast.
        if (response.body() == null) {
          onFailure(call, new HttpException(response));
          return;
        }
        progressDialog.cancel();
        sports = response.body();
        // Copies the response into the adapter's list, keeping the same order as the sports field
        // the click handler reads.
        sportsAdapter.addAll(sports);
        sportsAdapter.notifyDataSetChanged();
        sportsList.setEnabled(true);
      }

      @Override
      public void onFailure(Call<List<SportResponse>> call, Throwable t) {
        Log.e("DEBUG", t.toString());
        progressDialog.cancel();
        Toast.makeText(SelectSportActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
      }
    });
  }

  // Empty sport adapter
  public void emptySportsAdapter(){
    // Disables the list before each request so no stale row can be tapped while loading.
    sports.clear();
    sportsAdapter.clear();
    sportsAdapter.notifyDataSetChanged();
    sportsList.setEnabled(false);
  }

  // Adapter for sports list
   private class SportsAdapter extends ArrayAdapter<SportResponse> {

     private List<SportResponse> items;

     public SportsAdapter(Context context, int resource, List<SportResponse> items) {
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
               LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               v = vi.inflate(R.layout.sport_cell, null);
           }

           TextView nameView = v.findViewById(R.id.sport_name);
           ImageView image = v.findViewById(R.id.sport_image);
           // getIdentifier looks up a mipmap named "sport_" plus the pk, e.g. pk 7 gives sport_7,
           // and it returns 0 when no such resource exists.
           SportResponse item = items.get(position);
           nameView.setText(item.fields.name);
           // Sport icons are named after the sport's primary key
           image.setImageResource(getResources().getIdentifier("sport_"+String.valueOf(item.pk), "mipmap", getPackageName()));

           // Alternates two colour resources by position parity, starting with the even colour at
           // position 0.
           if(position%2 == 0) v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.even_row_color));
           else v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_row_color));
       }
       return v;
     }
   }

}
