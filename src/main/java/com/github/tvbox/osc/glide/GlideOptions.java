/*
 * Gives Glide request options a chainable type of their own: each instance method calls the
 * RequestOptions implementation and casts the result back to GlideOptions, so a chain such as
 * centerCrop().placeholder(id) keeps this type from start to end. The static factories start a new
 * options object with one setting applied. Six no-argument presets (center crop, center inside,
 * circle crop, fit center, no animation, no transformation) are built on first use, kept in static
 * fields and put into auto-clone mode, so a caller chaining more setters gets a copy and the
 * shared preset is left unchanged. override(int) routes through this class's override(int, int),
 * and lock returns this directly without a cast.
 */
package com.github.tvbox.osc.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("unused")
public final class GlideOptions extends RequestOptions implements Cloneable {

  /**
   * Shared presets, one per no-argument factory below; each stays null until its factory is first
   * called, and from then on that same object is returned to every caller.
   */
  private static GlideOptions centerCropTransform2;
  private static GlideOptions centerInsideTransform1;
  private static GlideOptions circleCropTransform3;
  private static GlideOptions fitCenterTransform0;
  private static GlideOptions noAnimation5;
  private static GlideOptions noTransformation4;

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
    // A new object is built on each call, so the given transformation is held only by this
    // caller's options and is not shared as the presets are.
    return new GlideOptions().transform(transformation);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions centerCropTransform() {
    // The first call builds and stores the preset; later calls return the stored object. Because
    // it is in auto-clone mode, a setter called on it returns a changed copy, so one caller's
    // change cannot reach the others.
    if (centerCropTransform2 == null) {
      // centerCrop must run before autoClone; the other way round, the crop would be written to a
      // throwaway copy and the stored preset would carry no crop.
      centerCropTransform2 = new GlideOptions().centerCrop().autoClone();
    }
    return centerCropTransform2;
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions centerInsideTransform() {
    // A caller that needs more settings can chain them on the returned preset; each such call
    // yields a new copy, and the preset keeps only its center-inside setting.
    if (centerInsideTransform1 == null) {
      centerInsideTransform1 = new GlideOptions().centerInside().autoClone();
    }
    return centerInsideTransform1;
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions circleCropTransform() {
    // Built in the same order as the other presets: the transformation is set first, then the
    // object is switched to auto-clone mode.
    if (circleCropTransform3 == null) {
      circleCropTransform3 = new GlideOptions().circleCrop().autoClone();
    }
    return circleCropTransform3;
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
    // Sets the resource class the load decodes into; for example, decodeTypeOf(Bitmap.class) asks
    // for a Bitmap result.
    return new GlideOptions().decode(resourceClass);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy diskCacheStrategy) {
    // These per-call factories return new objects that are not in auto-clone mode, so further
    // setters change that same object in place.
    return new GlideOptions().diskCacheStrategy(diskCacheStrategy);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
    return new GlideOptions().downsample(strategy);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
    return new GlideOptions().encodeFormat(format);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions encodeQualityOf(@IntRange(from=0, to=100) int value) {
    // The 0 to 100 range is declared only by the annotation; this class adds no check, and the
    // value reaches the base encodeQuality unchanged.
    return new GlideOptions().encodeQuality(value);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions errorOf(@Nullable Drawable errorDrawable) {
    return new GlideOptions().error(errorDrawable);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions errorOf(@DrawableRes int errorId) {
    return new GlideOptions().error(errorId);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions fitCenterTransform() {
    if (fitCenterTransform0 == null) {
      fitCenterTransform0 = new GlideOptions().fitCenter().autoClone();
    }
    return fitCenterTransform0;
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions formatOf(@NonNull DecodeFormat format) {
    return new GlideOptions().format(format);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions frameOf(@IntRange(from=0) long value) {
    return new GlideOptions().frame(value);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions overrideOf(int width, int height) {
    // Width and height go to override(int, int) without checks; overrideOf(int) below is the
    // square form.
    return new GlideOptions().override(width, height);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions overrideOf(int size) {
    // overrideOf(200) becomes override(200, 200) through the instance override(int) of this class.
    return new GlideOptions().override(size);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions placeholderOf(@Nullable Drawable placeholderDrawable) {
    return new GlideOptions().placeholder(placeholderDrawable);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions placeholderOf(@DrawableRes int placeholderId) {
    return new GlideOptions().placeholder(placeholderId);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions priorityOf(@NonNull Priority priority) {
    return new GlideOptions().priority(priority);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions signatureOf(@NonNull Key signature) {
    return new GlideOptions().signature(signature);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions sizeMultiplierOf(
          @FloatRange(from=0.0, to=1.0) float sizeMultiplier) {
    // The 0.0 to 1.0 range is declared by the annotation only; this class passes the float on
    // unchanged.
    return new GlideOptions().sizeMultiplier(sizeMultiplier);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions skipMemoryCacheOf(boolean skipMemoryCache) {
    return new GlideOptions().skipMemoryCache(skipMemoryCache);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions timeoutOf(@IntRange(from=0) int value) {
    return new GlideOptions().timeout(value);
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions noAnimation() {
    if (noAnimation5 == null) {
      // dontAnimate sets the DISABLE_ANIMATION option to true. The shared copy is guarded by autoClone like
      // the other cached presets.
      noAnimation5 = new GlideOptions().dontAnimate().autoClone();
    }
    return noAnimation5;
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static GlideOptions noTransformation() {
    if (noTransformation4 == null) {
      // dontTransform is applied before autoClone, for the same reason as in centerCropTransform,
      // so the stored preset itself carries no transformation.
      noTransformation4 = new GlideOptions().dontTransform().autoClone();
    }
    return noTransformation4;
  }

  @SuppressWarnings({
          "CheckResult",
          "unused",
  })
  @NonNull
  public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T value) {
    // Generic factory for any Option key; the compiler forces the value to match the option's type
    // parameter, so a mismatched pair does not compile.
    return new GlideOptions().set(option, value);
  }

  @NonNull
  @Override
  public GlideOptions apply(@NonNull BaseRequestOptions<?> other) {
    // Merges the other options into this one. The cast holds because the base method returns
    // either this object or, in auto-clone mode, a clone of it, and cloning keeps the runtime
    // class GlideOptions; the same reasoning covers every cast below.
    return (GlideOptions) super.apply(other);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions autoClone() {
    // Returns this object switched into auto-clone mode; this is what makes the cached presets
    // above copy-on-change instead of shared and mutable.
    return (GlideOptions) super.autoClone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @CheckResult
  @NonNull
  public GlideOptions centerInside() {
    // Sets CENTER_INSIDE and a CenterInside transformation in a single call.
    return (GlideOptions) super.centerInside();
  }

  @SuppressWarnings({
          "deprecation",
          "CheckResult",
  })
  @Override
  @CheckResult
  @NonNull
  public GlideOptions circleCrop() {
    // Uses CENTER_INSIDE here, while optionalCircleCrop passes CENTER_OUTSIDE. Each variant keeps its own strategy.
    return (GlideOptions) super.circleCrop();
  }

  @SuppressWarnings({
          "CheckResult",
          "deprecation",
  })
  @Override
  @CheckResult
  @NonNull
  public GlideOptions clone() {
    // The copy holds all settings and is neither locked nor in auto-clone mode, so it can be
    // changed in place even when its source is a preset.
    return (GlideOptions) super.clone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions disallowHardwareConfig() {
    // Stops the decoded bitmap from using the hardware bitmap config, so its pixels stay reachable
    // for drawing or transforming in software.
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @CheckResult
  @NonNull
  public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    // Stored under option key COMPRESSION_FORMAT. Encode quality uses COMPRESSION_QUALITY.
    return (GlideOptions) super.encodeFormat(format);
  }

  @CheckResult
  @NonNull
  public GlideOptions encodeQuality(@IntRange(from=0, to=100) int quality) {
    return (GlideOptions) super.encodeQuality(quality);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions fallback(@Nullable Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions fallback(@DrawableRes int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  @CheckResult
  @NonNull
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions format(@NonNull DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @CheckResult
  @NonNull
  public GlideOptions frame(@IntRange(from=0) long value) {
    // Frame value goes under TARGET_FRAME and is expected to be 0 or more. It is not checked here.
    return (GlideOptions) super.frame(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    // With true, the load reads only the memory and disk caches, and a cache miss ends as a load
    // failure rather than a fetch from the source.
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions optionalCenterCrop() {
    // Unlike centerCrop, the optional form lets a resource type with no matching transformation
    // load untransformed instead of failing.
    return (GlideOptions) super.optionalCenterCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @SuppressWarnings({
          "deprecation",
          "CheckResult",
  })
  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    // Same as transform(Transformation) except for the false flag. Keep the two in step.
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @SuppressWarnings({
          "CheckResult",
          "unchecked",
  })
  @NonNull
  @Override
  public <Y> GlideOptions optionalTransform(
          @NonNull  Class<Y> transformationClass,
          @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(transformationClass, transformation);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions override(int width, int height) {
    // Values are in pixels and replace the size Glide would otherwise take from the target view.
    return (GlideOptions) super.override(width, height);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions override(int size) {
    // Calls this class's override(int, int), not super, so the result is already typed and needs
    // no cast; override(150) sets a 150 by 150 size.
    return override(size, size);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions placeholder(@DrawableRes int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    // Options are keyed by the Option object, so a second set with the same option replaces the
    // earlier value.
    return (GlideOptions) super.set(option, value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions signature(@NonNull Key key) {
    return (GlideOptions) super.signature(key);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions sizeMultiplier(@FloatRange(from=0.0, to=1.0) float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideOptions theme(@NonNull Resources.Theme theme) {
    // The theme is used when Glide resolves drawable resource ids, such as placeholder and error
    // ids given as ints.
    return (GlideOptions) super.theme(theme);
  }

  @CheckResult
  @NonNull
  public GlideOptions timeout(@IntRange(from=0) int value) {
    // Timeout value goes under TIMEOUT and is expected to be 0 or more. It is not checked here.
    return (GlideOptions) super.timeout(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    // Applies the bitmap transformation as required, unlike optionalTransform, and takes the place
    // of any transformation set earlier, such as one from centerCrop.
    return (GlideOptions) super.transform(transformation);
  }

  @SuppressWarnings({
          "CheckResult",
          "unchecked",
  })
  @NonNull
  @Override
  public <Y> GlideOptions transform(
          @NonNull  Class<Y> resourceClass,
          @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @SuppressWarnings({
          "deprecation",
          "CheckResult",
  })
  @CheckResult
  @NonNull
  @SafeVarargs
  @Override
  public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
    // With more than one transformation they are combined and run in the order given, so
    // transform(a, b) feeds a's output into b.
    return (GlideOptions) super.transform(transformations);
  }

  @Deprecated
  @CheckResult
  @NonNull
  @SafeVarargs
  @Override
  public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
    // All transformations are wrapped into one MultiTransformation and applied with the same true flag as
    // transform(Transformation).
    return (GlideOptions) super.transforms(transformations);
  }

  @CheckResult
  @NonNull
  public GlideOptions useAnimationPool(boolean toggle) {
    return (GlideOptions) super.useAnimationPool(toggle);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @NonNull
  @Override
  public GlideOptions lock() {
    // lock is overridden only so that it returns this with the narrower type. After locking, a
    // setter on this object throws unless auto-clone mode is on, in which case the setter works on
    // a copy.
    super.lock();
    return this;
  }
}
