/*
 * Draws text whose fill and outline can each carry a linear colour gradient. A second TextView,
 * built from the same attributes, is laid out, measured and drawn under this view with a
 * stroke-style paint, so the outline appears behind the fill. Colours, orientations, stroke width
 * and optional stop positions are read from styled attributes at construction. The shaders depend
 * on the measured width and text, so they are rebuilt in onLayout whenever the bounds change.
 * onMeasure keeps the outline copy's text the same as this view's text.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import kf.k_2;
import kf.s_2;

import tf.f_2;

import warriors.idle.games.thelastofclans.battles.age.adventure.R$styleable;

import xe.p_2;

/**
 * <pre>
 *     desc   : 支持文字渐变描边的TextView
 * </pre>
 */

public final class GradientTextView extends AppCompatTextView {
    /**
     * Orientation values 0 and 1 correspond to the switch cases below; any value other than 1
     * produces a horizontal gradient.
     */
    private static final int HORIZONTAL = 0;

    private static final int VERTICAL = 1;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(k_2 defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Raw attribute text, or null when the attribute is absent. It is parsed again by
     * parsePosition each time a shader is rebuilt.
     */
    private String strokeGradientPosition;
    private String textGradientPosition;
    /**
     * An id of 0 means no stroke gradient, and setStrokeGradientColor then leaves the outline
     * paint unchanged.
     */
    private int strokeColorsRes;
    private int textColorsRes;
    /**
     * Outline copy of this view. Because it is built from the same attrs, it shares the text size,
     * font and gravity, which makes its glyphs line up with the fill.
     */
    private TextView strokeText;
    /**
     * Stroke width in pixels. It is replaced by attribute index 3 when that attribute is present.
     */
    private int strokeWidth = 10;
    private int strokeGradientOrientation;
    private int textGradientOrientation;
    /**
     * After obtainStyledAttrs, each colour array is either null or holds at least two entries, as
     * LinearGradient requires.
     */
    private int[] mStrokeGradientColors;
    private int[] mTextGradientColors;

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public /* synthetic */ GradientTextView(Context context, AttributeSet attrs, int defStyleAttr, int mask, k_2 defaultConstructorMarker) {
        // When bit 4 of mask is set, defStyleAttr was not supplied and 0 is used in its place.
        this(context, attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        s_2.e(context, "context");
        // strokeText must exist before any layout or measure pass, because those passes
        // dereference it.
        strokeText = new TextView(context, attrs, defStyleAttr);
        obtainStyledAttrs(context, attrs, defStyleAttr);
    }

    /**
     * 获取宽度开始渐变的位置
     */
    private final float getGradientWidthStart(Paint paint) {
        String text = getText().toString();
        float textWidth = paint.measureText(text);

        // Left edge of the text when it is centred in the view. For example, a measured width of
        // 300 and a text width of 100 give (300 - 100) / 2 = 100.
        return (1.0f * getMeasuredWidth() - textWidth) / 2;
    }

    /**
     * 获取宽度结束渐变的位置
     */
    private final float getGradientWidthEnd(Paint paint) {
        String text = getText().toString();
        float textWidth = paint.measureText(text);
        // Right edge of the centred text. With the same numbers, 150 + 50 = 200, so the gradient
        // spans x = 100..200.
        return (1.0f * getMeasuredWidth()) / 2 + textWidth / 2;
    }

    /**
     * 获取高度开始渐变的位置
     */
    private final float getGradientHeightStart(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // For example, top -40 and ascent -35 give a start of -5.
        return fontMetrics.top - fontMetrics.ascent;
    }

    /**
     * 获取高度结束渐变的位置
     */
    private final float getGradientHeightEnd(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // This reduces to descent - top. For example, descent 9 and top -40 give an end of 49.
        return (fontMetrics.bottom - fontMetrics.top) - (fontMetrics.bottom - fontMetrics.descent);
    }

    /**
     * 解析attr.xml属性
     */
    private final void obtainStyledAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Index mapping: 0 stroke colours, 1 stroke orientation, 2 stroke positions, 3 stroke
        // width, 4 text colours, 5 text orientation, 6 text positions.
        TypedArray obtainTypedArray = context.obtainStyledAttributes(attrs, R$styleable.GradientTextView, defStyleAttr, 0);
        s_2.d(obtainTypedArray, "obtainStyledAttributes(...)");
        strokeColorsRes = obtainTypedArray.hasValue(0) ? obtainTypedArray.getResourceId(0, 0) : 0;
        strokeWidth = obtainTypedArray.hasValue(3) ? obtainTypedArray.getDimensionPixelSize(3, 10) : 10;
        textColorsRes = obtainTypedArray.hasValue(4) ? obtainTypedArray.getResourceId(4, 0) : 0;

        strokeGradientOrientation = obtainTypedArray.hasValue(1) ? obtainTypedArray.getInt(1, 0) : 0;
        textGradientOrientation = obtainTypedArray.hasValue(5) ? obtainTypedArray.getInt(5, 0) : 0;

        textGradientPosition = obtainTypedArray.hasValue(6) ? obtainTypedArray.getString(6) : null;
        strokeGradientPosition = obtainTypedArray.hasValue(2) ? obtainTypedArray.getString(2) : null;

        if (strokeColorsRes != 0) {
            try {
                int[] gradientColors = getResources().getIntArray(strokeColorsRes);
                s_2.d(gradientColors, "getIntArray(...)");
                new StringBuilder().append("getText(): ").append((Object) getText()).append("   gradientColors: ").append(gradientColors.length);
                // An empty int array means the resource is a single colour rather than an array.
                // That colour is read with getColor and repeated into two slots.
                if (gradientColors.length == 0) {
                    int color = getResources().getColor(strokeColorsRes);
                    mStrokeGradientColors = new int[2];
                    s_2.b(mStrokeGradientColors);
                    mStrokeGradientColors[0] = color;
                    s_2.b(mStrokeGradientColors);
                    mStrokeGradientColors[1] = color;
                } else if (gradientColors.length == 1) {
                    mStrokeGradientColors = new int[2];
                    s_2.b(mStrokeGradientColors);
                    mStrokeGradientColors[0] = gradientColors[0];
                    s_2.b(mStrokeGradientColors);
                    mStrokeGradientColors[1] = gradientColors[0];
                } else {
                    mStrokeGradientColors = gradientColors;
                }
            } catch (Resources.NotFoundException e) {
                // A missing resource is rethrown with a generic message, and the original
                // exception is not attached.
                throw new Resources.NotFoundException("the give resource not found.");
            }
        } else {
            mStrokeGradientColors = null;
        }

        if (textColorsRes != 0) {
            try {
                int[] textGradientColors = getResources().getIntArray(textColorsRes);
                s_2.d(textGradientColors, "getIntArray(...)");
                if (textGradientColors.length == 0) {
                    int color = getResources().getColor(textColorsRes);
                    mTextGradientColors = new int[2];
                    s_2.b(mTextGradientColors);
                    mTextGradientColors[0] = color;
                    s_2.b(mTextGradientColors);
                    mTextGradientColors[1] = color;
                } else if (textGradientColors.length == 1) {
                    mTextGradientColors = new int[2];
                    s_2.b(mTextGradientColors);
                    mTextGradientColors[0] = textGradientColors[0];
                    s_2.b(mTextGradientColors);
                    mTextGradientColors[1] = textGradientColors[0];
                } else {
                    mTextGradientColors = textGradientColors;
                }
            } catch (Resources.NotFoundException e) {
                throw new Resources.NotFoundException("the give resource not found.");
            }
        } else {
            mTextGradientColors = null;
        }

    }

    /**
     * Returns null when str is null or the matching colour array is null. Otherwise it returns one
     * stop per colour, each in [0, 1]. For example, "0,0.5,1" with three colours yields {0, 0.5,
     * 1}. Any failure is reported as IllegalArgumentException.
     */
    private final float[] parsePosition(String str, boolean textPosition) {
        float[] positions = null;
        if (str == null) {
            return positions;
        }
        try {
            int i = 0;
            // trim leading and trailing blank characters
            int start = 0;
            int end = str.length() - 1;
            boolean startFound = false;
            // start moves right until it finds a non-blank character, then end moves left until it
            // finds one. An all-blank string leaves start past end, and the substring is empty.
            while (start <= end) {
                boolean blank = s_2.f(str.charAt(!startFound ? start : end), 32) <= 0;
                if (!startFound) {
                    if (!blank) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else if (!blank) {
                    break;
                } else {
                    end--;
                }
            }
            String trimmed = str.subSequence(start, end + 1).toString();
            List<String> parts = new f_2(",").d(trimmed, 0);
            // drop trailing empty parts
            List items;
            // The block is left early once a backward scan finds a non-empty part. nextIndex()+1
            // is the number of parts up to and including that one. Reaching the end of the block
            // means no non-empty part exists.
            dropTrailing:
            {
                if (!parts.isEmpty()) {
                    ListIterator<String> iterator = parts.listIterator(parts.size());
                    while (iterator.hasPrevious()) {
                        if (iterator.previous().length() != 0) {
                            items = p_2.b0((Iterable) parts, iterator.nextIndex() + 1);
                            break dropTrailing;
                        }
                    }
                }
                items = p_2.j();
            }
            String[] values = (String[]) ((Collection) items).toArray(new String[0]);
            if (textPosition) {
                if (mTextGradientColors == null) {
                    return null;
                }
                // The stop count must equal the colour count, which after doubling is at least
                // two. This exception is caught below and replaced.
                if (values.length != mTextGradientColors.length) {
                    throw new IllegalArgumentException("keep the size of text_gradient_position same as text_gradient_colors".toString());
                }
            } else {
                if (mStrokeGradientColors == null) {
                    return null;
                }
                if (values.length != mStrokeGradientColors.length) {
                    throw new IllegalArgumentException("keep the size of stroke_gradient_position same as stroke_gradient_colors".toString());
                }
            }
            positions = new float[values.length];
            int count = values.length;
            while (i < count) {
                float parseFloat = Float.parseFloat(values[i]);
                // A value such as 1.2 or -0.1 is rejected.
                if (parseFloat > 1.0f || parseFloat < 0.0f) {
                    throw new IllegalArgumentException("position must be less than or equal to 1 and greater than or equal to 0".toString());
                }
                positions[i] = parseFloat;
                i++;
            }
            return positions;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure in the try block, including the size and range checks and
            // NumberFormatException, reaches the caller with this single message.
            throw new IllegalArgumentException("Incorrect parameter format for gradient_position");
        }
    }

    private final void setStrokeGradientColor() {
        if (strokeColorsRes != 0 && mStrokeGradientColors != null) {
            s_2.b(strokeText);
            TextPaint paint = strokeText.getPaint();
            paint.setStrokeWidth((float) strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            Shader shader = null;
            // Case 0 and the default branch build the same horizontal shader across the centred
            // text width.
            switch (strokeGradientOrientation) {
                case 0:
                    s_2.b(paint);
                    float gradientWidthStart = getGradientWidthStart(paint);
                    float gradientWidthEnd = getGradientWidthEnd(paint);
                    int[] colors = mStrokeGradientColors;
                    s_2.b(colors);
                    float[] positions = parsePosition(strokeGradientPosition, false);
                    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                    shader = new LinearGradient(gradientWidthStart, 0.0f, gradientWidthEnd, 0.0f, colors, positions, tileMode);
                    break;
                case 1:
                    float textSize = paint.getTextSize();
                    int[] colors2 = mStrokeGradientColors;
                    s_2.b(colors2);
                    float[] positions2 = parsePosition(strokeGradientPosition, false);
                    Shader.TileMode tileMode2 = Shader.TileMode.CLAMP;
                    // The vertical stroke gradient runs from y = 0 down to the text size in
                    // pixels, not from the font metrics used for the fill.
                    shader = new LinearGradient(0.0f, 0.0f, 0.0f, textSize, colors2, positions2, tileMode2);
                    break;
                default:
                    s_2.b(paint);
                    float gradientWidthStart2 = getGradientWidthStart(paint);
                    float gradientWidthEnd2 = getGradientWidthEnd(paint);
                    int[] colors3 = mStrokeGradientColors;
                    s_2.b(colors3);
                    float[] positions3 = parsePosition(strokeGradientPosition, false);
                    Shader.TileMode tileMode3 = Shader.TileMode.CLAMP;
                    shader = new LinearGradient(gradientWidthStart2, 0.0f, gradientWidthEnd2, 0.0f, colors3, positions3, tileMode3);
                    break;
            }
            paint.setShader(shader);
            s_2.b(strokeText);
            // Gravity is copied so the outline sits at the same place as the fill.
            strokeText.setGravity(getGravity());
        }
    }

    /**
     * Shares its early return, its orientation switch and its parsePosition rules with
     * setStrokeGradientColor, but it sets the shader on this view's own paint.
     */
    private final void setTextGradientColor() {
        if (textColorsRes == 0 || mTextGradientColors == null) {
            return;
        }
        Shader shader = null;
        switch (textGradientOrientation) {
            case 0:
                TextPaint textPaint = getPaint();
                s_2.d(textPaint, "getPaint(...)");
                float gradientWidthStart = getGradientWidthStart(textPaint);
                TextPaint textPaint2 = getPaint();
                s_2.d(textPaint2, "getPaint(...)");
                float gradientWidthEnd = getGradientWidthEnd(textPaint2);
                int[] colors = mTextGradientColors;
                s_2.b(colors);
                float[] positions = parsePosition(textGradientPosition, true);
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                shader = new LinearGradient(gradientWidthStart, 0.0f, gradientWidthEnd, 0.0f, colors, positions, tileMode);
                break;
            case 1:
                TextPaint textPaint3 = getPaint();
                s_2.d(textPaint3, "getPaint(...)");
                float gradientHeightStart = getGradientHeightStart(textPaint3);
                TextPaint textPaint4 = getPaint();
                s_2.d(textPaint4, "getPaint(...)");
                float gradientHeightEnd = getGradientHeightEnd(textPaint4);
                int[] colors2 = mTextGradientColors;
                s_2.b(colors2);
                float[] positions2 = parsePosition(textGradientPosition, true);
                Shader.TileMode tileMode2 = Shader.TileMode.CLAMP;
                // The vertical fill gradient uses the font-metric bounds from
                // getGradientHeightStart and getGradientHeightEnd.
                shader = new LinearGradient(0.0f, gradientHeightStart, 0.0f, gradientHeightEnd, colors2, positions2, tileMode2);
                break;
            default:
                TextPaint textPaint5 = getPaint();
                s_2.d(textPaint5, "getPaint(...)");
                float gradientWidthStart2 = getGradientWidthStart(textPaint5);
                TextPaint textPaint6 = getPaint();
                s_2.d(textPaint6, "getPaint(...)");
                float gradientWidthEnd2 = getGradientWidthEnd(textPaint6);
                int[] colors3 = mTextGradientColors;
                s_2.b(colors3);
                float[] positions3 = parsePosition(textGradientPosition, true);
                Shader.TileMode tileMode3 = Shader.TileMode.CLAMP;
                shader = new LinearGradient(gradientWidthStart2, 0.0f, gradientWidthEnd2, 0.0f, colors3, positions3, tileMode3);
                break;
        }
        getPaint().setShader(shader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        s_2.e(canvas, "canvas");
        // The outline is drawn first. The fill drawn afterwards covers the inner half of the
        // stroke, so only the outer part shows around the glyphs.
        View view = strokeText;
        s_2.b(view);
        view.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        View view = strokeText;
        s_2.b(view);
        // The copy gets the same bounds as this view, so its text overlaps the fill.
        view.layout(left, top, right, bottom);
        new StringBuilder().append("changed: ").append(changed);
        // Shaders are rebuilt only when the bounds change. They need the measured width, which
        // exists by the time of layout.
        if (changed) {
            setTextGradientColor();
            setStrokeGradientColor();
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        s_2.b(strokeText);
        CharSequence text = strokeText.getText();
        // Keeps strokeText showing the same text as this view before either is measured.
        // postInvalidate schedules a redraw so the outline follows text changes.
        if (text == null || !s_2.a(text, getText())) {
            s_2.b(strokeText);
            strokeText.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View view = strokeText;
        s_2.b(view);
        // The copy is measured with the same specs, so its size matches this view.
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        s_2.e(params, "params");
        super.setLayoutParams(params);
        View view = strokeText;
        s_2.b(view);
        // Mirrors the parameters onto the outline copy so the two views are sized alike.
        view.setLayoutParams(params);

    }
}
