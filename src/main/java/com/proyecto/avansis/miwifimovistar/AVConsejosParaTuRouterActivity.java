package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.hito2.TutorialActivity;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;

public class AVConsejosParaTuRouterActivity extends FragmentActivity {

	private boolean homeEnabled = true;

	/**
	 * This is static, but onCreate replaces it every time, so a new instance drops the entries of
	 * the previous one. Keys are drawable ids as strings, and sizes are counted in kilobytes.
	 */
	private static LruCache<String, Bitmap> bitmapCache;

	private CharSequence[] titles;
	private int[] level1Icons;
	private CharSequence [][] optionTexts;
	private int[][] level2Icons;
	private SharedPreferences prefs;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	// Métodos para el cálculo de escalado
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Encuentro el tamaño de la imagen
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The result is always a power of two, and 1 when the image already fits. For example,
		// with a 1000x800 image and a 200x200 request, the halves are 500x400. 400/2 = 200 is not
		// above 200, so the loop stops at 2 and the decode gives 500x400.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				// Doubling stops before either halved side would drop to the requested size or
				// below, so the decoded bitmap is never smaller than requested.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {

		// Primero el tamaño de la imagen
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels. It must be
		// reset to false before the second decode, or no bitmap is returned.
		options.inJustDecodeBounds = true;		
		BitmapFactory.decodeResource(res, resId, options);

		// El ratio de escalado
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;		
		return BitmapFactory.decodeResource(res, resId, options);
	}

	// Creamos el contenido de array options
	private void initMenuData() {

		// Cargamos los títulos del array resources
		this.titles = getResources().getTextArray(R.array.consejos_menu);

		// Cargamos las imágenes del nivel 1
		this.level1Icons = new int[] {
				R.drawable.consejos_0, R.drawable.consejos_1,
				R.drawable.consejos_2, R.drawable.consejos_3
		};

		// Cargamos las imágenes e información del nivel 2
		String tmpModel = prefs.getString("modelo", "");
		// Matching is case-insensitive and by substring. An unset model falls to the else branch.
		// In both branches optionTexts and level2Icons hold four rows in the same order as titles
		// and level1Icons, and a row's icons are indexed by item position.
		if(tmpModel.toLowerCase().contains("hgu")){
			this.optionTexts = new CharSequence[][] {
					this.getResources().getTextArray(R.array.consejos_velocidad_plus),
					this.getResources().getTextArray(R.array.consejos_cobertura_plus),
					this.getResources().getTextArray(R.array.consejos_interferencias_plus),
					this.getResources().getTextArray(R.array.consejos_conexion)
			};
			// A 0 entry means the item has no image, and its image container is hidden. Icon rows
			// may be shorter than the matching text array; missing positions count as 0.
			this.level2Icons = new int[][]{
					{R.drawable.consejos_4, 0, 0, R.drawable.consejos_5, R.drawable.consejos_6, 0},
					{0, R.drawable.consejos_7, R.drawable.consejos_10, 0},
					{0, 0, R.drawable.consejos_11, R.drawable.consejos_12},
					{0, R.drawable.consejos_13, 0}
			};
		} else{
			this.optionTexts = new CharSequence[][] { 
					this.getResources().getTextArray(R.array.consejos_velocidad),
					this.getResources().getTextArray(R.array.consejos_cobertura),
					this.getResources().getTextArray(R.array.consejos_interferencias),
					this.getResources().getTextArray(R.array.consejos_conexion)
			};
			this.level2Icons = new int[][] { 
					{R.drawable.consejos_4, 0, R.drawable.consejos_5, R.drawable.consejos_6, 0, 0},
					{0, R.drawable.consejos_8, R.drawable.consejos_9, R.drawable.consejos_10, 0},
					{0, R.drawable.consejos_11, R.drawable.consejos_12, 0},
					{0, R.drawable.consejos_13, 0}
			};
		}
	}

	// Obtiene la imagen de la caché
	public Bitmap getBitmapFromCache(String id) {	
		return bitmapCache.get(id);
	}

	// Actualizamos el título con el array title
	protected void updateTitle() {

		CharSequence title = null;

		switch (getLevel()) {
		case 1:
			int opt = getSelectedOption();
			// Level 1 only comes from extras, so the option is read from the same bundle.
			title = this.titles[opt];
			break;			
		case 0:
			title = this.getResources().getString(R.string.activity_consejos_para_tu_router);
			break;			
		// Other levels leave the title null.
		default:
			break;
		}

		setTitle(title);
	}

	public void addBitmapToCache(String id, Bitmap bm) {
		// An existing entry is never replaced.
		if (getBitmapFromCache(id) == null)
			bitmapCache.put(id, bm);
	}

	protected Integer getLevel() {

		// Define el nivel a mostrar
		Integer level = 0;

		// Segun el parametro de entrada
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// getInt yields 0 for a missing key, so extras without "extra_nivel" still show level
			// 0.
			level = bundle.getInt("extra_nivel");
		}

		return level;
	}

	protected Integer getSelectedOption() {

		// Define la opción seleccionada
		Integer option = -1;

		// Según el parametro de entrada
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A missing key gives 0. -1 is kept only when there are no extras at all, which
			// happens only at level 0, where the option is unused.
			option = bundle.getInt("extra_seleccion_opcion");

		}

		return option;
	}

	// Adaptador que genera la vista
	private class MenuAdapter extends BaseAdapter {

		// Variables		
		private final LayoutInflater inflater;
		private int level = 1;
		private int option;
		public View[] views;

		// Recibe el contexto padre (Activity)
		public MenuAdapter(Context context, int level, int option) {

			// Obtiene ayudante para crear componentes basados en XML
			this.inflater = LayoutInflater.from(context);
			this.level = level;
			this.option = option;

			// Segun el nivel incializamos los objetos view
			if (this.level == 0) {
				this.views = new View[titles.length];
			} else {
				this.views = new View[optionTexts[this.option].length];
			}
		}

		public int getCount() {

			// Inicializo la cuenta
			int n = 0;

			// Segun el nivel cantidad de elementos en el nivel
			switch (this.level) {
			case 0:
				n = titles.length;
				break;
			case 1:
				n = optionTexts[this.option].length;
				break;
			}

			return n;
		};

		public Object getItem(int pos) {

			// Inicializo el objeto
			Object o = -1;

			// Segun el nivel cantidad de elementos en el nivel
			if (this.level == 0)
				o = titles[pos];
			else
				o = optionTexts[this.option][pos];

			return o;
		};

		public long getItemId(int pos) {
			return pos;
		};

		// Crea la vista utilizando el caché
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Incializamos un objeto vista
			CharSequence t = null;
			// convertView is ignored. Each position keeps its own inflated row in views, because a
			// row whose image container was set to GONE is never made visible again. Sharing a
			// view between positions would carry that hidden state over.
			View v = this.views[position];

			// Si la vista es nula
			if (v == null) {

				// Segun el nivel puedo cambiar la combinación de texto-imagen
				switch (this.level) {
				case 0:
					v = this.inflater.inflate(R.layout.fila_consejos_nivel1, null);
					break;
				case 1:
					v = this.inflater.inflate(R.layout.fila_consejos_nivel2, null);
					break;
				}
				this.views[position] = v;
			}

			// Capturo los elementos de la vista
			ImageView i = (ImageView) v.findViewById(R.id.imageView_fila);
			TextView tv = (TextView) v.findViewById(R.id.textView_fila);

			// Segun el nivel cargo el texto
			switch (this.level) {
			case 0:
				t = titles[position];
				break;
			case 1:
				t = optionTexts[this.option][position];
				break;
			}

			// Establezco el texto en la vista
			tv.setText(t);

			// Agrega la posibilidad de abrir enlaces dentro del TextView
			tv.setLinksClickable(true);
			tv.setClickable(true);
			// On level 0 this listener is overwritten below by the one that opens level 2. The
			// tracked event depends on which phrase the row text contains, and it sends nothing
			// when neither matches.
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView textView=(TextView)v;
					// comprobamos si el texto pulsado contiene "Extra Wifi Plus", y segun el caso contamos
					// un evento u otro.
					if(textView.getText().toString().contains("Extra Wifi Plus")){
						StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).sendEvent("43");
					}else if(textView.getText().toString().contains("Adaptador Inalámbrico de Altas Prestaciones")){
						StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).sendEvent("44");
					}

				}
			});

			// Habilita los enlaces
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			// Cargamos la iamgen en el imageView.
			try {

				// Selecciona un id de recurso segun la opción del item
				int id = 0;
				// Any exception in this block is swallowed by the catch below. The row then keeps
				// its text but may lack an image and, on level 1, the tap-to-enlarge listener.
				switch (this.level) {
				case 0:
					id = level1Icons[position];
					break;
				case 1:
					// This guards the icon rows that are shorter than their text arrays; id stays
					// 0 for positions past the end.
					if (position < level2Icons[option].length)
						id = level2Icons[option][position];
					break;
				}

				// La caga de nivel 2 incluye imagen de tamaño variable
				if (this.level == 1 && id == 0) {
					((RelativeLayout) i.getParent()).setVisibility(View.GONE);
				}

				// Nombre del bitmap
				final String imageKey = String.valueOf(id);

				// Buscamos en la caché
				final Bitmap bitmapCache = getBitmapFromCache(imageKey);

				// Carga el bitmap desde el caché o desde el ID
				if (bitmapCache != null) {
					i.setImageBitmap(bitmapCache);
				} else {
					// Crea una nueva imagen
					Bitmap bm = decodeSampledBitmap(getResources(), id, 200, 200);
					// The key is the resource id, so a drawable used by several rows is decoded
					// once.
					addBitmapToCache(imageKey, bm);
					i.setImageBitmap(bm);
				}

				// En el nivel 1 agregamos el listener al pulsar en la imagen
				if (this.level == 1) {
					i.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

							View content = getLayoutInflater().inflate(R.layout.activity_image, null);
							((ImageView)content.findViewById(R.id.imageView1)).setImageDrawable(i.getDrawable());
							AlertDialog dialog = new AlertDialog.Builder(AVConsejosParaTuRouterActivity.this).create();
							dialog.setView(content);
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					});
				}
			} catch (Exception e) {
				// do nothing
			}

			// Si el nivel es cero agregamos el listener en la fila.
			if (this.level == 0) {

				// Agrega la interfaz para el listener al apretar en la celda (RowLayout)
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Abre el nivel 2 con la posición seleccionada
						if (level  == 0) {
							StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

							// This opens a new instance of this activity as level 1, with the
							// tapped row as the selected option. The back button then returns here
							// through the default handling.
							Intent intent = new Intent(parent.getContext(), AVConsejosParaTuRouterActivity.class);
							intent.putExtra("extra_nivel", 1);
							intent.putExtra("extra_seleccion_opcion", position);

							startActivity(intent);
						}
					}
				});

				// Agrega la interfaz para el listener al apretar en la celda (TextView)
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (level == 0) {

							StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

							Intent intent = new Intent(parent.getContext(), AVConsejosParaTuRouterActivity.class);
							intent.putExtra("extra_nivel", 1);
							intent.putExtra("extra_seleccion_opcion", position);

							startActivity(intent);

						}
					}
				});
			}	

			return v;
		}
	}

	// Adaptador y lista principal
	private MenuAdapter adapter;
	private ListView mainList;

	// Notifica las pulsaciones de teclas
	@Override
	public boolean dispatchKeyEvent(KeyEvent inputEvent) {
		com.garsavio.android.AutomationHost.dispatchKeyEvent(inputEvent);
		return super.dispatchKeyEvent(inputEvent);
	}

	// Gestiona el botón atrás
	@Override
	public void onBackPressed() {

		StatsTracker.getInstance(this).countClick();
		// No extras means this is the top-level screen. A level 1 instance falls back to the
		// default back handling instead.
		if(getIntent().getExtras() == null){
			if(drawerList.isShown()){
				drawerLayout.closeDrawers();
			}else{
				StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).sendEvent("48");
				
				Intent intent = new Intent(AVConsejosParaTuRouterActivity.this, MainActivity.class);
				intent.putExtra("show_popup_to_connect_wifi_5ghz",false);
				intent.putExtra("norecargar",true);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}else{
			super.onBackPressed();
		}
	}

	// Crea la vista
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consejos_router);

		// Almacenamos en memoria el máximo nivel de cantidad de memoria para caché
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Utilizo un octavo de la memoria disponible
		final int cacheSize = maxMemory / 8;

		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};

		// Inicializo las vistas generales que facilitan el scroll por las opciones
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		// Agrego el divisor y borde inferior
		ColorDrawable sage = new ColorDrawable(this.getResources().getColor(R.color.colorDivider));
		drawerList.setDivider(sage);
		drawerList.setDividerHeight(1);

		// Agregamos el pie de drawer
		View header = getLayoutInflater().inflate(R.layout.drawer_list_item_footer, null, true);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

				String versionText = "";
				try {					
					versionText = getResources().getString(R.string.about_label1)
					+ " "
					+ getPackageManager().getPackageInfo(getPackageName(),0).versionName;

					versionText += "\nFirmware del router "+prefs.getString("firmware", "");

				} catch (PackageManager.NameNotFoundException e) {
					// This replaces the whole text, firmware line included.
					versionText = getResources().getString(R.string.about_label2);
				}

				MovistarDialog dialog = new MovistarDialog(AVConsejosParaTuRouterActivity.this,
						getResources().getString(R.string.about_title),
						versionText,
						false, true);

				final MovistarDialog aboutDialog = dialog;
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getResources().getString(R.string.about_button1),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

						aboutDialog.dismiss();

						// Because of the shifted amper list, index 1 there and index 2 otherwise
						// mark this screen in the drawer.
						if(prefs.getString("modelo", "").equals("amper")){
							drawerList.setItemChecked(1, true);
						}else{
							drawerList.setItemChecked(2, true);
						}
					}
				});
				dialog.show();
			}
		});
		drawerList.addFooterView(header);

		// Establecemos el listener y sus respectivos controles
		drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

				// The amper drawer array lacks one entry of the full list, so its positions 1 to 4
				// are shifted by one to reuse the same cases. For example, an amper tap on row 3
				// runs case 4. Position 2 is this screen and has no case, so tapping it only
				// closes the drawer.
				if(prefs.getString("modelo", "").equals("amper")){
					switch(position){
					case 1:
						position=2;
						break;
					case 2:
						position=3;
						break;
					case 3:
						position=4;
						break;
					case 4:
						position=5;
						break;
					}
				}

				switch(position){
				case 0:
					Intent intent = new Intent(AVConsejosParaTuRouterActivity.this, MainActivity.class);
					intent.putExtra("show_popup_to_connect_wifi_5ghz",false);
					intent.putExtra("norecargar",true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
					break;
				case 1:
					String tmpModel = prefs.getString("modelo", "");
					if(tmpModel.toLowerCase().contains("amper")){
						Toast.makeText(AVConsejosParaTuRouterActivity.this, "La funcionalidad no está disponible para este router.", Toast.LENGTH_LONG).show();
					}else{
						if(homeEnabled){
							Intent intent2 = new Intent(AVConsejosParaTuRouterActivity.this, AVEquiposHogarActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent2);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							finish();
						}
					}
					break;
				case 3:
					StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).sendEvent("45");
					
					Intent share = new Intent(AVConsejosParaTuRouterActivity.this,AVSeleccionaComparteTuRedActivity.class);
					share.putExtra("test_connection", false);
					share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(share);
					break;
				case 4:
					if(prefs.getString("modelo", "").equals("amper")){
						drawerList.setItemChecked(1, true);
					}else{
						drawerList.setItemChecked(2, true);
					}
					getWindow().setWindowAnimations(0);
					Intent inttuto = new Intent(AVConsejosParaTuRouterActivity.this, TutorialActivity.class);
					inttuto.putExtra("from_welcome", false);
					startActivity(inttuto);
					break;
				case 5:
					String msg2 = "No Disponible";
					try {
						msg2 = "Versión " + getPackageManager().getPackageInfo(getPackageName(),0).versionName;
					} catch (PackageManager.NameNotFoundException e) {}

					MovistarDialog dialog2 = new MovistarDialog(AVConsejosParaTuRouterActivity.this,
							"Mi Wifi", msg2, false, true);

					final MovistarDialog dia = dialog2;
					dialog2.setButton(DialogInterface.BUTTON_POSITIVE,
							"OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();
							dia.dismiss();
							if(prefs.getString("modelo", "").equals("amper")){
								drawerList.setItemChecked(1, true);
							}else{
								drawerList.setItemChecked(2, true);
							}
						}
					});
					dialog2.show();
					break;
				}
				// The drawer is closed half a second later for every item, including ones that
				// already started another screen or finished this one.
				drawerLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawers();
					}
				}, 500);
			}

		});

		// Creamos el toggle del drawer
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.btn_ok, R.string.btn_ok) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				StatsTracker.getInstance(AVConsejosParaTuRouterActivity.this).countClick();

				invalidateOptionsMenu();
			}
		};

		// Habilitamos el botón de navegación hacia arriba
		getActionBar().setDisplayHomeAsUpEnabled(true);	

		// Mostramos el título
		getActionBar().setDisplayShowTitleEnabled(true);

		// En el nivel 2 se oculta el indicador del drawer
		if(getIntent().getExtras() != null && getIntent().getExtras().getInt("extra_nivel") == 1){

			// Level 1 shows the up arrow instead of the drawer icon.
			drawerToggle.setDrawerIndicatorEnabled(false);
			StatsTracker.getInstance(this).sendEvent("42");

		}else{

			StatsTracker.getInstance(this).sendEvent("41");
			drawerToggle.setDrawerIndicatorEnabled(true);
		}

		// prefs is only assigned further down in onCreate. This runnable still sees it because
		// post defers it until after onCreate has returned. Moving the assignment below the
		// runnable's execution point would make it throw.
		drawerLayout.post(new Runnable() {

			@Override
			public void run() {
				drawerToggle.syncState();

				if(prefs.getString("modelo", "").equals("amper")){
					drawerList.setItemChecked(1, true);
				}else{
					drawerList.setItemChecked(2, true);
				}
			}
		});

		// Asignamos el listener del drawer
		drawerLayout.setDrawerListener(drawerToggle);

		// This must run before initMenuData and before the posted runnable above, since both read
		// the "modelo" preference through this field.
		this.prefs = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);

		// Segun el modelo del router habilitamos el menu
		if(!prefs.getString("modelo", "").equals("amper")){

			drawerList.setAdapter(new ArrayAdapter<String>(this,
					R.layout.drawer_list_item, getResources()
					.getStringArray(R.array.drawer_list)));
		}else{

			drawerList.setAdapter(new ArrayAdapter<String>(this,
					R.layout.drawer_list_item, getResources()
					.getStringArray(R.array.drawer_list_amper)));
		}

		// Cargar datos
		this.initMenuData();

		// Generar a partir del adaptador
		this.mainList = (ListView) findViewById(R.id.listview);

		// Establezco el divisor (se agrego el espaciado entre imagenes)
		mainList.setDivider(this.getResources().getDrawable(R.color.transparent));
		mainList.setDividerHeight(20);

		// Pongo el nivel
		this.updateTitle();
		this.adapter = new MenuAdapter(this, this.getLevel(), this.getSelectedOption());
		mainList.setAdapter(this.adapter);
	}

	// Método para gestionar el botón de la barra de navegación cuando se pulsa
	@Override 
	public boolean onOptionsItemSelected (final MenuItem item){

		boolean returnvalue = true;

		// While the drawer indicator is enabled the toggle consumes home taps. On level 1 it is
		// disabled, so home acts as back.
		if (!drawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			default:
				returnvalue = super.onOptionsItemSelected(item);
				break;
			}
		}

		return returnvalue;
	}

	@Override 
	public void onPause(){			
		super.onPause();
		com.garsavio.android.AutomationHost.pauseActivity(this);

	}	

	@Override
	public void onResume(){
		super.onResume();	
		com.garsavio.android.AutomationHost.startActivityTracking(this);
	}	

	@Override
	protected void onStart(){
		super.onStart();

	}

}
