// Stand-in for com.jama carouselview (not served by a registry).
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
