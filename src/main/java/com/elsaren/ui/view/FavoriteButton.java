package com.elsaren.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elsaren.R;

/**
 * Star that marks an event as a favourite: coloured when it is one, grey when not. Changes made
 * through setFavorite reach the change listener unless the caller asks for a silent change, as a
 * redraw of a recycled row does.
 */
public class FavoriteButton extends AppCompatImageView {

    public interface OnFavoriteChangeListener {
        void onFavoriteChanged(FavoriteButton buttonView, boolean favorite);
    }

    private boolean favorite;
    private OnFavoriteChangeListener listener;

    public FavoriteButton(Context context) {
        super(context);
        initialize();
    }

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        if (getDrawable() == null) {
            setImageResource(R.drawable.ic_fav);
        }
        redraw();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        setFavorite(favorite, true);
    }

    /**
     * @param notify whether the change listener hears of the change; an unchanged state is never
     *               reported
     */
    public void setFavorite(boolean favorite, boolean notify) {
        if (this.favorite != favorite) {
            this.favorite = favorite;
            redraw();
            if (notify && listener != null) {
                listener.onFavoriteChanged(this, favorite);
            }
        }
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
        this.listener = listener;
    }

    private void redraw() {
        setSelected(favorite);
        setColorFilter(ContextCompat.getColor(getContext(), favorite ? R.color.accent : R.color.light_grey));
    }
}
