package com.evrovan.yhgamebox.ui.giftcenter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper which contains information of a larger Parent. Used when flattening the structure.
 */
public class ParentWrapper<P extends ParentItem<C>, C> {
    /**
     * A parent wrapper holds parent and a null child; a child wrapper holds child and a null
     * parent. The wrapped flag tells which one it is.
     */
    private P parent;
    private C child;
    private boolean wrapped;

    /**
     * Null for a parent with no children, and always null for a child wrapper.
     */
    private List<ParentWrapper<P, C>> children;

    private boolean expanded;

    /**
     * Wraps a parent and, if it has children, wraps each of its child items.
     */
    public ParentWrapper(@NonNull P parent) {
        this.parent = parent;
        wrapped = true;
        expanded = false;
        // getChildItems() must not return null when hasChildren() is true, or building the
        // wrappers throws.
        if (parent.hasChildren()) {
            children = createChildWrappers(parent);
        }
    }

    public ParentWrapper(@NonNull C child) {
        this.child = child;
        wrapped = false;
        expanded = false;
    }

    public P getParent() {
        return parent;
    }

    /**
     * If the new parent has no children, the earlier child list is kept as it was.
     */
    public void setParent(@NonNull P parent) {
        this.parent = parent;
        if (parent.hasChildren()) {
            children = createChildWrappers(parent);
        }
    }

    public C getChild() {
        return child;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * When constructed, the receiver is marked <code>wrapped</code>, which means
     * that instance represents a parent. Otherwise the instance represents a child.
     */
    public boolean isWrapped() {
        return wrapped;
    }

    /**
     * Returns the wrapped parent's <code>isInitiallyExpanded()</code> value.
     * Attempting to call this method on an unwrapped instance will cause a runtime exception.
     *
     * @return a boolean indicating whether the parent should initially be expanded
     */
    public boolean isParentExpanded() {
        if (!wrapped) {
            throw new IllegalStateException("Parent not wrapped");
        }
        return parent.isInitiallyExpanded();
    }

    /**
     * Returns a list of ParentWrapper objects, that is, wrappers around the parent's
     * child items. As with <code>isParentExpanded()</code>,
     * this method will throw a runtime exception if it is called upon an unwrapped instance.
     *
     * @return a list of wrapped child objects
     */
    public List<ParentWrapper<P, C>> getChildren() {
        // A wrapped parent whose hasChildren() was false returns null here, not an empty list.
        if (!wrapped) {
            throw new IllegalStateException("Parent not wrapped");
        }
        return children;
    }

    /**
     * Returns a list of ParentWrapper objects, wrapped around the child items of the
     * given parent.
     */
    private List<ParentWrapper<P, C>> createChildWrappers(P parent) {
        List<ParentWrapper<P, C>> childWrappers = new ArrayList<ParentWrapper<P, C>>();
        List<C> childList = parent.getChildItems();
        // Each child wrapper is marked unwrapped and starts collapsed.
        for (C childItem : childList) {
            childWrappers.add(new ParentWrapper<P, C>(childItem));
        }
        return childWrappers;
    }

    /**
     * Equality uses only parent and child, not wrapped or expanded. Two wrappers around equal
     * child items are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParentWrapper that = (ParentWrapper) o;

        if (parent != null ? !parent.equals(that.parent) : that.parent != null) return false;
        return child != null ? child.equals(that.child) : that.child == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal wrappers hash the same.
        int result = parent != null ? parent.hashCode() : 0;
        result = 31 * result + (child != null ? child.hashCode() : 0);
        return result;
    }
}
