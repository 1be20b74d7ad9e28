/*
 * Builds one launcher panel from a fixed-width slider strip and an app menu pane, configured from
 * values stored for a panel Uri. getPanel reads integer codes from AppLauncherPanelSettings, maps
 * them to enums and calls the private constructor, which creates both panes. It then pushes the
 * remaining settings into the menu pane through the private setters, so those setters must run
 * after construction. updateLayout splits the usable slice into the slider on the panel's side and
 * the menu in the rest, and onSliderPositionChange forwards slider movement to the menu pane.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.elnonia.android.slicelauncher.sliceui.MenuPane;
import com.elnonia.android.slicelauncher.sliceui.OnSliderPositionChangeListener;
import com.elnonia.android.slicelauncher.sliceui.Panel;
import com.elnonia.android.slicelauncher.sliceui.SliderPane;

import java.util.List;

/**
 * Applauncher用パネル
 *
 */
public class AppLauncherPanel extends Panel implements OnSliderPositionChangeListener {

    // 起動モード
    public enum Mode {
        /**
         * getPanel maps stored launcher-mode codes 0, 1 and 2 to these constants in order; setMode
         * then maps RECENT_APP to the menu pane's RECENT mode.
         */
        ALL_APP,     // アプリ一覧
        RECENT_APP,  // 最近起動したアプリ
        CUSTOM       // カスタムメニュー
    }

    // スライドパネル表示モード
    public enum DisplayMode {
        /**
         * Display-mode code 0 gives LIST and 1 gives TABLE; the constructor uses this to pick the
         * menu pane's item height and starting column count.
         */
        LIST,    // リスト表示
        TABLE    // テーブル表示
    }

    // スライドパネルVerticalAlign
    public enum VerticalAlign {
        /**
         * Stored align codes 0, 1 and 2 map to TOP, CENTER and BOTTOM, and setVerticalAlign
         * forwards them as MenuPane.VerticalAlign.
         */
        TOP,
        CENTER,
        BOTTOM
    }

    // スライダー幅(dp)
    private static final int SLIDER_WIDTH_DP = 50;

    // スライダーペイン
    SliderPane mAppSliderPane;

    // アプリメニューペイン
    AppMenuPane mAppMenuPane;

    // スライダー幅(px)
    private int mSliderWidthPx;

    // パネルの方向
    private Direction mDirection;

    // コンストラクタ
    private AppLauncherPanel(Context context,
                             ApplicationDataHolder dataHolder,
                             DisplayMode displayMode,
                             Direction direction,
                             int tableHeightDip,
                             int listHeightDip,
                             List<LaunchableItem> launchableItemList) {
        super(context, dataHolder, direction);
        // Converts dp to px by the screen density and truncates; for example 50 dp at density 1.5
        // gives 75 px, at 2.0 gives 100 px.
        mSliderWidthPx = (int) (SLIDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        mDirection    = direction;
        
        // スライダーの作成
        if (mDirection == Direction.LEFT) {
            // The slider is created only for LEFT and RIGHT, with an empty region; its real bounds
            // arrive later through updateLayout.
            mAppSliderPane = new SliderPane(new Rect(0, 0, 0, 0), SliderPane.Direction.LEFT);
        } else if (mDirection == Direction.RIGHT) {
            mAppSliderPane = new SliderPane(new Rect(0, 0, 0, 0), SliderPane.Direction.RIGHT);
        }

        // アプリメニューペインの作成
        if (displayMode == DisplayMode.LIST) {
            // リスト表示の場合、columnは1固定
            int listItemHeightPx = (int) (listHeightDip * context.getResources().getDisplayMetrics().density);
            // Item height is converted like the slider width, e.g. 48 dp at density 1.5 gives 72
            // px; the slider pane is handed to the menu pane so it can relate to the slider.
            mAppMenuPane = new AppMenuPane(new Rect(0, 0, 0, 0),
                                           listItemHeightPx,
                                           1,
                                           context,
                                           AppMenuPane.DisplayMode.LIST,
                                           mAppSliderPane,
                                           dataHolder,
                                           launchableItemList);
        } else if (displayMode == DisplayMode.TABLE) {
            // テーブル表示の場合、columnの初期値は2
            int tableItemHeightPx = (int) (tableHeightDip * context.getResources().getDisplayMetrics().density);
            // The starting column count of 2 is overwritten by getPanel, which later calls
            // setTableColumns with the stored value.
            mAppMenuPane = new AppMenuPane(new Rect(0, 0, 0, 0),
                                           tableItemHeightPx,
                                           2,
                                           context,
                                           AppMenuPane.DisplayMode.TABLE,
                                           mAppSliderPane,
                                           dataHolder,
                                           launchableItemList);
        }
        // Opaque black applies only until setAlphaValue runs, which getPanel does last and which
        // replaces it with black at the stored alpha.
        mAppMenuPane.setBackgroundColor(Color.BLACK);
        // paneに追加
        panes.add(mAppSliderPane);
        // The slider pane is added first and the menu pane second; both go into the panes list
        // owned by Panel.
        panes.add(mAppMenuPane);
        // Registered after both panes exist, so the callback can always reach mAppMenuPane.
        mAppSliderPane.addOnSliderPositionChangeListener(this);
    }

    @Override
    public void onSliderPositionChange(float offset) {
        // The offset is passed to the menu pane unchanged.
        mAppMenuPane.setSliderPosition(offset);
    }

    @Override
    public void updateLayout(int usableSliceWidthPx, int usableSliceHeightPx) {
        // The regions are assigned only for LEFT and RIGHT.
        Rect sliderRegion = null;
        Rect appMenuRegion = null;
        if (mDirection == Direction.LEFT) {
            // Slider on the left edge: with width 720 and slider 100 px the slider gets x 0..100
            // and the menu x 100..720.
            sliderRegion = new Rect(0, 0, mSliderWidthPx, usableSliceHeightPx);
            appMenuRegion = new Rect(sliderRegion.width(),
                                     0,
                                     usableSliceWidthPx,
                                     usableSliceHeightPx);
        } else if (mDirection == Direction.RIGHT) {
            // Slider on the right edge: with width 720 and slider 100 px the slider gets x
            // 620..720 and the menu x 0..620.
            sliderRegion = new Rect(usableSliceWidthPx - mSliderWidthPx,
                                    0,
                                    usableSliceWidthPx,
                                    usableSliceHeightPx);
            appMenuRegion = new Rect(0,
                                     0,
                                     usableSliceWidthPx - sliderRegion.width(),
                                     usableSliceHeightPx);
        }
        mAppSliderPane.setRegion(sliderRegion);
        mAppMenuPane.setRegion(appMenuRegion);
    }
    
    // 設定用Uriからパネルを構築
    public static Panel getPanel(Context context, 
                                 ApplicationDataHolder dataHolder, 
                                 Uri panelUri,
                                 Direction direction) {
        AppLauncherPanelSettings appLauncherPanelSettings = 
            new AppLauncherPanelSettings(panelUri, context);

        // These defaults remain whenever a stored code matches no case in the switches below.
        Mode mode = Mode.ALL_APP;
        DisplayMode displayMode = DisplayMode.LIST;
        VerticalAlign verticalAlign = VerticalAlign.TOP;

        switch (appLauncherPanelSettings.getLauncherMode(context)) {
          case 0:
            mode = Mode.ALL_APP;
            break;
          case 1:
            mode = Mode.RECENT_APP;
            break;
          case 2:
            mode = Mode.CUSTOM;
            break;
        }
        switch (appLauncherPanelSettings.getDisplayMode(context)) {
          case 0:
            displayMode = DisplayMode.LIST;
            break;
          case 1:
            displayMode = DisplayMode.TABLE;
            break;
        }
        switch (appLauncherPanelSettings.getVerticalAlign(context)) {
            case 0:
                verticalAlign = VerticalAlign.TOP;
                break;
            case 1:
                verticalAlign = VerticalAlign.CENTER;
                break;
            case 2:
                verticalAlign = VerticalAlign.BOTTOM;
                break;
        }
        int historyCount = appLauncherPanelSettings.getHistoryCount(context);
        int tableLabelDip = appLauncherPanelSettings.getTableLabelDip(context);
        int tableHeightDip = appLauncherPanelSettings.getTableItemHeightDip(context);
        int tableColumns = appLauncherPanelSettings.getTableColumns(context);
        int listLabelDip = appLauncherPanelSettings.getListLabelDip(context);
        int listHeightDip = appLauncherPanelSettings.getListItemHeightDip(context);
        int alphaValue = appLauncherPanelSettings.getAlphaValue(context);
        boolean customOrder = false;
        // Any nonzero stored code counts as custom order.
        if(appLauncherPanelSettings.getCustomOrder(context) != 0) {
            customOrder = true;
        }
        List<LaunchableItem> launchableItemList = appLauncherPanelSettings.getLaunchableItemList(context);

        // AppLauncherPanelインスタンスの取得
        AppLauncherPanel appLauncherPanel = new AppLauncherPanel(context,
                                                                 dataHolder,
                                                                 displayMode,
                                                                 direction,
                                                                 tableHeightDip,
                                                                 listHeightDip,
                                                                 launchableItemList);
        // The setters go through mAppMenuPane and mAppSliderPane, so they need the constructor to
        // have built both panes; setAlphaValue runs last and overrides the constructor's black
        // background.
        appLauncherPanel.setMode(mode);
        appLauncherPanel.setCustomOrder(customOrder);
        appLauncherPanel.setHistoryCount(historyCount);
        appLauncherPanel.setTableLabelDip(tableLabelDip);
        appLauncherPanel.setTableColumns(tableColumns);
        appLauncherPanel.setListLabelDip(listLabelDip);
        appLauncherPanel.setVerticalAlign(verticalAlign);
        appLauncherPanel.setAlphaValue(alphaValue);

        return appLauncherPanel;
    }

    // 起動モードの設定
    private void setMode(Mode mode) {
        switch(mode) {
          case ALL_APP:
            mAppMenuPane.setMode(AppMenuPane.Mode.ALL_APP);
            break;
          case RECENT_APP:
            mAppMenuPane.setMode(AppMenuPane.Mode.RECENT);
            break;
          case CUSTOM:
            mAppMenuPane.setMode(AppMenuPane.Mode.CUSTOM);
            break;
        }
    }

    // alpha値の設定
    private void setAlphaValue(int value) {
        // Color.argb takes alpha 0 to 255, so a value of 128 gives half-transparent black; the
        // same color goes to the slider background, the menu background and the menu items.
        mAppSliderPane.setBackgroundColor(Color.argb(value, 0, 0, 0));
        mAppMenuPane.setBackgroundColor(Color.argb(value, 0, 0, 0));
        mAppMenuPane.setMenuItemColor(Color.argb(value, 0, 0, 0));
    }

    // カスタムメニュー（AppMenuPane）の並び順を設定
    private void setCustomOrder(boolean customOrder) {
        mAppMenuPane.setCustomOrder(customOrder);
    }

    // 最近起動したアプリ（AppMenuPane）の表示件数の設定
    private void setHistoryCount(int historyCount) {
        mAppMenuPane.setHistoryCount(historyCount);
    }

    // 起動ボタン名のフォントサイズを設定(Table)
    private void setTableLabelDip(int labelDip) {
        mAppMenuPane.setTableLabelDip(labelDip);
    }

    // テーブルの列数設定（AppMenuPane）
    private void setTableColumns(int tableColumns) {
        mAppMenuPane.setTableColumns(tableColumns);
    }

    // 起動ボタン名のフォントサイズを設定(List)
    private void setListLabelDip(int labelDip) {
        mAppMenuPane.setListLabelDip(labelDip);
    }

    // スライドパネル上の起動ボタンのVerticalAlignを設定
    public void setVerticalAlign(VerticalAlign verticalAlign) {
        switch (verticalAlign) {
            case TOP:
                mAppMenuPane.setVerticalAlign(MenuPane.VerticalAlign.TOP);
                break;
            case CENTER:
                mAppMenuPane.setVerticalAlign(MenuPane.VerticalAlign.CENTER);
                break;
            case BOTTOM:
                mAppMenuPane.setVerticalAlign(MenuPane.VerticalAlign.BOTTOM);
                break;
        }
    }
}
