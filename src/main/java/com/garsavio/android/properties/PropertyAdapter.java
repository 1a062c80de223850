/*
 * Maps one view to named properties; PropertyAdapters merges every registered adapter's result.
 */
package com.garsavio.android.properties;

import android.view.View;

import java.util.Properties;

public interface PropertyAdapter {
	Properties getProperties(View view);
}
