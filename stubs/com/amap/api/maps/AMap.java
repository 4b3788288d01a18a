// Stand-in for the map SDK's map object (see the class comment): draws nothing.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the map SDK's AMap: keeps what the code sets (markers, polylines, camera,
 * info-window adapter) so that a run can read what a user would see; draws nothing.
 */
public class AMap {
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final List<OnPolylineClickListener> polylineClickListeners = new CopyOnWriteArrayList<>();
	private volatile InfoWindowAdapter infoWindowAdapter;
	private volatile LatLng cameraTarget;
	private volatile float cameraZoom = 10;
	private volatile LatLngBounds cameraBounds;
	private volatile int[] cameraPadding = new int[4];

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface ImageInfoWindowAdapter extends InfoWindowAdapter {
		long getInfoWindowUpdateTime();
	}

	public interface OnPolylineClickListener {
		void onPolylineClick(Polyline polyline);
	}

	public synchronized Marker addMarker(MarkerOptions options) {
		pruneRemoved();
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public synchronized Polyline addPolyline(PolylineOptions options) {
		pruneRemoved();
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Markers on the map now (not removed), oldest first; hidden ones included. */
	public synchronized List<Marker> getMarkers() {
		pruneRemoved();
		return new ArrayList<>(markers);
	}

	/** Polylines on the map now (not removed) in drawing order, the top one last; hidden ones included. */
	public synchronized List<Polyline> getPolylines() {
		pruneRemoved();
		return new ArrayList<>(polylines);
	}

	private void pruneRemoved() {
		for (int i = markers.size() - 1; i >= 0; i--) {
			if (markers.get(i).isRemoved()) {
				markers.remove(i);
			}
		}
		for (int i = polylines.size() - 1; i >= 0; i--) {
			if (polylines.get(i).isRemoved()) {
				polylines.remove(i);
			}
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public void moveCamera(LatLng target, float zoom) {
		cameraTarget = target;
		cameraZoom = zoom;
		cameraBounds = null;
	}

	/** Shows the box with the given margins (pixels); the target becomes its centre. */
	public void moveCamera(LatLngBounds bounds, int left, int top, int right, int bottom) {
		// In this stub the zoom stays as it was, whereas the real map picks the zoom that fits the
		// box.
		cameraBounds = bounds;
		cameraPadding = new int[] {left, top, right, bottom};
		cameraTarget = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** The zoom last set with moveCamera(target, zoom). */
	public float getCameraZoom() {
		return cameraZoom;
	}

	/** The box last shown with moveCamera(bounds, ...); null after moveCamera(target, zoom). */
	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}

	/** Margins (left, top, right, bottom) of the last moveCamera(bounds, ...). */
	public int[] getCameraPadding() {
		return cameraPadding.clone();
	}

	public void addOnPolylineClickListener(OnPolylineClickListener listener) {
		polylineClickListeners.add(listener);
	}

	public void removeOnPolylineClickListener(OnPolylineClickListener listener) {
		polylineClickListeners.remove(listener);
	}

	/** A user's tap on a polyline, as the renderer would report it. */
	public void clickPolyline(Polyline polyline) {
		if (polyline == null || polyline.isRemoved() || !polyline.isVisible()) {
			return;
		}
		for (OnPolylineClickListener listener : polylineClickListeners) {
			listener.onPolylineClick(polyline);
		}
	}
}
