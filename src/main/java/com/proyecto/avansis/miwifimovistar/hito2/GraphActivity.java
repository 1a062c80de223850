/*
 * Hosts the Wi-Fi signal meter: inflates graph_main and puts a new DetectorFragment into its
 * container, replacing any fragment already there.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.proyecto.avansis.miwifimovistar.R;

public class GraphActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_main);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new DetectorFragment())
                .commit();
    }

}
