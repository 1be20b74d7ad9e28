/*
 * Builds, draws and launches a scrolling menu of launchable apps. Before each showing, preShow
 * picks the source by mMode: every app in the data holder's shared map, recently used apps, or a
 * list the caller supplied. It wraps map entries as ApplicationLink items, sorts them by label
 * unless a custom order is kept, rebuilds the menu items and reports the new content height to the
 * slider pane. drawMenuItem paints each item either as a list row (icon left, label right) or a
 * table cell (icon above a centered label), cutting long labels with an ellipsis. Selecting an
 * item starts its intent.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.elnonia.android.slicelauncher.sliceui.MenuItem;
import com.elnonia.android.slicelauncher.sliceui.MenuPane;
import com.elnonia.android.slicelauncher.sliceui.SliderPane;
import com.elnonia.android.slicelauncher_beta.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMenuPane extends MenuPane<LaunchableItem> {

    /**
     * Upper bound on distinct apps gathered in RECENT mode, used until setHistoryCount replaces
     * it.
     */
    private static final int DEFAULT_HISTORY_COUNT = 30;
    /**
     * Label sizes in dip; the constructor and the setters multiply by screen density and truncate
     * to whole pixels, e.g. 20 dip at density 1.5 gives 30 px.
     */
    private static final int DEFAULT_LISTLABEL_DIP = 20;
    private static final int DEFAULT_TABLELABEL_DIP = 15;

    private static final String ELLIPSIS_TEXT = "...";

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * List-row margins in dip, converted to pixels with the current density on every draw.
     */
    private static final int LIST_MARGIN_ICON_TOP_DIP = 5;
    private static final int LIST_MARGIN_ICON_BOTTOM_DIP = 5;
    private static final int LIST_MARGIN_ICON_LEFT_DIP = 5;
    private static final int LIST_MARGIN_TEXT_LEFT_DIP = 5;
    private static final int LIST_MARGIN_TEXT_RIGHT_DIP  =  5;

    /**
     * Table-cell margins in dip; the icon's size is derived from these plus the label size.
     */
    private static final int TABLE_MARGIN_ICON_TOP_DIP = 10;
    private static final int TABLE_MARGIN_ICON_BOTTOM_DIP = 10;
    private static final int TABLE_MARGIN_TEXT_LEFT_DIP = 5;
    private static final int TABLE_MARGIN_TEXT_RIGHT_DIP = 5;
    private static final int TABLE_MARGIN_TEXT_BOTTOM_DIP = 5;

    private Context mContext;
    private DisplayMode mDisplayMode;
    private SliderPane mSliderPane;
    /**
     * When true, CUSTOM mode shows mLaunchableItemList in its given order; when false that list is
     * sorted by label in place.
     */
    private boolean mCustomOrder;
    private int mListLabelSizePx;
    private int mTableLabelSizePx;
    private int mMenuItemColor;
    private int mHistoryCount;
    private float mDensity;
    private Mode mMode;
    private ApplicationDataHolder mDataHolder;
    /**
     * Items for CUSTOM mode; this is the list object the caller passed, so sorting it in preShow
     * reorders the caller's list as well.
     */
    private List<LaunchableItem> mLaunchableItemList;

    public AppMenuPane(Rect region, int lineHeightPx, int itemCountPerScreen, Context context,
                       DisplayMode displayMode, SliderPane sliderPane, ApplicationDataHolder dataHolder,
                       List<LaunchableItem> launchableItemList) {
        super(region, lineHeightPx, itemCountPerScreen);
        mContext = context;
        mSliderPane = sliderPane;
        mDataHolder = dataHolder;
        mLaunchableItemList = launchableItemList;
        mCustomOrder = false;
        mDisplayMode = displayMode;
        mHistoryCount = DEFAULT_HISTORY_COUNT;
        mDensity = context.getResources().getDisplayMetrics().density;
        mListLabelSizePx = (int)(DEFAULT_LISTLABEL_DIP * mDensity);
        mMenuItemColor = Color.BLACK;
        mMode = Mode.ALL_APP;
        mTableLabelSizePx = (int)(DEFAULT_TABLELABEL_DIP * mDensity);

    }

    @Override
    public void preShow() {
        // Runs before every showing, so the items are rebuilt from current data each time. ALL_APP
        // reads the shared map that the holder fills on a background thread, so apps not yet
        // resolved are absent.
        switch (mMode) {
            case ALL_APP:
                ConcurrentHashMap<ComponentName, AppInfoResources> allAppInfoResourcesHashMap = mDataHolder.getAppInfoResourcesHashMap();
                List<LaunchableItem> allLaunchableList = getLaunchableItemList(allAppInfoResourcesHashMap);
                updateMenuItems(allLaunchableList);
                break;
            case RECENT:
                // The holder gathers up to mHistoryCount recently used apps, but updateMenuItems
                // then sorts them by label, so recency order is not shown.
                ConcurrentHashMap<ComponentName, AppInfoResources> recentAppInfoResourcesHashMap = mDataHolder.getRecentAppInfoResourcesHashMap(mContext, mHistoryCount);
                List<LaunchableItem> recentLaunchableList = getLaunchableItemList(recentAppInfoResourcesHashMap);
                updateMenuItems(recentLaunchableList);
                break;
            case CUSTOM:
                if (mCustomOrder) {
                    updateMenuItemsWithOrder(mLaunchableItemList);
                } else {
                    updateMenuItems(mLaunchableItemList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void preHide() {
        reset();
    }

    @Override
    public void drawMenuItem(Canvas canvas, MenuItem<LaunchableItem> menuItem) {

        // A fresh Paint per item; color, anti-aliasing and text size are set below, so nothing
        // carries over from the previous item.
        Paint paint = new Paint();

        //draw menu item
        if(menuItem.selected) {
            // Selected items get a fixed highlight fill; all others use mMenuItemColor, black
            // unless setMenuItemColor changed it.
            paint.setColor(0xff33b5e5);
            canvas.drawRect(menuItem.region, paint);
        } else {
            paint.setColor(mMenuItemColor);
            canvas.drawRect(menuItem.region, paint);
        }

        paint.setAntiAlias(true);

        if (mDisplayMode == DisplayMode.LIST) {

            int marginIconLeft = (int)(LIST_MARGIN_ICON_LEFT_DIP * mDensity);
            int marginIconTop = (int)(LIST_MARGIN_ICON_TOP_DIP * mDensity);
            int marginIconBottom = (int)(LIST_MARGIN_ICON_BOTTOM_DIP * mDensity);
            int marginTextLeft = (int)(LIST_MARGIN_TEXT_LEFT_DIP * mDensity);
            int marginTextRight = (int)(LIST_MARGIN_TEXT_RIGHT_DIP * mDensity);

            //draw menu item icon
            Drawable icon = menuItem.resources.getIcon();
            // Icon side is the row height minus the top and bottom icon margins: a 100 px row at
            // density 2 gives 100 − 10 − 10 = 80 px.
            int iconSizePx = menuItem.region.height() - marginIconTop - marginIconBottom;

            // The icon square is centered vertically, with top = row top + half height − half
            // icon. For a row at top 0, height 100 and icon 80, it spans y 10 to 90.
            Rect iconRegion = new Rect(menuItem.region.left + marginIconLeft,
                    menuItem.region.top + menuItem.region.height()/2 - iconSizePx/2,
                    menuItem.region.left + marginIconLeft + iconSizePx,
                    menuItem.region.bottom - menuItem.region.height()/2 + iconSizePx/2);

            // Items without an icon leave that space blank; the label still starts after it.
            if (icon != null) {
                icon.setBounds(iconRegion);
                icon.draw(canvas);
            }

            //draw menu item Label
            paint.setColor(Color.WHITE);
            paint.setTextSize(mListLabelSizePx);

            float widthEllipsis = paint.measureText(ELLIPSIS_TEXT);
            int xPlace = iconRegion.right + marginTextLeft; // variable for text horizontal place
            int widthForText = menuItem.region.right - marginTextRight - xPlace;

            String labelText = menuItem.resources.getLabel();

            if (labelText != null) {

                // check character count in label
                int measuredChar = paint.breakText(labelText, true, widthForText - widthEllipsis, null);

                // Fewer characters than the label length means the label is cut and the ellipsis
                // is appended. The baseline is the row center minus (ascent+descent)/2. Ascent is
                // negative, so with ascent −30 and descent 8 the baseline sits 11 px below center,
                // which centers the glyphs vertically.
                if (measuredChar < labelText.length()) {
                    //label text is abbreviated
                    canvas.drawText(labelText.substring(0, measuredChar) + ELLIPSIS_TEXT, xPlace,
                            menuItem.region.top + menuItem.region.height() / 2 - (paint.ascent() + paint.descent()) / 2, paint);
                } else {
                    //label text is NOT abbreviated
                    canvas.drawText(labelText.substring(0, measuredChar), xPlace,
                            menuItem.region.top + menuItem.region.height() / 2 - (paint.ascent() + paint.descent()) / 2, paint);
                }
            }
            // Grey lines at each row's top and bottom edges separate list rows; table cells get no
            // lines.
            paint.setColor(Color.GRAY);
            canvas.drawLine(menuItem.region.left, menuItem.region.top,
                    menuItem.region.right, menuItem.region.top, paint);
            canvas.drawLine(menuItem.region.left, menuItem.region.bottom,
                    menuItem.region.right, menuItem.region.bottom, paint);

        } else if(mDisplayMode == DisplayMode.TABLE) {

            int marginIconTop = (int) (TABLE_MARGIN_ICON_TOP_DIP * mDensity);
            int marginIconBottom = (int) (TABLE_MARGIN_ICON_BOTTOM_DIP * mDensity);
            int marginTextLeft = (int) (TABLE_MARGIN_TEXT_LEFT_DIP * mDensity);
            int marginTextRight = (int) (TABLE_MARGIN_TEXT_RIGHT_DIP * mDensity);
            int marginTextBottom = (int) (TABLE_MARGIN_TEXT_BOTTOM_DIP * mDensity);

            //draw menu item icon
            Drawable icon = menuItem.resources.getIcon();
            // Icon side is what remains of the cell height after the icon margins, the label line
            // and the label's bottom margin. At density 2 with a 15 dip label, a 200 px cell gives
            // 200 − (20+20+30+10) = 120 px.
            int iconSizePx = menuItem.region.height() - (marginIconTop + marginIconBottom + mTableLabelSizePx + marginTextBottom);
            // The icon is centered horizontally in the cell and placed marginIconTop below its
            // top.
            Rect iconRegion = new Rect(menuItem.region.left + menuItem.region.width() / 2 - iconSizePx / 2,
                    menuItem.region.top + marginIconTop,
                    menuItem.region.left + menuItem.region.width() / 2 + iconSizePx / 2,
                    menuItem.region.top + marginIconTop + iconSizePx);

            if (icon != null) {
                icon.setBounds(iconRegion);
                icon.draw(canvas);
            }

            // draw menu item label
            paint.setColor(Color.WHITE);
            paint.setTextSize(mTableLabelSizePx);

            float ellipsisWidth = paint.measureText(ELLIPSIS_TEXT);
            int xPlace = menuItem.region.left + marginTextLeft; // variable for text horizontal place
            int widthForText = menuItem.region.right - marginTextRight - xPlace;

            String labelText = menuItem.resources.getLabel();

            if (labelText != null) {
                // The same ellipsis rule as in the list layout, applied to the cell width between
                // the text margins.
                int measuredChar = paint.breakText(labelText, true, widthForText - ellipsisWidth, null);

                if (measuredChar < labelText.length()) {
                    // label text is abbreviated
                    String shortName = labelText.substring(0, measuredChar) + ELLIPSIS_TEXT;
                    float textWidth = paint.measureText(shortName);
                    // The label is centered horizontally by its measured width. Vertically it is
                    // centered on a band mTableLabelSizePx tall that ends marginTextBottom above
                    // the cell bottom.
                    canvas.drawText(shortName,
                            menuItem.region.left + menuItem.region.width()/2 - textWidth / 2,
                            menuItem.region.bottom - marginTextBottom - mTableLabelSizePx/2 - (paint.ascent() + paint.descent()) / 2,
                            paint);
                } else {
                    // label text is NOT abbreviated
                    String shortName = labelText.substring(0, measuredChar);
                    float textWidth = paint.measureText(shortName);
                    canvas.drawText(shortName,
                            menuItem.region.left + menuItem.region.width()/2 - textWidth / 2,
                            menuItem.region.bottom - marginTextBottom - mTableLabelSizePx/2 - (paint.ascent() + paint.descent()) / 2,
                            paint);
                }
            }

        }

    }

    @Override
    public void onItemSelected(MenuItem<LaunchableItem> selectedMenuItem) {

        // A null selection or an item with no intent does nothing.
        if (selectedMenuItem != null) {

            LaunchableItem launchableItem = selectedMenuItem.resources;
            Intent intent = launchableItem.getIntent();

            if (intent != null) {
                try {
                    // An ActivityNotFoundException, thrown when no activity matches the intent,
                    // becomes a short toast; other exceptions are not caught here.
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast toast = Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.failstartup_message), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * @param menuItemColor COLOR
     */
    public void setMenuItemColor(int menuItemColor) {
        mMenuItemColor = menuItemColor;
    }

    public void setCustomOrder(boolean b) {
        mCustomOrder = b;
    }

    public void setHistoryCount(int count) {
        mHistoryCount = count;
    }

    /**
     * The new size applies from the next draw and uses the density captured at construction.
     */
    public void setListLabelDip(int labelSizeDip) {
        mListLabelSizePx = (int)(labelSizeDip * mDensity);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setTableLabelDip(int labelSizeDip) {
        mTableLabelSizePx = (int)(labelSizeDip * mDensity);
    }

    /**
     * Passed to the base pane's setLines only in TABLE mode; in LIST mode the call has no effect.
     */
    public void setTableColumns(int column) {
        if (mDisplayMode == DisplayMode.TABLE) {
            setLines(column);
        }
    }

    //****************************************************************************
    // private methods
    //****************************************************************************

    private class LaunchableItemComparator implements Comparator<LaunchableItem> {

        private final Collator collator;

        public LaunchableItemComparator() {
            // Collator for the default locale at construction, so labels compare by language rules
            // rather than raw character codes.
            collator = Collator.getInstance();
        }

        /**
         * Items with a label sort before items without one. Two unlabeled items compare equal;
         * otherwise the collator decides.
         */
        public final int compare(LaunchableItem o1, LaunchableItem o2) {

            if (o1.getLabel()!= null && o2.getLabel() == null) {
                return -1;
            } else if (o1.getLabel() == null && o2.getLabel() != null) {
                return 1;
            } else if (o1.getLabel() == null && o2.getLabel() == null) {
                return 0;
            } else {
                return collator.compare(o1.getLabel(), o2.getLabel());
            }
        }

    }

    private void updateMenuItems(List<LaunchableItem> launchableItemList) {

        // Sorts the passed list itself, not a copy, then wraps each item in a MenuItem with an
        // empty region.
        Collections.sort(launchableItemList, new LaunchableItemComparator());

        clearMenuItems();
        for (LaunchableItem launchableItem : launchableItemList) {
            MenuItem<LaunchableItem> menuItem = new MenuItem<LaunchableItem>(new Rect(0, 0, 0, 0), launchableItem);
            addMenuItem(menuItem);
        }

        // Reports total item height and visible region height to the slider pane after every
        // rebuild, since the item count has changed.
        mSliderPane.updateLayout(getItemsHeight(), getRegion().height());

    }

    /**
     * Same rebuild as updateMenuItems, but without sorting, so items appear in list order.
     */
    private void updateMenuItemsWithOrder(List<LaunchableItem> launchableItemList) {

        clearMenuItems();
        for(LaunchableItem launchableItem : launchableItemList) {
            MenuItem<LaunchableItem> menuItem= new MenuItem<LaunchableItem>(new Rect(0, 0, 0, 0), launchableItem);
            addMenuItem(menuItem);
        }

        mSliderPane.updateLayout(getItemsHeight(), getRegion().height());

    }

    public enum Mode {
        ALL_APP, RECENT, CUSTOM
    }

    /**
     * Wraps each map entry in an ApplicationLink carrying its label, icon and ComponentName. The
     * result follows the map's iteration order, which has no defined sequence.
     */
    private List<LaunchableItem> getLaunchableItemList(Map<ComponentName, AppInfoResources> appInfoResourcesHashMap) {

        Iterator<Map.Entry<ComponentName, AppInfoResources>> iterator = appInfoResourcesHashMap.entrySet().iterator();

        //create LaunchableItem List based on resources map
        List<LaunchableItem> launchableItemList = new ArrayList<LaunchableItem>();
        while(iterator.hasNext()) {

            Map.Entry<ComponentName, AppInfoResources> entry = iterator.next();

            ComponentName componentName = entry.getKey();
            AppInfoResources appInfoResources = entry.getValue();

            LaunchableItem launchableItem = new ApplicationLink(appInfoResources.labelText, appInfoResources.icon, componentName, mContext);
            launchableItemList.add(launchableItem);
        }

        return launchableItemList;
    }

    public enum DisplayMode {
        LIST, TABLE
    }

}
