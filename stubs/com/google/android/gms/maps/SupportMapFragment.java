// Stand-in for the Google Maps SDK (play-services-maps): the only served version is built on AndroidX and cannot
// draw here. Plain stand-in with only the members the app's map screens call.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support Fragment showing a GoogleMap (put it in a layout with
 * &lt;fragment android:name="com.google.android.gms.maps.SupportMapFragment" .../&gt;).
 * Its view draws the map's markers on a plain background.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    /** Hands the map to the callback on the main thread, after the current work there is done. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas view = new MapCanvas(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.setView(null);
        super.onDestroyView();
    }

    private static class MapCanvas extends View {

        private final GoogleMap map;

        MapCanvas(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            map.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
        }
    }
}
