package com.elsaren.ui.fragment.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elsaren.R;

/**
 * Click handler of an info button: opens its link in the browser.
 */
public class UrlOpener implements View.OnClickListener {

    private final String url;

    public UrlOpener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser on the device: the link cannot be shown here.
            Log.e(UrlOpener.class.getSimpleName(), "No activity to open " + url, e);
            Toast.makeText(view.getContext(), R.string.error_NoBrowser, Toast.LENGTH_SHORT).show();
        }
    }
}
