/*
 * Supplies a fixed set of eight device icons to a spinner. The count comes from the images table,
 * not from adapter items. Both the closed view and each drop-down row are built by createImageView
 * from the drawable at the same position.
 */
package com.proyecto.avansis.miwifimovistar.conexiones.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.proyecto.avansis.miwifimovistar.R;

//Adapter that shows the device images in a spinner
public class DeviceImageAdapter extends ArrayAdapter<String> {

	//Variables
	private Context context;
    private static int[] images = { R.drawable.pc90x90, 
                                    R.drawable.router90x90,
                                    R.drawable.movil90x90,
                                    R.drawable.impresora90x90,
                                    R.drawable.tablet_sinfondo90x90,
                                    R.drawable.iconotv90,
                                    R.drawable.iconojuegos90,
                                    R.drawable.iconoportatil90};

	//Builder
    public DeviceImageAdapter(Context context) {
        super(context, android.R.layout.select_dialog_item);
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       return createImageView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createImageView(position, convertView, parent);
    }

    /**
     * Builds a new ImageView on every call and ignores convertView, so position must lie between 0
     * and 7. Alpha 255 makes the drawable fully opaque, and the padding is 10 pixels on each side.
     */
    public View createImageView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(images[position]));
        imageView.getDrawable().setAlpha(255);
        imageView.setPadding(10, 10, 10, 10);
        return imageView;
    }
}
