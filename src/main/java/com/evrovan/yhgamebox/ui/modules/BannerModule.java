/*
 * Renders the home list's image carousel as one row and sends a tapped slide to the screen its
 * type names. The adapter asks for the layout, then a holder, then a bind. Binding copies each
 * slide's image URL into the carousel in list order and registers the module as its click
 * listener. The carousel reports a click only by index, so that index is looked up in the same
 * slides list, which must keep the order it had when bound.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.HomeSlideData;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.activity.TopicDetailActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.view.GlideImageLoader;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class BannerModule extends BaseModule implements OnBannerListener {
    /**
     * Context used to start screens and show toasts from the click handler.
     */
    Activity activity;
    /**
     * Slides in display order; when null, nothing is bound and every click is ignored.
     */
    List<HomeSlideData> slides;

    public BannerModule(List<HomeSlideData> slides, Activity activity) {
        this.slides = slides;
        this.activity = activity;

    }

    @Override
    public int getLayoutId() {
        return R.layout.section_banner;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        // The cast holds because the adapter passes back the holder that createViewHolder made for
        // this layout.
        bindHolder(adapter, (BannerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public BannerHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new BannerHolder(view);
    }

    /**
     * 此方法两个作用：
     * 1，将module中的数据取出并绑定到对应的holder中
     * 2，设置View的点击事件
     *
     * @param holder   item container
     * @param position item index
     */
    public void bindHolder(BaseRecyclerAdapter adapter, BannerHolder holder, int position) {
        if (slides != null) {
            // URLs are copied in slide order so that carousel index i maps back to slides.get(i)
            // on click; an empty slides list still reaches start, with no images.
            List<String> slides_list = new ArrayList<>();
            for (int i = 0; i < slides.size(); i++) {
                slides_list.add(slides.get(i).getImgUrl());
            }
            holder.banner.setIndicatorGravity(BannerConfig.CENTER);
            // The chained setters return the banner, and start comes last, after images, loader
            // and listener are all set.
            holder.banner.setImages(slides_list).setImageLoader(new GlideImageLoader())
                    .setOnBannerListener(this).start();
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // With no connection, the tap only shows a busy toast; nothing is tracked or opened.
        if (!NetStatusReceiver.isConnected()) {
            ToastUtils.makeToast(activity, activity.getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
            return;
        }
        // The index comes from the carousel, so it is checked against the current list size before
        // any lookup.
        if (slides == null || position < 0 || position >= slides.size()) {
            return; //防止越界
        }
        HomeSlideData item = slides.get(position);
        if (item == null) {
            return; //防止空指针
        }
        //进行埋点上报
        StatTracker.getInstance().trackBannerClick(item.getTitle(),item.getType());
        //0：游戏，1：活动链接，2：专题
        //0 goto game
        //1 goto activity
        //2 goto topic
        switch (item.getType()) {
            // Type 0: the url field carries a game id, and only that id is set on a new GameInfo
            // before it goes to the helper with source tag "homebanner".
            case 0:
                String url = item.getUrl();
                GameInfo gameInfo = new GameInfo();
                gameInfo.setId(url);
                GameNavigationUtils.openGameSmart("homebanner", activity, gameInfo);
                break;
            case 1:
                // Type 1: the url is opened in the in-app web page screen, and afterwards the
                // title, cover image and url are reported.
                url = item.getUrl();
                Intent taskIntent = new Intent(activity, WebPageActivity.class);
                taskIntent.putExtra("url", url);
                activity.startActivity(taskIntent);
                //统计内容，名称+封面+url
                StatTracker.getInstance().trackBannerActivityDetail(item.getTitle(), item.getImgUrl(), item.getUrl());
                break;
            case 2:
                // Type 2: the url field must hold a numeric topic id. If parsing or any later step
                // throws, the exception is printed and the tap opens nothing. The topic type is
                // fixed at 4 for topics opened from here.
                try {
                    Intent intent = new Intent(activity, TopicDetailActivity.class);
                    Topic topic = new Topic();
                    topic.setId(Integer.parseInt(item.getUrl()));
                    topic.setTitle(item.getTitle());
                    topic.setThumb_detail(item.getImgUrl());
                    topic.setTopicType(4);
                    intent.putExtra("intent_key_topic", topic);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //合集，分类，风格
            case 3:
                // Types 3, 4 and 5 open the same category screen and differ only in the "type"
                // extra (collection, classify, style); each parses the url as an int id, so url
                // "12" gives id 12.
                Intent collection = new Intent(activity,GameCategoryActivity2.class);
                collection.putExtra("type","collection");
                collection.putExtra("id",Integer.parseInt(item.getUrl()));
                activity.startActivity(collection);
                break;
            case 4:
                Intent classify = new Intent(activity,GameCategoryActivity2.class);
                classify.putExtra("type","classify");
                classify.putExtra("id",Integer.parseInt(item.getUrl()));
                activity.startActivity(classify);
                break;
            case 5:
                Intent styleIntent = new Intent(activity,GameCategoryActivity2.class);
                styleIntent.putExtra("type","style");
                styleIntent.putExtra("id",Integer.parseInt(item.getUrl()));
                activity.startActivity(styleIntent);
                break;
            case 6:
                // Type 6 passes the url as a game id string to the play opener. Types outside 0 to
                // 6 match no case, so only the click tracking above runs.
                String gameId = item.getUrl();
                GameNavigationUtils.openGameByIdForPlay("homebanner",activity,gameId);

        }
    }

    /**
     * Holds the carousel view, looked up once from the row's layout and reused on every bind.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        private Banner banner;

        public BannerHolder(View view) {
            super(view);
            banner = (Banner) view.findViewById(R.id.banner);
        }
    }

}
