/*
 * Stand-in for the device's geocoding service: a Robolectric shadow of Geocoder that answers
 * getFromLocation with the nearest place of stubs/data/places.tsv, in the address form a device
 * gives ("street, district, city", the district as sub-admin area and the city as locality).
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String line : Files.readAllLines(new File(TripServer.DATA, "places.tsv").toPath())) {
            String[] place = line.split("\t");
            if (line.startsWith("#") || place.length < 5) {
                continue;
            }
            double dLat = Double.parseDouble(place[0]) - latitude;
            double dLng = Double.parseDouble(place[1]) - longitude;
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        List<Address> addresses = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, nearest[2] + ", " + nearest[3] + ", " + nearest[4]);
            address.setSubAdminArea(nearest[3]);
            address.setLocality(nearest[4]);
            address.setLatitude(Double.parseDouble(nearest[0]));
            address.setLongitude(Double.parseDouble(nearest[1]));
            addresses.add(address);
        }
        return addresses;
    }
}
