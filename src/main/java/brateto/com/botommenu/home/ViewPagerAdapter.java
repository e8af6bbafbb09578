/*
 * Serves a fixed list of fragments to a pager, with titles taken from Global.Titles at the same
 * index, so Titles needs at least as many entries as the list.
 */
package brateto.com.botommenu.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import brateto.com.service.Global;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Fragment> flist=new ArrayList<>();
    int NumbOfTabs;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> f) {
        super(fm);
        this.flist = f;
        // The count is captured once, so items added to the list later do not add pages.
        this.NumbOfTabs = f.size();

    }

    @Override
    public Fragment getItem(int position) {
        return flist.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Global.Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
