/*
 * Renders one row of a RecyclerView list of text lines, each a StringAndFlag whose flag bits
 * choose font size, padding, indents, first-word styling, text appearance and side-strip color.
 * bind records the position, marks selection and toggles the comment icon, then bindText builds
 * the styled text and drawLine colors the strip from the entry's age in months. The holder is set
 * as the tag of the root and left views, so the shared listeners can recover it and read position.
 */
package com.fendalia.allcodexk.adapters.holders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.adapters.settings.HtmlAdapterSetting;
import com.fendalia.allcodexk.common.StringAndFlag;
import com.fendalia.allcodexk.common.files.loader.HtmlConstructor;
import com.fendalia.allcodexk.structure.TInfoGroupCode;

public class HtmlHolder extends RecyclerView.ViewHolder {
	
	private AppCompatTextView tv;
	public  int               position;
	private View              line;
	private View              commentView;
	private View              left;
	
	public HtmlHolder(View view, View.OnLongClickListener longClickListener,
	                  View.OnClickListener clickListener,
	                  RequestManager.ImageModelRequest<TInfoGroupCode> request) {
		super(view);
		tv = view.findViewById(R.id.text);
		line = view.findViewById(R.id.line);
		commentView = view.findViewById(R.id.commentImage);
		
		left = view.findViewById(R.id.left);
		
		view.setOnLongClickListener(longClickListener);
		view.setTag(this);
		left.setOnClickListener(clickListener);
		left.setTag(this);
	}
	
	public void bind(int position, StringAndFlag stringAndFlag, HtmlAdapterSetting settings,
	                 boolean bMark, boolean bFind) {
		this.position = position;
		
		int flags = stringAndFlag.flags;
		itemView.setSelected(bMark);
		
		commentView.setVisibility(stringAndFlag.hasComment() ? View.VISIBLE : View.GONE);
		
		bindText(stringAndFlag, settings, bFind);
		
		// Both values are month counts, so the difference is the entry's age in months, e.g. 24301
		// minus 24297 gives 4.
		drawLine(flags, settings.currentDate - stringAndFlag.date, stringAndFlag.bFavorite);
	}
	
	private void bindText(StringAndFlag stringAndFlag, HtmlAdapterSetting settings, boolean bFind) {
		int flags = stringAndFlag.flags;
		// Flag bit 2 marks a smaller line at 80% of the zoom size with no top padding; zoomFont 20
		// gives 16.
		if (isSmallText(flags)) {
			tv.setTextSize(settings.zoomFont * 0.8f);
		} else {
			tv.setTextSize(settings.zoomFont);
		}
		if (hasTopMargin(flags)) {
			// The top gap is half the zoom value in pixels, e.g. zoomFont 20 gives 10.
			int v = (int) (settings.zoomFont * 0.5f);
			tv.setPadding(0, v, 0, 0);
		} else {
			tv.setPadding(0, 0, 0, 0);
		}
		tv.setBackgroundColor(bFind ? 0x64FFE57F : 0x0);
		
		// Find highlighting is applied first, and the first-word span is then added to the
		// Spannable it returns.
		Spannable text = HtmlConstructor.insertFindText(stringAndFlag.text, settings.showFind, settings.findText, settings.findColor);
		if (hasFirstWord(flags)) {
			text = insertFirstWordStyle(text);
		}
		// A span on the first character with a rest indent of 0 indents only the first line, by
		// twice the text size in pixels; empty text is skipped because the span needs one
		// character.
		if (hasFirstMargin(flags) && text.length() > 0) {
			SpannableString sp = new SpannableString(text);
			int margin = (int) (tv.getTextSize() * 2);
			sp.setSpan(new LeadingMarginSpan.Standard(margin, 0), 0, 1, 0);
			text = sp;
		}
		
		tv.setText(text);
		
		// Bits are checked in the order 1, 2, 4, so a line with several bits takes the first
		// match.
		int id = R.style.htmlDefaultLine;
		if ((flags & 1) > 0) {
			id = R.style.htmlFirstLine;
		} else if ((flags & 2) > 0) {
			id = R.style.htmlBracesLine;
		} else if ((flags & 4) > 0) {
			id = R.style.htmlTariffLine;
		}
		tv.setTextAppearance(itemView.getContext(), id);
	}
	
	// Highlights the first word (up to 50 chars): bold if it ends with '.', colored if with ')'
	private Spannable insertFirstWordStyle(Spannable text) {
		// Empty text gives l of 0 and nothing is styled; with no whitespace in the first 50
		// characters, the whole prefix counts as the word. Example: "12. Rate" stops at i 3, char
		// 2 is '.', so "12." is bolded.
		int len = text.length();
		final int l = Math.min(len, 50);
		int i = 0;
		for (; i < l; i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				continue;
			}
			if (i == 0) {
				return text;
			}
			break;
		}
		if (i > 0 && i <= l) {
			char ch = text.charAt(i - 1);
			switch (ch) {
				case '.':
					text.setSpan(new StyleSpan(Typeface.BOLD), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case ')':
					text.setSpan(new ForegroundColorSpan(0xFF030056), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
			}
		}
		return text;
	}
	
	
	private boolean isSmallText(int flags) {
		return (flags & 2) > 0;
	}
	
	private boolean hasTopMargin(int flags) {
		return (flags & 2) == 0;
	}
	
	private boolean hasFirstWord(int flags) {
		// Any of bits 1, 2, 4 or 16 turns off first-word styling.
		final int mask = 0x17;
		return (flags & mask) == 0;
	}
	
	private boolean hasFirstMargin(int flags) {
		final int mask = 6;
		return (flags & mask) == 0;
	}
	
	// lastChanged is the age of the entry in months
	private void drawLine(int flags, int lastChanged, boolean bFavorite) {
		int id;
		// Tariff beats favorite, favorite beats age; age colors need bits 1 and 2 clear, with
		// cutoffs below 3, 6 and 12 months.
		if ((flags & 4) > 0) {
			id = bFavorite ? R.color.htmlTariffFavoriteLine : R.color.htmlTariffLine;
		} else {
			if (bFavorite) {
				id = R.color.htmlFavoriteLine;
			} else {
				if (hasLine(flags)) {
					if (lastChanged < 3) {
						id = R.color.htmlNewestLine;
					} else if (lastChanged < 6) {
						id = R.color.htmlNewLine;
					} else if (lastChanged < 12) {
						id = R.color.htmlYearNewLine;
					} else {
						id = R.color.htmlDefaultLine;
					}
				} else {
					id = R.color.htmlDefaultLine;
				}
			}
		}
		line.setBackgroundResource(id);
	}
	
	private boolean hasLine(int flags) {
		return (flags & 3) == 0;
	}
}
