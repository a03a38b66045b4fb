/*
 * A text view that draws one drawable to the left of its text, taken either from the leftDrawable
 * attribute or set in code. onMeasure sets the drawable's bounds to a 25dp square on every measure
 * pass. onDraw hands the drawable to the view's compound drawables whenever it differs from the
 * one already in place. setDrawableLeft only stores the drawable and invalidates, so the swap
 * happens on the next draw.
 */
package com.view.ppcs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.view.aiboxcam.R;
import com.view.ppcs.util.CommonUtil;

public class ImageTextView extends AppCompatTextView {
    private int scaleWidth;
    private int scaleHeight;
    private Drawable drawableLeft;
    private Context context;

    /**
     * This constructor reads no attributes, so no drawable shows until setDrawableLeft is called.
     */
    public ImageTextView(Context context) {
        super(context);
        this.context = context;
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }

    /**
     * Width and height default to 20dp.
     */
    public void init(Context context, AttributeSet attrs) {
        // Attribute values are copied out of the TypedArray, which must be recycled afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        drawableLeft = a.getDrawable(R.styleable.ImageTextView_leftDrawable);
        scaleWidth = a.getDimensionPixelOffset(R.styleable.ImageTextView_imageWidth, CommonUtil.dpToPx(context, 20.0F));
        scaleHeight = a.getDimensionPixelOffset(R.styleable.ImageTextView_imageHeight, CommonUtil.dpToPx(context, 20.0F));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setCompoundDrawables draws using the drawable's current bounds. Those bounds are set
        // only in onMeasure, so they come from the last measure pass. It asks for a new layout and
        // draw, so it is called only when the drawable has changed.
        if (getCompoundDrawables()[0] != drawableLeft) {
            setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are reset on every measure, so a drawable of any intrinsic size is drawn at the
        // 25dp square computed here.
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, CommonUtil.dpToPx(getContext(), 25.0F),
                    CommonUtil.dpToPx(getContext(), 25.0F));
        }
    }

    /**
     * Takes a drawable resource ID and loads the drawable from the resources. The invalidate call
     * leads to onDraw, which installs it.
     */
    public void setDrawableLeft(int drawableLeft) {
        this.drawableLeft = getContext().getResources().getDrawable(drawableLeft);
        invalidate();
    }

    /**
     * Passing null removes the left drawable at the next draw, because onDraw then sees it differ
     * from the installed one.
     */
    public void setDrawableLeft(Drawable drawableLeft) {
        this.drawableLeft = drawableLeft;
        invalidate();
    }
}
