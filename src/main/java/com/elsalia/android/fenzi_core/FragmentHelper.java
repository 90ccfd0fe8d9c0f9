/*
 * Adds a fragment to a container view in one transaction, with no tag or back-stack entry. commit
 * schedules it, so the fragment is not attached on return.
 */
package com.elsalia.android.fenzi_core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentHelper {

    public static void addFragment(Fragment fragment, FragmentManager fragmentManager, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
}
