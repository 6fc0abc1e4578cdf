// Stand-in for Firebase Dynamic Links (not served by a registry): the link a builder made.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
