/*
 * Reports a Switch's state as CheckState, which holds the switch's on label when it is checked and
 * its off label otherwise.
 */
package com.garsavio.android.properties;

import android.view.View;

import java.util.Properties;

public class SwitchAdapter implements PropertyAdapter {
    @Override
    public Properties getProperties(View view) {
        Properties result = new Properties();
        // Switch exists only from API level 14, so this check guards the class reference on older
        // devices.
        if(android.os.Build.VERSION.SDK_INT >= 14) {
            if(view instanceof android.widget.Switch) {
                android.widget.Switch swit = (android.widget.Switch)view;
                if(swit.isChecked()){
                    CharSequence textOn = swit.getTextOn();
                    // A null label is reported as an empty string.
                    result.put("CheckState", (textOn!=null)? swit.getTextOn():"");
                } else {
                    CharSequence textOff = swit.getTextOff();
                    result.put("CheckState",(textOff!=null)? swit.getTextOff():"");
                }
            }
        }
        return result;
    }
}
