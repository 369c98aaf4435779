/* Stand-in for Baidu's map SDK (not served by any registry): wraps a drawable resource id as an icon. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
