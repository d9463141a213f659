/*
 * Holds typed references to the views of the activity_video_preview_ce2 layout, among them a
 * Mapbox MapView, a RecyclerView and several custom overlay, player and seek bar views. Instances
 * come from inflating that layout or from attaching to an existing tree inflated from it; every
 * path ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_video_preview_ce2. The protected constructor assigns each final field once,
 * using views a subclass has already located.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.custom.StravaOverlayNew;
import com.callelia.cycliqplus2.ui.custom.TramlineOverlay;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.callelia.cycliqplus2.ui.custom.VideoSeekBar;
import com.mapbox.mapboxsdk.maps.MapView;

public abstract class ActivityVideoPreviewCe2Binding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout layoutVideo;

  /**
   * The Mapbox MapView expects its host to forward lifecycle calls such as onCreate, onResume and
   * onDestroy; this binding forwards none of them.
   */
  @NonNull
  public final MapView mapViewCover;

  @NonNull
  public final ImageView previewBlurCover;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View previewBlurDownload;

  @NonNull
  public final ImageView previewBlurImg;

  @NonNull
  public final LinearLayout previewBlurSelectDevice;

  /**
   * In the subclass below, this ConstraintLayout is separate from both the root and the
   * ConstraintLayout that hosts the toolbar include.
   */
  @NonNull
  public final ConstraintLayout previewCeLayout;

  @NonNull
  public final ImageView previewMapViewImage;

  @NonNull
  public final TextView previewMsg;

  @NonNull
  public final TextView previewNext;

  @NonNull
  public final RecyclerView previewRecyclerView;

  @NonNull
  public final VideoSeekBar previewSeekBar;

  @NonNull
  public final StravaOverlayNew previewStravaCover;

  @NonNull
  public final TooltipView previewTooltipView;

  @NonNull
  public final TramlineOverlay previewTramlineCover;

  @NonNull
  public final VideoPlayerView previewVideoView;

  @NonNull
  public final RelativeLayout toggleLayout;

  /**
   * Parameters follow the alphabetical order of the fields, and the subclass passes views in this
   * exact order; where types repeat, a mismatch would still compile.
   */
  protected ActivityVideoPreviewCe2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout layoutVideo, MapView mapViewCover,
      ImageView previewBlurCover, View previewBlurDownload, ImageView previewBlurImg,
      LinearLayout previewBlurSelectDevice, ConstraintLayout previewCeLayout,
      ImageView previewMapViewImage, TextView previewMsg, TextView previewNext,
      RecyclerView previewRecyclerView, VideoSeekBar previewSeekBar,
      StravaOverlayNew previewStravaCover, TooltipView previewTooltipView,
      TramlineOverlay previewTramlineCover, VideoPlayerView previewVideoView,
      RelativeLayout toggleLayout) {
    // The subclass passes 0 here, so the base class tracks no observable objects.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutVideo = layoutVideo;
    this.mapViewCover = mapViewCover;
    this.previewBlurCover = previewBlurCover;
    this.previewBlurDownload = previewBlurDownload;
    this.previewBlurImg = previewBlurImg;
    this.previewBlurSelectDevice = previewBlurSelectDevice;
    this.previewCeLayout = previewCeLayout;
    this.previewMapViewImage = previewMapViewImage;
    this.previewMsg = previewMsg;
    this.previewNext = previewNext;
    this.previewRecyclerView = previewRecyclerView;
    this.previewSeekBar = previewSeekBar;
    this.previewStravaCover = previewStravaCover;
    this.previewTooltipView = previewTooltipView;
    this.previewTramlineCover = previewTramlineCover;
    this.previewVideoView = previewVideoView;
    this.toggleLayout = toggleLayout;
  }

  @NonNull
  public static ActivityVideoPreviewCe2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot only matters when root is non-null, and a non-null root also supplies the root
    // view's layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityVideoPreviewCe2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because R.layout.activity_video_preview_ce2 maps to this binding type.
    return (ActivityVideoPreviewCe2Binding)ViewDataBinding.<ActivityVideoPreviewCe2Binding>inflateInternal(inflater, R.layout.activity_video_preview_ce2, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVideoPreviewCe2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller places getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityVideoPreviewCe2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityVideoPreviewCe2Binding)ViewDataBinding.<ActivityVideoPreviewCe2Binding>inflateInternal(inflater, R.layout.activity_video_preview_ce2, null, false, component);
  }

  @NonNull
  public static ActivityVideoPreviewCe2Binding bind(@NonNull View view) {
    // For a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityVideoPreviewCe2Binding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id decides which binding type is built for the view, and the cast depends on it
    // matching this class.
    return (ActivityVideoPreviewCe2Binding)bind(component, view, R.layout.activity_video_preview_ce2);
  }
}
