package com.sellano.fitday;

import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Android's part, where Robolectric's own shadows do less than a device (registered in
 * robolectric.properties).
 */
public class DeviceShadows {

    /**
     * AsyncQueryHandler answers a query later, on the handler's looper, never within startQuery.
     * Robolectric answers at once, which a CursorTreeAdapter asking for its children can't take
     * (it asks again, endlessly).
     */
    @Implements(AsyncQueryHandler.class)
    public static class LaterQueries extends ShadowAsyncQueryHandler {

        @RealObject
        private AsyncQueryHandler handler;

        @Implementation
        @Override
        protected void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
                final String selection, final String[] selectionArgs, final String orderBy) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LaterQueries.super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
                }
            });
        }
    }

    /** TabHost as Android has it: Robolectric's keeps the tabs in a list and shows none. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
