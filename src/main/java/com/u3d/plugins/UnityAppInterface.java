/*
 * Every message to the game goes through one receiving object and method, so the game tells
 * messages apart by the cmd field of the JSON.
 */
package com.u3d.plugins;

import com.unity3d.player.UnityPlayer;

public class UnityAppInterface {

    /** The "cmd" that the game reads for a mini-program launch answer. */
    public static final String CMD_WX_LAUNCH_MINIPROGRAM = "CMD_WX_LAUNCH_MINIPROGRAM";

    /** Hands a JSON message to the game's receiving object. */
    public static void SendMessageToUnity(String json) {
        UnityPlayer.UnitySendMessage("UnityAppInterface", "OnMessageFromAndroid", json);
    }
}
