// Stand-in for Google Play services location (not served on Maven Central): the fused provider
// answers with the device's last known location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
