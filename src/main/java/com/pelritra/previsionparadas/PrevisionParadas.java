/*
 * Shows predicted bus arrivals in four tabs built in code: a list of stops, a map with markers,
 * the favourite stops and the stops along a chosen line. onStart hands the shared ListaParadas and
 * the handler to a new ProtocoloParadas thread. The handler's first case takes the stops and
 * lines, sorts the stops by distance from the last known position and fills ListaParadas with stop
 * codes before asking for predictions. Its second case redraws the three lists and the map markers
 * from ListaParadas, and the spinner rebuilds that list for one line. Favourite codes are read
 * from a private file in onCreate and written back in onStop.
 */
package com.pelritra.previsionparadas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelritra.parametros.Parametros;
import com.pelritra.utiles.Lineas;
import com.pelritra.utiles.Parada;
import com.pelritra.utiles.Paradas;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class PrevisionParadas extends MapActivity {
	 
	/**
	 * isDebugBuild compares the hashCode of each signing signature with this value to choose which
	 * key the MapView is built with.
	 */
	protected static final int DEBUG_SIGNATURE_HASH = 473729317;
	/**
	 * Null until isDebugBuild first runs; after that it caches the answer.
	 */
	Boolean _isDebugBuild;
	
    /**
     * Lets the anonymous classes (tab factories, dialogs, handler) reach this activity and its
     * fields.
     */
    PrevisionParadas myActivity;
    /**
     * Used only to schedule mUpdateTimeTask; the processor's messages arrive on the separate
     * handler field.
     */
    private Handler mHandler = new Handler();

	ArrayList<View> tabViews;
    TabHost tabHost;
    MapView mapView = null;
    Lineas lineas;
    Paradas paradas;
    /**
     * Spinner position of the selected line: 0 is "Ninguna" (no line), and n from 1 up means
     * lineas.items.get(n-1); position 3, for example, shows the line at index 2.
     */
    int lineaMostrada=0;
	/**
	 * ll, llp and llf are the single children of the stops, lines and favourites scroll views, and
	 * each is cleared and refilled on every redraw.
	 */
	LinearLayout ll, llp, llf;
	LinearLayout testll;
	ScrollView myLista;
	ScrollView myListaParadasEnLinea;
	ScrollView myListaFavoritos;
	LinearLayout myMainLayout;
	LinearLayout myLineasLayout;
	LinearLayout myFavoritosLayout;
	ArrayAdapter<String> adapterSelectorLinea;
	LineaBusOverlay lineaOverlay=null;
	Handler handler;
	/**
	 * Stop codes marked as favourites. Ticking a box appends a code, and unticking removes every
	 * copy of it.
	 */
	public Vector<String> paradasFavoritas;
	Location lastKnownLocation;	
	ParadasItemizedOverlay capaParadas;
	List<Overlay> mapOverlays;	      
	MyLocationOverlay myLocation;
    /**
     * The stops whose predictions are asked for. It is handed to the processor in onStart, and
     * each refresh refills it with codes before askParadas is called. The redraw methods then read
     * the Prediccion of its entries.
     */
    public ListaPrediccionesParadas ListaParadas;
	private ProtocoloParadas myProcesador;
    /**
     * Reposts itself 60 seconds ahead before asking, so the request repeats each minute until
     * removeCallbacks in onStart or onStop cancels it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            mHandler.postAtTime(this,
                    SystemClock.uptimeMillis() + 60000);
            myProcesador.askParadas();
        }
    };
    /**
     * Passes the spinner position straight to askPrevisionLinea, so position 0 means no line.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			askPrevisionLinea(pos);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	    
	/**
	 * Rebuilds llp for the selected line with one block per route point that carries a stop, in
	 * route order. Each block holds a favourite box, the name, the distance and the predictions
	 * found under that code in ListaParadas. With position 0 the list stays empty.
	 */
	public void rellenaPrevisionLinea() {
		llp.setOrientation(LinearLayout.VERTICAL);
		llp.removeAllViews();
    	DecimalFormat df = new DecimalFormat("00");
    	
    	if (lineaMostrada>=1) {
	    	// Route points whose parada is null add nothing to the list and are skipped.
	    	for(int i=0;i<lineas.items.get(lineaMostrada-1).Puntos.size();i++) {
	    		if (lineas.items.get(lineaMostrada-1).Puntos.get(i).parada!=null){
	        		LinearLayout parlay=new LinearLayout(this);
	        		parlay.setOrientation(LinearLayout.HORIZONTAL);
	        		
        			// The block comes back clickable, offering navigation to this stop.
        			LinearLayout infoParLay=CreateParadasOverlay(lineas.items.get(lineaMostrada-1).Puntos.get(i).parada.Codigo);

	    			CheckBox favButt = new CheckBox(this);
	    			favButt.setButtonDrawable(Parametros.resFavButton);
					favButt.setChecked(false);	    			
					final String currParada=lineas.items.get(lineaMostrada-1).Puntos.get(i).parada.Codigo; 
					
					// The box is set before its listener is attached, so the initial setChecked
					// does not add the stop to favourites a second time.
					for(int z=0;z<paradasFavoritas.size();z++) {
						if (paradasFavoritas.get(z).equals(currParada)) favButt.setChecked(true);
					}
				    favButt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				    	public String mParada = currParada;
						
						public void onCheckedChanged(CompoundButton buttonView,
				                boolean isChecked)  {
                        if (buttonView.isChecked()) { // Si lo voy a añadir a favoritos
                            paradasFavoritas.add(mParada);
                        } else { // si lo quito de favoritos
                            // Counting down keeps the indexes valid while removing. For example,
                            // [A,B,A] with A unticked: j=3 removes index 2, j=2 keeps B, j=1
                            // removes index 0, leaving [B].
                            for (int j = paradasFavoritas.size(); j > 0; j--) {
                                if (paradasFavoritas.get(j - 1).equals(mParada)) {
                                    paradasFavoritas.remove(j - 1);
                                }
                            }
                        }
	                   // Only the favourites tab is redrawn here; the boxes in the other tabs
	                   // follow on the next prediction update.
	                   rellenaFavoritos(); // Redibuja los favoritos
					}
				    });	
				
				    TextView tv = new TextView(this);
	    			PrediccionParada ppar=null;
	    			// Takes the first entry with this code; ppar stays null when the code is not
	    			// in ListaParadas, and then no prediction rows are drawn.
	    			for(int z=0;z<ListaParadas.size();z++) {
	    				if (ListaParadas.get(z).Codigo.equals(lineas.items.get(lineaMostrada-1).Puntos.get(i).parada.Codigo)) {
		    				ppar=ListaParadas.get(z); 
		    				break;
		    			}
	    			}
	    			tv.setText(lineas.items.get(lineaMostrada-1).Puntos.get(i).parada.Nombre);
	    			tv.setTextColor(Color.WHITE);
	    			LinearLayout.LayoutParams params = 
	    				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	    				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	    			parlay.addView(favButt);
	    			parlay.addView(tv, params);
    			
		    		TextView tv2 = new TextView(this);
		    			// Distances under 400 m are shown in whole metres and others in km with
		    			// one decimal. For example, 350.7 is truncated by the cast to "350m", and
		    			// 1234 becomes 1.234 and then "1.2Km".
		    			if (lineas.items.get(lineaMostrada-1).Puntos.get(i).parada.Distancia<400) {
		    				DecimalFormat f2 = new DecimalFormat("#");
		    				tv2.setText(f2.format((int)lineas.items.get(lineaMostrada-1).Puntos.get(i).parada.Distancia)+"m");
		    			} else {
		    				DecimalFormat f2 = new DecimalFormat("#0.0");
		    				tv2.setText(f2.format(lineas.items.get(lineaMostrada-1).Puntos.get(i).parada.Distancia/1000.0f)+"Km");	
		    			}
		    		parlay.addView(tv2);
	    			infoParLay.addView(parlay);
	    			
	    			if (ppar!=null) for(int z=0;z<ppar.Prediccion.size();z++) {
	    				LinearLayout lllin = new LinearLayout(this); 		
	    				lllin.setOrientation(LinearLayout.HORIZONTAL);
	    				LinearLayout.LayoutParams params1 = 
	    					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	    					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	    				TextView tv1 = new TextView(this);
	    				String lintmp = ppar.Prediccion.get(z).Linea;
	    				// A prediction for a line code missing from lineas gets no row.
	    				if (lineas.getLinea(lintmp)==null) continue;
	    				String codeLineTx="";
	    				if (Parametros.showLinecode) codeLineTx=lineas.getLinea(lintmp).Codigo+" ";
	    				tv1.setText("    "+codeLineTx+lineas.getLinea(lintmp).Nombre);
	    				// Rows for the line chosen in the spinner are highlighted, magenta for the
	    				// name and cyan for the time; rows for other lines keep the default
	    				// colour.
	    				if (ppar.Prediccion.get(z).Linea.equals(lineas.items.get(lineaMostrada-1).Codigo)) {
	    					tv1.setTextColor(Color.MAGENTA);
	    				}
	    				lllin.addView(tv1, params1);
	    				TextView tv3 = new TextView(this);
	    				// Two-digit hour and minute, so 9:05 shows as "09:05".
	    				tv3.setText(" "+df.format(ppar.Prediccion.get(z).Estimacion.get(Calendar.HOUR_OF_DAY))+":"+
						df.format(ppar.Prediccion.get(z).Estimacion.get(Calendar.MINUTE)));
	    				LinearLayout.LayoutParams params2 = 
	    					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	    					LinearLayout.LayoutParams.MATCH_PARENT, 0);
	    				if (ppar.Prediccion.get(z).Linea.equals(lineas.items.get(lineaMostrada-1).Codigo)) {
	    					tv3.setTextColor(Color.CYAN);
	    				}
	    				lllin.addView(tv3, params2);
	    				infoParLay.addView(lllin);
	    			}
	    			ImageView separador = new ImageView(this);
	    			separador.setImageResource(Parametros.resSeparador);
					infoParLay.addView(separador);
	    			llp.addView(infoParLay);
	    		}
	    	}
    	}
	}
		    				    
	/**
	 * Rebuilds ListaParadas for the chosen position, with the line's stops or the nearest stops,
	 * then the favourites, and asks the processor again. The views are refilled when the next
	 * prediction message arrives.
	 */
	public void askPrevisionLinea(int pos) {
		lineaMostrada=pos;
		// Cleared at once so the old line's rows vanish while the new predictions are pending.
		llp.removeAllViews();
		ListaParadas.clear();
		// Borrar mapa
		if (pos==0) {
			lineaOverlay.setLinea(null);
			// Until the stops arrive, the handler's first message fills the list and asks for it.
			if (paradas==null) return;
			// No line: the nearest stops again, as the handler listed them.
			for(int i=0;i<paradas.items.size() && i<20;i++) {
				PrediccionParada ppar = new PrediccionParada();
				ppar.Codigo=paradas.items.get(i).Codigo;
				ListaParadas.add(ppar);
			}
		} else {
			// pos-1 because position 0 of the spinner is "Ninguna".
			lineaOverlay.setLinea(lineas.items.get(pos-1));
			// Si es otra, volver a pedir
			for(int i=0;i<lineas.items.get(pos-1).Puntos.size();i++) {
				if (lineas.items.get(pos-1).Puntos.get(i).parada!=null) {
    				PrediccionParada ppar = new PrediccionParada();
    				ppar.Codigo=lineas.items.get(pos-1).Puntos.get(i).parada.Codigo;
    				ListaParadas.add(ppar); 
    			}
	    		}
		}
		// A favourite that is also on the line or among the nearest appears twice; the lookups in
		// the redraw methods stop at the first match.
		for(int i=0;i<paradasFavoritas.size();i++) {
			PrediccionParada ppar = new PrediccionParada();
			ppar.Codigo=paradasFavoritas.get(i);
			ListaParadas.add(ppar);
			}
		// Asked only after the list is complete, since the processor works on this shared list.
		myProcesador.askParadas();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/** Called when Activity started (1st load). */
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
		// Builds the whole interface in code. Favourites are loaded before any list is drawn, and
		// each scroll view wraps exactly one LinearLayout.
		super.onCreate(savedInstanceState);
		ProgressBar progressBar; 

    	myActivity=this;
        
    	myLista=new ScrollView(this);
    	myListaParadasEnLinea=new ScrollView(this);	
    	myListaFavoritos=new ScrollView(this);
    	ListaParadas=new ListaPrediccionesParadas();
    	paradasFavoritas=new Vector<String>();
    	// Replaces the empty Vector only if the file is read; otherwise the empty one stays.
    	LoadFavoritas();
   
    	ll=new LinearLayout(this);
    	llp=new LinearLayout(this);
    	llf=new LinearLayout(this);       		
    	myLista.addView(ll);
    	myListaParadasEnLinea.addView(llp);
    	myListaFavoritos.addView(llf);
    	myMainLayout = new LinearLayout(this);
    	myMainLayout.setOrientation(LinearLayout.VERTICAL);

        // One banner per tab, because a view can have only one parent; adView goes to the stops
        // tab, adView2 to the lines tab and adView3 to the favourites tab.
        AdView adView= new AdView(this);
        adView.setAdUnitId(Parametros.IdAdmob);
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(new AdRequest.Builder().build());
     
        AdView adView2= new AdView(this);
        adView2.setAdUnitId(Parametros.IdAdmob);
        adView2.setAdSize(AdSize.BANNER);
        adView2.loadAd(new AdRequest.Builder().build());
    	                
        AdView adView3= new AdView(this);
        adView3.setAdUnitId(Parametros.IdAdmob);
        adView3.setAdSize(AdSize.BANNER);
        adView3.loadAd(new AdRequest.Builder().build());

    	myMainLayout.addView(adView);
    	myMainLayout.addView(myLista);
    	
    	// TabHost.setup() looks up children with the ids android.R.id.tabs and
    	// android.R.id.tabcontent, so those ids are set and the views added before setup() is
    	// called.
    	tabHost = new TabHost(this,null);
    	TabWidget tabWidget = new TabWidget(this);
    	tabWidget.setId(android.R.id.tabs);
    	
    	FrameLayout fl = new FrameLayout(this);
    	fl.setId(android.R.id.tabcontent);
    	
    	LinearLayout tabContainer=new LinearLayout(this);
    	tabContainer.setOrientation(LinearLayout.VERTICAL);
    	tabContainer.addView(tabWidget);
    	tabContainer.addView(fl);
    	
    	tabHost.addView(tabContainer);
    	
        tabHost.setup();
      
        TabHost.TabSpec spec = tabHost.newTabSpec("miTab1");
        spec.setIndicator("Paradas", getResources().getDrawable(Parametros.resBusR));
           // The factories return layouts already built in this method rather than creating new
           // ones.
           spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
			return myActivity.myMainLayout;
    		}
   		});
        tabHost.addTab(spec);

        // SEGUNDA TAB = MAPAS
        spec = tabHost.newTabSpec("miTab2");
        spec.setIndicator("Mapa", getResources().getDrawable(Parametros.resMapsIcon));
        
    	// The key is chosen by the signing check in isDebugBuild.
    	if (!isDebugBuild(this)) mapView = new MapView(this, "YOUR_MAPS_API_KEY_RELEASE");
    	else  mapView = new MapView(this, "YOUR_MAPS_API_KEY_DEBUG");
        mapView.setBuiltInZoomControls(true);
        mapView.setClickable(true);
        // This is the map's live overlay list, so adding or removing entries changes what the map
        // draws.
        mapOverlays = mapView.getOverlays();
              
        myLocation=new MyLocationOverlay(this,mapView);
	    
	  	lineaOverlay=new LineaBusOverlay(null);

	  	mapOverlays.add(lineaOverlay);
	    mapOverlays.add(myLocation);
	  	
        myLocation.enableMyLocation();

	    Drawable drawable = this.getResources().getDrawable(Parametros.resBusR);
        // Created once and reused; it is put on the map only in the handler's second case, when it
        // has markers.
        capaParadas = new ParadasItemizedOverlay(drawable,this);
	  
        spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
			return mapView;
    	}
       });
    	  
        tabHost.addTab(spec);
        
        // TERCERA TAB = PARADAS FAVORITAS

        myFavoritosLayout = new LinearLayout(this);
    	myFavoritosLayout.setOrientation(LinearLayout.VERTICAL);
    	myFavoritosLayout.addView(adView3);
    	myFavoritosLayout.addView(myListaFavoritos);
    	
        spec = tabHost.newTabSpec("miTab3");
        spec.setIndicator("Favoritos", getResources().getDrawable(android.R.drawable.star_big_on));
           spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
			return myFavoritosLayout;
    		}
   		});
     
        tabHost.addTab(spec);
    	
//      CUARTA TAB = LINEAS
        myLineasLayout = new LinearLayout(this);
    	myLineasLayout.setOrientation(LinearLayout.VERTICAL);

    	// SELECTOR DE LINEAS
		Spinner spinner = new Spinner(this);
		
		adapterSelectorLinea = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item);
		adapterSelectorLinea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterSelectorLinea);
		
		// Fills position 0, matching the lineaMostrada convention; the handler clears the adapter
		// and adds it again once the lines arrive.
		adapterSelectorLinea.add("Ninguna");
    	myLineasLayout.addView(adView2);
		myLineasLayout.addView(spinner);
		
		myLineasLayout.addView(myListaParadasEnLinea);
        spec = tabHost.newTabSpec("miTab4");
        spec.setIndicator("Lineas");
        
        
        spec.setIndicator("Lineas", getResources().getDrawable(Parametros.resRouteButton));
           spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
				
				return myLineasLayout;
    		}
   		});
     
        tabHost.addTab(spec);
        
        // The app opens on the stops tab.
        tabHost.setCurrentTab(0);
        
        setContentView(tabHost);
		
	
		// Shown in ll until the first prediction message makes ActualizaParadas clear ll, or until
		// the no-location text replaces it.
		progressBar= new ProgressBar(this);
		ll.addView(progressBar);
	
		// RECOGER LA POSICION ACTUAL
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only cached fixes are read: network first, then GPS. No updates are requested, so
		// distances use this one position.
		lastKnownLocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if(lastKnownLocation==null) lastKnownLocation= locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		// With no fix at all, a fixed position from Parametros stands in, so the distance sort in
		// the handler can still run.
		if(lastKnownLocation==null) {
			ll.removeAllViews();
			TextView tv = new TextView(myActivity);
			tv.setText("Para usar esta aplicacion debe activar alguna sistema de ubicaci\u00f3n (redes inalambricas o GPS)");
			ll.addView(tv);
			lastKnownLocation= new Location("");
			lastKnownLocation.setLatitude(Parametros.TestLatitud);
			lastKnownLocation.setLongitude(Parametros.TestLongitud);
		}
	    
		// ***** CREO EL HANDLER ************
		
	    handler= new  Handler() {
	    	@Override
			public void handleMessage(Message msg) {
				
				// Messages with any other arg1 are ignored.
				switch(msg.arg1) {
					case 1: // Llegaron las paradas
						paradas=myProcesador.getParadas();
						lineas=myProcesador.getLineas();

						// LISTADO DE LINEAS EN SELECTOR
						// Every start reads the lines again, so the selector is refilled, not extended.
						adapterSelectorLinea.clear();
						adapterSelectorLinea.add("Ninguna");
						for(int i=0;i<lineas.items.size();i++) {
							adapterSelectorLinea.add(lineas.items.get(i).Codigo+" "+lineas.items.get(i).Nombre);
						}
						// Calcular distancia a cada parada, las ordeno y cojo las veinte primeras
						
						for(int i=0;i<paradas.items.size();i++) {
							// distanceTo gives metres, which the redraw methods format as m or Km.
							paradas.items.get(i).Distancia=lastKnownLocation.distanceTo(paradas.items.get(i).location);
						}
						
				         // Ascending distance, so the loop below and askPrevisionLinea take the
				         // nearest first.
				         Collections.sort(paradas.items,new Comparator<Parada>() {
				            @Override
				            public int compare(Parada o1, Parada o2) {
				                return Float.compare(o1.Distancia, o2.Distancia);
				            }
				        });
						
						
						// Takes min(size, 20) entries.
						for(int i=0;i<paradas.items.size() && i<20;i++) {
							PrediccionParada ppar = new PrediccionParada();
							ppar.Codigo=paradas.items.get(i).Codigo;
							ListaParadas.add(ppar);
						}
						for(int i=0;i<paradasFavoritas.size();i++) {
							PrediccionParada ppar = new PrediccionParada();
							ppar.Codigo=paradasFavoritas.get(i);
							ListaParadas.add(ppar);
						}
						// Reached only when there are no stops and no favourites.
						if (ListaParadas.size()==0) {
							ll.removeAllViews();
							TextView tv = new TextView(myActivity);
							tv.setText("No hay paradas a menos de 1 Km");
							ll.addView(tv);
						}
						myProcesador.askParadas();
						// Connected: from now on ask again every minute.
						mHandler.postAtTime(mUpdateTimeTask, SystemClock.uptimeMillis() + 60000);
					break;
					case 2: // Llegaron las estimaciones
						Log.v("MisMapas","Actualizacion de presentaci\u00f3n");
						// The stops tab, the line tab and the favourites tab are all redrawn from
						// the same ListaParadas.
						ActualizaParadas();
						rellenaPrevisionLinea();
						rellenaFavoritos();

						// Separates the prediction lines inside a marker's snippet.
						String eol = System.getProperty("line.separator");
						DecimalFormat df = new DecimalFormat("00");
						// Taken off the map before being cleared and put back only when it has
						// markers, so an empty layer never stays on the map.
						mapOverlays.remove(capaParadas);
						
						capaParadas.clear();

						for(int i=0;i<ListaParadas.size();i++) {
							// Stops without any prediction, or unknown to paradas, get no marker.
							if (ListaParadas.get(i).Prediccion.size()==0 || paradas.getParada(ListaParadas.get(i).Codigo)==null) continue;
							// GeoPoint takes microdegrees as ints: a latitude of 40.5, for
							// example, becomes 40500000.
							GeoPoint point = new GeoPoint(
								(int)(paradas.getParada(ListaParadas.get(i).Codigo).location.getLatitude()*1E6),
								(int)(paradas.getParada(ListaParadas.get(i).Codigo).location.getLongitude()*1E6));
				    		String cadenaPrevision="";

				    		// Builds one snippet line per prediction in the form "line HH:MM".
				    		for (int z=0; z<ListaParadas.get(i).Prediccion.size();z++) {
								cadenaPrevision=cadenaPrevision+ListaParadas.get(i).Prediccion.get(z).Linea +" "+
			    				df.format(ListaParadas.get(i).Prediccion.get(z).Estimacion.getTime().getHours())+
			    				":"+df.format(ListaParadas.get(i).Prediccion.get(z).Estimacion.getTime().getMinutes())+eol;

				    		}
				    		
							OverlayItem overlayitem = new OverlayItem(point, "Parada "+paradas.getParada(ListaParadas.get(i).Codigo).Nombre, cadenaPrevision);
							capaParadas.addOverlay(overlayitem);
						}
						
						if (capaParadas.size()>0) mapOverlays.add(capaParadas);
					break;
				}  
			}
	    };
           
    spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());      
	}
	
	@Override
	public void onStart()  {
		// Each start makes a new processor thread over the same ListaParadas and handler. Any
		// pending refresh is dropped, and the handler's first case schedules the next one.
		super.onStart();

		myProcesador=new ProtocoloParadas(this,ListaParadas, handler);
	    myProcesador.start();
	    
	    mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	public void onStop() {
		// Stops the location overlay, closes the processor's socket, saves favourites, interrupts
		// the thread and cancels the refresh.
		myLocation.disableMyLocation();
		try {
			// Shutting down and closing the socket makes a read or write blocked on it fail, so
			// the thread can leave its I/O.
			if (myProcesador.mySocket!=null) {
				myProcesador.mySocket.shutdownInput();
				myProcesador.mySocket.shutdownOutput();
				myProcesador.mySocket.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		SaveFavoritas();
		myProcesador.interrupt();
		
        // Cancelled so no refresh reaches a processor that has been stopped.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onStop();
	}
	
	// METODOS VARIOS 
	
	protected LinearLayout CreateParadasOverlay(String codParada){
		// Vertical container for one stop's rows. Clicking it offers to open a google.navigation
		// URI built from the stop's Lat and Lon, read from paradas at click time.
		LinearLayout infoParLay = new LinearLayout(this); 
		infoParLay.setOrientation(LinearLayout.VERTICAL);
		
			infoParLay.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					// Without that package installed, the click does nothing.
					if (isAppInstalled("com.google.android.apps.maps")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
						// The dialog closes only through its two buttons.
						builder.setMessage("\u00bfNavegar a parada?")
						       .setCancelable(false)
						       .setPositiveButton("Si", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
											myActivity.startActivity(
												new Intent(Intent.ACTION_VIEW,
												Uri.parse("google.navigation:ll="+paradas.getParada(codParada).Lat+","+paradas.getParada(codParada).Lon+"&mode=w")));
						                dialog.cancel();
						           }
						       })
						       .setNegativeButton("No", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
						
						
					}	
				}
			});
			
		return infoParLay;
	}

	
	/**
	 * Rebuilds ll from ListaParadas in its current order, so after a line is chosen this tab lists
	 * that line's stops rather than the nearest ones. Each row shows the code, the name, the
	 * distance and every prediction whose line is known.
	 */
	protected void ActualizaParadas() {
		// ACTUALIZO TABS DE PARADAS
    	DecimalFormat df = new DecimalFormat("00");
        ll.removeAllViews();
        ll.setOrientation(LinearLayout.VERTICAL);

        for(int i=0;i<ListaParadas.size();i++) {
        	// A code unknown to paradas, such as an old favourite, gets no row.
        	if (paradas.getParada(ListaParadas.get(i).Codigo)==null) continue;
        	LinearLayout infoParLay=CreateParadasOverlay(ListaParadas.get(i).Codigo);

    		LinearLayout parlay=new LinearLayout(this);
    		parlay.setOrientation(LinearLayout.HORIZONTAL);

    		CheckBox favButt = new CheckBox(this);
			favButt.setButtonDrawable(Parametros.resFavButton);
			favButt.setChecked(false);
			final String currParada=ListaParadas.get(i).Codigo;
			
			for(int j=0;j<paradasFavoritas.size();j++) {
				if (paradasFavoritas.get(j).equals(currParada)) favButt.setChecked(true);
			}

		    favButt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    	public String mParada = currParada; 
		    	
				public void onCheckedChanged(CompoundButton buttonView,
		                boolean isChecked) {  
                    if (buttonView.isChecked()) { // Si lo voy a añadir a favoritos
                        paradasFavoritas.add(mParada);
                    } else { // si lo quito de favoritos
                        for (int j = paradasFavoritas.size(); j > 0; j--) {
                            if (paradasFavoritas.get(j - 1).equals(mParada)) {
                                paradasFavoritas.remove(j - 1);
                            }
                        }
                    }
	                rellenaFavoritos(); // Redibuja los favoritos
				}
		    });
		    
			TextView tv = new TextView(this);
			tv.setText(ListaParadas.get(i).Codigo+" "+paradas.getParada(ListaParadas.get(i).Codigo).Nombre+" ");
			tv.setTextColor(Color.WHITE);
			parlay.addView(favButt);
			LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			parlay.addView(tv, params);
		
    		TextView tv2 = new TextView(this);
    			if (paradas.getParada(ListaParadas.get(i).Codigo).Distancia<400) {
    				DecimalFormat f2 = new DecimalFormat("#");
    				tv2.setText(f2.format((int)paradas.getParada(ListaParadas.get(i).Codigo).Distancia)+"m");
    			} else {
    				DecimalFormat f2 = new DecimalFormat("#0.0");
    				tv2.setText(f2.format(paradas.getParada(ListaParadas.get(i).Codigo).Distancia/1000.0f)+"Km");	
    			}
    		parlay.addView(tv2);
			infoParLay.addView(parlay);
			
			// Unlike the line tab, every prediction row here uses the same colours.
			for(int z=0;z<ListaParadas.get(i).Prediccion.size();z++) {
				LinearLayout lllin = new LinearLayout(this); 
				TextView tv1 = new TextView(this);
				String lintmp = ListaParadas.get(i).Prediccion.get(z).Linea;

				if (lineas.getLinea(lintmp)==null) continue;
				String codeLineTx="";
				if (Parametros.showLinecode) codeLineTx=lineas.getLinea(lintmp).Codigo+" ";
				tv1.setText("      "+codeLineTx+lineas.getLinea(lintmp).Nombre);
				LinearLayout.LayoutParams params1 =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
				tv1.setTextColor(Color.MAGENTA);
				lllin.addView(tv1, params1);
				
				TextView tv3 = new TextView(this);
				tv3.setTextColor(Color.CYAN);
				// Two-digit hour and minute read from the estimate's Date.
				tv3.setText(" "+df.format(ListaParadas.get(i).Prediccion.get(z).Estimacion.getTime().getHours())+":"+
					df.format(ListaParadas.get(i).Prediccion.get(z).Estimacion.getTime().getMinutes()));
				LinearLayout.LayoutParams params2 =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
				lllin.addView(tv3, params2);
				
				infoParLay.addView(lllin);
			}			
			ImageView separador = new ImageView(this);
			separador.setImageResource(Parametros.resSeparador);
			infoParLay.addView(separador);
			ll.addView(infoParLay);
   }
 }
	/**
	 * Required by MapActivity; false because no route is displayed in the MapActivity sense.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * Computes the answer once and caches it. It is set to false before the lookup, so a
	 * NameNotFoundException leaves it false.
	 */
	public Boolean isDebugBuild(Context context)
	{
	    if (_isDebugBuild == null)
	        {
	            try
	            {
	               _isDebugBuild = false;
	               PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
	               Signature[] sigs = pi.signatures;
	               // Any one matching signature is enough; the loop stops there.
	               for (int i = 0; i < sigs.length; i++)
	                  {
	                     if (sigs[i].hashCode() == DEBUG_SIGNATURE_HASH)
	                     {
	                     	Log.d("MisMapas","This is a debug build!");
	                        _isDebugBuild = true;
	                        break;
	                     } else {
	                    	 // Logs each signature hash that does not match.
	                    	 Log.d("MisMapas","HASH_CODE "+sigs[i].hashCode());
	                     }
	               }
	            }
	            catch (PackageManager.NameNotFoundException e)
	            {
	                e.printStackTrace();
	            }
	        }

	        return _isDebugBuild;
	    }
	
	/**
	 * Reads a serialized Vector<String> from the private file "Favoritas". On a first run the file
	 * is missing, and the IOException is caught, leaving the empty Vector from onCreate.
	 */
	public void LoadFavoritas() {
		try {
			FileInputStream is1 = openFileInput("Favoritas");
			ObjectInputStream oi = new ObjectInputStream(is1);
			paradasFavoritas = (Vector<String>)oi.readObject();
			oi.close();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
		
	/**
	 * Writes the whole Vector with Java serialization, the form that LoadFavoritas reads back.
	 */
	public void SaveFavoritas() {
		try {
			// The private file is overwritten on every save.
			FileOutputStream os = openFileOutput("Favoritas",MODE_PRIVATE);
			ObjectOutputStream oo = new ObjectOutputStream(os);
			oo.writeObject(paradasFavoritas);
			// Flushes the object stream's buffer into the file before the file stream is closed.
			oo.flush();
			os.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds llf with one block per favourite, in the order they were stored. A favourite whose
	 * code is unknown to paradas gets no block. It is called on every prediction update and after
	 * every box change.
	 */
	public void rellenaFavoritos() {
		llf.setOrientation(LinearLayout.VERTICAL);
		llf.removeAllViews();
    	DecimalFormat df = new DecimalFormat("00");
    	for(int i=0;i<paradasFavoritas.size();i++) {

    		LinearLayout parlay=new LinearLayout(this);
    		parlay.setOrientation(LinearLayout.HORIZONTAL);
    		
			LinearLayout infoParLay=CreateParadasOverlay(paradasFavoritas.get(i));

			CheckBox favButt = new CheckBox(this);
			favButt.setButtonDrawable(Parametros.resFavButton);
			// Set before the listener is attached, so drawing the row does not add the favourite
			// again.
			favButt.setChecked(true);
			final String currParada=paradasFavoritas.get(i); 
		    favButt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    	public String mParada = currParada;
				
				public void onCheckedChanged(CompoundButton buttonView,
		                boolean isChecked) {    
                    // Unticking here removes the code, and the redraw below removes the row
                    // holding this box.
                    if (buttonView.isChecked()) { // Si lo voy a añadir a favoritos
                        paradasFavoritas.add(mParada);
                    } else { // si lo quito de favoritos
                        for (int j = paradasFavoritas.size(); j > 0; j--) {
                            if (paradasFavoritas.get(j - 1).equals(mParada)) {
                                paradasFavoritas.remove(j - 1);
                            }
                        }
                    }
					rellenaFavoritos(); // Redibuja los favoritos
				}
		    });
		
		    TextView tv = new TextView(this);
			PrediccionParada ppar=null;
			for(int z=0;z<ListaParadas.size();z++) {
				if (ListaParadas.get(z).Codigo.equals(paradasFavoritas.get(i))) {
    				ppar=ListaParadas.get(z); 
    				break;
    			}
			}
			// Only a code known to paradas gets a row, since the name and distance come from its
			// Parada.
			Parada mypar=paradas.getParada(paradasFavoritas.get(i)); 
			if (mypar!=null) {
				tv.setText(mypar.Nombre);
				tv.setTextColor(Color.WHITE);
				LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				parlay.addView(favButt);
				parlay.addView(tv, params);
							
	    		TextView tv2 = new TextView(this);
	    			if (mypar.Distancia<400) {
	    				DecimalFormat f2 = new DecimalFormat("#");
	    				tv2.setText(f2.format((int)mypar.Distancia)+"m");
	    			} else {
	    				DecimalFormat f2 = new DecimalFormat("#0.0");
	    				tv2.setText(f2.format(mypar.Distancia/1000.0f)+"Km");	
	    			}
	    		parlay.addView(tv2);
				infoParLay.addView(parlay);
			
    			if (ppar!=null) for(int z=0;z<ppar.Prediccion.size();z++) {
	       			LinearLayout lllin = new LinearLayout(this); 		
	       			lllin.setOrientation(LinearLayout.HORIZONTAL);
	       			LinearLayout.LayoutParams params1 = 
	       				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	       				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	       			TextView tv1 = new TextView(this);
	       			String lintmp = ppar.Prediccion.get(z).Linea;
	       			if (lineas.getLinea(lintmp)==null) continue;
	       			String codeLineTx="";
	  				if (Parametros.showLinecode) codeLineTx=lineas.getLinea(lintmp).Codigo+" ";
	       			tv1.setText("     "+codeLineTx+lineas.getLinea(lintmp).Nombre);
	       			tv1.setTextColor(Color.MAGENTA);
	       			lllin.addView(tv1, params1);
	
	       			TextView tv3 = new TextView(this); 
	       			tv3.setTextColor(Color.CYAN);
	       			tv3.setText(" "+df.format(ppar.Prediccion.get(z).Estimacion.getTime().getHours())+":"+
	        			df.format(ppar.Prediccion.get(z).Estimacion.getTime().getMinutes()));
	       			LinearLayout.LayoutParams params2 = 
	       				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	       				LinearLayout.LayoutParams.MATCH_PARENT, 0);
	       			lllin.addView(tv3, params2);
	       			infoParLay.addView(lllin);
	    		}
				ImageView separador = new ImageView(this);
				separador.setImageResource(Parametros.resSeparador);
				infoParLay.addView(separador);
				llf.addView(infoParLay);
			}
 		}
	}

 /**
  * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
  * into false.
  */
 private boolean isAppInstalled(String uri) {
     PackageManager packageManager = getApplicationContext().getPackageManager();
     boolean app_installed = false;
     try
     {
         packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
         app_installed = true;
     }
     catch (PackageManager.NameNotFoundException e)
     {
         app_installed = false;
     }
     return app_installed ;
 }
}
