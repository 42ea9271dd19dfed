/*
 * Builds the shared detail screen with a collapsing image header, themed header texts, a toolbar
 * that fades in as the header scrolls away, and a row of share, favorite, like and comment
 * buttons. init() creates the three click listeners, and initAppBar() then looks up the views,
 * wires the collapse effects and builds the action panel from those listener fields. The like,
 * favorite and comment callbacks feed counts and selection states back into the panel buttons. The
 * comment button and the comment-posted callback both reach the comments tab through the view
 * pager's TabPagerAdapter, found by its upper-cased title. Results for other activities go to a
 * Twitter helper, re-run sharing, or are forwarded on ActivityResultBus.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.app_1984.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;

import java.util.ArrayList;

/**
 * Base Activity which hold logic for details screen with header image
 */
public abstract class BaseDetailActivity extends BaseActivity implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Alpha on the 0–255 scale given to the loaded header drawable, so the image shows at about
     * 80/255 ≈ 31% opacity over the app bar.
     */
    public static final int ALPHA = 80;
    /**
     * Radius passed to GraphicsHelper.blur when the blurred header variant is requested.
     */
    public static final int BLUR_RADIUS = 5;

    protected String guid;
    protected LinearLayout frameLayout;
    protected RelativeLayout itemDataLayout;

    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolBar;

    protected View buyButton;

    protected ActionPanel actionPanel;
    protected ActionButton actionComment;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionShare;

    protected OnLikeClickListener likeClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnShareClickListener shareClickListener;

    protected ImageView thumbnailIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * Shared across offset callbacks: set once the title fade-in animation has started, so that
     * later offsets while still fully collapsed do not restart it.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Empty hook that subclasses override to load their item.
     */
    protected void getDetail() { }

    /**
     * initToolBar runs first because initCollapsingEffects reads the toolbar and its title. The
     * header text views are optional and null-checked. The layout must still provide the app bar,
     * collapsing toolbar, fading backdrop and toolbar title, which are used without checks.
     */
    protected void initAppBar(boolean permanentTitle) {
        initToolBar();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }

        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);

        // Collapse effects come before the action panel so the up button is already registered in
        // toolbarButtons and tinted.
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    /**
     * On Comment Posted successfully refresh comment list
     */
    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        // Reaches the comments tab only through a TabPagerAdapter, by the upper-cased comments
        // string; any other adapter or a missing tab leaves the list unrefreshed.
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
            Fragment commentsFragment = ((TabPagerAdapter)viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (commentsFragment != null && commentsFragment instanceof CommentsListFragment) {
                ((CommentsListFragment)commentsFragment).getComments(true, false);
            }
        }
    }

    /**
     * When the layout has no action panel, all four action buttons stay null, which is why
     * onStart, onLikedSuccess and updateCommentsCount check them.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Registering the icon in toolbarButtons lets setIconsColor recolor it on collapse and expand.
     * On collapsing screens it starts in the panel icon color to match the transparent, expanded
     * toolbar.
     */
    protected View addFontIconToToolBar(int stringXmlResource, boolean collapsingDetailsScreen) {
        View button = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);
        if (collapsingDetailsScreen) {
            TextView iconText = (TextView) button.findViewById(R.id.icon_toolbar_button);
            iconText.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(button);
        return button;
    }

    /**
     * Panel order is share (if sharing is enabled), favorite, like, then comment (if comments are
     * enabled), so the panel holds two to four buttons.
     */
    protected void setUpActionPanel() {
        ArrayList<ActionButton> buttons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            buttons.add(actionShare);
        }
        buttons.add(actionFavorite);
        buttons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            buttons.add(actionComment);
        }
        actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[buttons.size()]));
    }

    /**
     * Each button is created with the listener currently held in its field, so initListeners must
     * already have run for the share, favorite and like buttons to receive their listeners.
     */
    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the tap, then switches the pager to the comments tab and opens the
                // keyboard there; nothing beyond tracking happens without a TabPagerAdapter or a
                // comments tab.
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                ViewPager viewPager = getViewPager();
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
                    int position = ((TabPagerAdapter)viewPager.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
                    if (position != -1) {
                        // Each tab's custom view is marked selected by hand so only the comments
                        // tab looks selected. This expects every tab to have a custom view.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                        }
                        tabLayout.getTabAt(position).select();
                        viewPager.setCurrentItem(position);
                        Fragment commentsFragment = ((TabPagerAdapter)viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if (commentsFragment != null && commentsFragment instanceof CommentsListFragment) {
                            ((CommentsListFragment)commentsFragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fades the toolbar background, title and icons while the app bar collapses.
     * @param permanentTitle keep the title visible and only change its color
     */
    private void initCollapsingEffects(boolean permanentTitle) {
        // Removing both scrims stops the collapsing layout from painting its own color; the fading
        // backdrop takes over that role.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);

        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            // A non-permanent title starts invisible and only fades in once the bar is fully
            // collapsed.
            toolbarTitle.setAlpha(0f);
        }
        // to see what is behind appbar layout
        toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // The up button joins the recolored icons so it follows the expanded and collapsed color
        // changes.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));
        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records whether collapsed styling is applied, so expanded styling is restored
            // once on leaving the collapsed state rather than on every offset.
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // backdrop becomes opaque as the collapsible part (appBarHeight - toolBarHeight) scrolls away
                float f = (float) (appBarHeight - toolBarHeight + verticalOffset) / (appBarHeight - toolBarHeight) * 255f;
                // Example with app bar 300, toolbar 100: offset 0 gives f = 255 and alpha 0;
                // offset -100 gives f = 127.5, rounded to 128, alpha 127; offset -200 gives f = 0,
                // alpha 255 (fully opaque).
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(f));
                scrollRange = appBarLayout.getTotalScrollRange();
                // The offset equals minus the total scroll range only when the bar is fully
                // collapsed.
                if (scrollRange + verticalOffset == 0) {
                    // A permanent title is only recolored, so the appearing flag is cleared rather
                    // than set.
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else if (!isToolbarTextAppearing) {
                        toolbarTitle.animate().alpha(1f).setDuration(500);
                        isToolbarTextAppearing = true;
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0f).setDuration(250);
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Only LinearLayout entries whose first child is a TextView are recolored; any other
     * registered view is skipped.
     */
    private void setIconsColor(int color) {
        View item;
        for (View view: toolbarButtons) {
            if (view instanceof LinearLayout && (item = ((LinearLayout)view).getChildAt(0)) instanceof TextView) {
                ((TextView) item).setTextColor(color);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Favorite state is read from preferences on each start, keyed by the controller and the
        // item guid joined with underscores.
        String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }
        // Likes are refreshed on every start; likeClickListener is used unchecked, so init must
        // have created it.
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 140 goes to TwitterHelper; the branches below handle everything else.
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 216:
                    // Sharing is repeated only when the stored age gate value is "passed" and the
                    // result code is 7.
                    if ("passed".equals(prefMan.getString("age_gate")) && resultCode == 7) {
                        shareClickListener.execute();
                    }
                    break;
                default:
                    // Other results are queued on the bus so fragments hosted here can receive
                    // them.
                    ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
                    break;
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     *
     * @param url link
     * @param nameResourceId  text to display in ActionBar
     * @param listener         onClickListener for created button
     * @return  Buy button
     */
    public View setupBuyButton(final String url, final int nameResourceId, View.OnClickListener listener) {
        // Returns null when the url is empty, so callers must check before using the button. The
        // url itself is only tested for emptiness here.
        View view = null;
        if (!Utils.isEmpty(url)) {
            view = addTextButtonToToolBar(nameResourceId, true);
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Wraps the url in a listener that tracks the buy event, shows a toast and stops when offline,
     * and otherwise opens the url with a view intent.
     */
    public View setupBuyButton(final String url, final int nameResourceId, final GAAction gaAction) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackBuyEvent(gaAction);

                if (!Utils.isNetworkUp()) {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NO_HISTORY keeps the opened activity out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        };
        return setupBuyButton(url, nameResourceId, clickListener);
    }

    /**
     * Both heights are read from layout params, so they must be fixed pixel sizes. For example, an
     * app bar of 400 with tabs of 48 becomes 352 high.
     */
    protected void hideTabLayout() {
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarInitialHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, appBarInitialHeight - tabLayoutHeight));
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        // The layout must contain a gradient_layout view; it is not null-checked.
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    protected void setHeaderImage(String url) {
        setStyledHeaderImage(url, false);
    }

    protected void setBlurredHeaderImage(final String url) {
        setStyledHeaderImage(url, true);
    }

    /**
     * Loads the header image into the app bar background once the app bar is laid out
     * @param url source url
     * @param blur set if headr image should be blurred
     */
    private void setStyledHeaderImage(final String url, final boolean blur) {
        // Waiting for a global layout makes the app bar's measured state available. The listener
        // removes itself on its first call, so the image is requested once per call to this
        // method.
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // app bar height without tab layout height
                    int appBarHeight = appBarLayout.getLayoutParams().height;
                    // Tab height is subtracted only when there is more than one tab; a single tab
                    // counts as 0.
                    final int tabsHeight = tabLayout.getTabCount() > 1 ? tabLayout.getLayoutParams().height : 0;
                    final int drawableHeight = appBarHeight - tabsHeight;

                    // The memory cache is skipped while the transformed result is kept on disk, so
                    // a blurred header is not recomputed on each load.
                    Glide.with(context).load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(context) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    // Only the blur variant alters the bitmap; otherwise the
                                    // center-cropped bitmap passes through unchanged.
                                    return blur ? GraphicsHelper.blur(context, toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight)
                                            : toTransform;
                                }

                                @Override
                                public String getId() {
                                    // Glide uses this id as the transformation's part of the cache
                                    // key for the disk-cached result, so it names the blur and its sizes.
                                    return url + (blur ? "#blur" + Utils.getDeviceWidth() + "x" + drawableHeight + "+" + tabsHeight : "");
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The drawable becomes the app bar background itself, dimmed
                                    // to ALPHA.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    public void expandAppbarLayout(boolean expand) {
        // Always animated.
        appBarLayout.setExpanded(expand, true);
    }

    @Override
    protected void init() {
        super.init();
        // Listeners are created after the base initialization so they can use getGuid and
        // getController.
        initListeners();
    }

    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue(likesCount + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    private void initListeners() {
        // Each listener is built only if its field is still null, so a subclass can assign its own
        // before init runs.
        if (shareClickListener == null) {
            GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), gaScreen);
        }
        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    // Uses actionFavorite unchecked, so the layout must include the action panel
                    // for this callback.
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }
        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * Same display rule as likes: the counter is shown only for a count above zero.
     */
    public void updateCommentsCount(int commentsCount) {
        if (actionComment != null) {
            actionComment.setCounterValue(commentsCount + "");
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }

    /**
     * Callback func for collapsable image
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageUrl != null) {
                Intent preview = new Intent(context, PhotoViewActivity.class);
                preview.putExtra("thumbnail", imageUrl);
                preview.putExtra("id", "");
                preview.putExtra("title", title);
                startActivity(preview);
            }
        }
    };

    /**
     * Share type passed to OnShareClickListener; subclasses override it to change it.
     */
    protected String getShareType() {
        return "app";
    }

    /**
     * Subclasses supply the controller name, which goes into the favorite key, the analytics
     * screen lookup and the like and favorite listeners.
     */
    public abstract String getController();

    public String getCommentType() {
        return commentType;
    }

    public String getGuid() {
        // The item id serves as the guid for favorites, likes and sharing.
        return itemId;
    }

    /**
     * Defaults to 0 for subclasses that do not override it.
     */
    public int getItemType() {
        return 0;
    }

}
