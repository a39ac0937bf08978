/*
 * Handles the server's reply to a gift claim, which HttpRequest delivers on the UI thread. A JSON
 * status of "success" opens the adapter's gift-code dialog, titled with the clicked row's title
 * text. Any other outcome makes the claim button clickable again. The adapter disables that button
 * on click, as RelationGiftAdapterTest asserts.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.net.HttpRequest;
import com.zenvono.pay.util.Logger;
import com.zenvono.pay.util.ResourceUtils;

import org.json.JSONObject;

/**
 * 礼包领取结果：成功显示礼包码对话框，失败恢复领取按钮
 */
final class GiftClaimCallback implements HttpRequest.Callback {

    private final RelationGiftAdapter adapter;
    private final View claimView;

    GiftClaimCallback(RelationGiftAdapter adapter, View claimView) {
        this.adapter = adapter;
        this.claimView = claimView;
    }

    @Override
    public void onResult(String result) {
        Logger.log("GiftClaimCallback", "礼包领取结果：" + result);
        try {
            JSONObject json = new JSONObject(result);
            if ("success".equals(json.getString("status"))) {
                // This assumes the claim view's direct parent is the row layout that also holds
                // tv_title. The id is found by name through ResourceUtils.
                View row = (View) claimView.getParent();
                TextView titleView = (TextView) row.findViewById(ResourceUtils.getId(adapter.activity, "tv_title"));
                adapter.showGiftDialog(titleView.getText().toString(), json.getString("code"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-success status, on unparsable JSON or on a missing field, since every
        // exception is caught above. The user can then try the claim again.
        claimView.setClickable(true);
    }
}
