/*
 * Cancel button of the gift-code dialog. It only dismisses the dialog the adapter holds when the
 * click happens.
 */
package com.zenvono.pay.activity;

import android.view.View;

/**
 * 关闭礼包码对话框
 */
final class GiftDialogCancelListener implements View.OnClickListener {

    private final RelationGiftAdapter adapter;

    GiftDialogCancelListener(RelationGiftAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.dialog.dismiss();
    }
}
