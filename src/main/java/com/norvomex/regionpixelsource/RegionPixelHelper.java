/*
 * Wraps a native region-pixel engine, reached through RegionPixelEngine by a long handle, and
 * renders its output through a GPUImageView using a MixFilter, or a LabelMixFilter when a mask is
 * given. A single shared instance is built by getRegionPixelHelper: it creates the handle, loads
 * the image (and mask) into the filter, parses pixel data, reports labels to the listener, and
 * only then sets bAuthorized. Once setGpuImageView attaches the view, touches are normalized to
 * the view size and routed to panning, pinch zoom or region hit tests. Hit tests, repaints and gif
 * frames run on one cached thread pool, while layout changes and animations run on the UI thread.
 * destroyRegionPixelHelper clears bAuthorized, drains the pool, drops the filter and view, and
 * frees the handle.
 */
package com.norvomex.regionpixelsource;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.norvomex.utils.BitmapUtil;
import com.norvomex.utils.GifMaker;
import com.norvomex.utils.ViewLoadFinishListener;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import app.gpu.filter.MixFilter;
import app.gpu.filter.LabelMixFilter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * RegionPixel 全局single
 */


public class RegionPixelHelper {
	/**
	 * Forwards to the engine with two callbacks: a supplier for the stop flag and a render hook
	 * that calls updateRender on the given view.
	 */
	public void rePaint(long nativeInstance, byte[] imageDataBuffer, int width, int height,
			GPUImageView gpuImageView) {
		// The lambda reads stopAnimation each time the engine calls it, so a stopAnimation()
		// issued during a repaint is seen while it is still running.
		RegionPixelEngine.get(nativeInstance).rePaint(imageDataBuffer, () -> stopAnimation,
				() -> updateRender(gpuImageView));
	}

	public void processGif(long nativeInstance, byte[] dataBuffer, int width, int height) {
		// A null mask with zero dimensions selects the unmasked path; each produced frame comes
		// back through gifFinish.
		RegionPixelEngine.get(nativeInstance).processGif(null, 0, 0, isWallPaper, this::gifFinish);
	}

	public void processGifWithMask(long nativeInstance, byte[] dataBuffer, byte[] mask, int width, int height) {
		// Mask dimensions come from the filter rather than from the arguments.
		RegionPixelEngine.get(nativeInstance).processGif(mask, gpuFilter.getMaskWidth(),
				gpuFilter.getMaskHeight(), isWallPaper, this::gifFinish);
	}

	public long initNativeInstance(byte[] pixelInfo) {
		// The returned handle is the key for every later RegionPixelEngine.get call and must be
		// released exactly once through uninitNativeInstance.
		return RegionPixelEngine.create(pixelInfo);
	}

	public PixelLabel[] initPixelData(long nativeInstance, byte[] pixelbytes, byte[] centerbytes,
			byte[] imageData, int width, int height) throws RuntimeException {
		// An engine RuntimeException propagates to the caller; the constructors pass it on
		// unchanged.
		return RegionPixelEngine.get(nativeInstance).initPixelData(pixelbytes, centerbytes, imageData,
				width, height);
	}

	public int hitTestOfRegion(long nativeInstance, byte[] imageDataBuffer, int width, int height,
			int x, int y) {
		// The engine reports its result through setHitStatus and may trigger a redraw through
		// dynamicUpdateView; hitTest waits on the value stored by the first of these.
		return RegionPixelEngine.get(nativeInstance).hitTestOfRegion(imageDataBuffer, x, y,
				this::setHitStatus, this::dynamicUpdateView);
	}

	public int hitTestEnd(long nativeInstance, byte[] imageDataBuffer, int width, int height,
			int x, int y) {
		return RegionPixelEngine.get(nativeInstance).hitTestEnd(x, y);
	}

	public byte[] getCurrentBitmap(long nativeInstance, byte[] imageDataBuffer, int width, int height) {
		return RegionPixelEngine.get(nativeInstance).getCurrentBitmap();
	}

	public byte[] getCurrentGradBitmap(long nativeInstance, byte[] imageDataBuffer, int width,
			int height) {
		return RegionPixelEngine.get(nativeInstance).getCurrentGradBitmap(imageDataBuffer, width,
				height);
	}

	public int getLastColorOfHit(long nativeInstance) {
		return RegionPixelEngine.get(nativeInstance).getLastColorOfHit();
	}

	public String getCurrentStatus(long nativeInstance) {
		return RegionPixelEngine.get(nativeInstance).getCurrentStatus();
	}

	public void setCurrent(long nativeInstance, int current) {
		RegionPixelEngine.get(nativeInstance).setCurrent(current);
	}

	public void updateEdgeFromData(long nativeInstance, byte[] data, int width, int height) {
		RegionPixelEngine.get(nativeInstance).updateEdgeFromData(data, width, height);
	}

	public float[] getLabelCenter(long nativeInstance) {
		return RegionPixelEngine.get(nativeInstance).getLabelCenter();
	}

	public PixelNumber[] getStatusOfPixelNumber(long nativeInstance) {
		return RegionPixelEngine.get(nativeInstance).getStatusOfPixelNumber();
	}

	public void uninitNativeInstance(long nativeInstance) {
		// After this call the handle must not be passed to any engine method.
		RegionPixelEngine.release(nativeInstance);
	}

	public static final String TAG = "RegionPixel";
	public final long nativeInstance;
	/**
	 * While false, a two-finger move is ignored instead of zooming.
	 */
	public boolean bMultipleTouchEnabled = false;
	/**
	 * Read from the pool threads, so it is volatile; it is true only from the end of a constructor
	 * until releaseResource.
	 */
	public volatile boolean bAuthorized = false;
	public GPUImageView gpuImageView = null;
	/**
	 * Taken from the view's layout params by updateSizeOfView and used as the divisor that turns
	 * touch pixels into 0..1 fractions.
	 */
	public float viewWidth = 0f;
	public float viewHeight = 0f;
	/**
	 * Ratio of the fitted view size to the earlier layout width, set in adjustSizeOfGPUImageView;
	 * it scales pan deltas and zoom values.
	 */
	public float viewScale = 1f;
	public MixFilter gpuFilter = null;
	public static RegionPixelHelper regionPixelHelper = null;
	public PixelListener pixelListener = null;
	/**
	 * Stays null until adjustSizeOfGPUImageView has run, so every label update is guarded by a
	 * null check.
	 */
	public LabelController labelController = null;
	public boolean isWallPaper;


	/**
	 * If the constructor throws, the field stays null and the next call tries to construct again.
	 */
	public static RegionPixelHelper getRegionPixelHelper(byte[] centerBytes, byte[] pixelBytes,
														 byte[] pixelInfo, Bitmap bitmap, PixelListener listener, boolean isWallpaper) throws RuntimeException {
		// Locks on the interned TAG literal. Only the first call constructs; later calls return
		// the existing instance and ignore their arguments until destroyRegionPixelHelper clears
		// it.
		synchronized (TAG) {
			if (regionPixelHelper == null) {
				regionPixelHelper = new RegionPixelHelper(centerBytes, pixelBytes, pixelInfo, bitmap, listener, isWallpaper);
			}
			return regionPixelHelper;
		}
	}

	/**
	 * Shares the singleton with the unmasked overload, so whichever overload runs first decides
	 * whether the filter is a LabelMixFilter.
	 */
	public static RegionPixelHelper getRegionPixelHelper(byte[] centerBytes, byte[] pixelBytes, byte[] pixelInfo, Bitmap resource, Bitmap mask, PixelListener listener, boolean isWallpaper) throws RuntimeException {
		synchronized (TAG) {
			if (regionPixelHelper == null) {
				regionPixelHelper = new RegionPixelHelper(centerBytes, pixelBytes, pixelInfo, resource, mask, listener, isWallpaper);
			}
			return regionPixelHelper;
		}
	}

	public static void destroyRegionPixelHelper() {
		// Uses the same lock as the getters, so a release cannot interleave with a construction.
		synchronized (TAG) {
			if (regionPixelHelper != null) {
				regionPixelHelper.releaseResource();
				regionPixelHelper = null;
			}
		}
	}

	/**
	 * Holds per-gesture state across events: whether the gesture pans, whether it has moved, and
	 * the last normalized position.
	 */
	public View.OnTouchListener pixelTouchListener = new View.OnTouchListener() {
		public boolean bSingleTouch = true;
		public boolean bMove = false;
		public float positions[] = new float[2];

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Returning false before authorization leaves the event unconsumed by this listener.
			if (!bAuthorized) return false;
			int cnt = motionEvent.getPointerCount();
			int[] ids = new int[cnt];
			float[] xs = new float[cnt];
			float[] ys = new float[cnt];
			for (int i = 0; i < cnt; i++) {
				ids[i] = motionEvent.getPointerId(i);
				// For example, a touch at x=540 on a view 1080 wide becomes 0.5.
				xs[i] = motionEvent.getX(i) / viewWidth;
				ys[i] = motionEvent.getY(i) / viewHeight;
			}
			// Masking removes the pointer index bits, so pointer down and up events match
			// whichever finger caused them.
			switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					float x = xs[0];
					float y = ys[0];
					// A down that lands on the currently selected region (hitTest true) turns off
					// panning for this gesture. Later moves then go to multiTouchMoved, but only
					// when multi-touch is enabled.
					bSingleTouch = !hitTest(x, y);
					// This is reset on every down, so only a drag within this gesture turns the
					// later up into a non-tap.
					bMove = false;
					positions[0] = x;
					positions[1] = y;
					break;
				case MotionEvent.ACTION_MOVE:
					if (bSingleTouch) {
						// The delta is the previous position minus the current one: moving from
						// 0.50 to 0.45 with viewScale 2 gives +0.1.
						imageTranslation(
								(positions[0] - xs[0]) * viewScale,
								(positions[1] - ys[0]) * viewScale);
						positions[0] = xs[0];
						positions[1] = ys[0];
						bMove = true;
					} else if (bMultipleTouchEnabled) {
						multiTouchMoved(ids, xs, ys);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Only a gesture that never panned ends in a hit; a pinch leaves bMove false,
					// so its final up also reaches hitEnd.
					if (!bMove) {
						x = xs[0];
						y = ys[0];
						hitEnd(x, y);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// When a finger lifts after a pinch, the clamped factor becomes the new base
					// for the next pinch, and the next move records a fresh start.
					if (start != null) {
						scaleFactor = TouchHistory.currentFactor;
						start = null;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// From here until the next down, moves go to the pinch path instead of
					// panning.
					bSingleTouch = false;
					break;
				default:
					break;
			}
			return true;
		}
	};


	public RegionPixelHelper(byte[] centerBytes, byte[] pixelBytes, byte[] pixelInfo, Bitmap resource, PixelListener listener, boolean isWallpaper) throws RuntimeException {
		nativeInstance = initNativeInstance(pixelInfo);
		pixelListener = listener;
		gpuFilter = new MixFilter();
		byte[] imageByte = BitmapUtil.bitmapToBytes(resource);
		gpuFilter.loadImage(imageByte, resource.getWidth(), resource.getHeight());
		PixelLabel[] pixelLabels = initPixelData(nativeInstance, pixelBytes, centerBytes, gpuFilter.getImageBytes(), gpuFilter.getWidth(), gpuFilter.getHeight());
		pixelListener.onParseEnd(pixelLabels);
		bAuthorized = true;
		isWallPaper = isWallpaper;
	}

	public RegionPixelHelper(byte[] centerBytes, byte[] pixelBytes, byte[] pixelInfo, Bitmap resource, Bitmap mask, PixelListener listener, boolean isWallpaper) throws RuntimeException {
		nativeInstance = initNativeInstance(pixelInfo);
		pixelListener = listener;
		gpuFilter = new LabelMixFilter();
		byte[] imageByte = BitmapUtil.bitmapToBytes(resource);
		gpuFilter.loadImage(imageByte, resource.getWidth(), resource.getHeight());
		byte[] maskByte = BitmapUtil.bitmapToBytes(mask);
		gpuFilter.loadMask(maskByte, mask.getWidth(), mask.getHeight());
		PixelLabel[] pixelLabels = initPixelData(nativeInstance, pixelBytes, centerBytes, gpuFilter.getImageBytes(), gpuFilter.getWidth(), gpuFilter.getHeight());
		pixelListener.onParseEnd(pixelLabels);
		bAuthorized = true;
		isWallPaper = isWallpaper;
	}

	/**
	 * -2 means no result yet; any other value written by setHitStatus releases the wait in
	 * hitTest.
	 */
	public volatile int hitStatus = -2;
	public ExecutorService executorService = null;
	/**
	 * Lets only one hit test run at a time; it is cleared on the pool thread when the task
	 * finishes.
	 */
	public volatile boolean hasProcess = false;

	/**
	 * Maps the normalized touch through toScreenPoint to image pixels (ratio 0.25 on a 1024-wide
	 * image gives 256) and runs the engine on the pool. The calling touch thread sleeps in 1 ms
	 * steps until the status arrives, then returns true only when the hit region equals the
	 * filter's current selection. If a test is already in progress, it returns false at once.
	 */
	private boolean hitTest(float x, float y) {
		if (bAuthorized && !hasProcess) {
			hasProcess = true;
			hitStatus = -2;
			final float[] ratios = gpuFilter.toScreenPoint(x, y);
			final int width = gpuFilter.getWidth();
			final int height = gpuFilter.getHeight();
			final int hx = (int) (width * ratios[0]);
			final int hy = (int) (height * ratios[1]);
			if (executorService == null) {
				executorService = Executors.newCachedThreadPool();
			}
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					int status = hitTestOfRegion(nativeInstance, gpuFilter.getImageBytes(), width, height, hx, hy);
					boolean hasChanged;
					// A status of zero or below never matches, and a positive status matches only
					// when it equals the current selection.
					if (status <= 0) {
						hasChanged = false;
					} else {
						if (status != gpuFilter.getCurrent()) {
							hasChanged = false;
						} else {
							hasChanged = true;
						}
					}
					if (hasChanged && labelController != null) {
						// The label is given the color the engine recorded for this hit.
						labelController.hitLabel(status, getLastColorOfHit(nativeInstance));
					}
					// The listener is called on the pool thread, not the UI thread.
					pixelListener.onTouchEnd(hasChanged, status);
					hasProcess = false;
				}
			});
			// An interrupt is only printed; the loop keeps waiting.
			while (hitStatus == -2) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Repeats the worker's match test on the caller's side to produce the return value.
			if (hitStatus <= 0) {
				return false;
			}
			if (hitStatus == gpuFilter.getCurrent()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Engine callback; it can run on the pool thread while hitTest is polling.
	 */
	public void setHitStatus(int status) {
		hitStatus = status;
	}

	/**
	 * Runs synchronously on the touch thread and reports onTouchNoSelected when the final status
	 * differs from the current selection.
	 */
	private void hitEnd(float x, float y) {
		if (!bAuthorized) return;
		float ratios[] = gpuFilter.toScreenPoint(x, y);
		int width = gpuFilter.getWidth();
		int height = gpuFilter.getHeight();
		int hx = (int) (width * ratios[0]);
		int hy = (int) (height * ratios[1]);
		int status = hitTestEnd(nativeInstance, gpuFilter.getImageBytes(), width, height, hx, hy);
		if (status != gpuFilter.getCurrent()) {
			pixelListener.onTouchNoSelected(status);
		}
	}

	public long lastUpdateTime;

	/**
	 * Skips all work when tryTranslate returns false. Label updates and renders are limited to one
	 * per 30 ms, although every accepted translation is still passed to the filter.
	 */
	private void imageTranslation(float deltax, float deltay) {
		if (!bAuthorized) return;
		if (gpuFilter.tryTranslate(deltax, deltay)) {
			if (System.currentTimeMillis() - lastUpdateTime < 30) return;
			lastUpdateTime = System.currentTimeMillis();
			if (labelController != null) {
				labelController.modifyLabel();
			}
			gpuImageView.requestRender();
		}
	}

	private void releaseResource() {
		// Cleared first so that touch, render and animation paths bail out, and the executor's
		// repaint, gif and hit-test tasks have ended before the filter and view are nulled. The
		// native instance is freed last, after nothing here can reach it.
		bAuthorized = false;
		if (executorService != null) {
			executorService.shutdownNow();
			try {
				// shutdownNow interrupts pool threads and drops queued tasks; the wait has no
				// practical limit, so this blocks until running engine calls return.
				executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		pixelListener = null;
		if (gpuFilter != null) {
			gpuFilter.clearBuffers();
			gpuFilter = null;
		}
		if (gpuImageView != null) {
			gpuImageView.setOnTouchListener(null);
			gpuImageView.getGPUImage().deleteImage();
			gpuImageView = null;
		}
		uninitNativeInstance(nativeInstance);
	}

	/**
	 * Called by the engine during a repaint and after hit tests; it reinstalls gpuFilter if the
	 * view holds another filter, uploads the filter's image bytes and requests a frame. Nothing is
	 * drawn once a stop has been requested.
	 */
	private void updateRender(GPUImageView gpuImageView) {
		if (!bAuthorized || stopAnimation) return;
		GPUImageFilter oldFilter = gpuImageView.getFilter();
		if (oldFilter != gpuFilter) {
			gpuImageView.setFilter(gpuFilter);
		}
		gpuFilter.uploadImage();
		gpuImageView.requestRender();
	}

	/**
	 * Base pinch factor that a pinch multiplies; a smaller value means a closer zoom, and 1 shows
	 * the whole image.
	 */
	public float scaleFactor = 1.0f;

	/**
	 * 双指缩放, 以两根手指的中心点为中心.
	 */
	public TouchHistory start = null;

	/**
	 * The first valid two-finger move records the start. Later moves set factor = scaleFactor *
	 * startDistance / currentDistance, so spreading fingers from 0.2 to 0.4 apart with base 1
	 * gives 0.5. The result is stored in the static TouchHistory.currentFactor, which the
	 * pointer-up handler reads.
	 */
	public void multiTouchMoved(int ids[], float xs[], float ys[]) {
		if (!bAuthorized) return;
		if (start == null) {
			start = new TouchHistory(ids, xs, ys);
			if (!start.valid) {
				start = null;
			}
		} else {
			TouchHistory history = new TouchHistory(ids, xs, ys);
			if (history.valid) {
				TouchHistory.currentFactor = scaleFactor * start.currentDistance / history.currentDistance;
				// zoomMax (1/24) is the lower clamp and zoomMin (1) the upper.
				if (TouchHistory.currentFactor < zoomMax) {
					TouchHistory.currentFactor = zoomMax;
				} else if (TouchHistory.currentFactor > zoomMin) {
					TouchHistory.currentFactor = zoomMin;
				}
				// The filter gets the factor scaled by viewScale and anchored on the centre
				// recorded at the pinch start.
				gpuFilter.adjustOffset(TouchHistory.currentFactor * viewScale, start.centerXY);
				gpuImageView.requestRender();
				if (labelController != null) {
					// Maps the factor onto 0..1 for labels: a factor of 1 gives 1, and 1/24 gives
					// 0.
					LabelTextView.setLevelFactor((TouchHistory.currentFactor - zoomMax) / (zoomMin - zoomMax));
					labelController.modifyLabel();
				}
			}
		}
	}

	/**
	 * Copies the layout param size, not the measured size, into the divisors used for touch
	 * normalization.
	 */
	private void updateSizeOfView() {
		if (!bAuthorized) return;
		if (gpuImageView == null) return;
		ViewGroup.LayoutParams layout = gpuImageView.getLayoutParams();
		viewWidth = layout.width;
		viewHeight = layout.height;
	}

	/**
	 * Engine callback for each gif frame, drawn at 1080x1920 for wallpapers or 1024x1024
	 * otherwise. With total 0, one frame is added without a watermark. Otherwise the watermark
	 * drawable is decoded, applied when isSetWaterMark is set, and the frame is added twice with
	 * different second arguments.
	 */
	private void gifFinish(byte[] bytes, int total) {
		if (!bAuthorized) return;
		if (total == 0) {
			Bitmap srcbitmap = null;
			if (isWallPaper) {
				srcbitmap = BitmapUtil.byteToWhiteBitmap(bytes, 1080, 1920, false, null);
			} else {
				srcbitmap = BitmapUtil.byteToWhiteBitmap(bytes, 1024, 1024, false, null);
			}
			gifMaker.addFrame(srcbitmap, 0);
		} else {
			Bitmap srcbitmap = BitmapFactory.decodeResource(gpuImageView.getResources(), R.drawable.color_watermark);
			Bitmap destBitmap = null;
			if (isWallPaper) {
				destBitmap = BitmapUtil.byteToWhiteBitmap(bytes, 1080, 1920, isSetWaterMark, srcbitmap);
			} else {
				destBitmap = BitmapUtil.byteToWhiteBitmap(bytes, 1024, 1024, isSetWaterMark, srcbitmap);
			}
			gifMaker.addFrame(destBitmap, -1);
			gifMaker.addFrame(destBitmap, 1);
		}
	}

	public Runnable rePaintTask;
	/**
	 * Prevents overlapping repaints; it is set by viewRePaint and cleared only inside the task.
	 */
	public volatile boolean isRunning;

	public void viewRePaint(GPUImageView gpuImageView, RePaintFinishListener listener) {
		// A call made while a repaint is running is dropped, and its listener is never called.
		if (isRunning) return;
		isRunning = true;
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		if (rePaintTask == null) {
			// The runnable is built once and captures the view and listener of the first
			// viewRePaint call. Later calls reuse them and ignore their own arguments.
			rePaintTask = new Runnable() {
				@Override
				public void run() {
					// A pending stop request is consumed here: it cancels this run and resets
					// itself, so the next viewRePaint runs normally.
					if (!bAuthorized || stopAnimation) {
						stopAnimation = false;
						isRunning = false;
						return;
					}
					int tmpCurrent = gpuFilter.getCurrent();
					// Current selection is forced to 0 while rePaint runs and restored afterwards.
					// The null check covers a release that happens during rePaint.
					gpuFilter.setCurrent(0);
					// Blocks this pool thread until the engine returns; meanwhile the engine polls
					// the stop supplier and calls updateRender.
					rePaint(nativeInstance, gpuFilter.getImageBytes(), gpuFilter.getWidth(), gpuFilter.getHeight(), gpuImageView);
					if (gpuFilter == null) return;
					gpuFilter.setCurrent(tmpCurrent);
					stopAnimation = false;
					isRunning = false;
					if (listener != null) {
						// The listener runs on the pool thread.
						listener.finished();
					}
				}
			};
		}
		executorService.execute(rePaintTask);
	}

	/**
	 * Keeps the filter's and the engine's selection in step; hit tests compare against the
	 * filter's value.
	 */
	public void updateCurrentSelected(int position) {
		if (!bAuthorized) return;
		gpuFilter.setCurrent(position);
		setCurrent(nativeInstance, position);
		if (gpuImageView != null) {
			gpuImageView.requestRender();
		}
	}

	public Runnable gifTask;
	public GifMaker gifMaker = null;

	/**
	 * The GifMaker is created once, so later calls keep the first call's path and listener. Its
	 * size is half the frame size used in gifFinish (540x960 or 512x512).
	 */
	public void createGif(String savePath, GifMaker.OnGifMakerListener listener) {
		if (gifMaker == null) {
			if (isWallPaper) {
				gifMaker = new GifMaker(savePath, listener, 540, 960);
			} else {
				gifMaker = new GifMaker(savePath, listener, 512, 512);
			}
		}
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		if (gifTask == null) {
			gifTask = new Runnable() {
				@Override
				public void run() {
					// A LabelMixFilter exists only when the helper was built with a mask, so the
					// masked path is chosen here.
					if (gpuFilter instanceof LabelMixFilter) {
						processGifWithMask(nativeInstance, gpuFilter.getImageBytes().clone(), gpuFilter.getMaskBytes().clone(), gpuFilter.getWidth(), gpuFilter.getHeight());
					}else {
						processGif(nativeInstance, gpuFilter.getImageBytes().clone(), gpuFilter.getWidth(), gpuFilter.getHeight());
					}

				}
			};
		}
		executorService.execute(gifTask);
	}

	/**
	 * Static, so the watermark choice is shared across instances and survives
	 * destroyRegionPixelHelper.
	 */
	public static volatile boolean isSetWaterMark = true;

	/**
	 * Writes the static field, so the choice applies to later helpers as well.
	 */
	public void setIsSetWaterMark(boolean isSetWaterMark) {
		RegionPixelHelper.isSetWaterMark = isSetWaterMark;
	}

	/**
	 * Clamp bounds for the pinch factor, lower and upper respectively, despite the names.
	 */
	public final static float zoomMax = 1f / 24f;
	public final static float zoomMin = 1f;
	public final static float half = 1f / 2f;

	/**
	 * Only the first view is accepted. Its size is read before the touch listener and filter are
	 * attached, so the normalization divisors exist before any event arrives.
	 */
	public void setGpuImageView(GPUImageView gpuImageView) {
		if (!bAuthorized) return;
		if (this.gpuImageView != null) {
			return;
		}
		this.gpuImageView = gpuImageView;
		updateSizeOfView();
		this.gpuImageView.setOnTouchListener(pixelTouchListener);
		this.gpuImageView.setFilter(gpuFilter);
	}

	/**
	 * Engine callback target that redraws the attached view.
	 */
	public void dynamicUpdateView() {
		updateRender(gpuImageView);
	}

	/**
	 * 开启动画
	 */
	public void startRestoreAnimation(final Runnable runnable) {
		if (!bAuthorized) return;
		if (labelController != null) {
			LabelTextView.setLevelFactor(1f);
			labelController.modifyLabel();
		}
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(800);
		// Targets are fixed when the animation starts; for example, baseOffset 0, scaleValues 0.5
		// and baseScale 1 give a target of 0.25.
		final float targetx = gpuFilter.baseOffset[0] - (gpuFilter.scaleValues[0] - gpuFilter.baseScale) / 2;
		final float targety = gpuFilter.baseOffset[1] - (gpuFilter.scaleValues[1] - gpuFilter.baseScale) / 2;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Exceptions are printed rather than thrown, so a release during the animation,
				// which nulls the filter and view, does not crash the UI thread.
				try {
					float value = (Float) animation.getAnimatedValue();
					// Interpolates from the filter's live offset at each frame, reaching the
					// target when the value falls to 0.
					float tmpx = targetx + (gpuFilter.offset[0] - targetx) * (value);
					float tmpy = targety + (gpuFilter.offset[1] - targety) * (value);
					gpuFilter.setMoveOffset(tmpx, tmpy);
					gpuImageView.requestRender();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				try {
					// Snaps exactly to the target before the zoom phase, in case the last update
					// frame stopped short.
					gpuFilter.setOffsetDirect(targetx, targety);
					ValueAnimator animatorZoom = ValueAnimator.ofFloat(1f, 0f);
					// No interpolator is set here, so the ValueAnimator default easing applies,
					// unlike the linear first phase.
					animatorZoom.setDuration(800);
					animatorZoom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							try {
								float value = (Float) animation.getAnimatedValue();
								// Writes scaleFactor on every frame, so a pinch that starts
								// afterwards begins from the restored zoom.
								scaleFactor = gpuFilter.baseScale + (gpuFilter.scaleValues[0] - gpuFilter.baseScale) * (value);
								gpuFilter.setZoom(scaleFactor);
								gpuImageView.requestRender();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					animatorZoom.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {

						}

						@Override
						public void onAnimationEnd(Animator animator) {
							try {
								// Runs on the animation thread once the zoom phase ends; a
								// NullPointerException from it is swallowed.
								if (runnable != null) {
									runnable.run();
								}
							} catch (NullPointerException e) {
							}
						}

						@Override
						public void onAnimationCancel(Animator animator) {

						}

						@Override
						public void onAnimationRepeat(Animator animator) {

						}
					});
					animatorZoom.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

		});
		animator.start();

	}

	/**
	 * Sets the pinch base directly, so the next pinch scales from af.
	 */
	public void scale(float af, float[] cf) {
		scaleFactor = af;
		gpuFilter.adjustOffset(af, cf);
		gpuImageView.requestRender();
		if (labelController != null) {
			LabelTextView.setLevelFactor((af - zoomMax) / (zoomMin - zoomMax));
			labelController.modifyLabel();
		}
	}

	/**
	 * Resets the view immediately, with no animation.
	 */
	public void restore() {
		if (!bAuthorized) return;
		scaleFactor = 1f;
		gpuFilter.resetView();
		gpuImageView.requestRender();
		if (labelController != null) {
			LabelTextView.setLevelFactor(1f);
			labelController.modifyLabel();
		}
	}

	/**
	 * Returns 0 once the filter has been released.
	 */
	public float getCurrentFactor() {
		if (gpuFilter != null) {
			return gpuFilter.zoomLevel;
		}
		return 0f;
	}

	/**
	 * The stop flag is consumed by the repaint task, which clears it when it finishes or is
	 * cancelled.
	 */
	public void stopAnimation() {
		stopAnimation = true;
	}


	public volatile boolean stopAnimation = false;


	/**
	 * Posted to the UI thread, it resizes the view to fixed dp sizes and resets zoom and offset. A
	 * NullPointerException, for example after a release, is swallowed.
	 */
	public void shareViewCreate() {
		if (!bAuthorized) return;
		gpuImageView.post(new Runnable() {
			@Override
			public void run() {
				try {
					ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) gpuImageView.getLayoutParams();
					if (isWallPaper) {
						layout.width = dip2px(gpuImageView.getContext(), 187f);
						layout.height = dip2px(gpuImageView.getContext(), 332);
						layout.topMargin = dip2px(gpuImageView.getContext(), 56);
					} else {
						layout.width = dip2px(gpuImageView.getContext(), 268);
						layout.height = dip2px(gpuImageView.getContext(), 268);
						layout.topMargin = dip2px(gpuImageView.getContext(), 72);
					}
					scaleFactor = 1f;
					gpuFilter.setZoomAndOffset(1f, 0f, 0f);
					gpuImageView.setLayoutParams(layout);
					if (labelController != null) {
						LabelTextView.setLevelFactor(1f);
						labelController.modifyLabel();
					}
				} catch (NullPointerException e) {

				}
			}
		});
	}

	/**
	 * The cast requires the view to sit in a FrameLayout; only a NullPointerException is caught.
	 */
	public void shareViewCreate2(final int[] size) {
		if (!bAuthorized) return;
		gpuImageView.post(new Runnable() {
			@Override
			public void run() {
				try {
					FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
					layout.width = size[0];
					layout.height = size[1];
					layout.topMargin = gpuImageView.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
					layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					scaleFactor = 1f;
					gpuFilter.setZoomAndOffset(1f, 0f, 0f);
					gpuImageView.setLayoutParams(layout);
					if (labelController != null) {
						LabelTextView.setLevelFactor(1f);
						labelController.modifyLabel();
					}
				} catch (NullPointerException e) {

				}
			}
		});
	}


	private int dip2px(Context context, float dpValue) {
		final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 187 dp at density 2.625 gives 490.875 + 0.5, which
		// truncates to 491.
		return (int) (dpValue * scale + 0.5f);
	}

	public boolean getAnimationStatus() {
		// Reports a pending stop request, not whether an animation is running.
		return stopAnimation;
	}

	/**
	 * With a mask, the engine builds a gradient bitmap over the mask bytes at mask size; otherwise
	 * it returns the current bitmap at image size. Returns null before authorization or after
	 * release.
	 */
	public Bitmap getCurrentBitmap() {
		if (!bAuthorized) return null;
		if (gpuFilter instanceof LabelMixFilter) {
			int currentWidth = gpuFilter.getMaskWidth();
			int currentheight = gpuFilter.getMaskHeight();
			byte[] bytes = getCurrentGradBitmap(nativeInstance, gpuFilter.getMaskBytes(), currentWidth, currentheight);
			return BitmapUtil.byteToBitmap(bytes, currentWidth, currentheight);
		} else {
			int currentWidth = gpuFilter.getWidth();
			int currentheight = gpuFilter.getHeight();
			byte[] bytes = getCurrentBitmap(nativeInstance, gpuFilter.getImageBytes(), currentWidth, currentheight);
			return BitmapUtil.byteToBitmap(bytes, currentWidth, currentheight);
		}

	}


	public String getCurrentStatus() {
		return getCurrentStatus(nativeInstance);
	}

	public void adjustSizeOfGPUImageView(final FrameLayout parent) {
		if (!bAuthorized) return;
		if (gpuImageView == null) return;
		// Posted with a 1 ms delay so the parent has been measured by the time it runs.
		gpuImageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int pWidth, pHeight;
				pWidth = parent.getMeasuredWidth();
				pHeight = parent.getMeasuredHeight();
				// The square side is the larger parent dimension: a 1080x1500 parent gives 1500,
				// and a wallpaper view becomes 1500 x 2666.
				int validSize = Math.max(pWidth, pHeight);
				ViewGroup.LayoutParams layout = gpuImageView.getLayoutParams();
				layout.width = validSize;
				if (isWallPaper) {
					layout.height = validSize * 16 / 9;
				} else {
					layout.height = validSize;
				}
				gpuImageView.setLayoutParams(layout);
				if (isWallPaper) {
					// Edge buffers are allocated at fixed sizes, filled by the engine, then
					// uploaded to the GPU.
					byte[] data = gpuFilter.allocateEdge(1900, 3379);
					updateEdgeFromData(nativeInstance, data, 1900, 3379);
				} else {
					byte[] data = gpuFilter.allocateEdge(3379, 3379);
					updateEdgeFromData(nativeInstance, data, 3379, 3379);
				}
				gpuFilter.uploadEdge();
				// viewWidth still holds the value from before updateSizeOfView below, so viewScale
				// and scale compare the new size with the previous layout width.
				viewScale = 1f * validSize / viewWidth;
				scaleFactor = 1f;
				// Centres the enlarged image: viewScale 1.5 gives an offset of -0.25; wallpapers
				// keep a vertical offset of 0.
				float dx = 0.5f * (1f - viewScale);
				float dy;
				if (isWallPaper) {
					dy = 0f;
				} else {
					dy = dx;
				}
				gpuFilter.setZoomAndOffset(viewScale, dx, dy);
				float relation = 1024f;
				if (isWallPaper) {
					relation = 1080f;
				}
				float scale = viewWidth / relation;
				updateSizeOfView();
				final int pLocation[] = new int[2];
				parent.getLocationOnScreen(pLocation);
				final Rect pRect = new Rect();
				pRect.set(pLocation[0], pLocation[1], pLocation[0] + pWidth, pLocation[1] + pHeight);
				// Posted again so the labels are built after the new layout params apply; the null
				// check covers a release in between.
				parent.post(new Runnable() {
					@Override
					public void run() {
						if (gpuImageView != null) {
							labelController = new LabelController(getStatusOfPixelNumber(nativeInstance), gpuImageView, viewWidth, viewHeight, pRect, scale);
							labelController.modifyLabel();
							ViewLoadFinishListener.getInstance().notifyFinish();
						}
					}
				});
			}
		}, 1);
	}

	/**
	 * Called on the pool thread after a repaint finishes normally, but not when it is cancelled.
	 */
	public interface RePaintFinishListener {
		void finished();
	}

	/**
	 * Zooms to a factor of 1/16 around the selected label's centre. For x, the target is centre
	 * minus half the visible width: a centre of 0.4 with viewScale 1 gives 0.36875. For
	 * wallpapers, the vertical term uses 9/32, which is half of 9/16. Labels are set to level 0,
	 * the closest level.
	 */
	public void centerOfSelectedLabel() {
		try {
			if (!bAuthorized) return;
			float[] centers = getLabelCenter(nativeInstance);
			if (centers == null) return;
			scaleFactor = 0.0625f;
			float targetX = centers[0] - 0.5f * viewScale * 0.0625f;
			float targetY;
			if (isWallPaper) {
				targetY = centers[1] - (9f / 32f) * viewScale * 0.0625f;
			} else {
				targetY = centers[1] - 0.5f * viewScale * 0.0625f;
			}
			gpuFilter.setZoomAndOffset(viewScale * scaleFactor, targetX, targetY);
			gpuImageView.requestRender();
			float scale = viewScale * scaleFactor;
			float[] offsetCenter = {0.5f, 0.5f};
			// Applies the same scale around the view centre after setting the offset, then renders
			// again.
			gpuFilter.adjustOffset(scale, offsetCenter);
			gpuImageView.requestRender();
			if (labelController != null) {
				LabelTextView.setLevelFactor(0f);
				labelController.modifyLabel();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}


}
