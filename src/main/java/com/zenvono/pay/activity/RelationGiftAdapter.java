package com.zenvono.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.crypto.EncryptUtil;
import com.zenvono.pay.entity.CPInfo;
import com.zenvono.pay.entity.GiftInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.HttpRequest;
import com.zenvono.pay.util.DeviceInfo;
import com.zenvono.pay.util.Logger;
import com.zenvono.pay.util.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 礼包列表adapter
 */
public final class RelationGiftAdapter extends BaseAdapter implements View.OnClickListener {

    private static String giftGetUrl = "http://gift.paysdk.example/cloud/sdk/game_gift_get";

    private List items;
    Activity activity;
    AlertDialog dialog;
    CPInfo cpInfo = ZenvoNoPaySDK.getCPInfo();
    UserInfo userInfo = ZenvoNoPaySDK.getUserInfo();

    public RelationGiftAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List items) {
        this.items = items;

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(ResourceUtils.getLayoutId(activity, "anfan_item_relation_gift"), null, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) v.findViewById(ResourceUtils.getId(activity, "tv_title"));
            holder.remainView = (TextView) v.findViewById(ResourceUtils.getId(activity, "tv_remain"));
            holder.giftView = (TextView) v.findViewById(ResourceUtils.getId(activity, "tv_gift"));
            holder.claimView = (TextView) v.findViewById(ResourceUtils.getId(activity, "tv_get"));

            v.setTag(holder);
        } else {
            v = view;
            holder = (ViewHolder) v.getTag();
        }
        int percentValue = 0;
        if (items != null && items.size() >= i) {
            GiftInfo giftInfo = (GiftInfo) items.get(i);
            holder.titleView.setText(giftInfo.title);
            holder.giftView.setText(giftInfo.content);

            if (Integer.valueOf(giftInfo.totalCount) > 0) {//礼包总数大于0
                percentValue = Integer.valueOf(giftInfo.remainCount) * 100 / Integer.valueOf(giftInfo.totalCount);
                //领取，标识为礼包id
                holder.claimView.setTag(giftInfo.giftId);
                holder.claimView.setText("领取");
                holder.claimView.setTextColor(Color.WHITE);//白色
                holder.claimView.setBackgroundColor(Color.parseColor("#ff28b95a"));//绿色背景

            } else {
                //发放完毕，标识为-1
                holder.claimView.setTag("-1");
                holder.claimView.setText("发放完毕");
                holder.claimView.setTextColor(Color.parseColor("#ff929292"));//灰色
                holder.claimView.setBackgroundColor(0);
            }
            long expiredTime = Long.valueOf(giftInfo.expireTime);
            //过期了，标识为-1
            if (expiredTime < System.currentTimeMillis() / 1000) {
                holder.claimView.setTag("-1");
                holder.claimView.setText("已过期");
                holder.claimView.setTextColor(Color.parseColor("#ff929292"));//灰色
                holder.claimView.setBackgroundColor(0);
            }
            int textColor = Color.parseColor("#ff28b95a");
            String percent = percentValue + "%";
            if (percentValue < 50) {//剩余 小于50%，红色
                textColor = Color.RED;
            }

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(percent + " 剩余");
            spanBuilder.setSpan(new ForegroundColorSpan(textColor), 0, percent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.remainView.setText(spanBuilder);
            holder.claimView.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        String giftId = (String) view.getTag();
        if (!giftId.equals("-1")) {
            view.setClickable(false);
            Logger.log("RelationGiftAdapter", "礼包领取：" + giftGetUrl);
             new HttpRequest().send(activity, giftGetUrl, new GiftClaimCallback(this, view), buildSignedParams(giftId));
        }
    }

    /**
     * 构建领取礼包的签名参数
     *
     * @param giftId 礼包id
     * @return 带sign的请求参数
     */
    private HashMap buildSignedParams(String giftId) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("appid", AFGameGiftBag.appId);
        parameters.put("mac", EncryptUtil.encrypt(DeviceInfo.mac));
        parameters.put("uid", userInfo.getUcid());
        parameters.put("username", userInfo.getUid());
        parameters.put("game_id", String.valueOf(cpInfo.getGameId()));
        parameters.put("gift_id", giftId);
        StringBuffer beforeBuffer = new StringBuffer();
        TreeMap<String, String> treemap = new TreeMap<String, String>(parameters);
        Set<String> keys = treemap.keySet();
        for (String key : keys) {
            beforeBuffer.append(key + "=" + treemap.get(key) + "&");
        }
        beforeBuffer.deleteCharAt(beforeBuffer.length() - 1);//移除最后一个"&"
        Logger.log("RelationGiftAdapter", "要加密的：" + beforeBuffer.toString());
        beforeBuffer.append(AFGameGiftBag.appKey);

        String sign = beforeBuffer.toString();
        String after = EncryptUtil.encrypt(sign);

        parameters.put("sign", after);

        return parameters;

    }

    // 显示礼包码对话框
    void showGiftDialog(String title, String giftCode) {
        if (activity != null) {
            if (activity.isFinishing()) {
                Logger.log("AlertUtils", "in showDialog() will return !");
            } else {
                dialog = new AlertDialog.Builder(activity).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.getWindow().setContentView(
                        activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "anfan_gift_get"), null));
                ((TextView) dialog.getWindow().findViewById(ResourceUtils.getId(activity, "tv_title"))).setText(title);
                TextView giftNumView = (TextView) dialog.getWindow()
                        .findViewById(ResourceUtils.getId(activity, "tv_gift_num"));
                String codeText = "礼包码：" + giftCode;
                int codeColor = Color.parseColor("#ff28b95a");
                SpannableStringBuilder codeBuilder = new SpannableStringBuilder(codeText);
                codeBuilder.setSpan(new ForegroundColorSpan(codeColor), 4, codeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftNumView.setText(codeBuilder);
                dialog.getWindow().findViewById(ResourceUtils.getId(activity, "btn_copy"))
                        .setOnClickListener(new GiftCodeCopyListener(this, giftCode));
                dialog.getWindow().findViewById(ResourceUtils.getId(activity, "btn_cancel"))
                        .setOnClickListener(new GiftDialogCancelListener(this));
            }
        }
    }

    //存放控件
    private static final class ViewHolder {
        public TextView giftView;//礼包
        public TextView titleView;//标题
        public TextView remainView;//剩余
        public TextView claimView;//领取

    }

}
