/*
 * Builds the home screen: a paged grid of shortcut menus read from the main ini file, and a banner
 * pager of images whose taps can open a page given by the trade config. initView inflates one page
 * per pageSize menu entries, fills each grid through loadMenuPage and adds one dot per page, then
 * builds the banners in initVideoBanner. initData must run afterwards, since it wraps those
 * prebuilt view and dot lists in MenuPagerAdapter and PageDotListener. getPageItems repeats the
 * display paging so MenuItemClickListener can turn a tapped grid position back into its item. With
 * HaveStock enabled, "股票交易" is left out while the first page is still filling.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ShortcutItem;
import com.sellalia.futures.hq.QLFuturesMainActivity;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.MyChooseActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.policy.activity.QLPolicySelectActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.utils.CompoundDrawableUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.IconResIds;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class SyFragment extends BaseFragment {

    private static final String TAG = SyFragment.class.getSimpleName();

    private ViewPager menuPager;
    private ViewPager videoPager;
    private LinearLayout menuDots;
    private LinearLayout videoDots;

    private GridView topMenuGrid;
    private GridView bottomMenuGrid;
    private List<View> menuViews = new ArrayList<>();
    private List<View> videoViews = new ArrayList<>();
    private List<ImageView> menuDotViews = new ArrayList<>();
    private List<ImageView> videoDotViews = new ArrayList<>();
    private List<ShortcutItem> menuItems = new ArrayList<>();
    private IniConfig iniConfig = null;
    /**
     * Items per menu page, used both for the page count and for splitting items across pages.
     */
    private int pageSize = 8;
    /**
     * True when [HaveStock] isHave equals 1. It makes the first page skip "股票交易".
     */
    private boolean hasStock = false;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_sy;
    }

    @Override
    public void initView() {
        TextView backView = (TextView) rootView.findViewById(R.id.tv_back);
        ImageView refreshView = (ImageView) rootView.findViewById(R.id.iv_refresh);
        if (app.getIsOpenSdk()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.ql_title_sy);
        // The menu pager and its dot row live inside the view_menu container. The banner uses the
        // same ids inside view_video.
        menuPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        menuDots = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);
        iniConfig = app.getMIniFile();
        if (iniConfig.getInt("HaveStock", "isHave", 0) == 1) {
            hasStock = true;
        }
        int menuCount = iniConfig.getInt("sytype", "num", 0);
        // The page count rounds up: 10 entries with pageSize 8 give ceil(1.25) = 2 pages, and 0
        // entries give 0 pages, leaving the pager empty. The count is taken from "num", so empty
        // entries later skipped still count here.
        int pageNum = (int) Math.ceil((double) menuCount / (double) pageSize);
        LogUtils.info(TAG, "menuCount:" + menuCount + " pageNum:" + pageNum);
        // At most one page needs no page indicator.
        menuDots.setVisibility(pageNum <= 1 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < pageNum; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);

            // 给菜单页的点赋值属性
            ImageView dotImageView = new ImageView(context);
            // Page 0's grid goes to topMenuGrid, and every later page reassigns bottomMenuGrid.
            // The assignment has to come before loadMenuPage(i), which binds the adapter through
            // these fields.
            if (i == 0) {
                this.topMenuGrid = (GridView) view.findViewById(R.id.gv_menu);

                // 刚开始选择第一个小点点
                dotImageView.setImageResource(R.drawable.dot_select);
            } else {
                this.bottomMenuGrid = (GridView) view.findViewById(R.id.gv_menu);

                // 第二个点默认图片
                dotImageView.setImageResource(R.drawable.dot_normal);
            }
            loadMenuPage(i);

            // 设置每个点的属性
            dotImageView.setPadding(15, 0, 0, 0);
            menuDotViews.add(dotImageView);
            menuViews.add(view);

            menuDots.addView(dotImageView);
        }

        initVideoBanner();
    }

    // 初始化视频滚动条
    private void initVideoBanner() {
        videoPager = (ViewPager) rootView.findViewById(R.id.view_video).findViewById(R.id.viewPager);
        videoDots = (LinearLayout) rootView.findViewById(R.id.view_video).findViewById(R.id.ll_dots);

        // tradeConfig is fetched once and reused.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // "cn" gives the banner count. When it is 0, absent or above the icon count, one banner is
        // built per icon in IconResIds.tabIconIds. Banner i reads key "c(i+1)", e.g. "c1" for the first.
        int total = tradeConfig.getInt("opt_首页图片", "cn", 0);
        if (total == 0 || total > IconResIds.tabIconIds.length) {
            total = IconResIds.tabIconIds.length;
        }
        for (int i = 0; i < total; i++) {
            // Fields 2 and 3 of the comma-separated entry become the title and URL for the tap
            // handler. The image always comes from IconResIds.tabIconIds[i], never from the
            // config.
            String pic = tradeConfig.getValue("opt_首页图片", "c" + (i + 1), "");
            String title = StockUtils.extractFieldByIndex(pic, 2, ',');
            String url = StockUtils.extractFieldByIndex(pic, 3, ',');

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // 10dp is converted to pixels for the screen density, then used as uniform padding.
            int padding = (int) DisplayUtils.dpToPx(context, 10.0F);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(IconResIds.tabIconIds[i]);
            imageView.setOnClickListener(new BannerClickListener(title, url));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            videoViews.add(imageView);

            // 初始化点点
            ImageView dotImageView = new ImageView(context);
            if (i == 0) {
                dotImageView.setImageResource(R.drawable.dot_select);
            } else {
                dotImageView.setImageResource(R.drawable.dot_normal);
            }

            // 设置每个点的属性
            dotImageView.setPadding(15, 0, 0, 0);
            videoDotViews.add(dotImageView);

            videoDots.addView(dotImageView);
        }
        // A single banner needs no indicator, so its dot row is hidden.
        if (total == 1) {
            videoDots.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Both pagers show views built in initView, so initView must run first or the lists are
        // empty.
        menuPager.setAdapter(new MenuPagerAdapter(menuViews));
        menuPager.addOnPageChangeListener(new PageDotListener(menuDotViews));

        videoPager.setAdapter(new MenuPagerAdapter(videoViews));
        videoPager.addOnPageChangeListener(new PageDotListener(videoDotViews));
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem attaches the view at that position
     * and returns it as the page key, which is why isViewFromObject only compares identity.
     * destroyItem detaches the view without discarding it, so the same view can be added again on
     * a later scroll.
     */
    private class MenuPagerAdapter extends PagerAdapter {
        private List<View> views;

        private MenuPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    /**
     * Keeps one dot selected, the one at the newly selected page index, and resets every other dot
     * to normal.
     */
    private class PageDotListener implements ViewPager.OnPageChangeListener {
        private List<ImageView> dots;

        private PageDotListener(List<ImageView> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is visited so the previously selected one is reset as well.
            for (int i = 0; i < dots.size(); i++) {
                if (i == position) { // 把当前页面的点设置成选中状态
                    dots.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    dots.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * Each call reloads menuItems from keys "menu1" to "menuN", where N is [sytype] num, skipping
     * empty entries. Field 1 of an entry is the label, and field 2 is a mipmap name resolved to a
     * resource id. Page 0 fills topMenuGrid; any higher page fills bottomMenuGrid.
     */
    private void loadMenuPage(int position) {
        int menuCount = iniConfig.getInt("sytype", "num", 0);
        menuItems.clear();

        // 读取全部菜单项
        for (int j = 0; j < menuCount; j++) {
            String key = "menu" + (j + 1);
            String menu = iniConfig.getValue("sytype", key, "");
            if (menu.length() <= 0) {
                continue;
            }
            String name = StockUtils.extractFieldByIndex(menu, 1, ',');
            String icon = StockUtils.extractFieldByIndex(menu, 2, ',');
            // getIdentifier returns 0 when no mipmap has that name, so such an item shows no icon
            // id.
            int iconId = getResources().getIdentifier(icon, "mipmap", context.getPackageName());
            menuItems.add(new ShortcutItem(iconId, name));
        }
        // Math.min sends page 0 to case 0 and every higher page index to case 1.
        switch (Math.min(position, 1)) {
            case 0: {
                // icomSize counts the items placed so far, and only the first pageSize counted
                // items are added. Skipping "股票交易" with continue also skips the increment, so the
                // next item takes its slot. With hasStock set and that label as item 3, page 0
                // shows items 1, 2 and 4 to 9.
                int icomSize = 0;
                List<ShortcutItem> firstPages = new ArrayList<>();
                for (ShortcutItem item : menuItems) {
                    if (icomSize < pageSize) {
                        // HaveStock开启时不显示股票交易，且不计入本页数量
                        if (item.name.equals("股票交易") && hasStock) {
                            continue;
                        }
                        firstPages.add(item);
                    }
                    icomSize++;
                }

                // On the grid's first layout, the pager's height is set to the grid's measured
                // height so the pager wraps page 0. The flag stops later layouts from repeating
                // this. The cast requires the pager's parent to be a LinearLayout.
                topMenuGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean isFirstLayout = true;

                    @Override
                    public void onGlobalLayout() {
                        if (isFirstLayout) {
                            isFirstLayout = false;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
                            params.height = topMenuGrid.getMeasuredHeight();
                            menuPager.setLayoutParams(params);
                        }
                    }
                });

                topMenuGrid.setAdapter(new CommonListAdapter<ShortcutItem>(getActivity(),
                        R.layout.ql_item_gridview_menu, firstPages) {
                    @Override
                    public void convert(ViewHolder holder, ShortcutItem item) {
                        TextView textView = (TextView) holder.getView(R.id.tv_label);
                        textView.setText(item.name);
                        CompoundDrawableUtils.setCompoundDrawables(SyFragment.this.context, textView, 0, item.iconId, 0, 0);
                        textView.setCompoundDrawablePadding(10);
                    }
                });
                // The listener keeps the page index so a tap resolves against getPageItems for
                // that page, which yields the same list as firstPages.
                topMenuGrid.setOnItemClickListener(new MenuItemClickListener(position));
                break;
            }
            case 1: {
                // Each later page takes the next pageSize items after those shown on earlier pages.
                List<ShortcutItem> secondPages = getPageItems(position);
                bottomMenuGrid.setAdapter(new CommonListAdapter<ShortcutItem>(getActivity(),
                        R.layout.ql_item_gridview_menu, secondPages) {
                    @Override
                    public void convert(ViewHolder holder, ShortcutItem item) {
                        TextView textView = (TextView) holder.getView(R.id.tv_label);
                        textView.setText(item.name);
                        CompoundDrawableUtils.setCompoundDrawables(SyFragment.this.context, textView, 0, item.iconId, 0, 0);
                        textView.setCompoundDrawablePadding(10);
                    }
                });
                bottomMenuGrid.setOnItemClickListener(new MenuItemClickListener(position));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the items shown on the given page, in the same order as its grid. The first page
     * skips "股票交易" when hasStock is set, without counting it.
     */
    private List<ShortcutItem> getPageItems(int page) {
        List<ShortcutItem> pageItems = new ArrayList<>();
        int counted = 0;
        for (ShortcutItem item : menuItems) {
            // The skip applies only while the first page is filling, matching case 0 of
            // loadMenuPage. A "股票交易" found after pageSize items have been counted is treated like
            // any other item.
            if (counted < pageSize && hasStock && item.name.equals("股票交易")) {
                continue;
            }
            // Integer division assigns counted items to pages: with pageSize 8, counts 0 to 7 go
            // to page 0 and 8 to 15 to page 1. With 20 items, page 2 gets counts 16 to 19.
            if (counted / pageSize == page) {
                pageItems.add(item);
            }
            counted++;
        }
        return pageItems;
    }

    /**
     * Maps a tap back to the item at that position in the list shown on page pageIndex.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        private int pageIndex = 0;

        public MenuItemClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The page's list is rebuilt on each tap instead of being read from the adapter.
                // Every loadMenuPage call refills menuItems with the same entries, so the rebuilt
                // list lines up with the grid.
                ShortcutItem item = getPageItems(pageIndex).get(position);
                if (TextUtils.equals(item.name, "行情报价")) {
                    startActivity(new Intent(getActivity(), QQBDActivity.class));
                } else if (TextUtils.equals(item.name, "合约筛选")) {
                    startActivity(new Intent(getActivity(), HybjActivity.class));
                } else if (TextUtils.equals(item.name, "自选商品")) {
                    startActivity(new Intent(getActivity(), MyChooseActivity.class));
                } else if (TextUtils.equals(item.name, "股票交易")) {
                    // Login gate: without a stock login the user goes to the login screen with a
                    // from_which_page value; otherwise TradeActivity opens with trade_index 1. The
                    // numeric extras are passed as they stand.
                    if (!app.isGpLogin) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 14);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 1);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(item.name, "期权交易")) {
                    // "期权交易", "策略交易" and the rise/fall entry share the isTradeLogin gate, each
                    // sending its own from_which_page value when not logged in.
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 13);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 0);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(item.name, "重要通告")) {
                    Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.name, "策略交易")) {
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 19);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), QLPolicySelectActivity.class));
                    }
                } else if (TextUtils.equals(item.name, "股票行情")) {
                    Intent intent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.name, "期货行情")) {
                    startActivity(new Intent(getActivity(), QLFuturesMainActivity.class));
                } else if (TextUtils.equals(item.name, "期货交易")) {
                    Intent intent = new Intent(getActivity(), QLFuturesLoginActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.name, getString(R.string.txt_rise_fall))) {
                    if (app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 10);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
        }
    }

    /**
     * Holds one banner's title and URL. A tap opens ExplainActivity with both as extras, and does
     * nothing when the URL is empty, for example when the "cN" key is missing from the config.
     */
    private class BannerClickListener implements View.OnClickListener {
        private String title;
        private String url;

        private BannerClickListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }
}
