package com.google.vr.cardboard;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.vr.ndk.base.GvrLayout;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Encapsulates all the functionality for managing the Android {@link SurfaceTexture}
 * objects used as external surfaces.
 *
 * SurfaceTextures are created during initialization and all documented methods should be called
 * from the GL thread, except for {@link #setExternalSurfaceListener}, which can be called from any
 * thread.
 */
public class SurfaceTextureManager {
    private static final String TAG = SurfaceTextureManager.class.getSimpleName();

    private final Object callbackInitLock = new Object();
    private SurfaceTextureBundle[] surfaceTextureBundleList;
    private ExternalSurfaceCallback[] surfaceTextureCallbacks;
    private AtomicBoolean isInitialized;

    /**
     * Constructor.
     *
     * @param numRequestedSurfaces The number of external surfaces to create.
     */
    public SurfaceTextureManager(int numRequestedSurfaces) {
        // Both arrays are sized once and indexed by surface id, from 0 to numRequestedSurfaces -
        // 1. Zero gives a manager whose every id is invalid; a negative count throws
        // NegativeArraySizeException.
        surfaceTextureCallbacks = new ExternalSurfaceCallback[numRequestedSurfaces];
        surfaceTextureBundleList = new SurfaceTextureBundle[numRequestedSurfaces];
        isInitialized = new AtomicBoolean(false);
    }

    /**
     * Initializes the SurfaceTexture bundles (Surface texture, OpenGL texture handle, etc.).
     * Must be called from the GL thread.
     */
    public void initialize() {
        // Since we're in the GL thread, we don't need to worry about create/destroy overlapping.
        for (int i = 0; i < surfaceTextureBundleList.length; ++i) {
            surfaceTextureBundleList[i] = new SurfaceTextureBundle(i);
        }

        // Setting the flag and scanning the stored callbacks under the same lock as
        // setExternalSurfaceListener means a listener registered during initialization is handed
        // to its bundle exactly once. Either this loop sees it, or that method sees the flag
        // already true.
        synchronized (callbackInitLock) {
            isInitialized.set(true);
            for (int i = 0; i < surfaceTextureCallbacks.length; ++i) {
                ExternalSurfaceCallback callback = surfaceTextureCallbacks[i];
                if (callback != null) {
                    // Since the surface textures have been initialized, fire off the callbacks.
                    surfaceTextureBundleList[i].setExternalSurfaceCallback(callback);
                }
            }
        }
    }


    /**
     * @return true if initialize has been called and is safe to call getSurface().
     */
    public boolean isInitialized() {
        return isInitialized.get();
    }

    /**
     * shutdown will release all of the SurfaceTextures. It should be called from
     * the GL thread.
     */
    public void shutdown() {
        // getAndSet makes release happen at most once. A second shutdown, or one before
        // initialize, does nothing. Afterwards every id lookup fails the initialization check.
        if (isInitialized.getAndSet(false)) {
            for (int i = 0; i < surfaceTextureBundleList.length; ++i) {
                surfaceTextureBundleList[i].destroy();
            }
        }
    }

    /**
     * Sets the listener to get the events for the specified Surface.
     *
     * @param surfaceTextureID - The ID for which Surface the listener is for.
     * @param listener - The listener to set.
     * @param handler - The handler on which to call the listener.
     */
    public void setExternalSurfaceListener(int surfaceTextureID,
            GvrLayout.ExternalSurfaceListener listener, Handler handler) {
        // The id is checked first, so an out-of-range id is reported even when the listener or
        // handler is also null.
        if (surfaceTextureID >= surfaceTextureCallbacks.length || surfaceTextureID < 0) {
            Log.e(TAG, "Error: Cannot set listener. No Surface with ID: "
                  + surfaceTextureID);
            return;
        }

        if (listener == null || handler == null) {
            Log.e(TAG, "Error: Cannot set ExternalSurfaceListener. Must provide a non-null "
                  + "ExternalSurfaceListener and Handler.");
            return;
        }

        ExternalSurfaceCallback callback = new ExternalSurfaceCallback(listener, handler);

        // Storing the callback and checking the flag must happen together under callbackInitLock.
        // Otherwise a call racing with initialize() could store after the loop ran and check
        // before the flag was set, and the listener would never be registered.
        synchronized (callbackInitLock) {
            // Set the listener stored in the Manager, for use in attach/detach
            // If we've already gotten our initialize call callback, register it.
            surfaceTextureCallbacks[surfaceTextureID] = callback;
            if (isInitialized.get()) {
                surfaceTextureBundleList[surfaceTextureID].setExternalSurfaceCallback(callback);
            }
        }
    }

    /**
     * @return the number of external surfaces being managed. Can be called from any thread.
     */
    public int getSurfaceCount() {
        return surfaceTextureBundleList.length;
    }

    /**
     * Returns an external GL texture handle for the specified SurfaceTexture.
     * Must be called from the GL thread.
     *
     * @param surfaceTextureID - The ID of the Surfce Texture.
     */
    public int getGLTextureHandle(int surfaceTextureID) {
        if (isValidId(surfaceTextureID)) {
            return surfaceTextureBundleList[surfaceTextureID].getGlTextureHandle();
        }
        // 0 is never a name produced by glGenTextures, so callers can treat it as "no texture". It
        // is also the value while the bundle is detached.
        return 0;
    }

    /**
     * Gets the Surface associated with the given surfaceTextureID.
     *
     * @param surfaceTextureID - The ID of the Surfce Texture.
     * @return The Surface that updates the specified SurfaceTexture handle, or null on error.
     */
    public Surface getSurface(int surfaceTextureID) {
        if (isValidId(surfaceTextureID)) {
            // This doesn't throw any exceptions, so can be called on any thread.
            return new Surface(surfaceTextureBundleList[surfaceTextureID].getSurfaceTexture());
        }
        return null;
    }

    /**
     * Updates the specified SurfaceTexture with a new video image if one is available.
     * Does nothing if there are no new frames.
     * Must be called from the GL thread.
     *
     * @param surfaceTextureID - The ID of the Surfce Texture.
     * @return True if the texture was updated. False if there's no new frame.
     */
    public boolean updateSurfaceTexture(int surfaceTextureID) {
        if (isValidId(surfaceTextureID)) {
            return surfaceTextureBundleList[surfaceTextureID].updateSurfaceTexture();
        }
        return false;
    }

    /**
     * Returns the timestamp in nanoseconds of the last frame that was captured.
     * Must be called from the GL thread.
     *
     * @param surfaceTextureID - The ID of the Surfce Texture.
     */
    public long getUpdateSurfaceTextureTimestamp(int surfaceTextureID) {
        if (isValidId(surfaceTextureID)) {
            return surfaceTextureBundleList[surfaceTextureID].getTimestamp();
        }
        // Also 0 for a valid id before its first frame has been consumed.
        return 0;
    }

    /**
     * Returns the transform matrix of the last frame that was captured. The matrix is a flattened
     * 4x4 matrix in column-major order. Returns an identity matrix if surfaceTextureID is invalid.
     * Must be called from the GL thread.
     *
     * @param surfaceTextureID - The ID of the Surfce Texture.
     */
    public float[] getUpdateSurfaceTextureTransformMatrix(int surfaceTextureID) {
        if (isValidId(surfaceTextureID)) {
            // This is the bundle's own array, overwritten on the next update, not a copy. Only the
            // invalid-id path below allocates a new one.
            return surfaceTextureBundleList[surfaceTextureID].getTransformMatrix();
        }

        // A newly allocated identity matrix is returned for an invalid ID.
        float[] identityMat = new float[16];
        Matrix.setIdentityM(identityMat, 0);
        return identityMat;
    }

    /**
     * Attaches the SurfaceTexture to the current GL context.
     * Must be called from the GL thread.
     *
     * @param surfaceTextureID - The ID of the Surfce Texture.
     */
    public void attachSurfaceTextureToCurrentGLContext(int surfaceTextureID) {
        if (isValidId(surfaceTextureID)) {
            surfaceTextureBundleList[surfaceTextureID].attachToCurrentGLContext();
        }
    }

    /**
     * Attaches all SurfaceTextures to the current GL context.
     * Must be called from the GL thread.
     */
    public void attachAllToCurrentGLContext() {
        // Each bundle guards its own state, so a bundle already in the requested state only logs
        // and is skipped.
        if (isInitialized.get()) {
            for (SurfaceTextureBundle bundle : surfaceTextureBundleList) {
                bundle.attachToCurrentGLContext();
            }
        }
    }

    /**
     * Detaches the SurfaceTexture from the current GL context.
     * Must be called from the GL thread.
     *
     * @param surfaceTextureID - The ID of the Surfce Texture.
     */
    public void detachSurfaceTextureFromCurrentGLContext(int surfaceTextureID) {
        if (isValidId(surfaceTextureID)) {
            surfaceTextureBundleList[surfaceTextureID].detachFromCurrentGLContext();
        }
    }

    /**
     * Detaches all SurfaceTextures from the current GL context.
     * Must be called from the GL thread.
     */
    public void detachAllFromCurrentGLContext() {
        if (isInitialized.get()) {
            for (SurfaceTextureBundle bundle : surfaceTextureBundleList) {
                bundle.detachFromCurrentGLContext();
            }
        }
    }

    private boolean isValidId(int surfaceTextureID) {
        // Checked before the range, so before initialize() or after shutdown() every id-based
        // getter returns its fallback: 0, null, false or identity.
        if (!isInitialized.get()) {
            Log.e(TAG, "Error: external surfaces have not been initialized");
            return false;
        }

        if (surfaceTextureID >= surfaceTextureBundleList.length ||
            surfaceTextureID < 0)
        {
            Log.e(TAG, "Error: No Surface with ID: " + surfaceTextureID);
            return false;
        }

        return true;
    }

    /**
     * Stores and manages a bundle of relevant ExternalSurface data.
     * Methods are to be called from the GL thread.
     */
    private static class SurfaceTextureBundle {
        private final int id;
        private SurfaceTexture surfaceTexture;
        private int glTextureHandle;
        private volatile boolean isAttachedToGLContext;
        private ExternalSurfaceCallback surfaceTextureListener;

        private float[] transformMatrix;
        private long timestamp;

        private final Object hasNewFrameLock = new Object();
        private boolean hasNewFrameUnsafe;

        // Locking to ensure listeners are called either before or after dispatch on the client
        // thread.
        private final Object appListenerLock = new Object();

        /**
         * Creates and initializes a SurfaceTextureBundle instance.
         * This creates a SurfaceTexture and a GL texture handle for use with that SurfaceTexture.
         * Once created, this object can be used to manage that SurfaceTexture object.
         * Must be called from the GL thread.
         *
         * @param bundleId - The id of this SurfaceTextureBundle in the list.
         */
        public SurfaceTextureBundle(int bundleId) {
            id = bundleId;
            hasNewFrameUnsafe = false;
            timestamp = 0;
            transformMatrix = new float[16];
            Matrix.setIdentityM(transformMatrix, 0);

            // Create a texture handle for video playback.
            int[] glTexHandleArray = new int[1];
            GLES20.glGenTextures(1, glTexHandleArray, 0);
            glTextureHandle = glTexHandleArray[0];

            // Create the surface texture from the OpenGL ES texture handle.
            surfaceTexture = new SurfaceTexture(glTextureHandle);
            // Runs on whatever thread SurfaceTexture delivers frames on, not the GL thread. It
            // only raises a flag and posts to the client handler. The texture itself is updated
            // later by updateSurfaceTexture on the GL thread.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                public void onFrameAvailable(SurfaceTexture st) {
                    synchronized (hasNewFrameLock) {
                        hasNewFrameUnsafe = true;
                    }
                    // The listener is read under appListenerLock, so it cannot be swapped by
                    // setExternalSurfaceCallback while a notification is being posted.
                    synchronized (appListenerLock) {
                        if (surfaceTextureListener != null) {
                            surfaceTextureListener.postOnFrameAvailable();
                        }
                    }
                }
            });

            // A SurfaceTexture built from a texture name starts attached to the current context.
            // Attach and detach calls rely on this flag starting true.
            isAttachedToGLContext = true;
        }

        public void setExternalSurfaceCallback(ExternalSurfaceCallback listener) {
            synchronized (appListenerLock) {
                surfaceTextureListener = listener;
                // onSurfaceAvailable is posted only while attached. A listener set while detached
                // first hears of the surface on the next attachToCurrentGLContext.
                if (isAttachedToGLContext) {
                    surfaceTextureListener.postOnAvailable(new Surface(surfaceTexture));
                }
            }
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        public int getGlTextureHandle() {
            return glTextureHandle;
        }

        /**
         * Attaches the SurfaceTexture to the current GL context.
         * Must be called from the GL thread.
         */
        public void attachToCurrentGLContext() {
            if (isAttachedToGLContext) {
                Log.e(TAG, "SurfaceTexture with ID " + id
                        + " is already attached to a GL context.");
                return;
            }

            int[] glTexHandleArray = new int[1];
            GLES20.glGenTextures(1, glTexHandleArray, 0);
            glTextureHandle = glTexHandleArray[0];
            // A fresh texture name is generated on every attach, so the handle differs after each
            // detach/attach cycle. Callers must fetch getGLTextureHandle again after reattaching.
            surfaceTexture.attachToGLContext(glTextureHandle);

            // The listener is told again on every reattach, so it can receive onSurfaceAvailable
            // more than once, each time with a new Surface object.
            synchronized (appListenerLock) {
                isAttachedToGLContext = true;
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.postOnAvailable(new Surface(surfaceTexture));
                }
            }
        }

        /**
         * Detaches the SurfaceTexture from the current GL context.
         * Must be called from the GL thread.
         */
        public void detachFromCurrentGLContext() {
            if (!isAttachedToGLContext) {
                Log.e(TAG, "SurfaceTexture with ID " + id
                        + " is already detached from any GL context.");
                return;
            }

            // Detaching also deletes the GL texture object, which is why the handle is cleared
            // below.
            surfaceTexture.detachFromGLContext();
            // Since the ID used for the texture is now invalid.
            glTextureHandle = 0;
            // Cleared under appListenerLock so setExternalSurfaceCallback never posts a surface
            // for a texture that is mid-detach.
            synchronized (appListenerLock) {
                isAttachedToGLContext = false;
            }
        }

        /**
         * Updates the SurfaceTexture with a new video image if one is available.
         * Does nothing if there are no new video frames.
         * Must be called from the GL thread.
         *
         * @return True if the surface texture was updated, False otherwise.
         */
        public boolean updateSurfaceTexture() {
            boolean hasNewFrame = false;
            // Reading and clearing in one locked step coalesces frames. Three frames arriving
            // between updates cause a single updateTexImage and one true result.
            synchronized (hasNewFrameLock) {
                hasNewFrame = hasNewFrameUnsafe;
                hasNewFrameUnsafe = false;
            }

            if (hasNewFrame) {
                // Needs the SurfaceTexture attached to the current GL context.
                surfaceTexture.updateTexImage();

                // Writes into the same array that getTransformMatrix hands out, so earlier results
                // change after each successful update.
                surfaceTexture.getTransformMatrix(transformMatrix);
                timestamp = surfaceTexture.getTimestamp();
            }
            return hasNewFrame;
        }

        public float[] getTransformMatrix() {
            return transformMatrix;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Destroys the SurfaceTextureBundle.
         * Must be called from the GL thread.
         *
         * Any subsequent calls on this object are not guaranteed to work.
         */
        public void destroy() {
            // glTextureHandle is not cleared here, so later getters may still return a stale
            // value. Releasing the SurfaceTexture keeps the GL texture, so it is deleted too; a
            // detached bundle's handle is 0, which glDeleteTextures ignores.
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[] {glTextureHandle}, 0);
        }
    }

    private static class ExternalSurfaceCallback {
        private final GvrLayout.ExternalSurfaceListener listener;
        private final Handler handler;
        private final Runnable frameAvailableRunnable;

        public ExternalSurfaceCallback(GvrLayout.ExternalSurfaceListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
            // A single runnable is built once and reused for every frame. Each post still queues a
            // separate onFrameAvailable call.
            this.frameAvailableRunnable = new Runnable() {
                @Override
                public void run() {
                    listener.onFrameAvailable();
                }
            };
        }

        public void postOnAvailable(final Surface surface) {
            // onSurfaceAvailable always runs on the handler's thread, never on the GL or
            // frame-delivery thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSurfaceAvailable(surface);
                }
            });
        }

        public void postOnFrameAvailable() {
            handler.post(frameAvailableRunnable);
        }
    }
}
