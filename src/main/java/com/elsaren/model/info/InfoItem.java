/*
 * Describes one entry of an info list: a header flag, title, text, footer and optional buttons
 * that pair a label with a click listener. Setters return this, so an entry can be built in one
 * chained expression.
 */
package com.elsaren.model.info;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Элемент в списке информационного блока
 */
public class InfoItem {
    private boolean asHeader;

    private String title;

    private String text;

    private String footer;

    /**
     * Stays null until setButtons is called.
     */
    private List<InfoButton> buttons;

    public boolean asHeader() {
        return asHeader;
    }

    public InfoItem setAsHeader(boolean asHeader) {
        this.asHeader = asHeader;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public InfoItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public InfoItem setText(String text) {
        this.text = text;
        return this;
    }

    public List<InfoButton> getButtons() {
        return buttons;
    }

    public InfoItem setButtons(InfoButton... buttons) {
        // Arrays.asList gives a fixed-size list over the varargs array; a call with no arguments
        // yields an empty list, not null.
        this.buttons = Arrays.asList(buttons);
        return this;
    }

    public String getFooter() {
        return footer;
    }

    public InfoItem setFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public static class InfoButton {
        private String title;
        private View.OnClickListener listener;

        public InfoButton(String title, View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getListener() {
            return listener;
        }
    }
}
