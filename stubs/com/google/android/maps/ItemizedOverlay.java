package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's ItemizedOverlay: draws one marker per item and hands a tap that
 * falls on an item's marker to onTap(int).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Puts the marker's bottom centre on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Takes the items from createItem anew; call it after they change. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++)
            items.add(createItem(i));
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : items) {
            Point pt = mapView.getProjection().toPixels(item.getPoint(), null);
            canvas.save();
            canvas.translate(pt.x, pt.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(p, null);
        for (int i = items.size() - 1; i >= 0; i--) {
            Point pt = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
            if (defaultMarker.getBounds().contains(tap.x - pt.x, tap.y - pt.y))
                return onTap(i);
        }
        return false;
    }
}
