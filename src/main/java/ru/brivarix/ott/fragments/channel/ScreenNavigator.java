/*
 * Contract for showing a fragment by class with arguments and an optional back stack entry, and
 * for handling back presses.
 */
package ru.brivarix.ott.fragments.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface ScreenNavigator {

	public void navigate(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle args, boolean addToBackStack);

	public boolean onBackPressed();
}
