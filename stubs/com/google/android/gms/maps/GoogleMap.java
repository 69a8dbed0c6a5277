// Stand-in for the Google Maps SDK (play-services-maps): the only served version is built on AndroidX and cannot
// draw here. Plain stand-in with only the members the app's map screens call.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: its markers and its camera. There are no map tiles here; the fragment's view
 * draws each marker as a dot with its title and snippet on a plain background, placed with the Web Mercator
 * projection around the camera target.
 */
public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private View view;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = update.zoom;
        redraw();
    }

    void setView(View view) {
        this.view = view;
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Web Mercator: x and y of a point on a world map 1 unit wide. */
    private static double worldX(LatLng p) {
        return (p.longitude + 180d) / 360d;
    }

    private static double worldY(LatLng p) {
        double lat = Math.max(-85d, Math.min(85d, p.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI);
    }

    void draw(Canvas canvas, int width, int height, float density) {
        canvas.drawColor(Color.rgb(232, 238, 240));
        double worldSize = 256d * density * Math.pow(2d, zoom);
        double centerX = worldX(target) * worldSize;
        double centerY = worldY(target) * worldSize;

        float radius = 6f * density;
        textPaint.setColor(Color.rgb(33, 33, 33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Marker marker : markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float x = (float) (width / 2d + worldX(marker.getPosition()) * worldSize - centerX);
            float y = (float) (height / 2d + worldY(marker.getPosition()) * worldSize - centerY);

            dotPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius + 2f * density, dotPaint);
            dotPaint.setColor(Color.rgb(213, 0, 0));
            canvas.drawCircle(x, y, radius, dotPaint);

            float baseline = y + radius + 16f * density;
            if (marker.getTitle() != null) {
                textPaint.setTextSize(14f * density);
                textPaint.setFakeBoldText(true);
                canvas.drawText(marker.getTitle(), x, baseline, textPaint);
                baseline += 15f * density;
            }
            if (marker.getSnippet() != null) {
                textPaint.setTextSize(12f * density);
                textPaint.setFakeBoldText(false);
                canvas.drawText(marker.getSnippet(), x, baseline, textPaint);
            }
        }
    }
}
