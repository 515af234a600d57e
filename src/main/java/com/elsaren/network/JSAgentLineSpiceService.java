/*
 * Reuses the whole JSAgentSpiceService setup and only swaps the host: the catalog's js_phone_line
 * URL, or the bundled host_js_agent_line string when the catalog has none.
 */
package com.elsaren.network;

import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;

public class JSAgentLineSpiceService extends JSAgentSpiceService {
    @Override
    protected String getServerUrl() {
        String url = MeldalorApplication.getHostCatalog().getUrl("js_phone_line");
        if (TextUtils.isEmpty(url)) {
            url = getApplicationContext().getString(R.string.host_js_agent_line);
        }
        return url;
    }
}
