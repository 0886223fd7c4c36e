/*
 * A floating, draggable game-menu overlay: a small icon the user can drag inside this container,
 * which snaps to an edge on release, plus a menu panel that the icon tap shows or hides over a
 * dimmed background. Menu buttons forward to a ButtonClickListener supplied by the host and send a
 * tracking event with the current game's name, while collect toggling is done here through the API
 * client. Until setCollectStatus runs, gameInfo is null, so menu taps skip tracking and the
 * collect button does nothing. setGiftInfo and setWelfareInfo fill the gift badge and activity
 * images from network replies. A handler shared with the drag listener swaps the icon between
 * opaque and faded images, fading it three seconds after a layout pass or a finished drag.
 */
package com.evrovan.yhgamebox.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.GlideHelper;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.ActivityData;
import com.evrovan.yhgamebox.pojo.BigPicBean;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.GiftRestInfo;
import com.evrovan.yhgamebox.pojo.ResultsBean;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameButton extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "GameButton";

    /**
     * Message codes for dragHandler: the first switches the icon to its faded image, the second
     * back to the opaque one.
     */
    private static final int MSG_TRANSPARENT_ICON = 111;
    private static final int MSG_DRAG_ICON = 112;

    private ImageView iconImage, gameIcon;
    private LinearLayout menuLayout;
    private Button closeButton;
    private Button feedbackButton;
    private Button shareButton;
    private Button collectButton;
    private Button refreshButton;
    private Button qqServiceButton;
    private Button qqGroupButton;
    private Button giftButton;
    private FrameLayout giftLayout;
    private TextView giftCountText;

    private TextView gameName;
    private TextView enterAreaButton;

    private TextView welfareTitleView;
    private RelativeLayout welfareInfoLayout;
    private ImageView firstActImage;
    private ImageView secondActImage;

    private ImageView actImage;
    private View decorationLeft, decorationRight, decorationBottom;

    /**
     * Set by setCollectStatus; while null, menu taps send no tracking events and the collect
     * button does nothing. updateCollectButton keeps its collect flag in step with the button.
     */
    GameInfo gameInfo;

    /**
     * Bounds of this container, not of the device screen, as recorded by setLayoutSize; the drag
     * listener clamps and snaps the icon inside them.
     */
    int screenWidth, screenHeight;
    int iconHeight, iconWidth;
    /**
     * Raw screen position of the last touch event during a drag, moved forward on every
     * ACTION_MOVE so each step measures only the change since the previous event.
     */
    int touchStartX, touchStartY;

    /**
     * Set when any single move step exceeds 10 pixels on either axis; the release then returns
     * true so the icon's click, which toggles the menu, does not fire.
     */
    boolean moved;

    DragIconHandler dragHandler;

    ButtonClickListener buttonListener;

    public void setButtonClickListener(ButtonClickListener listener) {
        this.buttonListener = listener;
    }


    public interface ButtonClickListener {
        void onExit(View v);

        void onRefresh(View v);

        void onShare(View v);

        void onFeedback(View v);

        void onQqService(View v);

        void onQqGroup(View v);

        void onActClick(View v);

        void onGiftClick(View v);

        void onEnterArea(View v);
    }

    public GameButton(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public GameButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public GameButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * The inflated layout must contain every id looked up here; a missing one leaves a null field
     * and the listener calls below throw.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.game_button_layout_temp, this, true);
        iconImage = (ImageView) findViewById(R.id.imageview);
        menuLayout = (LinearLayout) findViewById(R.id.rl_dialog);
        closeButton = (Button) findViewById(R.id.btn_close);
        feedbackButton = (Button) findViewById(R.id.btn_feedback);
        shareButton = (Button) findViewById(R.id.btn_share);
        collectButton = (Button) findViewById(R.id.btn_collect);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        qqServiceButton = (Button) findViewById(R.id.btn_qq_service);
        qqGroupButton = (Button) findViewById(R.id.btn_qq_group);
        giftButton = (Button) findViewById(R.id.btn_game_gift);
        giftLayout = (FrameLayout) findViewById(R.id.fl_game_gift);
        giftButton.setOnClickListener(this);
        giftCountText = (TextView) findViewById(R.id.tv_gift_count);
        gameIcon = (ImageView) findViewById(R.id.iv_game_icon);
        gameName = (TextView) findViewById(R.id.tv_game_name);
        enterAreaButton = (TextView) findViewById(R.id.tv_enter_specified_area);

        initWelfareViews();

        menuLayout.setVisibility(View.INVISIBLE);

        // Giving the menu panel a click listener makes it consume taps, so touches inside it do
        // not reach this container's own touch listener, which would hide the menu; onClick has no
        // case for its id, so such taps do nothing.
        menuLayout.setOnClickListener(this);
        setOnTouchListener(this);

        iconImage.setOnClickListener(this);
        // The icon has both listeners: dragListener moves it and, by returning true after a real
        // drag, decides whether the click that toggles the menu goes through.
        iconImage.setOnTouchListener(dragListener);

        enterAreaButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        qqServiceButton.setOnClickListener(this);
        qqGroupButton.setOnClickListener(this);

        menuLayout.setVisibility(View.INVISIBLE);

        // Created on the thread running the constructor, normally the UI thread, whose looper then
        // delivers the icon image swaps.
        dragHandler = new DragIconHandler(this);

        // Fires after every layout pass, not once, so the sizes are refreshed and a new fade
        // message is queued each time the view tree lays out.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setLayoutSize(GameButton.this.getWidth(), GameButton.this.getHeight());
            }
        });
    }

    private void initWelfareViews() {
        welfareTitleView = (TextView) findViewById(R.id.tv_section_welfare);
        welfareInfoLayout = (RelativeLayout) findViewById(R.id.rl_welfare_info);
        firstActImage = (ImageView) findViewById(R.id.iv_act_first);
        secondActImage = (ImageView) findViewById(R.id.iv_act_second);
        actImage = (ImageView) findViewById(R.id.iv_act);
        decorationLeft = findViewById(R.id.act_decoration_left);
        decorationRight = findViewById(R.id.act_decoration_right);
        decorationBottom = findViewById(R.id.act_decoration_bottom);
    }

    /**
     * Binding to the activity's DESTROY event ends the request with the activity. Both an error
     * and a reply go through updateGiftView, where null means hide the gift entry.
     */
    public void setGiftInfo(BaseActivity activity, String gameId) {
        LifecycleTransformer lifecycle = activity.bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getGiftRestInfo(lifecycle, gameId, new NetworkSubscriber() {
            @Override
            public void onError(Throwable e) {
                updateGiftView(null);
            }

            @Override
            public void onNext(Object o) {
                onGiftInfo((DataInfo<GiftRestInfo>) o);
            }

            public void onGiftInfo(DataInfo<GiftRestInfo> info) {
                updateGiftView(info);
            }
        });
    }

    /**
     * The gift entry shows only when the game has at least one gift; the badge then shows the
     * user's remaining count, or hides when that is zero. Example: game gift size 3 and user rest
     * 0 give a visible gift button with no badge.
     */
    private void updateGiftView(DataInfo<GiftRestInfo> info) {
        if (info != null) {
            GiftRestInfo giftInfo = info.getDatas();
            if (giftInfo != null && giftInfo.getGameGiftSize() > 0) {
                giftLayout.setVisibility(View.VISIBLE);
                giftButton.setOnClickListener(this);
                if (giftInfo.getUserRestGiftSize() > 0) {
                    giftCountText.setVisibility(View.VISIBLE);
                    giftCountText.setText(String.valueOf(giftInfo.getUserRestGiftSize()));
                } else {
                    giftCountText.setVisibility(View.INVISIBLE);
                }
            } else {
                giftLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            giftLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same lifecycle binding as setGiftInfo; an error hides the whole welfare section through
     * updateWelfareView(null).
     */
    public void setWelfareInfo(BaseActivity activity, String gameId) {
        LifecycleTransformer lifecycle = activity.bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getGameActivities(lifecycle, gameId, new NetworkSubscriber() {
            @Override
            public void onError(Throwable e) {
                updateWelfareView(null);
            }

            @Override
            public void onNext(Object o) {
                onWelfareInfo((DataInfo<ActivityData>) o);
            }

            public void onWelfareInfo(DataInfo<ActivityData> info) {
                updateWelfareView(info);
            }
        });
    }

    /**
     * Chooses a layout by the number of valid big-picture items. Two or more show the first two
     * side by side and ignore the rest, exactly one shows a single image with its decorations, and
     * none hides the title and section. For example, three index items of which only one passes
     * filterBigPics end in the single-image case.
     */
    private void updateWelfareView(DataInfo<ActivityData> info) {
        if (info != null) {
            ActivityData actData = info.getDatas();
            if (actData != null && actData.getIndexItems() != null && actData.getIndexItems().size() > 0) {
                List<BigPicBean> items = filterBigPics(actData.getIndexItems());
                int count = items.size();
                if (count > 1) {
                    welfareTitleView.setVisibility(View.VISIBLE);
                    welfareInfoLayout.setVisibility(View.VISIBLE);
                    firstActImage.setVisibility(View.VISIBLE);
                    secondActImage.setVisibility(View.VISIBLE);
                    GlideHelper.getRequestManager(GameBoxApp.getInstance()).load(items.get(0).getImg()).into(firstActImage);
                    GlideHelper.getRequestManager(GameBoxApp.getInstance()).load(items.get(1).getImg()).into(secondActImage);
                    // The bean is stored as the tag so onClick can read its image and titles for
                    // the tracking event.
                    firstActImage.setTag(items.get(0));
                    secondActImage.setTag(items.get(1));
                    firstActImage.setOnClickListener(this);
                    secondActImage.setOnClickListener(this);
                    actImage.setVisibility(View.GONE);
                    decorationLeft.setVisibility(View.GONE);
                    decorationRight.setVisibility(View.GONE);
                    decorationBottom.setVisibility(View.GONE);
                } else if (count == 1) {
                    welfareTitleView.setVisibility(View.VISIBLE);
                    welfareInfoLayout.setVisibility(View.VISIBLE);
                    firstActImage.setVisibility(View.GONE);
                    secondActImage.setVisibility(View.GONE);
                    actImage.setVisibility(View.VISIBLE);
                    decorationLeft.setVisibility(View.VISIBLE);
                    decorationRight.setVisibility(View.VISIBLE);
                    decorationBottom.setVisibility(View.VISIBLE);
                    GlideHelper.getRequestManager(GameBoxApp.getInstance()).load(items.get(0).getImg()).into(actImage);
                    actImage.setTag(items.get(0));
                    actImage.setOnClickListener(this);
                } else {
                    welfareTitleView.setVisibility(View.GONE);
                    welfareInfoLayout.setVisibility(View.GONE);
                }
            } else {
                welfareTitleView.setVisibility(View.GONE);
                welfareInfoLayout.setVisibility(View.GONE);
            }
        } else {
            welfareTitleView.setVisibility(View.GONE);
            welfareInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps, in input order, only entries whose type is 1, whose payload is a BigPicBean and which
     * report themselves valid. The list must not be null; the caller checks this first.
     */
    private List<BigPicBean> filterBigPics(List<ResultsBean> list) {
        List<BigPicBean> items = new ArrayList<>();
        for (ResultsBean item : list) {
            if (1 == item.type && (item.obj instanceof BigPicBean)) {
                BigPicBean bpb = (BigPicBean) item.obj;
                if (bpb.isValid()) {
                    items.add(bpb);
                }
            }
        }
        return items;
    }

    /**
     * gameInfo must not be null, since its id is read at once. The name and icon show right away;
     * the collect state arrives later, and an error or null reply leaves the collect button as it
     * was.
     */
    public void setCollectStatus(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
        updateGameInfo(gameInfo);
        GameApiClient.getInstance().deleteMessages(gameInfo.getId(), new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                onCollectStatus((DataInfo<Boolean>) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void onCollectStatus(DataInfo<Boolean> info) {
                if (info != null) {
                    Boolean isCollect = info.getDatas();
                    if (isCollect != null) {
                        updateCollectButton(isCollect);
                    }
                }
            }
        });
    }

    private void updateGameInfo(GameInfo game) {
        gameName.setText(game.getName());
        GlideHelper.getRequestManager(GameBoxApp.getInstance()).load(game.getIconImg()).into(gameIcon);
    }

    /**
     * Writes the state back into gameInfo so the next collect tap picks remove or add correctly. A
     * collected game shows the uncollect icon and label, and an uncollected one the collect icon
     * and label.
     */
    private void updateCollectButton(boolean isCollect) {
        gameInfo.setCollect(isCollect);
        if (isCollect) {
            Drawable topDrawable = getResources().getDrawable(R.drawable.uncollection);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size here; with empty bounds nothing would be drawn.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            collectButton.setCompoundDrawables(null, topDrawable, null, null);
            collectButton.setText(R.string.uncollect);
        } else {
            Drawable topDrawable = getResources().getDrawable(R.drawable.collection);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            collectButton.setCompoundDrawables(null, topDrawable, null, null);
            collectButton.setText(R.string.collect);
        }
    }

    /**
     * Called from the global layout listener with this container's size. The icon size is read
     * here because it is only known after layout. Each call queues another fade three seconds
     * later.
     */
    public void setLayoutSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.iconWidth = iconImage.getWidth();
        this.iconHeight = iconImage.getHeight();

        dragHandler.sendEmptyMessageDelayed(MSG_TRANSPARENT_ICON, 3000);
    }

    @Override
    public void onClick(View v) {
        // Apart from the icon, collect and close, every case also hides the menu and clears the
        // dim background, but only when a listener is set; with no listener those taps do nothing
        // at all.
        switch (v.getId()) {
            case R.id.imageview:
                // Tapping the icon toggles the menu, dimming the container behind it while the
                // menu is open.
                if (menuLayout.getVisibility() == View.INVISIBLE) {
                    menuLayout.setVisibility(View.VISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.game_menu_bg));
                } else {
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                }
                break;
            case R.id.btn_close:
                if (buttonListener != null) {
                    // Exit leaves the menu as it is.
                    buttonListener.onExit(v);
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuClick("退出", null, null, null, gameInfo.getName());
                    }
                }
                break;
            case R.id.btn_feedback:
                if (buttonListener != null) {
                    buttonListener.onFeedback(v);
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuClick("意见反馈", null, null, null, gameInfo.getName());
                    }
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                }
                break;
            case R.id.btn_share:
                if (buttonListener != null) {
                    buttonListener.onShare(v);
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuClick("分享", null, null, null, gameInfo.getName());
                    }
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                }
                break;
            case R.id.btn_collect:
                // Collect is handled here rather than by the listener. It needs gameInfo and a
                // connection, and its tracking event is sent when the request goes out, before the
                // outcome is known. Offline, a toast is shown instead.
                if (gameInfo != null) {
                    if (NetStatusReceiver.isConnected()) {
                        if (gameInfo.isCollect()) {
                            requestRemoveCollect(gameInfo.getId());
                        } else {
                            requestAddCollect(gameInfo.getId());
                        }
                        StatTracker.getInstance().trackGameBackMenuClick("收藏", null, null, null, gameInfo.getName());
                    } else {
                        ToastUtils.makeToastFromResId(getContext(), R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_refresh:
                if (buttonListener != null) {
                    buttonListener.onRefresh(v);
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuClick("刷新", null, null, null, gameInfo.getName());
                    }
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                }
                break;
            case R.id.btn_qq_service:
                if (buttonListener != null) {
                    buttonListener.onQqService(v);
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuClick("QQ客服", null, null, null, gameInfo.getName());
                    }
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                }
                break;
            case R.id.btn_qq_group:
                if (buttonListener != null) {
                    buttonListener.onQqGroup(v);
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuClick("加QQ群", null, null, null, gameInfo.getName());
                    }
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                }
                break;
            case R.id.btn_game_gift:
                if (buttonListener != null) {
                    // Tapping the gift button hides the count badge until updateGiftView runs
                    // again.
                    if (giftCountText.getVisibility() == View.VISIBLE) {
                        giftCountText.setVisibility(View.GONE);
                    }
                    buttonListener.onGiftClick(v);
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuClick("礼包", null, null, null, gameInfo.getName());
                    }
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                }
                break;
            case R.id.iv_act:
            case R.id.iv_act_first:
            case R.id.iv_act_second:
                if (buttonListener != null) {
                    buttonListener.onActClick(v);
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                    // Only activity images carry a BigPicBean tag, set by updateWelfareView; the
                    // tracking event sends its detail, image and both titles.
                    if (v.getTag() != null && v.getTag() instanceof BigPicBean) {
                        BigPicBean bpb = (BigPicBean) v.getTag();
                        if (gameInfo != null) {
                            StatTracker.getInstance().trackGameBackMenuClick("活动",
                                    bpb.getImgDetail(),
                                    bpb.getImg(),
                                    "iconTitle=[" + bpb.getIconTitle() + "],imgTitle=[" + bpb.getImgTitle() + "]",
                                    gameInfo.getName());
                        }
                    }
                }
                break;
            case R.id.tv_enter_specified_area:
                if (buttonListener != null) {
                    buttonListener.onEnterArea(v);
                    menuLayout.setVisibility(View.INVISIBLE);
                    setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
                    if (gameInfo != null) {
                        StatTracker.getInstance().trackGameBackMenuEnterSpecifiedArea(gameInfo.getName());
                    }
                }
                break;
        }
    }

    /**
     * Only a reply with code 10000 flips the button to collected and shows a toast; any other
     * code, a null reply or an error leaves the state unchanged.
     */
    private void requestAddCollect(String gameId) {
        GameApiClient.getInstance().collectGamesSilently("store", "add", gameId, new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                onAddCollectResult((DataInfo<Boolean>) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void onAddCollectResult(DataInfo<Boolean> info) {
                if (info != null) {
                    int code = info.getCode();
                    if (10000 == code) {
                        updateCollectButton(true);
                        ToastUtils.makeToast(getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Mirror of requestAddCollect with the remove action; on code 10000 the button returns to the
     * uncollected state.
     */
    private void requestRemoveCollect(String gameId) {
        GameApiClient.getInstance().collectGamesSilently("store", "remove", gameId, new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                onRemoveCollectResult((DataInfo<Boolean>) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void onRemoveCollectResult(DataInfo<Boolean> info) {
                if (info != null) {
                    int code = info.getCode();
                    if (10000 == code) {
                        updateCollectButton(false);
                        ToastUtils.makeToast(getContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Same toggle as tapping the icon, available to callers outside the view.
     */
    public void toggleMenu() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.INVISIBLE);
            setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.game_menu_bg));
        }
    }

    /**
     * Any touch reaching the container while the menu is open closes it. Returning false lets the
     * event go on to other handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.INVISIBLE);
            setBackgroundColor(GameBoxApp.getInstance().getResources().getColor(R.color.transparent));
            return false;
        }
        return false;
    }

    /**
     * Moves the icon with the finger, kept inside the container, and on release snaps it to the
     * top or bottom band or to the nearest side.
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = (int) event.getRawX();
                    touchStartY = (int) event.getRawY();
                    // The icon turns opaque as soon as it is touched, before any move.
                    dragHandler.sendEmptyMessage(MSG_DRAG_ICON);
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - touchStartX;
                    int dy = (int) event.getRawY() - touchStartY;

                    // The new bounds are the current ones shifted by this step. Example: left 5
                    // with dx -20 gives left -15, which the check below clamps to 0, with right at
                    // the icon width.
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;

                    // left<0 超出左边界，right>screenWidth 超出右边界
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    // 上下也是同样的道理
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }
                    v.layout(left, top, right, bottom);
                    // The threshold applies to each step, so a drag made of many steps, each
                    // within 10 pixels, leaves moved false and still lets the click through.
                    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                        moved = true;
                    }
                    // 记录最后的触摸位置
                    touchStartX = (int) event.getRawX();
                    touchStartY = (int) event.getRawY();
                    break;
                // A cancelled gesture only schedules the fade; the icon stays where the last move
                // left it.
                case MotionEvent.ACTION_CANCEL:
                    dragHandler.sendEmptyMessageDelayed(MSG_TRANSPARENT_ICON, 3000);
                    break;
                case MotionEvent.ACTION_UP:
                    // touchStartX and touchStartY hold the last move position, so this change is
                    // usually small and the bounds stay close to where the icon already is.
                    dx = (int) event.getRawX() - touchStartX;
                    dy = (int) event.getRawY() - touchStartY;

                    left = v.getLeft() + dx;
                    top = v.getTop() + dy;
                    right = v.getRight() + dx;
                    bottom = v.getBottom() + dy;

                    // 松手后贴靠到上、下或最近的左右边缘
                    if (left < screenWidth / 2) {
                        if (top < 100) {
                            v.layout(left, 0, right, iconHeight);
                        } else if (bottom > (screenHeight - 200)) {
                            v.layout(left, screenHeight - iconHeight, right, screenHeight);
                        } else {
                            v.layout(0, top, iconHeight, bottom);
                        }
                    } else {
                        if (top < 100) {
                            v.layout(left, 0, right, iconHeight);
                        } else if (bottom > (screenHeight - 200)) {
                            v.layout(left, screenHeight - iconHeight, right, screenHeight);
                        } else {
                            v.layout(screenWidth - iconHeight, top, screenWidth, bottom);
                        }
                    }
                    dragHandler.sendEmptyMessageDelayed(MSG_TRANSPARENT_ICON, 3000);
                    // Returning true after a real drag keeps the view from handling the release,
                    // so no click reaches onClick and the menu stays as it was. Otherwise false
                    // lets the tap toggle the menu.
                    if (moved) {
                        return true;
                    }
            }
            return false;
        }
    };


    /**
     * Zero duration means the 90-degree rotation applies at once instead of animating.
     */
    public void playMenuRotation() {
        ObjectAnimator rotArr = ObjectAnimator.ofFloat(menuLayout, "rotation", 0f, 90f);
        rotArr.setDuration(0);
        rotArr.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valStr = (Float) animation.getAnimatedValue();
            }
        });
        rotArr.start();
    }

    /**
     * A null token removes every pending fade and icon swap queued on dragHandler.
     */
    public void clearMessages(){
        dragHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the view weakly so queued delayed messages do not keep it in memory; once it has been
     * collected, arriving messages are ignored.
     */
    private static class DragIconHandler extends Handler {
        private final WeakReference<GameButton> buttonRef;

        public DragIconHandler(GameButton button) {
            this.buttonRef = new WeakReference<GameButton>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GameButton button = buttonRef.get();
            if (button != null) {
                switch (msg.what) {
                    case MSG_TRANSPARENT_ICON:
                        button.iconImage.setImageResource(R.drawable.icon_drag_transparent);
                        break;
                    case MSG_DRAG_ICON:
                        button.iconImage.setImageResource(R.drawable.icon_drag);
                        break;
                }
            }
        }
    }
}
