/*
 * Plain holder for one map marker entry: its kind, id, position, name, time and address, preset to
 * DEVICE, empty strings and 0,0.
 */
package com.oblaro.customized.yjgps3gplus.obj;

import com.google.android.gms.maps.model.LatLng;

public class Obj_LineInfo {
    public enum SelectMarkerTypeEnum {
        ME,
        SHARE,
        DEVICE
    }

    public SelectMarkerTypeEnum type = SelectMarkerTypeEnum.DEVICE;

    public String id = "";
    public LatLng latLng = new LatLng(0.0, 0.0);
    public String nickName = "";
    public String time = "";
    public String address = "";
}
