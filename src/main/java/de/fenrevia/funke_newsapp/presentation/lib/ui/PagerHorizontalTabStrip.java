/*
 * setViewPager hooks a page listener and an adapter observer, then builds the tabs. drawTabs
 * rebuilds one TextView per page, and select records the position, restyles the tabs, posts a
 * scroll and invalidates. onDraw paints the underline, dividers and indicator from the tabs'
 * bounds. The style, padding and text-size setters can be called before or after the pager is set:
 * they act on any existing tabs, and select restyles each new set of tabs.
 */
package de.fenrevia.funke_newsapp.presentation.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTabLayout;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

/**
 * Scrollable row of tabs for a ViewPager: one tab per page, titled with the adapter's page title,
 * redrawn when the adapter's data changes. Tapping a tab shows its page; the selected tab is
 * styled as selected, marked with an indicator line and scrolled into view (to the centre when
 * asked to). Colours and fonts come from FirebaseStyleTabLayout, the text size from
 * setTextSize.
 */
public class PagerHorizontalTabStrip extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int LINE_HEIGHT_DP = 1;
    private static final int DIVIDER_PADDING_DP = 12;
    /**
     * ARGB colour, black with alpha 0x1A, shared by the underline and the dividers.
     */
    private static final int LINE_COLOR = 0x1A000000;

    /**
     * This is the scroll view's only child, and child index equals page position, which select,
     * scrollToTab and onDraw all rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private FirebaseStyleTabLayout styles;
    private boolean selectionToCenter = false;
    private boolean drawDivider = false;
    private boolean drawUnderline = false;
    /**
     * Stored in pixels. Field initialisers run after the super constructor, so getResources is
     * already usable here.
     */
    private int tabPaddingLeftRight = dpToPx(12);
    private int textSize = 12;
    /**
     * This indexes into tabsContainer. getChildAt returns null when it is out of range, which
     * scrollToTab and onDraw check.
     */
    private int selectedPosition = 0;

    /**
     * Rebuilds every tab when the adapter calls notifyDataSetChanged, so the tab count and titles
     * follow the adapter.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            drawTabs();
        }
    };

    /**
     * Tab taps call setCurrentItem, which also ends here when the page changes, so taps and swipes
     * update the strip the same way.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerHorizontalTabStrip(Context context) {
        this(context, null);
    }

    public PagerHorizontalTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to the strip's width when the tabs are narrower, so the
        // underline still spans the whole strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default. Without this, the underline, dividers and indicator
        // would never be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The MATCH_PARENT height lets the tabs fill the strip, so the indicator lines up with
        // their bottom edge.
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setStyles(FirebaseStyleTabLayout styles) {
        this.styles = styles;
        // With null styles the background stays as it was, and only the text size is reapplied to
        // the tabs.
        if (styles != null) {
            setBackgroundColor(LayoutUtils.parseColor(styles.backgroundColor));
        }
        updateTabStyles();
    }

    public void setSelectionToCenter(boolean selectionToCenter) {
        this.selectionToCenter = selectionToCenter;
    }

    public void drawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
        // Only the flag changes; the next onDraw reads it.
        invalidate();
    }

    public void drawUnderline(boolean drawUnderline) {
        this.drawUnderline = drawUnderline;
        invalidate();
    }

    /**
     * @param paddingDp the space left and right of each tab's title, in dp
     */
    public void setTabPaddingLeftRight(int paddingDp) {
        // For example, 12 dp at density 3 gives 36 px on each side. Existing tabs get it now, and
        // tabs built later read the field in drawTabs.
        this.tabPaddingLeftRight = dpToPx(paddingDp);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        }
    }

    /**
     * @param textSizeSp the tabs' text size in sp; it wins over the font size of the styles
     */
    public void setTextSize(int textSizeSp) {
        this.textSize = textSizeSp;
        updateTabStyles();
    }

    public void setViewPager(ViewPager viewPager) {
        // The pager must already have an adapter, since getAdapter() is used here and in drawTabs
        // without a null check.
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        drawTabs();
    }

    private void drawTabs() {
        // Every tab is discarded and recreated, so padding and style come only from the fields.
        // With 4 pages and current item 2, this gives four TextViews with the third selected.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so that each click listener captures its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // New tabs have no style until this call reaches updateTabStyles.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selectedPosition = position;
        updateTabStyles();
        // The tabs may not be laid out yet, so the scroll waits for the next layout pass.
        post(() -> scrollToTab(position));
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (styles != null) {
                // The tab at selectedPosition gets styles.selected and every other tab gets
                // styles.normal.
                FirebaseStyleItem item = i == selectedPosition ? styles.selected : styles.normal;
                ConfigUtils.setFirebaseItemStyle(tab, item);
            }
            tab.setTextSize(textSize);
        }
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        // An out-of-range position scrolls nothing.
        if (tab == null) {
            return;
        }
        // To centre a tab whose left edge is at 300 px and which is 200 px wide in a 1000 px
        // strip: 300 + 100 − 500 = −100. The scroll view keeps the scroll within its range, so
        // early tabs stay at the start.
        int x = selectionToCenter ? tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2 : tab.getLeft();
        smoothScrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // With no tabs nothing is drawn, not even the underline.
        if (count == 0) {
            return;
        }
        int height = getHeight();

        if (drawUnderline) {
            paint.setColor(LINE_COLOR);
            // The line is as wide as the tab row, not the visible area, and uses content
            // coordinates, so it scrolls along with the tabs.
            canvas.drawRect(0, height - dpToPx(LINE_HEIGHT_DP), tabsContainer.getWidth(), height, paint);
        }

        if (drawDivider) {
            paint.setColor(LINE_COLOR);
            int dividerPadding = dpToPx(DIVIDER_PADDING_DP);
            // Draws count − 1 dividers, at every tab's right edge except the last. Each is inset
            // 12 dp from the top and bottom.
            for (int i = 0; i < count - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dpToPx(LINE_HEIGHT_DP), height - dividerPadding, paint);
            }
        }

        // The indicator is drawn last, so it covers the underline where they overlap. It spans the
        // selected tab's full width, padding included.
        View selectedTab = tabsContainer.getChildAt(selectedPosition);
        if (selectedTab != null) {
            paint.setColor(styles != null
                    ? LayoutUtils.parseColor(styles.indicatorColor)
                    : ContextCompat.getColor(getContext(), R.color.colorPrimary));
            canvas.drawRect(selectedTab.getLeft(), height - dpToPx(INDICATOR_HEIGHT_DP), selectedTab.getRight(), height, paint);
        }
    }

    private int dpToPx(int dp) {
        // The cast truncates: 3 dp at density 2.625 is 7.875 px, drawn as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
