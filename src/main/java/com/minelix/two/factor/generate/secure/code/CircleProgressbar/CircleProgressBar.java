/*
 * Draws a circular progress ring. The constructor reads the stroke width, colours, start angle and
 * cap from XML attributes. onSizeChanged fits a square arc box inside the padding and builds the
 * sweep gradient, and onDraw paints a full background circle and then the progress arc over it.
 * The max and progress setters keep both values in range and redraw through invalidate. The
 * gradient shader exists only once the view has a non-empty size, so colours set before layout are
 * stored and applied at the first onSizeChanged.
 */
package com.minelix.two.factor.generate.secure.code.CircleProgressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.minelix.two.factor.generate.secure.code.R;

/**
 * A ring that fills clockwise with progress/max, drawn over a background ring. The filled arc is
 * shaded from the start colour to the end colour. Styled by the CircleProgressBar attributes.
 */
public class CircleProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Never below 1 once set through setMax, so the sweep division in onDraw cannot divide by
     * zero.
     */
    private int max = 100;
    private int progress;
    private int startColor;
    private int endColor;
    /**
     * Angle where the arc begins, in Canvas degrees clockwise from 3 o'clock; the default -90
     * starts the arc at 12 o'clock.
     */
    private int startDegree;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        float density = getResources().getDisplayMetrics().density;
        // The default stroke is 3dp converted to pixels, e.g. 9 px at density 3.
        float strokeWidth = a.getDimension(R.styleable.CircleProgressBar_progress_stroke_width, 3 * density);
        startColor = a.getColor(R.styleable.CircleProgressBar_progress_start_color, Color.parseColor("#466CFB"));
        // The end colour defaults to the start colour, which gives a flat arc when only one colour
        // is set.
        endColor = a.getColor(R.styleable.CircleProgressBar_progress_end_color, startColor);
        int backgroundColor = a.getColor(R.styleable.CircleProgressBar_progress_background_color, Color.parseColor("#DDE3FE"));
        startDegree = a.getInt(R.styleable.CircleProgressBar_progress_start_degree, -90);
        int cap = a.getInt(R.styleable.CircleProgressBar_progress_stroke_cap, 1);
        a.recycle();

        // Attribute value 0 maps to BUTT, 2 to SQUARE, and anything else, including the default 1,
        // to ROUND. Only the progress arc gets this cap.
        Paint.Cap strokeCap = cap == 0 ? Paint.Cap.BUTT : cap == 2 ? Paint.Cap.SQUARE : Paint.Cap.ROUND;
        for (Paint p : new Paint[]{backgroundPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWidth);
        }
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setStrokeCap(strokeCap);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped against the max in force at this call, e.g. with max 100, 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressStartColor(int color) {
        if (startColor != color) {
            startColor = color;
            updateShader();
            invalidate();
        }
    }

    public void setProgressEndColor(int color) {
        if (endColor != color) {
            endColor = color;
            updateShader();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The box is the largest centred square inside the padding, shrunk by half the stroke so
        // the stroke is not clipped. Example: w 200, h 120, no padding, stroke 10 gives size 120,
        // left 40, top 0 and bounds (45, 5, 155, 115).
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        updateShader();
    }

    private void updateShader() {
        // Before the first layout the bounds are empty, so colour setters only store the colours;
        // onSizeChanged builds the shader later.
        if (bounds.isEmpty()) {
            return;
        }
        SweepGradient gradient = new SweepGradient(bounds.centerX(), bounds.centerY(),
                new int[]{startColor, endColor}, null);
        // SweepGradient starts its colour sweep at 0 degrees (3 o'clock). Rotating it by
        // startDegree about the centre puts the start colour at the start of the arc.
        Matrix matrix = new Matrix();
        matrix.setRotate(startDegree, bounds.centerX(), bounds.centerY());
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        // The sweep is computed in float as 360 * progress / max, e.g. progress 25 of 100 gives 90
        // degrees.
        canvas.drawArc(bounds, startDegree, 360f * progress / max, false, progressPaint);
    }
}
