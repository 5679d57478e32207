/*
 * A slide-to-unlock container whose child with id container can be dragged sideways between 0 and
 * the layout width. onTouchEvent feeds every event to a ViewDragHelper and records when the finger
 * went down. On release, the drag callback uses that time and the drop position to settle the
 * child back to 0 or out to the full width. computeScroll runs the settle animation frame by frame
 * and, when settling ends after a completed slide, notifies the SlideCompleteListener once.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import media.soufplayer.musicplayer.R;

public class LockRightLayout extends FrameLayout {
	private View container;
	private ViewDragHelper dragHelper;
	/**
	 * Wall-clock milliseconds of the last ACTION_DOWN seen by onTouchEvent; onViewReleased divides
	 * the drag distance by the time since then.
	 */
	private long touchDownTime;
	/**
	 * Set when a release settles to the right edge; cleared on a new capture and just before the
	 * listener is told.
	 */
	private boolean slideCompleted;
	private SlideCompleteListener slideCompleteListener;

	public LockRightLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setupDragHelper();
	}

	public LockRightLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupDragHelper();
	}

	public LockRightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupDragHelper();
	}

	public LockRightLayout(Context context) {
		super(context);
		setupDragHelper();
	}

	private void setupDragHelper() {
		dragHelper = ViewDragHelper.create(this, dragCallback);
	}

	private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the view found in onLayout can be dragged; before the first layout, container
			// is null, so no child is captured.
			return child == container;
		}

		// Keeps the dragged view horizontally between 0 and the layout width
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(Math.max(left, 0), getWidth());
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			// A new capture drops any completion left from an earlier gesture, so a drag that
			// snaps back reports nothing.
			slideCompleted = false;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Speed is in px per ms: a view 300 px from the left after 100 ms gives 3, which is
			// below 4, so left of half width it snaps back; at half width or beyond, or at 4 or
			// more, it completes.
			float time = System.currentTimeMillis() - touchDownTime;
			float speed = time > 0 ? (releasedChild.getLeft() / time) : 0;
			if (releasedChild.getLeft() < getWidth() / 2 && speed < 4) {
				dragHelper.settleCapturedViewAt(0, 0);
			} else {
				dragHelper.settleCapturedViewAt(getWidth(), 0);
				slideCompleted = true;
			}
			// The redraw leads to computeScroll, which drives the settle animation.
			postInvalidate();
		}
	};

	public void computeScroll() {
		// While settling continues another frame is scheduled, so the listener fires only on the
		// first frame after the view has stopped.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (slideCompleted && slideCompleteListener != null) {
			// Cleared first, so later redraws do not report the same slide again.
			slideCompleted = false;
			slideCompleteListener.onSlideComplete(container);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
			// A new down or a cancel resets the helper so no state carries over from the previous
			// gesture.
			dragHelper.cancel();
			break;
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		container = findViewById(R.id.container);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownTime = System.currentTimeMillis();
		}
		dragHelper.processTouchEvent(event);
		// Returning true keeps later move and up events coming here, so the helper sees the whole
		// drag.
		return true;
	}

	public void setOnSlideCompleteListener(SlideCompleteListener listener) {
		this.slideCompleteListener = listener;
	}

	public interface SlideCompleteListener {
		void onSlideComplete(View view);
	}
}
