/*
 * Keeps the app's single WeChat IWXAPI, made on first use, and the cmd tag that WeChat answers
 * carry to the game.
 */
package com.u3d.plugins;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WechatUtil {

    /** The "cmd" that the game reads for WeChat's answers. */
    public static final String WX_CMD = "WX_CMD";

    private static IWXAPI api;

    /** The app's one IWXAPI, made on the activity that the game runs in. */
    public static IWXAPI GetAPI() {
        if (api == null) {
            // UnityPlayer.currentActivity must be set before the first call, and the app id
            // argument is passed as null.
            api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, null);
        }
        return api;
    }
}
