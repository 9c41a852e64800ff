// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt; its engine is Android native code):
// the map's controls. This stand-in draws no zoom controls, so the setting changes nothing.
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
