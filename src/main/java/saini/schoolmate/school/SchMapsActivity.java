/*
 * Shows a Google map with a default marker, and fills a spinner with the UserName values of this
 * school's logins. Picking one loads that user's stored location and marks it on the map. The
 * session's school code scopes both queries. onMapReady sets mMap, which GetMobileLocationDetails
 * later draws on, and earlier markers are never removed.
 */
package saini.schoolmate.school;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchMapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; a location loaded before then throws in onPostExecute, and that
     * exception is caught.
     */
    private GoogleMap mMap;
    SessionManager session;
    String UserName;
    Spinner spnrMobile;
    String Ac_Year;
    /**
     * Replaced for each new marker; the map keeps the markers already added.
     */
    MarkerOptions options;
    String SchCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_maps);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        // email
         UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        // The spinner is looked up before this task's onPostExecute can run on the UI thread, so
        // spnrMobile is set when the adapter is attached.
        new GetMobileDetails().execute("");
        spnrMobile = (Spinner)findViewById(R.id.spnrMobile);
        spnrMobile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Ignores the placeholder, including the selection made when the adapter is first
                // attached.
                if (!spnrMobile.getSelectedItem().toString().equals("Select Mobile")) {
                    String strSelectMobile = spnrMobile.getSelectedItem().toString();
                    new GetMobileLocationDetails(strSelectMobile).execute("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back once the map is ready.
        mapFragment.getMapAsync(this);
    }
    /**
     * The default marker position, parsed as doubles in onMapReady.
     */
    String Lat = "29.456785106760247";
    String Logi = "77.02832385910374";
    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            mMap = googleMap;
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            Double dLat = Double.parseDouble(Lat);
            Double dLng = Double.parseDouble(Logi);
            Log.w("Lag", "" + dLng);
            Log.w("dLat", "" + dLat);
            options = new MarkerOptions();
            LatLng latlng = new LatLng(dLat, dLng);
            options.position(latlng);
            options.title("Position");
            options.snippet("Latitude:" + dLat + ",Longitude:" + dLng);
            mMap.addMarker(options);
            // Zoom 16 centres the camera close in on the marker.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), "" + err.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public class GetMobileDetails extends AsyncTask<String, String, String> {
        Connection DbCon;
        String SQLTable;
        List<String> list = new ArrayList<String>();
        @Override
        protected void onPostExecute(String s) {
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(SchMapsActivity.this, android.R.layout.simple_spinner_item, list);
// use Select spinner layout to show list item design
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnrMobile.setAdapter(dataAdapter);
        }

        @Override
        protected String doInBackground(String... strings) {
            DbCon = dbconnection.getConnection();
            try {
                if (DbCon != null) {
                    // UserLogin user names act as mobile numbers here and are matched against
                    // UserLocation.mobile later.
                    SQLTable = "select UserName from UserLogin where schcd =?";
                    PreparedStatement stmt = DbCon.prepareStatement(SQLTable);
                    stmt.setString(1, SchCd);
                       ResultSet rsstudent = stmt.executeQuery();
                    // Cleared before the placeholder is added, so the list starts with exactly one
                    // placeholder.
                    list.clear();
                    list.add("Select Mobile");
                    while (rsstudent.next()) {
                        String Mobile = rsstudent.getString("UserName");
                        list.add(Mobile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    public class GetMobileLocationDetails extends AsyncTask<String, String, String> {
        // stay null when the user has no stored location; parsing them then fails and no marker is placed
        String UserLog = null;
        String UserLat = null;
        String Mobile = "";
        String LocationAt;Connection DbCon;
        public GetMobileLocationDetails(String StrMobile) {
            this.Mobile = StrMobile;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Parsing the null fields throws when no row was found, so no marker is placed.
                Double dLat = Double.parseDouble(UserLat);
                Double dLng = Double.parseDouble(UserLog);
                Log.w("Lag", "" + UserLog);
                Log.w("dLat", "" + UserLat);
                LatLng latlng = new LatLng(dLat, dLng);
                options = new MarkerOptions();
                options.position(latlng);
                options.title(Mobile + ", " + LocationAt);
                options.snippet("Loc :" + dLat + "," + dLng);
                // The new marker is added next to the earlier ones, and the camera jumps to it at
                // zoom 16.
                mMap.addMarker(options);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
            } catch (Exception er) {
                Toast.makeText(SchMapsActivity.this, "" + er.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            DbCon = dbconnection.getConnection();
            try {
                if (DbCon != null) {
                    // Sorted by UserLocId descending and read once, so only the row with the
                    // highest UserLocId is used.
                    String Sql = "select Lat,Log,LocationAt  from UserLocation where schcd =? and mobile =? order by UserLocId Desc";
                    PreparedStatement stmt = DbCon.prepareStatement(Sql);
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Mobile);
                    ResultSet rsSchool = stmt.executeQuery();
                    if (rsSchool.next()) {
                        UserLat = rsSchool.getString("Lat");
                        UserLog = rsSchool.getString("Log");
                        LocationAt = rsSchool.getString("LocationAt");
                    }
                }
            } catch (Exception er) {
                Log.w("Exp :", "" + er.getMessage());
            }
            return "";
        }
    }
}
