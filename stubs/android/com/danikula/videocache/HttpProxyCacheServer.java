/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (the media cache proxy that
 * BaseMyApplication.getProxy() returns), which no package registry serves. It caches nothing:
 * the media URL is handed back, pointed at the server setting (app.server) when that is set.
 */
package com.danikula.videocache;

import android.content.Context;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return BaseMyApplication.rebase(url);
    }
}
