package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the youth Banner library (com.youth.banner), a small replacement written for this
 * app: a ViewPager that shows the images one at a time through the given ImageLoader, turns to the
 * next one every delay while auto play is on, shows a dot per image under the pages and reports a
 * tap with the 1-based position of the image.
 */
public class Banner extends FrameLayout {

	/** setBannerStyle: no indicator. */
	public static final int NOT_INDICATOR = 0;
	/** setIndicatorGravity values: left, centre, right. */
	public static final int LEFT = 5;
	public static final int RIGHT = 7;

	private final ViewPager pager;
	private final LinearLayout indicator;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<Object> images = new ArrayList<Object>();
	private ImageLoader imageLoader;
	private OnBannerClickListener bannerClickListener;
	private int delayTime = 2000;
	private boolean autoPlay = true;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int count = images.size();
			if (autoPlay && count > 1) {
				// Posted first: a page change that settles at once reposts through startAutoPlay,
				// which removes this post, so only one turn is ever waiting.
				handler.postDelayed(this, delayTime);
				int next = (pager.getCurrentItem() + 1) % count;
				pager.setCurrentItem(next, next != 0);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = lp.leftMargin = lp.rightMargin = dp(8);
		addView(indicator, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A finger on the pages holds the turning; it goes on once they settle.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopAutoPlay();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					startAutoPlay();
				}
			}
		});
	}

	/** {@link #NOT_INDICATOR} hides the dots; any other style shows them. */
	public Banner setBannerStyle(int bannerStyle) {
		indicator.setVisibility(bannerStyle == NOT_INDICATOR ? View.GONE : View.VISIBLE);
		return this;
	}

	/** {@link #LEFT}, {@link #RIGHT}, anything else centres the dots. */
	public Banner setIndicatorGravity(int type) {
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		int horizontal = type == LEFT ? Gravity.LEFT : type == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		lp.gravity = Gravity.BOTTOM | horizontal;
		indicator.setLayoutParams(lp);
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setBannerAnimation(ViewPager.PageTransformer transformer) {
		pager.setPageTransformer(false, transformer);
		return this;
	}

	public Banner isAutoPlay(boolean isAutoPlay) {
		this.autoPlay = isAutoPlay;
		return this;
	}

	/** Milliseconds each image stays before the next one while auto play is on. */
	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	public Banner setOnBannerClickListener(OnBannerClickListener listener) {
		this.bannerClickListener = listener;
		return this;
	}

	/** The images to show (a copy is kept); each one is handed to the ImageLoader. */
	public Banner setImages(List<?> imageUrls) {
		images = new ArrayList<Object>(imageUrls);
		return this;
	}

	/** Shows the images given so far from the first one, with their dots, and starts turning them. */
	public Banner start() {
		pager.setAdapter(new ImagePagerAdapter());
		indicator.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = lp.rightMargin = dp(4);
			indicator.addView(dot, lp);
		}
		pager.setCurrentItem(0, false);
		showDot(0);
		startAutoPlay();
		return this;
	}

	private void showDot(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == position ? Color.WHITE : Color.parseColor("#80333333"));
			indicator.getChildAt(i).setBackground(circle);
		}
	}

	private void startAutoPlay() {
		handler.removeCallbacks(turn);
		if (autoPlay && images.size() > 1 && pager.getAdapter() != null) {
			handler.postDelayed(turn, delayTime);
		}
	}

	private void stopAutoPlay() {
		handler.removeCallbacks(turn);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imageLoader != null) {
				imageLoader.displayImage(getContext(), images.get(position), imageView);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bannerClickListener != null) {
						bannerClickListener.OnBannerClick(position + 1);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
