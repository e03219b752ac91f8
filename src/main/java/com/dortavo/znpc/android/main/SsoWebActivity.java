/*
 * Opens the web view at the configured app URL plus "/index.html#AppPlace:welcome" and marks the
 * page as an SSO URL.
 */
package com.dortavo.znpc.android.main;

import eb.android.view.WebActivity;
import eb.client.ParamProviderFactory;

public class SsoWebActivity extends WebActivity {

    @Override
    protected String getUrl() {
        String url = ParamProviderFactory.getParamProvider().getAppURL();
        return url + "/index.html#AppPlace:welcome";
    }

    @Override
    protected boolean isSsoUrl() {
        return true;
    }

}
