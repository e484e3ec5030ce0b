/*
 * Handles @ mentions in chat input. setAtImageSpan draws each chosen name as a bitmap chip over
 * its text in an EditText, and MyInputFilter posts a GO_AT event through LiveDataBus when @ is
 * typed in a GroupChatActivity. getShowText rewrites stored mention tokens of the form [#…|name]
 * into readable @name text, using the pattern from matchRule.
 */
package com.moe.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;

import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.Command;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.activity.GroupChatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoeInputUtil {
	/***
	 * 利用SpannableString ImageSpan进行图文混排
	 */
	public static void setAtImageSpan(final Context context, EditText input, String names) {


		String content = String.valueOf(input.getText());
		// One trailing @, ASCII or full-width, is dropped before the spans are laid.
		if (content.endsWith("@") || content.endsWith("＠")) {
			content = content.substring(0, content.length() - 1);
			System.out.println("  final ==== setAtImageSpan  content11111" + content);
		}
		SpannableString ss = new SpannableString(content);
		if (names != null) {
			// Names are space-separated; empty pieces from repeated spaces are skipped below.
			String[] split = names.split(" ");
			if (split != null && split.length > 0) {
				for (String name : split) {
					if (name == null || name.trim().length() <= 0) {
						continue;
					}
					final Bitmap bitmap = getNameBitmap(name);
					// Each chip covers only the first occurrence of the name. For content "hi bob"
					// and name "bob" the span runs 3 to 6, showing the " @bob " bitmap instead of
					// the letters.
					if (content.indexOf(name) >= 0 &&
							content.indexOf(name) + name.length() <= content.length()) {
						ss.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
							@Override
							public Drawable getDrawable() {
								BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
								drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
								return drawable;
							}

						}, content.indexOf(name), content.indexOf(name) + name.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}
			}
		}
		System.out.println("  final ==== setAtImageSpan  content11111   ss =" + ss);
		System.out.println("input000    setAtImageSpan :  替换  :" + ss);

		// setTextKeepState replaces the text while keeping the selection where it can.
		input.setTextKeepState(ss);
	}

	private static Bitmap getNameBitmap(String name) {
		// Bold text at sp_15 on a white background; width is the measured advance plus 2 px and
		// height the tight text bounds.
		String text = " @" + name + " ";
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		Resources resources = MOEApplication.application.getResources();
		float textSize = resources.getDimension(R.dimen.sp_15);
		textPaint.setTextSize(textSize);
		Rect rect = new Rect();
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
		textPaint.getTextBounds(text, 0, text.length(), rect);
		int width = (int) textPaint.measureText(text) + 2;
		int height = rect.height();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// Drawing at height - rect.bottom places the baseline so descenders end at the bitmap's
		// bottom edge.
		canvas.drawText(text, rect.left, height - rect.bottom, textPaint);
		return bitmap;
	}

	public static class MyInputFilter implements InputFilter {

		private BaseActivity mActivity;

		public MyInputFilter(BaseActivity activity) {
			this.mActivity = activity;
		}

		/**
		 * Returns source unchanged, so typed text is never altered; only a single @ or ＠ typed in
		 * a GroupChatActivity posts the event.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								   int dstart, int dend) {
			//输入 @ 时去选择成员页面
			if (source.toString().equalsIgnoreCase("@") ||
					source.toString().equalsIgnoreCase("＠")) {
				System.out.println("input000    去 成员选择页面");
				if (mActivity instanceof GroupChatActivity) {
					LiveDataBus.get().with(ELiveDataBusKey.GO_AT.name()).postValue(new Command());
				}
			}
			return source;
		}
	}

	public static String getShowText(String content) {
		if (content == null) {
			content = "";
		}
		// The matcher scans the original string, so the replacements below don't shift later
		// matches.
		Matcher matcher = matchRule(content);
		while (matcher.find()) {
			String at = matcher.group();

			// The at-all token becomes "@" plus the at-all label from resources.
			if (TextUtils.equals(MOEApplication.application.getString(R.string.string_at_all_rule), at)) {
				content = content.replace(at, "@" + MOEApplication.application.getString(R.string.string_at_all_show));
			} else {
				// Drops the closing bracket and takes the part after the last "|": "[#234|Tom]"
				// shows as "@Tom". A token with no "|" keeps its "[#" text. replace changes every
				// copy of the token.
				String[] s = at.substring(0, at.length() - 1).split("\\|");
				String showText = s[s.length - 1];
				content = content.replace(at, "@" + showText);
			}
		}
		return content;
	}


	public static Matcher matchRule(String content) {
		// [\S\s] matches any character and +? is lazy, so each match ends at its own "]".
		// "[#1|a] hi [#2|b]" is two tokens and shows as "@a hi @b".
		Pattern p = Pattern.compile("\\[#[\\S\\s]+?\\]");
		return p.matcher(content);
	}

	/**
	 * Prints the first token found in a sample string; runs only as a standalone Java entry point.
	 */
	public static void main(String[] args) {

		Matcher m = matchRule("[#234|老'三]");
		if (m.find()) {
			System.out.println(m.group());
		}

	}
}
