/*
 * Map overlay that draws one bus line as a blue polyline through its points. The points are
 * reprojected to screen pixels on every draw, so the line follows panning and zoom.
 */
package com.pelritra.previsionparadas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.pelritra.utiles.Linea;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class LineaBusOverlay extends Overlay {
	Linea mLinea=null;

	/**
	 * Replaces the line; the change appears on the next redraw, and null hides it.
	 */
	public void setLinea(Linea linea) {
		mLinea=linea;
	}

	public LineaBusOverlay(Linea linea)
	{
		super();

		mLinea=linea;
	}
	
	@Override
   public void draw(Canvas canvas, MapView mapv, boolean shadow) {
       super.draw(canvas, mapv, shadow);

       Paint   mPaint = new Paint();
       mPaint.setDither(true);
       mPaint.setColor(Color.BLUE);
       mPaint.setStyle(Paint.Style.STROKE);
       mPaint.setStrokeJoin(Paint.Join.ROUND);
       mPaint.setStrokeCap(Paint.Cap.ROUND);
       mPaint.setStrokeWidth(2);
       Point pt = new Point();
       Path path = new Path();
       if (mLinea!=null)
       {
    	   // The first point starts the path and each later point adds a segment; an empty point
    	   // list gives an empty path, so nothing is shown.
    	   for (int i=0; i<mLinea.Puntos.size(); i++)
    	   {
    		   if (i==0)
    		   {
    			   mapv.getProjection().toPixels(mLinea.Puntos.get(i), pt);
    			   path.moveTo(pt.x, pt.y);
    		   }
    		   else
    		   {
    			   mapv.getProjection().toPixels(mLinea.Puntos.get(i), pt);
    			   path.lineTo(pt.x, pt.y);
    		   }
    	   }
    	   canvas.drawPath(path, mPaint);
       }}
}
