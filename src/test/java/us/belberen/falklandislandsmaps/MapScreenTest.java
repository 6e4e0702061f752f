/*
 * Robolectric tests that open each of three map activities by class name and check, through
 * Robolectric's shadows, how each one drives its WebView page. The page is map.html from that
 * screen's asset folder, with a JavaScript bridge registered as "andromomap". Permission handling
 * starts from the page's load callbacks, and GPS fixes are simulated and read back by calling
 * bridge methods through reflection. The menu, pause and resume, configuration changes and up
 * navigation are covered too. Every test gets a fresh activity from openScreen, then calls
 * grantLocation, finishPageLoad and deliver in the order its case needs.
 */
package us.belberen.falklandislandsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

/**
 * The three map screens share their jobs, each in its own code, so each test runs on all three.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapScreenTest {

	/**
	 * Each row gives the activity's simple class name and the title it must show. The name pattern
	 * "{0}" labels each run with that class name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ "Map34938", "Stanley" }, { "Map34939", "East Falkland" }, { "Map34940", "West Falkland" } });
	}

	/**
	 * The order is fine, then coarse, because rationaleOkRequestsBothPermissions compares the
	 * requested array with this one element by element.
	 */
	private static final String[] BOTH = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	private final String screen;
	private final String title;
	private ActivityController<AndromoActivity> controller;
	private AndromoActivity activity;
	private WebView webView;
	private ShadowWebView shadowWebView;
	/**
	 * Listeners the activity registers with the system LocationManager show up here, so tests can
	 * see when updates start and stop.
	 */
	private ShadowLocationManager locations;
	private Application application;

	public MapScreenTest(String screen, String title) {
		this.screen = screen;
		this.title = title;
	}

	@Before
	@SuppressWarnings("unchecked")
	public void openScreen() throws Exception {
		application = RuntimeEnvironment.getApplication();
		// GPS is enabled before the activity is built, so the provider is already on when the
		// activity is created and resumed.
		locations = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Class.forName throws ClassNotFoundException if a parameter row names no class in this
		// package.
		final Class<? extends AndromoActivity> type = (Class<? extends AndromoActivity>) Class.forName("us.belberen.falklandislandsmaps." + screen);
		// setup() runs the lifecycle through create, start, resume and visible, so the options
		// menu exists and the activity is resumed before each test body.
		controller = (ActivityController<AndromoActivity>) Robolectric.buildActivity(type).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webViewMap);
		shadowWebView = shadowOf(webView);
	}

	/**
	 * This only changes the shadow's permission state and triggers no callback. Tests must follow
	 * it with finishPageLoad or an explicit onRequestPermissionsResult for the activity to react.
	 */
	private void grantLocation() {
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * The shadow WebView loads nothing, so the activity's own WebViewClient callbacks are fired by
	 * hand. The main looper is then idled so that any dialog or location request the activity
	 * posts actually runs.
	 */
	private void finishPageLoad() {
		shadowWebView.getWebViewClient().onPageStarted(webView, shadowWebView.getLastLoadedUrl(), null);
		shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object bridge() {
		return shadowWebView.getJavascriptInterface("andromomap");
	}

	/**
	 * The first public method with a matching name is taken, whatever its parameters.
	 * Method.invoke unboxes the arguments, so a boxed -51.7 reaches a double parameter.
	 */
	private Object call(String name, Object... args) throws Exception {
		for (Method method : bridge().getClass().getMethods()) {
			if (method.getName().equals(name)) {
				return method.invoke(bridge(), args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Accuracy is in metres. The current time is set so the fix carries a timestamp.
	 */
	private static Location fix(double latitude, double longitude, float accuracy) {
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * simulateLocation notifies the listeners registered for the fix's provider. Idling runs any
	 * work those listeners post to the main thread.
	 */
	private void deliver(Location location) {
		locations.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensItsPageWithTheBridgeAndBanner() {
		assertEquals(title, activity.getTitle().toString());
		assertEquals("file:///android_asset/" + screen + "/map.html", shadowWebView.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertNotNull(bridge());
		final ViewGroup adLayout = activity.findViewById(R.id.contentAdLayout);
		assertEquals(1, adLayout.getChildCount());
		assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText().toString());
	}

	@Test
	public void grantedPermissionStartsUpdatesAndStoresTheFirstFixSilently() throws Exception {
		grantLocation();
		finishPageLoad();
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		deliver(fix(-51.7, -57.85, 20f));
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		assertEquals(Boolean.TRUE, call("isLocationAvailable"));
		assertEquals(-51.7, (Double) call("getLatitude"), 1e-9);
		assertEquals(-57.85, (Double) call("getLongitude"), 1e-9);
		assertEquals("file:///android_asset/" + screen + "/map.html", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void refusedPermissionHidesTheMarker() {
		finishPageLoad();
		final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		activity.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:hideMyLocation()", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void grantedRequestStartsUpdates() {
		finishPageLoad();
		grantLocation();
		activity.onRequestPermissionsResult(1, BOTH,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(1, locations.getLocationUpdateListeners().size());
	}

	/**
	 * Once the rationale flag is set for fine location, finishing the load shows an AlertDialog
	 * with the app's request message instead of asking right away.
	 */
	private AlertDialog rationaleDialog() {
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		finishPageLoad();
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.location_permission_request),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void rationaleOkRequestsBothPermissions() {
		rationaleDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(Arrays.asList(BOTH), Arrays.asList(request.requestedPermissions));
	}

	@Test
	public void rationaleCancelHidesTheMarker() {
		rationaleDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:hideMyLocation()", shadowWebView.getLastLoadedUrl());
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void dismissingTheRationaleHidesTheMarker() {
		rationaleDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:hideMyLocation()", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void refreshFromThePageThreadShowsTheRationaleOnTheUiThread() throws Exception {
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		final Throwable[] failure = new Throwable[1];
		final Thread pageThread = new Thread(new Runnable() {
			public void run() {
				try {
					call("refreshCurrentLocation");
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		});
		pageThread.start();
		pageThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, failure[0]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refreshFromThePagePushesTheMarkerByAccuracy() throws Exception {
		grantLocation();
		finishPageLoad();
		deliver(fix(-51.7, -57.85, 20f));

		call("refreshCurrentLocation");
		deliver(fix(-51.71, -57.86, 10f));
		assertEquals("javascript:refreshCurrentLocationMarker(true)", shadowWebView.getLastLoadedUrl());
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		assertEquals(-51.71, (Double) call("getLatitude"), 1e-9);

		call("refreshCurrentLocation");
		deliver(fix(-51.72, -57.87, 9.5f));
		assertEquals("javascript:refreshCurrentLocationMarker(false)", shadowWebView.getLastLoadedUrl());
		assertEquals(-51.71, (Double) call("getLatitude"), 1e-9);
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void firstFixOfARefreshIsAlwaysPushed() throws Exception {
		grantLocation();
		finishPageLoad();
		call("refreshCurrentLocation");
		deliver(fix(-51.7, -57.85, 50f));
		assertEquals("javascript:refreshCurrentLocationMarker(true)", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void fixWithoutAccuracyReplacesTheStoredOne() throws Exception {
		grantLocation();
		finishPageLoad();
		deliver(fix(-51.7, -57.85, 5f));
		call("refreshCurrentLocation");
		final Location noAccuracy = fix(-51.9, -58.0, 0f);
		noAccuracy.removeAccuracy();
		deliver(noAccuracy);
		assertEquals("javascript:refreshCurrentLocationMarker(true)", shadowWebView.getLastLoadedUrl());
		assertEquals(-51.9, (Double) call("getLatitude"), 1e-9);
	}

	@Test
	public void pauseStopsUpdatesAndReachesTheWebView() throws Exception {
		grantLocation();
		finishPageLoad();
		call("refreshCurrentLocation");
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		controller.pause();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		assertTrue(shadowWebView.wasOnPauseCalled());
		controller.resume();
		assertTrue(shadowWebView.wasOnResumeCalled());
	}

	@Test
	public void stopLocationRequestFromThePageStopsUpdates() throws Exception {
		grantLocation();
		finishPageLoad();
		call("stopLocationRequest");
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void noFixMeansNoLocation() throws Exception {
		assertEquals(Boolean.FALSE, call("isLocationAvailable"));
		assertEquals(0.0, (Double) call("getLatitude"), 0);
		assertEquals(0.0, (Double) call("getLongitude"), 0);
	}

	@Test
	public void navigationUsesTheNavigationUri() throws Exception {
		assertEquals(Boolean.FALSE, call("isNavigationAppAvailable", -51.7, -57.85));
		final Intent navigation = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=-51.7,-57.85"));
		final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("google.navigation");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		final android.content.ComponentName navigator = new android.content.ComponentName("com.example.navigation", "com.example.navigation.Navigate");
		shadowOf(application.getPackageManager()).addActivityIfNotPresent(navigator);
		shadowOf(application.getPackageManager()).addIntentFilterForActivity(navigator, filter);
		assertEquals(Boolean.TRUE, call("isNavigationAppAvailable", -51.7, -57.85));
		call("navigateToLocation", -51.7, -57.85);
		assertEquals(navigation.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void refreshItemReloadsAndIsHiddenWhileLoading() {
		final MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
		assertEquals("Refresh", refresh.getTitle().toString());
		shadowWebView.getWebViewClient().onPageStarted(webView, shadowWebView.getLastLoadedUrl(), null);
		assertFalse(refresh.isVisible());
		shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
		assertTrue(refresh.isVisible());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(1, shadowWebView.getReloadInvocations());
	}

	@Test
	public void configurationChangeClosesTheInfoWindow() {
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		assertEquals("javascript:closeActiveInfoWindow()", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void upReturnsToTheDashboard() {
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		final Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

}
