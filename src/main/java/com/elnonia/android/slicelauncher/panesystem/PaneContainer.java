/*
 * Holds a list of panes that starts empty and is public, so callers add panes to it directly; the
 * layout hook does nothing here, and Panel redeclares it abstract.
 */
package com.elnonia.android.slicelauncher.panesystem;

import java.util.ArrayList;
import java.util.List;

/**
 * 可変幅/高さ/レイアウトのあるPaneの親クラス。
 * タッチイベント受信とupdateとdrawがPaneManagerによって自動でコールされる。
 *
 */
public class PaneContainer {
  /**
   * 設定されたPane。
   */
  public List<Pane> panes;

  public PaneContainer() {
    panes = new ArrayList<Pane>();
  }

  /**
   * コンテナのレイアウトの変更
   * @param width
   * @param height
   */
  public void updateLayout(int width, int height) {
  }
}
