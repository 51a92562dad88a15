package app.ui;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;

import app.lifecycle.PagedFragmentAdapter;

/**
 * Pages are the entries of fragments in list order, and the item count comes only from that list.
 * Titles are kept alongside but are not read here.
 */
public final class TabPagerAdapter extends PagedFragmentAdapter {
   public final StationTabsFragment host;
   public final ArrayList fragments = new ArrayList();
   public final ArrayList titles = new ArrayList();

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
