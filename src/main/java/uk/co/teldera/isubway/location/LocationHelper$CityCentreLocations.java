/*
 * Fixed starting map coordinates for four named maps, each held as a LatLng and returned unchanged
 * by getCoordinates.
 */
package uk.co.teldera.isubway.location;

import com.google.android.gms.maps.model.LatLng;

public enum LocationHelper$CityCentreLocations
{
	tubemap(new LatLng(51.5, -0.13)), 
	newyork(new LatLng(40.7639, -73.9794)), 
	paris(new LatLng(48.85341, 2.3488)), 
	berlin(new LatLng(52.52437, 13.41053));

	private final LatLng value;

	LocationHelper$CityCentreLocations(LatLng latLng)
	{
		this.value = latLng;
	}

	public final LatLng getCoordinates()
	{
		return value;
	}
}
