/*
 * Shows the drawer's header (customer name and company icon) and a list of menu entries, and
 * reports taps to the hosting activity through NavigationDrawerCallbacks. The entry list is one
 * shared ArrayList: onCreateView wraps it in the adapter, and onResume refills it and notifies the
 * adapter, so a tapped position maps to a MenuOption through getOption. setToolbar has to come
 * before setUp, because setUp hands the toolbar stored at that moment to the
 * ActionBarDrawerToggle. Until setUp has stored the DrawerLayout, opening and closing do nothing
 * and isDrawerOpen returns false.
 */
package com.sellarel.jlimomapprototype.fragment.navigationdrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.adapter.MenuOption;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.view.TrTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's drawer: the customer's name, the company's icon and the menu. A picked entry
 * goes to the activity by its list position; getOption tells which action that is.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);

        void onCustNameClicked();
    }

    private NavigationDrawerCallbacks callbacks;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View fragmentContainerView;
    private TrTextView custNameTv;
    private ImageView iconIv;
    private ArrayAdapter<MenuOption> adapter;
    private final List<MenuOption> options = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks. onAttach runs before onCreateView, so the click listeners
        // below always find callbacks set.
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        custNameTv = (TrTextView) view.findViewById(R.id.navigation_drawer_cust_name_tv);
        custNameTv.setOnClickListener(v -> callbacks.onCustNameClicked());
        iconIv = (ImageView) view.findViewById(R.id.navigation_drawer_icon_iv);
        ListView listView = (ListView) view.findViewById(R.id.navigation_drawer_list_view);
        // The adapter holds the same options list that onResume rebuilds, so the rebuilt entries
        // appear once notifyDataSetChanged is called.
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            // The drawer closes first, then only the list position is reported. The activity turns
            // the position into an action with getOption.
            closeDrawer();
            callbacks.onNavigationDrawerItemSelected(position);
        });
        return view;
    }

    /**
     * The menu is built anew on each resume: debugging only in debug mode, the rider/shuttle
     * switch only for a customer with a shuttle page.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps each resume from appending a second copy of every entry.
        options.clear();
        String[] titles = {"Trips", "Profile", "Payments", "Support", "About", "Feedback", "Settings",
                "Terms and Conditions", "New Reservation"};
        // The first nine entries get ids equal to their positions, 0 to 8. The optional entries
        // use fixed ids, so ids and positions can differ. For example, outside debug mode the
        // shuttle entry sits at position 9 but has id 10.
        for (int id = 0; id < titles.length; id++) {
            options.add(new MenuOption(id, tr(titles[id])));
        }
        if (DeviceUtils.isDebugMode(requireContext())) {
            options.add(new MenuOption(9, tr("Debug")));
        }
        // The rider/shuttle entry is added only when the current profile's features carry a
        // non-empty shuttle bus URL.
        if (!StringUtils.isNullOrEmpty(AppState.getCurrentProfile(requireContext(), false).getFeatures().getShuttleBusUrl())) {
            options.add(new MenuOption(10, tr("Rider / Shuttle")));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The title in the chosen language, as the Tr views show their texts.
     */
    private String tr(String title) {
        // Looks up the title under the app's current language code, so entry titles follow the
        // same language as the translated views.
        return TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(requireContext()), title);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Hooks the drawer (the view fragmentId inside drawerLayout) to the toolbar's button: the
     * button opens and closes it, or, while showBackButton is on, goes back as the home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the drawer view up in the activity, so setUp needs the fragment attached and the
        // activity's layout already set.
        this.fragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_back);
        // The toggle routes navigation clicks here while its drawer indicator is disabled. A
        // synthetic home menu item is passed to the activity's onOptionsItemSelected, so the back
        // arrow is handled like the action bar's home item.
        drawerToggle.setToolbarNavigationClickListener(v -> requireActivity().onOptionsItemSelected(
                new ActionMenuItem(requireContext(), 0, android.R.id.home, 0, 0, null)));
        // As a drawer listener the toggle animates its indicator with the slide. syncState then
        // matches the indicator to the drawer's current open or closed state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    public void setCustNameTV(String name) {
        custNameTv.setTrText(name);
    }

    public void setNavigationDrawerIcon(Bitmap icon) {
        iconIv.setImageBitmap(icon);
        // A null bitmap hides the image view entirely instead of leaving an empty space.
        iconIv.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The entry at that list position, or null.
     */
    public MenuOption getOption(int position) {
        // Out-of-range positions, such as -1 or a position from a list since rebuilt shorter, give
        // null rather than an exception.
        return position >= 0 && position < options.size() ? options.get(position) : null;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(fragmentContainerView);
        }
    }

    public void showBackButton(boolean show) {
        if (drawerToggle != null) {
            // true swaps the hamburger for the ic_back arrow set in setUp, and false restores it.
            // Before setUp this does nothing.
            drawerToggle.setDrawerIndicatorEnabled(!show);
        }
    }
}
