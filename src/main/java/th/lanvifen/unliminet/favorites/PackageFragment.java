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

import app.utils.ListViewHelper;
import app.utils.PromotionDatabase;
import app.core.lib.utils.version.VersionChecker;
import th.lanvifen.unliminet.ais.binding.DayFragmentBinding;

/**
 * Shows the internet, social and favorite package lists for the "day" argument; a tap notifies the
 * host activity and opens DetailActivity.
 */
public class PackageFragment extends b.e.a.d_2 implements AdapterView.OnItemClickListener{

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
     * Does nothing until b0 has created the adapter. After the list changes, the title is hidden
     * when the list is empty and the list height is set again.
     */
    private void refreshFavorites() {
        if (this.favoriteAdapter == null) {
            return;
        }
        log("updateFavorite before: " + this.favoriteAdapter.getCount());
        this.favoriteAdapter.refreshList();
        // 8 is View.GONE.
        this.binding.favoriteTitle.setVisibility(this.favoriteAdapter.getCount() <= 0 ? 8 : View.VISIBLE);
        log("updateFavorite after: " + this.favoriteAdapter.getCount());
        ListViewHelper.setListViewHeight(this.binding.favoriteList);
    }

    /**
     * Registered in T and removed in f0, so it is only active between those two calls.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PackageFragment.this.refreshFavorites();
        }
    };

    // Loads the promotion database and registers the favorite-change receiver.
    @Override
    public void T(Activity activity) {
        super.T(activity);
        SharedPreferences defaultPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int resource = defaultPreferences.getBoolean("postpaid", false) ? R.raw.postpaid : R.raw.pro;
        this.dataSource = new PromotionDatabase(activity, resource);
        // The host activity must implement OnPackageSelectedListener, or this cast throws
        // ClassCastException.
        this.listener = (OnPackageSelectedListener) activity;
        b.g.a.a_2.b(f()).c(this.favoriteReceiver, new IntentFilter("favoriteChanged"));
    }

    // Builds the internet, social and favorite lists for the selected day.
    @Override
    public View b0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DayFragmentBinding.inflate(inflater, container, false);
        Bundle bundle = l();
        if (bundle != null) {
            String day = bundle.getString("day");
            String dayText = D(R.string.type_30days_plus);
            Cursor cursor;
            // Without a "day" argument, the months query is used, and "90d" becomes the key for
            // the social query.
            if (day == null) {
                day = "90d";
                cursor = dataSource.queryMonths();
            } else {
                cursor = dataSource.queryInternetByDay(day);
                // The day is a number with one trailing character: "30d" becomes 30 in the label.
                dayText = E(R.string.n_days, Integer.parseInt(day.substring(0, day.length() - 1)));
            }
            PackageCursorAdapter packageCursorAdapter = new PackageCursorAdapter(f(), cursor, false);
            String description = E(R.string.title_description, D(R.string.internet), dayText);
            binding.internetTitle.setContentDescription(description);
            binding.internetList.setAdapter(packageCursorAdapter);
            binding.internetList.setOnItemClickListener(this);
            ListViewHelper.setListViewHeight(binding.internetList);
            Cursor queryedSocialByDay = dataSource.querySocialByDay(day);
            SocialAdapter socialAdapter = new SocialAdapter(f(), queryedSocialByDay, false);
            if (socialAdapter.isEmpty()) {
                // 4 is View.INVISIBLE, so the title keeps its space; the social list gets no
                // adapter and no click listener.
                binding.socialTitle.setVisibility(4);
            } else {
                String description2 = E(R.string.title_description, D(R.string.social), dayText);
                binding.socialTitle.setContentDescription(description2);
                binding.socialList.setAdapter(socialAdapter);
                binding.socialList.setOnItemClickListener(this);
                ListViewHelper.setListViewHeight(binding.socialList);
            }

            // The favorite adapter reads the same cursors that back the internet and social lists.
            this.favoriteAdapter = new FavoriteAdapter(f(), cursor, queryedSocialByDay, null);
            final String favoriteDescription = E(R.string.title_description, D(R.string.favorite), dayText);
            binding.favoriteTitle.setContentDescription(favoriteDescription);
            binding.favoriteList.setAdapter(this.favoriteAdapter);
            binding.favoriteList.setOnItemClickListener(this);
            refreshFavorites();
            // The update button appears only when store_name is "Google" and the checker already
            // knows a newer version.
            if (D(R.string.store_name).equals("Google")) {
                this.updateChecker = new VersionChecker(f(), "1.32.4");
                String latest = this.updateChecker.getLatestVersion();
                if (latest != null) {
                    binding.updateButton.setText(E(R.string.update_new_version_number, latest));
                    binding.updateButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PackageFragment.this.showUpdateDialog();
                        }
                    });
                } else {
                    binding.updateButton.setVisibility(8);
                }
            } else {
                binding.updateButton.setVisibility(8);
            }
        }
        return binding.getRoot();
    }

    // Drops the listener and unregisters the favorite-change receiver.
    @Override
    public void f0() {
        super.f0();
        this.listener = null;
        b.g.a.a_2.b(f()).e(this.favoriteReceiver);
    }

    void showUpdateDialog() {
        new AlertDialog.Builder(f()).setMessage(R.string.confirm_update_app).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String uri = PackageFragment.this.D(R.string.market_uri) + PackageFragment.this.f().getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(uri));
                PackageFragment.this.h1(intent);
            }
        }).show();
        // Runs as soon as the dialog is shown, so the button is hidden whether the user picks OK
        // or cancel.
        this.updateChecker.dismiss();
        this.binding.updateButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's toString is the package code; it is both reported to the listener and sent as
        // the DetailActivity action.
        String action = parent.getAdapter().getItem(position).toString();
        this.listener.onPackageSelected(action);
        Intent intent = new Intent(f(), DetailActivity.class);
        intent.setAction(action);
        h1(intent);
    }
}
