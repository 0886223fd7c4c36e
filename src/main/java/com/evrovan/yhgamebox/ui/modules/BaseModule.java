/*
 * Base for list item modules that keeps a selected flag (default false) and an enabled flag
 * (default true) in plain fields, so subclasses only supply the layout, holder creation and
 * binding.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.support.v7.widget.RecyclerView;

public abstract class BaseModule<T extends RecyclerView.ViewHolder> implements ItemModule<T>{

    private boolean selected = false;

    private boolean enabled = true;

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Default of 4 span units per item; CollectionModule returns 2, half of this default.
     */
    @Override
    public int getSpanSize() {
        return 4;
    }
}
