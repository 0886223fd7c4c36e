package com.evrovan.yhgamebox.ui.fragment;

/**
 * Callback that receives the new value of a changed boolean.
 */
public interface BooleanChangeListener {

    void onBooleanChanged(boolean newValue);

}
