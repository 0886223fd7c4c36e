/*
 * Download indicator that shows a bobbing arrow while any download is active, shows a red dot
 * after a download error, and opens DownloadCenterActivity when tapped. updateTask is the hub: it
 * asks TasksManager for the first active task. With none, it hides the view (depending on pos) and
 * stops the arrow. Otherwise it shows and animates, and keeps one ShakeTaskListener for that task
 * registered with DownloadListenerPublisher. RxBus events, received only while the view is
 * attached, and the listener's completed, error and paused callbacks all feed back into updateTask
 * or the red dot.
 */
package com.evrovan.yhgamebox.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadTaskListener;
import com.evrovan.yhgamebox.download.DownloadListenerPublisher;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.ui.activity.DownloadCenterActivity;

import java.lang.ref.WeakReference;

public class DmShakeView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "DmShakeView";
    /**
     * Starts as WHITE, so a first setColorMode(WHITE) changes no drawables; only a switch to GRAY
     * and back replaces the images.
     */
    private ColorMode colorMode = ColorMode.WHITE;
    private ImageView arrowView;
    private ImageView bottomView;
    private ObjectAnimator arrowAnimator;
    /**
     * Guards against stacking a second infinite animator over a running one, and lets stop run
     * only when something was started.
     */
    private boolean animating = false;
    private View redPoint;
    private Pos pos = Pos.HOME;
    private OnClickListener clickListener;

    /**
     * The one listener bound to the task now shown; null while no task is tracked.
     */
    DownloadTaskListener task;

    public DmShakeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DmShakeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true returns this layout itself, so the lookups below search its
     * new children.
     */
    private void initView(Context context) {
        //load view
        View shakeView = LayoutInflater.from(context).inflate(R.layout.shake_view, this, true);

        arrowView = (ImageView) shakeView.findViewById(R.id.iv_shake_arrow);
        bottomView = (ImageView) shakeView.findViewById(R.id.iv_bottom);
        redPoint = shakeView.findViewById(R.id.iv_red_point);

        setOnClickListener(this);
    }

    /**
     * The comparison skips redundant setImageResource calls when the mode is unchanged.
     */
    public void setColorMode(ColorMode mode) {
        if (colorMode != mode) {
            switch (mode) {
                case WHITE:
                    arrowView.setImageResource(R.drawable.download_shake_arrow_white);
                    bottomView.setImageResource(R.drawable.download_shake_bottom_white);
                    break;
                case GRAY:
                    arrowView.setImageResource(R.drawable.download_shake_arrow_gray);
                    bottomView.setImageResource(R.drawable.download_shake_bottom_gray);
                    break;
                default:
                    break;
            }
            colorMode = mode;
        }
    }

    public void setRedPointVisible(boolean visible) {
        redPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void startArrowAnimation() {
        if (!animating) {
            // Runs -10 to 0 to -10 on translationY over 600 ms, repeating forever in reverse, so
            // the arrow keeps bobbing until stopArrowAnimation cancels it.
            arrowAnimator = ObjectAnimator.ofFloat(arrowView, "translationY",
                    -10f, 0f, -10f);
            arrowAnimator.setDuration(600L);
            arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
            arrowAnimator.setRepeatMode(ValueAnimator.REVERSE);
            arrowAnimator.start();
            animating = true;
        }
    }

    public void stopArrowAnimation() {
        if (animating) {
            if (arrowAnimator != null) {
                arrowAnimator.cancel();
            }
            animating = false;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onClick(View v) {
        // The red dot is cleared on tap before the download center opens; the optional listener
        // from setClickListener runs afterwards and does not replace this handler.
        setRedPointVisible(false);
        Intent intent = new Intent(v.getContext(), DownloadCenterActivity.class);
        v.getContext().startActivity(intent);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Tells releaseTask how to drop the old listener: after INIT, ADD or DELETE it is removed from
     * the publisher; after COMPLETED, PAUSED or ERROR, which come from the listener's own
     * callbacks, it is only marked inactive.
     */
    public enum OP {
        INIT,
        ADD,
        DELETE,
        PAUSED,
        ERROR,
        COMPLETED
    }

    /**
     * Recomputes state at once, so visibility follows the new position without waiting for a
     * download event.
     */
    public void setPos(Pos pos) {
        this.pos = pos;
        updateTask(OP.INIT);
    }

    public void setClickListener(@Nullable OnClickListener listener) {
        this.clickListener = listener;
    }

    @Subscribe(tags = {
            @Tag("download_item_added")
    }, thread = EventThread.MAIN_THREAD)
    public void onNewTaskArrived(TaskModel task) {
        // The TaskModel payload is ignored; the shown task is always reread from TasksManager.
        updateTask(OP.ADD);
    }

    @Subscribe(tags = {
            @Tag("download_item_err")
    }, thread = EventThread.MAIN_THREAD)
    public void onTaskERR(Object o) {
        // Errors only raise the red dot; onClick is the only place that clears it.
        setRedPointVisible(true);
    }

    @Subscribe(tags = {
            @Tag("download_item_deleted")
    }, thread = EventThread.MAIN_THREAD)
    public void onDeleteItem(Object o) {
        updateTask(OP.DELETE);
    }

    private void resetState() {
        updateVisibility(false);
        stopArrowAnimation();
    }

    private void releaseTask(OP operation) {
        if (task != null) {
            switch (operation) {
                case INIT:
                case ADD:
                case DELETE:
                    DownloadListenerPublisher.getInstance().removeListener(task);
                    break;
                case COMPLETED:
                case PAUSED:
                case ERROR:
                    task.setActive(false);
                    break;
                default:
                    break;
            }
            task = null;
        }
    }

    /**
     * Example: if the tracked listener is for task 7 and the first active task is still 7, the
     * same listener is added again. If the first active task is 9, the old listener is released
     * using operation, and a new one is made for 9. addListener runs on every non-empty pass.
     */
    public void updateTask(OP operation) {
        TaskModel firstTask = TasksManager.getInstance().getFirstActiveTask();
        if (firstTask == null) {
            releaseTask(operation);
            resetState();
        } else {
            updateVisibility(true);
            startArrowAnimation();
            // The long id is cast to int when building the listener, and the comparison is made
            // against that int task id.
            if (task == null || task.getTaskId() != firstTask.getId()) {
                releaseTask(operation);
                task = new ShakeTaskListener((int) firstTask.getId(), new WeakReference<>(this));
            }
            DownloadListenerPublisher.getInstance().addListener(task);
        }
    }

    /**
     * The weak reference is read once in the constructor and the view is kept in ownerView for the
     * listener's life. Each terminal callback reruns updateTask with its OP, so the indicator
     * moves on to the next active task or hides.
     */
    private class ShakeTaskListener extends DownloadTaskListener {
        DmShakeView ownerView;

        public ShakeTaskListener(int taskId, WeakReference<DmShakeView> ownerViewWeakRef) {
            super(taskId);
            ownerView = ownerViewWeakRef.get();
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (ownerView != null) {
                ownerView.updateTask(OP.COMPLETED);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (ownerView != null) {
                ownerView.updateTask(OP.ERROR);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (ownerView != null) {
                ownerView.updateTask(OP.PAUSED);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
        }

        @Override
        public String toString() {
            if (ownerView != null) {
                // Shows the listener id, task id and the owner's position.
                return "@" + listenerId + "" +
                        ":taskId = " + taskId + "" +
                        ",pos = " + ownerView.pos;
            }
            return super.toString();
        }
    }

    /**
     * HOME and HOME_CATE stay VISIBLE even when show is false, so on those screens only the arrow
     * stops. The list and detail positions switch between VISIBLE and GONE.
     */
    private void updateVisibility(boolean show) {
        switch (pos) {
            case HOME:
            case HOME_CATE:
                setVisibility(VISIBLE);
                break;
            case CATE_LIST:
            case STYLE_LIST:
            case TOPIC_DETAIL:
            case GAME_DETAIL:
            case COLLECTION_LIST:
                if (show) {
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so the bus subscribers above only fire while the
        // view is in a window.
        RxBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching undoes attachment: RxBus delivery stops, and the listener is removed so the
        // publisher no longer calls back into this view.
        super.onDetachedFromWindow();
        if (RxBus.get().hasRegistered(this)) {
            RxBus.get().unregister(this);
        }
        if (task != null) {
            DownloadListenerPublisher.getInstance().removeListener(task);
            task = null;
        }
    }

    public enum Pos {
        HOME,
        GAME_DETAIL,
        HOME_CATE,
        TOPIC_DETAIL,
        COLLECTION_LIST,
        STYLE_LIST,
        CATE_LIST
    }

    public enum ColorMode {
        WHITE,
        GRAY
    }


}
