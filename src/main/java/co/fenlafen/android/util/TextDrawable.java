package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.Locale;

/**
 * ShapeDrawable for displaying a text and an optional icon
 */
public class TextDrawable extends ShapeDrawable {
  private final int mWidth;
  private final int mHeight;
  private final Paint mTextPaint;
  private final String mText;
  private final IconicsDrawable mIcon;
  private final float mFontSize;

  private TextDrawable(Builder builder) {
    // The shape comes from the builder and is a RectShape unless shape() was called. ShapeDrawable
    // fills it with getPaint().
    super(Builder.getShape(builder));
    this.mHeight = Builder.getHeight(builder);
    this.mWidth = Builder.getWidth(builder);
    this.mIcon = Builder.getIcon(builder);
    // Null text is stored as empty so draw() skips the text step. Upper-casing uses the device's
    // default locale, so the result can differ between locales.
    this.mText = Builder.getText(builder) == null
        ? ""
        : (Builder.isToUpperCase(builder)
            ? Builder.getText(builder).toUpperCase(Locale.getDefault())
            : Builder.getText(builder));
    this.mFontSize = Builder.getFontSize(builder);
    this.mTextPaint = new Paint();
    this.mTextPaint.setColor(builder.textColor);
    this.mTextPaint.setAntiAlias(true);
    this.mTextPaint.setStyle(Paint.Style.FILL);
    this.mTextPaint.setTypeface(Builder.getFont(builder));
    this.mTextPaint.setTextAlign(Paint.Align.CENTER);
    // The shape fill uses the color passed to build(). mTextPaint only affects the text.
    getPaint().setColor(Builder.getColor(builder));
  }

  /**
   * Returns a new instance of a text drawable builder.
   */
  public static IShapeBuilder builder(Context context) {
    return new Builder(context);
  }

  @Override
  public void draw(final Canvas canvas) {
    // The shape is drawn first so the icon and text land on top of it.
    super.draw(canvas);
    final Rect r = getBounds();
    // The canvas state is saved before translate() so that restoreToCount() at the end hands the
    // canvas back unshifted.
    final int count = canvas.save();
    canvas.translate(r.left, r.top);
    // A negative width or height means the bounds are used instead. Both default to NOT_DEFINED,
    // which is -1.
    int width = this.mWidth < 0 ? r.width() : this.mWidth;
    int height = this.mHeight < 0 ? r.height() : this.mHeight;
    // The icon is stretched over the whole box and forced opaque on every draw, so setAlpha() on
    // this drawable never reaches it.
    if (mIcon != null) {
      mIcon.sizePxX(width);
      mIcon.sizePxY(height);
      mIcon.setAlpha(0xFF);
      mIcon.draw(canvas);
    }
    if (!TextUtils.isEmpty(mText)) {
      float fontSize;
      // A negative size is half the smaller side, a value up to 1 is a fraction of that side, and
      // anything above 1 is pixels. For a 100x60 box, -1 gives 30, 0.4 gives 24 and 18 gives 18.
      // Exactly 1 means the full smaller side, not 1 pixel.
      if (mFontSize < 0) {
        fontSize = Math.min(width, height) / 2.0f;
      } else if (mFontSize <= 1.0) {
        fontSize = Math.min(width, height) * this.mFontSize;
      } else {
        fontSize = this.mFontSize;
      }

      mTextPaint.setTextSize(fontSize);
      // ascent() is negative and descent() is positive, so subtracting their half-sum moves the
      // baseline down and centers the glyphs vertically. With ascent -28 and descent 8 the
      // baseline sits 10 px below the middle.
      canvas.drawText(mText, width / 2.0f, height / 2.0f -
          ((mTextPaint.descent() + mTextPaint.ascent()) / 2.0f), mTextPaint);
    }
    canvas.restoreToCount(count);
  }

  /**
   * Returns -1 unless height() was set, and Drawable treats -1 as having no intrinsic size.
   */
  @Override
  public int getIntrinsicHeight() {
    return mHeight;
  }

  @Override
  public int getIntrinsicWidth() {
    return mWidth;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Only the text is affected. The shape fill keeps its own paint's alpha, and draw() resets the
   * icon to opaque.
   */
  @Override
  public void setAlpha(final int alpha) {
    mTextPaint.setAlpha(alpha);
  }

  /**
   * Like setAlpha(), this filters only the text, not the shape fill or the icon.
   */
  @Override
  public void setColorFilter(final ColorFilter cf) {
    mTextPaint.setColorFilter(cf);
  }

  /**
   * The interface Builder.
   */
  public interface IBuilder {
    /**
     * Build text drawable.
     *
     * @param text the text
     * @param color the color
     * @return text drawable
     */
    TextDrawable build(String text, int color);
  }

  /**
   * Entry point for configuring a TextDrawable
   */
  public interface IShapeBuilder {
    /**
     * Starts configuring the drawable
     * via returned {@link TextDrawable.IConfigBuilder}
     *
     * @return the i config builder
     */
    IConfigBuilder beginConfig();
  }

  /**
   * This interface exposes ability of configuring TextDrawable before its building
   */
  public interface IConfigBuilder {
    /**
     * Specify font size; a negative value means half of the smaller side,
     * a value up to 1 is a fraction of the smaller side
     * <p>
     * Default: 0
     *
     * @param value font size
     * @return the i config builder
     */
    IConfigBuilder fontSize(float value);

    /**
     * Specify width of shape
     * <p>
     * Default: -1
     *
     * @param width in pixels
     * @return the i config builder
     */
    IConfigBuilder width(int width);

    /**
     * Specify height of shape
     * <p>
     * Default: -1
     *
     * @param height in pixels
     * @return the i config builder
     */
    IConfigBuilder height(int height);

    /**
     * Specify text color
     * <p>
     * Default: white
     *
     * @param color text color
     * @return the i config builder
     */
    IConfigBuilder textColor(int color);

    /**
     * Specify icon
     * <p>
     * Default: none
     *
     * @param icon icon
     * @return the i config builder
     */
    IConfigBuilder icon(IconicsDrawable icon);

    /**
     * Specify whether it will display text in upper case
     * <p>
     * Default: false
     *
     * @return the i config builder
     */
    IConfigBuilder toUpperCase();

    /**
     * Specify shape of TextDrawable
     * <p>
     * Default: RectShape
     *
     * @param shape {@link Shape} to specify shape
     * @return the i config builder
     * @see RectShape
     */
    IConfigBuilder shape(Shape shape);

    /**
     * This method ends configuration for TextDrawable and returns
     * instance of {@link TextDrawable.IBuilder} to build TextDrawable
     *
     * @return the i builder
     */
    IBuilder endConfig();
  }

  // Drawable builder
  public static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {
    /**
     * The constant NOT_DEFINED.
     */
    static final int NOT_DEFINED = -1;

    /**
     * NOT_DEFINED makes the drawable take its size from its bounds at draw time.
     */
    private int width =  NOT_DEFINED;

    private int height = NOT_DEFINED;

    private IconicsDrawable icon;

    /**
     * NOT_DEFINED makes the text half the smaller side at draw time.
     */
    private float fontSize = NOT_DEFINED;
    /** The Text. */
    private String text;
    /** The Color. */
    private int color;
    /** The textColor. */
    public int textColor = Color.WHITE;
    /** The radius. */
    public float radius;

    /** The Shape. */
    private Shape shape;
    /** The Font. */
    private final Typeface font;
    /** The To upper case. */
    private boolean toUpperCase;

    /**
     * Instantiates a new builder.
     */
    private Builder(Context context) {
      // The gray fill is a placeholder, because build() always overwrites it with its color
      // argument.
      this.color = Color.GRAY;
      this.shape = new RectShape();
      this.font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }

    static int getColor(Builder builder) {
      return builder.color;
    }

    static Typeface getFont(Builder builder) {
      return builder.font;
    }

    static float getFontSize(Builder builder) {
      return builder.fontSize;
    }

    static int getHeight(Builder builder) {
      return builder.height;
    }

    static Shape getShape(Builder builder) {
      return builder.shape;
    }

    static String getText(Builder builder) {
      return builder.text;
    }

    static boolean isToUpperCase(Builder builder) {
      return builder.toUpperCase;
    }

    static int getWidth(Builder builder) {
      return builder.width;
    }

    static IconicsDrawable getIcon(Builder builder) {
      return builder.icon;
    }

    @Override
    public IConfigBuilder beginConfig() {
      return this;
    }

    @Override
    public IConfigBuilder shape(final Shape s) {
      this.shape = s;
      return this;
    }

    /**
     * Once set, upper-casing cannot be turned back off on this builder.
     */
    @Override
    public IConfigBuilder toUpperCase() {
      this.toUpperCase = true;
      return this;
    }

    @Override
    public IConfigBuilder fontSize(final float value) {
      fontSize = value;
      return this;
    }

    @Override
    public IConfigBuilder height(final int height) {
      this.height = height;
      return this;
    }

    @Override
    public IConfigBuilder width(final int width) {
      this.width = width;
      return this;
    }

    @Override
    public IConfigBuilder icon(IconicsDrawable icon) {
      this.icon = icon;
      return this;
    }

    @Override
    public IConfigBuilder textColor(final int color) {
      textColor = color;
      return this;
    }

    @Override
    public IBuilder endConfig() {
      return this;
    }

    /**
     * Text and color are written into the builder itself, so one configured builder can build many
     * drawables. Each TextDrawable copies the scalar settings when it is constructed, but the
     * Shape and IconicsDrawable objects are shared by reference.
     */
    @Override
    public TextDrawable build(final String text, final int color) {
      this.color = color;
      this.text = text;
      return new TextDrawable(this);
    }
  }
}
