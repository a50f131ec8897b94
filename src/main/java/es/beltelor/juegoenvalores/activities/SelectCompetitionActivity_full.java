/*
 * Drives a cascade of five spinners (sport, federation, category, optional subcategory,
 * competition), each filled by a Retrofit request. Sports are fetched with no key, and each deeper
 * level is fetched by the pk chosen one level up. Every spinner shows a placeholder label at
 * position 0, so the chosen model sits at position minus one in the matching response list.
 * Picking an entry calls the next getX method, which first clears its own level and every deeper
 * one, then enqueues a request whose callback fills that level and re-enables its spinner. The
 * select button is enabled only while a real competition is chosen, and it opens the competition
 * screen.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.CategoryResponse;
import es.beltelor.juegoenvalores.model.CompetitionResponse;
import es.beltelor.juegoenvalores.model.FederationResponse;
import es.beltelor.juegoenvalores.model.SportResponse;
import es.beltelor.juegoenvalores.model.SubcategoryResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SelectCompetitionActivity_full extends BaseActivity {

  /**
   * Holds the loading dialog of the most recently started request; a callback cancels whichever
   * dialog this field refers to when it runs.
   */
  ProgressDialog progressDialog;

  /**
   * Model lists as the server returned them, replaced by each response; they run parallel to the
   * spinner labels but are one entry shorter, because the labels start with a placeholder, e.g.
   * three sports give four labels.
   */
  List<FederationResponse> federations = new ArrayList<>();
  List<SportResponse> sports = new ArrayList<>();
  List<CategoryResponse> categories = new ArrayList<>();
  List<SubcategoryResponse> subcategories = new ArrayList<>();
  List<CompetitionResponse> competitions = new ArrayList<>();

  /**
   * These adapters hold only display names, in lists separate from the model lists above, so the
   * emptyX methods clear both together.
   */
  ArrayAdapter<String> sportAdapter;
  ArrayAdapter<String> federationAdapter;
  ArrayAdapter<String> categoryAdapter;
  ArrayAdapter<String> subcategoryAdapter;
  ArrayAdapter<String> competitionAdapter;

  Spinner sportSpinner;
  Spinner federationSpinner;
  Spinner categorySpinner;
  Spinner subcategorySpinner;
  Spinner competitionSpinner;

  /**
   * Enabled only while the competition spinner shows a real entry; every clear of the competition
   * level turns it off again.
   */
  Button selectButton;

  /** The latest list request: an answer to an earlier one, whose levels were cleared since, is dropped. */
  Call<?> latestCall;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_competition_full);

    // Get views
    selectButton = findViewById(R.id.select);

    // Initially disable the select button
    selectButton.setEnabled(false);

    // Sport
    sportSpinner = findViewById(R.id.sport_spinner);
    final List<String> sportsList = new ArrayList<String>();
    // Each spinner starts empty with its adapter already attached, so the matching getX callback
    // only has to addAll its labels.
    sportAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sportsList);
    sportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    sportSpinner.setAdapter(sportAdapter);
    sportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
          // Position 0 is the placeholder and triggers nothing; a real pick at position 3 maps to
          // sports.get(2).
          if (position != 0) {
            long sportId = sports.get(position - 1).pk;
            // Loading federations first clears federation and every level below, so nothing chosen
            // under the previous sport survives.
            getFederations(sportId);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    });

    // Federation
    federationSpinner = findViewById(R.id.federation_spinner);
    final List<String> federationsList = new ArrayList<String>();
    federationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, federationsList);
    federationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    federationSpinner.setAdapter(federationAdapter);
    federationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
          if (position != 0) {
            // Same placeholder offset as for sports: position 1 maps to federations.get(0).
            long federationId = federations.get(position - 1).pk;
            getCategories(federationId);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    });

    // Category
    categorySpinner = findViewById(R.id.category_spinner);
    final List<String> categoriesList = new ArrayList<String>();
    categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoriesList);
    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    categorySpinner.setAdapter(categoryAdapter);
    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
          if (position != 0) {
            long categoryId = categories.get(position - 1).pk;
            // The category's flag chooses the path: with subcategories the user picks one before
            // competitions load; without them, competitions are requested directly with the
            // category's pk.
            boolean hasSubcategories = categories.get(position - 1).fields.hasSubcategories;
            // Both branches clear the subcategory spinner, so no subcategory of an earlier
            // category stays selectable.
            if(hasSubcategories) getSubcategories(categoryId);
            else { emptySubcategoryAdapter(); getCompetitions(categoryId); }
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    });

    // Subcategory
    subcategorySpinner = findViewById(R.id.subcategory_spinner);
    final List<String> subcategoriesList = new ArrayList<String>();
    subcategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subcategoriesList);
    subcategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    subcategorySpinner.setAdapter(subcategoryAdapter);
    subcategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
          if (position != 0) {
            long subcategoryId = subcategories.get(position - 1).pk;
            // Competitions are requested with the subcategory's pk, through the same
            // getCompetitions that categories without subcategories use.
            getCompetitions(subcategoryId);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    });

    // Competition
    competitionSpinner = findViewById(R.id.competition_spinner);
    final List<String> competitionsList = new ArrayList<String>();
    competitionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, competitionsList);
    competitionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    competitionSpinner.setAdapter(competitionAdapter);
    competitionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
          // Any real competition enables selection and returning to the placeholder disables it,
          // so the button is on only while position minus one is a valid index into competitions.
          if (position != 0) selectButton.setEnabled(true);
          else selectButton.setEnabled(false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    });

    // Get sports
    getSports();
  }

  // Get sports
  public void getSports(){
    // Empty adapters
    emptySportAdapter();
    // With sports cleared just above, every deeper level is cleared too, so a reload leaves all
    // spinners and the select button disabled until data arrives.
    emptyFederationAdapter();
    emptyCategoryAdapter();
    emptySubcategoryAdapter();
    emptyCompetitionAdapter();

    ApiInterface apiService =
        ApiClient.getClient().create(ApiInterface.class);
    // The two true flags make the dialog indeterminate and cancelable by the user; the callback
    // cancels it on success and on failure.
    progressDialog = ProgressDialog.show(this, "","Cargando", true, true);

    Call<List<SportResponse>> call = apiService.getSports();
    call.enqueue(new Callback<List<SportResponse>>() {
      @Override
      public void onResponse(Call<List<SportResponse>> call, Response<List<SportResponse>> response) {
        // Retrofit leaves the body null for non-2xx responses, so those go to onFailure with an
        // HttpException wrapping the response, which logs it and hides the dialog.
        if (response.body() == null) {
          onFailure(call, new HttpException(response));
          return;
        }
        progressDialog.cancel();
      	// The response replaces the model list, and the placeholder is prepended only to the
      	// names, so sports.get(i) is shown at spinner position i+1.
      	sports = response.body();
      	List<String> sportsNames = new ArrayList<String>();
      	sportsNames.add("Seleccione un deporte...");
      	for(int i=0; i<sports.size(); i++) sportsNames.add(sports.get(i).fields.name);
      	// ArrayAdapter.addAll notifies the spinner itself; re-enabling undoes the disable done by
      	// emptySportAdapter.
      	sportAdapter.addAll(sportsNames);
        sportSpinner.setEnabled(true);
      }

      @Override
      public void onFailure(Call<List<SportResponse>> call, Throwable t) {
        Log.e("DEBUG", t.toString());
        progressDialog.cancel();
      }
    });
  }

  // Get federations
  public void getFederations(long sportId){
    // Empty adapters
    emptyFederationAdapter();
    // Federation and all deeper levels are emptied before the request, so no category, subcategory
    // or competition from an earlier sport stays selectable while loading.
    emptyCategoryAdapter();
    emptySubcategoryAdapter();
    emptyCompetitionAdapter();

    ApiInterface apiService =
        ApiClient.getClient().create(ApiInterface.class);
    progressDialog = ProgressDialog.show(this, "","Cargando", true, true);

    Call<List<FederationResponse>> call = apiService.getFederations(sportId);
    // Stored so the callback can tell whether a newer request has replaced this one.
    latestCall = call;
    call.enqueue(new Callback<List<FederationResponse>>() {
        @Override
        public void onResponse(Call<List<FederationResponse>> call, Response<List<FederationResponse>> response) {
          // This is an identity comparison with the call stored before enqueueing: once any later
          // getX has stored its own call, this reply is ignored entirely.
          if (call != latestCall) return;
          if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
          }
          progressDialog.cancel();
          // Same layout as for sports: federations.get(i) appears at spinner position i+1.
          federations = response.body();
          // Populate spinner with federations names
          List<String> federationNames = new ArrayList<String>();
      	  federationNames.add("Seleccione una federación...");
          for(int i=0; i<federations.size(); i++) federationNames.add(federations.get(i).fields.name);
          federationAdapter.addAll(federationNames);
          federationSpinner.setEnabled(true);
        }

        @Override
        public void onFailure(Call<List<FederationResponse>> call, Throwable t) {
          Log.e("DEBUG", t.toString());
          progressDialog.cancel();
        }
    });
  }

  // Get categories
  public void getCategories(long federationId){
    // Empty adapters
    emptyCategoryAdapter();
    // Only category and below are cleared; the sport and federation spinners keep their current
    // selection.
    emptySubcategoryAdapter();
    emptyCompetitionAdapter();

    ApiInterface apiService =
        ApiClient.getClient().create(ApiInterface.class);
    progressDialog = ProgressDialog.show(this, "","Cargando", true, true);

    Call<List<CategoryResponse>> call = apiService.getCategories(federationId);
    latestCall = call;
    call.enqueue(new Callback<List<CategoryResponse>>() {
        @Override
        public void onResponse(Call<List<CategoryResponse>> call, Response<List<CategoryResponse>> response) {
          // Dropped once any later request has replaced latestCall.
          if (call != latestCall) return;
          if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
          }
          progressDialog.cancel();
          categories = response.body();
          // Populate spinner with categories names
          List<String> categoriesNames = new ArrayList<String>();
          categoriesNames.add("Seleccione una categoría...");
          for(int i=0; i<categories.size(); i++) categoriesNames.add(categories.get(i).fields.name);
          categoryAdapter.addAll(categoriesNames);
          categorySpinner.setEnabled(true);
        }

        @Override
        public void onFailure(Call<List<CategoryResponse>> call, Throwable t) {
          Log.e("DEBUG", t.toString());
          progressDialog.cancel();
        }
    });
  }

  // Get subcategories
  public void getSubcategories(long categoryId){
    // Empty adapters
    emptySubcategoryAdapter();
    // Only subcategory and competition are cleared, so the category list stays and another
    // category can be picked.
    emptyCompetitionAdapter();

    ApiInterface apiService =
        ApiClient.getClient().create(ApiInterface.class);
    progressDialog = ProgressDialog.show(this, "","Cargando", true, true);

    Call<List<SubcategoryResponse>> call = apiService.getSubcategories(categoryId);
    latestCall = call;
    call.enqueue(new Callback<List<SubcategoryResponse>>() {
        @Override
        public void onResponse(Call<List<SubcategoryResponse>> call, Response<List<SubcategoryResponse>> response) {
          if (call != latestCall) return;
          if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
          }
          progressDialog.cancel();
          subcategories = response.body();
          // Populate spinner with subcategory names
          List<String> subcategoriesNames = new ArrayList<String>();
          subcategoriesNames.add("Seleccione una subcategoría...");
          for(int i=0; i<subcategories.size(); i++) subcategoriesNames.add(subcategories.get(i).fields.name);
          subcategoryAdapter.addAll(subcategoriesNames);
          // This spinner is enabled only on this path; categories without subcategories leave it
          // cleared and disabled.
          subcategorySpinner.setEnabled(true);
        }

        @Override
        public void onFailure(Call<List<SubcategoryResponse>> call, Throwable t) {
          Log.e("DEBUG", t.toString());
          progressDialog.cancel();
        }
    });
  }

  // Get competitions
  public void getCompetitions(long parentId){
    // Empty adapters
    emptyCompetitionAdapter();

    ApiInterface apiService =
        ApiClient.getClient().create(ApiInterface.class);
    progressDialog = ProgressDialog.show(this, "","Cargando", true, true);

    // parentId is a category pk or a subcategory pk, depending on which listener called; both go
    // to the same endpoint.
    Call<List<CompetitionResponse>> call = apiService.getCompetitions(parentId);
    latestCall = call;
    call.enqueue(new Callback<List<CompetitionResponse>>() {
        @Override
        public void onResponse(Call<List<CompetitionResponse>> call, Response<List<CompetitionResponse>> response) {
          if (call != latestCall) return;
          if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
          }
          progressDialog.cancel();
          competitions = response.body();
          // Populate spinner with competition names
          List<String> competitionNames = new ArrayList<String>();
          competitionNames.add("Seleccione una competición...");
          for(int i=0; i<competitions.size(); i++) competitionNames.add(competitions.get(i).fields.name);
          competitionAdapter.addAll(competitionNames);
          // Enabling the spinner does not enable the select button; that waits for the user to
          // pick a non-placeholder entry.
          competitionSpinner.setEnabled(true);
        }

        @Override
        public void onFailure(Call<List<CompetitionResponse>> call, Throwable t) {
          Log.e("DEBUG", t.toString());
          progressDialog.cancel();
        }
    });
  }

  // Empty sport adapter
  public void emptySportAdapter(){
    // The model list and the adapter's names are cleared together so their one-entry offset stays
    // consistent, then the spinner is disabled until new data arrives.
    sports.clear();
    sportAdapter.clear();
    sportAdapter.notifyDataSetChanged();
    sportSpinner.setEnabled(false);
  }

  // Empty federation adapter
  public void emptyFederationAdapter(){
    federations.clear();
    federationAdapter.clear();
    federationAdapter.notifyDataSetChanged();
    federationSpinner.setEnabled(false);
  }

  // Empty category adapter
  public void emptyCategoryAdapter(){
    categories.clear();
    categoryAdapter.clear();
    categoryAdapter.notifyDataSetChanged();
    categorySpinner.setEnabled(false);
  }

  // Empty subcategory adapter
  public void emptySubcategoryAdapter(){
    subcategories.clear();
    subcategoryAdapter.clear();
    subcategoryAdapter.notifyDataSetChanged();
    subcategorySpinner.setEnabled(false);
  }

  // Empty competition adapter
  public void emptyCompetitionAdapter(){
    competitions.clear();
    competitionAdapter.clear();
    competitionAdapter.notifyDataSetChanged();
    competitionSpinner.setEnabled(false);
    // Every getX method calls this before its request, so any change higher up in the cascade also
    // leaves the select button off.
    selectButton.setEnabled(false);
  }

  // Select competition
  public void selectCompetition(View view){
    // Only the competition's pk is passed, as the "competitionId" extra; e.g. spinner position 2
    // sends competitions.get(1).pk.
    Intent intent = new Intent(this, CompetitionActivity.class);
    // Remove 1 from index because in the spinner there is a fake item "Seleccione una competicion..." beforehand
    intent.putExtra("competitionId", competitions.get(competitionSpinner.getSelectedItemPosition()-1).pk);
    startActivity(intent);
  }

}
