/*
 * Renders one promotional banner row in a RecyclerView from a single BigPicBean: a rounded,
 * center-cropped image, an optional caption, and an optional icon row with an action button. The
 * button's label and behavior depend on the bean's button type. The adapter calls
 * createViewHolder, then bindViewHolder, which fills the holder through bindImgTitle, bindIcon and
 * bindButton. The module is itself the click listener for both the whole row and the button.
 * onClick sends image taps by image type and button taps by button type into handleClick, which
 * records a stats event and then starts a download action, a web game, a detail page or a web
 * page.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskActionClickListener;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.BigPicBean;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class BigPicModule extends BaseModule implements View.OnClickListener {

    private static final String TAG = "ItemSectionBigPic";

    /**
     * Shared by every instance and built from the application context rather than an activity; it
     * runs after CenterCrop, so corners are rounded on the already cropped bitmap.
     */
    private static RoundedCornersTransform roundedTransform = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);


    private final BigPicBean bigPic;

    /**
     * Compared against "home" and "activity" to choose the divider and the stats calls, and
     * prefixed to the navigation source for detail pages; any other value skips both stats
     * branches.
     */
    private final String pageSource;

    /**
     * Used as Glide's lifecycle owner and to start activities, read dimensions and show the
     * offline toast.
     */
    private final Activity activity;

    public static final int VIEW_TYPE_BIG_PIC = 1;
    public static final int VIEW_TYPE_ICON = 2;
    public static final int VIEW_TYPE_TITLE = 3;
    public static final int VIEW_TYPE_TAB = 4;

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (BigPicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return newViewHolder(adapter, view);
    }

    public BigPicModule(Activity activity, String pageSource, BigPicBean bigPicBean) {
        this.activity = activity;
        this.bigPic = bigPicBean;
        this.pageSource = pageSource;
    }

    public BigPicViewHolder newViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new BigPicViewHolder(view);
    }

    /**
     * Binds nothing if the holder or the bean is null. Because holders are recycled, the helpers
     * below set visibility and margins explicitly on each bind.
     */
    public void bindItem(BaseRecyclerAdapter adapter, final BigPicViewHolder holder, final int position) {
        if (holder != null && bigPic != null) {
            // Only the first row's divider is touched, and only for the two known page sources;
            // for other positions or sources it stays as the holder last had it.
            if (position == 0) {
                if ("activity".equals(pageSource)) {
                    // 活动页面不需要分割线
                    holder.divider.setVisibility(View.GONE);
                } else if ("home".equals(pageSource)) {
                    // 首页需要分割线
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            holder.imgView.layout(0, 0, 0, 0);
            // The same drawable is shown while loading and on failure. skipMemoryCache makes Glide
            // bypass its in-memory cache, so each bind reloads the banner from its other caches or
            // the network.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.default_pic_bg)
                    .error(R.drawable.default_pic_bg)
                    .transforms(new Transformation[]{new CenterCrop(), roundedTransform})
                    .skipMemoryCache(true);
            Glide.with(activity).load(bigPic.getImg()).apply(requestOptions).into(holder.imgView);

            bindImgTitle(holder);

            bindIcon(holder);

            // Row taps reach onClick with the R.id.root id, which is treated as an image click.
            holder.rootView.setOnClickListener(this);

        }

    }


    /**
     * The icon row's bottom margin is reset on every bind, 0 when a caption is shown and the
     * no-caption dimension otherwise, so a recycled holder never keeps the other case's margin.
     */
    private void bindImgTitle(BigPicViewHolder holder) {
        int bottomMargin = 0;
        if (!TextUtils.isEmpty(bigPic.getImgTitle())) {
            holder.imgTitleView.setVisibility(View.VISIBLE);

            holder.imgTitleView.setText(bigPic.getImgTitle());

        } else {
            bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.home_big_pic_no_brief_marginTop);
            holder.imgTitleView.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        holder.iconView.setLayoutParams(layoutParams);
    }

    /**
     * A non-empty icon title switches on the whole icon row; with no title the icon, title, button
     * and progress bar are hidden and bindButton is not called. An empty icon URL skips the Glide
     * load for the icon.
     */
    private void bindIcon(BigPicViewHolder holder) {
        if (!TextUtils.isEmpty(bigPic.getIconTitle())) {
            holder.iconView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bigPic.getIcon())) {
                Glide.with(activity).load(bigPic.getIcon()).into(holder.iconView);
            }

            holder.iconTitleView.setVisibility(View.VISIBLE);
            holder.iconTitleView.setText(bigPic.getIconTitle());

            // buttons
            bindButton(holder);
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.iconTitleView.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);

            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Type 4 with a package name binds the holder to a download task keyed by that package, along
     * with game id, size, button detail, icon and source; any other type, or type 4 without a
     * package name, hides the progress bar and resets the holder's task.
     */
    private void bindButton(BigPicViewHolder holder) {

        setButtonText(holder.statusText);
        holder.statusText.setOnClickListener(this);

        // 注册点击下载
        if (bigPic != null && bigPic.getBtnType() == 4) {
            if (bigPic.getPkgInfo() == null || TextUtils.isEmpty(bigPic.getPkgInfo().getPkgName())) {
                holder.progressBar.setVisibility(View.GONE);
                holder.resetTask();
                return;
            }
            holder.bindTask(bigPic.getGameId(), bigPic.getGameName(),
                    bigPic.getPkgInfo().getPkgName(),
                    bigPic.getPkgInfo().getPkgSize(),
                    bigPic.getBtnDetail(),
                    bigPic.getIcon(),
                    bigPic.getIconTitle(),
                    pageSource);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.resetTask();
        }

    }

    @Override
    public void onClick(View v) {
        if (bigPic != null) {
            switch (v.getId()) {
                case R.id.root: {
                    StatTracker.getInstance().trackHomeBicPicImgClick(bigPic.getGameName(), bigPic.getImgType(), bigPic.getImgDetail());
                    handleClick(bigPic.getImgType(), IMG_CLICK, v);

                    break;
                }
                case R.id.tv_play: {
                    StatTracker.getInstance().trackHomeBicPicPlayClick(bigPic.getGameName(), bigPic.getBtnType(), bigPic.getBtnDetail());
                    handleClick(bigPic.getBtnType(), BTN_CLICK, v);
                    break;
                }
            }
        }
    }

    /**
     * Button type 4 gives a fixed open label, 3 the server's play text, 2 a fixed detail label,
     * and 1 a detail label only when activity status is "1" and an offline label otherwise. Any
     * other type, or an empty play text for type 3, leaves the text empty and hides the button.
     */
    private void setButtonText(TextView view) {
        if (bigPic != null) {
            String text = "";
            switch (bigPic.getBtnType()) {
                case 4: {//下载类型
                    text = "打开";
                    break;
                }
                case 3: {
                    text = bigPic.getPlayText();
                    break;
                }
                case 2: {//详情类型
                    text = "详情";
                    break;
                }
                case 1: {//某一htm
                    // 根据活动业务逻辑做
                    String state = bigPic.getActivityStatus();
                    // 1 正常，其余已下线
                    if ("1".equals(state)) {
                        text = "详情";
                    } else {
                        text = "已下线";
                    }
                    break;
                }
            }

            if (!TextUtils.isEmpty(text)) {
                view.setVisibility(View.VISIBLE);
                view.setText(text);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tell handleClick whether to read the image detail or the button detail as its target value.
     */
    private static final int IMG_CLICK = 0, BTN_CLICK = 1;

    /**
     * Shows only a toast when NetStatusReceiver reports no connection. Otherwise value is the
     * image detail for IMG_CLICK or the button detail for BTN_CLICK, and type picks the action; a
     * type outside 1 to 4 does nothing.
     */
    private void handleClick(int type, int tag, View view) {
        //有网
        if (NetStatusReceiver.isConnected()) {
            String value = null;

            if ((IMG_CLICK == tag || tag == BTN_CLICK)) {

                if (tag == IMG_CLICK) {
                    value = bigPic.getImgDetail();
                } else if (tag == BTN_CLICK) {
                    value = bigPic.getBtnDetail();
                }
                switch (type) {
                    case 4: {//下载类型
                        // Same package-name condition as bindButton: without it no task was bound,
                        // so the tap stops at a toast.
                        if (bigPic.getPkgInfo() == null || TextUtils.isEmpty(bigPic.getPkgInfo().getPkgName())) {
                            Toast.makeText(GameBoxApp.getInstance(), "packagename is null, please check data from server", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // An image tap arrives with the row view; swapping in its tv_play child
                        // gives TaskActionClickListener the same view a button tap would, so
                        // imgType 4 on the banner acts like pressing the button.
                        if (R.id.root == view.getId()) {
                            view = view.findViewById(R.id.tv_play);
                        }
                        TaskActionClickListener.getInstance().onClick(view);
                        break;
                    }
                    case 3: {
                        if ("home".equals(pageSource)) {
                            StatTracker.getInstance().trackHomeGamePlay(bigPic.getGameName(), value);
                        } else if ("activity".equals(pageSource)) {
                            StatTracker.getInstance().trackActivityGamePlay(bigPic.getGameName(), value);
                        }

                        // The source string is "homebigpic" here whatever pageSource is.
                        GameNavigationUtils.openWebGameById("home" + "bigpic", activity, value);
                        break;
                    }
                    case 2: {
                        if ("home".equals(pageSource)) {
                            StatTracker.getInstance().trackHomeGameDetail(bigPic.getGameName(), value);
                        } else if ("activity".equals(pageSource)) {
                            StatTracker.getInstance().trackActivityGameDetail(bigPic.getGameName(), value);
                        }

                        // The source is built from pageSource, e.g. "home" gives "homebicpic" and
                        // "activity" gives "activitybicpic".
                        GameNavigationUtils.openGameByIdForPlay(pageSource + "bicpic", activity, value);
                        break;
                    }
                    case 1: {//某一htm

                        // The stats title falls back to the icon title when the banner has no
                        // caption.
                        String title = TextUtils.isEmpty(bigPic.getImgTitle()) ? bigPic.getIconTitle() : bigPic.getImgTitle();
                        if ("home".equals(pageSource)) {
                            StatTracker.getInstance().trackHomeWebPage(title, value);
                        } else if ("activity".equals(pageSource)) {
                            StatTracker.getInstance().trackActivityWebPage(title, value);
                        }

                        Intent intent = new Intent(activity, WebPageActivity.class);

                        // The click's detail value is handed to WebPageActivity as its URL.
                        intent.putExtra("url", value);

                        activity.startActivity(intent);
                        break;
                    }
                }
            }

        } else {
            Toast.makeText(activity, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_big_pic;
    }

    /**
     * Extends DownloadViewHolder so the download task logic can drive statusText and progressBar;
     * those two are inherited fields that this constructor fills in.
     */
    public static class BigPicViewHolder extends DownloadViewHolder {
        private View divider;

        private View rootView;

        private ImageView imgView;
        private TextView imgTitleView;
        private ImageView iconView;
        private TextView iconTitleView;

        public String pageKey;

        public BigPicViewHolder(View v) {
            super(v);

            divider = v.findViewById(R.id.divider);

            rootView = v.findViewById(R.id.root);

            imgView = (ImageView) v.findViewById(R.id.iv_img);
            imgTitleView = (TextView) v.findViewById(R.id.tv_img_title);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            iconTitleView = (TextView) v.findViewById(R.id.tv_icon_title);
            statusText = (TextView) v.findViewById(R.id.tv_play);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_download);

        }
    }
}
