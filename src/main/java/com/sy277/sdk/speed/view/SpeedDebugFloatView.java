/*
 * Draws a draggable 48dp ball inside a view that takes its whole measured size; under touch the
 * ball's rectangle moves, not the view. On start and after each touch the ball snaps to the nearer
 * side edge and saves that side and its top in the preference file named at construction. Three
 * seconds later it slides half off that edge and shows an edge-specific icon. A Handler on the
 * creating thread schedules both the first activation and each sleep.
 */
package com.sy277.sdk.speed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SPUtils;

public class SpeedDebugFloatView extends View {
	private Context mContext;
	private int mScreenWidth, mScreenHeight;
	private int deltaX, deltaY;
	private int mStartX, mStartY;
	private Bitmap mBitmap;
	private BitmapDrawable mDrawable;
	private OnClickListener mClickListener;
	private static Paint paint = new Paint();
	private Rect mRect;
	private int mWidth;
	private SPUtils mSpUtils;
	/**
	 * Index for the first placement when no position is saved; used only in onMeasure.
	 */
	private final int mSlot;

	public SpeedDebugFloatView(Context context, AttributeSet attrs) {
		this(context, attrs, "yq277_speed_debug_float", 1);
	}

	/**
	 * @param spName the preference file that keeps this kind of ball's place
	 * @param slot   balls shown together first start one below another: this many ball heights
	 *               and a half under a quarter down
	 */
	protected SpeedDebugFloatView(Context context, AttributeSet attrs, String spName, int slot) {
		super(context, attrs);
		mBitmap = null;
		this.mContext = context;
		mSpUtils = new SPUtils(context, spName);
		mSlot = slot;
		loadDrawable();

		mWidth = dp2px(48);
		mRect = new Rect(0, 0, mWidth, mWidth);
		paint = new Paint();
		// The first snap runs 500 ms after construction, and the first sleep follows 3000 ms after
		// that.
		mHandler.postDelayed(() -> {
			active();
			mHandler.postDelayed(mSleepRunnable, 3000);
		}, 500);
	}

	/**
	 * Bound to the constructing thread's Looper, so the view must be created on a thread that has
	 * one, such as the UI thread.
	 */
	private Handler mHandler=new Handler();
	private final Runnable mSleepRunnable = new Runnable() {
		@Override
		public void run() {
			sleep();
		}
	};
	private String keyAlign = "DRAG_VIEW_ALIGN_RIGHT";
	private String keyPosition = "DRAG_VIEW_POSITION_TOP";

	private void loadDrawable() {
		mDrawable = (BitmapDrawable) mContext.getResources().getDrawable(
				MResource.getResourceId(mContext, "drawable", "yqsdk_speed_action_float"));
	}

	private int dp2px(int dp) {
		final float density = getContext().getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel: 10 dp at density
		// 1.33 is 13.3 and gives 13.
		return (int) (dp * density + 0.5);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
		mScreenWidth = width;
		mScreenHeight = height;
		boolean align = mSpUtils.getBoolean(keyAlign, true);
		// With no saved top, the ball starts a quarter of the way down plus slot × 1.5 ball
		// widths: height 2000, ball 144 px and slot 1 give 500 + 216 = 716.
		int top = mSpUtils.getInt(keyPosition, mScreenHeight / 4 + mSlot * mWidth * 3 / 2);

		// The saved side puts the ball flush right when true and flush left otherwise, and each
		// measure rebuilds the rectangle from the saved values.
		mRect = new Rect(align ? (mScreenWidth - mWidth) : 0, top, align ? mScreenWidth : mWidth,
				top + mWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws a white square until a bitmap has been set.
		if (mBitmap != null) {
			Rect rectSrc = new Rect();
			rectSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			canvas.drawBitmap(mBitmap, rectSrc, mRect, paint);
		} else {
			paint.setColor(Color.WHITE);
			canvas.drawRect(mRect, paint);
		}
	}

	private void active() {
		Rect last;
		try {
			setBitmap(getIcon(0));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// snap to the nearer screen edge and remember the position
			last=new Rect(mRect);
			// The ball's centre picks the side: a 144 px ball at left 400 on a 1080 px screen has
			// its centre at 472, which is below 540, so it goes left.
			if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
				mSpUtils.putBoolean(keyAlign, false);
				mSpUtils.putInt(keyPosition, mRect.top);
				mRect.left = 0;
				mRect.right = mWidth;
			}else {
				mSpUtils.putBoolean(keyAlign, true);
				mSpUtils.putInt(keyPosition, mRect.top);
				mRect.left = mScreenWidth - mWidth;
				mRect.right = mScreenWidth;
			}
			// Invalidating the union repaints both the old and the new spot, so no trace of the
			// ball is left behind.
			last.union(mRect);
			invalidate(last);
			// Cancels a pending sleep so an active ball isn't tucked away; whoever needs a later
			// sleep schedules it again.
			mHandler.removeCallbacks(mSleepRunnable);
		}
	}

	/**
	 * The bitmap drawn while shown (edge 0) or tucked at an edge (its Gravity).
	 */
	protected Bitmap getIcon(int edge) {
		return mDrawable.getBitmap();
	}

	public void sleep() {
		Rect last = new Rect(mRect);
		// Uses the same centre test as active() and pushes the ball half its width past that edge:
		// a 144 px ball on the right of a 1080 px screen then spans 1008 to 1152.
		if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
			mRect.left = -mWidth / 2;
			mRect.right = mWidth / 2;
		} else {
			mRect.left = mScreenWidth - mWidth / 2;
			mRect.right = mScreenWidth + mWidth / 2;
		}
		try {
			// The edge is chosen in order: top first, then bottom, then left or right from the new
			// rectangle, so a ball at top 0 on the left still gets Gravity.TOP.
			setBitmap(getIcon(mRect.top <= 0 ? Gravity.TOP : mRect.bottom >= mScreenHeight ? Gravity.BOTTOM
					: mRect.left < 0 ? Gravity.LEFT : Gravity.RIGHT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		last.union(mRect);
		invalidate(last);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		Rect last;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press outside the ball returns false, so this view receives no more events
				// from that gesture.
				if (!mRect.contains(x, y)) {
					return false;
				}
				mStartX = x;
				mStartY = y;
				// The press's offset inside the ball keeps the same point of the ball under the
				// finger while it is dragged.
				deltaX = x - mRect.left;
				deltaY = y - mRect.top;
				active();
				break;

			case MotionEvent.ACTION_MOVE:
				last = new Rect(mRect);
				// Each clamp keeps the whole ball inside the view's bounds.
				mRect.left = x - deltaX;
				if (mRect.left < 0) {
					mRect.left = 0;
				}
				mRect.top = y - deltaY;
				if (mRect.top < 0) {
					mRect.top = 0;
				}
				mRect.right = mRect.left + mWidth;
				if (mRect.right > mScreenWidth) {
					mRect.right = mScreenWidth;
					mRect.left = mScreenWidth - mWidth;
				}
				mRect.bottom = mRect.top + mWidth;
				if (mRect.bottom > mScreenHeight) {
					mRect.bottom = mScreenHeight;
					mRect.top = mScreenHeight - mWidth;
				}
				last.union(mRect);
				invalidate(last);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				active();
				mHandler.postDelayed(mSleepRunnable, 3000);
				// After the snap and the rescheduled sleep, a release within 10 px of the press on
				// both axes counts as a click.
				if (Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10
						&& mClickListener != null) {
					mClickListener.onClick(this);
				}
				break;
		}
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	/**
	 * Crops the centre square of the bitmap: a 200x100 bitmap gives the 100x100 area that starts
	 * at x 50.
	 */
	public void setBitmap(Bitmap mBitmap) {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		if (width >= height) {
			this.mBitmap = Bitmap.createBitmap(mBitmap, (width - height) / 2, 0, height, height);
		} else {
			this.mBitmap = Bitmap.createBitmap(mBitmap, 0, (height - width) / 2, width, width);
		}
		invalidate();
	}
}
