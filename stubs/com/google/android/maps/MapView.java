package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's MapView, a map renderer that no registry serves: it draws no
 * tiles, only its overlays, in list order, through one plain Projection; a tap goes to the
 * overlays, topmost first, until one handles it.
 */
public class MapView extends View {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new Projection(this);

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : overlays)
            overlay.draw(canvas, this, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
        for (int i = overlays.size() - 1; i >= 0; i--)
            if (overlays.get(i).onTap(p, this))
                return true;
        return false;
    }
}
