package com.pelritra.utiles;

import com.pelritra.parametros.Parametros;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Lineas extends FileRed {
	Paradas paradas;
    public Vector<Linea> items;

    void readObject() {
    	
    };

	/**
	 * paradas is set only after super has read the file, so readFile cannot use it.
	 */
	public Lineas(InputStream stream, Paradas paradas) throws IOException {
        super( stream);
        this.paradas = paradas;
    };

	public Lineas(Paradas paradas) {
        this.paradas = paradas;
        this.items = new Vector<Linea>();
    };

    void readFile(InputStream stream) throws IOException {
        items = new Vector<Linea>();
        Linea myLinea;

        // One buffer is reused for every field, and each read overwrites it from index 0.
        byte buff[] = new byte[5000];
        //Leo el numero de elementos en Lineas (duplicado)
        read(stream, buff, 0, 4);
        // Each record is 52 bytes: code 6, name 23, two floats 4+4, color 4, second code 6, flag
        // 1, int 4.
        while (read(stream, buff, 0, 6) > 0) {
            //Leo linea de lineas.lee
        	myLinea=new Linea();
        	myLinea.Codigo = LitteEndian.getString(buff, 0, 6);
        	read(stream, buff, 0, 23);
        	myLinea.Nombre = LitteEndian.getString(buff, 0, 23);
        	read(stream, buff, 0, 4);
        	// This reinterprets the raw IEEE bits, unlike FileRed.getfloat.
        	myLinea.Long = Float.intBitsToFloat(LitteEndian.getint(buff, 0));
        	read(stream, buff, 0, 4);
        	myLinea.LongIda = Float.intBitsToFloat(LitteEndian.getint(buff, 0));
            read(stream, buff, 0, 4);
            myLinea.Color = LitteEndian.getint(buff, 0);
            read(stream, buff, 0, 6);
            myLinea.Codig2 = LitteEndian.getString(buff, 0, 6);
            read(stream, buff, 0, 1);
            // Any nonzero byte counts as true.
            if (buff[0]==0) 
            	myLinea.Principal=false;
            else
            	myLinea.Principal=true;
            // A record cut short by the end of the file leaves this last field short, and is dropped.
            if (read(stream, buff, 0, 4) < 4) break;
            myLinea.MaxRetraso = LitteEndian.getint(buff, 0);
            //Guardo la linea
            items.add(myLinea);
        }
    }

    //Carga las lineas item por item del fichero .DEF
    public void loadLineas(InputStream stream) throws IOException  {
    	// Each record is 42 bytes: line 6, skipped 4, stop 6, x 4, y 4, length 4, skipped 4, two
    	// flags 1+1, skipped 8.
    	byte buff[] = new byte[5000];
    	Linea myLinea;
    	Parada myParada;
    	PuntosLinea nodo;
	    int x, y;
	    double comp[];
	    double Lat;
	    double Lon;

        //Leer linea de lineas.def
	    while (read(stream, buff, 0, 6) > 0) {
	        myLinea=getLinea(LitteEndian.getString(buff, 0, 6));
	        //leo un (duplicado)
	        read(stream, buff, 0, 4);
	        //leo el codigo de la parada
	        read(stream, buff, 0, 6);
	        // An unknown stop code gives a null stop.
	        myParada=paradas.getParada(LitteEndian.getString(buff, 0, 6));
	        //leo la X
	        read(stream, buff, 0, 4);
	        x = LitteEndian.getint(buff, 0);
	        //leo la Y
	        read(stream, buff, 0, 4);
	        y = LitteEndian.getint(buff, 0);
	        // x and y are offsets in UTM zone 29 from easting 669880 and northing 4315786 (the
	        // plane's top edge, UTMNOffset + PlaYSize), with y counted southward. x=0, y=0 gives
	        // exactly that corner.
	        comp = Conversion.utm2LatLon(Parametros.GEOID+" "+ (x + Parametros.UTMEOffset) + " "+ (Parametros.UTMNOffset + Parametros.PlaYSize - y));
	        Lat = comp[0];
	        Lon =comp[1];
	        // Paso de UTM a latitud y longitud en microgrados
            nodo = new PuntosLinea((int) (Lat * 1E6), (int) (Lon  * 1E6));
	        nodo.parada=myParada;
	        //Leo el longitud
	        read(stream, buff, 0, 4);
	        nodo.Long= Float.intBitsToFloat(LitteEndian.getint(buff,0));
	        //leo un (duplicado)
	        read(stream, buff, 0, 4);
	        //leo un Bool
	        read(stream, buff, 0, 1);
	        if (buff[0]==0) 
                nodo.Principal=false;
	        else
	            nodo.Principal=true;
	        //leo un Bool
	        read(stream, buff, 0, 1);
	        if (buff[0]==0) 
                nodo.CambioSentido=false;
	        else
	            nodo.CambioSentido=true;
	        //salto 8 bytes
	        if (read(stream, buff, 0, 8) < 8) break;
            //añado los puntos a la linea
	        if (myLinea != null) myLinea.Puntos.add(nodo);
	    }
    }

    /**
     * Linear scan that returns the first match, or null if none. codLinea must not be null.
     */
    public Linea getLinea(String codLinea) {
        int i;
        int len;

        len = items.size();
        for (i=0; i<len; i++) {
            if (codLinea.equals(items.get(i).Codigo)) return items.get(i);
        }
        return null;
    }

    public boolean loadSortLineas(String fileName) {
		//Sin implementar
		return false;
	}
}
