/*
 * Same fields and defaults as Obj_LineInfo but with its own enum, so values of the two enum types
 * cannot be mixed.
 */
package com.oblaro.customized.yjgps3gplus.obj;

import com.google.android.gms.maps.model.LatLng;

public class Obj_TopInfo {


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
