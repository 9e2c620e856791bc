/*
 * Simulated loading indicator. progressTicker advances progressValue by random steps and calls
 * scheduleNextTick, which pushes the value to the bar and reposts the ticker on the main-thread
 * handler, so the loop runs until its callbacks are removed. finishLoading, reset and detaching
 * each remove pending ticks. finishLoading also sets the bar to 100 and hides the view half a
 * second later.
 */
package com.example.paint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.MainThread;

import com.example.paint.R;

import java.util.Random;

/**
 * 图片加载中控件<br>
 * 以随机步长模拟进度前进，最多前进到93<br>
 * 完成加载时进度设为100，并在500毫秒后隐藏控件<br>
 */
public class PaintLoading extends ConstraintLayout {

	public ProgressBar progressBar;

	public Random random = new Random();
	public int progressValue = 0;

	public PaintLoading(Context context) {
		super(context);
	}

	public void finishLoading() {
		// 完成加载
		MainThread.getHandler().removeCallbacks(progressTicker);
		setProgress(100);
		MainThread.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
			}
		}, 500);
	}

	public void scheduleNextTick() {
		// 安排下一次执行
		setProgress(progressValue);
		// The delay is 200 to 699 ms, since nextInt(500) returns 0 to 499. Calling this method is
		// what starts the loop.
		MainThread.getHandler().postDelayed(progressTicker, random.nextInt(500) + 200);
	}

	public void reset() {
		// 重置控件
		MainThread.getHandler().removeCallbacks(progressTicker);
		// Only the stored value is zeroed. The bar keeps its old progress until the next tick
		// pushes the new value.
		progressValue = 0;
	}

	public Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			// 随机推进进度，超过30之后推进变慢
			if (progressValue < 30) {
				// Steps are 0 to 4. Example: from 28 a step of 4 gives 32. From then on, a step is
				// added only when nextBoolean is true, so progress grows about half as fast. A
				// value of 91 plus 4 is clamped to 93.
				progressValue += random.nextInt(5);
			} else {
				if (random.nextBoolean()) {
					progressValue += random.nextInt(5);
				}
			}
			if (progressValue >= 93) progressValue = 93;

			// 安排下一次执行
			scheduleNextTick();
		}
	};

	// 有可能在未执行完成时从父控件中移出
	// 这时需要将未执行的任务全部抛弃
	@Override
	public void onDetachedFromWindow() {
		MainThread.getHandler().removeCallbacks(progressTicker);
		super.onDetachedFromWindow();
	}

	public void setProgress(int progress) {
		if (null != progressBar) {
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		progressBar = findViewById(R.id.progressBar);
	}

	public PaintLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaintLoading(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
