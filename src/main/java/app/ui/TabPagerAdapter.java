/*
 * Supplies ViewPager2 pages for a StationTabsFragment from a list that callers fill. The page
 * count is the list size, and each position returns the fragment stored there; titles are kept in
 * a parallel list that is not read here.
 */
package app.ui;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class TabPagerAdapter extends FragmentStateAdapter {
   public final StationTabsFragment host;
   public final ArrayList<Fragment> fragments = new ArrayList<>();
   public final ArrayList<String> titles = new ArrayList<>();

   public TabPagerAdapter(StationTabsFragment fragment) {
      super(fragment);
      this.host = fragment;
   }

   @Override
   public final Fragment createFragment(int position) {
      return (Fragment) this.fragments.get(position);
   }

   @Override
   public final int getItemCount() {
      return this.fragments.size();
   }
}
