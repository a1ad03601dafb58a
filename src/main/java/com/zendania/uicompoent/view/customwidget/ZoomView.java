/*
 * Turns changes in the distance between two fingers into discrete zoom calls that a subclass
 * implements. The constructor installs the view's touch listener, replacing any listener set
 * earlier.
 */
package com.zendania.uicompoent.view.customwidget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches two-finger gestures on a view: spreading the fingers calls zoomOut() (larger), pinching
 * calls zoomIn() (smaller), once per step of finger distance.
 */
public abstract class ZoomView<V extends View> {

    private static final float STEP_PX = 40f;
    protected V view;
    /**
     * -1 means there is no two-finger reference distance yet.
     */
    private float lastDistance = -1;

    public ZoomView(V view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // With fewer than two fingers the reference is dropped and the event is left to
                // the view.
                if (ev.getPointerCount() < 2) {
                    lastDistance = -1;
                    return false;
                }
                float distance = (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
                // A pointer going down or up, or the first move, only records the distance. Steps
                // are measured from the last recorded distance: starting from 100 px, a spread to
                // 145 calls zoomOut and sets 145 as the new reference.
                if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || lastDistance < 0) {
                    lastDistance = distance;
                } else if (distance - lastDistance > STEP_PX) {
                    zoomOut();
                    lastDistance = distance;
                } else if (lastDistance - distance > STEP_PX) {
                    zoomIn();
                    lastDistance = distance;
                }
                return true;
            }
        });
    }

    protected abstract void zoomIn();

    protected abstract void zoomOut();
}
