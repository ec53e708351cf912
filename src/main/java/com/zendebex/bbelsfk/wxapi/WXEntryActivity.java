/*
 * Receives WeChat SDK callbacks, turns each response into a JSON message for the Unity side, and
 * then closes. onCreate and onNewIntent both pass the current intent to the shared API from
 * WechatUtil.GetAPI(), which calls back onReq or onResp on this activity. onResp finds a numeric
 * action type by comparing the response's transaction string with the public static tags below.
 * Mini-program launch results go out under their own command, and every other response goes out
 * under WechatUtil.WX_CMD. Both callbacks finish the activity, including after a caught failure.
 */
package com.zendebex.bbelsfk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.WechatUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Auth transaction tag: responses that carry it get action type 0 plus the authorization
     * fields.
     */
    public static String transaction_Get_Auth = "Get_Auth";

    /**
     * Share transaction tags: onResp maps Text through File, in this order, to action types 1 to
     * 7.
     */
    public static String transaction_Share_Text = "Share_Text";
    public static String transaction_Share_Image = "Share_Image";
    public static String transaction_Share_Video = "Share_Video";
    public static String transaction_Share_Music = "Share_Music";
    public static String transaction_Share_Emoji = "Share_Emoji";
    public static String transaction_Share_WebPage = "Share_WebPage";
    public static String transaction_Share_File = "Share_File";

    /**
     * Login transaction tag, handled like Get_Auth but with action type 8.
     */
    public static String transaction_on_login = "transaction_on_login";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while handling the launch intent is printed and not rethrown, so creation
        // still completes.
        try {
            Intent intent = getIntent();
            WechatUtil.GetAPI().handleIntent(intent, this);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so that later getIntent calls return it rather than the intent the
        // activity was created with.
        setIntent(intent);
        WechatUtil.GetAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Every request type is ignored, because each branch only breaks.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }

        // No content view is set, so the activity closes as soon as a request has been handled.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("wechat callback", resp.transaction);
        try {
            // Stays -1 when the transaction matches no tag, and that -1 is still sent in the
            // general branch.
            int actiontype = -1;

            // Example: a response whose transaction is "Share_Image" fails the first two tests and
            // gets actiontype 2.
            if (resp.transaction.equals(WXEntryActivity.transaction_Get_Auth)) {
                actiontype = 0;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_Share_Text))
            {
                actiontype = 1;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_Share_Image))
            {
                actiontype = 2;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_Share_Video))
            {
                actiontype = 3;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_Share_Music))
            {
                actiontype = 4;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_Share_Emoji))
            {
                actiontype = 5;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_Share_WebPage))
            {
                actiontype = 6;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_Share_File))
            {
                actiontype = 7;
            }else if(resp.transaction.equals(WXEntryActivity.transaction_on_login))
            {
                actiontype = 8;
            }

            Log.e("wechat callback", "actiontype = " + actiontype);
            // Launch results are recognized by response type rather than transaction, and they
            // send only extMsg, with no actiontype.
            if (ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM == resp.getType()) {
                String msg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
                JSONObject json19 = new JSONObject();
                json19.put("cmd", UnityAppInterface.CMD_WX_LAUNCH_MINIPROGRAM);
                json19.put("msg",msg);
                Log.e("wechat callback", "json19 = " + json19.toString());
                UnityAppInterface.SendMessageToUnity(json19.toString());
            } else {
                // All other responses report their type, error code, error string, transaction and
                // action type.
                JSONObject json = new JSONObject();
                json.put("cmd", WechatUtil.WX_CMD);
                json.put("type", resp.getType());
                json.put("errCode", resp.errCode);
                json.put("errStr", resp.errStr);
                json.put("transaction", resp.transaction);
                json.put("actiontype", actiontype);



                // Only auth and login add the code, url, state and locale fields. A response of
                // another class fails the cast, and the catch then skips sending.
                if (actiontype == 0 || actiontype == 8) {
                    SendAuth.Resp wx = (SendAuth.Resp) resp;
                    if (wx != null) {
                        json.put("code", wx.code);
                        json.put("url", wx.url);
                        json.put("state", wx.state);
                        json.put("lang", wx.lang);
                        json.put("country", wx.country);
                    }
                }
                UnityAppInterface.SendMessageToUnity(json.toString());
                Log.e("wechat callback", "jsonelse = " + json.toString());

            }
        }catch (Exception e)
        {
            // A JSON or cast failure is printed and nothing reaches Unity, but finish below still
            // runs.
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Holds the activity weakly, so a queued message would not keep a finished activity alive.
     * handleMessage does nothing.
     */
    private static class MyHandler extends Handler{
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

}
