/*
 * Builds a Static Maps request URL from the reservation given to execute, fetches and decodes the
 * image on the background thread, then hands the bitmap or the saved error text to the callback in
 * onPostExecute. The error field carries the failure from doInBackground to onPostExecute.
 */
package com.sellarel.jlimomapprototype.utils.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.ws.obj.Ws_Address;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the map of a ride from Google's Static Maps: its addresses (those with a position) as
 * markers joined by a line, pick-up green and drop-off red. Answers on the main thread.
 */
public class GoogleStaticMapTask extends AsyncTask<Reservation, Void, Bitmap> {
    private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap";

    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onError(String message);
    }

    private final String apiKey;
    private final int width;
    private final int height;
    private final int scale;
    private final Callback callback;
    /**
     * Set only when doInBackground returns null, from a failed decode or from an exception's
     * message, which may itself be null.
     */
    private String error;

    public GoogleStaticMapTask(Context context, int width, int height, int scale, Callback callback) {
        this.apiKey = context.getString(R.string.google_maps_key);
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Reservation... reservations) {
        StringBuilder url = new StringBuilder(STATIC_MAP_URL).append("?size=").append(width).append('x').append(height)
                .append("&scale=").append(scale).append("&key=").append(apiKey);
        StringBuilder path = new StringBuilder("&path=color:0x1565C0FF");
        int count = 0;
        // Only reservations[0] is read; any further reservations passed to execute are ignored.
        for (Ws_Address address : reservations[0].getAddrList()) {
            if (address == null || address.isAsDirected()) {
                continue;
            }
            String point = address.getLat() + "," + address.getLon();
            // Compared by identity (==), not equals, so only the very objects returned as pick-up
            // and drop-off get green or red; an equal copy or a middle stop is blue.
            String color = address == reservations[0].getPUAddress() ? "green" : address == reservations[0].getDOAddress() ? "red" : "blue";
            // %7C is the URL-encoded '|' that separates the style from the points in markers and
            // path values.
            url.append("&markers=color:").append(color).append("%7C").append(point);
            path.append("%7C").append(point);
            count++;
        }
        // A line needs two points; with one address only its marker is sent, and with none the URL
        // carries only size, scale and key.
        if (count > 1) {
            url.append(path);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An HTTP error status makes getInputStream throw, which lands in the catch below;
            // decodeStream returns null rather than throwing for a body that is not an image.
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    error = "Not a map image";
                }
                return bitmap;
            } finally {
                // Runs after try-with-resources has closed the stream, whether decoding succeeded
                // or not.
                connection.disconnect();
            }
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            callback.onSuccess(bitmap);
        } else {
            callback.onError(error);
        }
    }
}
