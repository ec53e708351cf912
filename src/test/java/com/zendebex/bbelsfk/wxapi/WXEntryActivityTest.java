/*
 * Runs WXEntryActivity under Robolectric with intents built like WeChat's and checks which JSON
 * text reaches the game. Each test packs an SDK response or request into a bundle, adds the SDK's
 * intent fields through fromWeChat, and creates the activity with that intent. The UnityPlayer
 * stub logs every game message under the tag Unity, and gameGot reads those entries back in order,
 * so the assertions compare exact JSON strings, field order included. The tests also expect the
 * activity to finish after an intent and to send nothing for unmatched answers.
 */
package com.zendebex.bbelsfk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.WechatUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void startGame() {
        // Unity sets this when the game's activity starts.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
    }

    private static ActivityController<WXEntryActivity> start(Bundle message, int type) {
        // Only create() runs, so everything the tests check has happened by the end of onCreate.
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(message, type)).create();
    }

    /** The intent that WeChat sends: the message's own bundle with the SDK's token and checksum. */
    private static Intent fromWeChat(Bundle message, int type) {
        // The given type goes into _wxapi_command_type, and every test passes the packed object's
        // own getType().
        return new Intent().putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "answer")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("answer", 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", type);
    }

    private static Bundle bundle(BaseResp resp, String transaction) {
        // Set before toBundle so that the transaction travels in the bundle.
        resp.transaction = transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    /** The JSON messages that the game received, oldest first. */
    private static List<String> gameGot() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Stub entries read "UnityAppInterface.OnMessageFromAndroid json", so dropping the
            // text up to the first space leaves the JSON; Robolectric clears the log between
            // tests, so index i is this test's i-th message.
            got.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        return got;
    }

    @Test
    public void manifestRegistersTheActivityForWeChat() throws Exception {
        // getActivityInfo throws if the manifest does not declare the activity under this package,
        // and exported must be true for WeChat, another app, to start it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(
                "com.zendebex.bbelsfk", "com.zendebex.bbelsfk.wxapi.WXEntryActivity"), 0).exported);
    }

    @Test
    public void loginAnswerReachesTheGameWithItsCode() {
        // Both transactions take the login path and differ only in actiontype: i * 8 gives 0 for
        // Get_Auth and 8 for on_login.
        String[] transactions = {WXEntryActivity.transaction_Get_Auth, WXEntryActivity.transaction_on_login};
        for (int i = 0; i < 2; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            // Every string field gets the same value, v0 then v1, so a dropped or misplaced field
            // shows in the compared text.
            resp.errStr = resp.code = resp.url = resp.state = resp.lang = resp.country = "v" + i;
            WXEntryActivity activity = start(bundle(resp, transactions[i]), resp.getType()).get();

            String v = "\"v" + i + "\"";
            // Type 1 is the SendAuth response type and errCode 0 its default; for i = 1 the text
            // ends with actiontype 8 and five "v1" fields.
            assertEquals("{\"cmd\":\"" + WechatUtil.WX_CMD + "\",\"type\":1,\"errCode\":0,\"errStr\":" + v
                    + ",\"transaction\":\"" + transactions[i] + "\",\"actiontype\":" + i * 8 + ",\"code\":" + v
                    + ",\"url\":" + v + ",\"state\":" + v + ",\"lang\":" + v + ",\"country\":" + v + "}",
                    gameGot().get(i));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void requestFromWeChatReachesNothingAndCloses() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        Bundle bundle = new Bundle();
        req.toBundle(bundle);

        // ShowMessageFromWX is a request from WeChat, not an answer, so the activity only closes.
        assertTrue(start(bundle, req.getType()).get().isFinishing());
        assertTrue(gameGot().isEmpty());
    }

    @Test
    public void secondAnswerToTheRunningInstanceIsHandled() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        ActivityController<WXEntryActivity> controller =
                start(bundle(resp, WXEntryActivity.transaction_Share_Text), resp.getType());
        // newIntent hands a second intent to the already created instance, so answers must also be
        // handled on that path, not only in onCreate.
        controller.newIntent(fromWeChat(bundle(resp, WXEntryActivity.transaction_Share_Image), resp.getType()));

        assertEquals(2, gameGot().size());
        assertTrue(gameGot().get(1).contains("\"transaction\":\"Share_Image\",\"actiontype\":2"));
    }

    @Test
    public void shareAnswersMapToTheirActionTypes() {
        // Index i is the expected actiontype, Share_Text 1 through Share_File 7, while an unknown
        // transaction gives -1.
        String[] transactions = {"unknown", WXEntryActivity.transaction_Share_Text,
                WXEntryActivity.transaction_Share_Image, WXEntryActivity.transaction_Share_Video,
                WXEntryActivity.transaction_Share_Music, WXEntryActivity.transaction_Share_Emoji,
                WXEntryActivity.transaction_Share_WebPage, WXEntryActivity.transaction_Share_File};
        for (int i = 0; i < transactions.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            // A cancelled share is still passed on with errCode -2, and errStr, left null, is
            // absent from the text.
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            start(bundle(resp, transactions[i]), resp.getType());

            assertEquals("{\"cmd\":\"" + WechatUtil.WX_CMD + "\",\"type\":2,\"errCode\":-2,\"transaction\":\""
                    + transactions[i] + "\",\"actiontype\":" + (i == 0 ? -1 : i) + "}", gameGot().get(i));
        }
    }

    @Test
    public void miniProgramAnswerSendsOnlyItsExtMsg() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "from the mini program";
        // Any transaction works here; the message carries only cmd and extMsg as msg.
        start(bundle(resp, "launch"), resp.getType());

        assertEquals("{\"cmd\":\"" + UnityAppInterface.CMD_WX_LAUNCH_MINIPROGRAM
                + "\",\"msg\":\"from the mini program\"}", gameGot().get(0));
    }

    @Test
    public void loginTransactionOnAnotherAnswerReachesNothingAndCloses() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();

        // A share answer carrying a login transaction sends nothing, so the activity must match on
        // type as well as transaction.
        assertTrue(start(bundle(resp, WXEntryActivity.transaction_Get_Auth), resp.getType()).get().isFinishing());
        assertTrue(gameGot().isEmpty());
    }
}
