/*
 * Adds nothing to BaseActivity, so it has only the inherited progress dialog helpers.
 */
package com.oblaro.customized.yjgps3gplus;

import android.os.Bundle;

public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
