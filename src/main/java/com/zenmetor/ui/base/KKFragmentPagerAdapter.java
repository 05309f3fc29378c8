/*
 * Pager adapter that supplies one fragment per class in a list, building each through its public
 * no-argument constructor with the position and a tag passed as arguments. Before constructing, it
 * looks for an existing fragment in the manager under a tag made from the pager container's id and
 * the position, and reuses it when found. instantiateItem records that container id before the
 * base class calls getItem, so lookups and new tags use the right id.
 */
package com.zenmetor.ui.base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.lib2.helper.Bundler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class KKFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public FragmentManager fragmentManager;
    public List<Class<?>> fragmentClasses;

    public int containerId;

    public KKFragmentPagerAdapter(FragmentManager fragmentManager, List<Class<?>> fragmentClasses) {
        // With this behavior only the current page's fragment is moved to RESUMED; the others are
        // held at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
        this.fragmentClasses = fragmentClasses;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stored before calling super, because super.instantiateItem is what calls getItem, which
        // needs this id to build the tag.
        containerId = container.getId();
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return getOrCreateFragment(fragmentManager, fragmentClasses.get(position), containerId, position);
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    public Fragment getOrCreateFragment(FragmentManager fragmentManager, Class<?> fragmentClass, int containerId, int position) {
        Fragment fragment = null;
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(getFragmentTag(containerId, position));
        }
        // If the class has no public no-argument constructor or construction fails, the exception
        // is printed and null is returned.
        if (fragment == null) {
            try {
                Constructor constructor = fragmentClass.getConstructor();
                fragment = (Fragment) constructor.newInstance();
                Bundler bundler = Bundler.create();
                bundler.putInt("position", position);
                bundler.putString("tag", getFragmentTag(containerId, position));
                fragment.setArguments(bundler.build());
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    /**
     * Example: viewId 5 and id 1 give "android:switcher:5:1".
     */
    public final String getFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
