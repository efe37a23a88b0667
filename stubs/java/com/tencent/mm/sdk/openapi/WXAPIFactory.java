package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. Without the WeChat app (package com.tencent.mm) on
 * the device, the handle it gives reports it not installed and sends nothing. With it, the handle
 * answers as a user who cancels: a pay request unpaid and a sign-in with no code (errCode -2), each
 * by starting the app's entry activity for it (WXPayEntryActivity or WXEntryActivity in the app's
 * package's wxapi folder), as WeChat does. Other requests are not sent.
 */
public class WXAPIFactory {
    private static final String TAG = "WXAPI";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The errCode of a request that the user cancelled. */
    private static final int ERR_USER_CANCEL = -2;
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_SIGN_IN = "wxapi_sign_in";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public int getWXAppSupportAPI() {
                return installed() ? Build.PAY_SUPPORTED_SDK_INT : 0;
            }

            @Override
            public boolean registerApp(String appId) {
                boolean installed = installed();
                if (!installed) {
                    Log.i(TAG, "WeChat app is not installed: registerApp " + appId + " ignored");
                }
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity"
                        : req instanceof SendAuth.Req ? ".wxapi.WXEntryActivity" : null;
                if (!installed() || entry == null) {
                    Log.i(TAG, req.getClass().getSimpleName() + " not sent to WeChat");
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + entry)
                        .putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)
                        .putExtra(EXTRA_SIGN_IN, req instanceof SendAuth.Req)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = intent.getBooleanExtra(EXTRA_SIGN_IN, false) ? new SendAuth.Resp() : new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }

            private boolean installed() {
                try {
                    context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
