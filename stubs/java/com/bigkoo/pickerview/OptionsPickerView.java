package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.evmeza.mayiyihuo.R;

import java.util.List;

/**
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), a small replacement written
 * for this app: a dialog at the bottom of the screen with a title bar (cancel, title, submit) and
 * one to three linked NumberPicker wheels. The second wheel lists the entries of the first wheel's
 * choice, the third those of the first and second choices.
 */
public class OptionsPickerView {

	public interface OnOptionsSelectListener {

		/** The chosen position of each wheel (0 for a wheel that is not shown); v is the submit button. */
		void onOptionsSelect(int options1, int options2, int options3, View v);

		/** The picker was closed without a choice (cancel button, back key or a tap outside). */
		void onCancelClick();
	}

	/** Told whenever the picker closes, after a choice or not. */
	public OnDismissListener onDismissListener;

	private final Dialog dialog;
	private final NumberPicker[] wheels = new NumberPicker[3];
	private final int textColorCenter;
	private final int textColorOut;
	private final int contentTextSize;
	private List<? extends List<?>> items2;
	private List<? extends List<? extends List<?>>> items3;

	private OptionsPickerView(final Builder b) {
		Context context = b.context;
		textColorCenter = b.textColorCenter;
		textColorOut = b.textColorOut;
		contentTextSize = b.contentTextSize;

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(b.titleBgColor);
		TextView cancel = barText(context, b.cancelText != null ? b.cancelText
				: context.getString(R.string.pickerview_cancel), b.cancelColor);
		TextView title = barText(context, b.titleText != null ? b.titleText : "", b.titleColor);
		final TextView submit = barText(context, b.submitText != null ? b.submitText
				: context.getString(R.string.sure), b.submitColor);
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(b.dividerColor);
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(b.bgColor);
		for (int i = 0; i < wheels.length; i++) {
			NumberPicker wheel = new NumberPicker(context);
			wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			wheel.setVisibility(View.GONE);
			wheels[i] = wheel;
			row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				linkFrom(1);
			}
		});
		wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				linkFrom(2);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (b.listener != null) {
					b.listener.onOptionsSelect(selected(0), selected(1), selected(2), submit);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (b.listener != null) {
					b.listener.onCancelClick();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (onDismissListener != null) {
					onDismissListener.onDismiss(OptionsPickerView.this);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(b.outSideCancelable);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private static TextView barText(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		view.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		view.setPadding(pad + pad / 2, pad, pad + pad / 2, pad);
		return view;
	}

	/** One wheel over one list. */
	public void setPicker(List<?> options1Items) {
		setPicker(options1Items, null, null);
	}

	/**
	 * Linked wheels: options2Items.get(i) lists what the second wheel offers when the first stands
	 * at i, options3Items.get(i).get(j) what the third offers for i and j. Null lists leave their
	 * wheels out.
	 */
	public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
			List<? extends List<? extends List<?>>> options3Items) {
		items2 = options2Items;
		items3 = options2Items != null ? options3Items : null;
		fillWheel(0, options1Items);
		wheels[1].setVisibility(View.GONE);
		wheels[2].setVisibility(View.GONE);
		linkFrom(1);
	}

	public void show() {
		dialog.show();
	}

	/** Refills the wheels after {@code level} (1 or 2) from the choices made before them. */
	private void linkFrom(int level) {
		int o1 = wheels[0].getValue();
		if (level <= 1 && items2 != null) {
			fillWheel(1, o1 < items2.size() ? items2.get(o1) : null);
		}
		if (items3 != null) {
			int o2 = wheels[1].getValue();
			List<? extends List<?>> forFirst = o1 < items3.size() ? items3.get(o1) : null;
			fillWheel(2, forFirst != null && o2 < forFirst.size() ? forFirst.get(o2) : null);
		}
	}

	/** Shows {@code items} on wheel {@code index}, standing at the first; an empty level shows one blank entry. */
	private void fillWheel(int index, List<?> items) {
		String[] names;
		if (items == null || items.isEmpty()) {
			names = new String[]{""};
		} else {
			names = new String[items.size()];
			for (int i = 0; i < names.length; i++) {
				Object item = items.get(i);
				names[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
						: String.valueOf(item);
			}
		}
		NumberPicker wheel = wheels[index];
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(names.length - 1);
		wheel.setDisplayedValues(names);
		wheel.setValue(0);
		wheel.setWrapSelectorWheel(false);
		styleWheel(wheel);
		wheel.setVisibility(View.VISIBLE);
	}

	/** Entries away from the middle in textColorOut, the chosen one in textColorCenter. */
	private void styleWheel(NumberPicker wheel) {
		if (Build.VERSION.SDK_INT >= 29) {
			wheel.setTextColor(textColorOut);
			wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
					wheel.getResources().getDisplayMetrics()));
		}
		for (int i = 0; i < wheel.getChildCount(); i++) {
			View child = wheel.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setTextColor(textColorCenter);
				((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
			}
		}
	}

	private int selected(int index) {
		return wheels[index].getVisibility() == View.VISIBLE ? wheels[index].getValue() : 0;
	}

	public static class Builder {

		private final Context context;
		private final OnOptionsSelectListener listener;
		private String titleText;
		private String submitText;
		private String cancelText;
		private int titleColor = Color.parseColor("#333333");
		private int titleBgColor = Color.parseColor("#F5F5F5");
		private int submitColor = Color.parseColor("#C7201A");
		private int cancelColor = Color.parseColor("#C7201A");
		private int dividerColor = Color.parseColor("#DDDDDD");
		private int bgColor = Color.WHITE;
		private int textColorCenter = Color.parseColor("#333333");
		private int textColorOut = Color.parseColor("#999999");
		private int contentTextSize = 18;
		private boolean outSideCancelable = true;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Builder setTitleColor(int titleColor) {
			this.titleColor = titleColor;
			return this;
		}

		public Builder setTitleBgColor(int titleBgColor) {
			this.titleBgColor = titleBgColor;
			return this;
		}

		public Builder setSubmitText(String submitText) {
			this.submitText = submitText;
			return this;
		}

		public Builder setSubmitColor(int submitColor) {
			this.submitColor = submitColor;
			return this;
		}

		public Builder setCancelText(String cancelText) {
			this.cancelText = cancelText;
			return this;
		}

		public Builder setCancelColor(int cancelColor) {
			this.cancelColor = cancelColor;
			return this;
		}

		/** Colour of the line between the title bar and the wheels. */
		public Builder setDividerColor(int dividerColor) {
			this.dividerColor = dividerColor;
			return this;
		}

		/** Background of the wheels. */
		public Builder setBgColor(int bgColor) {
			this.bgColor = bgColor;
			return this;
		}

		public Builder setTextColorCenter(int textColorCenter) {
			this.textColorCenter = textColorCenter;
			return this;
		}

		public Builder setTextColorOut(int textColorOut) {
			this.textColorOut = textColorOut;
			return this;
		}

		/** Wheel text size in sp. */
		public Builder setContentTextSize(int contentTextSize) {
			this.contentTextSize = contentTextSize;
			return this;
		}

		/** Whether a tap outside the picker closes it (as a cancel). */
		public Builder setOutSideCancelable(boolean outSideCancelable) {
			this.outSideCancelable = outSideCancelable;
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}
}
