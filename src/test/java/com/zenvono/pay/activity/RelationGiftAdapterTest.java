/*
 * Tests RelationGiftAdapter's rows, its claim request and its gift-code dialog against a
 * StubServer that, per the refusal test, rejects claims signed with a key other than
 * StubServer.APP_KEY. Setup inits the SDK, which also stores the MAC, sets the id and key, and
 * loads four gifts: g1 with 30 of 100 left, g2 with 80 of 100, g3 with 0 of 0, and g4 with
 * expireTime 1000, which its row shows as expired.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.m543.pay.R;
import com.welvivio.sanguocard.AppHost;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.crypto.EncryptUtil;
import com.zenvono.pay.entity.CPInfo;
import com.zenvono.pay.entity.GiftInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.util.DeviceInfo;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RelationGiftAdapterTest {

    private Activity activity;
    private RelationGiftAdapter adapter;
    private ListView list;

    @Before
    public void showGifts() throws Exception {
        // Unlike the other test classes, this starts the server before every test, not once per
        // class.
        StubServer.start(80);
        StubServer.received.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZenvoNoPaySDK.init(activity, new CPInfo(101), new UserInfo("ucid-7", "player7"));
        AFGameGiftBag.appId = "1001";
        AFGameGiftBag.appKey = StubServer.APP_KEY;
        adapter = new RelationGiftAdapter(activity);
        adapter.setItems(Arrays.asList(
                new GiftInfo("g1", "新手礼包", "100 gold", "100", "30", "4102444800"),
                new GiftInfo("g2", "每日礼包", "10 gems", "100", "80", "4102444800"),
                new GiftInfo("g3", "首充礼包", "1 hero", "0", "0", "4102444800"),
                new GiftInfo("g4", "节日礼包", "5 gems", "100", "90", "1000")));
        list = new ListView(activity);
    }

    /**
     * Builds a new row view on each call, with a null convertView. Two calls for the same row give
     * different views, so tests that click keep the view they got.
     */
    private TextView view(int row, int id) {
        return (TextView) adapter.getView(row, null, list).findViewById(id);
    }

    /**
     * Checks the remain text and the colour of the span at its first character. For example, 30%
     * is red while 80% is #ff28b95a.
     */
    private void assertRemain(int row, String text, int color) {
        Spanned remain = (Spanned) view(row, R.id.tv_remain).getText();
        assertEquals(text, remain.toString());
        assertEquals(color, remain.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /**
     * Claimable rows show 领取 and carry the gift id as their tag. Rows given out or expired show
     * their state and carry the tag "-1", and clicking those sends nothing.
     */
    private void assertClaim(int row, String text, String tag) {
        TextView claim = view(row, R.id.tv_get);
        assertEquals(text, claim.getText().toString());
        assertEquals(tag, claim.getTag());
    }

    /**
     * The remain share is remainCount over totalCount as a whole percent, so 30 of 100 gives "30%
     * 剩余".
     */
    @Test
    public void rowsShowTheGiftTheRemainingShareAndTheClaimState() {
        assertEquals("新手礼包", view(0, R.id.tv_title).getText().toString());
        assertEquals("100 gold", view(0, R.id.tv_gift).getText().toString());
        assertRemain(0, "30% 剩余", Color.RED);
        assertRemain(1, "80% 剩余", Color.parseColor("#ff28b95a"));
        assertClaim(0, "领取", "g1");
        assertClaim(2, "发放完毕", "-1");
        assertClaim(3, "已过期", "-1");
    }

    /**
     * The click disables the button at once, before any reply. The form carries appid, the MD5 of
     * the MAC, ucid as uid, uid as username, the game id and the gift id. The stub answers with
     * g1- plus eight word characters, shown as "礼包码：" followed by the code.
     */
    @Test
    public void claimPostsTheSignedFieldsAndShowsTheCode() throws Exception {
        View claim = view(0, R.id.tv_get);
        claim.performClick();
        assertFalse(claim.isClickable());
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Map<String, String> posted = StubServer.received.get(0);
        assertEquals("/cloud/sdk/game_gift_get", posted.get("path"));
        assertEquals("1001 " + EncryptUtil.encrypt(DeviceInfo.mac) + " ucid-7 player7 101 g1", posted.get("appid") + " "
                + posted.get("mac") + " " + posted.get("uid") + " " + posted.get("username") + " "
                + posted.get("game_id") + " " + posted.get("gift_id"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新手礼包", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_gift_num)).getText().toString().matches("礼包码：g1-\\w{8}"));
    }

    /**
     * g4 is expired, so its click posts nothing. g1 is then claimed under a wrong key: the stub
     * refuses, the callback makes the same kept view clickable again, and exactly one request,
     * g1's, was received, with no dialog shown.
     */
    @Test
    public void unclaimableGiftSendsNothingAndARefusedClaimFreesTheButton() throws Exception {
        view(3, R.id.tv_get).performClick();
        AFGameGiftBag.appKey = "another-key";
        View claim = view(0, R.id.tv_get);
        claim.performClick();
        AppHost.waitFor(claim::isClickable);
        assertEquals(1, StubServer.received.size());
        assertEquals("g1", StubServer.received.get(0).get("gift_id"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Calls showGiftDialog directly, without the server. Copy puts the code on the clipboard and
     * closes the dialog; cancel closes a second one. The dialog is looked up again because each
     * call shows a new one.
     */
    @Test
    public void copyPutsTheCodeOnTheClipboardAndCancelClosesTheDialog() {
        adapter.showGiftDialog("新手礼包", "G1-CODE");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("G1-CODE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());

        adapter.showGiftDialog("新手礼包", "G1-CODE");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
