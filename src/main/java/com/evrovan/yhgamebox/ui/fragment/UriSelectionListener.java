package com.evrovan.yhgamebox.ui.fragment;

import android.net.Uri;

/**
 * Callback that receives the Uri the user selected.
 */
public interface UriSelectionListener {

    void onUriSelected(Uri uri);

}
