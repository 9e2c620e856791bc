/*
 * Daily header that shows either a floating animation area or a message box, depending on whether
 * the animation area was already clicked today. bind loads the entry's image into both the cover
 * and the banner, fills the day and month labels, and compares today's date with the one stored
 * under a preference key. Clicking the animation area stores today's date and starts a chain:
 * letter frame animations, a short lift of the cover, then a move and scale of the cover onto the
 * banner, whose end shows the message box. animFloat is the shared state that the click cancels
 * and startFloating replaces.
 */
package com.example.paint.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.common.util.AnimUtils;
import app.util.CalendarUtils;
import app.util.DensityUtil;
import app.util.MainThread;
import app.util.PrefUtil;
import app.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 每日头条控件<br>
 * 当天未点击过时显示浮动的动画区域，点击后播放动画并记录日期<br>
 * 动画完成或当天已点击过时显示信息框<br>
 */
public class DailyHeader extends FrameLayout {
	// top animation layout
	public FrameLayout layoutAnim;
	/**
	 * Found in onFinishInflate. Only letter2 and letter4 get frame animations started, and all
	 * five are hidden once the cover lift ends.
	 */
	public ImageView letter1, letter2, letter3, letter4, letter5;
	public ImageView heart1, heart2;

	// message layout
	public LinearLayout layoutMsg;
	public ImageView cover, imgBanner;

	/**
	 * Set in onMeasure. Width comes from the parent's spec and height is fixed at 150 dp.
	 */
	public int width = 0;
	public int height = 0;

	/**
	 * Cleared on detach, so after reattaching, setCallback must be called again before the open
	 * button reports clicks.
	 */
	public OnEntryClickListener listener = null;

	public interface OnEntryClickListener {
		void onEntryClick(Entry entry);
	}

	/**
	 * Holds the current repeating float animation so that both the click handler and startFloating
	 * can cancel it.
	 */
	public ObjectAnimator animFloat = null;

	public DailyHeader(Context context) {
		super(context);
	}

	@Override
	public void onDetachedFromWindow() {
		listener = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// 获取视图引用
		letter1 = findViewById(R.id.letter1);
		letter2 = findViewById(R.id.letter2);
		letter3 = findViewById(R.id.letter3);
		letter4 = findViewById(R.id.letter4);
		letter5 = findViewById(R.id.letter5);
		heart1 = findViewById(R.id.heart1);
		heart2 = findViewById(R.id.heart2);
		cover = findViewById(R.id.cover);
		imgBanner = findViewById(R.id.banner);
		layoutMsg = findViewById(R.id.layoutMsg);
		layoutAnim = findViewById(R.id.layoutAnim);
		// The click cancels the float so its motion stops before the letter sequence. It then
		// records today's date, so later binds on the same day go straight to the message state.
		layoutAnim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != animFloat) {
					animFloat.cancel();
				}
				// This format must match the string built in bind, because the check there is
				// exact string equality.
				PrefUtil.put(getContext(), "_daily_header_", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
				playLetterAnimation();
			}
		});
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the size part of the width spec is used, whatever its mode. super.onMeasure has
		// already measured the children with the original specs.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = DensityUtil.dpToPx(getContext(), 150);
		setMeasuredDimension(width, height);
	}

	// 设置打开条目的回调
	public void setCallback(OnEntryClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示动画状态<br>
	 * 隐藏信息框并开始浮动动画<br>
	 */
	public final void showAnimState() {
		// Null checks cover calls made before onFinishInflate has found the views.
		if (null != layoutMsg) {
			layoutMsg.setVisibility(INVISIBLE);
		}
		if (null != layoutAnim) {
			layoutAnim.setVisibility(VISIBLE);
		}
		if (null != imgBanner) {
			imgBanner.setVisibility(INVISIBLE);
		}
		startFloating();
	}

	/**
	 * 隐藏动画状态<br>
	 * 显示最终的信息框<br>
	 */
	public final void showMessageState() {
		try {
			if (null != layoutMsg) {
				layoutMsg.setVisibility(VISIBLE);
			}
			if (null != layoutAnim) {
				layoutAnim.setVisibility(INVISIBLE);
			}
			if (null != imgBanner) {
				imgBanner.setVisibility(VISIBLE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启字母的帧动画<br>
	 * 延时400毫秒之后切换字母的显示<br>
	 * 再延时200毫秒之后开始图片的移动动画<br>
	 */
	public final void playLetterAnimation() {
		((AnimationDrawable) letter4.getDrawable()).start();
		// letter4's drawable must be an AnimationDrawable for this cast. After 400 ms on the
		// main-thread handler, letter2 replaces letter4 and starts its own frames. 200 ms after
		// that the cover starts moving, so the cover moves about 600 ms after the click.
		MainThread.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				letter2.setVisibility(VISIBLE);
				letter4.setVisibility(INVISIBLE);
				((AnimationDrawable) letter2.getDrawable()).start();
				MainThread.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animateCoverOut();
					}
				}, 200);
			}
		}, 400);
	}

	/**
	 * 开启图片的平移动画<br>
	 * 完成之后隐藏字母和爱心，并开始图片变大的动画<br>
	 */
	public final void animateCoverOut() {
		// Moves the cover 10 dp right and 36 dp up together over one second.
		ObjectAnimator animTranslateX = ObjectAnimator.ofFloat(cover, View.TRANSLATION_X, 0, DensityUtil.dpToPx(getContext(), 10));
		ObjectAnimator animTranslateY = ObjectAnimator.ofFloat(cover, View.TRANSLATION_Y, 0, DensityUtil.dpToPx(getContext(), 36) * -1);

		AnimatorSet setTranslate = new AnimatorSet();
		setTranslate.play(animTranslateX).with(animTranslateY);
		setTranslate.setDuration(1000L);
		// The letters and hearts are hidden, and the banner move started, only after the lift
		// ends. A NullPointerException from a missing view is caught and printed, which ends the
		// chain before the message state.
		setTranslate.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				try {
					hideView(letter1);
					hideView(letter2);
					hideView(letter3);
					hideView(letter4);
					hideView(letter5);
					hideView(heart1);
					hideView(heart2);
					animateCoverToBanner();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});

		setTranslate.start();
	}

	/**
	 * 图片移动到横幅的位置并变大<br>
	 * 完成之后显示信息框<br>
	 */
	public final void animateCoverToBanner() throws NullPointerException {
		// Window coordinates of both views give the distance to travel. Example: banner at x 40,
		// cover at x 100, banner width 200 px, and 18 dp taken as 36 px give 40 - 100 + 100 - 36 =
		// 4 px of X translation. Y is just the difference between the top edges.
		int[] imgBannerXY = new int[2];
		imgBanner.getLocationInWindow(imgBannerXY);
		int[] coverXY = new int[2];
		cover.getLocationInWindow(coverXY);

		ObjectAnimator animTranslateX = ObjectAnimator.ofFloat(cover, View.TRANSLATION_X, 0, imgBannerXY[0] - coverXY[0] + imgBanner.getMeasuredWidth() / 2 - DensityUtil.dpToPx(getContext(), 18));
		ObjectAnimator animTranslateY = ObjectAnimator.ofFloat(cover, View.TRANSLATION_Y, 0, imgBannerXY[1] - coverXY[1]);
		// The scale differs per axis (2.8 by 2.68) while the rotation unwinds from 18 degrees to
		// 0. All five animations run together for one second.
		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(cover, View.SCALE_X, 1.0F, 2.8F);
		ObjectAnimator animScaleY = ObjectAnimator.ofFloat(cover, View.SCALE_Y, 1.0f, 2.68F);
		ObjectAnimator animRotation = ObjectAnimator.ofFloat(cover, View.ROTATION, 18, 0);

		AnimatorSet setTransform = new AnimatorSet();
		setTransform.play(animTranslateX).with(animTranslateY).with(animScaleX).with(animScaleY).with(animRotation);

		setTransform.setDuration(1000L);
		// showMessageState at the end makes the banner and message box visible and hides the
		// animation area.
		setTransform.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				showMessageState();
			}
		});
		setTransform.start();
	}

	/**
	 * 绑定数据
	 */
	public void bind(final Entry entry) {
		// A null entry leaves the images, labels, click handler and display state unchanged.
		if (null == entry) return;

		// Loads display unless it is empty, otherwise line. The loaded drawable, with 16 dp
		// rounded corners, goes into both cover and banner, so the cover lands on an identical
		// picture.
		Glide.with(cover)
		            .load(StringUtils.isEmpty(entry.display) ? entry.line : entry.display)// 加载图片
		            .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(getContext(), 16))))
		            .into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable s, Transition<? super Drawable> transition) {
						if (null != s) {
							// 在这里设置显示图片
							cover.setImageDrawable(s);
							imgBanner.setImageDrawable(s);
						}
					}

					@Override
					public void onLoadCleared(Drawable drawable) {

					}
				});

		// 设置日前
		TextView txtDate = findViewById(R.id.date);
		// Day of month comes from the current time, not from the entry.
		txtDate.setText("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// 设置月份
		TextView txtMonth = findViewById(R.id.month);
		String monthText;
		// Calendar.MONTH is zero-based. The Chinese branch therefore adds 1 (March gives 3
		// followed by the month character), while the other branch passes the zero-based index to
		// CalendarUtils.monthName and formats the result into the month string resource.
		if (Locale.getDefault().getLanguage().toLowerCase().startsWith("zh")) {
			monthText = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";
		} else {
			monthText = String.format(getContext().getString(R.string.month), CalendarUtils.monthName(Calendar.getInstance().get(Calendar.MONTH)));
		}
		txtMonth.setText(monthText);

		// open item click
		findViewById(R.id.open).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onEntryClick(entry);
				}
			}
		});

		// 当天已点击过则直接显示信息框，否则显示动画状态
		String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		String sharedTimeStr = PrefUtil.get(getContext(), "_daily_header_", null);
		if (null == sharedTimeStr) {
			showAnimState();
		} else {
			if (sharedTimeStr.equals(timeStr)) {
				showMessageState();
			} else {
				showAnimState();
			}
		}
	}

	public DailyHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DailyHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Null views are skipped.
	 */
	public final void hideView(View view) throws NullPointerException {
		if (null != view) {
			view.setVisibility(INVISIBLE);
		}
	}

	/**
	 * 开始动画浮动动画<br>
	 */
	public final void startFloating() {
		// Repeats indefinitely, and only the animation-area click cancels it; a new start cancels
		// the one before.
		if (animFloat != null) {
			// Without this cancel, a repeated bind would leave the earlier infinite animator
			// running alongside the new one.
			animFloat.cancel();
		}
		animFloat = AnimUtils.createFloatAnimator(layoutAnim, 2500, DensityUtil.dpToPx(getContext(), 6));
		animFloat.setRepeatCount(ObjectAnimator.INFINITE);
		animFloat.start();
	}
}
