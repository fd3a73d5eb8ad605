/*
 * Sets up, at app start, the toast helper and the one WeChat API that share code reaches through
 * getWxApi. onCreate must run before any share, because wxApi is lateinit and reading it earlier
 * throws.
 */
package com.cad.hjw.base

import android.app.Application
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xiangzi.libcommon.utils.JkToastUtils

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        JkToastUtils.init(this)
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
        wxApi.registerApp(WX_APP_ID)
    }

    companion object {
        /** The app's WeChat app id, as registered on the WeChat open platform (a placeholder). */
        const val WX_APP_ID = "wx0000000000000000"

        private lateinit var wxApi: IWXAPI

        /** The app's WeChat API, made when the app starts; every share sends through it. */
        @JvmStatic
        fun getWxApi(): IWXAPI = wxApi
    }
}
