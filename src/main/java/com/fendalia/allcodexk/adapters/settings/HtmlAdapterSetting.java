/*
 * Bundles the zoom, find and highlight settings used when binding rows, and fixes currentDate at
 * construction as a month count: year times 12 plus the 1-based month, so March of year Y is
 * 12Y+3.
 */
package com.fendalia.allcodexk.adapters.settings;

import java.util.Calendar;

public class HtmlAdapterSetting {
	
	public float    zoomFont;
	public boolean  showFind;
	public String[] findText;
	public int      findColor;
	public int currentDate;
	
	public HtmlAdapterSetting(float zoomFont, boolean showFind, int findColor) {
		this.zoomFont = zoomFont;
		this.showFind = showFind;
		this.findColor = findColor;
		Calendar calendar = Calendar.getInstance();
		// current date as a count of months
		currentDate = calendar.get(Calendar.MONTH) + 1 + calendar.get(Calendar.YEAR)*12;
	}
}
