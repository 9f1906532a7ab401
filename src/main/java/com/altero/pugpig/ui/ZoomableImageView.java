/*
 * An ImageView that shows one bitmap through a matrix, fitted to its parent, with drag, pinch
 * zoom, double-tap zoom and, when not zoomed, a vertical drag that fades the background and can
 * dismiss. Each touch goes first to a GestureDetector, then to handleImageTouch, which rebuilds
 * tempMatrix from savedMatrix. modifyMatrixWithinBounds then clamps scale and translation and
 * applies the result to matrix, either directly or through a 500 ms animation. reset computes the
 * fit scale that zoomed() compares against. Listeners hear about change start and end, zoom state
 * and dismissal.
 */
package com.altero.pugpig.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.altero.pugpig.util.RunnableWith;

public class ZoomableImageView extends ImageView {

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private GestureListener() {
		}

		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			// A double tap toggles zoom: a zoomed image animates back to the fit, otherwise the
			// scale doubles around the tap point, for example 0.5 to 1.0.
			if (zoomed()) {
				reset(true);
			}
			else {
				tempMatrix.set(savedMatrix);
				tempMatrix.postScale(2, 2, e.getX(), e.getY());				
				modifyMatrixWithinBounds(true, false);
			}
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap dismisses only while the image is at its fit scale.
			if (!zoomed()) {
				if (onDismiss != null) {
					onDismiss.run();
				}
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Interpolates each of the nine matrix values linearly from start to end: a value going from
	 * 0.5 to 1.0 is 0.75 halfway. The start values are written back into the from matrix, which is
	 * the view's own matrix, so the view ends on the target.
	 */
	class ImageViewMatrixAnimation extends Animation {

		private ImageView target;
		private Matrix from;
		private float matrices[][] = new float[3][9];

		public ImageViewMatrixAnimation(ImageView target, Matrix from, Matrix to) {
			this.target = target;
			this.from = from;

			// getValues copies, so later changes to the to matrix do not affect the animation.
			from.getValues(matrices[0]);
			to.getValues(matrices[1]);

			setDuration(500);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			for (int index = 0; index < 9; index++) {
				matrices[2][index] = matrices[0][index] + (matrices[1][index] - matrices[0][index]) * interpolatedTime;
			}

			from.setValues(matrices[2]);
			target.setImageMatrix(from);
			target.invalidate();
		}
	}

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * DISMISS is the one-finger mode used when the image is not zoomed.
	 */
	private static final int DISMISS = 3;

	private Bitmap image;

	private Runnable onChangeEnd = null;
	private Runnable onChangeStart = null;
	private RunnableWith<Boolean> onZoomChanged = null;
	private Runnable onDismiss = null;

	// Matrix for applying transformation to the image view.
	private Matrix matrix = new Matrix();

	// Saved matrix before a new applying transformation.
	private Matrix savedMatrix = new Matrix();

	// Matrix that holds a temporary transformation.
	private Matrix tempMatrix = new Matrix();

	// Temporary matrix values, some of which will be transfered to the matrix
	// used for the transformation.
	private float tempMatrixValues[] = new float[9];

	// Current matrix transformation mode.
	private int mode = NONE;

	// Start touch point and mid point for pinch and zoom.
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began; each move's scale is measured against it.
	 */
	private float oldDist = 1f;

	// The initial image scale
	private float smallestScale = 0;

	// The size of the containing frame.
	private float frameWidth = 0;
	/**
	 * Set from the parent size by reset; used for clamping, the dismiss threshold and the fade.
	 */
	private float frameHeight = 0;

	// True while a change (touch or animation) is in progress.
	private boolean changing = false;

	// The rectangle the current image occupies within the view.
	private Rect imageRect = null;

	public ZoomableImageView(Context context) {
		super(context);
		init();
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * onChangeEnd fires 1000 ms after a change ends, and only if no new change started meanwhile.
	 */
	private void changeEnded() {
		if (changing) {
			changing = false;
			postDelayed(new Runnable() {
				public void run() {
					if(!changing && onChangeEnd != null) {
						post(onChangeEnd);
					}
				}
			}, 1000);
		}
	}

	/**
	 * onChangeStart fires only on the move from idle to changing.
	 */
	private void changeStarted() {
		if (!changing) {
			changing = true;
			if(onChangeStart != null) {
				post(onChangeStart);
			}
		}
	}

	private boolean handleImageTouch(MotionEvent event) {
		// Masking drops the pointer index bits, so multi-touch actions match the cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// The matrix at touch-down is the base that every move is measured from.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			if (zoomed()) {
				mode = DRAG;
				changeStarted();
			} else {
				mode = DISMISS;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mode == DISMISS) {
				// On release after a dismiss drag, vertical travel over 20% of the frame height
				// dismisses: with a 1000 px frame, 250 px dismisses while 150 px animates back to
				// the fit.
				if(onDismiss != null && Math.abs(event.getY()- start.y) > 0.2f* frameHeight) {
					onDismiss.run();
				}
				else {
					reset(true);
				}
			}
			mode = NONE;
			changeEnded();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom starts only when the fingers are more than 5 px apart, keeping the scale ratio
			// away from a tiny divisor.
			oldDist = spacing(event);
			if (oldDist > 5.0f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				changeStarted();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Each move starts again from savedMatrix, so the offset or scale is relative to the
			// gesture start and does not build up.
			tempMatrix.set(savedMatrix);
			if (mode == DRAG) {
				tempMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				modifyMatrixWithinBounds(false, false);

			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 5f) {
					// Fingers that spread from 200 to 300 px give a scale of 1.5 around the
					// midpoint.
					float scale = newDist / oldDist;
					tempMatrix.postScale(scale, scale, mid.x, mid.y);
					modifyMatrixWithinBounds(false, false);

				}
			} else if (mode == DISMISS) {
				float xDiff = Math.abs(event.getX() - start.x);
				float yDiff = Math.abs(event.getY() - start.y);
				// Mostly horizontal moves, or vertical moves under 10 px, return false and leave
				// the event unconsumed.
				if(xDiff > yDiff || yDiff < 10) {
					return false;
				}
				else {
					changeStarted();
					// The image shrinks and the background fades with vertical travel: 100 px in a
					// 1000 px frame gives scale 0.8 and alpha 204, and both reach 0 at half the
					// frame height. getBackground() must not be null here.
					float scale = Math.max(1 - 2.0f * yDiff / frameHeight, 0);
					getBackground().setAlpha((int) Math.min(255.0f * scale, 255));
					tempMatrix.postTranslate(0, event.getY() - start.y);
					tempMatrix.postScale(scale, scale, frameWidth / 2, event.getY());
					// Bounds are skipped so the shrinking image can leave the frame and go below
					// the fit scale.
					modifyMatrixWithinBounds(false, true);
				}
			}
			break;
		default:
			break;
		}

		return true;
	}

	private void init() {
		// Calls the superclass directly because this class's own setScaleType ignores every call.
		super.setScaleType(ScaleType.MATRIX);

		final GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureListener());
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// When the gesture detector consumes an event, handleImageTouch does not see it.
				return gestureDetector.onTouchEvent(event) || handleImageTouch(event);
			}
		});
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Turns the candidate in tempMatrix into the displayed matrix: over-zoom is rejected, scale is
	 * kept at or above the fit, and translation is clamped. imageRect is updated and onZoomChanged
	 * told only when the result differs from the current matrix.
	 */
	private void modifyMatrixWithinBounds(boolean animate, boolean skipBoundsTest) {
		tempMatrix.getValues(tempMatrixValues);

		// Candidates over 8 times the fit scale are dropped whole; with a fit of 0.5 nothing above
		// 4.0 is applied.
		if(tempMatrixValues[Matrix.MSCALE_X] > smallestScale * 8) {
			return;
		}

		// The Y scale is forced to equal the X scale, so zoom stays uniform.
		float scaleX = skipBoundsTest ? tempMatrixValues[Matrix.MSCALE_X] : Math.max(tempMatrixValues[Matrix.MSCALE_X], smallestScale);
		float scaleY = scaleX;
		float xSize = image.getWidth() * scaleX;
		float ySize = image.getHeight() * scaleY;

		if(!skipBoundsTest) {
			// A smaller image is held centred: frame 1000 and image 600 give a range from 400 down
			// to 200, so it sits at 200. A larger image cannot expose a gap: frame 1000 and image
			// 2000 keep the offset between -1000 and 0.
			float NegXLimit = Math.max((frameWidth - xSize) / 2, 0);
			float NegYLimit = Math.max((frameHeight - ySize) / 2, 0);
			tempMatrixValues[Matrix.MTRANS_X] = Math.min(Math.max(tempMatrixValues[Matrix.MTRANS_X], frameWidth - xSize), NegXLimit);
			tempMatrixValues[Matrix.MTRANS_Y] = Math.min(Math.max(tempMatrixValues[Matrix.MTRANS_Y], frameHeight - ySize), NegYLimit);
		}

		tempMatrixValues[Matrix.MSCALE_X] = scaleX;
		tempMatrixValues[Matrix.MSCALE_Y] = scaleY;

		tempMatrix.setValues(tempMatrixValues);

		if (!tempMatrix.equals(matrix)) {
			imageRect = new Rect(
					tempMatrixValues[Matrix.MTRANS_X], tempMatrixValues[Matrix.MTRANS_Y],
					(float) Math.ceil(xSize), (float) Math.ceil(ySize));
			if(onZoomChanged != null) {
				// zoomed() reads tempMatrixValues, which already hold the new scale.
				onZoomChanged.run(zoomed());
			}

			if (animate) {
				tempMatrix.setValues(tempMatrixValues);

				// The animation writes straight into matrix, which ends equal to the clamped
				// target.
				ImageViewMatrixAnimation animation = new ImageViewMatrixAnimation(this, matrix, tempMatrix);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						changeEnded();
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						changeStarted();
					}
				});

				startAnimation(animation);
			} else {
				matrix.setValues(tempMatrixValues);
				setImageMatrix(matrix);
			}
		}
	}

	private void reset(boolean animate) {
		// Needs a ViewGroup parent; the fit is computed from the parent's size, not the view's.
		ViewGroup parent = (ViewGroup) getParent();
		if (image == null || parent.getWidth() == 0 || parent.getHeight() == 0) {
			// No image, or not laid out yet; onSizeChanged refits once a size is known.
			return;
		}
		Rect rect = new Rect(0, 0, parent.getWidth(), parent.getHeight());

		frameWidth = rect.size.width;
		frameHeight = rect.size.height;

		// Fits the whole image by aspect ratio: a 2000 x 1000 image (ratio 0.5) in a 1000 x 1500
		// frame (ratio 1.5) fits the width, giving scale 0.5.
		float scale = (float) image.getHeight() / image.getWidth() < frameHeight / frameWidth ? frameWidth / image.getWidth() : frameHeight / image
			.getHeight();
		tempMatrix.reset();
		tempMatrix.postScale(scale, scale);

		smallestScale = scale;

		// Undoes any fade left by a dismiss drag.
		getBackground().setAlpha(255);

		modifyMatrixWithinBounds(animate, false);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private boolean zoomed() {
		// An exact float compare against the fit scale, so a dismiss drag shrunk below the fit
		// also counts as zoomed.
		return tempMatrixValues[Matrix.MSCALE_X] != smallestScale;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Claims every touch event, whatever the superclass returned.
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Null until the matrix first changes.
	 */
	public Rect imageRect() {
		return imageRect;
	}

	@Override
	public void setImageBitmap(final Bitmap bitmap) {
		super.setImageBitmap(bitmap);

		// Refits only for a different bitmap; setting the same bitmap keeps the current zoom.
		if (bitmap != image) {
			this.image = bitmap;
			reset(false);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each size change refits the image to the parent.
		reset(false);
	}

	public void setOnChangeEnd(Runnable onChangeEnd) {
		this.onChangeEnd = onChangeEnd;
	}

	public void setOnChangeStart(Runnable onChangeStart) {
		this.onChangeStart = onChangeStart;
	}

	public void setOnDismiss(Runnable onDismiss) {
		this.onDismiss = onDismiss;
	}

	public void setOnZoomChanged(RunnableWith<Boolean> onZoomChanged) {
		this.onZoomChanged = onZoomChanged;
	}

	/**
	 * Ignored so the scale type stays MATRIX, which the zoom logic needs.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
	}
}
