/*
 * Binds a list of GiftGroup parents and their GiftSlot children to a RecyclerView through the
 * ExpandableAdapter base. Each parent and child view type is a layout resource ID, so the create
 * methods inflate the view type directly and hand the view, with the hosting fragment, to
 * ParentViewHolder or GiftViewHolder. The abstract hooks take raw holder and item types and cast
 * them down to the typed create and bind methods. updateGroups swaps the contents of the shared
 * list in place.
 */
package com.evrovan.yhgamebox.ui.giftcenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;

import java.util.List;

public class GiftCenterAdapter extends ExpandableAdapter<GiftGroup, GiftSlot> {
    //view type
    public static final int TYPE_SECTION_RECENT = R.layout.parent_section_recent;
    public static final int TYPE_SECTION_DIVIDER = R.layout.parent_section_divider;
    public static final int TYPE_SECTION_OTHER_GAMES = R.layout.parent_section_other_games;

    public static final int TYPE_GAME_AND_GIFT = R.layout.parent_item_game_and_gift;
    public static final int TYPE_GIFT = R.layout.parent_item_gift;
    public static final int TYPE_GAME = R.layout.parent_item_game;
    public static final int TYPE_MORE_GIFT = R.layout.parent_item_more_gift;

    public static final int TYPE_CHILD_GIFT = R.layout.child_item_gift;

    /**
     * The same list instance handed to the superclass; updateGroups edits it in place rather than
     * replacing the reference.
     */
    private List<GiftGroup> groups;
    private LayoutInflater inflater;

    private RxFragment fragment;

    @Override
    @NonNull
    @UiThread
    public DataViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    @Override
    @UiThread
    public void onBindChildViewHolder(@NonNull DataViewHolder holder, int parentPosition, int childPosition, @NonNull Object info) {
        // The casts hold because every child holder here comes from createChildViewHolder and
        // every child item is a GiftSlot from the groups list.
        bindChildViewHolder((GiftViewHolder) holder, parentPosition, childPosition, (GiftSlot) info);
    }

    @Override
    @UiThread
    public void onBindParentViewHolder(@NonNull ExpandableViewHolder holder, int parentPosition, @NonNull ParentItem parent) {
        bindParentViewHolder((ParentViewHolder) holder, parentPosition, (GiftGroup) parent);
    }

    @Override
    @NonNull
    @UiThread
    public ExpandableViewHolder onCreateParentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createParentViewHolder(parent, viewType);
    }

    public GiftCenterAdapter(Context context, RxFragment fragment, @NonNull List<GiftGroup> groups) {
        super(groups);
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @NonNull
    @UiThread
    public ParentViewHolder createParentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParentViewHolder(fragment, viewType, inflater.inflate(viewType, parent, false));
    }

    @NonNull
    @UiThread
    public GiftViewHolder createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GiftViewHolder(fragment, inflater.inflate(viewType, parent, false));
    }

    @UiThread
    public void bindParentViewHolder(@NonNull ParentViewHolder parentViewHolder, int parentPosition, @NonNull GiftGroup parent) {
        parentViewHolder.bindGroup(parent);
    }

    @UiThread
    public void bindChildViewHolder(@NonNull GiftViewHolder holder, int parentPosition, int childPosition, @NonNull GiftSlot gift) {
        holder.bind(parentPosition, childPosition, gift);
    }

    @Override
    public int getParentViewType(int parentPosition) {
        // A null group yields -1, which isValidViewType does not accept.
        GiftGroup group = groups.get(parentPosition);
        if (group != null) {
            return group.getType();
        }
        return -1;
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        // The child's view type is whatever the slot's getPosition returns, and
        // createChildViewHolder inflates it as a layout ID.
        GiftSlot gift = groups.get(parentPosition).getChild(childPosition);
        if (gift != null) {
            return gift.getPosition();
        }
        return -1;
    }

    public void updateGroups(List<GiftGroup> groups) {
        // Clearing and refilling keeps the list object shared with the superclass, then a full
        // data-set change redraws every row.
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public boolean isValidViewType(int viewType) {
        // Accepts the seven parent layouts only; the child gift layout is not in this set.
        return viewType == TYPE_SECTION_RECENT
                || viewType == TYPE_SECTION_DIVIDER
                || viewType == TYPE_SECTION_OTHER_GAMES
                || viewType == TYPE_GAME_AND_GIFT
                || viewType == TYPE_GIFT
                || viewType == TYPE_GAME
                || viewType == TYPE_MORE_GIFT;
    }

}
