/* Stand-in for Baidu's map SDK (not served by any registry): remembers the drawable resource id of a marker icon. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
