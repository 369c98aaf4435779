/* Stand-in for Baidu's search SDK (not served by any registry): answers a reverse geocode with the point asked
 * about, on the main thread; a point off the globe (or missing) is RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option.location;
        boolean found = p != null && Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(p,
                found ? SearchResult.ERRORNO.NO_ERROR : SearchResult.ERRORNO.RESULT_NOT_FOUND);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    /** Releases the listener; a result still pending is dropped. */
    public void destroy() {
        listener = null;
    }
}
