/*
 * Shows the same balloon as BalloonOverlayView, but is built from any Context and shows an icon
 * from the row's icon image URL instead of a clickable avatar. setData first resolves the icon. It
 * either loads the URL through Glide and shows the marker's info window again once the bitmap is
 * set, or hides the icon when the URL is empty or "0". Title and snippet then come from the
 * marker, and each is hidden when empty.
 */
package com.zalralor.map;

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
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LocationsBalloonOverlayView extends FrameLayout {
  public static final String TAG = LocationsBalloonOverlayView.class.getName();

  private LinearLayout layout;
  private TextView title;
  private TextView snippet;
  private ImageView icon;

  public LocationsBalloonOverlayView(Context context, int balloonBottomOffset) {
    super(context);
    setPadding(10, 0, 10, balloonBottomOffset);

    layout = new LinearLayout(context);
    layout.setVisibility(VISIBLE);

    // Unlike BalloonOverlayView, the inflater comes from the context passed in.
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
    title = (TextView) v.findViewById(R.id.balloon_item_title);
    snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
    icon  = (ImageView) v.findViewById(R.id.avatar);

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

    String url = data.getValue(R.string.K_ICON_IMGURL);

    // A value of "0" is treated the same as a missing URL.
    if (!Utils.isEmpty(url) && !url.equals("0")){
      // Glide is bound to the layout's context, which is the context given to the constructor.
      Glide.with(layout.getContext()).load(url).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(icon){
        @Override
        protected void setResource(Bitmap resource) {
          super.setResource(resource);
          // Showing the info window again makes the map redraw the balloon with the icon that has
          // just loaded.
          item.showInfoWindow();
        }
      });
    }
    else{
      // GONE removes the icon from the layout, so the text views take the freed space.
      icon.setVisibility(GONE);
    }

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
  }
}
