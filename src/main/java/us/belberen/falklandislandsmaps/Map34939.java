/*
 * Shows a map page bundled in the app's assets inside a WebView and feeds it the device location
 * through a JavaScript bridge named andromomap. When a page load finishes, the activity checks
 * location permissions, asking the user when needed, and then starts location updates. Each fix is
 * stored in currentLocation. Later fixes also call refreshCurrentLocationMarker in the page. The
 * page reads the stored fix through the bridge getters and can ask for a new fix or hand a
 * destination to a navigation app. The firstFix, pageLoading, currentLocation and refreshItem
 * fields are shared between the page callbacks, the menu, the location callbacks and the bridge.
 */
package us.belberen.falklandislandsmaps;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The activity is its own LocationListener, so updates started in startLocationUpdates arrive in
 * onLocationChanged and are stopped with removeUpdates(this).
 */
public class Map34939 extends AndromoActivity implements LocationListener {

    /**
     * Both permissions are requested together under request code 1, the only code
     * onRequestPermissionsResult handles itself.
     */
    static String locationPermissions[] = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * -1 means not yet read; onCreate fills it once from CacheVersion.get.
     */
    int cacheVersion = -1;
    MenuItem refreshItem;
    WebView mapView = null;
    private Location currentLocation = null;
    private LocationManager locationManager = null;
    /**
     * Every location path and bridge method checks this flag first; with it false the getters
     * return 0.0 and no updates are started.
     */
    boolean locationEnabled = true;
    /**
     * Set back to true after every finished page load. While true, startLocationUpdates asks for
     * coarse accuracy and onLocationChanged stores the fix without notifying the page.
     */
    boolean firstFix = true;
    /**
     * True between onPageStarted and onPageFinished, so a menu created during a load still hides
     * the refresh item.
     */
    boolean pageLoading = false;

    /**
     * Overrides
     */

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Map";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Map34939_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.map_main);
    }

    /**
     * Activity Event Handlers
     */

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (cacheVersion == -1) {
            cacheVersion = CacheVersion.get(this);
        }

        setToolbarTitle(R.string.Map34939_activity_title);

        mapView = this.findViewById(R.id.webViewMap);
        if (mapView != null) {
            // The map page needs JavaScript. The bridge is registered before loadUrl so the page
            // can reach andromomap as soon as it loads.
            mapView.getSettings().setJavaScriptEnabled(true);
            mapView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mapView.addJavascriptInterface(new JavaScriptInterface(), "andromomap");
            final WebViewClient webViewClient = new WebViewClient() {
                @Override
                public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    // Hides refresh while a load is in progress, so reload cannot be pressed again
                    // mid-load.
                    pageLoading = true;
                    invalidateRefreshItem();
                }

                @Override
                public final void onPageFinished(WebView webView, String url) {
                    // Every finished load, including one started by the refresh item, resets the
                    // silent coarse first fix and requests location again.
                    firstFix = true;
                    pageLoading = false;
                    requestLocationPermissions();
                    if (refreshItem != null) {
                        refreshItem.setVisible(true);
                    }
                }
            };
            mapView.setWebViewClient(webViewClient);
            mapView.loadUrl("file:///android_asset/Map34939/map.html");
        }
        // Loads the banner into the content ad container; onDelayedAdLoad repeats this call.
        AdManager.loadBanner(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mapView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Runs a function defined by the map page, so the page must already be loaded
                    // for it to have an effect.
                    mapView.loadUrl("javascript:closeActiveInfoWindow()");
                }
            });
        }
    }

    /**
     * Only hides the item, and does nothing before onCreateOptionsMenu has stored it.
     */
    protected final void invalidateRefreshItem() {
        if (refreshItem != null) {
            refreshItem.setVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the map options menu with its refresh item
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_options_menu, menu);
        // The menu can be created after onPageStarted, so the loading state is applied here as
        // well as in the page callbacks.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            invalidateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            // The reload goes through onPageStarted and onPageFinished again, which hides, then
            // shows, the item and restarts the location request.
            mapView.reload();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Nothing in onResume restarts updates; they start again only after a page load or a
        // refreshCurrentLocation call from the page.
        stopLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Calls a no-argument WebView method by name using reflection; failures are ignored.
     */
    private void invokeWebViewMethod(String methodName) {
        if (mapView != null) {
            try {
                // getMethod finds only public methods with no parameters, including inherited
                // ones; if the WebView has no such method, the exception is caught and nothing
                // happens.
                Method method = WebView.class.getMethod(methodName);
                if (method != null) {
                    method.invoke(mapView);
                }
            } catch (NoSuchMethodException nsme) {
                // do nothing
            } catch (IllegalAccessException iae) {
                // do nothing
            } catch (InvocationTargetException ite) {
                // do nothing
            }
        }
    }

    private void stopLocationUpdates() {

        // locationManager stays null until startLocationUpdates has run, so this is a no-op before
        // the first request.
        if (locationEnabled && locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array counts as a denial, and a single denied entry makes the
                // whole result a denial; for example [GRANTED, DENIED] ends with ok false.
                boolean ok = (grantResults.length > 0);
                for (int grantResult : grantResults) {
                    ok = ok && (grantResult == PackageManager.PERMISSION_GRANTED);
                }
                if (ok) {
                    startLocationUpdates();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            mapView.loadUrl("javascript:hideMyLocation()");
                        }
                    });
                }

                break;
            }
            default:
                // Other request codes are passed to the base activity unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Picks the best enabled provider for the wanted accuracy and asks it for updates with zero
     * minimum time and distance. If no enabled provider matches, nothing is requested.
     */
    final void startLocationUpdates() {
        if (locationEnabled) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                final Criteria criteria = new Criteria();
                // The first fix after a page load uses coarse accuracy; once firstFix is cleared,
                // later requests ask for fine accuracy.
                if (firstFix) {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                } else {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                }
                final String provider = locationManager.getBestProvider(criteria, true);
                if (provider != null) {
                    locationManager.requestLocationUpdates(provider, 0L, 0.0f, this);
                    // Seeds currentLocation right away so the bridge getters have a value before
                    // the first callback; this may set it to null if the provider has no cached
                    // fix.
                    currentLocation = locationManager.getLastKnownLocation(provider);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationEnabled && location != null) {
            // The first fix is stored silently and updates end; the page reads it
            // through getLatitude and getLongitude. Clearing the flag sends later fixes through
            // the comparison below, which does call back into the page.
            if (firstFix) {
                currentLocation = location;
                stopLocationUpdates();
                firstFix = false;
            } else {
                if (mapView != null) {
                    // With no earlier location, the new fix is taken as it is and the marker is
                    // redrawn with true.
                    if (currentLocation == null) {
                        currentLocation = location;
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                mapView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                            }
                        });
                    } else if (location.hasAccuracy() && currentLocation.hasAccuracy()) {
                        // Accuracy is a radius in metres, so a negative difference means the new
                        // fix is more precise. For example, 12.5 − 30.0 = −17.5 → −17 is kept. The
                        // cast truncates toward zero: 29.6 − 30.0 = −0.4 → 0 is not taken, and the
                        // page is told false.
                        int precisionChange = (int) (location.getAccuracy() - currentLocation.getAccuracy());
                        if (precisionChange < 0) {
                            currentLocation = location;
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    mapView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    mapView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
                                }
                            });
                        }
                    } else {
                        // If either fix lacks an accuracy value, no comparison is possible, so the
                        // newer fix replaces the old one.
                        currentLocation = location;
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                mapView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                            }
                        });
                    }
                    // Each non-first fix ends the updates after one reading. For another reading,
                    // the page must call refreshCurrentLocation again.
                    stopLocationUpdates();
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void requestLocationPermissions() {
        if (locationEnabled) {
            // Updates start without asking only when both the fine and coarse permissions are
            // already granted.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // A rationale is shown first when the system reports that an explanation is due
                // for either permission, such as after an earlier denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    final String explanation = getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener explanationListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int button) {
                            // Cancel hides the location marker on the page; OK goes on to the
                            // system permission request with code 1.
                            switch (button) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            mapView.loadUrl("javascript:hideMyLocation()");
                                        }
                                    });
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The listener is an anonymous class, so the activity must be
                                    // named explicitly here.
                                    ActivityCompat.requestPermissions(Map34939.this, locationPermissions, 1);
                                    break;
                            }
                        }
                    };
                    // Dismissing the dialog without choosing a button, for example with back, is
                    // treated like Cancel.
                    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    mapView.loadUrl("javascript:hideMyLocation()");
                                }
                            });
                        }
                    };
                    new AlertDialog.Builder(this)
                            .setMessage(explanation)
                            .setPositiveButton(android.R.string.ok, explanationListener)
                            .setNegativeButton(android.R.string.cancel, explanationListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this, locationPermissions, 1);
                }
            } else {
                startLocationUpdates();
            }
        }
    }

    /**
     * JavaScriptInterface
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public double getLatitude() {
            // The field is read once into a local, because bridge methods run on a WebView thread
            // rather than the UI thread and the field can change between the null check and the
            // read.
            final Location location = currentLocation;
            if (locationEnabled && location != null) {
                return location.getLatitude();
            } else {
                // 0.0 is also a real coordinate, so only isLocationAvailable tells the page
                // whether a stored fix exists.
                return 0.0;
            }
        }

        @JavascriptInterface
        public double getLongitude() {
            final Location location = currentLocation;
            if (locationEnabled && location != null) {
                return location.getLongitude();
            } else {
                return 0.0;
            }
        }

        @JavascriptInterface
        public void refreshCurrentLocation() {
            if (locationEnabled) {
                // Clearing the flag makes the next request use fine accuracy and makes its fix
                // update the page marker. The permission check is posted to the UI thread because
                // it may show a dialog.
                firstFix = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        requestLocationPermissions();
                    }
                });
            }
        }

        @JavascriptInterface
        public void stopLocationRequest() {
            if (locationEnabled) {
                stopLocationUpdates();
            }
        }

        @JavascriptInterface
        public boolean isLocationAvailable() {
            // False until a fix or a cached last-known location has been stored.
            return locationEnabled && currentLocation != null;
        }

        @JavascriptInterface
        public boolean isNavigationAppAvailable(final double latitude, final double longitude) {
            if (locationEnabled) {
                // The coordinates are joined with Double.toString; for example, latitude -51.5 and
                // longitude -58.25 give google.navigation:q=-51.5,-58.25.
                final Uri navigationUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                final Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
                final PackageManager packageManager = getPackageManager();
                final List<ResolveInfo> activities = packageManager.queryIntentActivities(navigationIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Only activities matching the default category are counted, which are the ones
                // startActivity with this implicit intent can open.
                return activities.size() > 0;
            } else {
                return false;
            }
        }

        @JavascriptInterface
        public void navigateToLocation(final double latitude, final double longitude) {
            if (locationEnabled) {
                final Uri navigationUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                final Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
                // startActivity throws ActivityNotFoundException when no app handles the URI, so
                // isNavigationAppAvailable is the check to make before calling this.
                startActivity(navigationIntent);
            }
        }
    }
}
