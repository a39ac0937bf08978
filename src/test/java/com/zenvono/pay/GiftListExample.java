/*
 * Example run of the gift list as an SDK caller would use it. It inits the SDK with a game and
 * user, sets the app id and key, and fills a RelationGiftAdapter with two gifts in a ListView. It
 * then clicks the first row's claim button and prints the code from the dialog the server's answer
 * opens. It prints instead of asserting and expects the stub server to be running already.
 */
package com.zenvono.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.m543.pay.R;
import com.welvivio.sanguocard.AppHost;
import com.zenvono.pay.activity.AFGameGiftBag;
import com.zenvono.pay.activity.RelationGiftAdapter;
import com.zenvono.pay.entity.CPInfo;
import com.zenvono.pay.entity.GiftInfo;
import com.zenvono.pay.entity.UserInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The gift list's example: the SDK caller hands over the game, the user, the app id and key, and
 * shows the gifts; one is claimed from the gift server. Run: mvn -q test -Dtest=GiftListExample
 * (with the stub server running).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftListExample {

    @Test
    public void showAndClaim() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZenvoNoPaySDK.init(activity, new CPInfo(101), new UserInfo("ucid-7", "player7"));
        AFGameGiftBag.appId = "1001";
        AFGameGiftBag.appKey = "example-app-key";

        RelationGiftAdapter adapter = new RelationGiftAdapter(activity);
        adapter.setItems(Arrays.asList(
                new GiftInfo("g1", "新手礼包", "100 gold", "100", "30", "4102444800"),
                new GiftInfo("g2", "首充礼包", "1 hero", "0", "0", "4102444800")));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // populateItems lays out the rows, so getChildAt(0) exists before the click.
        shadowOf(list).populateItems();

        list.getChildAt(0).findViewById(R.id.tv_get).performClick();
        // The claim reply comes back through a background thread and is posted to the UI thread,
        // so the dialog is polled for.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView code = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_gift_num);
        System.out.println("claimed: " + code.getText());
    }
}
