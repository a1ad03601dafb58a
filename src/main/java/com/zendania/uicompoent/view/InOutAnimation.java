package com.zendania.uicompoent.view;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * Subclasses fill the set inside the constructor, so their own fields are not yet initialized when
 * addInAnimation or addOutAnimation runs.
 */
public abstract class InOutAnimation extends AnimationSet
{
    // 进入或者退出的的动画
    public enum Direction
    {
        IN, OUT;
    }

    // 维护一个动画方向变量
    public Direction direction;

    /**
     * @param direction
     *            :输入或退出的动画
     * @param dur
     *            :动画的持续时间
     * @param views
     *            :参与动画的view
     */
    public InOutAnimation(Direction direction, long dur, View[] views)
    {
        // Passing true makes the child animations share this set's interpolator; setDuration below
        // is applied after subclasses add their children, so every child ends up with the same
        // duration dur.
        super(true);

        // 赋值
        this.direction = direction;

        // 根据输入或者退出的动画不同，向动画中添加不同的基础动画
        switch (this.direction)
        {
        // A null direction throws NullPointerException here, because switching on an enum calls
        // ordinal() on it.
        case IN:
            addInAnimation(views);
            break;
        case OUT:
            addOutAnimation(views);
            break;
        }

        // 设置持续时间
        setDuration(dur);

    }

    /**
     * 增加进入时的动画
     * 
     * @param views
     *            参与动画的view
     */
    protected abstract void addInAnimation(View[] views);

    /**
     * 增加退出时的动画
     * 
     * @param views
     *            参与动画的view
     */
    protected abstract void addOutAnimation(View[] views);
}
