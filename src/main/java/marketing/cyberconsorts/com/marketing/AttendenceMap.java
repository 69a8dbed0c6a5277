package marketing.cyberconsorts.com.marketing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows where an attendance was marked: one marker at the extras "lat" and "lang" (the longitude).
 * Rows without a position (null or empty values) show the map without a marker.
 */
public class AttendenceMap extends AppCompatActivity implements OnMapReadyCallback {
    Toolbar toolbar;
    String lat, lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        lat = getIntent().getStringExtra("lat");
        lang = getIntent().getStringExtra("lang");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Attendance Location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lang));
            googleMap.addMarker(new MarkerOptions().position(position).title("Attendance"));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        } catch (Exception e) {
            // null, empty or "null": this attendance has no position
            Log.e("AttendenceMap", "no position: " + lat + ", " + lang);
            Toast.makeText(AttendenceMap.this, "Location not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
