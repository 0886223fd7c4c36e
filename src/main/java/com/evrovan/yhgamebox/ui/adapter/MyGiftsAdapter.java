/*
 * Shows the user's gifts as one flat RecyclerView list in which each ParentGameGift entry is
 * either a game header or a single gift under that game. getItemViewType picks the row kind from
 * whether the entry carries a Gift. That type is a layout resource ID, so onCreateViewHolder
 * inflates it directly and createViewHolder maps it to a holder class. onBindViewHolder then hands
 * the entry to that holder's own bind. One RoundedCornersTransform is built in the constructor and
 * shared by every header icon load.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.giftcenter.ParentGameGift;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class MyGiftsAdapter extends ContextRecyclerAdapter<ParentGameGift> {
    /**
     * View type values are layout resource IDs, so the same int selects both the layout to inflate
     * and the holder class to create.
     */
    public static final int GAME_TITLE_TYPE = R.layout.item_my_gifts_game_title;
    public static final int GIFT_CONTENT_TYPE = R.layout.item_my_gifts_gift_content;

    private RoundedCornersTransform roundCorners;

    public MyGiftsAdapter(Context context) {
        super(context);
        // Built once per adapter and reused on every bind, so an icon load does not create a new
        // transform.
        roundCorners = new RoundedCornersTransform(GameBoxApp.getInstance(),8);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is one of the two layout IDs returned by getItemViewType, so it can be inflated
        // as is.
        View v = inflater.inflate(viewType, parent, false);
        return createViewHolder(viewType, v);
    }

    private BaseGiftHolder createViewHolder(int viewType, View view) {
        BaseGiftHolder baseGiftHolder = null;
        // Any view type other than the two constants leaves the result null.
        switch (viewType) {
            case GAME_TITLE_TYPE:
                baseGiftHolder = new GameTitleHolder(view);
                break;
            case GIFT_CONTENT_TYPE:
                baseGiftHolder = new GiftContentHolder(view);
                break;
        }
        return baseGiftHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check guards the cast before delegating to the row-specific bind.
        if (holder instanceof BaseGiftHolder) {
            BaseGiftHolder giftGameHolder = (BaseGiftHolder) holder;
            giftGameHolder.bind(items.get(position), giftGameHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ParentGameGift parentGameGift = items.get(position);
        // An entry without a Gift, or a null entry, is a game header, and an entry with a Gift is
        // a gift row. For example, [game A, gift A1, gift A2, game B] yields title, content,
        // content, title.
        if(parentGameGift == null || parentGameGift.getGift() == null){
            return GAME_TITLE_TYPE;
        }
        return GIFT_CONTENT_TYPE;
    }

    public void clearList() {
        if(items != null && items.size() > 0){
            // The size is read before clearing because notifyItemRangeRemoved must report how many
            // rows went away, and after clear the size is zero. A null or empty list sends no
            // notification.
            int count = items.size();
            items.clear();
            this.notifyItemRangeRemoved(0,count);
        }
    }

    /**
     * Common base that lets onBindViewHolder call bind without knowing which row type it holds.
     */
    private abstract class BaseGiftHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        public BaseGiftHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        abstract void bind(ParentGameGift parentGameGift, BaseGiftHolder baseGiftHolder, int position);
    }

    private class GameTitleHolder extends BaseGiftHolder{
        private View topLine;
        private ImageView iconView;
        private TextView nameText;
        private TextView totalText;

        public GameTitleHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            totalText = (TextView)itemView.findViewById(R.id.tv_total);
        }

        @Override
        void bind(ParentGameGift parentGameGift, BaseGiftHolder baseGiftHolder, int position) {
            // The divider above a header is hidden only for the first row, so the list does not
            // open with a line. Other positions set it back to visible because a recycled holder
            // may still have it hidden.
            if(position == 0){
                topLine.setVisibility(View.GONE);
            }else{
                topLine.setVisibility(View.VISIBLE);
            }
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(roundCorners);
            Glide.with(GameBoxApp.getInstance())
                    .load(parentGameGift.getIconImg())
                    .apply(options)
                    .into(iconView);
            nameText.setText(""+parentGameGift.getName());
            // The gift category count is shown between a fixed prefix and suffix.
            totalText.setText("共" + parentGameGift.getGiftCategoryCount()+"个");
        }
    }

    private class GiftContentHolder extends BaseGiftHolder{
        private TextView descText;
        private TextView copyButton;

        public GiftContentHolder(View itemView) {
            super(itemView);
            descText = (TextView)itemView.findViewById(R.id.tv_gift_des);
            copyButton = (TextView) itemView.findViewById(R.id.tv_copy_and_use);
        }

        @Override
        void bind(ParentGameGift parentGameGift, BaseGiftHolder baseGiftHolder, int position) {
            // Returns without binding when the entry has no Gift.
            if(parentGameGift == null || parentGameGift.getGift() == null)return;
            final Gift gift = parentGameGift.getGift();

            descText.setText(gift.getDescription());
            // A new listener is set on each bind, so a click acts on the gift now shown in this
            // recycled row.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click copies the gift key to the clipboard and builds a GameInfo holding
                    // only the gift's game URL and ID. It reports the event and then opens the
                    // game through that GameInfo.
                    FileUtils.copyToClipboard(v.getContext(), gift.getGiftKey());
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.setGameUrl(gift.getGameUrl());
                    gameInfo.setId(gift.getGameId());
                    PingBackReporter.getInstance().reportGiftEvent("mygiftscopyandusegift",gift);
                    GameNavigationUtils.openGameSmart("mygiftscopyandusegift", context, gameInfo);
                }
            });
        }
    }
}
