/*
 * Keeps the map's stop markers in a list that backs the ItemizedOverlay. Each add or clear calls
 * populate, so the overlay reads size and createItem again. A tap on marker index opens a dialog
 * with that item's title and snippet.
 */
package com.pelritra.previsionparadas;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Capa del mapa con una marca por parada; al pulsar una se muestra su título ("Parada ...") y
 * las líneas con sus tiempos.
 */
public class ParadasItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public ParadasItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker image at its bottom centre, so the pin's tip sits
		// on the stop's point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	public void clear() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		dialog.show();
		return true;
	}
}
