/*
 * Makes tests see a geocoder as present and answer each lookup at once, on the calling thread.
 */
package com.elrelor.app.capture;

import android.location.Address;
import android.location.Geocoder;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A geocoder shadow that places every fix in Seoul's Jongno-gu. */
@Implements(Geocoder.class)
public class SeoulGeocoder {
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
        Address a = new Address(Locale.KOREA);
        a.setCountryCode("KR");
        a.setCountryName("South Korea");
        a.setAdminArea("Seoul");
        a.setLocality("Seoul");
        a.setSubLocality("Jongno-gu");
        listener.onGeocode(List.of(a));
    }
}
