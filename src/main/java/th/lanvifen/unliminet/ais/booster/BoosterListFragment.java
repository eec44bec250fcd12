/*
 * Shows internet boosters from a promotion database, with a favorites list above them and an
 * update button. onAttach picks the data file from the postpaid preference, keeps the host
 * activity as BoosterSelectionListener, and registers a local receiver for favoriteChanged
 * broadcasts, which refresh the favorites list. onCreateView fills both lists from one cursor, but
 * only when the day argument is non-empty, so onAttach must have run first to create boosterData.
 * Tapping a row passes its code to the listener and opens BoosterDetailActivity with that code as
 * the intent action.
 */
package th.lanvifen.unliminet.ais.booster;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.utils.CodeCursorAdapter;
import app.utils.LanguageManager;
import app.utils.ListViewHelper;
import app.utils.PromotionDatabase;
import app.core.lib.utils.version.VersionChecker;
import th.lanvifen.unliminet.favorites.FavoriteAdapter;
import th.lanvifen.unliminet.favorites.R;
import th.lanvifen.unliminet.ais.binding.BoosterListBinding;
import th.lanvifen.unliminet.ais.model.CodeFormatter;

public class BoosterListFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Implemented by the host activity; onAttach casts the activity to this type, so an activity
     * that does not implement it fails there with ClassCastException.
     */
    public interface BoosterSelectionListener {
        void onBoosterSelected(String code);
    }

    private BoosterSelectionListener listener;
    private PromotionDatabase boosterData;
    private FavoriteAdapter favoriteAdapter;

    private VersionChecker updateChecker;

    private BoosterListBinding binding;

    /**
     * Each favoriteChanged broadcast re-reads the favorites and resizes their list.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFavoriteList();
        }
    };

    private void updateFavoriteList() {
        // favoriteAdapter is set only in onCreateView with a non-empty day argument, so broadcasts
        // that arrive before that, or without one, are ignored.
        if (favoriteAdapter == null) {
            return;
        }
        Log.i("BoosterListFragment", "updateFavorite: ");
        favoriteAdapter.refreshList();
        // Hides the favorites title when the adapter has no rows: a count of 0 gives GONE, and a
        // count of 3 gives VISIBLE.
        binding.favoriteTitle.setVisibility(favoriteAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        ListViewHelper.setListViewHeight(binding.favoriteList);
    }

    /**
     * Chooses the data file, keeps the activity as listener and registers the favorites receiver.
     * The same receiver object is passed to the matching call in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // postpaid users get a different promotion data file
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // A missing preference counts as false, which selects R.raw.pro.
        int promotionData = preferences.getBoolean("postpaid", false) ? R.raw.postpaid : R.raw.pro;
        boosterData = new PromotionDatabase(activity, promotionData);
        listener = (BoosterSelectionListener) activity;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favoriteReceiver, new IntentFilter("favoriteChanged"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BoosterListBinding.inflate(inflater, container, false);
        // getArguments must be non-null, so the fragment has to be created with an arguments
        // Bundle or this line throws NullPointerException.
        Bundle args = getArguments();
        if (!TextUtils.isEmpty(args.getString("day"))) {
            // One cursor feeds both the booster adapter and the favorites adapter.
            Cursor cursor = boosterData.queryBoosters();

            // false keeps the more icon visible on every booster row.
            PriceCursorAdapter cursorAdapter = new PriceCursorAdapter(getActivity().getApplicationContext(), cursor, false);
            String internetDescription = getString(R.string.title_description, getString(R.string.internet), getString(R.string.internet_booster));
            binding.internetTitle.setContentDescription(internetDescription);
            binding.internetList.setAdapter(cursorAdapter);
            binding.internetList.setOnItemClickListener(this);
            ListViewHelper.setListViewHeight(binding.internetList);

            favoriteAdapter = new FavoriteAdapter(getActivity(), null, null, cursor);
            String favoriteDescription = getString(R.string.title_description, getString(R.string.favorite), getString(R.string.internet_booster));
            binding.favoriteTitle.setContentDescription(favoriteDescription);
            binding.favoriteList.setAdapter(favoriteAdapter);
            binding.favoriteList.setOnItemClickListener(this);
            updateFavoriteList();

            // The update check runs only when the store_name string equals the literal compared
            // here; any other value hides the button.
            if (getString(R.string.store_name).equals("Google")) {
                updateChecker = new VersionChecker(getActivity(), "1.32.4");
                String newVersion = updateChecker.getLatestVersion();
                // A null version hides the button; otherwise the button text shows the version and
                // clicks reach onClick, which is this class's only caller of showUpdateDialog.
                if (newVersion != null) {
                    binding.updateButton.setText(getString(R.string.update_new_version_number, newVersion));
                    binding.updateButton.setOnClickListener(this);
                } else {
                    binding.updateButton.setVisibility(View.GONE);
                }
            } else {
                binding.updateButton.setVisibility(View.GONE);
            }
        }
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favoriteReceiver);
    }

    /**
     * OK opens the URL formed from the market_uri string followed by this package name, and Cancel
     * only closes the dialog. The checker is dismissed and the button hidden as soon as the dialog
     * is shown, whichever choice follows.
     */
    void showUpdateDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_update_app)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = getString(R.string.market_uri) + getActivity().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }).show();
        // When reached through onClick, updateChecker is non-null, because the button gets this
        // fragment as its click listener only after the checker was created.
        updateChecker.dismiss();
        binding.updateButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the update button is given this listener; any other view is ignored.
        if (v.equals(binding.updateButton)) {
            showUpdateDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item's string form is taken as the booster code and passed on twice: to the
        // listener and as the action of the detail intent.
        String code = parent.getAdapter().getItem(position).toString();
        listener.onBoosterSelected(code);
        Intent intent = new Intent(getActivity(), BoosterDetailActivity.class);
        intent.setAction(code);
        startActivity(intent);
    }

    /**
     * Renders each booster row as a detail line of data, duration and price, and a name line
     * holding the code built by CodeFormatter.buildUssd.
     */
    public static class PriceCursorAdapter extends CodeCursorAdapter {

        // view holder pattern
        static class ViewHolder {
            TextView detailText;
            TextView nameText;
            ImageView moreIcon;

            ViewHolder(View view) {
                detailText = view.findViewById(R.id.text1);
                nameText = view.findViewById(R.id.text2);
                moreIcon = view.findViewById(R.id.imageViewMore);
            }
        }

        /**
         * When true, bindView sets each row's more icon to GONE; when false, it leaves the icon's
         * visibility alone.
         */
        private final boolean hideMore;

        PriceCursorAdapter(Context context, Cursor cursor, boolean hideMore) {
            super(context, cursor);
            this.hideMore = hideMore;
            // The stored language is applied once, when the adapter is built, before any row is
            // bound.
            LanguageManager lang = new LanguageManager(context);
            lang.applyStoredLanguage();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
            String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            // An empty data column is shown as the unlimited text; for example, data "" with day
            // "1d" gives the unlimited text, then / 1, then the day text.
            if (data.length() < 1) {
                data = context.getString(R.string.unlimited);
            }
            String price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
            String day = cursor.getString(cursor.getColumnIndexOrThrow("day"));
            // unknown durations show the data amount only
            if (day.equals("7d")) {
                day = data + " / 7 " + context.getString(R.string.days);
            } else if (day.equals("1d")) {
                day = data + " / 1 " + context.getString(R.string.day);
            } else if (day.equals("3d")) {
                day = data + " / 3 " + context.getString(R.string.days);
            } else if (day.equals("5d")) {
                day = data + " / 5 " + context.getString(R.string.days);
            } else if (day.equals("15d")) {
                day = data + " / 15 " + context.getString(R.string.days);
            } else {
                day = data;
            }
            // For data 2GB, day 7d and price 39, the line reads 2GB / 7 days / 39 baht, with the
            // words for days and baht taken from string resources; a day of 30d would give 2GB /
            // 39 baht.
            String dayPrice = day + " / " + price + " " + context.getString(R.string.baht);
            // newView attaches the holder, so every view reaching bindView carries one and no
            // lookups are repeated per bind.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.detailText.setText(dayPrice);
            holder.nameText.setText(CodeFormatter.buildUssd(code));

            if (hideMore) {
                holder.moreIcon.setVisibility(View.GONE);
            }

            int pos = cursor.getPosition();
            // Only odd cursor positions (1, 3, 5, …) get the alternate background; even ones stay
            // transparent.
            view.setBackgroundResource(pos % 2 == 1 ? R.color.list_item_background : android.R.color.transparent);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.social_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // The detail text color is the same for every row, so it is set once per new view
            // rather than in bindView.
            holder.detailText.setTextColor(context.getResources().getColor(R.color.red_violet));
            view.setTag(holder);
            return view;
        }
    }
}
