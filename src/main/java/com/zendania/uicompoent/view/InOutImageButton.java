/*
 * A vertical button that stacks an image above a white, centred text label and shows or hides
 * itself around an InOutAnimation. startAnimation stores the animation it is given, and the start
 * and end callbacks read that field. At the start the button becomes visible; at the end it
 * becomes GONE after an OUT animation or stays VISIBLE after an IN one. Any other Animation type
 * plays without changing visibility.
 */
package com.zendania.uicompoent.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InOutImageButton extends LinearLayout
{
    private TextView textView;
    private ImageView imageView;
    /**
     * The last animation passed to startAnimation; it stays set after that animation ends.
     */
    private Animation animation;

    public InOutImageButton(Context context)
    {
        // Passes a null attribute set, which then reaches the three-argument constructor with
        // defStyle 0.
        this(context, null);
    }

    /**
     * The other two constructors come here, so every button has its image and text children.
     */
    public InOutImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(15);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setClickable(true);
        setFocusable(true);

        // The image is added before the text, so the vertical orientation puts the label below the
        // image, with the text's 5-pixel top margin between them.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        this.addView(imageView);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 0);
        textView.setLayoutParams(params);
        this.addView(textView);
    }

    public void setText(String text)
    {
        // Null or empty text is ignored, so the label keeps its previous text rather than being
        // cleared.
        if (!TextUtils.isEmpty(text))
        {
            textView.setText(text);
        }
    }

    public void setImageBackgroud(Drawable backDrawable)
    {
        // A null drawable is ignored, leaving the current background in place.
        if (backDrawable != null)
        {
            imageView.setBackgroundDrawable(backDrawable);
        }

    }

    public InOutImageButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    protected void onAnimationEnd()
    {
        // An OUT animation ends with GONE, so the button stops taking layout space; an IN
        // animation ends VISIBLE.
        super.onAnimationEnd();

        // 如果是inOutAnimation动画
        if (animation instanceof InOutAnimation)
        {
            // 根据退出或者进入设置visibility
            setVisibility(((InOutAnimation) animation).direction == InOutAnimation.Direction.OUT ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onAnimationStart()
    {
        super.onAnimationStart();

        // 如果时inOutAnimation动画，动作开始，设置为可见
        if (animation instanceof InOutAnimation)
        {
            // Made visible at the start so an IN animation on a hidden button can be seen while it
            // runs.
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置播放的动画并刷新
     * 
     * @param animation
     */
    @Override
    public void startAnimation(Animation animation)
    {
        super.startAnimation(animation);
        // Stored right after super.startAnimation; the start and end callbacks run during later
        // drawing and read this field.
        this.animation = animation;
        // Invalidating the root view requests a redraw from any thread, so the animation begins on
        // a following frame.
        getRootView().postInvalidate();
    }


}
