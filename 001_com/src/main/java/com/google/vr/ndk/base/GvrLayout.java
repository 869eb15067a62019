package com.google.vr.ndk.base;

import android.view.Surface;

/**
 * Holds the listener through which the caller hears of an external surface.
 */
public class GvrLayout {

    /**
     * Implemented by the caller. SurfaceTextureManager posts both calls on the caller's Handler.
     */
    public interface ExternalSurfaceListener {
        /** A surface is ready: after initialization, and again after each re-attach. */
        void onSurfaceAvailable(Surface surface);

        /** A new frame has arrived on the surface. */
        void onFrameAvailable();
    }
}
