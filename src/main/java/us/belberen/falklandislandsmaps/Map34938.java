/*
 * Shows an asset map page in a WebView and feeds it the device location through a JavaScript
 * bridge named "andromomap". Each finished page load runs the permission check. Once permission is
 * granted, startLocation registers with the best enabled provider, and onLocationChanged stores
 * the fix in lastLocation, tells the page via javascript: URLs whether to redraw its marker, then
 * stops updates. The firstFix flag ties these steps together: it is set after every load and asks
 * for a coarse fix that is only stored. The page's refreshCurrentLocation clears it to request a
 * fine fix that is compared by accuracy.
 */
package us.belberen.falklandislandsmaps;

import android.Manifest.permission;
import android.content.Context;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Map34938 extends AndromoActivity implements LocationListener {

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	} 

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Map";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Map34938_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.map_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Page JavaScript calls these methods on a WebView background thread, not the UI thread, which
	 * is why UI work here is posted with runOnUiThread.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public double getLatitude() {
			// Copying the field to a local makes the null check and the read see the same object,
			// even if onLocationChanged replaces it in between.
			final Location location = lastLocation;
			if (locationEnabled && (location != null)) {
				return location.getLatitude();
			} else {
				// 0.0 is also a real coordinate, so the page needs isLocationAvailable to tell "no
				// fix" from a fix at zero.
				return 0.0;
			}
		}
		@JavascriptInterface
		public double getLongitude() {
			final Location location = lastLocation;
			if (locationEnabled && (location != null)) {
				return location.getLongitude();
			} else {
				return 0.0;
			}
		}
		@JavascriptInterface
		public void refreshCurrentLocation() {
			if (locationEnabled) {
				// Clearing firstFix makes startLocation ask for fine accuracy and sends later
				// fixes through the accuracy comparison in onLocationChanged.
				firstFix = false;
				runOnUiThread(new Runnable() {
					public final void run() {
						checkLocationPermission();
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
			return (locationEnabled && (lastLocation != null));
		}
		@JavascriptInterface
		public boolean isNavigationAppAvailable(final double latitude, final double longitude) {
			if (locationEnabled) {
				// Coordinates are joined using Java's double formatting; 1.5 and -2.25 give
				// "google.navigation:q=1.5,-2.25".
				final Uri uri = Uri.parse("google.navigation:q="+ latitude +","+ longitude);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
				// are the ones startActivity can reach with this same intent in
				// navigateToLocation.
				final List<ResolveInfo> packageList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				return (packageList.size() > 0);
			} else {
				return false;
			}
		}
		@JavascriptInterface
		public void navigateToLocation(final double latitude, final double longitude) {
			if (locationEnabled) {
				final Uri uri = Uri.parse("google.navigation:q="+ latitude +","+ longitude);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// With no handling app, startActivity throws ActivityNotFoundException;
				// isNavigationAppAvailable lets the page check for this first.
				startActivity(intent);
			}
		}
	}

	/**
	 * Both permissions are requested together with request code 1, the code
	 * onRequestPermissionsResult looks for.
	 */
	static String[] locationPermissions = {
		permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION };
	private static ParentChecker parentChecker = new ParentChecker();
	/**
	 * -1 marks the color as not yet read; onCreate fills it from the theme.
	 */
	int windowColor = -1;
	MenuItem refreshItem;

	private int pageIndex = -1;
	WebView webView = null;
	/**
	 * Written by startLocation and onLocationChanged and read by the bridge methods from another
	 * thread. It stays null until a provider reports a fix or has a last known location.
	 */
	private Location lastLocation = null;
	private LocationManager locationManager = null;
	boolean locationEnabled = true;
	boolean firstFix = true;
	/**
	 * True between onPageStarted and onPageFinished, so a menu built mid-load can hide its refresh
	 * item.
	 */
	boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (windowColor == -1) {
			windowColor = ThemeColorUtils.getWindowColor(this);
		}
		setToolbarTitle(R.string.Map34938_activity_title);
		webView = findViewById(R.id.webViewMap);
		if (webView != null) {
			final WebSettings webSettings = webView.getSettings();
			// JavaScript must be on both for the page and for the javascript: URLs this class
			// loads. The bridge object becomes window.andromomap in page scripts.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webView.addJavascriptInterface(new JavaScriptInterface(), "andromomap");
			webView.setWebViewClient(new WebViewClient() {
			    @Override
			    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			    	loading = true;
			    	startRefreshAnimation();
			    }
			    @Override
			    public final void onPageFinished(final WebView view, final String url) {
			        // Resetting firstFix makes every load, including a refresh from the menu,
			        // start again with a coarse fix that is only stored.
			        firstFix = true;
			        loading = false;
			        // The permission check, and with it location startup, runs only after the page
			        // has finished loading, so later javascript: calls target a loaded page.
			        checkLocationPermission();
			        if (refreshItem != null) {
						refreshItem.setVisible(true);
			        }
			    }
			});
			webView.loadUrl("file:///android_asset/Map34938/map.html");
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, contentAdLayout);
	}

	// Closes the open info window of the map when the configuration changes.
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (webView != null) {
			runOnUiThread(new Runnable() {
		public final void run() {
					webView.loadUrl("javascript:closeActiveInfoWindow()");
				}
			});
		}
	}

	/**
	 * Only hides the refresh item while a page loads; onPageFinished makes it visible again.
	 */
	protected final void startRefreshAnimation() {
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
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.map_options_menu, menu);
		// The menu can be built after a load has already started, so the item is hidden here if
		// loading is still true.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				// A reload fires onPageStarted and onPageFinished again, so the permission check
				// and the location request repeat.
				webView.reload();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onPause() {
        super.onPause();
    	// The WebView is paused through reflection with failures ignored, and location updates
    	// stop. onResume does not restart location updates.
    	invokeWebViewMethod("onPause");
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
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, contentAdLayout);
    }

    /**
     * Calls a no-argument WebView method by name using reflection; failures are ignored.
     */
    private void invokeWebViewMethod(String methodName) {
    	if (webView != null) {
			try {
				// getMethod finds only public methods; WebView's onPause and onResume are public.
				final Method webviewMethod = WebView.class.getMethod(methodName);
				if (webviewMethod != null) {
					webviewMethod.invoke(webView);
				}
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
    	}
    }

	private void stopLocationUpdates() {
		if (locationEnabled) {
			if (locationManager != null) {
				// removeUpdates unregisters this listener from every provider it was registered
				// with.
				locationManager.removeUpdates(this);
			}
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is used by both requestPermissions calls in checkLocationPermission; any other
		// code goes to the base class.
		if (requestCode == 1) {
			boolean grantedPermissions = false;
			// An empty result array, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0) {
				int length = grantResults.length;
				boolean allGranted = true;
				int index = 0;
				// The loop stops at the first entry not granted. For [GRANTED, DENIED], allGranted
				// turns false at index 1 and the page is told to hide its location.
				while ((index < length) && allGranted) {
					if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
					}
					index++;
				}
				grantedPermissions = allGranted;
			}
			if (grantedPermissions) {
				startLocation();
			} else {
				runOnUiThread(new Runnable() {
				public final void run() {
						webView.loadUrl("javascript:hideMyLocation()");
					}
				});
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@SuppressWarnings("MissingPermission")
	final void startLocation() {
		if (locationEnabled) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				final Criteria criteria = new Criteria();
				if (firstFix) {
					// The first request after a page load uses coarse accuracy; a refresh
					// requested by the page uses fine accuracy.
					criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				} else {
					criteria.setAccuracy(Criteria.ACCURACY_FINE);
				}
				// Passing true limits the choice to enabled providers. A null result means none
				// qualifies, and nothing is requested.
				final String provider = locationManager.getBestProvider(criteria, true);
				if (provider != null) {
					// Zero time and zero distance ask for every update; onLocationChanged stops
					// them after handling one fix.
					locationManager.requestLocationUpdates(provider, 0, 0.0f, Map34938.this); 
					// Seeds lastLocation with the cached fix, which may be null, so the bridge can
					// answer before a new fix arrives.
					lastLocation = locationManager.getLastKnownLocation(provider);
				}
			}
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		if (locationEnabled) {
			if (location != null) {
				if (firstFix) {
					// On the first fix after a load, the location is only stored and updates stop;
					// no marker refresh is sent.
					firstFix = false;
					lastLocation = location;
					stopLocationUpdates();
				} else {
					if (webView != null) {
						if (lastLocation == null) {
							lastLocation = location;
							runOnUiThread(new Runnable() {
							public final void run() {
									webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
								}
							});
						} else {
							if (location.hasAccuracy() && lastLocation.hasAccuracy()) {
								// Accuracy is a radius in metres, so a negative difference means
								// the new fix is tighter. The difference truncates toward zero:
								// new 12.5 against old 20 gives -7 and replaces the fix with
								// refresh true. New 19.6 against old 20 gives 0, which keeps the
								// old fix and sends false.
								final int accuracy = (int) (location.getAccuracy() - lastLocation.getAccuracy());
								if (accuracy < 0) {
									lastLocation = location;
									runOnUiThread(new Runnable() {
									public final void run() {
											webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
										}
									});
								} else {
					    			runOnUiThread(new Runnable() {
					    			public final void run() {
					    					webView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
					    				}
					    			});
								}
							} else {
								// Without accuracy on both fixes they can't be compared, so the
								// newer one is taken.
								lastLocation = location;
								runOnUiThread(new Runnable() {
								public final void run() {
										webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
									}
								});
							}
						}
						// Each refresh handles one fix and then stops updates until the page asks
						// again.
						stopLocationUpdates();
					}
				}
			}
		}
	}

	/**
	 * Starts location updates when the location permissions are granted; otherwise requests them,
	 * first showing a rationale dialog when the system asks for one.
	 */

	private void checkLocationPermission() {
		if (locationEnabled) {
			// Both permissions must be granted; if either one is missing, both are requested.
			if (((ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
				(ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
        		// The system asks for a rationale after an earlier denial, so the dialog explains
        		// the request before asking again.
        		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.ACCESS_FINE_LOCATION) ||
        			ActivityCompat.shouldShowRequestPermissionRationale(this, permission.ACCESS_COARSE_LOCATION)) {
			        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                switch (which){
			                    case DialogInterface.BUTTON_POSITIVE:
						   			ActivityCompat.requestPermissions(Map34938.this, Map34938.locationPermissions, 1);
			                        break;
			                    // This case falls through to the empty default, so Cancel only
			                    // hides the location marker.
			                    case DialogInterface.BUTTON_NEGATIVE:
		    						runOnUiThread(new Runnable() {
			    						public final void run() {
			    							webView.loadUrl("javascript:hideMyLocation()");
			    						}
			    					});
			                    default:
			                }
			            }
			        };
			        // Dismissing the dialog without a button, for example with Back, is handled
			        // like Cancel and hides the location.
			        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
    						runOnUiThread(new Runnable() {
	    						public final void run() {
	    							webView.loadUrl("javascript:hideMyLocation()");
	    						}
	    					});
						}
		             };
			        AlertDialog alertDialog = new AlertDialog.Builder(this)
			        	.setMessage(getString(R.string.location_permission_request))
			        	.setPositiveButton(android.R.string.ok, onClickListener)
			        	.setNegativeButton(android.R.string.cancel, onClickListener)
			        	.setOnCancelListener(onCancelListener)
			        	.create();
			        alertDialog.show();
        		} else {
			    	// Without a rationale the request goes out directly, and the answer arrives in
			    	// onRequestPermissionsResult with code 1.
			    	ActivityCompat.requestPermissions(this, Map34938.locationPermissions, 1);
        		}
	        } else {
	        	// When both permissions are already granted, location starts at once and no dialog
	        	// is shown.
	        	startLocation();
			}
		}
	}

}
