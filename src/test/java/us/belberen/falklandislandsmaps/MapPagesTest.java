/*
 * Loads each map screen's page into a Rhino scope with no browser. A small JavaScript DOM and a
 * recording andromomap bridge are evaluated first, then the shared map.js, then the inline script
 * from the screen's map.html. The test then makes the page calls that the screens make, and checks
 * the fake DOM and the calls the bridge records. Each page gets its own scope, and its context is
 * entered when the page is created and exited at the end of that loop pass.
 */
package us.belberen.falklandislandsmaps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each map page's script on a minimal DOM, with a recording bridge, and makes the calls that
 * the map screens make into it. Robolectric supplies the Android classes that Rhino looks for.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

	/**
	 * El keeps children, style, id, className and textContent, and find searches depth-first.
	 * markers counts only root's direct children of class marker. The bridge reports no location
	 * until available is set, and refresh and navigate push onto calls.
	 */
	private static final String DOM_AND_BRIDGE =
			"function El(tag) { this.children = []; this.style = {}; this.id = ''; this.className = ''; this.textContent = ''; }\n"
			+ "El.prototype.appendChild = function (c) { this.children.push(c); return c; };\n"
			+ "El.prototype.removeChild = function (c) { this.children.splice(this.children.indexOf(c), 1); return c; };\n"
			+ "var root = new El('div'); root.id = 'map';\n"
			+ "function find(e, test) { if (test(e)) return e; for (var i = 0; i < e.children.length; i++) {"
			+ " var f = find(e.children[i], test); if (f) return f; } return null; }\n"
			+ "function byClass(name) { return find(root, function (e) { return e.className === name; }); }\n"
			+ "function markers() { return root.children.filter(function (e) { return e.className === 'marker'; }).length; }\n"
			+ "var document = { createElement: function (t) { return new El(t); },"
			+ " getElementById: function (id) { return find(root, function (e) { return e.id === id; }); } };\n"
			+ "var calls = []; var available = false;\n"
			+ "var andromomap = { isLocationAvailable: function () { return available; },"
			+ " getLatitude: function () { return -51.75; }, getLongitude: function () { return -58.1; },"
			+ " refreshCurrentLocation: function () { calls.push('refresh'); },"
			+ " isNavigationAppAvailable: function (lat, lng) { return true; },"
			+ " navigateToLocation: function (lat, lng) { calls.push('navigate ' + lat + ',' + lng); } };\n";

	private static String read(String path) throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root.
		return new String(Files.readAllBytes(Paths.get("src/main/assets", path)), StandardCharsets.UTF_8);
	}

	/** One page's script scope. */
	private static final class Page {
		/**
		 * Context.enter binds a context to the current thread; Context.exit at the end of each
		 * pass releases it.
		 */
		private final Context context = Context.enter();
		private final Scriptable scope = context.initStandardObjects();

		Object eval(String script) {
			final Object result = context.evaluateString(scope, script, "page", 1, null);
			// undefined becomes null and other results become Java objects. Numbers come back as
			// Number, hence the casts in the test.
			return result instanceof org.mozilla.javascript.Undefined ? null : Context.jsToJava(result, Object.class);
		}
	}

	@Test
	public void pagesAnswerTheScreensCalls() throws Exception {
		// Non-greedy with DOTALL, so the first script block is matched even when it spans lines.
		final Pattern inline = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);
		for (String screen : new String[] { "Map34938", "Map34939", "Map34940" }) {
			final Page page = new Page();
			page.eval(DOM_AND_BRIDGE);
			page.eval(read("map.js"));
			final Matcher places = inline.matcher(read(screen + "/map.html"));
			// find() moves to the first match, and group(1) is that block's body.
			places.find();
			page.eval(places.group(1));

			// Every page shows four place markers, with the location marker hidden at start.
			assertEquals(4, ((Number) page.eval("markers()")).intValue());
			assertEquals("none", page.eval("document.getElementById('myLocationMarker').style.display"));

			page.eval("document.getElementById('myLocationButton').onclick()");
			// With the bridge now reporting a location, refreshCurrentLocationMarker(true) shows
			// the marker.
			page.eval("available = true; refreshCurrentLocationMarker(true)");
			assertEquals("block", page.eval("document.getElementById('myLocationMarker').style.display"));
			page.eval("hideMyLocation()");
			assertEquals("none", page.eval("document.getElementById('myLocationMarker').style.display"));

			page.eval("byClass('marker').onclick()");
			final String name = (String) page.eval("mapPlaces[0].name");
			assertEquals(name, page.eval("byClass('name').textContent"));
			page.eval("document.getElementById('navigateButton').onclick()");
			// Navigating first asks the bridge to refresh the location, then navigates to the
			// first place's latitude and longitude.
			assertEquals("refresh,navigate " + page.eval("mapPlaces[0].lat + ',' + mapPlaces[0].lng"), page.eval("calls.join()"));
			page.eval("closeActiveInfoWindow()");
			// Closing removes the info window element from the DOM entirely.
			assertEquals(null, page.eval("document.getElementById('infoWindow')"));
			Context.exit();
		}
	}

}
