package com.evrovan.yhgamebox.ui.giftcenter;

import java.util.List;

/**
 * Parent side of the two-level list. Implementations decide expandability through hasChildren()
 * and their content through getChildItems().
 */
public interface ParentItem<C> {
    /**
     * Returns a boolean indicating if the parent should initially display expanded.
     *
     * @return true if the parent should initially be expanded
     */
    boolean isInitiallyExpanded();


    /**
     * Returns a list of child items that constitute the parent.
     * <p/>
     * This list should not be <code>null</code>.
     *
     * @return the list of Child objects that the parent contains
     */
    List<C> getChildItems();

    /**
     * May be true even when getChildItems() is empty; the adapter relies on this flag.
     */
    boolean hasChildren();
}
