/*
 * Shows stored push messages newest first, in pages of 20, read from greenDAO through RxJava on
 * the io scheduler and delivered on the main thread. onCreate first reads the total message count.
 * That count decides between loading the first page and showing the empty tip, and the load-more
 * callback compares it with the adapter's item count. Clearing all messages happens after a
 * confirmation dialog and is followed by a reload from offset 0. When opened from a push,
 * finishing also starts MainActivity with CLEAR_TOP.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.db.PushMsgDao;
import com.evrovan.yhgamebox.pojo.PushMsg;
import com.evrovan.yhgamebox.push.PushActionHandler;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.PushMsgModule;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 消息通知页面
 */
public class MsgListActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MsgNotificationActivity";

    private ImageView titleBack;
    private TextView titleText;
    private TextView deleteAllButton;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter msgAdapter;
    private TextView noDataTips;

    /**
     * Read once in loadMsgCount and compared against the adapter's item count in onLoadMore.
     */
    private long totalCount;

    private static final int PAGE_SIZE = 20;

    private String referType;//启动app的来源

    private LinearLayout testLayout;
    private EditText msgCountInput;
    private Button addButton;

    /**
     * When this equals "PUSH", finish returns to MainActivity.
     */
    private String from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_notification);
        // initViews must run first, because the count callback uses msgAdapter and noDataTips.
        initViews();
        loadMsgCount();

        Intent intent = getIntent();
        // The message is marked read only when the refer extra exists. referType also drives the
        // return to MainActivity in finish.
        if(intent.hasExtra("pingback_refer_type_intent_key")){
            referType = intent.getStringExtra("pingback_refer_type_intent_key");
            PushActionHandler.markPushMessageRead(this,intent,referType);
        }
        if(intent.hasExtra("from")){
            from = intent.getStringExtra("from");
        }
    }

    private void initViews(){
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        deleteAllButton = (TextView) findViewById(R.id.tv_delete_all_msgs);
        deleteAllButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        msgAdapter = new BaseRecyclerAdapter<>(true);
        recyclerView.setAdapter(msgAdapter);
        msgAdapter.setLoadMoreListener(new BaseRecyclerAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalCount 45, item counts of 20 and 40 trigger loads at those offsets.
                // Once the count reaches 45, addPage(null, false) is called, and its false flag
                // stops further loading.
                if(msgAdapter.getItemCount() < totalCount){
                    loadMessages(true);
                }else{
                    msgAdapter.addPage(null,false);
                }
            }
        });

        noDataTips = (TextView) findViewById(R.id.no_data_tips);
    }

    private void initTestViews(){
        testLayout = (LinearLayout) findViewById(R.id.ll_test);
        msgCountInput = (EditText) findViewById(R.id.et_msg_count);
        addButton = (Button) findViewById(R.id.btn_add);
        testLayout.setVisibility(View.GONE);//TODO:测试用

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbManager.getInstance().getMsgCount(new DbManager.Callback() {
                    @Override
                    public void onOK(Object result) {
                        if (result instanceof Long) {
                            long count = (Long) result;
                            String countStr = msgCountInput.getText().toString();
                            try {
                                int inputCount = Integer.parseInt(countStr);
                                for(int i = 0; i < inputCount; i++){
                                    PushMsg pushMsg = new PushMsg();
                                    pushMsg.setTitle("titletitletitletitletitletitletitle"+"+"+(count+i));
                                    pushMsg.setContent("desdespdespdespdespdespdespdespp"+"+"+(count+i));
                                    pushMsg.setGameId("gameidccccccddddddddd"+(count+i));
                                    pushMsg.setMsgId("msgideeeeeeffffffff"+(count+i));
                                    pushMsg.setInOperation(1);
                                    pushMsg.setInToUrl("http://www.baidu.com");
                                    DbManager.getInstance().insertPushMsg(pushMsg,MsgListActivity.this);
                                }
                                loadMessages(false);//插入db之后，一次性显示新插入的数据
                            } catch (Exception e) {
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

            }
        });
    }


    /**
     * 获取消息列表的数量
     */
    private void loadMsgCount(){
        // Any result that is not a Long leaves the page unchanged. A positive count loads the
        // first page, while zero or an error shows the empty tip.
        DbManager.getInstance().getMsgCount(new DbManager.Callback() {
            @Override
            public void onOK(Object result) {
                if(result instanceof Long){
                    totalCount = (Long) result;
                    if(totalCount > 0){
                        loadMessages(false);
                    }else{
                       showNoData();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                showNoData();
            }
        });
    }

    /**
     * 从db中获取数据，填充到adapter中
     * @param isAppend 第一次加载和重新加载的时候为false；加载下一页的时候为true
     */
    private void loadMessages(boolean isAppend){
        // Newest first by CreateTime, at most PAGE_SIZE rows, starting at the offset from
        // getQueryOffset.
        DbManager.getInstance().getDaoSession().getPushMsgDao().
                queryBuilder().orderDesc(new Property[]{PushMsgDao.Properties.CreateTime}).offset(getQueryOffset(isAppend)).
                limit(PAGE_SIZE).rx().list().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PushMsg>>(){

                    @Override
                    public void call(List<PushMsg> msgs) {
                        handleMessages(msgs);
                    }

                    public void handleMessages(List<PushMsg> msgs){
                        // A non-empty page is appended when paging and replaces the list when
                        // reloading. An empty page shows the empty tip only on reload; an empty
                        // appended page changes nothing.
                        if(msgs != null && msgs.size()> 0){
                            List<PushMsgModule> msgModules = new ArrayList<PushMsgModule>();
                            for(PushMsg msg : msgs){
                                PushMsgModule pushMsgModule = new PushMsgModule(msg,MsgListActivity.this);
                                msgModules.add(pushMsgModule);
                            }
                            if(isAppend){
                                //当用户向上滑动加载下一页的时候，追加一页，且支持加载更多
                                msgAdapter.addPage(msgModules,true);
                            }else{
                                msgAdapter.setItems(msgModules);
                            }

                        }else if(!isAppend){
                            //数据为0 就显示没有数据
                            msgAdapter.setItems(new ArrayList<PushMsgModule>());
                            showNoData();
                        }


                    }
                });
    }

    private int getQueryOffset(boolean isAppend){
        if(isAppend){
           // Continues right after the rows already shown. For example, with 40 items the next
           // query starts at offset 40.
           return msgAdapter.getItemCount();
        }
        return 0;
    }

    private void showNoData(){
        // Also disables delete-all, since there is nothing left to clear.
        noDataTips.setVisibility(View.VISIBLE);
        deleteAllButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_delete_all_msgs:
                showClearDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The layout's cancel button is relabeled "yes" and clears the messages; its ok button is
     * relabeled "no" and only dismisses.
     */
    private void showClearDialog(){
        View view = View.inflate(this,
                R.layout.logout_dialog, null);
        TextView msgText = (TextView) view.findViewById(R.id.tv_msg);
        msgText.setText("是否清空消息列表？");
        final TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvCancel.setText("是");
        TextView tvLogout = (TextView) view.findViewById(R.id.btn_ok);
        tvLogout.setText("否");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final android.app.AlertDialog dialog = builder.create();
        dialog.show();
        // 点击“是”，清空消息
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllMessages();
                dialog.dismiss();
            }
        });
        // 点击“否”，关闭对话框
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 在dialog中点击了是，清空所有的消息
     */
    private void clearAllMessages(){
        DbManager.getInstance().deleteAllMsgs(new DbManager.Callback() {
            @Override
            public void onOK(Object result) {
                // Reloads from offset 0. With an empty table this takes the empty branch, which
                // resets the adapter and shows the tip.
                loadMessages(false);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void finish() {
        // Two checks run independently after super.finish. A referType of "push_push_msg" starts
        // MainActivity carrying that refer type. A from value of "PUSH" also starts it, adding the
        // refer type only when it is non-empty. CLEAR_TOP removes any activities above an existing
        // MainActivity in the task.
        super.finish();
        //从消息推送进入时，关闭后回到主页
        if(!TextUtils.isEmpty(referType)) {
            String key = referType;
            switch (key) {
                case "push_push_msg":
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("pingback_refer_type_intent_key", referType);//把来源带入，以pingback
                    startActivity(intent);
                    break;
            }
        }

        if("PUSH".equals(from)){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(!TextUtils.isEmpty(referType)) {
                intent.putExtra("pingback_refer_type_intent_key", referType);//把来源带入，以pingback
            }
            startActivity(intent);
        }

    }

}
