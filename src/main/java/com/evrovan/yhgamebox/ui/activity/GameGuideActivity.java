/*
 * Shows a guide dialog and records false under "is_first_play_h5" each time it is created. If the
 * intent has a "gameId", it fetches download recommendations for it and shows up to six in a grid.
 * A tap outside the dialog closes it, the OK button and the back key also broadcast
 * "action_first_play_invisible", and a tap on a recommendation's icon or play button opens that
 * game through startGame when the device is online.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.DownloadRecInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.GuideAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.PreferenceUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

public class GameGuideActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG5 = GameGuideActivity.class.getSimpleName();

    private RelativeLayout rootLayout;
    private LinearLayout dialogLayout;
    private GridView gridView;
    private TextView okButton;
    String gameId;
    GuideAdapter guideAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_guide);

        PreferenceUtils.putBoolean("is_first_play_h5", false);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        dialogLayout = (LinearLayout) findViewById(R.id.ll_dialog);
        gridView = (GridView) findViewById(R.id.gridview);
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // The dialog has no case in onClick, so taps inside it fall to default and are absorbed
        // instead of reaching the root, which would close the screen.
        dialogLayout.setOnClickListener(this);

        Intent intent = getIntent();
        if(intent != null) {
            // Without "gameId" nothing is requested and the grid stays empty.
            if(intent.hasExtra("gameId")) {
                gameId = intent.getStringExtra("gameId");
                loadRecommendations();
            }
        }

        guideAdapter = new GuideAdapter(this);
        gridView.setAdapter(guideAdapter);
    }

    private void loadRecommendations() {
        LifecycleTransformer onStopSignal = bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getDownloadRecords(onStopSignal,
                gameId, new NetworkSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleData((DataInfo) o);
                    }

                    public void handleData(DataInfo<List<DownloadRecInfo>> dataInfo) {
                        if (dataInfo != null) {
                            showRecommendations(dataInfo.getDatas());
                        }
                    }

                    // Failures are ignored; the grid keeps whatever it showed before.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void showRecommendations(List<DownloadRecInfo> results) {
        if (results != null) {
            // Keeps only the first six items, for example 10 results become 6; smaller lists are
            // shown whole.
            if (results.size() > 6) {
                results = results.subList(0, 6);
            }
            guideAdapter.replaceAll(results);
            guideAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and OK both send the broadcast; closing by tapping outside does not.
        Intent intent = new Intent();
        intent.setAction("action_first_play_invisible");
        sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the dimmed area outside the dialog closes it without broadcasting.
            case R.id.rl_root: {
                finish();
                break;
            }
            case R.id.tv_ok: {
                Intent intent = new Intent();
                intent.setAction("action_first_play_invisible");
                sendBroadcast(intent);
                finish();
            }
            break;
            case R.id.iv_icon: {
                // The icon holds its item under the tag_second key, while the play button holds it
                // as its plain tag; both tags are set by the adapter.
                DownloadRecInfo item = (DownloadRecInfo)view.getTag(R.id.tag_second);
                startGame(item);
            }
            break;
            case R.id.tv_play: {
                DownloadRecInfo item = (DownloadRecInfo)view.getTag();
                startGame(item);
            }
            default:
                break;
        }
    }

    private void startGame(DownloadRecInfo item) {
        // Offline, a toast is shown and the guide stays open; online, the item's button detail URL
        // is opened and the guide closes.
        if (NetStatusReceiver.isConnected()) {
            String url = item.getBtnDetail();
            GameNavigationUtils.openWebGameById(TAG5, this, url);
            finish();
        } else {
            Toast.makeText(this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
        }
    }
}
