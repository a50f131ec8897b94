/*
 * Suggests referees in an AutoCompleteTextView by searching the server with whatever the user has
 * typed. Each edit that leaves the field non-empty calls getPossibleReferees. That method empties
 * the suggestion adapter, cancels the search held in searchCall and enqueues
 * ApiInterface.searchUsers with the current text. A successful response replaces users and loads
 * each user's fields.name into the adapter; failures are only logged.
 */
package es.beltelor.juegoenvalores.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.UserResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;
import es.beltelor.juegoenvalores.utils.CustomArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SetRefereeActivity extends BaseActivity {

    AutoCompleteTextView textView;
    /**
     * Built on an empty list; its contents are replaced on every search.
     */
    CustomArrayAdapter adapter;
    /**
     * The users from the latest response, in the same order as the names given to the adapter.
     */
    List<UserResponse> users = new ArrayList<>();
    /** The search still pending, cancelled when a newer one starts so that only its answer shows. */
    Call<List<UserResponse>> searchCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_referee);

        // crear el array adapter y asociarselo al autocomplete text
        adapter = new CustomArrayAdapter(this, R.layout.activity_set_referee, R.id.lbl_name, new ArrayList<String>());
        textView = findViewById(R.id.refereeAutoCompleteTextView);
        textView.setAdapter(adapter);

        // onTextChanged fires on every edit, so typing "ana" starts searches for "a", "an" and
        // "ana", each cancelling the one before.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // user typed: start the api call
                if (!TextUtils.isEmpty(cs)) {
                    getPossibleReferees();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field starts no search, so the last suggestions stay in the
                // adapter.
                if (TextUtils.isEmpty(s)) {
                    // no text
                }
            }
        });
    }

    protected void getPossibleReferees() {
        // Cleared right away, before the request, so suggestions from an earlier query disappear
        // while the new one runs.
        users.clear();

        // borramos también la lista que se muestra
        adapter.clear();
        adapter.notifyDataSetChanged();

        final ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        if (searchCall != null) searchCall.cancel();
        // The query is read from the view when the call is built, which at this point equals the
        // text passed to onTextChanged.
        Call<List<UserResponse>> call = apiService.searchUsers(textView.getText().toString());
        searchCall = call;
        call.enqueue(new Callback<List<UserResponse>>() {
            @Override
            public void onResponse(Call<List<UserResponse>> call, Response<List<UserResponse>> response) {
                // A response without a body is wrapped in HttpException and handled as a failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                users = response.body();

                List<String> texts = new ArrayList<>();

                for (int i = 0; i < users.size(); i++) {
                    texts.add(users.get(i).fields.name);
                }

                // Only names reach the adapter; the loop keeps the order of users, so index i in
                // the names matches index i in users.
                adapter.addAll(texts);
            }

            // Nothing is shown to the user, so failed and cancelled searches pass silently apart
            // from the log line.
            @Override
            public void onFailure(Call<List<UserResponse>> call, Throwable t) {
                // Log error here since request failed
                Log.e("DEBUG", t.toString());
            }
        });
    }
}
