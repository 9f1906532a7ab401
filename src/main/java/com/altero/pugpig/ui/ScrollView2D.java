/*
 * Implements a FrameLayout that pans one child in both directions, with touch dragging, optional
 * axis locking, and a choice of fling, snap-to-pane or no motion after release. Touches reach
 * onInterceptTouchEvent first, which decides when a gesture crosses the touch slop and claims it;
 * onTouchEvent then routes events through handleInterceptedMotionEvent to the down, move, up and
 * cancel handlers. Those handlers and the scroll methods share mCurrentScrollPhase,
 * mCurrentScrollDirection, the start and last touch positions and a pooled VelocityTracker. After
 * construction, every phase change goes through stateTransitionToScrollPhase, which is also where
 * the delegate hears that drags and decelerations begin and end. Animated movement runs through a
 * Scroller whose offsets computeScroll applies each frame, clamped like every scrollTo.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScrollView2D extends FrameLayout {
    /**
     * Tracks where a gesture is: no motion, the finger moving the content, or a post-release
     * animation (fling, snap or programmatic scroll) that computeScroll ends; isDragging and
     * isTracking are true in both non-idle phases.
     */
    public static enum ScrollPhase {
        NOT_SCROLLING,
        USER_DRAGS,
        FINISHING_WITH_ANIMATION
    }

    /**
     * Chooses what handleActionUpEvent does when the finger lifts: stop where released, fling with
     * the measured velocity, or settle on a view-sized pane.
     */
    public static enum ScrollViewBehaviourAfterUserInteraction {
        NONE,
        FLING,
        SNAP_TO_PANE
    }

    /**
     * Axis fixed by the first move past the slop in a gesture; used only for locking, and reset to
     * NONE whenever the phase returns to NOT_SCROLLING.
     */
    enum ScrollDirection {
        NONE,
        VERTICAL,
        HORIZONTAL
    }

    // MARK: -
    // MARK: Static fields

    public static final float DecelerationRateNormal = ViewConfiguration.getScrollFriction();
    /**
     * Friction values for setDecelerationRate; the fast rate is four times the platform scroll
     * friction, so content stops sooner.
     */
    public static final float DecelerationRateFast = DecelerationRateNormal * 4;

    /**
     * smoothScrollBy animates only when more than this many milliseconds have passed since its
     * previous call; closer calls jump instead.
     */
    private static final int ANIMATED_SCROLL_GAP_MILLIS = 250;

    /**
     * Shared by all instances: the Scroller deceleration first read by the reflective fallback in
     * setDecelerationRate, left at 0 until then and used as the baseline for the normal rate.
     */
    private static float baseScrollerDeceleration = 0.0f;

    // MARK: -
    // MARK: Fields
    private ScrollViewBehaviourAfterUserInteraction mScrollViewBehaviourAfterUserInteraction;
    /**
     * When true, a gesture that starts mostly horizontal ignores vertical motion and vice versa,
     * both while dragging and when flinging.
     */
    private boolean mScrollDirectionLockingEnabled;
    private ScrollPhase mCurrentScrollPhase;
    private ScrollDirection mCurrentScrollDirection;

    protected Scroller mScroller;
    private long mLastScrollTimeMillis;
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * Where the current drag began; finishWithSnapToPane compares it with the last touch position
     * to decide whether an axis moved beyond the touch slop.
     */
    private int mDragStartX;
    private int mDragStartY;
    /**
     * Slop is in pixels and the minimum velocity in pixels per second, both scaled for the device
     * by ViewConfiguration.
     */
    private int mTouchSlop;
    private int mMinimumVelocity;
    private ScrollViewDelegate delegate;
    /**
     * Obtained lazily, cleared on each intercepted down, and recycled and nulled at the end of
     * every up or cancel.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * When false, onInterceptTouchEvent returns false for every event, so children receive the
     * touches and only events that reach onTouchEvent directly scroll this view.
     */
    public boolean interceptTouches = true;

    /**
     * Each constructor ends in the same initialisation, so thresholds, the Scroller, the phase and
     * the defaults are set however the view is created.
     */
    public ScrollView2D(Context context) {
        super(context);

        initScrollView2D();
    }

    public ScrollView2D(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initScrollView2D();
    }

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScrollView2D();
    }

    // MARK: -
    // MARK: View overrides

    @Override
    public void addView(View view) {
        // Each addView overload throws once a child exists, keeping getChildAt(0) the single
        // content view that clamping, measuring and paging rely on.
        if (getChildCount() > 0) {
            throw new IllegalStateException("ScrollView2D can host only one direct child");
        }
        super.addView(view);
    }

    @Override
    public void addView(View view, int index) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ScrollView2D can host only one direct child");
        }
        super.addView(view, index);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ScrollView2D can host only one direct child");
        }
        super.addView(view, index, params);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ScrollView2D can host only one direct child");
        }
        super.addView(view, params);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Report focus as handled without moving it into a descendant.
        return true;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }

        // Strength is the content hidden past the right edge over the fade length, capped at 1.
        // Example: child right 1300, scrollX 200 and width 1000 with no padding give span 100;
        // with a fade length of 200 the result is 0.5.
        final int length = getHorizontalFadingEdgeLength();
        final int bound = getWidth() - getPaddingRight();
        final int span = getChildAt(0).getRight() - getScrollX() - bound;
        return span < length ? (float)span / length : 1.0f;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }

        final int length = getHorizontalFadingEdgeLength();
        // Fades in proportion to how far the content is scrolled from the origin: scrollX 50 with
        // a length of 100 gives 0.5, and scrollX 0 gives no fade.
        return getScrollX() < length ? (float)getScrollX() / length : 1.0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }

        // Same measure as the right edge, using the child bottom and bottom padding.
        final int length = getVerticalFadingEdgeLength();
        final int bound = getHeight() - getPaddingBottom();
        final int span = getChildAt(0).getBottom() - getScrollY() - bound;
        return span < length ? (float)span / length : 1.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }

        // Same measure as the left edge, using scrollY.
        final int length = getVerticalFadingEdgeLength();
        return getScrollY() < length ? (float)getScrollY() / length : 1.0f;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (delegate != null) {
            // The delegate hears every offset change, whether from a drag, a fling or a
            // programmatic scroll, before the superclass handles it.
            delegate.scrollViewDidScroll((ScrollView) this);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // In paging mode the offset is rescaled by pane index: integer division by the old size
        // yields the index, which is multiplied by the new size. Example: scrollX 2000 with old
        // width 1000 is pane 2; at a new width of 800 the offset becomes 1600. A zero old size
        // would divide by zero, hence the early return.
        if (getScrollViewBehaviourAfterUserInteraction() == ScrollViewBehaviourAfterUserInteraction.SNAP_TO_PANE) {
            if (oldw == 0 || oldh == 0) {
                // no known previous bound size
                return;
            }

            // we want to retain scroll position relative to paging position on re-layout
            scrollTo(w * (getScrollX() / oldw), h * (getScrollY() / oldh));
        } else {
            // Re-applies the current offset so the clamp in scrollTo pulls it back inside the
            // content when the new size leaves it out of range.
            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    public void computeScroll() {
        // Offsets before this frame's step, used at the end to detect a Scroller that keeps
        // running without moving the view.
        final int dx = getScrollX();
        final int dy = getScrollY();

        // Returns true while the Scroller animation is in progress, updating getCurrX and getCurrY
        // for this frame.
        if (mScroller.computeScrollOffset()) {
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();

            if (getChildCount() > 0) {
                final View child = getChildAt(0);
                // Clamped with the padded viewport size against the child size, the same rule
                // scrollTo applies.
                scrollTo(clamp(x,
                        getWidth() - getPaddingRight() - getPaddingLeft(),
                        child.getWidth()),
                    clamp(y,
                        getHeight() - getPaddingBottom() - getPaddingTop(),
                        child.getHeight()));
            } else {
                scrollTo(x, y);
            }

            // Requests another frame so computeScroll runs again until the Scroller finishes.
            postInvalidate();
        } else if (mCurrentScrollPhase == ScrollPhase.FINISHING_WITH_ANIMATION
            && mScroller.isFinished()) {
            // Where a fling, snap or programmatic animation ends: once the Scroller has finished,
            // the phase returns to idle and the delegate hears didEndDecelerating.
            stateTransitionToScrollPhase(ScrollPhase.NOT_SCROLLING);
        }

        // haven't moved anywhere but scroller didn't finish
        if (dx == getScrollX() && dy == getScrollY() && !mScroller.isFinished()
            && dx == mScroller.getFinalX() && dy == mScroller.getFinalY()) {
            // Stops a Scroller that reports unfinished although the view sits on its final point
            // and did not move this frame, so the following frame can close the phase.
            mScroller.abortAnimation();
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Width follows the parent spec minus horizontal padding and the child's layout width;
        // height is measured UNSPECIFIED so the child may be taller than this view.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

        int childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
            getPaddingLeft() + getPaddingRight(),
            layoutParams.width);

        child.measure(childWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Both axes are measured UNSPECIFIED, so the child takes the size it asks for in each
        // direction and may exceed the viewport horizontally as well as vertically.
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, View.MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, View.MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Range is the child's right edge, or this view's own width with no child, which leaves no
        // scrollable distance in that case.
        return getChildCount() == 0 ? getWidth() : getChildAt(0).getRight();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getChildCount() == 0 ? getHeight() : getChildAt(0).getBottom();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        final int offset = computeHorizontalScrollOffset();
        // Scrollable distance is range minus visible extent; a negative direction checks for room
        // back toward 0, any other value checks forward, where offset range - 1 already counts as
        // the end. Example: range 500 and offset 499 report false forward.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        return direction < 0 ? offset > 0 : offset < range - 1;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        final int offset = computeVerticalScrollOffset();
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) {
            return false;
        }
        return direction < 0 ? offset > 0 : offset < range - 1;
    }

    /**
     * True when the child plus padding is taller or wider than this view; false with no child.
     */
    public boolean canScroll() {
        boolean canScroll = false;
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            int childWidth = child.getWidth();
            canScroll = getHeight() < childHeight + getPaddingTop() + getPaddingBottom() || getWidth() < childWidth + getPaddingLeft() + getPaddingRight();
        }
        return canScroll;
    }

    private boolean canScrollVertically() {
        boolean canScrollVertically = false;
        View child = getChildAt(0);
        if (child != null) {
            int childWidth = child.getWidth();
            canScrollVertically = getWidth() < childWidth + getPaddingLeft() + getPaddingRight();
        }
        return canScrollVertically;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;

        if (interceptTouches) {
            // also the behaviour post-dragging ought never to be a concern:
            // we need to claim touches that we would ever handle: i.e., those that'd get dragging going
            if (ev.getAction() == MotionEvent.ACTION_MOVE && isDragging()) {
                // isDragging also holds while a post-release animation runs, so a move during a
                // fling is claimed here without the slop test.
                return true;
            }

            // Events are considered only when the content is offset or can scroll forward on some
            // axis; otherwise nothing is intercepted and children get the whole gesture.
            if (getScrollY() != 0 || canScrollVertically(1) || getScrollX() != 0 || canScrollHorizontally(1)) {

                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        /*
                         * Not dragging, otherwise the shortcut above would have caught it. Check
                         * whether the user has moved far enough from the last touch.
                         */
                        final int x = (int)ev.getX();
                        final int dx = Math.abs(mLastMotionX - x);
                        final int y = (int)ev.getY();
                        final int dy = Math.abs(mLastMotionY - y);
                        // A drag starts only along the dominant axis, past the slop, and only if
                        // the content can move that way; last minus current gives the content
                        // direction. Example: the finger moves from x 300 to 280, so dx is 20 and
                        // canScrollHorizontally(20) checks for forward room.
                        if ((dx > dy && dx > mTouchSlop && canScrollHorizontally(mLastMotionX - x))
                            || (dy > dx && dy > mTouchSlop && canScrollVertically(mLastMotionY - y))) {
                            stateTransitionToScrollPhase(ScrollPhase.USER_DRAGS);

                            // Start and last positions restart here, so the slop distance itself
                            // is never scrolled and snapping measures the gesture from this point.
                            mLastMotionX = mDragStartX = x;
                            mLastMotionY = mDragStartY = y;

                            initVelocityTrackerIfNotExists();
                            mVelocityTracker.addMovement(ev);

                            final ViewParent parent = getParent();
                            if (parent != null) {
                                // Stops ancestors from intercepting the rest of this gesture.
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        final int actionDownX = (int)ev.getX();
                        final int actionDownY = (int)ev.getY();


                        // A down outside the child runs the release handling used for a cancel and
                        // drops the tracker, leaving the event to children.
                        if (!inChild(actionDownX, actionDownY)) {
                            handleActionCancelledEvent(ev);
                            recycleVelocityTracker();
                            break;
                        }

                        /*
                         * Remember where the motion event started
                         */
                        mLastMotionX = actionDownX;
                        mLastMotionY = actionDownY;

                        // Drops samples from any earlier gesture so fling velocity reflects only
                        // this touch.
                        initOrResetVelocityTracker();
                        mVelocityTracker.addMovement(ev);

                        // If being flinged and user touches, stop the fling. isFinished
                        // will be false if being flinged.
                        if (!mScroller.isFinished()) {
                            // A down during a running animation is claimed and turned into a drag,
                            // so the down reaches onTouchEvent, where handleActionDownEvent stops
                            // the Scroller, and the child never sees it.
                            stateTransitionToScrollPhase(ScrollPhase.USER_DRAGS);
                            return true;
                        }
                        return false;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Up and cancel share the release handling; the recycle below does nothing
                        // when the handler already dropped the tracker.
                        if (ev.getAction() == MotionEvent.ACTION_UP) {
                            handleActionUpEvent(ev);
                        } else {
                            handleActionCancelledEvent(ev);
                        }

                        recycleVelocityTracker();
                        break;
                }

                /*
                 * The only time we want to intercept motion events is if we are in the
                 * drag mode.
                 */
                return isDragging();
            }
        }

        return handled;
    }

    /**
     * Dispatches on the raw action value, so only the four exact codes reach a handler and any
     * other action returns true. Down returns true when a child exists; move, up and cancel return
     * false.
     */
    public boolean handleInterceptedMotionEvent(MotionEvent ev) {
        boolean continueTrackingTouches = true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                continueTrackingTouches = handleActionDownEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                continueTrackingTouches = handleActionMoveEvent(ev);
                break;

            case MotionEvent.ACTION_UP:
                continueTrackingTouches = handleActionUpEvent(ev);
                break;

            case MotionEvent.ACTION_CANCEL:
                continueTrackingTouches = handleActionCancelledEvent(ev);
                break;
        }

        return continueTrackingTouches;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaching onTouchEvent, the down included, is fed to the tracker before
        // handling, so a velocity is available when the up arrives.
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(ev);
        return handleInterceptedMotionEvent(ev);
    }

    private boolean handleActionCancelledEvent(MotionEvent ev) {
        // A cancel settles the content exactly like a lift, so it may still fling or snap.
        handleActionUpEvent(ev);
        return false;
    }

    private boolean handleActionDownEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }

        // If being flinged and user touches, treat it as a new drag.
        if (!mScroller.isFinished()) {
            // Entering USER_DRAGS before stopping the Scroller means the delegate hears the
            // deceleration end, if one was running, and a new drag begin.
            stateTransitionToScrollPhase(ScrollPhase.USER_DRAGS);
        }


        // If being dragged and user touches, request parents to not intercept touch events
        if (isDragging()) {
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        // If being flinged and user touches, stop the fling. isFinished
        // will be false if being flinged.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        /*
         * Remember where the motion event started
         */
        mLastMotionX = mDragStartX = (int)ev.getX();
        mLastMotionY = mDragStartY = (int)ev.getY();

        return true;
    }

    private boolean handleActionMoveEvent(MotionEvent ev) {
        final int x = (int)ev.getX();
        final int y = (int)ev.getY();
        // Deltas are last minus current, so a finger moving left gives a positive dx and scrolls
        // the content right. While idle the last position stays at the down point, so the slop
        // test measures total travel since the down.
        final int dx = mLastMotionX - x;
        final int dy = mLastMotionY - y;

        // not scrolling yet and still within the touch slop
        if (mCurrentScrollPhase == ScrollPhase.NOT_SCROLLING
            && Math.abs(dx) < mTouchSlop
            && Math.abs(dy) < mTouchSlop) {
            return false;
        }

        // Fixes the axis on the first move past the slop; later moves in the same gesture keep it
        // even if the finger turns.
        computeCurrentScrollDirection(dx, dy);

        int adjustedDx = dx;
        int adjustedDy = dy;

        // Locking drops the cross axis entirely. Backward motion is zeroed only when already past
        // the origin; scrollBy reaches scrollTo, whose clamp stops at 0. Forward motion is limited
        // to the content left beyond the right edge. Example: child right 1500, width 1000 with no
        // padding and scrollX 450 leave 50, so a dx of 80 becomes 50.
        if (isHorizontalScrollDirectionLocked()) {
            adjustedDx = 0;
        } else if (adjustedDx < 0) {   // scrolling left
            if (getScrollX() < 0) {
                adjustedDx = 0;
            }
        } else if (adjustedDx > 0) {   // scrolling right
            final int bottomEdge = getWidth() - getPaddingRight();
            final int distToBottom = getChildAt(0).getRight() - getScrollX() - bottomEdge;
            if (distToBottom > 0) {
                adjustedDx = Math.min(distToBottom, adjustedDx);
            } else {
                adjustedDx = 0;
            }
        }

        // Same rules for the vertical axis, using the child bottom and bottom padding.
        if (isVerticalScrollDirectionLocked()) {
            adjustedDy = 0;
        } else if (adjustedDy < 0) { // scrolling up
            if (getScrollY() < 0) {
                adjustedDy = 0;
            }
        } else if (adjustedDy > 0) { // scrolling down
            final int bottomEdge = getHeight() - getPaddingBottom();
            final int distToBottom = getChildAt(0).getBottom() - getScrollY() - bottomEdge;
            if (distToBottom > 0) {
                adjustedDy = Math.min(distToBottom, adjustedDy);
            } else {
                adjustedDy = 0;
            }
        }

        // don't call this method if we don't have to
        if (adjustedDy != 0 || adjustedDx != 0) {
            // Entering USER_DRAGS is a no-op after the first time, so the delegate hears
            // willBeginDragging once per drag.
            stateTransitionToScrollPhase(ScrollPhase.USER_DRAGS);
            scrollBy(adjustedDx, adjustedDy);
        }

        // Updated only after a move past the slop, so each step scrolls by the distance since the
        // previous handled move.
        mLastMotionX = (int)ev.getX();
        mLastMotionY = (int)ev.getY();

        return false;
    }

    private boolean handleActionUpEvent(MotionEvent ev) {
        // FLING acts only after a drag. With no fling started, the phase still passes through
        // FINISHING_WITH_ANIMATION to NOT_SCROLLING, so the delegate gets didEndDragging with
        // true, willBeginDecelerating and didEndDecelerating in turn. When a fling starts, the
        // phase stays FINISHING_WITH_ANIMATION until computeScroll sees the Scroller finish.
        switch (getScrollViewBehaviourAfterUserInteraction()) {
            case FLING:
                if (mCurrentScrollPhase == ScrollPhase.USER_DRAGS) {
                    boolean didFinishWithFlinging = finishWithFling();

                    if (didFinishWithFlinging || mCurrentScrollPhase == ScrollPhase.USER_DRAGS) {
                        stateTransitionToScrollPhase(ScrollPhase.FINISHING_WITH_ANIMATION);

                        if (!didFinishWithFlinging) {
                            stateTransitionToScrollPhase(ScrollPhase.NOT_SCROLLING);
                        }
                    }
                }
                break;

            case SNAP_TO_PANE:
                // Snapping runs in any phase, so a lift while idle can also move the content onto
                // a pane; the phase changes only if a snap starts or a drag was under way.
                boolean didFinishWithSnapping = finishWithSnapToPane();

                if (didFinishWithSnapping || mCurrentScrollPhase == ScrollPhase.USER_DRAGS) {
                    stateTransitionToScrollPhase(ScrollPhase.FINISHING_WITH_ANIMATION);

                    if (!didFinishWithSnapping) {
                        stateTransitionToScrollPhase(ScrollPhase.NOT_SCROLLING);
                    }
                }
                break;

            default:
                // With NONE the content stays where released and the delegate hears didEndDragging
                // with false.
                if (mCurrentScrollPhase == ScrollPhase.USER_DRAGS) {
                    stateTransitionToScrollPhase(ScrollPhase.NOT_SCROLLING);
                }
        }

        // Recycles the tracker, so the next gesture starts with a fresh one.
        trackDragEnd(ev);

        return false;
    }

    // MARK: -
    // MARK: PUBLIC

    public Point contentOffset() {
        return new Point(getScrollX(), getScrollY());
    }

    public void setContentOffset(Point offset) {
        setContentOffset(offset, false);
    }

    public void setContentOffset(Point offset, Boolean animated) {
        // animated is unboxed here, so a null Boolean throws NullPointerException.
        scrollTo(offset, animated.booleanValue());
    }

    public void setScrollViewBehaviourAfterUserInteraction(ScrollViewBehaviourAfterUserInteraction scrollViewBehaviourAfterUserInteraction) {
        mScrollViewBehaviourAfterUserInteraction = scrollViewBehaviourAfterUserInteraction;
    }

    public ScrollViewBehaviourAfterUserInteraction getScrollViewBehaviourAfterUserInteraction() {
        return mScrollViewBehaviourAfterUserInteraction;
    }

    public void setScrollDirectionLockingEnabled(boolean scrollDirectionLockingEnabled) {
        mScrollDirectionLockingEnabled = scrollDirectionLockingEnabled;
    }

    public boolean isScrollDirectionLockingEnabled() {
        return mScrollDirectionLockingEnabled;
    }

    public boolean isDragging() {
        // isDragging and isTracking run the same test: true during a drag and during its
        // post-release animation.
        return mCurrentScrollPhase != ScrollPhase.NOT_SCROLLING;
    }

    public boolean isTracking() {
        return mCurrentScrollPhase != ScrollPhase.NOT_SCROLLING;
    }

    public boolean isDecelerating() {
        return mCurrentScrollPhase == ScrollPhase.FINISHING_WITH_ANIMATION;
    }

    boolean isPagingEnabled() {
        return mScrollViewBehaviourAfterUserInteraction == ScrollViewBehaviourAfterUserInteraction.SNAP_TO_PANE;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Requests with no child are ignored. Each axis is clamped to the content, and the view
        // moves only when an offset actually changes.
        if (getChildCount() <= 0) {
            return;
        }

        final View child = getChildAt(0);

        int clampedX = clamp(x,
            getWidth() - getPaddingRight() - getPaddingLeft(),
            child.getWidth());

        int clampedY = clamp(y,
            getHeight() - getPaddingBottom() - getPaddingTop(),
            child.getHeight());

        if (clampedX != getScrollX() || clampedY != getScrollY()) {
            super.scrollTo(clampedX, clampedY);

            // A change while idle with a delegate set enters FINISHING_WITH_ANIMATION, which
            // computeScroll closes once the Scroller is finished, so programmatic scrolls also
            // produce the deceleration callbacks.
            if (mCurrentScrollPhase == ScrollPhase.NOT_SCROLLING && delegate != null) {
                stateTransitionToScrollPhase(ScrollPhase.FINISHING_WITH_ANIMATION);
            }
        }
    }

    void scrollTo(Point offset, boolean animated) {
        if (animated) {
            // Offsets are truncated to int before scrolling.
            smoothScrollTo((int)offset.x, (int)offset.y);
        } else {
            scrollTo((int)offset.x, (int)offset.y);
        }
    }

    public int getCurrentPaneIndexX() {
        // Integer division gives the pane holding the left edge: scrollX 2500 with width 1000 is
        // pane 1, whose offset is 1000. A zero width throws ArithmeticException, as does a zero
        // height for the vertical index.
        return getScrollX() / getWidth();
    }

    public int getCurrentPaneIndexY() {
        return getScrollY() / getHeight();
    }

    public int getCurrentPaneOffsetX() {
        return getCurrentPaneIndexX() * getWidth();
    }

    public int getCurrentPaneOffsetY() {
        return getCurrentPaneIndexY() * getHeight();
    }

    void setPagingEnabled(boolean pagingEnabled) {
        // Turning paging off selects FLING, not NONE.
        setScrollViewBehaviourAfterUserInteraction(pagingEnabled
            ? ScrollViewBehaviourAfterUserInteraction.SNAP_TO_PANE
            : ScrollViewBehaviourAfterUserInteraction.FLING);
    }

    public ScrollPhase getCurrentScrollPhase() {
        return mCurrentScrollPhase;
    }

    public void setDelegate(ScrollViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Each argument is a focus direction constant; any other value leaves that axis still. Down
     * and right move to the child's far edge minus the view size, without padding, and the move is
     * animated through smoothScrollBy only if an axis changes.
     */
    public boolean fullScroll(int vertical, int horizontal) {
        int dy = 0;
        boolean handled = false;

        switch (vertical) {
            case FOCUS_DOWN:
                final int count = getChildCount();
                if (count > 0) {
                    final View view = getChildAt(count - 1);
                    dy = view.getBottom() - getHeight() - getScrollY();
                }
                break;

            case FOCUS_UP:
                dy = -getScrollY();
                break;
        }

        int dx = 0;

        switch (horizontal) {
            case FOCUS_RIGHT:
                final int count = getChildCount();
                if (count > 0) {
                    final View view = getChildAt(count - 1);
                    dx = view.getRight() - getWidth() - getScrollX();
                }
                break;

            case FOCUS_LEFT:
                dx = -getScrollX();
                break;
        }

        handled = dx != 0 || dy != 0;

        if (handled) {
            doScroll(dx, dy);
        }

        return handled;
    }

    public View getContentView() {
        return getChildAt(0);
    }

    public void setDecelerationRate(float desiredFriction) {
        // Tries the Scroller's public setFriction first. If that lookup or call throws, the
        // private mDeceleration field is set to the base deceleration scaled by requested over
        // normal friction, so DecelerationRateFast gives four times the base. Any failure in the
        // fallback is ignored.
        try {
            Method method = mScroller.getClass().getMethod("setFriction", float.class);

            method.invoke(mScroller, desiredFriction);
        } catch (Exception e) {
            try {
                Field field = mScroller.getClass().getDeclaredField("mDeceleration");
                field.setAccessible(true);

                // the first observed deceleration serves as the base for DecelerationRateNormal

                if (baseScrollerDeceleration == 0.f) {
                    // Read once for all instances, so later calls scale from the first value seen
                    // rather than from an already altered one.
                    baseScrollerDeceleration = field.getFloat(mScroller);
                }

                field.setFloat(mScroller, baseScrollerDeceleration * (desiredFriction / DecelerationRateNormal));
            } catch (Exception nestedException) {
            }
        }
    }

    public final void smoothScrollTo(int x, int y) {
        smoothScrollBy(x - getScrollX(), y - getScrollY());
    }

    public final void smoothScrollBy(int dx, int dy) {
        // Time since the previous call; within the gap the content jumps at once and any running
        // animation is aborted, so a burst of calls moves immediately.
        final long duration = AnimationUtils.currentAnimationTimeMillis() - mLastScrollTimeMillis;
        if (duration > ANIMATED_SCROLL_GAP_MILLIS) {
            // startScroll uses the Scroller's default duration; invalidate starts the
            // computeScroll loop.
            mScroller.startScroll(getScrollX(), getScrollY(), dx, dy);
            invalidate();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            scrollBy(dx, dy);
        }

        mLastScrollTimeMillis = AnimationUtils.currentAnimationTimeMillis();
    }

    public void fling(int velocityX, int velocityY) {
        if (getChildCount() > 0) {
            final int height = getHeight() - getPaddingBottom() - getPaddingTop();
            final int bottom = getChildAt(0).getHeight();
            final int width = getWidth() - getPaddingRight() - getPaddingLeft();
            final int right = getChildAt(0).getWidth();
            // Velocities are in pixels per second; the Scroller keeps the fling between 0 and
            // child size minus padded viewport on each axis.
            mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, right - width, 0, bottom - height);
            invalidate();
        }
    }

    // MARK: -
    // MARK: PRIVATE METHODS

    private void initScrollView2D() {
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);

        // Touch slop and minimum fling velocity come from the device configuration; direction and
        // phase start idle.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScroller = new Scroller(getContext());

        mCurrentScrollDirection = ScrollDirection.NONE;
        mCurrentScrollPhase = ScrollPhase.NOT_SCROLLING;

        // Defaults: axis locking on and FLING after release.
        setScrollDirectionLockingEnabled(true);
        setScrollViewBehaviourAfterUserInteraction(ScrollViewBehaviourAfterUserInteraction.FLING);
    }

    /**
     * A tie between the axes counts as vertical; the axis stays set until the phase returns to
     * NOT_SCROLLING.
     */
    private void computeCurrentScrollDirection(int dx, int dy) {
        if (mCurrentScrollDirection != ScrollDirection.NONE) {
            return;
        }

        mCurrentScrollDirection = ScrollDirection.VERTICAL;

        if (Math.abs(dx) > Math.abs(dy)) {
            mCurrentScrollDirection = ScrollDirection.HORIZONTAL;
        }
    }

    /**
     * Asking for the current phase does nothing, so callbacks fire only on real changes. Going
     * idle clears the axis and stops any animation, and the delegate learns from the previous
     * phase whether a drag or a deceleration ended.
     */
    private void stateTransitionToScrollPhase(final ScrollPhase scrollPhase) {
        if (mCurrentScrollPhase == scrollPhase) {
            return;
        }

        switch (scrollPhase) {
            case NOT_SCROLLING:
                mCurrentScrollDirection = ScrollDirection.NONE;

                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                if (mCurrentScrollPhase == ScrollPhase.USER_DRAGS) {
                    //notify user scroll ends
                    if (delegate != null) {
                        delegate.scrollViewDidEndDragging((ScrollView) this, false);
                    }
                } else if (mCurrentScrollPhase == ScrollPhase.FINISHING_WITH_ANIMATION) {
                    if (delegate != null) {
                        delegate.scrollViewDidEndDecelerating((ScrollView) this);
                    }
                }
                break;

            case FINISHING_WITH_ANIMATION:
                // warning: has once ended dragging, scroll *may* decelerate: we only notify
                // if we the ScrollView had a delegate set at that time
                if (delegate != null) {
                    // Sent on every entry, including a programmatic scroll from idle.
                    delegate.scrollViewDidEndDragging((ScrollView) this, true);
                    delegate.scrollViewWillBeginDecelerating((ScrollView) this);
                }
                break;

            case USER_DRAGS:
                if (delegate != null) {
                    if (mCurrentScrollPhase == ScrollPhase.FINISHING_WITH_ANIMATION) {
                        delegate.scrollViewDidEndDecelerating((ScrollView) this);
                    }

                    delegate.scrollViewWillBeginDragging((ScrollView) this);
                }
                break;
        }

        // Stored last so each branch above can still read the previous phase.
        mCurrentScrollPhase = scrollPhase;
    }

    /**
     * Maps a desired offset n into 0 to child - my, where my is the visible size and child the
     * content size. Example: my 400 and child 1000 turn n 700 into 600, n -20 into 0, and keep
     * 300; content no larger than the view always yields 0.
     */
    private int clamp(int n, int my, int child) {
        if (my >= child || n < 0) {
            /* my >= child is this case:
             *                    [--My--]
             *   [-----Child---------]
             * or
             *   [--My--]
             *   [-----Child---------]
             * or
             *   [-----Child---------]
             *   [--My--]
             * n < 0 is this case:
             *     [-----Child---------]
             *   [--Mine--]
             */
            return 0;
        }
        if ((my + n) > child) {
            /* this case:
             *                    [-----Child---------]
             *          [--Mine--]
             */
            return child - my;
        }
        return n;
    }

    /**
     * indicates whether horizontal dragging is locked because the drag is vertical
     */
    private boolean isHorizontalScrollDirectionLocked() {
        return isScrollDirectionLockingEnabled() && mCurrentScrollDirection == ScrollDirection.VERTICAL;
    }

    private boolean isVerticalScrollDirectionLocked() {
        return isScrollDirectionLockingEnabled() && mCurrentScrollDirection == ScrollDirection.HORIZONTAL;
    }

    /**
     * Finishes the dragging process and enables the ScrollView to continue scrolling
     */
    private boolean finishWithFling() {
        boolean startedFlinging = false;
        // Velocity is in pixels per second, and the sum of both axis speeds must exceed the
        // minimum fling velocity. At most one axis is zeroed, depending on the locked direction;
        // velocities are negated because finger motion and content offset run opposite.
        mVelocityTracker.computeCurrentVelocity(1000);
        final int initialVelocityX = (int)mVelocityTracker.getXVelocity();
        final int initialVelocityY = (int)mVelocityTracker.getYVelocity();

        if ((Math.abs(initialVelocityX) + Math.abs(initialVelocityY) > mMinimumVelocity) && getChildCount() > 0) {
            int vx = initialVelocityX;
            int vy = initialVelocityY;

            if (isHorizontalScrollDirectionLocked()) {
                vx = 0;
            } else if (isVerticalScrollDirectionLocked()) {
                vy = 0;
            }

            fling(-vx, -vy);
            // If locking zeroed the only moving axis, no fling counts as started and
            // handleActionUpEvent goes straight through to idle.
            startedFlinging = vx != 0 || vy != 0;
        }

        return startedFlinging;
    }

    /**
     * Finishes the dragging process by snapping to base orthogonal scroll increments
     */
    private boolean finishWithSnapToPane() {
        // Positive when the finger moved left or up over the whole gesture; only the magnitude is
        // used below.
        final int deltaX = mDragStartX - mLastMotionX;
        final int deltaY = mDragStartY - mLastMotionY;
        final int currScrollPositionX = getScrollX();
        final int currScrollPositionY = getScrollY();

        int xVelocity = 0;
        int yVelocity = 0;

        // Without a tracker both velocities stay 0, so each moved axis rounds to the nearest pane.
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            xVelocity = (int)mVelocityTracker.getXVelocity();
            yVelocity = (int)mVelocityTracker.getYVelocity();
        }

        // find base pane x,y
        final int baseWidth = getWidth();
        final int baseHeight = getHeight();

        int finalPanePositionX;
        int finalPanePositionY;

        // by default, snap to base pane
        if (isHorizontalScrollDirectionLocked() || Math.abs(deltaX) <= mTouchSlop) {
            // Rounds to the nearest pane boundary: with width 1000, scrollX 1400 gives (500 +
            // 1400) / 1000 = 1, so 1000, while 1600 gives 2000. Axes that are locked or moved no
            // more than the slop always round this way.
            finalPanePositionX = ((baseWidth / 2 + currScrollPositionX) / baseWidth) * baseWidth;
        } else {
            if (Math.abs(xVelocity) > mMinimumVelocity) {
                // A fast swipe takes the pane holding the left edge and advances one pane when the
                // finger moves left (negative velocity) and there is room forward. Example:
                // scrollX 1200 and velocity -1500 snap to 2000; velocity +1500 snaps back to 1000.
                finalPanePositionX = (currScrollPositionX / baseWidth) * baseWidth;
                if (canScrollHorizontally(1) && xVelocity < 0) {
                    finalPanePositionX += baseWidth;
                }
            } else {
                finalPanePositionX = ((baseWidth / 2 + currScrollPositionX) / baseWidth) * baseWidth;
            }
        }

        if (isVerticalScrollDirectionLocked() || Math.abs(deltaY) <= mTouchSlop) {
            finalPanePositionY = ((baseHeight / 2 + currScrollPositionY) / baseHeight) * baseHeight;
        } else {
            if (Math.abs(yVelocity) > mMinimumVelocity) {
                // Vertical follows the same rules with the view height.
                finalPanePositionY = (currScrollPositionY / baseHeight) * baseHeight;
                if (canScrollVertically(1) && yVelocity < 0) {
                    finalPanePositionY += baseHeight;
                }
            } else {
                finalPanePositionY = ((baseHeight / 2 + currScrollPositionY) / baseHeight) * baseHeight;
            }
        }

        // When both axes already sit on their target there is no animation and the result is
        // false, letting the caller skip the deceleration phase.
        final boolean willScroll = finalPanePositionX != currScrollPositionX || finalPanePositionY != currScrollPositionY;

        if (willScroll) {
            smoothScrollTo(finalPanePositionX, finalPanePositionY);
        }

        return willScroll;
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            // clear keeps the pooled tracker but drops its samples.
            mVelocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            // Returns the tracker to the system pool; nulling the field makes later users obtain a
            // fresh one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackDragEnd(MotionEvent ev) {
        recycleVelocityTracker();
    }

    private void doScroll(int deltaX, int deltaY) {
        // Zero on both axes does nothing; otherwise the move goes through smoothScrollBy and its
        // gap rule.
        if (deltaX != 0 || deltaY != 0) {
            smoothScrollBy(deltaX, deltaY);
        }
    }

    private boolean inChild(int xWindow, int yWindow) {
        if (getChildCount() > 0) {
            final int scrollY = getScrollY();
            final View child = getChildAt(0);
            // Vertical bounds are shifted by the scroll offset to map the child into this view's
            // coordinates, while horizontal bounds use the child edges as laid out; with no child
            // nothing is hit.
            return !(yWindow < child.getTop() - scrollY
                || yWindow >= child.getBottom() - scrollY
                || xWindow < child.getLeft()
                || xWindow >= child.getRight());
        }
        return false;
    }
}
