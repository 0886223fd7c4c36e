/*
 * Shows a payment sheet for one game purchase, taking the game, amount, product name, third-party
 * order id and pass-through info from the "payInfo" bundle. Tapping the WeChat or Alipay row asks
 * the server to create an order for that channel. The server's reply supplies order id, return
 * URLs, app id and signature, which buildPayParams merges with the locally held amount, product
 * name and order time into the map handed to the payment SDK. The SDK callback reports success or
 * a mapped failure through PingBackReporter, shows a toast and closes the sheet.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.pay.sdk.PayCallback;
import com.evrovan.pay.sdk.PayManager;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.OrderParms;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义支付界面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PayActivity";
    private LinearLayout weixinPayLayout;
    private LinearLayout aliPayLayout;
    private ImageView closeButton;
    /**
     * Null when the intent carries no payInfo bundle; then the header stays blank and createOrder
     * sends nothing.
     */
    private GameInfo gameInfo;
    // 当前需要支付的金额,单位:元
    private String orderAmount;
    // 商品名称
    private String productName;
    // 第三方订单号
    private String thirdOrderId;
    // 透传参数
    private String otherInfo;
    /**
     * Written by createOrder and read by buildPayParams, so the timestamp sent to the server is
     * the one the SDK receives.
     */
    private String orderTime;
    /**
     * Channel codes sent to both the order API and the SDK; startPay treats any code other than
     * ALIPAY_CHANNEL as WeChat.
     */
    private static final String ALIPAY_CHANNEL = "ALIPAY";
    private static final String WECHAT_CHANNEL = "WECHAT";
    private TextView gameNameView;
    private TextView accountView;
    private TextView amountView;
    /**
     * Fixed values used in both the create-order request and the SDK map, keeping the two requests
     * consistent.
     */
    private static final String SIGN_TYPE = "1";
    private static final String ACCESS_PLATFORM = "3";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        gameNameView = (TextView) findViewById(R.id.tv_game_name);
        accountView = (TextView)findViewById(R.id.tv_account);
        amountView = (TextView)findViewById(R.id.tv_amount);
        weixinPayLayout = (LinearLayout) findViewById(R.id.ll_weixin_pay);
        aliPayLayout = (LinearLayout) findViewById(R.id.ll_ali_pay);
        weixinPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent !=null && intent.hasExtra("payInfo")){
            Bundle bundle = intent.getBundleExtra("payInfo");
            if (bundle != null){
               gameInfo = (GameInfo)bundle.getSerializable("gameInfo");
               orderAmount = bundle.getString("orderAmount");
               productName = bundle.getString("productName");
               thirdOrderId = bundle.getString("thirdOrderId");
               otherInfo = bundle.getString("otherInfo");
            }
        }
       // The account comes from the AccountManager singleton and the amount gets the yuan suffix,
       // so "6.00" is shown as "6.00元".
       if (gameInfo !=null){
           gameNameView.setText(gameInfo.getName());
           Account account = AccountManager.getInstance().getAccount();
           accountView.setText(account.getUserName());
           amountView.setText(orderAmount+"元");
       }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 创建订单
     * @param channelCode，渠道编码
     */
    private void createOrder(final String channelCode){
        // Taken before the request so the order and the later SDK call share one value. A second
        // tap overwrites the field, so each response puts back its own value before paying.
        final String requestOrderTime = formatOrderTime();
        orderTime = requestOrderTime;
        // With no game info no request is sent and the tap has no visible effect.
        if (gameInfo != null){
            // Arguments in order: game id, API version, amount, order time, product name, channel,
            // sign type, access platform, third-party order id, pass-through info; the final
            // callback keeps channelCode so payment uses the same channel.
            GameApiClient.getInstance().createOrder(
                gameInfo.getId(),
                "v1.0",
                orderAmount,
                    orderTime,
                productName,
                channelCode,
                    SIGN_TYPE,
                    ACCESS_PLATFORM,
                thirdOrderId,
                    otherInfo,
                new NetworkSubscriber() {
                 @Override
                 public void onNext(Object o) {
                     // The client hands the response over as Object, so it is cast to the
                     // order-params wrapper here.
                     DataInfo<OrderParms> dataInfo = (DataInfo<OrderParms>)o;
                     handleOrder(dataInfo);
                 }

                 @Override
                 public void onError(Throwable e) {
                     // A failed request only shows a toast; the sheet stays open so the user can
                     // tap a channel again.
                     ToastUtils.makeToastFromResId(PayActivity.this,R.string.create_order, Toast.LENGTH_SHORT).show();
                 }

                 public void handleOrder(DataInfo<OrderParms> dataInfo){
                     if (dataInfo!=null){
                         OrderParms parms = dataInfo.getDatas();
                         orderTime = requestOrderTime;
                         startPay(channelCode,parms);
                     }

                 }
             });
        }
    }

    /**
     * 拉起快支付，开始支付流程
     */
    public void startPay(String channelCode,OrderParms parms){
        Map<String,String> payRequest;
        // Any code other than ALIPAY, including null, builds a WeChat request.
        if (ALIPAY_CHANNEL.equals(channelCode)){
            payRequest = buildPayParams(ALIPAY_CHANNEL,parms);
        }else {
            payRequest = buildPayParams(WECHAT_CHANNEL,parms);
        }
        // channelCode is passed on unchanged for the pingback reports in the SDK callback.
        payWithSdk(payRequest, channelCode);
    }

    /**
     *  构造快支付所需参数
     * @param channelCode，渠道编码
     * @param parms，订单参数
     * @return，参数Map
     */
    private Map<String, String> buildPayParams(String channelCode ,OrderParms parms) {
        // Server-issued fields (URLs, order id, app id, sign) come from parms, while amount,
        // product name and order time come from this activity's fields, which must still hold the
        // values used to create the order.
        Map<String, String> payRequest = new HashMap<String, String>();
        payRequest.put("version", "v1.0");
        payRequest.put("pageUrl",parms.getPageUrl());
        payRequest.put("bgUrl", parms.getBgUrl());
        payRequest.put("orderId", parms.getOrderId());
        payRequest.put("orderAmount", orderAmount);
        payRequest.put("orderTime", orderTime);
        payRequest.put("productName", productName);
        payRequest.put("channelCode", channelCode);
        payRequest.put("appId", parms.getAppId());
        payRequest.put("signType", SIGN_TYPE);
        payRequest.put("accessPlatform",  ACCESS_PLATFORM);
        payRequest.put("sign", parms.getSign());

        return payRequest;
    }


    /**
     * 拉起快支付
     * @param orderInfo
     * @param channelCode
     */
    private void payWithSdk(Map<String, String> orderInfo, final String channelCode) {
        // The SDK calls showDialog and dismissDialog around its own work and then onResult, where
        // 0 means paid.
        PayManager.getInstance(this).payWithSogouPayOrder(this, orderInfo, new PayCallback() {
            // Kept on the callback so dismissDialog closes the dialog that showDialog opened; it
            // stays null if showDialog never ran.
            Dialog progressDialog;

            @Override
            public void onResult(int errorCode, String errorMsg, Map extraInfo) {
                if (errorCode == 0) {
                    PingBackReporter.getInstance().reportPaySuccess(gameInfo.getId(),gameInfo.getName(),orderAmount,productName,channelCode);
                    ToastUtils.makeToast(PayActivity.this,"支付成功！",Toast.LENGTH_SHORT).show();
                } else {
                    handlePayResult(errorCode,channelCode);
                }
                // The sheet closes after every result, paid or not.
                finish();
            }

            @Override
            public void showDialog() {
                progressDialog = ProgressDialog.show(PayActivity.this, "提示", "正在发起支付");
            }

            @Override
            public void dismissDialog() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 处理支付失败的结果
     * @param errorCode
     */
    private void handlePayResult(int errorCode ,String channel){
        String resultTips;
        String errorMessage;
        // Known codes map to one text used both as toast and as report message; any other code
        // shows the generic failure text but reports the raw number, so code 7 is reported as "7".
        switch (errorCode) {
            case 3:
                resultTips = "取消支付！";
                errorMessage = resultTips;
                break;
            case 2:
                resultTips = "支付失败！";
                errorMessage = resultTips;
                break;
            case 1:
                resultTips = "支付结果确认中！";
                errorMessage = resultTips;
                break;
            case 1002:
                resultTips = "微信未安装！";
                errorMessage = resultTips;
                break;
            case 1000:
                resultTips = "当前设备网络不可用！";
                errorMessage = resultTips;
                break;
            default:
                resultTips = "支付失败！";
                errorMessage = errorCode+"";
                break;
        }
        ToastUtils.makeToast(this,resultTips,Toast.LENGTH_SHORT).show();
        // Each non-zero result is reported with game id, name, amount, product and channel.
        PingBackReporter.getInstance().reportPayFail(gameInfo.getId(),gameInfo.getName(),orderAmount,productName,errorMessage,channel);
    }

    private String formatOrderTime(){
        // Uses the device clock and default time zone; the result is fourteen digits: year, month,
        // day, 24-hour hour, minute and second.
        Date date = new Date();
        // A new formatter on each call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return  format.format(date);
    }

    /**
     * 点击事件监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each tap on a payment row sends its own create-order request.
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.ll_weixin_pay:
                createOrder(WECHAT_CHANNEL);
                break;
            case R.id.ll_ali_pay:
                createOrder(ALIPAY_CHANNEL);
                break;
        }
    }

}
