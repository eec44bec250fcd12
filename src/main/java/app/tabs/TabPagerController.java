package app.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TabPagerController wires together a TabHost and a ViewPager so they behave like a unit.
 */
@SuppressWarnings("unused")
public class TabPagerController
    implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

  /**
   * Keyed by tab tag; a repeated tag replaces the map entry, while the adapter and TabHost still
   * gain a new page and tab.
   */
  private final HashMap<String, TabInfo> tabs = new HashMap<>();

  private final FragmentActivity host;
  private final TabHost tabHost;
  private final ViewPager viewPager;
  private final TabPagerAdapter adapter;

  private TabChangeListener listener;

  public TabPagerController(
      FragmentActivity host,
      TabHost tabHost,
      ViewPager viewPager,
      int pagerCount) {

    this.host = host;
    this.tabHost = tabHost;

    // Page count is fixed here by pagerCount, not by how many tabs are added; getItem() fails with an
    // index error if the pager asks for a page whose tab has not been added yet.
    adapter = new TabPagerAdapter(host.getSupportFragmentManager(), pagerCount);
    this.viewPager = viewPager;

    this.viewPager.setOnPageChangeListener(this);
    this.viewPager.setAdapter(adapter);
    this.tabHost.setOnTabChangedListener(this);
  }

  /**
   * Moving the tab host here fires onTabChanged, so swipes and tab taps both reach the listener.
   */
  @Override
  public void onPageSelected(int position) {
    tabHost.setCurrentTab(position);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int position) {
  }

  public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
    // Tabs get an empty view; the visible content is the pager page.
    tabSpec.setContent(new DummyTabContentFactory(host));
    String tag = tabSpec.getTag();

    TabInfo tabInfo = new TabInfo(tag, clss, args);

    // Pages are appended in tab order, so tab index and page index stay equal.
    adapter.addFragment(Fragment.instantiate(host, tabInfo.clss.getName(), args));

    tabs.put(tabInfo.tag, tabInfo);
    tabHost.addTab(tabSpec);
  }

  /**
   * Selects the tab at position; onTabChanged then moves the pager and tells the listener.
   */
  public void selectTab(int position) {
    tabHost.setCurrentTab(position);
  }

  /**
   * Returns the index of the current tab.
   */
  public int getCurrentTab() {
    return tabHost.getCurrentTab();
  }

  /**
   * Set an optional {@link TabChangeListener} for when the active tab changes.
   */
  public void setOnTabSelectedListener(TabChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void onTabChanged(String tabId) {
    int position = tabHost.getCurrentTab();
    viewPager.setCurrentItem(position);

    if (listener != null) {
      listener.onTabSelected(position);
    }
  }

  public interface TabChangeListener {

    void onTabSelected(int position);
  }

  /**
   * Zero-size placeholder content for each tab.
   */
  static class DummyTabContentFactory
      implements TabHost.TabContentFactory {

    private final Context context;

    public DummyTabContentFactory(Context context) {
      this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
      View v = new View(context);

      v.setMinimumWidth(0);
      v.setMinimumHeight(0);

      return v;
    }
  }

  static class TabPagerAdapter extends FragmentPagerAdapter {

    private final int count;

    private final List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, int numberOfFragments) {
      super(fm);
      this.count = numberOfFragments;
    }

    // number of pages
    @Override
    public int getCount() {
      return count;
    }

    // fragment shown at the given page
    @Override
    public Fragment getItem(int i) {
      return fragments.get(i);
    }

    public void addFragment(Fragment f) {
      fragments.add(f);
    }
  }

  static final class TabInfo {

    private final String tag;

    private final Class<?> clss;

    TabInfo(String tag, Class<?> clss, Bundle args) {

      this.tag = tag;
      this.clss = clss;
    }
  }

}
