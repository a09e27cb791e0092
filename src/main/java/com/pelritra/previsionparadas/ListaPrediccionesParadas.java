/*
 * Vector of stop predictions that keeps one entry per stop code.
 */
package com.pelritra.previsionparadas;

import java.util.Vector;

public class ListaPrediccionesParadas extends Vector<PrediccionParada> {
    
   private static final long serialVersionUID = 1024L;
 
    @Override
    public boolean add(final PrediccionParada myObjeto) {
        // A duplicate code is dropped but still reports true, so callers see success.
        for (int i=0; i<size(); i++)
        {
        	if (get(i).Codigo.equals(myObjeto.Codigo))
        		return true;
        }
        return super.add(myObjeto);
    } 
}
