/*
 * Groups a new MarkerOptions with an index, an anchor value and a View, which starts null.
 */
package com.oblaro.customized.yjgps3gplus.obj;

import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

public class Obj_MarkerOptions {
    public MarkerOptions markerOptions = new MarkerOptions();
    public int index = 0;
    public float anchorValue = 0.0f;

    public View view;
}
