/*
 * Tests the pane system with stub panes, a fixed screen drawer and menus built by a helper.
 * PaneManager turns touch coordinates into drawer-relative ones and sends them to the visible
 * panes of its containers. It tracks focus with enter and leave events, and stops at a pane that
 * consumes an event. MenuPane picks an item from the finger position once onAction runs, taking
 * row layout, column count and vertical alignment into account. SliderPane maps a drag to a
 * position from 0 to 1 that a listener feeds into a menu's scroll.
 */
package com.elnonia.android.slicelauncher.panesystem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.elnonia.android.slicelauncher.sliceui.MenuItem;
import com.elnonia.android.slicelauncher.sliceui.MenuPane;
import com.elnonia.android.slicelauncher.sliceui.OnSliderPositionChangeListener;
import com.elnonia.android.slicelauncher.sliceui.SliderPane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.*;

/** PaneManager's dispatch, MenuPane's selection and layout, SliderPane's cursor. */
@RunWith(RobolectricTestRunner.class)
public class PaneManagerTest {

    /** A drawer whose view lies at (10, 20) on the screen. */
    private static final ScreenDrawer DRAWER = new ScreenDrawer() {
        // No canvas is given because these tests never draw through the manager; only the screen
        // offset is used.
        public Canvas getCanvas() {
            return null;
        }

        public void releaseCanvas(Canvas canvas) {
        }

        // The manager subtracts this offset from raw coordinates, so a touch at (60, 70) reaches
        // panes as (50, 50).
        public int getXOnScreen() {
            return 10;
        }

        public int getYOnScreen() {
            return 20;
        }
    };

    /**
     * Records enter, leave and touch events as strings such as "DOWN 50,50". The consumes flag
     * becomes the return value of onTouchEvent, which decides whether lower containers see the
     * event.
     */
    private static class RecordingPane extends Pane {
        final List<String> events = new ArrayList<>();
        boolean consumes;

        RecordingPane(Rect region) {
            super(region);
        }

        @Override
        public void onEnter() {
            events.add("enter");
        }

        @Override
        public void onLeave() {
            events.add("leave");
        }

        @Override
        public boolean onTouchEvent(PaneMotionEvent event) {
            events.add(event.getType() + " " + (int) event.getX() + "," + (int) event.getY());
            return consumes;
        }
    }

    private static class RecordingMenuPane extends MenuPane<String> {
        String selected;

        RecordingMenuPane(Rect region, int itemHeight, int lines) {
            super(region, itemHeight, lines);
        }

        @Override
        public void onItemSelected(MenuItem<String> menuItem) {
            // A null item, meaning nothing was selected, is recorded as null.
            selected = menuItem == null ? null : menuItem.resources;
        }
    }

    /**
     * Builds a 100 by 300 pane with 50 px items, where lines is the number of items per row. Each
     * item starts with an empty Rect, and the pane is shown so that it takes part.
     */
    private static RecordingMenuPane menu(int lines, String... items) {
        RecordingMenuPane pane = new RecordingMenuPane(new Rect(0, 0, 100, 300), 50, lines);
        for (String item : items) {
            pane.addMenuItem(new MenuItem<>(new Rect(), item));
        }
        pane.show();
        return pane;
    }

    /**
     * onAction runs after every event because the pane acts on recorded touches only there.
     */
    private static void touch(MenuPane<String> pane, PaneMotionEvent.Type type, int x, int y) {
        pane.onTouchEvent(new PaneMotionEvent(x, y, type, null));
        pane.onAction();
    }

    @Test
    public void paneManagerDispatchesToVisiblePanesWithEnterLeaveAndFocus() {
        RecordingPane left = new RecordingPane(new Rect(0, 0, 100, 100));
        RecordingPane right = new RecordingPane(new Rect(100, 0, 200, 100));
        // The hidden pane is added first and covers both others, but it is never shown, so it must
        // receive nothing.
        RecordingPane hidden = new RecordingPane(new Rect(0, 0, 200, 100));
        PaneContainer container = new PaneContainer();
        container.panes.add(hidden);
        container.panes.add(left);
        container.panes.add(right);
        left.show();
        right.show();
        PaneManager manager = new PaneManager(DRAWER);
        manager.addPaneContainer(container);

        manager.onTouchDown(60, 70, 0);
        manager.onTouchMove(160, 70, 0);
        manager.onTouchUp(170, 70, 0);

        // Left keeps the focus after the finger moves out, so after "leave" it still gets the MOVE
        // and the UP. Coordinates are only shifted by the drawer offset, not made relative to each
        // pane, so right sees 150, not 50.
        assertEquals(List.of("DOWN 50,50", "leave", "MOVE 150,50", "UP 160,50"), left.events);
        assertEquals(List.of("enter", "MOVE 150,50", "UP 160,50"), right.events);
        assertTrue(hidden.events.isEmpty());

        // after the finger is lifted nothing is focused: a move goes to the pane under it only
        manager.onTouchMove(160, 70, 0);
        assertEquals(4, left.events.size());
    }

    @Test
    public void paneManagerStopsAtTheConsumingPaneAndEndsAFlickOutsideThePanes() {
        RecordingPane consuming = new RecordingPane(new Rect(0, 0, 100, 100));
        consuming.consumes = true;
        RecordingPane below = new RecordingPane(new Rect(0, 0, 100, 100));
        PaneContainer top = new PaneContainer();
        // Both panes cover the same area; the consuming pane's container is added first, and its
        // true return keeps the event from below.
        top.panes.add(consuming);
        PaneContainer bottom = new PaneContainer();
        bottom.panes.add(below);
        consuming.show();
        below.show();
        PaneManager manager = new PaneManager(DRAWER);
        manager.addPaneContainer(top);
        manager.addPaneContainer(bottom);

        manager.onTouchDown(60, 70, 0);
        manager.onTouchMove(60, 70, 0);
        assertTrue(below.events.isEmpty());

        // lifted outside every pane: the focused pane gets the UP and the gesture ends
        manager.onTouchUp(500, 500, 0);
        assertEquals(List.of("DOWN 50,50", "MOVE 50,50", "UP 490,480"), consuming.events);
        manager.onTouchMove(60, 70, 0);
        // The earlier gesture has ended, so a new move inside the pane counts as entering it
        // again; that produces events 3 and 4 after the three recorded above.
        assertEquals(List.of("enter", "MOVE 50,50"), consuming.events.subList(3, 5));
    }

    @Test
    public void restartedPaneManagerRunsOneThread() throws Exception {
        final Set<Thread> threads = ConcurrentHashMap.newKeySet();
        PaneContainer container = new PaneContainer();
        // The pane has an empty region and records the thread that calls onAction, so only the
        // manager's own loop reaches it.
        container.panes.add(new Pane(new Rect()) {
            @Override
            public void onAction() {
                threads.add(Thread.currentThread());
            }
        });
        PaneManager manager = new PaneManager(DRAWER);
        manager.addPaneContainer(container);

        manager.start();
        Thread.sleep(20);
        manager.stop();
        manager.start();
        Thread.sleep(30);
        // After the restart, the set is cleared so that only calls made after the first loop had
        // time to stop are counted; exactly one distinct thread must remain.
        threads.clear();
        Thread.sleep(50);
        manager.stop();
        assertEquals(1, threads.size());
    }

    @Test
    public void menuPaneSelectsTheItemUnderTheFingerAndAlignsItems() {
        RecordingMenuPane pane = menu(1, "a", "b", "c");
        // With one 50 px item per row, y 60 falls in the second row (50 to 99), which is "b".
        touch(pane, PaneMotionEvent.Type.MOVE, 10, 60);
        touch(pane, PaneMotionEvent.Type.UP, 10, 60);
        assertEquals("b", pane.selected);

        // lifted outside the items: nothing is launched
        touch(pane, PaneMotionEvent.Type.MOVE, 10, 200);
        touch(pane, PaneMotionEvent.Type.UP, 10, 200);
        assertNull(pane.selected);

        // a tap without moving selects the item under the finger
        touch(pane, PaneMotionEvent.Type.DOWN, 10, 110);
        touch(pane, PaneMotionEvent.Type.UP, 10, 110);
        assertEquals("c", pane.selected);

        // two columns: items fill rows left to right
        RecordingMenuPane table = menu(2, "a", "b", "c");
        // With two items per row in a 100 px wide pane, x 60 is the second column of the first row
        // ("b"). Three items then take two rows, 100 px high.
        touch(table, PaneMotionEvent.Type.MOVE, 60, 10);
        touch(table, PaneMotionEvent.Type.UP, 60, 10);
        assertEquals("b", table.selected);
        assertEquals(100, table.getItemsHeight());

        // 150 px of items in a 300 px pane: centred they start at 75, at the bottom at 150
        RecordingMenuPane centred = menu(1, "a", "b", "c");
        centred.setVerticalAlign(MenuPane.VerticalAlign.CENTER);
        // y 80 falls in the first centred item, which spans 75 to 124; in the bottom-aligned pane
        // the items start at 150, so y 80 hits nothing.
        touch(centred, PaneMotionEvent.Type.MOVE, 10, 80);
        touch(centred, PaneMotionEvent.Type.UP, 10, 80);
        assertEquals("a", centred.selected);
        RecordingMenuPane bottom = menu(1, "a", "b", "c");
        bottom.setVerticalAlign(MenuPane.VerticalAlign.BOTTOM);
        touch(bottom, PaneMotionEvent.Type.MOVE, 10, 80);
        touch(bottom, PaneMotionEvent.Type.UP, 10, 80);
        assertNull(bottom.selected);
    }

    @Test
    public void sliderScrollsTheMenuAndKeepsItsCursorInside() {
        // ten items of 50 px in a 300 px pane: 200 px to scroll
        final RecordingMenuPane pane = menu(1, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        // A 1000 px slider over 2000 px of content gets a 500 px cursor (1000 × 1000 / 2000). The
        // listener below forwards every position to the menu's scroll.
        SliderPane slider = new SliderPane(new Rect(0, 0, 50, 1000), SliderPane.Direction.LEFT);
        slider.updateLayout(2000, 1000);
        final List<Float> positions = new ArrayList<>();
        slider.addOnSliderPositionChangeListener(new OnSliderPositionChangeListener() {
            public void onSliderPositionChange(float position) {
                positions.add(position);
                pane.setSliderPosition(position);
            }
        });

        // to the bottom: the cursor (500 px) stops at the end, the menu scrolls fully
        slider.onTouchEvent(new PaneMotionEvent(10, 990, PaneMotionEvent.Type.MOVE, null));
        slider.onAction();
        assertEquals(1f, positions.get(positions.size() - 1), 0.001f);
        touch(pane, PaneMotionEvent.Type.MOVE, 10, 10);
        touch(pane, PaneMotionEvent.Type.UP, 10, 10);
        // Fully scrolled by 200 px, a touch at y 10 lands on content y 210, which is item "4" (200
        // to 249).
        assertEquals("4", pane.selected);

        // a move within the margin does not move the cursor
        int count = positions.size();
        slider.onTouchEvent(new PaneMotionEvent(10, 740, PaneMotionEvent.Type.MOVE, null));
        slider.onAction();
        // An unchanged count means the listener was not called for this move.
        assertEquals(count, positions.size());

        // back to the top
        slider.onTouchEvent(new PaneMotionEvent(10, 0, PaneMotionEvent.Type.MOVE, null));
        slider.onAction();
        assertEquals(0f, slider.getPos(), 0.001f);
        touch(pane, PaneMotionEvent.Type.MOVE, 10, 10);
        touch(pane, PaneMotionEvent.Type.UP, 10, 10);
        assertEquals("0", pane.selected);

        // all the content fits: the cursor fills the slider and the menu stays at the top
        SliderPane fits = new SliderPane(new Rect(0, 0, 50, 1000), SliderPane.Direction.LEFT);
        // When content of 500 px fits in a 1000 px view, a drag to the bottom still reports
        // position 0.
        fits.updateLayout(500, 1000);
        fits.addOnSliderPositionChangeListener(positions::add);
        fits.onTouchEvent(new PaneMotionEvent(10, 990, PaneMotionEvent.Type.MOVE, null));
        fits.onAction();
        assertEquals(0f, positions.get(positions.size() - 1), 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sliderDrawsItsCursorOverATransparentBackground() {
        // Native graphics mode renders real pixels into the 50 by 100 bitmap. Color.rgb is fully
        // opaque, so this pixel matches only if the cursor was drawn there and the transparent
        // background did not show through.
        Bitmap bitmap = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        SliderPane slider = new SliderPane(new Rect(0, 0, 50, 100), SliderPane.Direction.LEFT);
        slider.setBackgroundColor(Color.TRANSPARENT);
        slider.onDraw(new Canvas(bitmap));
        assertEquals(Color.rgb(0, 153, 204), bitmap.getPixel(47, 50));
    }
}
