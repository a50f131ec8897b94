/*
 * Lets the user see a match's start time and cancel or resume that match on the server. onCreate
 * reads the match id, the start-time text and the cancelled flag from the launching intent, and
 * parses the text into the shared Calendar. It then builds a date picker whose choice opens a time
 * picker; both write into that Calendar, and the text field is redrawn from it. The cancel button
 * is wired once, by the cancelled flag, to cancelMatch or uncancelMatch. Each of these sends one
 * asynchronous request, shows a progress dialog held in a shared field, and closes the activity
 * when the server answers status OK.
 */
package es.beltelor.juegoenvalores.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import es.beltelor.juegoenvalores.R;
import es.beltelor.juegoenvalores.model.StatusResponse;
import es.beltelor.juegoenvalores.network.ApiClient;
import es.beltelor.juegoenvalores.network.ApiInterface;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ModifyMatchActivity extends Activity {
    Context context;
    Button cancelButton;
    EditText dateEditText;
    String dateString;
    /**
     * The one place that holds the edited date and time. Both pickers write into it, and
     * fillDateEditTexts formats it for display.
     */
    Calendar date;
    ProgressDialog progressDialog;
    /**
     * Boxed, but onCreate always fills it from getBooleanExtra, which returns false when the extra
     * is absent.
     */
    Boolean cancelled;

    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    long matchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_match);

        context = this;

        Intent intent=getIntent();
        // Falls back to 0 when the launcher sent no match id, and that 0 is what cancelMatch and
        // uncancelMatch would then send.
        matchId = intent.getLongExtra("matchId", 0);
        dateString = intent.getStringExtra("startDate");
        cancelled = intent.getBooleanExtra("cancelled", false);

        dateEditText = findViewById(R.id.dateEditText);
        // With no key listener the field cannot be typed into, so its text only changes through
        // fillDateEditTexts.
        dateEditText.setKeyListener(null);

        cancelButton = findViewById(R.id.cancelButton);

        // Starts as the current time. If the parse below throws, the exception is only printed and
        // this current time stays as the match date.
        date = Calendar.getInstance();
        // The pattern is day/month/year, then hours and minutes on a 24-hour clock, so "18:30"
        // means half past six in the evening. fillDateEditTexts uses the same pattern, so a parsed
        // value is shown back in the same form.
        final java.text.SimpleDateFormat defaultFormatter = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            date.setTime(defaultFormatter.parse(dateString));
            System.out.println(date);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        fillDateEditTexts();

        // The initial picker values are read from date after parsing, so the dialog opens on the
        // match day.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so month goes in unchanged
                // (March arrives as 2). Only the day fields change here; the time picker then asks
                // for hour and minute.
                date.set(year, month, dayOfMonth);
                showTimePickerDialog();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        // The final true argument shows the time picker in 24-hour mode, matching the HH in the
        // display pattern.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Sets the day fields to their current values and replaces hour and minute.
                // Seconds keep whatever they held before, which the display pattern does not show.
                date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                fillDateEditTexts();
            }
        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);

        // The label and action are chosen once, at creation. A successful call finishes the
        // activity, so the button is never switched afterwards.
        if (cancelled) {
            cancelButton.setText("Reanudar partido");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uncancelMatch();
                }
            });
        } else {
            cancelButton.setText("Cancelar partido");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelMatch();
                }
            });
        }
    }

    // Método que inicializa el editText con la fecha.
    public void fillDateEditTexts() {
        // Same pattern that onCreate parses, so the field shows minutes but never seconds.
        java.text.SimpleDateFormat dateFormatter = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
        dateEditText.setText(dateFormatter.format(date.getTime()));
    }

    // Método que muestra el picker de la fecha.
    public void showDatePickerDialog(View v) {
        // Takes a View parameter, which is the signature of an onClick handler named in a layout.
        datePickerDialog.show();
    }

    // Método que muestra el picker de la hora.
    public void showTimePickerDialog() {
        timePickerDialog.show();
    }

    public void cancelMatch() {
        // Each call builds a new service proxy from the client returned by ApiClient.getClient.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Indeterminate and cancelable, so the user can dismiss it while the request continues.
        // The field is overwritten on every request, and both callbacks close whichever dialog it
        // holds at that moment.
        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        Call<StatusResponse> call = apiService.cancelMatch(matchId);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, so the toasts and finish run there.
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.body() == null) {
                    // An empty body is routed through onFailure, so the error toast and the
                    // closing of the dialog happen in one place. HttpException carries the
                    // response's status code.
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                // body() is null when the HTTP status is not successful; that case went to
                // onFailure above, so the status check on the next line has an object to read.
                StatusResponse sr = response.body();
                // Only the exact text OK counts as success. Any other status shows the server's
                // error_message and keeps the screen open for another try.
                if(sr.status.equals("OK")) {
                    Toast.makeText(ModifyMatchActivity.this, "Partido cancelado correctamente", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ModifyMatchActivity.this, sr.error_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // Reached both for network errors and, through onResponse, for empty bodies, so
                // the user sees the same message in both cases.
                Toast.makeText(ModifyMatchActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        });
    }

    public void uncancelMatch() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        progressDialog = ProgressDialog.show(this, "", "Cargando", true, true);

        // Same flow as cancelMatch; only the endpoint and the success message differ.
        Call<StatusResponse> call = apiService.uncancelMatch(matchId);
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.cancel();
                StatusResponse sr = response.body();
                if(sr.status.equals("OK")) {
                    Toast.makeText(ModifyMatchActivity.this, "Partido reactivado correctamente", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ModifyMatchActivity.this, sr.error_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(ModifyMatchActivity.this, "Error accediendo a los datos del servidor. Compruebe su conexión a Internet y los permisos de red y vuelva a intentarlo", Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        });
    }

    // Método que sale de la actividad.
    public void saveDate(View view) {
        // Closes the screen with finish and returns to the previous activity.
        finish();
    }

}
