/*
 * Horizontal strip that can host a quotes-settings menu item. addQuotesSettings inflates the item,
 * hands it to a QuotesMenuHelper and adds it. update refreshes that helper, and does nothing if no
 * item has been added yet.
 */
package com.elsaren.ui.view.tablet;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elsaren.R;
import com.elsaren.ui.fragment.helper.QuotesMenuHelper;

public class OptionsView extends LinearLayout {

	private LayoutParams itemParams;

	private QuotesMenuHelper quotesMenuHelper;

	public OptionsView(Context context) {
		super(context);

		initialize(context);
	}

	public OptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public OptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initialize(context);
	}

	private void initialize(Context context) {
		setOrientation(HORIZONTAL);

		// Shared layout params for added items: full width, natural height.
		itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void addQuotesSettings(Activity activity) {
		// Inflated without attaching so it can be added later with itemParams.
		RelativeLayout quotesSettings = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_item_quotes, this, false);
		quotesSettings.setGravity(Gravity.END);

		// The helper owns the inflated item as its action view and is refreshed right away so the
		// item shows current settings.
		quotesMenuHelper = new QuotesMenuHelper(activity, true, true);
		quotesMenuHelper.setActionView(quotesSettings);
		quotesMenuHelper.update();

		addView(quotesSettings, itemParams);
	}

	public void update() {
		if (quotesMenuHelper != null) {
			quotesMenuHelper.update();
		}
	}

}
