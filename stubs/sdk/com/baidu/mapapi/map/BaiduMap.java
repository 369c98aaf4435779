/* Stand-in for Baidu's map SDK (not served by any registry): keeps what it is told so a run can read it back. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
    private MapStatus status = new MapStatus(null, 12f);
    private MyLocationData locationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
        view.postInvalidate();
    }

    public void clear() {
        overlays.clear();
        view.postInvalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.postInvalidate();
    }

    /** No animation here: the update takes effect at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.postInvalidate();
    }

    public List<MarkerOptions> getOverlays() {
        return new ArrayList<MarkerOptions>(overlays);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }
}
