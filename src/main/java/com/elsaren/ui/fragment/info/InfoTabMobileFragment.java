/*
 * Builds the list of info items for the mobile tab from four external URLs looked up by key in the
 * host catalog. The possible items are a header for the access URL and one download entry for each
 * app URL. Each item is added only when its URL is non-empty, always in the same order, and
 * carries a button that opens that URL through a UrlOpener.
 */
package com.elsaren.ui.fragment.info;

import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.info.InfoItem;

import java.util.ArrayList;
import java.util.List;

public class InfoTabMobileFragment extends InfoTabAbstractFragment {

    @Override
    protected List<InfoItem> composeItems() {
        final List<InfoItem> items = new ArrayList<>();

        // All four lookups happen first; TextUtils.isEmpty treats both null and empty results as
        // missing, and a missing URL leaves out its item.
        final String accessUrl = MeldalorApplication.getHostCatalog().getExternalUrl("access");
        final String appAndroidUrl = MeldalorApplication.getHostCatalog().getExternalUrl("app_android");
        final String appIosUrl = MeldalorApplication.getHostCatalog().getExternalUrl("app_ios");
        final String appJavaUrl = MeldalorApplication.getHostCatalog().getExternalUrl("app_java");
        if (!TextUtils.isEmpty(accessUrl)) {
            items.add(new InfoItem().setAsHeader(true)
                    .setText(getString(R.string.string_MeldalorAccessDescription))
                    .setButtons(new InfoItem.InfoButton(getString(R.string.string_GoToSite), new UrlOpener(accessUrl))));
        }
        // Example: if only the access and iOS URLs are set, the list is the header followed by the
        // iOS entry, 2 items; with none set, an empty list is returned.
        if (!TextUtils.isEmpty(appAndroidUrl)) {
            items.add(new InfoItem().setTitle(getString(R.string.string_AndroidApplication))
                    .setText(getString(R.string.string_AndroidApplicationDescription))
                    .setButtons(new InfoItem.InfoButton(getString(R.string.string_Download), new UrlOpener(appAndroidUrl))));
        }
        if (!TextUtils.isEmpty(appIosUrl)) {
            items.add(new InfoItem().setTitle(getString(R.string.string_iOSApplication))
                    .setText(getString(R.string.string_iOSApplicationDescription))
                    .setButtons(new InfoItem.InfoButton(getString(R.string.string_Download), new UrlOpener(appIosUrl))));
        }
        if (!TextUtils.isEmpty(appJavaUrl)) {
            items.add(new InfoItem().setTitle(getString(R.string.string_JavaAppltication))
                    .setText(getString(R.string.string_JavaApplticationDescription))
                    .setButtons(new InfoItem.InfoButton(getString(R.string.string_Download), new UrlOpener(appJavaUrl))));
        }

        return items;
    }

}
