/*
 * Builds the list of info items for the desktop tab. It starts with an optional header whose
 * button opens the external access URL. Four fixed items follow, each with a title and text taken
 * from string resources and no button.
 */
package com.elsaren.ui.fragment.info;

import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.info.InfoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfoTabDesktopFragment extends InfoTabAbstractFragment {

    @Override
    protected List<InfoItem> composeItems() {
        final List<InfoItem> items = new ArrayList<>();
        final String accessUrl = MeldalorApplication.getHostCatalog().getExternalUrl("access");
        // The header is added only when the host catalog returns a non-empty access URL, so the
        // list holds 5 items with it and 4 without.
        if (!TextUtils.isEmpty(accessUrl)) {
            items.add(new InfoItem().setAsHeader(true)
                    .setText(getString(R.string.string_MeldalorAccessDescription))
                    .setButtons(new InfoItem.InfoButton(getString(R.string.string_GoToSite), new UrlOpener(accessUrl))));
        }
        items.addAll(Arrays.asList(
                new InfoItem().setTitle(getString(R.string.string_FonWinClientApplication))
                        .setText(getString(R.string.string_FonWinClientApplicationDescription)),
                new InfoItem().setTitle(getString(R.string.string_FonBrowserApplication))
                        .setText(getString(R.string.string_FonBrowserApplicationDescription)),
                new InfoItem().setTitle(getString(R.string.string_BrowserPlugins))
                        .setText(getString(R.string.string_BrowserPluginsDescription)),
                new InfoItem().setTitle(getString(R.string.string_FBProxy))
                        .setText(getString(R.string.string_FBProxyDescription))));
        return items;
    }

}
