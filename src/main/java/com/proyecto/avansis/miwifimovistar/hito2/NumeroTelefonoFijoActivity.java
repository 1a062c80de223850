/*
 * Collects a 9-character landline number, saves it together with a router password value in the
 * "miWifiMovistar" preferences, and then tries to reach the router on a background thread. If
 * RouterClient is constructed without an exception, MainActivity opens; on any exception,
 * CodigoAccesoAppPrimeraVezActivity opens. Both get the extra "accesorouter" set to true, and this
 * activity finishes either way. If a number is already saved, onCreate connects at once without
 * waiting for input. Key events, pause and resume are also reported to AutomationHost.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.MainActivity;
import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.RouterUtils;
import com.garsavio.android.AutomationHost;

public class NumeroTelefonoFijoActivity extends FragmentActivity {
    private SharedPreferences prefs;

    /**
     * Only a length of exactly 9 is accepted; anything else puts an error on the field, which the
     * TextWatcher clears on the next edit. commit() writes synchronously, so the values are stored
     * before the connection attempt starts.
     */
    private void Accept() {
        EditText editText_TELEFONO = (EditText) findViewById(R.id.editText1);
        if (editText_TELEFONO.getText().length() != 9) {

            editText_TELEFONO.setError("Teléfono fijo incorrecto");
        } else {

            SharedPreferences.Editor editor = prefs.edit();
            // Replaces any earlier router password entry with RouterUtils.encryptDefault applied
            // to a fixed literal.
            editor.putString("password_router",
                    RouterUtils
                            .encryptDefault("1234"));
            editor.putString("phone_number", ((EditText) findViewById(R.id.editText1)).getText().toString());
            editor.commit();

            connectToRouter();
        }

    }

    /**
     * The dialog can be cancelled, but that does not stop the thread; it still navigates away once
     * RouterClient returns or throws.
     */
    private void connectToRouter() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Accediendo al router...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Only the outcome of construction matters: if the constructor
                            // returns, the success path runs, and any exception it throws goes to
                            // the catch.
                            @SuppressWarnings("unused")
                            RouterClient cliente = new RouterClient(
                                    NumeroTelefonoFijoActivity.this,
                                    14, null);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                            // startActivity and finish are called from the worker thread; only the
                            // dialog dismissal is posted to the UI thread.
                            Intent returnIntent = new Intent(
                                    NumeroTelefonoFijoActivity.this,
                                    MainActivity.class);
                            returnIntent.putExtra("accesorouter", true);
                            startActivity(returnIntent);
                            finish();
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // A failed dismissal is printed rather than crashing the UI
                                    // thread.
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Failure path: same extra, different destination.
                            Intent returnIntent = new Intent(
                                    NumeroTelefonoFijoActivity.this,
                                    CodigoAccesoAppPrimeraVezActivity.class);
                            returnIntent.putExtra("accesorouter", true);
                            startActivity(returnIntent);
                            finish();

                        }
                    }
                }).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every key event goes to AutomationHost first, then through normal dispatch, whose result
        // is returned unchanged.
        AutomationHost.dispatchKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {

        // Back, and the action-bar home button through onOptionsItemSelected, finishes this screen
        // and opens InicioActivity instead of returning to the previous one.
        this.finish();
        startActivity(new Intent(NumeroTelefonoFijoActivity.this,
                InicioActivity.class));

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numero_telefono_fijo);
        final TextView counter = (TextView) findViewById(R.id.counter);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.prefs = this.getSharedPreferences("miWifiMovistar",
                MODE_PRIVATE);

        // A saved number bypasses Accept's length check: the field is filled, the same preferences
        // are rewritten and the connection starts during onCreate, while the listeners below are
        // still attached.
        if (!prefs.getString("phone_number", "").equals("")) {
            ((EditText) findViewById(R.id.editText1)).setText(prefs.getString(
                    "phone_number", ""));

            final EditText editText_TELEFONO = (EditText) findViewById(R.id.editText1);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("password_router",
                    RouterUtils
                            .encryptDefault("1234"));
            editor.putString("phone_number", editText_TELEFONO.getText().toString());
            editor.commit();

            connectToRouter();

        }
        final EditText editText_TELEFONO = (EditText) findViewById(R.id.editText1);
        // Puts the cursor after any filled-in text.
        editText_TELEFONO.setSelection(editText_TELEFONO.getText().length());

        findViewById(R.id.aceptar).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        Accept();
                    }
                });

        editText_TELEFONO.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                editText_TELEFONO.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The counter shows n/9 only up to 9 characters; beyond that it keeps its last
                // text, e.g. 9/9 after a tenth character is typed.
                if (editText_TELEFONO.getText().length() <= 9)
                    counter.setText(Integer.toString(arg0.length()) + "/9");

            }
        });
        editText_TELEFONO.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE; returning false leaves the action unconsumed,
                // so default handling still runs.
                if (actionId == 6) {
                    Accept();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to AutomationHost after the base class has handled them.
        AutomationHost.pauseActivity(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        AutomationHost.startActivityTracking(this);

    }

}
