/* map.js - a plain stand-in for a map renderer: places are drawn as markers
   positioned by their coordinates. No tiles, no network, no libraries.
   Plain ES5 for old WebViews. */
var mapPlaces = [];
var mapMarkers = [];
var myLocation = null;
var myLocationMarker = null;
var activeInfoWindow = null;

function bridge() {
  return typeof andromomap === 'undefined' ? null : andromomap;
}

function isTrue(v) {
  return v === true || v === 'true';
}

function mapArea() {
  return document.getElementById('map');
}

function makeElement(tag, className, text) {
  var e = document.createElement(tag);
  if (className) e.className = className;
  if (text) e.textContent = text;
  return e;
}

// Linear scale into percent of the map area, keeping a margin from the edges.
function scale(v, min, max, margin, flip) {
  var f = max > min ? (v - min) / (max - min) : 0.5;
  return margin + (100 - 2 * margin) * (flip ? 1 - f : f);
}

function placeAll() {
  var pts = mapPlaces.slice();
  if (myLocation) pts.push(myLocation);
  if (!pts.length) return;
  var minLat = pts[0].lat, maxLat = minLat, minLng = pts[0].lng, maxLng = minLng;
  for (var i = 1; i < pts.length; i++) {
    minLat = Math.min(minLat, pts[i].lat); maxLat = Math.max(maxLat, pts[i].lat);
    minLng = Math.min(minLng, pts[i].lng); maxLng = Math.max(maxLng, pts[i].lng);
  }
  function position(e, p) {
    e.style.left = scale(p.lng, minLng, maxLng, 15, false) + '%';
    e.style.top = scale(p.lat, minLat, maxLat, 12, true) + '%';  // north up
  }
  for (var j = 0; j < mapMarkers.length; j++) position(mapMarkers[j], mapPlaces[j]);
  if (myLocation) position(myLocationMarker, myLocation);
}

function openInfoWindow(place) {
  closeActiveInfoWindow();
  var b = bridge();
  var box = makeElement('div', 'info');
  box.id = 'infoWindow';
  var close = makeElement('button', 'close', '\u00d7');
  close.onclick = function () { closeActiveInfoWindow(); };
  box.appendChild(close);
  box.appendChild(makeElement('div', 'name', place.name));
  if (b && isTrue(b.isNavigationAppAvailable(place.lat, place.lng))) {
    var nav = makeElement('button', 'navigate', 'Navigate');
    nav.id = 'navigateButton';
    nav.onclick = function () { b.navigateToLocation(place.lat, place.lng); };
    box.appendChild(nav);
  }
  mapArea().appendChild(box);
  activeInfoWindow = box;
}

function closeActiveInfoWindow() {
  if (!activeInfoWindow) return;
  mapArea().removeChild(activeInfoWindow);
  activeInfoWindow = null;
}

function hideMyLocation() {
  if (myLocationMarker) myLocationMarker.style.display = 'none';
  if (myLocation) { myLocation = null; placeAll(); }
}

// `changed` is accepted for the app's sake; markers are re-placed whenever shown.
function refreshCurrentLocationMarker(changed) {
  var b = bridge();
  if (!myLocationMarker || !b || !isTrue(b.isLocationAvailable())) { hideMyLocation(); return; }
  var lat = Number(b.getLatitude()), lng = Number(b.getLongitude());
  if (isNaN(lat) || isNaN(lng)) { hideMyLocation(); return; }
  myLocation = { lat: lat, lng: lng };
  myLocationMarker.style.display = 'block';
  placeAll();
}

function markerClick(place) {
  return function () { openInfoWindow(place); };
}

function showPlaces(list) {
  var map = mapArea();
  mapPlaces = list || [];
  for (var i = 0; i < mapPlaces.length; i++) {
    var m = makeElement('div', 'marker');
    m.appendChild(makeElement('span', 'label', mapPlaces[i].name));
    m.onclick = markerClick(mapPlaces[i]);
    map.appendChild(m);
    mapMarkers.push(m);
  }
  myLocationMarker = makeElement('div', 'my-location');
  myLocationMarker.id = 'myLocationMarker';
  myLocationMarker.style.display = 'none';
  map.appendChild(myLocationMarker);
  var btn = makeElement('button', 'my-location-button', 'My location');
  btn.id = 'myLocationButton';
  btn.onclick = function () { var b = bridge(); if (b) b.refreshCurrentLocation(); };
  map.appendChild(btn);
  placeAll();
  refreshCurrentLocationMarker(true);
}
