/*
 * Tests SurfaceTextureManager with two surfaces under Robolectric. Listener callbacks are posted
 * on a main-looper Handler, so they run only when a test calls idle(). The tests cover
 * initialization, registering listeners before and after initialization, frame arrival and a
 * single update, detach and attach renewing GL handles and announcing surfaces again, and the
 * fallback values for out-of-range ids and after shutdown. newFrame uses reflection to reach the
 * manager's private texture and raise the frame event the way the platform does.
 */
package com.google.vr.cardboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.vr.ndk.base.GvrLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTextureManagerTest {

    /**
     * Callbacks posted here wait in the main looper's queue until idle(), so any assertion made
     * before idling must see nothing delivered yet.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The manager has two surfaces, so only ids 0 and 1 are valid; the tests use ids 2, 5 and -1
     * as out of range.
     */
    private final SurfaceTextureManager manager = new SurfaceTextureManager(2);

    /** The caller's listener: records what it hears. */
    private static class Listener implements GvrLayout.ExternalSurfaceListener {
        /**
         * Each announced surface is added in order, so the list's size is the number of
         * announcements.
         */
        final List<Surface> surfaces = new ArrayList<Surface>();
        int frames;

        @Override
        public void onSurfaceAvailable(Surface surface) {
            surfaces.add(surface);
        }

        @Override
        public void onFrameAvailable() {
            frames++;
        }
    }

    /**
     * Runs every task queued on the main looper, which delivers each pending listener call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Raises a new frame on surface id as Android's native layer does. */
    private void newFrame(int id) throws Exception {
        // These reflected names must match the private fields of SurfaceTextureManager and its
        // bundle class; if they do not, getDeclaredField throws NoSuchFieldException. The code
        // takes the bundle at the given id and passes its SurfaceTexture to the platform's private
        // static frame callback.
        Field bundles = SurfaceTextureManager.class.getDeclaredField("surfaceTextureBundleList");
        bundles.setAccessible(true);
        Object bundle = ((Object[]) bundles.get(manager))[id];
        Field texture = bundle.getClass().getDeclaredField("surfaceTexture");
        texture.setAccessible(true);
        Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<SurfaceTexture>((SurfaceTexture) texture.get(bundle)));
        // Idling here lets the frame callback posted on the handler reach the listener before
        // newFrame returns.
        idle();
    }

    @Test
    public void initializeMakesEverySurface() {
        assertFalse(manager.isInitialized());
        manager.initialize();

        assertTrue(manager.isInitialized());
        assertEquals(2, manager.getSurfaceCount());
        // After initialization each surface has its own nonzero GL texture handle.
        assertNotEquals(0, manager.getGLTextureHandle(0));
        assertNotEquals(0, manager.getGLTextureHandle(1));
        assertNotEquals(manager.getGLTextureHandle(0), manager.getGLTextureHandle(1));
        assertNotNull(manager.getSurface(0));
        assertNotNull(manager.getSurface(1));
    }

    @Test
    public void listenersHearTheSurfaceBeforeOrAfterInitialize() {
        Listener before = new Listener();
        Listener after = new Listener();
        Listener refused = new Listener();
        // Registering on id 0 before initialization gives no announcement, because no surface
        // exists yet.
        manager.setExternalSurfaceListener(0, before, handler);
        // Id 2, id -1, a null handler and a null listener are all turned down, so nothing is
        // delivered for them later.
        manager.setExternalSurfaceListener(2, refused, handler);
        manager.setExternalSurfaceListener(-1, refused, handler);
        manager.setExternalSurfaceListener(1, refused, null);
        manager.setExternalSurfaceListener(1, null, handler);
        idle();
        assertTrue(before.surfaces.isEmpty());

        manager.initialize();
        idle();
        // Initialization announces the surface once to the listener that registered before it.
        assertEquals(1, before.surfaces.size());
        assertTrue(refused.surfaces.isEmpty());

        manager.setExternalSurfaceListener(1, after, handler);
        // A listener that registers after initialization is sent the current surface, but only
        // once the looper idles.
        assertTrue(after.surfaces.isEmpty());
        idle();
        assertEquals(1, after.surfaces.size());
        assertEquals(1, before.surfaces.size());
        assertTrue(refused.surfaces.isEmpty());
    }

    @Test
    public void newFrameIsHeardAndUpdatesOnce() throws Exception {
        Listener listener = new Listener();
        manager.initialize();
        manager.setExternalSurfaceListener(1, listener, handler);
        idle();
        // With no frame pending, there is nothing to update and the call returns false.
        assertFalse(manager.updateSurfaceTexture(1));

        newFrame(1);

        assertEquals(1, listener.frames);
        // One frame allows exactly one successful update. A second call returns false, and surface
        // 0, which got no frame, returns false too.
        assertTrue(manager.updateSurfaceTexture(1));
        assertFalse(manager.updateSurfaceTexture(1));
        assertFalse(manager.updateSurfaceTexture(0));
    }

    @Test
    public void detachClearsTheHandleAndAttachAnnouncesTheSurfaceAgain() {
        Listener listener = new Listener();
        manager.setExternalSurfaceListener(0, listener, handler);
        manager.initialize();
        idle();
        int first = manager.getGLTextureHandle(0);

        manager.detachSurfaceTextureFromCurrentGLContext(0);
        // Detaching sets the handle to 0.
        assertEquals(0, manager.getGLTextureHandle(0));
        manager.attachSurfaceTextureToCurrentGLContext(0);
        idle();
        int second = manager.getGLTextureHandle(0);
        assertNotEquals(0, second);
        // Attaching creates a new handle that differs from the first one, and it announces the
        // surface again, so the count is 2 (one from initialize, one from attach).
        assertNotEquals(first, second);
        assertEquals(2, listener.surfaces.size());

        manager.detachAllFromCurrentGLContext();
        assertEquals(0, manager.getGLTextureHandle(0));
        assertEquals(0, manager.getGLTextureHandle(1));
        manager.attachAllToCurrentGLContext();
        idle();
        assertNotEquals(0, manager.getGLTextureHandle(0));
        assertNotEquals(0, manager.getGLTextureHandle(1));
        // Only surface 0 has a listener, so attachAll adds a single announcement, bringing the
        // count to 3.
        assertEquals(3, listener.surfaces.size());
    }

    @Test
    public void badIdsAndShutdownFallBack() {
        // The identity matrix is the value returned for the transform matrix of an invalid id.
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        // Before initialization, even a valid id has handle 0.
        assertEquals(0, manager.getGLTextureHandle(0));
        manager.initialize();
        assertEquals(0, manager.getGLTextureHandle(2));
        assertNull(manager.getSurface(-1));
        assertFalse(manager.updateSurfaceTexture(2));
        assertArrayEquals(identity, manager.getUpdateSurfaceTextureTransformMatrix(5), 0f);
        assertEquals(0, manager.getUpdateSurfaceTextureTimestamp(2));

        manager.shutdown();

        assertFalse(manager.isInitialized());
        // After shutdown, valid ids give the same fallback values as out-of-range ones: handle 0,
        // a null surface, false and the identity matrix.
        assertEquals(0, manager.getGLTextureHandle(0));
        assertNull(manager.getSurface(0));
        assertFalse(manager.updateSurfaceTexture(0));
        assertArrayEquals(identity, manager.getUpdateSurfaceTextureTransformMatrix(0), 0f);
    }
}
