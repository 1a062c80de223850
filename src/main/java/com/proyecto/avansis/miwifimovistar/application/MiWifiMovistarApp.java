/*
 * Application subclass whose startup only runs the framework's onCreate; it also holds an empty
 * private list of Dispositivo objects.
 */
package com.proyecto.avansis.miwifimovistar.application;

import android.app.Application;

import com.proyecto.avansis.miwifimovistar.conexiones.Model.Dispositivo;

import java.util.ArrayList;

public class MiWifiMovistarApp extends Application
{
    private ArrayList<Dispositivo> devices = new ArrayList<Dispositivo>();

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

}
