/*
 * Supplies LineActivity's ViewPager with two LineFragment pages and builds the custom views for
 * their tabs. The page count follows the titles list, while getItem and createTabView handle only
 * positions 0 (free, type 0) and 1 (VIP, type 1), so the titles list is expected to hold two
 * entries.
 */
package app.ui.line;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import java.util.List;

public class LinePagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<String> titles;

    public LinePagerAdapter(FragmentManager fm, Context context, List<String> titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = LineFragment.newInstance(0);
                break;
            case 1:
                fragment = LineFragment.newInstance(1);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * get tab item view
     * 获取Tab项View
     *
     * @param position item position
     * @return tab item view
     */
    public View createTabView(int position) {
        // Inflated with no parent, so the layout's root layout params are not applied here.
        View tabView = LayoutInflater.from(context).inflate(R.layout.layout_tab, null);
        ImageView logoView = tabView.findViewById(R.id.logo);
        TextView nameView = tabView.findViewById(R.id.name);
        // Both tabs share the background selector and differ only in icon; any other position
        // keeps the layout's defaults but still needs a title at that index.
        switch (position) {
            case 0:
                logoView.setImageResource(R.drawable.selector_tab_icon_share);
                tabView.setBackgroundResource(R.drawable.selector_tab_bg);
                break;
            case 1:
                tabView.setBackgroundResource(R.drawable.selector_tab_bg);
                logoView.setImageResource(R.drawable.selector_tab_icon_vip);
                break;
        }
        nameView.setText(titles.get(position));
        return tabView;
    }
}
