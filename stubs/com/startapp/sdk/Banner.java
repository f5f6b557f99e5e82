// A plain stand-in for the StartApp ad SDK, which is not rebuilt here; no ads are fetched.
package com.startapp.sdk;

import android.content.Context;
import android.view.View;

/** Stand-in for a banner ad: an empty view of banner size (320x50dp). */
public class Banner extends View {

    public Banner(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (320 * density), (int) (50 * density));
    }
}
