/*
 * A base fragment that requires its hosting activity to implement BackHandledInterface. It
 * registers itself with that host on every start, and subclasses answer back presses through
 * handleBackPressed.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment{

    public BackHandledInterface host;

    public interface BackHandledInterface{
        void registerFragment(BackHandledFragment backHandledFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failing in onCreate means host is set before onStart uses it, and a host that does not
        // implement the interface is caught at once.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.host = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        host.registerFragment(this);
    }

    public abstract boolean handleBackPressed();
}
