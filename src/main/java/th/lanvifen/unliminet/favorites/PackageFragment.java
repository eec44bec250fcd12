/*
 * Shows one day tab of packages: an internet list and a social list read from the promotion
 * database, plus a favorites list built over both cursors, and an optional update button. onAttach
 * must run first, because it opens the database that onCreateView queries and stores the host
 * activity as the selection listener. A local "favoriteChanged" broadcast makes the favorites list
 * refresh while the fragment is attached. Tapping a row in any of the three lists passes the row
 * item's text to the listener and opens DetailActivity with that text as the intent action.
 */
package th.lanvifen.unliminet.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.utils.ListViewHelper;
import app.utils.PromotionDatabase;
import app.core.lib.utils.version.VersionChecker;
import th.lanvifen.unliminet.ais.binding.DayFragmentBinding;

public class PackageFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener{

    /**
     * The host activity must implement this; onAttach casts the activity to it, so a host without
     * it fails there with a ClassCastException.
     */
    public interface OnPackageSelectedListener {
        void onPackageSelected(String code);
    }

    private PromotionDatabase dataSource;
    private OnPackageSelectedListener listener;
    private FavoriteAdapter favoriteAdapter;

    private VersionChecker updateChecker;
    private DayFragmentBinding binding;

    private void log(String text) {
    }

    /**
     * Does nothing until onCreateView has created the adapter. After the list changes, the title is hidden
     * when the list is empty and the list height is set again.
     */
    private void refreshFavorites() {
        if (this.favoriteAdapter == null) {
            return;
        }
        log("updateFavorite before: " + this.favoriteAdapter.getCount());
        this.favoriteAdapter.refreshList();
        this.binding.favoriteTitle.setVisibility(this.favoriteAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
        log("updateFavorite after: " + this.favoriteAdapter.getCount());
        ListViewHelper.setListViewHeight(this.binding.favoriteList);
    }

    /**
     * Registered in onAttach and removed in onDetach, so it is only active between those two calls.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PackageFragment.this.refreshFavorites();
        }
    };

    // Loads the promotion database and registers the favorite-change receiver.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // The "postpaid" preference picks which raw resource the database loads, falling back to
        // the pro resource when the preference is unset.
        int resource = preferences.getBoolean("postpaid", false) ? R.raw.postpaid : R.raw.pro;
        this.dataSource = new PromotionDatabase(activity, resource);
        this.listener = (OnPackageSelectedListener) activity;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.favoriteReceiver, new IntentFilter("favoriteChanged"));
    }

    // Builds the internet, social and favorite lists for the selected day.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DayFragmentBinding.inflate(inflater, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String day = bundle.getString("day");
            String dayText = getString(R.string.type_30days_plus);
            Cursor cursor;
            // With no "day" argument the tab shows the longer plans: queryMonths supplies the
            // internet rows and "90d" is used for the social query.
            if (day == null) {
                day = "90d";
                cursor = dataSource.queryMonths();
            } else {
                cursor = dataSource.queryInternetByDay(day);
                // Drops the last character before parsing, so "7d" gives 7 for the n-days title.
                // The argument must therefore be digits followed by exactly one character.
                dayText = getString(R.string.n_days, Integer.parseInt(day.substring(0, day.length() - 1)));
            }
            PackageCursorAdapter packageCursorAdapter = new PackageCursorAdapter(getActivity(), cursor, false);
            String description = getString(R.string.title_description, getString(R.string.internet), dayText);
            binding.internetTitle.setContentDescription(description);
            binding.internetList.setAdapter(packageCursorAdapter);
            binding.internetList.setOnItemClickListener(this);
            ListViewHelper.setListViewHeight(binding.internetList);
            Cursor socialCursor = dataSource.querySocialByDay(day);
            SocialAdapter socialAdapter = new SocialAdapter(getActivity(), socialCursor, false);
            if (socialAdapter.isEmpty()) {
                // INVISIBLE, so the title keeps its space; the social list gets no adapter and no
                // click listener.
                binding.socialTitle.setVisibility(View.INVISIBLE);
            } else {
                String socialDescription = getString(R.string.title_description, getString(R.string.social), dayText);
                binding.socialTitle.setContentDescription(socialDescription);
                binding.socialList.setAdapter(socialAdapter);
                binding.socialList.setOnItemClickListener(this);
                ListViewHelper.setListViewHeight(binding.socialList);
            }

            // The favorites adapter receives the same internet and social cursor objects as the
            // two lists above, so all three read one set of rows.
            this.favoriteAdapter = new FavoriteAdapter(getActivity(), cursor, socialCursor, null);
            final String favoriteDescription = getString(R.string.title_description, getString(R.string.favorite), dayText);
            binding.favoriteTitle.setContentDescription(favoriteDescription);
            binding.favoriteList.setAdapter(this.favoriteAdapter);
            binding.favoriteList.setOnItemClickListener(this);
            // Only now does the adapter exist, so this call sets the favorite title's visibility
            // and the list height for the first time.
            refreshFavorites();
            // The update check runs only when store_name equals "Google". In other builds, and
            // when the checker has no latest version, the button is hidden.
            if (getString(R.string.store_name).equals("Google")) {
                this.updateChecker = new VersionChecker(getActivity(), "1.32.4");
                String latest = this.updateChecker.getLatestVersion();
                if (latest != null) {
                    binding.updateButton.setText(getString(R.string.update_new_version_number, latest));
                    binding.updateButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PackageFragment.this.showUpdateDialog();
                        }
                    });
                } else {
                    binding.updateButton.setVisibility(View.GONE);
                }
            } else {
                binding.updateButton.setVisibility(View.GONE);
            }
        }
        return binding.getRoot();
    }

    // Drops the listener and unregisters the favorite-change receiver.
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.favoriteReceiver);
    }

    /**
     * Reached only from the update button, which is wired only after updateChecker has been set.
     * OK opens market_uri plus the package name with ACTION_VIEW, and cancel just closes the
     * dialog. The checker is dismissed and the button hidden as soon as the dialog appears,
     * whatever the user then picks.
     */
    void showUpdateDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_update_app).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String uri = PackageFragment.this.getString(R.string.market_uri) + PackageFragment.this.getActivity().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                PackageFragment.this.startActivity(intent);
            }
        }).show();
        this.updateChecker.dismiss();
        this.binding.updateButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's toString serves as both the listener argument and the intent action. Clicks
        // after onDetach would find the listener null.
        String action = parent.getAdapter().getItem(position).toString();
        this.listener.onPackageSelected(action);
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.setAction(action);
        startActivity(intent);
    }
}
