/*
 * Renders a date header row in a RecyclerView list. The adapter calls createViewHolder and then
 * bindViewHolder, and each casts and hands off to the typed createDateViewHolder or bindDate. The
 * row shows the stored millisecond timestamp as month and day in the "MM.dd" pattern. If that
 * formatting throws, the day-type string picks today or one day after now instead.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

public class DateSectionModule extends BaseModule {

    /**
     * Epoch milliseconds, turned into a Date in bindDate.
     */
    private long date;

    /**
     * Only "today" and "tomorrow" are acted on, and only when formatting date fails; any other
     * value leaves the row empty in that case.
     */
    private String dayType;

    private final Activity activity;

    public DateSectionModule(Activity activity, long date, String dayType) {
        this.activity = activity;
        this.date = date;
        this.dayType = dayType;
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_kaifu_section;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the adapter pairs this module with a holder built by createViewHolder
        // below; any other holder type throws ClassCastException.
        bindDate(adapter, (DateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createDateViewHolder(adapter, v);
    }

    public DateViewHolder createDateViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new DateViewHolder(v);
    }

    public void bindDate(BaseRecyclerAdapter adapter, DateViewHolder holder, int position) {
        if (holder != null) {
            // Starts empty so the text view is cleared when both the main format and the fallback
            // fail, instead of keeping text from a recycled row.
            String msg = "";
            try {
                msg = DateUtils.formatDate(new Date(date), "MM.dd");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if ("today".equals(dayType)) {  //"今天"
                        msg = DateUtils.formatDate(new Date(), "MM.dd");
                    } else if ("tomorrow".equals(dayType)) {    //"明天"
                        // The fallback asks DateUtils.addDays for one day after now, passing false
                        // as the third argument, then formats the result like the main path.
                        Date tomorrow = DateUtils.addDays(new Date(), 1, false);
                        msg = DateUtils.formatDate(tomorrow, "MM.dd");
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            holder.dateText.setText(msg);
        }
    }

}
