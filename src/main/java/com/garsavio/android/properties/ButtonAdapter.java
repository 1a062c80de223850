/*
 * Reports whether a Button is currently pressed as Pressed; any other view gets an empty set,
 * which adds nothing when PropertyAdapters merges the results.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.Button;

import java.util.Properties;

public class ButtonAdapter implements PropertyAdapter {
    @Override
    public Properties getProperties(View view) {
        Properties properties = new Properties();
        if(Button.class.isInstance(view)) {
            Button button = (Button)view;
            properties.put("Pressed", button.isPressed());
        }
        return properties;
    }

}
