package es.beltelor.juegoenvalores.network;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import es.beltelor.juegoenvalores.JuegoEnValoresApp;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiClient
 * Cliente Retrofit con cookies persistentes
 */

public class ApiClient {

    /**
     * Built lazily once and reused. The check is not synchronized, so two first calls at once may
     * build two clients.
     */
    private static Retrofit retrofit = null;
    /**
     * Endpoint paths in ApiInterface are relative, so this base must keep its trailing slash. The
     * system property juegoenvalores.base_url points the app at another server.
     */
    public static final String BASE_URL = System.getProperty("juegoenvalores.base_url", "https://server.example/api/");

    public static Retrofit getClient() {
        if (retrofit == null) {
            // Cookies persist in shared preferences, so the session survives restarts. The app
            // context must exist before the first call.
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(JuegoEnValoresApp.getContext()));
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }
}
