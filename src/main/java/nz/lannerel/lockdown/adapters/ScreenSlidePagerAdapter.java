/*
 * Turns a list of tutorial Content entries into pager pages, creating one ScreenSlidePageFragment
 * per position from that entry's fields. The page count is fixed at four, so the list it is given
 * must hold at least four entries.
 */
package nz.lannerel.lockdown.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.lannerel.lockdown.fragments.ScreenSlidePageFragment;
import nz.lannerel.lockdown.utils.Content;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private List<Content> items = new ArrayList<>();

    public ScreenSlidePagerAdapter(FragmentManager fm, List<Content> nitems) {  super(fm);
        items = nitems;
    }

    @Override
    public Fragment getItem(int position) {
        // Seven Content fields are passed in order: command, title, description, message, by, icon
        // and background.
        return ScreenSlidePageFragment.newInstance(items.get(position).getCommand(), items.get(position).getTitle(), items.get(position).getDiscription(), items.get(position).getMessage(), items.get(position).getBy(), items.get(position).getImg(), items.get(position).getBack());

    }

    @Override
    public int getCount() {
        // Fixed rather than items.size(): a list of fewer than four entries throws when its
        // missing page is requested, and extra entries are never shown.
        return 4;
    }


}
