/*
 * A LinearLayout that tells a drag on it from a tap, using raw screen coordinates. Once the finger
 * passes the system touch slop it reports each move to OnIconMoveListener.onMove, and on release
 * it reports onClick only if that never happened. The layout never moves itself; the listener
 * decides what to do with the positions.
 */
package com.sy277.sdk.speed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

@SuppressLint("ViewConstructor")
public class IconLayout extends LinearLayout {
    private OnIconMoveListener mOnIconMoveListener;

    private PointF mPointDown = new PointF();
    private PointF mPointMove = new PointF();

    private boolean mIsMove;

    public IconLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsMove = false;
                mPointDown.x = event.getRawX();
                mPointDown.y = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mPointMove.x = event.getRawX();
                mPointMove.y = event.getRawY();
                // Once the slop is crossed, every later move is reported, even if the finger comes
                // back near where it went down.
                if (mIsMove) {
                    onFloatingIconMove(event);
                } else {
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (distance(mPointDown, mPointMove) > touchSlop) {
                        mIsMove = true;
                        onFloatingIconMove(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a click only if no move since the last down went past the
                // slop.
                if (!mIsMove) {
                    if (mOnIconMoveListener != null) {
                        mOnIconMoveListener.onClick();
                    }
                }
                break;
        }
        return true;
    }

    private void onFloatingIconMove(MotionEvent event) {
        if (mOnIconMoveListener != null) {
            mOnIconMoveListener.onMove(event.getRawX(), event.getRawY());
        }
    }

    public void setOnIconMoveListener(OnIconMoveListener onIconMoveListener) {
        this.mOnIconMoveListener = onIconMoveListener;
    }

    public interface OnIconMoveListener {
        void onMove(float x, float y);

        void onClick();
    }

    /**
     * Each axis difference is cut to an int before the hypotenuse, which is then truncated too: a
     * gap of (3.9, 4.9) becomes (3, 4) and gives 5.
     */
    public static int distance(PointF a, PointF b) {
        int x = (int) Math.abs(a.x - b.x);
        int y = (int) Math.abs(a.y - b.y);
        return (int) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }
}
