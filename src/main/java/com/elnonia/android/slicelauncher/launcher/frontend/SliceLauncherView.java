/*
 * Draws slot-based panels on a translucent overlay surface during a touch gesture and serves as
 * the ScreenDrawer for its PaneManager. A down event adds the view to the window manager, forwards
 * the touch, reloads settings and builds the panel for the touched slot only. Move events are
 * forwarded until the optional delay has passed; the first eligible move then shows that slot's
 * panes and starts the manager. An up event removes the view and hides everything. Panels are
 * resolved from a custom panel URI through two repositories and are either built locally or loaded
 * from another package by reflection.
 */
package com.elnonia.android.slicelauncher.launcher.frontend;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel;
import com.elnonia.android.slicelauncher.applauncher.ApplicationDataHolder;
import com.elnonia.android.slicelauncher.launcher.plugin.ApplicationClassLoader;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.custompanelinfo.CustomPanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfo;
import com.elnonia.android.slicelauncher.launcher.provider.panelinfo.PanelInfoRepository;
import com.elnonia.android.slicelauncher.launcher.setting.SliceLauncherSettings;
import com.elnonia.android.slicelauncher.panesystem.Pane;
import com.elnonia.android.slicelauncher.panesystem.PaneManager;
import com.elnonia.android.slicelauncher.panesystem.ScreenDrawer;
import com.elnonia.android.slicelauncher.sliceui.Panel;
import com.elnonia.android.slicelauncher.sliceui.Panel.Direction;
import com.elnonia.android.slicelauncher_beta.PanelProviderContract;

import java.util.ArrayList;

public class SliceLauncherView extends SurfaceView implements SurfaceHolder.Callback, OnReferTouchListener, ScreenDrawer {

    private PaneManager mPaneManager;
    /**
     * After applySettings this holds one entry per configured slot, and every slot except the one
     * last touched holds null.
     */
    private ArrayList<Panel> mPanelSlot;

    private boolean mVibrationEnabled = false;
    private boolean mDelayEnabled = false;
    /**
     * Wall-clock time in ms up to which move events only forward the touch instead of starting the
     * panes.
     */
    private long mTimer;

    private ApplicationDataHolder mDataHolder;

    private static final int VIBRATION_TIME = 50;
    private static final long DELAY = 300;

    public SliceLauncherView(Context context, ApplicationDataHolder dataHolder) {
    	super(context);
        init(dataHolder);
    }

    public SliceLauncherView(Context context, AttributeSet attrs, ApplicationDataHolder dataHolder) {
        super(context, attrs);
        init(dataHolder);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	// The canvas can be null when the surface is not ready, so posting is guarded.
    	Canvas canvas = holder.lockCanvas();
    	if(canvas != null)
    		holder.unlockCanvasAndPost(canvas);
		// Every size or format change resets to hidden: panes are hidden, the manager is stopped
		// and the surface is cleared.
		hide();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onReferDown(float x, float y, int slotIndex) {

        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // A full-screen overlay that neither takes focus nor receives touches. The translucent
        // format lets cleared pixels show the screen beneath.
        final LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_SYSTEM_ALERT,
                LayoutParams.FLAG_NOT_FOCUSABLE |
                LayoutParams.FLAG_NOT_TOUCHABLE |
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        centerParams.gravity = Gravity.CENTER;
        wm.addView(this, centerParams);

        // The touch is forwarded before applySettings clears and refills the manager's containers.
        mPaneManager.onTouchDown(x, y, slotIndex);

        // Settings are read from preferences on every down, so a change takes effect on the next
        // gesture.
        SliceLauncherSettings settings = SliceLauncherSettings.convertFromPreferences(getContext());
        applySettings(settings, slotIndex);

        if(mVibrationEnabled) {
	        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(VIBRATION_TIME);
        }

        if(mDelayEnabled) {
        	// For example, with delay on, a down at t=1000 ms makes every move up to t=1300
        	// inclusive only forward the touch.
        	mTimer = System.currentTimeMillis() + DELAY;
        } else {
        	// Without delay the timer equals the current time, so a move in the same millisecond
        	// still only forwards.
        	mTimer = System.currentTimeMillis() + 0;
        }
    }

    @Override
    public void onReferMove(float x, float y, int slotIndex) {
    	// Forward the move while the manager runs, the delay has not passed or the slot has no
    	// panel; otherwise lay out, show and start the panes. The size check comes before get, so
    	// an index beyond the configured slots does not throw.
    	if(mPaneManager.isRunning() || mTimer >= System.currentTimeMillis() || slotIndex >= mPanelSlot.size() || mPanelSlot.get(slotIndex) == null) {
    		mPaneManager.onTouchMove(x, y, slotIndex);
	    } else {
	    	requestShowView();
	    	for(Pane pane : mPanelSlot.get(slotIndex).panes)
	    		pane.show();
	    	mPaneManager.start();
	    }
    }

    @Override
    public void onReferUp(float x, float y, int slotIndex) {
    	final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    	// This must pair with onReferDown, which attached the view, because WindowManager rejects
    	// removing a view it does not hold.
    	wm.removeView(this);

        mPaneManager.onTouchUp(x, y, slotIndex);
		hide();
    }

    @Override
    public Canvas getCanvas() {
    	// Returns null when the surface is unavailable, and each non-null canvas must come back
    	// through releaseCanvas.
    	return getHolder().lockCanvas();
    }

    @Override
    public void releaseCanvas(Canvas canvas) {
    	if(canvas != null)
    		getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public int getXOnScreen() {
        // Index 0 of getLocationOnScreen is x and index 1 is y.
        int[] position = new int[2];
        this.getLocationOnScreen(position);
        return position[0];
    }

    @Override
    public int getYOnScreen() {
        int[] position = new int[2];
        this.getLocationOnScreen(position);
        return position[1];
    }

    /**
     * Skips null slots, stops the manager and clears the surface to transparent; it runs on every
     * surface change and every touch-up.
     */
    public void hide() {
       for(Panel panel : mPanelSlot)
       	if(panel != null)
       		for(Pane pane : panel.panes)
       			pane.hide();
       mPaneManager.stop();
       requestHideView();

    }


    private void applySettings(SliceLauncherSettings settings, int slotIndex) {
        // Both collections are emptied first, so panels from the previous gesture are dropped.
        mPaneManager.containers.clear();
        mPanelSlot.clear();

        mVibrationEnabled = settings.vibrationEnabled;
        mDelayEnabled = settings.delayEnabled;

        for (int i = 0; i < settings.slotNumber; i++) {
            long panelId = settings.slotItems.get(i);
            // Even slots open from the left and odd slots from the right: slot 0 LEFT, 1 RIGHT, 2
            // LEFT.
            Direction direction = (i % 2 == 0) ? Direction.LEFT : Direction.RIGHT;
            // Only the touched slot is resolved, and null placeholders keep list indexes equal to
            // slot numbers. slotItems must hold at least slotNumber entries.
            if(slotIndex == i)
            	mPanelSlot.add(getPanel(Uri.parse(PanelProviderContract.CONTENT_CUSTOMPANELS_URI + "/" + panelId), direction));
            else
            	mPanelSlot.add(null);
        }

        // Containers are added in slot order, skipping nulls, including a touched slot whose panel
        // failed to load.
        for (int i = 0; i < settings.slotNumber; i++) {
            Panel panel = mPanelSlot.get(i);
            if(panel != null)
                mPaneManager.addPaneContainer(panel);
        }

        // Layout uses the current width and height, and requestShowView lays out again on the
        // first eligible move.
        updatePanelsLayout();
        requestLayout();
    }

    /**
     * The holder callback and translucent format are set once, and the pane manager draws back
     * through this view.
     */
    private void init(ApplicationDataHolder dataHolder) {
    	getHolder().addCallback(this);
    	getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mDataHolder = dataHolder;
        mPaneManager = new PaneManager(this);
        mPanelSlot = new ArrayList<Panel>();
    }

    private void requestShowView() {
        updatePanelsLayout();
    }


    private void updatePanelsLayout() {
        for (int i = 0; i < mPanelSlot.size(); i++) {
            Panel panel = mPanelSlot.get(i);
            if(panel != null)
                panel.updateLayout(getWidth(), getHeight());
        }
    }

    private void requestHideView() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if(canvas != null) {
            // CLEAR mode wipes pixels to fully transparent instead of blending, so the overlay
            // shows nothing.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
    }


    /**
     * Resolves a panel in three steps: custom panel URI to panel id, panel id to package and
     * class, then construction. Returns null for a null URI, missing records, an unmatched
     * own-package class or any reflection failure.
     */
    private Panel getPanel(Uri customPanelUri, Direction direction) {
        if(customPanelUri == null)
            return null;

        /* 1.CustomPanelInfoからPanelIdを取得 */
        long panelId = 0;
        {
            // If no record exists, panelId stays 0 and step two looks up the panels URI ending in
            // /0.
            CustomPanelInfoRepository repository = new CustomPanelInfoRepository(getContext());
            CustomPanelInfo info = repository.get(customPanelUri);
            if(info != null)
                panelId = info.getPanelId();
        }

        /* 2.PanelInfoからpackageNameとclassNameを取得 */
        String packageName = null;
        String className = null;
        {
            PanelInfoRepository repository = new PanelInfoRepository(getContext());
            PanelInfo info = repository.get(Uri.parse(PanelProviderContract.CONTENT_PANELS_URI + "/" + panelId));
            if(info != null) {
                packageName = info.getPackageName();
                className = info.getClassName();
            }
        }

        /* 3.パネル取得 */
        if(packageName == null || className == null) {
            return null;
        } else if(packageName.equals(getContext().getApplicationInfo().packageName)) {
            if(className.equals("com.elnonia.android.slicelauncher.applauncher.AppLauncherPanel")) {
                return AppLauncherPanel.getPanel(getContext(), mDataHolder, customPanelUri, direction);
            }
        } else {
            try {
                PackageManager pm = getContext().getPackageManager();
                // For another package, load the class with that package's application info and
                // call its static getPanel(Context, ApplicationDataHolder, Uri, Direction).
                ApplicationClassLoader loader = new ApplicationClassLoader(pm.getApplicationInfo(packageName, 0));
                Class<?> cls = loader.getClass(getContext(), className);
                return (Panel)loader.invokeStaticMethod(cls, "getPanel", new Class<?>[]{Context.class, ApplicationDataHolder.class, Uri.class, Direction.class}, new Object[]{getContext(), mDataHolder, customPanelUri, direction});

            } catch(Exception e) {
                // Any failure, such as a missing package or method, is logged and falls through to
                // return null.
                e.printStackTrace();
            }
        }
        return null;
    }

}
