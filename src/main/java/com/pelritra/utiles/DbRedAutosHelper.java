/*
 * Keeps the network's stops and lines in a SQLite database, filled from three raw resources the
 * first time it is opened and refilled when the version rises. convertRaw2Db parses the stops,
 * then the lines and their points, and hands them to writeParadas and writeLineas on the database
 * being built. Readers call readParadas before readLineas, because each point's stop code is
 * resolved against the stops already loaded. Both readers open their own database and close it
 * when done.
 */
package com.pelritra.utiles;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.pelritra.parametros.Parametros;

import java.io.IOException;

public class DbRedAutosHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "redautos.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which reloads every table from the
	 * resources.
	 */
	private static final int DATABASE_VERSION = 17;
	Context myContext;

	@Override	
	public void onCreate(SQLiteDatabase db) {
		// Points store coordinates as whole microdegrees in the REAL columns and flags as 0 or 1.
		// A point without a stop keeps an empty CodigoParada.
		db.execSQL("CREATE TABLE lineas (Codigo TEXT,Nombre TEXT,Long INTEGER,LongIda INTEGER, Color INTEGER,Codig2 Text,Principal INTEGER,MaxRetraso INTEGER);");
		db.execSQL("CREATE TABLE paradas (Codigo TEXT,Nombre TEXT,Longitud REAL,Latitud REAL);"); 
		db.execSQL("CREATE TABLE puntoslinea (CodigoLinea TEXT,CodigoParada TEXT,Longitud REAL,Latitud REAL,Long  INTEGER,Principal INTEGER,CambioSentido INTEGER);"); 
        convertRaw2Db(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rows are deleted but the tables stay, so a change to the CREATE statements in onCreate
		// is not applied by an upgrade.
		eraseData(db);
        convertRaw2Db(db);
	}

    public DbRedAutosHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
    }


	public void readLineas(Lineas lineas, Paradas paradas) {  
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursorLinea;
	    Cursor cursorPuntos;
	    Linea linea;
	    PuntosLinea nodo;
        Parada myParada;
    
        cursorLinea = db.rawQuery("select Codigo, Nombre, Long, LongIda, Color, Codig2, Principal, MaxRetraso from lineas", null);
		cursorLinea.moveToFirst();  
		while (!cursorLinea.isAfterLast()) {  
			linea = new Linea();
			linea.Codigo=cursorLinea.getString(0);
			linea.Nombre=cursorLinea.getString(1);
			linea.Long=cursorLinea.getInt(2);
			linea.LongIda=cursorLinea.getInt(3);
			linea.Color=cursorLinea.getInt(4);
			linea.Codig2=cursorLinea.getString(5);
			linea.Principal=(cursorLinea.getInt(6)==1);
			linea.MaxRetraso=cursorLinea.getInt(7);
			// Each line's points are fetched with a separate query keyed by the line's code.
			cursorPuntos=db.rawQuery("select CodigoParada, Longitud, Latitud, Long, Principal, CambioSentido from puntoslinea where CodigoLinea=?;", new String[] {linea.Codigo});
			cursorPuntos.moveToFirst();  
			while (!cursorPuntos.isAfterLast()) {  
			    // Column 2 is Latitud and column 1 is Longitud, matching the constructor's
			    // latitude-first order. A point at 42.5 degrees latitude comes back as 42500000.
			    nodo=new PuntosLinea(cursorPuntos.getInt(2), cursorPuntos.getInt(1));
				// An empty code, written for points without a stop, gives a null parada. A code
				// not found in paradas also gives null.
				if (cursorPuntos.getString(0).equals(""))
	                myParada = null;
	            else
	                myParada = paradas.getParada(cursorPuntos.getString(0));
	            nodo.parada=myParada;
			    nodo.Long=cursorPuntos.getInt(3);
			    nodo.Principal=(cursorPuntos.getInt(4)==1);
			    nodo.CambioSentido=(cursorPuntos.getInt(5)==1);
				linea.Puntos.add(nodo);
				cursorPuntos.moveToNext();  
			} 
			cursorPuntos.close();
			lineas.items.add(linea);
			cursorLinea.moveToNext();  
		}
		cursorLinea.close();
		db.close();  
	}


	/**
	 * Writes through the caller's database and leaves it open, since it runs during onCreate or
	 * onUpgrade.
	 */
	public void writeLineas(Lineas lineas, SQLiteDatabase db) {  
		int i;
		Linea linea;
		PuntosLinea nodo;
	    int sizez;
	    int z;
	    
	    for (i=0; i<lineas.items.size(); i++) {
			linea=lineas.items.get(i);
			db.execSQL("Insert into lineas(Codigo, Nombre, Long, LongIda, Color, Codig2, Principal, MaxRetraso)  VALUES(?,?,?,?,?,?,?,?);",
			new Object[] {
			linea.Codigo,
			linea.Nombre,
			linea.Long,
			linea.LongIda,
			linea.Color,
			linea.Codig2,
			(linea.Principal ? 1:0),
			linea.MaxRetraso}
			);
			sizez=linea.Puntos.size();
			for (z=0; z<sizez; z++) {
				nodo=linea.Puntos.get(z);
				// Points without a stop are stored with an empty code, which readLineas turns back
				// into null.
				if (nodo.parada!=null) {
				    db.execSQL("Insert into puntoslinea(CodigoLinea, CodigoParada, Longitud, Latitud, Long, Principal, CambioSentido)  VALUES(?,?,?,?,?,?,?);",
				    new Object[] {
				    linea.Codigo,
				    nodo.parada.Codigo,
				    nodo.getLongitudeE6(),
				    nodo.getLatitudeE6(),
				    nodo.Long,
				    (nodo.Principal ? 1:0),
				    (nodo.CambioSentido ? 1:0)}
				    );
				} else {
					db.execSQL("Insert into puntoslinea(CodigoLinea, CodigoParada, Longitud, Latitud, Long, Principal, CambioSentido)  VALUES(?,?,?,?,?,?,?);",
					new Object[] {
					linea.Codigo,
					"",
					nodo.getLongitudeE6(),
					nodo.getLatitudeE6(),
					nodo.Long,
					(nodo.Principal ? 1:0),
					(nodo.CambioSentido ? 1:0)}
					);
				}
			}
		}
	}


	/**
	 * Rebuilds each stop and its Location from the stored degrees and appends it to paradas.items
	 * without clearing the list. X and Y are not stored here, so they stay 0.
	 */
	public void readParadas(Paradas paradas) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		Parada parada;
        
        cursor = db.rawQuery("select Codigo, Nombre, Longitud, Latitud from paradas", null);
        cursor.moveToFirst();  
        while (!cursor.isAfterLast()) {  
          parada=new Parada();
          parada.Codigo=cursor.getString(0);
          parada.Nombre=cursor.getString(1);
          parada.Lon=cursor.getDouble(2);
          parada.Lat=cursor.getDouble(3);
          parada.location=new Location("");
          parada.location.setLatitude(parada.Lat);
          parada.location.setLongitude(parada.Lon);
          paradas.items.add(parada);
          cursor.moveToNext();  
        }
        cursor.close();
		db.close();  
	}


	public void writeParadas(Paradas paradas, SQLiteDatabase db) {  
		int i;
		Parada parada;
	    
	    for (i=0; i<paradas.items.size(); i++) {
	      parada=paradas.items.get(i);
	      db.execSQL("Insert into paradas(Codigo, Nombre, Longitud, Latitud)  VALUES(?,?,?,?);",
				  new Object[] {
				  parada.Codigo,
				  parada.Nombre,
				  parada.Lon,
				  parada.Lat}
				  );
	    }
	}

	public void eraseData(SQLiteDatabase db) {  
		db.execSQL("delete from lineas;");
		db.execSQL("delete from paradas;");
		db.execSQL("delete from puntoslinea;");
	}

    private void convertRaw2Db(SQLiteDatabase db) {
        final Paradas paradas;
        final Lineas lineas;
        try {
            paradas = new Paradas(myContext.getResources().openRawResource(Parametros.resParadas));
            writeParadas(paradas, db);
            lineas = new Lineas(myContext.getResources().openRawResource(Parametros.resLineas), paradas);
            // loadLineas looks up each point's stop code in paradas, so the stops must be parsed
            // before it runs.
            lineas.loadLineas(myContext.getResources().openRawResource(Parametros.resDefLineas));
            writeLineas(lineas, db);
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
            // A missing resource is rethrown out of onCreate or onUpgrade. An IOException is only
            // printed, and any rows inserted before it stay.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
	}


}
