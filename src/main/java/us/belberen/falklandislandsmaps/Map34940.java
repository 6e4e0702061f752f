/*
 * Shows a map page bundled with the app in a WebView and feeds it the device location through a
 * JavaScript bridge. When a page load finishes, the activity checks both location permissions. It
 * then either asks for them, showing an explanation dialog first when the platform says to, or
 * starts location updates. The permission result either starts updates or tells the page to hide
 * its location marker. Fixes are stored in currentLocation, which the bridge reads back for the
 * page; pendingInitialFix separates a first coarse fix, stored silently, from later fine fixes
 * that also make the page redraw its marker. Updates stop once a fix is handled and on pause, and
 * the refresh menu item is hidden while the page loads.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The activity is its own LocationListener, so removeUpdates(this) in stopLocationUpdates cancels
 * the same registration that startLocationUpdates made with requestLocationUpdates(..., this).
 */
public class Map34940 extends AndromoActivity implements LocationListener {
    // Location permissions requested at runtime:
    static String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                               android.Manifest.permission.ACCESS_COARSE_LOCATION};

    // Checks whether the parent activity is reachable:
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Stays null until onCreateOptionsMenu runs, which may happen before or after the page
     * finishes loading, so every visibility change checks it for null first.
     */
    MenuItem refreshMenuItem;

    /**
     * -1 means no id has been assigned yet; onCreate takes a new id from ActivityInstanceCounter
     * only while the value is still -1.
     */
    int sessionId = -1;

    private int selectedIndex = -1;

    // Instance of WebView, used to display the map view on this page:
    WebView mapView = null;

    // Current location detected by LocationManager:
    private Location currentLocation = null;

    // Instance of LocationManager, used to detect current location:
    private LocationManager locationManager = null;
    /**
     * Every location path and every bridge method is gated on this flag: while it is false, no
     * updates are requested and the bridge returns 0 or false.
     */
    boolean locationEnabled = true;
    /**
     * True means the next fix is the first one after a page load. startLocationUpdates then asks
     * for coarse accuracy, and onLocationChanged stores the fix without touching the page. It is
     * set true on every page finish and cleared after that first fix or when the page calls
     * refreshCurrentLocation.
     */
    boolean pendingInitialFix = true;

    // Flag indicating whether or not the HTML page in the WebView is currently loading:
    boolean pageLoading = false;

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Map34940_activity_title);
	}

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Map";
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.map_main);
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A guard so the instance id is assigned at most once for this object.
        if (sessionId == -1)
        {
            sessionId = ActivityInstanceCounter.nextInstanceId(this);
        }

        setToolbarTitle(R.string.Map34940_activity_title);

        mapView = findViewById(R.id.webViewMap);
        if (mapView != null)
        {
            // Both the bridge calls and the javascript: URLs loaded later depend on JavaScript
            // being enabled.
            mapView.getSettings().setJavaScriptEnabled(true);
            mapView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Registered before loadUrl, so the bridge object is present when the map page's
            // scripts first run; the page reaches the inner class's methods through this name.
            mapView.addJavascriptInterface(new JavaScriptInterface(), "andromomap");

            // The client's callbacks run for every load, including reloads from the refresh menu
            // item, so the loading flag, the refresh item and the permission check all follow each
            // reload.
            mapView.setWebViewClient(new WebViewClient()
            {
                @Override
    			public final void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    pageLoading = true;

                    // Hide the refresh option, since the page is now loading:
                    hideRefreshItem();
    			}

                @Override
                public final void onPageFinished(WebView view, String url)
                {
                    // Each completed load, including a reload, restarts the coarse-first sequence,
                    // so the next fix is stored without a marker redraw.
                    pendingInitialFix = true;
                    pageLoading = false;

                    if (locationEnabled)
                    {
                        // Both permissions must be granted; if either one is missing, the request
                        // that follows asks for both of them together.
                        if ((android.support.v4.content.ContextCompat.checkSelfPermission(Map34940.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                            (android.support.v4.content.ContextCompat.checkSelfPermission(Map34940.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                        {
                            // When the platform reports that an explanation should be shown for
                            // either permission, the dialog comes before the request; otherwise
                            // the system prompt appears directly.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Map34940.this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Map34940.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                            {
                                final String dialogMessage = getString(R.string.location_permission_request);
                                // The OK button delivers BUTTON_POSITIVE as which, so this
                                // listener takes the request branch of its switch.
                                new android.support.v7.app.AlertDialog.Builder(Map34940.this).setMessage(dialogMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Request permissions:
                                                ActivityCompat.requestPermissions(Map34940.this, permissions, 1);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Set the location marker as hidden:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        mapView.loadUrl("javascript:hideMyLocation()");
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    // The Cancel button delivers BUTTON_NEGATIVE as which, so this
                                    // listener takes the branch that hides the page's location
                                    // marker.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Request permissions:
                                                ActivityCompat.requestPermissions(Map34940.this, permissions, 1);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Set the location marker as hidden:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        mapView.loadUrl("javascript:hideMyLocation()");
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Dismissing the dialog without pressing a button, for example
                                    // with the back key, also hides the marker, just as Cancel
                                    // does.
                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        // Set the location marker as hidden:
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                mapView.loadUrl("javascript:hideMyLocation()");
                                            }
                                        });
                                    }
                                }).create().show();
                            }
                            else
                            {
                                // Request code 1 is the one that onRequestPermissionsResult
                                // matches for location.
                                ActivityCompat.requestPermissions(Map34940.this, permissions, 1);
                            }
                        }
                        else
                        {
                            // Both permissions are already held, so updates start at once without
                            // a prompt.
                            startLocationUpdates();
                        }
                    }

                    // Show the refresh option, if it has been initialized:
                    if (refreshMenuItem != null)
                        refreshMenuItem.setVisible(true);
    			}

            });
            // The page comes from the app's assets and is loaded only after the client and bridge
            // are set, so onPageStarted and onPageFinished fire for this first load.
            final String mapFilename = "file:///android_asset/Map34940/map.html";
            mapView.loadUrl(mapFilename);
        }

        // Loads the banner into the content ad layout on create; onDelayedAdLoad repeats the same
        // call.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mapView != null) // mapView may not have been initialized
        {
            // Whenever a configuration change reaches this activity, it asks the page to close any
            // open info window.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    mapView.loadUrl("javascript:closeActiveInfoWindow()");
                }
            });
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds options to the action bar if it is present:
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.map_options_menu, menu);
        // The item is kept so the WebViewClient callbacks can toggle it. Because the menu may be
        // built while a load is still running, the pageLoading check below hides it in that case.
        refreshMenuItem = menu.findItem(R.id.refresh);

        // If the page is still loading, then hide the refresh option:
        if (pageLoading)
            hideRefreshItem();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // reload() triggers onPageStarted and onPageFinished again, which hides this item until
        // the load ends and reruns the permission and location flow.
        if (id == R.id.refresh)
        {
            // Reload the map view:
            mapView.reload();

            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing until the options menu has been created and refreshMenuItem is set.
     */
    protected final void hideRefreshItem()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setVisible(false);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // WebView.onPause is called by name through reflection; if the lookup or call fails, the
        // call is silently skipped.
        invokeWebViewMethod("onPause");

        // Releases the listener while paused. onResume does not restart updates, so a new fix
        // waits for the next page load or a refreshCurrentLocation call from the page.
        stopLocationUpdates();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        invokeWebViewMethod("onResume");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Calls a no-argument WebView method by name, ignoring any failure:
    private final void invokeWebViewMethod(String methodName)
    {
        // Without a map view there is nothing to call, and nothing is looked up.
        if (mapView != null)
        {
            try
            {
                // getMethod finds only public methods, inherited ones included, and throws
                // NoSuchMethodException when no such method exists; that exception is caught below
                // and the call becomes a no-op.
                Method method = WebView.class.getMethod(methodName);
                if (method != null)
                {
                    // An exception thrown inside the WebView method arrives wrapped in
                    // InvocationTargetException and is dropped like the lookup failures.
                    method.invoke(mapView);
                }
            }
            catch (NoSuchMethodException e)                {}
            catch (IllegalAccessException e)                {}
            catch (InvocationTargetException e)                {}
        }
    }

    /**
     * Does nothing until startLocationUpdates has stored a LocationManager. After that it removes
     * this activity's listener registration; it is called after a handled fix, on pause and from
     * the bridge.
     */
    private void stopLocationUpdates()
    {
        if (locationEnabled && (locationManager != null))
        {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 1 is used by every requestPermissions call in this class; any other code is passed
        // to the base class unchanged.
        switch (requestCode)
        {
            case 1: // Permission request code used for location permission
                // If the request was cancelled, grantResults array will be empty:
                boolean allPermissionsGranted = false;
                // If the request was interrupted, grantResults is empty and allPermissionsGranted
                // stays false, so the marker is hidden.
                if (grantResults.length > 0)
                {
                    // All requested permissions must have been granted:
                    allPermissionsGranted = true;
                    // For example, {GRANTED, DENIED} sets the flag back to false at the second
                    // entry and breaks; the marker is then hidden.
                    for (int result : grantResults)
                    {
                        if (result != PackageManager.PERMISSION_GRANTED)
                        {
                            allPermissionsGranted = false;
                            break;
                        }
                    }
                }

                if (allPermissionsGranted)
                {
                    // Permissions have been granted by the user, so continue with startLocationUpdates here:
                    startLocationUpdates();
                }
                else
                {
                    // Permissions have not been granted by the user, so set the location marker as hidden:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            mapView.loadUrl("javascript:hideMyLocation()");
                        }
                    });
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Chooses a provider by accuracy. Right after a page load, pendingInitialFix is true and
     * coarse accuracy is requested; after refreshCurrentLocation clears the flag, fine accuracy is
     * requested.
     */
    final void startLocationUpdates()
    {
        if (locationEnabled)
        {
            // The manager is fetched again on each start and kept in the field, which is what lets
            // stopLocationUpdates later remove the listener.
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
            {
                Criteria criteria = new Criteria();
                if (pendingInitialFix)
                {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                }
                else
                {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                }

                // Passing true limits the choice to enabled providers; a null result means no
                // usable provider, so nothing is registered and currentLocation is left as it was.
                String bestProvider = locationManager.getBestProvider(criteria, true);
                if (bestProvider != null)
                {
                    // A minimum time and distance of 0 ask for every update; the listener is
                    // removed again once onLocationChanged handles a fix.
                    locationManager.requestLocationUpdates(bestProvider, 0, 0, this);

                    // Seeds currentLocation right away so the bridge can answer before the first
                    // callback. getLastKnownLocation may return null, which then replaces any
                    // earlier fix.
                    currentLocation = locationManager.getLastKnownLocation(bestProvider);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Null locations and a disabled flag are ignored, and the listener stays registered.
        if (locationEnabled && (location != null))
        {
            // The first fix after a load is only stored: updates stop and the flag clears, but the
            // page is not told to redraw.
            if (pendingInitialFix)
            {
                currentLocation = location;

                // Stop location updates:
                stopLocationUpdates();

                pendingInitialFix = false;
            }
            else
            {
                if (mapView != null)
                {
                    // With no earlier fix, the new one is taken and the page redraws its marker
                    // with true.
                    if (currentLocation == null)
                    {
                        currentLocation = location;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mapView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                            }
                        });
                    }
                    else if (location.hasAccuracy() && currentLocation.hasAccuracy())
                    {
                        // Accuracy is a radius in meters, so smaller is better, and the difference
                        // is cut to int toward zero before the compare. A new 10.0 against an old
                        // 12.5 gives -2.5, then -2, so the new fix is taken. A new 12.2 against an
                        // old 12.7 gives -0.5, then 0, so the old fix is kept.
                        boolean moreAccurate = ((int)(location.getAccuracy() - currentLocation.getAccuracy()) < 0);
                        if (moreAccurate)
                        {
                            currentLocation = location;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    mapView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The stored fix is kept, and the page is still asked to
                                    // refresh, passing false.
                                    mapView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
                                }
                            });
                        }
                    }
                    else
                    {
                        // When either fix lacks an accuracy value, the two can't be compared, so
                        // the newest fix wins.
                        currentLocation = location;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mapView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                            }
                        });
                    }

                    // Stop location updates:
                    stopLocationUpdates();
                }
            }
        }
    }

    /**
     * Required by LocationListener; provider and status changes are ignored here and in the two
     * callbacks below.
     */
    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    /**
     * The page calls these methods through the "andromomap" object. Calls arrive on a WebView
     * background thread rather than the UI thread, which is why refreshCurrentLocation posts its
     * permission work with runOnUiThread.
     */
    public class JavaScriptInterface
    {
        @JavascriptInterface
        public double getLatitude()
        {
            // Returns 0 when location is disabled or no fix exists. The page can't tell that from
            // a real 0, but isLocationAvailable answers whether a fix exists.
            double latitude = 0;
            if (locationEnabled)
            {
                // The field is copied to a local, so the null check and the read below use the
                // same object even if the UI thread replaces currentLocation in between.
                final Location location = currentLocation;
                if (location != null)
                {
                    latitude = location.getLatitude();
                }
            }

            return latitude;
        }

        @JavascriptInterface
        public double getLongitude()
        {
            double longitude = 0;
            if (locationEnabled)
            {
                // Same local copy as in getLatitude, so the null check and the longitude read see
                // one Location.
                final Location location = currentLocation;
                if (location != null)
                {
                    longitude = location.getLongitude();
                }
            }

            return longitude;
        }

        @JavascriptInterface
        public void refreshCurrentLocation()
        {
            if (locationEnabled)
            {
                // Clearing the flag first makes startLocationUpdates ask for fine accuracy, and
                // makes onLocationChanged treat the next fix as a refresh that updates the marker.
                pendingInitialFix = false;

                // Permission checks, the dialog and requestPermissions run on the UI thread, so
                // the work is posted there from the bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if ((android.support.v4.content.ContextCompat.checkSelfPermission(Map34940.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                            (android.support.v4.content.ContextCompat.checkSelfPermission(Map34940.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                        {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Map34940.this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Map34940.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                            {
                                final String dialogMessage = getString(R.string.location_permission_request);
                                new android.support.v7.app.AlertDialog.Builder(Map34940.this).setMessage(dialogMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // As in onCreate's dialog, OK delivers BUTTON_POSITIVE, so
                                        // this listener requests both permissions with code 1.
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Request permissions:
                                                ActivityCompat.requestPermissions(Map34940.this, permissions, 1);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Set the location marker as hidden:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        mapView.loadUrl("javascript:hideMyLocation()");
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Request permissions:
                                                ActivityCompat.requestPermissions(Map34940.this, permissions, 1);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Set the location marker as hidden:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        mapView.loadUrl("javascript:hideMyLocation()");
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        // Set the location marker as hidden:
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                mapView.loadUrl("javascript:hideMyLocation()");
                                            }
                                        });
                                    }
                                }).create().show();
                            }
                            else
                            {
                                // With no explanation needed, the system prompt is shown directly;
                                // its result comes back to onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Map34940.this, permissions, 1);
                            }
                        }
                        else
                        {
                            startLocationUpdates();
                        }
                    }
                });
            }
        }

        /**
         * Lets the page cancel a pending request, for example before any fix arrives; this goes
         * through the same null check on locationManager.
         */
        @JavascriptInterface
        public void stopLocationRequest()
        {
            if (locationEnabled)
            {
                stopLocationUpdates();
            }
        }

        /**
         * True only when location is enabled and a fix has been stored, whether from
         * getLastKnownLocation or a callback.
         */
        @JavascriptInterface
        public boolean isLocationAvailable()
        {
            boolean locationAvailable = false;
            if (locationEnabled)
            {
                if (currentLocation != null)
                {
                    locationAvailable = true;
                }
            }

            // Returns whether location is available:
            return locationAvailable;
        }

        @JavascriptInterface
        public boolean isNavigationAppAvailable(double destinationLatitude, double destinationLongitude)
        {
            boolean navigationAppAvailable = false;
            if (locationEnabled)
            {
                // The coordinates are joined with Java's double formatting: for latitude 1.5 and
                // longitude -2.25, the URI becomes google.navigation:q=1.5,-2.25.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+destinationLatitude+","+destinationLongitude));
                // MATCH_DEFAULT_ONLY counts only activities that accept the default category, as
                // startActivity requires; one match is enough to return true.
                if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
                    navigationAppAvailable = true;
            }

            // Returns whether a navigation app is available:
            return navigationAppAvailable;
        }

        @JavascriptInterface
        public void navigateToLocation(double destinationLatitude, double destinationLongitude)
        {
            if (locationEnabled)
            {
                // Builds the same URI that isNavigationAppAvailable checks. startActivity throws
                // ActivityNotFoundException when no activity matches, so the page can call that
                // check first.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+destinationLatitude+","+destinationLongitude));
                startActivity(intent);
            }
        }
    }
}
