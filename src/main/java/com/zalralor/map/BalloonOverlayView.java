/*
 * Renders a map marker's info balloon: a padded frame holding a LinearLayout inflated from the
 * balloon layout, with title, snippet and avatar views. setData copies the marker's title and
 * snippet and hides each one when it is empty. It also loads the row's profile image into the
 * avatar through Glide. When the bitmap arrives, the marker's info window is shown again, and a
 * tap on the avatar goes to an OnAvatarClickListener built from the row's device id and nickname.
 */
package com.zalralor.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.app_1984.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class BalloonOverlayView extends FrameLayout {
  public static final String TAG = BalloonOverlayView.class.getName();

  /**
   * Kept for binding Glide requests and for building the avatar click listener.
   */
  private Activity activity;
  private LinearLayout layout;
  private TextView title;
  private TextView snippet;
  private ImageView avatar;

  /**
   * Create a new BalloonOverlayView.
   *
   * @param context - The activity context.
   * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
   * when rendering this view.
   */
  public BalloonOverlayView(Activity context, int balloonBottomOffset) {
    super(context);
    this.activity = context;
    // Side padding is 10 pixels, top padding is none, and the bottom takes the caller's offset.
    setPadding(10, 0, 10, balloonBottomOffset);

    layout = new LinearLayout(context);
    layout.setVisibility(VISIBLE);

    // The inflater comes from the application object via App.get(), while the frame and
    // LinearLayout are created with the activity.
    LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with the LinearLayout as root attaches the balloon's views to it, so findViewById
    // on the result finds them.
    View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
    title = (TextView) v.findViewById(R.id.balloon_item_title);
    snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
    avatar  = (ImageView) v.findViewById(R.id.avatar);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.NO_GRAVITY;

    addView(layout, params);
  }

  /**
   * Sets the view data from a given overlay item.
   *
   * @param item - The overlay item containing the relevant view data
   * (title and snippet).
   */
  public void setData(final Marker item, final DataRow data) {
    layout.setVisibility(VISIBLE);
    if (!Utils.isEmpty(item.getTitle())) {
      title.setVisibility(VISIBLE);
      title.setText(item.getTitle());
    } else {
      title.setVisibility(GONE);
    }
    if (!Utils.isEmpty(item.getSnippet())) {
      snippet.setVisibility(VISIBLE);
      snippet.setText(item.getSnippet());
    } else {
      snippet.setVisibility(GONE);
    }

    // When the row has no profile image, the avatar is left untouched and gets no click listener.
    String val = data.getValue(R.string.K_PROFILE_IMAGE);
    if (!Utils.isEmpty(val)){
      Glide.with(activity).load(val).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(avatar){
        @Override
        protected void setResource(Bitmap resource) {
          super.setResource(resource);
          // Showing the info window again after the bitmap is set makes the map redraw the balloon
          // with the loaded image.
          item.showInfoWindow();
        }
      });
      avatar.setOnClickListener(new OnAvatarClickListener(activity,
              data.getValue(R.string.K_DEVICE_ID),
              data.getValue(R.string.K_NICKNAME)));

    }

  }
}
