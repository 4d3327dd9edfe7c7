/*
 * Owns the EGL display, config, context and window surface behind the game's SurfaceView, and
 * relays surface and touch events to the ACountry activity. init() builds the display and context
 * and attaches any surface that already exists. The SurfaceHolder callbacks create or drop the
 * window surface as Android hands it over, and deinit() tears everything down in reverse. The
 * mInited flag gates every call into the activity, so events that arrive before init() or after
 * deinit() only update the EGL state. Callers draw after makeCurrent() or inside runWithContext(),
 * and present with swap().
 */
package com.ralvanex.acountry;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's surface with its own EGL context. EGL work and the surface callbacks run on the game
 * thread; the callbacks reach the activity only between init() and deinit(). Without a display,
 * context or surface the EGL steps are skipped and runWithContext still runs its action.
 */
public class ACountryView extends SurfaceView implements SurfaceHolder.Callback
{
    private final ACountry mActivity;
    /**
     * Volatile because onTouchEvent reads it on the UI thread while init() and deinit() change it
     * on another thread.
     */
    private volatile boolean mInited = false;
    /**
     * The holder from the latest surfaceCreated, cleared in surfaceDestroyed; createSurface needs
     * it to build the window surface.
     */
    private SurfaceHolder mHolder = null;

    // null stands for "none" here
    private EGLDisplay mDisplay = null;
    private EGLConfig mConfig = null;
    private EGLContext mContext = null;
    private EGLSurface mSurface = null;

    public ACountryView(ACountry activity)
    {
        super(activity);
        mActivity = activity;
        getHolder().addCallback(this);
    }

    public void init()
    {
        mInited = true;
        initEGL();
        // A surface that came before init is handed on once the current task is over.
        if (mHolder != null)
        {
            createSurface();
            mActivity.postToGameThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mInited && mHolder != null)
                        mActivity.surfaceCreated(mHolder);
                }
            });
        }
    }

    private void initEGL()
    {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor versions into version[0] and version[1]. On
        // failure mDisplay stays null, so every later EGL step is skipped.
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1))
        {
            Logger.error("[VIEW] no EGL display");
            return;
        }
        mDisplay = display;

        boolean es2 = mActivity.needOpenGLES2();
        // Asks for 8-bit RGB, a 16-bit depth buffer only when the activity wants 3D, and a config
        // renderable with ES 2 or ES 1 to match the context made below; EGL_NONE ends the list.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, mActivity.need3DSurface() ? 16 : 0,
                EGL14.EGL_RENDERABLE_TYPE, es2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT,
                EGL14.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken; count[0] tells whether any config matched at
        // all.
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] < 1 || configs[0] == null)
        {
            Logger.error("[VIEW] no EGL config, error: " + EGL14.eglGetError());
            return;
        }
        mConfig = configs[0];

        // The client version must agree with the renderable bit chosen above, or context creation
        // fails.
        int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, es2 ? 2 : 1, EGL14.EGL_NONE };
        EGLContext context = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT)
            Logger.error("[VIEW] no EGL context, error: " + EGL14.eglGetError());
        else
            mContext = context;
    }

    private void createSurface()
    {
        // Returns early when there is no context, no window yet, or a surface already exists, so
        // repeated calls from init() and surfaceCreated make at most one surface.
        if (mContext == null || mHolder == null || mSurface != null)
            return;
        EGLSurface surface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, mHolder, new int[] { EGL14.EGL_NONE }, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE)
            Logger.error("[VIEW] no EGL surface, error: " + EGL14.eglGetError());
        else
            mSurface = surface;
    }

    private void destroySurface()
    {
        if (mSurface == null)
            return;
        // The surface is detached from the context before it is destroyed, so it is not left
        // current.
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mDisplay, mSurface);
        mSurface = null;
    }

    public void deinit()
    {
        // Cleared first, so callbacks already queued on the game thread stop reaching the activity
        // while teardown runs.
        mInited = false;
        destroySurface();
        // Teardown runs in order: the surface, then the context, then the display. mHolder is
        // kept, so a later init() can rebuild the surface from it.
        if (mContext != null)
            EGL14.eglDestroyContext(mDisplay, mContext);
        if (mDisplay != null)
            EGL14.eglTerminate(mDisplay);
        mContext = null;
        mConfig = null;
        mDisplay = null;
    }

    // Without a window surface the context is made current alone where EGL allows it.
    public void makeCurrent()
    {
        if (mContext == null)
            return;
        EGLSurface surface = mSurface != null ? mSurface : EGL14.EGL_NO_SURFACE;
        EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext);
    }

    public void swap()
    {
        // Without a window surface nothing is presented.
        if (mSurface != null)
            EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    // Runs at once on the calling thread, with the context current.
    public void runWithContext(Runnable action)
    {
        makeCurrent();
        action.run();
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        // The holder is stored even before init(), so init() can attach this surface later; the
        // activity hears of the surface only once inited.
        mActivity.runOnGameThread(new Runnable()
        {
            @Override
            public void run()
            {
                mHolder = holder;
                createSurface();
                if (mInited)
                    mActivity.surfaceCreated(holder);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height)
    {
        // Only the new size is passed on, and the format is ignored. Before init() the size is
        // dropped rather than stored.
        mActivity.runOnGameThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mInited)
                    mActivity.onGLResize(width, height);
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The activity is told first so it can release its GL resources while the surface still
        // exists. Then the surface is destroyed and mHolder is cleared, so createSurface waits for
        // a new window.
        mActivity.runOnGameThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mInited)
                    mActivity.onGLDeinit();
                destroySurface();
                mHolder = null;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false before init() leaves the touch unhandled by this view.
        if (!mInited)
            return false;
        mActivity.handleTouch(event);
        return true;
    }
}
