/*
 * Routes screen touches to panes grouped in containers, and runs a background loop that updates
 * and draws them. Touch coordinates are shifted by the holder's on-screen origin. Each handler
 * then looks, in each container, for the first visible pane whose region contains the point.
 * mFocusedPane is set on DOWN and cleared on UP, which lets a pane keep receiving MOVE and UP
 * events after the pointer has left it. Panes are drawn only while the thread started by start
 * runs; stop ends it and waits for it to finish.
 */
package com.elnonia.android.slicelauncher.panesystem;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

import java.util.ArrayList;
import java.util.List;

public class PaneManager implements Runnable {
  public List<PaneContainer> containers;

  private Pane mFocusedPane = null; // フリック操作を可能にするためのもの
  private Pane mPreActivePane = null; // 無駄なActionEventを除去するためのもの

  /**
   * Declared volatile so that the drawing thread sees the write made by stop() and leaves its
   * loop.
   */
  private volatile boolean mRunning;
  private Thread mThread;
  private ScreenDrawer mHolder;

  public PaneManager(ScreenDrawer holder) {
    this.containers = new ArrayList<PaneContainer>();
    mHolder = holder;
  }

  /**
   * Stores the given list reference itself, so later addPaneContainer calls add to the caller's
   * list.
   */
  public PaneManager(List<PaneContainer> containers, ScreenDrawer holder) {
    this.containers = containers;
    mHolder = holder;
  }

  // ================ onTouchEvent ==================
  public void onTouchDown(float x, float y, int pointerIndex) {
    boolean result = false;
    // Example: a touch at x=300 with the holder at x=100 on screen gives view x=200.
    int ntx = convertXScreenToView((int)x);
    int nty = convertYScreenToView((int)y);

    for (PaneContainer pc : containers) {
      for (Pane pane : pc.panes) {
        if (pane.getVisibility() && (pane.getRegion().contains(ntx, nty))) {
          Pane selectedPane = pane;  //> 今回選択したPane
          if (mFocusedPane != null) { //> フォーカスしていたPane
            // ここのブロックの中身は現在変化なし
          }

          // フリック操作ができるように、タッチされたPaneをフォーカスとして保持しておく。
          mFocusedPane = selectedPane;

          PaneMotionEvent pme = new PaneMotionEvent(ntx, nty, PaneMotionEvent.Type.DOWN,
              mFocusedPane);

          // consumeの真理値保持
          if (mFocusedPane.onTouchEvent(pme)) result = true;

          mPreActivePane = selectedPane;
          // Only the first hit pane in a container gets DOWN. If it does not consume the event,
          // the outer loop moves on, and a hit pane in a later container also gets DOWN and
          // replaces it as mFocusedPane.
          break;
        }

        // consumeされていれば残りのPaneは調べない
        if (result) break;
      }
      if (result) break;
    }
  }

  public void onTouchMove(float x, float y, int pointerIndex) {
    boolean result = false;
    int ntx = convertXScreenToView((int) x);
    int nty = convertYScreenToView((int) y);

    for (PaneContainer pc : containers) {
      for (Pane pane : pc.panes) {
        if (pane.getVisibility() && (pane.getRegion().contains(ntx, nty))) {
          // 以前のSelectedFlag: true,  現在のSelectedFlag: true  (そのまま、何もしない)
          //                  true          false (onLeave)
          //  以前のSelectedFlag: false, 現在のSelectedFlag: false (変化なし)
          //                  false         true  (onEnter)
          Pane selectedPane = pane;  //> 今回選択したPane
          // When the pane under the pointer changes, the new pane gets onEnter before the previous
          // one gets onLeave. On the first MOVE after an UP, mPreActivePane is null, so only
          // onEnter runs.
          if (!selectedPane.equals(mPreActivePane)) {
            if (selectedPane != null) {
              selectedPane.onEnter();
            }
            if (mPreActivePane != null) {
              mPreActivePane.onLeave();
            }
          }
          PaneMotionEvent pme = new PaneMotionEvent(ntx, nty,
              PaneMotionEvent.Type.MOVE, mFocusedPane);
          boolean consume = false;

          if (mFocusedPane == null) {
            // -> [null | selected]
            if(selectedPane.onTouchEvent(pme)) result = true;
          } else if(selectedPane.equals(mFocusedPane)){
            // -> [focused | focused]
            //focusedに送る
            if(mFocusedPane.onTouchEvent(pme)) result = true;
          } else {
            // -> [focused | null | selected]
            //focused,selectedの順に送る
            if(mFocusedPane.onTouchEvent(pme)) result = true;
            consume = selectedPane.onTouchEvent(pme);
            if(consume) result = true;
          }

          // Recording the pane here makes the next MOVE over the same pane skip onEnter and
          // onLeave.
          mPreActivePane = pane;
          break;
        }
        // consumeされていれば残りのPaneは調べない
        if (result) break;
      }
      if (result) break;
    }
  }

  public void onTouchUp(float x, float y, int pointerIndex) {
    boolean result = false;
    int ntx = convertXScreenToView((int) x);
    int nty = convertYScreenToView((int) y);
    for (PaneContainer pc : containers) {
      for (Pane pane : pc.panes) {
        if (pane.getVisibility() && (pane.getRegion().contains(ntx, nty))) {
          Pane selectedPane = pane;  //> 今回選択したPane
          PaneMotionEvent pme = new PaneMotionEvent(ntx, nty,
              PaneMotionEvent.Type.UP, mFocusedPane);
          //MotionEvent.ACTION_UP
          if (mFocusedPane == null) {
            //MotionEvent.ACTION_DOWN -> null, MotionEvent.ACTION_UP -> selected;
            if(selectedPane.onTouchEvent(pme))result = true;
          } else if(selectedPane.equals(mFocusedPane)){
            //MotionEvent.ACTION_DOWN -> focused, MotionEvent.ACTION_UP -> focused
            //focusedに送る
            if(mFocusedPane.onTouchEvent(pme))result = true;
          } else {
            //MotionEvent.ACTION_DOWN -> focused, MotionEvent.ACTION_UP -> selected
            //focused, selectedの順に送る
            if(mFocusedPane.onTouchEvent(pme))result = true;
            if(selectedPane.onTouchEvent(pme))result = true;
          }
          // Because focus is cleared here on any hit, the UP sent after the loop reaches the
          // focused pane only when no visible pane contained the release point.
          mFocusedPane = null; // ACTION_CANCEL
          mPreActivePane = null; // ACTION_CANCEL
          break;
        }
        // consumeされていれば残りのPaneは調べない
        if (result) break;
      }
      if (result) break;
    }
    // どのPaneの外で離された場合も、フォーカスしていたPaneにUPを送る
    if (mFocusedPane != null) {
      mFocusedPane.onTouchEvent(new PaneMotionEvent(ntx, nty, PaneMotionEvent.Type.UP, mFocusedPane));
    }
    mFocusedPane = null; // ACTION_CANCEL
    mPreActivePane = null; // ACTION_CANCEL
  }

  //=========== Access contaienrs ================
  public PaneContainer getPaneContainer(int index) {
    return containers.get(index);
  }

  public void addPaneContainer(PaneContainer pc) {
    containers.add(pc);
  }

  public int getSize() {
    return containers.size();
  }

  // =============== Threadの操作 =================
  /**
   * 新たにスレッドを作成して動かす。
   * @return 新たにスレッドを開始した場合はtrue、既にスレッドがある場合はfalse。
   */
  public boolean start() {
    boolean result = true;
    // A second start while a thread exists returns false and starts nothing; stop resets mThread,
    // so start works again afterwards.
    if (mThread == null) {
      mThread = new Thread(this);
      mRunning = true;
      mThread.start();
    } else result = false;

    return result;
  }

  public boolean isRunning() {
    return mRunning;
  }

  public void stop() {
    mRunning = false;
    if (mThread != null) {
      try {
        mThread.join(); // 再開時に描画スレッドが二重に動かないよう、終了を待つ
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    mThread = null;
  }

  // ==== override Runnable =====
  @Override
  public void run() {
    // Each frame calls onAction on every pane, visible or not, then onDraw on the visible panes in
    // container order, so later panes paint over earlier ones.
    while (mRunning) {
      // onUpdate
      for (PaneContainer pc : containers) {
        for (Pane pane : pc.panes) {
          pane.onAction();
        }
      }

      // on Draw
      Canvas canvas = mHolder.getCanvas();
      // A null canvas skips drawing for this frame; the updates above have still run.
      if (canvas != null) {
        for (PaneContainer pc : containers) {
          for (Pane pane : pc.panes) {
            if (pane.getVisibility()) pane.onDraw(canvas);
          }
        }
        mHolder.releaseCanvas(canvas);
      }

      delay();
    }
    // After stop, the surface is wiped to transparent so no stale frame stays on screen.
    clear();
  }

  private void delay() {
    try {
      // An 8 ms pause caps the loop at about 125 iterations per second, before update and draw
      // time are counted.
      Thread.sleep(8);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private void clear() {
    Canvas canvas = mHolder.getCanvas();
    if (canvas != null) {
      canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
      mHolder.releaseCanvas(canvas);
    }
  }

  private int convertXScreenToView(int viewX) {
    return viewX - mHolder.getXOnScreen();
  }

  private int convertYScreenToView(int viewY) {
    return viewY - mHolder.getYOnScreen();
  }
}
