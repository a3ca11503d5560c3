package com.simple.imagebrowser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeza.mayiyihuo.entity.HourseImageItem;
import com.simple.imagebrowser.adapter.ImageAdapter;

import java.util.List;

/**
 * Stand-in for the simple image-browser library (com.simple.imagebrowser), a small replacement
 * written for this app: a full-screen dialog that pages through the adapter's images from a given
 * index. The bottom line shows "n/m", and with sections also the title of the section the image
 * belongs to, n and m then counting within that section. A tap closes it when tap-dismiss is on.
 */
public class ImageBrowser extends Dialog {

	private ImageAdapter imageAdapter;
	private boolean tapDismiss;
	private int startIndex;
	private List<HourseImageItem> sections;
	private TextView bottomText;

	public ImageBrowser(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	public void setImageAdapter(ImageAdapter imageAdapter) {
		this.imageAdapter = imageAdapter;
	}

	/** Whether a tap on an image closes the browser. */
	public void setTapDismiss(boolean tapDismiss) {
		this.tapDismiss = tapDismiss;
	}

	/** Opens at image {@code index} (0-based) and counts over all images. */
	public void setBrowserBottomIndexs(int index) {
		this.sections = null;
		this.startIndex = index;
	}

	/**
	 * Opens at image {@code index} of the flattened list; {@code sections} splits that list into
	 * titled runs (getSection() is a run's first index, getNum() its length).
	 */
	public void setBrowserBottomIndexs(List<HourseImageItem> sections, int index) {
		this.sections = sections;
		this.startIndex = index;
	}

	@Override
	public void show() {
		Context context = getContext();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);

		ViewPager pager = new ViewPager(context);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		bottomText = new TextView(context);
		bottomText.setTextColor(Color.WHITE);
		bottomText.setShadowLayer(3, 0, 1, Color.BLACK);
		bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		bottomText.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				context.getResources().getDisplayMetrics());
		root.addView(bottomText, lp);

		final int count = imageAdapter == null ? 0 : imageAdapter.getCount();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = imageAdapter.getView(container, position);
				if (page.getParent() == null) {
					container.addView(page);
				}
				if (tapDismiss) {
					page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position, count);
			}
		});
		int start = Math.max(0, Math.min(startIndex, count - 1));
		pager.setCurrentItem(start, false);
		showIndex(start, count);

		setContentView(root);
		super.show();
	}

	private void showIndex(int position, int count) {
		if (count == 0) {
			bottomText.setText("");
			return;
		}
		if (sections != null) {
			for (HourseImageItem section : sections) {
				int first = section.getSection();
				if (position >= first && position < first + section.getNum()) {
					bottomText.setText(section.getTitle() + "  " + (position - first + 1) + "/" + section.getNum());
					return;
				}
			}
		}
		bottomText.setText((position + 1) + "/" + count);
	}
}
