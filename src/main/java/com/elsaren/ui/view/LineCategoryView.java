/*
 * A text view for a category line: setContent renders the text as HTML and sets a background that
 * UiUtil picks from the sport kind id.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elsaren.util.UiUtil;

public class LineCategoryView extends TextView {

    public LineCategoryView(Context context) {
        super(context);
    }

    public LineCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(int sportKindId, String text) {
        setText(Html.fromHtml(text));
        setBackgroundResource(UiUtil.getColorResId(sportKindId));
    }

    public void setContent(Content content) {
        setContent(content.getSportKindId(), content.getText());
    }

    /**
     * Holds the arguments for setContent. getText turns null text into an empty string, so the
     * Content overload never passes null to Html.fromHtml, while the two-argument form passes its
     * text as given.
     */
    public static class Content {

        private int sportKindId;
        private String text;

        public Content(int sportKindId, String text) {
            this.sportKindId = sportKindId;
            this.text = text;
        }

        public int getSportKindId() {
            return sportKindId;
        }

        public String getText() {
            return text == null ? "" : text;
        }
    }
}
