package com.proyecto.avansis.miwifimovistar.conexiones.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.R;

//Adapter to show RadioButtons with the security options of the Router
public class RouterSecurityAdapter extends ArrayAdapter<String>{
	
	/**
	 * Position drawn with the "on" radio background, starting at the first item. Setting it does
	 * not redraw anything; the list must be refreshed afterwards.
	 */
	private int selected = 0;
	
	//Builder
	public RouterSecurityAdapter(Context context, String[] items) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, items);
	}

	//Set item selected
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
       String item = getItem(position);
       
       // Check if an existing view is being reused, otherwise inflate the view
       if (convertView == null) {
    	   convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_router_information_item_security, parent, false);
       }
       
       
       //Depending if the option is selected or not, set the RadioButton
       if(position == selected) {
    	   LinearLayout radioParent = (LinearLayout) convertView.findViewById(R.id.RouterInformationItemSecurityLayout);
    	   View radio = radioParent.findViewById(R.id.radio);
    	   radio.setBackgroundResource(android.R.drawable.radiobutton_on_background);
       } else {
    	   LinearLayout radioParent = (LinearLayout) convertView.findViewById(R.id.RouterInformationItemSecurityLayout);
    	   View radio = radioParent.findViewById(R.id.radio);
    	   radio.setBackgroundResource(android.R.drawable.radiobutton_off_background);
       }

       // Lookup view for data population
       TextView tvName = (TextView) convertView.findViewById(R.id.RouterInformationItemSecurityTextView);
       // Populate the data into the template view using the data object
       tvName.setText(item);

       // Return the completed view to render on screen
       return convertView;
   }

}
