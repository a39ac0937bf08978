/*
 * Copy button of the gift-code dialog. It puts the code on the system clipboard as plain text
 * labelled 礼包码, then closes the dialog.
 */
package com.zenvono.pay.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * 复制礼包码并关闭对话框
 */
final class GiftCodeCopyListener implements View.OnClickListener {

    private final RelationGiftAdapter adapter;
    private final String giftCode;

    GiftCodeCopyListener(RelationGiftAdapter adapter, String giftCode) {
        this.adapter = adapter;
        this.giftCode = giftCode;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("礼包码", giftCode));
        // adapter.dialog is read at click time, so this closes whichever dialog the adapter holds
        // at that moment.
        adapter.dialog.dismiss();
    }
}
