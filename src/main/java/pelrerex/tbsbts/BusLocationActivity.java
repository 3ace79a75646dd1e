/*
 * Shows one bus's live position on a Google map by polling a server each second with the plate
 * number passed in the intent extra "plate". Once the map is ready, onMapReady fetches at once and
 * then posts a Runnable on the handler that fetches again and reposts itself every 1000 ms;
 * onPause removes it and onResume reposts it. Each fetch runs BusLocation_bg, which sends a GET to
 * the location URL with the plate appended and returns the first reply line on the main thread.
 * BusLocationProcess passes a non-null line to BusLocation, which parses it, reverse-geocodes an
 * address into the text view and moves the single marker and the camera.
 */
package pelrerex.tbsbts;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BusLocationActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleApiClient.OnConnectionFailedListener ,GoogleApiClient.ConnectionCallbacks{

    /**
     * Created on the main thread, so every posted poll runs on the UI thread and may touch views
     * and the map.
     */
    Handler handler = new Handler();
    /**
     * Stays null until onMapReady builds the polling chain, so onResume does nothing before the
     * map exists.
     */
    Runnable runnable;
    /**
     * The plate number is appended as the last path segment; a null plate is appended as the text
     * "null".
     */
    private static String buslocationurl = "http://mobile.busterminal.example:90/bus/buslocation";

    /**
     * Reused for every fix: only its title and position are ever set.
     */
    MarkerOptions markerOptions = new MarkerOptions();
    Marker marker;
    SupportMapFragment supportMapFragment;
    TextView addressId;
    String plateNo;

    ProgressBar progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_location_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Maps");}

        progressbar = findViewById(R.id.progressbarid);

        plateNo = getIntent().getStringExtra("plate");
        Toast.makeText(getApplicationContext(),plateNo,Toast.LENGTH_SHORT).show();

        addressId = findViewById(R.id.address_id);



        supportMapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps_fragment);



        // The map arrives later in onMapReady, which is where polling starts.
        supportMapFragment.getMapAsync(this);


    }
    /**
     * Expects exactly two comma-separated parts, longitude first: "101.71,3.13" gives longi 101.71
     * and lati 3.13. Any other count, including an empty reply (split gives one empty part), only
     * shows the progress bar. A non-numeric part makes parseDouble throw NumberFormatException.
     */
    public void BusLocation (String loc,GoogleMap mMap){
        List<String> locList = Arrays.asList(loc.split(","));

        if(locList.size() == 2) {

            progressbar.setVisibility(View.INVISIBLE);

            String longitude = locList.get(0);
            String latitude = locList.get(1);

            double longi = Double.parseDouble(longitude);
            double lati = Double.parseDouble(latitude);

            Log.e("Longlat", locList.toString());

            Geocoder geocoder = new Geocoder(BusLocationActivity.this, Locale.getDefault());

            markerOptions.title("Delima");



            try {
                // Takes latitude before longitude and asks for at most one result. On IOException
                // the previous address text stays, but the marker and camera still update below.
                List<Address> addressList = geocoder.getFromLocation(lati, longi, 1);

                if (addressList == null || addressList.isEmpty()) {
                    addressId.setText("");
                } else {
                    Address address = addressList.get(0);
                    String myAddress = address.getAddressLine(0);

                    addressId.setText(myAddress);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            markerOptions.position(new LatLng(lati, longi));

            // One marker, added on the first fix and moved on each later one.
            if (marker == null) marker = mMap.addMarker(markerOptions);

            // Needed because addMarker runs only on the first fix; later fixes only move the
            // existing marker.
            marker.setPosition(new LatLng(lati, longi));

            marker.showInfoWindow();

            // Centres on the fix at once, then zooms to level 15 on every fix, which resets any
            // zoom the user chose.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lati, longi)));

            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

            mMap.getMaxZoomLevel();


    }else {
            progressbar.setVisibility(View.VISIBLE);

            }
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("tag","map is ready");


        // First fetch right away, so the marker need not wait for the first one-second tick.
        BusLocationProcess(googleMap);


        // The runnable reposts itself whether or not the last request has finished, so a fetch
        // slower than a second overlaps the next one and replies are applied in the order they
        // complete.
        handler.postDelayed(runnable = new Runnable() {

            @Override
            public void run() {


                BusLocationProcess(googleMap);

                handler.postDelayed(runnable, 1000);


            }

        }, 1000);

    }

    /**
     * Starts one background fetch; the callback runs on the main thread after doInBackground, so
     * it may update views.
     */
    public void BusLocationProcess(final GoogleMap googleMapa){

        new BusLocation_bg(plateNo, new BusLocation_bg.AsyncResponse() {


            @Override
            public void processFinished(String output) {

                if(output != null){

                    BusLocation(output, googleMapa);
                }
                else{
                    addressId.setText(R.string.findinggps);
                }
            }
        }).execute();

    }

    /**
     * Static, so it holds no activity reference itself; the result travels back only through the
     * delegate.
     */
    private static class BusLocation_bg extends AsyncTask<String, String, String> {

        String plateno;
        CallSoap cs;


        AsyncResponse delegate;

        public interface AsyncResponse {
            void processFinished(String output);
        }
        public BusLocation_bg(String plateno, AsyncResponse delegate) {
            this.plateno = plateno;
                this.delegate=delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            cs = new CallSoap();
        }

        @Override
        protected String doInBackground(String... args) {

            HttpURLConnection c;
            String locationString = "";

            try {
                URL u = new URL(buslocationurl+"/"+plateno);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");


                BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Reads only the first line; an empty body makes readLine return null, which the
                // callback shows as the finding-GPS message.
                locationString = reader.readLine();
                reader.close();
                c.disconnect();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                // Any URL or network failure returns null, handled the same way as an empty reply.
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }

            return locationString;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            delegate.processFinished(file_url);

        }


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(runnable); //stop handler when activity not visible
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (runnable != null) { // polling starts again once the map is ready, as one chain
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }

}
