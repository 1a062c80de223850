/*
 * Persists a list of strings in SharedPreferences as one string, joined and split with the
 * delimiter stored under com.example.delimiter (a comma when absent). saveList appends the
 * delimiter after every element, and loadList's split drops the trailing empty piece, so ["a","b"]
 * is saved as "a,b," and loads back as a and b.
 */
package com.proyecto.avansis.miwifimovistar.router;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferenceListStore {

    public static ArrayList<String> loadList(SharedPreferences pref, String preferenceTitle) {
        ArrayList<String> newList = new ArrayList<String>();
        final String listString = pref.getString(preferenceTitle, null);
        if (listString != null && !listString.isEmpty()) {
            // Square brackets are removed anywhere in the text, and the delimiter is used as a
            // regular expression; an element that contains the delimiter comes back as several
            // elements.
            newList.addAll(Arrays.asList(listString.replace("[", "").trim().replace("]", "").trim().split(pref.getString("com.example.delimiter", ","))));
        }

        return newList;

    }

    public static void saveList(SharedPreferences pref, String preferenceTitle, ArrayList<String> saveList) {

        // An empty list is stored as an empty string, which loadList returns as an empty list.
        String writeLine = "";

        String delimiter = pref.getString("com.example.delimiter", ",");
        for (String line: saveList) {
            writeLine = writeLine.concat(line + delimiter);
        }

        // save line in preferences

        SharedPreferences.Editor editor = pref.edit();

        editor.putString(preferenceTitle, writeLine);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
