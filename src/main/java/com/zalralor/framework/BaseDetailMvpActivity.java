/*
 * Base activity for item detail screens on top of the MVP activity. It themes a collapsing app bar
 * whose backdrop, toolbar icons, background and title change as the bar scrolls, and a header
 * whose thumbnail opens a photo viewer. It also builds an action panel of share, favorite, like
 * and comment buttons. onStart lazily creates the click listeners, restores the favorite button
 * from preferences and requests the like count, which returns through onLikedSuccess. Posted
 * comments and the comment button both reach the comments tab by looking up its uppercased title
 * in the pager's TabPagerAdapter.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import butterknife.BindView;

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
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;

public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>>
        extends BaseMvpActivity<V, P>
        implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Drawable alpha on the 0–255 scale for the blurred header image; 80 leaves it about 31%
     * opaque.
     */
    public static final int ALPHA = 80;
    public static final int BLUR_RADIUS = 5;
    /**
     * Alpha for the collapsing toolbar's background tint; 153/255 is 60% opaque.
     */
    public static final int BG_ALPHA = 153;

    /**
     * getGuid returns this value, so it keys favorites, likes and sharing.
     */
    protected String itemId;
    protected String title;
    protected String imageUrl;
    protected String guid;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected AppBarLayout appBarLayout;
    protected LinearLayout frameLayout;
    protected PreferenceManager prefMan;
    protected ConfigManager confMan;
    protected View buyButton;
    protected RelativeLayout itemDataLayout;
    protected ImageView thumbnailIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;
    protected ActionPanel actionPanel;
    protected String commentType;

    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    /**
     * Set once the fade-in of the title has started in the collapsed state, so later offset
     * callbacks in that state don't restart the 500 ms animation.
     */
    private boolean isToolbarTextAppearing;

    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;
    protected CollapsingToolbarLayout collapsingToolBar;

    public abstract String getController();

    /**
     * Reads imageUrl and title when the click happens, so the viewer gets whatever values the
     * fields hold at that moment.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {

            Intent intent = new Intent(App.get(), PhotoViewActivity.class);

            // put image link into PhotoViewActivity
            intent.putExtra("thumbnail", imageUrl);

            intent.putExtra("id", "");

            intent.putExtra("title", title);

            startActivity(intent);
        }
    };

    protected void getDetail() {
    }

    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
    }

    /**
     * Header views are optional: each is null-checked before styling. The collapsing toolbar, app
     * bar and bound toolbar are used unchecked in initCollapsingEffects. permanentTitle keeps the
     * toolbar title visible instead of fading it in only when collapsed.
     */
    protected void initAppBar(boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        int color = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // Keeps the theme's navigation bar RGB but replaces its alpha with BG_ALPHA.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));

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

        initCollapsingEffects(permanentTitle);
        // initActionPanel hands the current listener fields to the buttons, so listeners created
        // later by onStart are not attached to these buttons; calling init() first makes them
        // available.
        initActionPanel();
    }

    /**
     * When a comment posts, reloads the comments fragment if the pager has a tab whose title
     * equals the uppercased comments string. Other pagers, adapters or fragment types are ignored.
     */
    @Override public void onCommentPostedSuccessfully(String commentBody) {
        final ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null &&
                viewPager.getAdapter() instanceof TabPagerAdapter) {

            Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter())
                    .getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (fragment != null && fragment instanceof CommentsListFragment) {
                ((CommentsListFragment) fragment).getComments(true, false);
            }
        }
    }

    /**
     * Without an action_panel view in the layout no buttons are created, and the action button
     * fields stay null; later updates null-check them.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Button order is share, favorite, like, comment; share and comment appear only if their
     * config flags are on. With both flags off the panel gets two buttons, and with both on it
     * gets four.
     */
    protected void setUpActionPanel() {
        initConfigManager();
        ArrayList<ActionButton> actionButtons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled())
            actionButtons.add(actionShare);
        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            actionButtons.add(actionComment);
        }
        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[0]));
    }

    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        // The comment button switches to the comments tab and opens the keyboard there. If no tab
        // matches the title (position -1), only the tracking call runs.
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT,
                new View.OnClickListener() {
            @Override public void onClick(View v) {
                GATrackingHelper
                        .trackComment(GATrackingHelper.getDetailScreenByController(getController()));

                final ViewPager viewPager = getViewPager();

                if (viewPager != null && viewPager.getAdapter() != null &&
                        viewPager.getAdapter() instanceof TabPagerAdapter) {

                    int pos = ((TabPagerAdapter) viewPager.getAdapter())
                            .getPositionByTitle(BaseDetailMvpActivity.this.getString(R.string.comments)
                                    .toUpperCase());
                    if (pos != -1) {
                        // Marks only the target tab's custom view as selected before selecting the
                        // tab, so the custom views' state matches the selection.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == pos);
                        }
                        tabLayout.getTabAt(pos).select();
                        viewPager.setCurrentItem(pos);

                        Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter())
                                .getFragmentByTitle(BaseDetailMvpActivity.this.getString(R.string.comments)
                                        .toUpperCase());
                        if (fragment != null && fragment instanceof CommentsListFragment) {
                            ((CommentsListFragment) fragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears both scrims so the collapsing layout paints nothing itself. The fading_backdrop view
     * and the toolbar carry the whole effect.
     */
    private void initCollapsingEffects(final boolean permanentTitle) {
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);

        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get()
                    .getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0.0f);
        }
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

        // verticalOffset is 0 when fully expanded and grows negative while collapsing. delta runs
        // from 1 (expanded) to 0 (collapsed over the toolbar). Example: app bar 600 and toolbar
        // 150 give a range of 450. Offset 0 → delta 1 → backdrop alpha 0. Offset −225 → delta 0.5
        // → alpha 255−128 = 127. Offset −450 → delta 0 → alpha 255.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();

                float delta = (appBarHeight - toolBarHeight + verticalOffset) /
                        (float) (appBarHeight - toolBarHeight);
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(delta * 255));
                fadingBackdrop.setVisibility(View.VISIBLE);

                scrollRange = appBarLayout.getTotalScrollRange();

                // The sum is 0 only at full collapse. isShow makes the restore branch run once per
                // exit from the collapsed state, not on every scroll step while expanded.
                if (scrollRange + verticalOffset == 0) {

                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get()
                                .getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor(ThemeManager.get()
                            .getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get()
                                .getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        // Fade-out is 250 ms, half the 500 ms fade-in. isToolbarTextAppearing is
                        // reset so the next collapse fades in again.
                        toolbarTitle.animate().alpha(0.0f).setDuration(250);
                    }
                    toolbar.setIconsColor(ThemeManager.get()
                            .getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * initListeners runs first so likeClickListener is non-null before getLikesCount. The favorite
     * state comes from a stored boolean keyed by the controller and the item guid.
     */
    @Override protected void onStart() {
        super.onStart();
        initListeners();

        String key = Strings.build("favortie", "_", getController(), "_", getGuid());

        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(key));
        }
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 140 is passed on to TwitterHelper. Code 216 re-runs the share only when the stored
        // age_gate value is "passed" and the result code is 7. Every other code is queued on the
        // ActivityResultBus for its subscribers.
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 216:
                    if ("passed".equals(prefMan.getString("age_gate")) && resultCode == 7) {
                        shareClickListener.execute();
                    }
                    break;

                default:
                    ActivityResultBus.getInstance().postQueue(
                            new ActivityResultEvent(requestCode, resultCode, data));
                    break;
            }
        }
    }


    public ViewPager getViewPager() {
        return viewPager;
    }


    /**
     * Works from the declared layout heights, so both must be fixed pixel sizes: an app bar of 300
     * and tabs of 48 give a new app bar height of 252. The app bar gets fresh CoordinatorLayout
     * params with a match-parent width.
     */
    protected void hideTabLayout() {
        int tabHeight = tabLayout.getLayoutParams().height;
        int appBarHeight = appBarLayout.getLayoutParams().height;

        appBarLayout.setLayoutParams(
                new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        appBarHeight - tabHeight));
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Defers work until the app bar has been laid out. The listener removes itself on its first
     * call, so the image loads once per call of this method. Tabs count toward the height only
     * when there is more than one tab.
     */
    protected void setBlurredHeaderImage(final String url) {
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);

                    final int appBarHeight = appBarLayout.getLayoutParams().height;
                    final int tabsHeight = tabLayout.getTabCount() > 1 ?
                            tabLayout.getLayoutParams().height : 0;

                    final int drawableHeight = appBarHeight - tabsHeight;

                    // The memory cache is skipped, and only the transformed result is stored on
                    // disk. The blur receives the device width, the height above the tabs and the
                    // tabs height as an offset.
                    Glide.with(App.get()).load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {
                                @Override protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                                    return GraphicsHelper
                                            .blur(App.get(), source, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight);
                                }

                                // The URL, the blur and its sizes serve as the transformation id, so
                                // the blurred result in Glide's disk cache is keyed by image and size.
                                @Override public String getId() {
                                    // Example: app bar 600, three tabs of height 48 and device
                                    // width 1080 give an id ending in "#blur1080x552+48", so a
                                    // different tab layout or screen width produces a separate
                                    // cache entry.
                                    return url + "#blur" + Utils.getDeviceWidth() + "x" + drawableHeight + "+" + tabsHeight;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // Drawable alpha 80 of 255 lets the themed background show
                                    // through the blurred image.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    public void expandAppbarLayout(boolean isExpanded) {
        // Always animates the change.
        appBarLayout.setExpanded(isExpanded, true);
    }

    /**
     * Creates the listeners ahead of onStart. Called before initAppBar, it lets the share,
     * favorite and like buttons receive real listeners.
     */
    protected void init() {
        initListeners();
    }

    /**
     * The count is shown as text, and the counter is visible only when likes > 0. For example, 0
     * likes hide the counter while the selected state still reflects isUserLike.
     */
    @Override public void onLikedSuccess(int likes, boolean isUserLike) {
        if (actionLike != null) {
            actionLike.setCounterValue(likes + "");
            actionLike.setSelected(isUserLike);
            actionLike.setCounterVisible(likes > 0);
        }
    }

    /**
     * Each listener is created only while its field is null, so repeated onStart calls keep the
     * same instances. The like listener reports back to this activity through onLikedSuccess. The
     * favorite callback toggles actionFavorite directly.
     */
    private void initListeners() {
        if (shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override public void onFavoriteSuccess(boolean isFavorite) {
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }

        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * Same display rule as likes: a count of 0 hides the counter but still sets its text to "0".
     */
    public void updateCommentsCount(int count) {
        if (actionComment != null) {
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    /**
     * Default share type passed to OnShareClickListener; subclasses can override it.
     */
    protected String getShareType() {
        return "app";
    }

    public String getCommentType() {
        return commentType;
    }

    public String getGuid() {
        return itemId;
    }

    /**
     * Default item type of 0 unless a subclass overrides it.
     */
    public int getItemType() {
        return 0;
    }

}
