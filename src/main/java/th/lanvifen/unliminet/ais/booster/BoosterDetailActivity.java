/*
 * Shows one promotion looked up by the launching intent's action and lets the user subscribe by
 * phone call, share or save its code, view its conditions, favorite it and email a report.
 * onCreate reads the matching PromotionDatabase row into a PlanDetail and fills the binding; the
 * click, menu and dialog handlers all read that product and binding afterwards. For the one action
 * that shows the region spinner, the chosen region code (kept in selectedCode and in prefs)
 * replaces "7026" in the code that is dialed, shared or saved. Actions that need CALL_PHONE or
 * WRITE_CONTACTS request the permission with a numeric request code, and
 * onRequestPermissionsResult matches that code to resume the same action. Event logging goes
 * through the static analytics field that initAnalytics sets.
 */
package th.lanvifen.unliminet.ais.booster;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.analytics.AnalyticsTracker;
import app.utils.CarrierInfo;
import app.utils.FavoritesManager;
import app.utils.LanguageManager;
import app.utils.PromotionDatabase;
import app.utils.ViewAnimator;
import app.lib.core.utils.quickaction.QuickAction;
import app.lib.core.utils.quickaction.QuickActionMenu;
import app.lib.core.utils.quickaction.QuickActionPopup.QuickActionListener;

import th.lanvifen.unliminet.favorites.R;
import th.lanvifen.unliminet.favorites.SplashActivity;
import th.lanvifen.unliminet.favorites.UApplication;
import th.lanvifen.unliminet.ais.binding.BoosterDetailBinding;
import th.lanvifen.unliminet.ais.model.CodeFormatter;
import th.lanvifen.unliminet.ais.model.ConditionInfo;
import th.lanvifen.unliminet.ais.model.PlanDetail;
import th.lanvifen.unliminet.ais.model.ProductLabels;

public class BoosterDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Null means no region is chosen; otherwise it holds an entry of booster19_region_codes.
     * getRegionDialCode and getSubscribeUri read it.
     */
    private String selectedCode;
    private String title;
    private CarrierInfo carrierInfo;
    /**
     * Holds the background drawable the condition toggle currently shows. condition_expand means
     * the notes are collapsed, and onToggleCondition branches on this value.
     */
    private int conditionIcon = R.drawable.condition_expand;
    private QuickActionMenu quickActions;
    private SharedPreferences prefs;

    private PlanDetail product;
    /**
     * Static, so it keeps whatever the most recent initAnalytics call on any instance stored.
     */
    private static AnalyticsTracker analytics;
    private BoosterDetailBinding binding;
    private FavoritesManager favorites;

    private void log(String s) {
    }

    private void showToast(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }

    /**
     * ACTION_CALL places the call without user confirmation, so callers check CALL_PHONE first on
     * API 23 and above. A denied request returns through code 1105.
     */
    @SuppressLint("MissingPermission")
    private void callBalance() {
        Intent intent = new Intent(Intent.ACTION_CALL,
                CodeFormatter.toTelUri(getString(R.string.call_check_balance)));
        startActivity(intent);
    }

    /**
     * Same pattern as callBalance, with a different dial string; a denied request returns through
     * code 1106.
     */
    @SuppressLint("MissingPermission")
    private void callCurrentPackage() {
        Intent intent = new Intent(Intent.ACTION_CALL,
                CodeFormatter.toTelUri(getString(R.string.call_check_internet_package)));
        startActivity(intent);
    }

    /**
     * Fills the spinner with region names whose indexes line up with booster19_region_codes, then
     * restores the saved choice and shows the spinner's layout.
     */
    private void setupRegionSpinner() {
        String[] codes = getResources().getStringArray(R.array.booster19_region_codes);
        String[] regions = getResources().getStringArray(R.array.booster19_regions);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, regions);
        binding.booster19Spinner.setAdapter(adapter);

        binding.booster19Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Index 0 is the no-region entry, so its code is never used. Both arrays must stay
                // the same length and order for codes[position] to match the visible name.
                selectedCode = (position == 0) ? null : codes[position];
                log("selected " + selectedCode);

                // Storing null removes the key in SharedPreferences, so the next launch restores
                // no region.
                prefs.edit().putString("booster19code", selectedCode).apply();

                if (selectedCode == null) {
                    // Without a region the code text is the plain base dial code, which replaces
                    // the formatted dial_code text set in onCreate.
                    binding.dataTable.dataFullAmountText.setText("500 MB");
                    binding.codeText.setText(product.getDialCode());
                } else {
                    binding.dataTable.dataFullAmountText.setText("1 GB");
                    // Sharing, saving and subscribing use the same code (getRegionDialCode).
                    binding.codeText.setText(getRegionDialCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listener is attached before this restore, so the restored selection goes through the
        // same handler that updates the amount and code texts. A saved code that is not in the
        // array leaves the default selection.
        if ((this.selectedCode = prefs.getString("booster19code", null)) != null) {
            for (int i = 0; i < codes.length; i++) {
                if (selectedCode.equals(codes[i])) {
                    binding.booster19Spinner.setSelection(i);
                    break;
                }
            }
        }

        binding.booster19Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the popup shown when the code text is tapped. Its positions follow the addAction
     * order: 0 shares and 1 saves.
     */
    private void setupQuickActions() {

        QuickAction shareAction = new QuickAction();
        shareAction.setTitle(getString(R.string.quick_code_share));
        shareAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_share));

        QuickAction saveAction = new QuickAction();
        saveAction.setTitle(getString(R.string.quick_code_save));
        saveAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_save));

        quickActions = new QuickActionMenu(this);
        quickActions.addAction(shareAction);
        quickActions.addAction(saveAction);

        quickActions.setOnActionListener(new QuickActionListener() {

            private void shareCode() {
                // Uses the region-adjusted code so the shared text matches what the code view
                // shows.
                String code = getRegionDialCode();

                Intent send = new Intent();
                send.setAction(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_SUBJECT, productTitle());
                send.putExtra(Intent.EXTRA_TEXT,
                        productTitle() + ": " + code
                                + "\n\nhttps://play.google.com/store/apps/details?id=th.lanvifen.unliminet.ais&hl=th");
                send.setType("text/*");
                startActivity(Intent.createChooser(send, getString(R.string.share_via)));
            }

            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        shareCode();
                        logEvent("Quick Action", "Apply", "Share");
                        // This event carries the base dial code, not the region-adjusted one.
                        logEvent("Product", "Share code", product.getDialCode());
                        break;
                    case 1:
                        // Without WRITE_CONTACTS on API 23 and above, nothing is saved here. The
                        // save and its event run later in onRequestPermissionsResult under code
                        // 1144.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(BoosterDetailActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            BoosterDetailActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 1144);
                        } else {
                            saveContact();
                            logEvent("Quick Action", "Apply", "Save");
                        }
                        break;
                }
            }

            @Override
            public void onCancel() {
                logEvent("Quick Action", "Cancel", "");
            }
        });
    }

    /**
     * Builds the name used for sharing and for contacts. A social-type product whose social
     * resource is one of the three named networks uses that network's name instead of the generic
     * social label, followed by the period text and the price text.
     */
    private String productTitle() {
        int nameResId = product.getTypeRes();
        if (nameResId == R.string.social) {
            int socialResId = product.getSocialRes();
            if (socialResId == R.string.facebook
                    || socialResId == R.string.line
                    || socialResId == R.string.whatsapp) {
                nameResId = socialResId;
            }
        }
        return getString(nameResId) + " " + getString(product.getPeriodRes()) + " " + product.getPriceText();
    }

    /**
     * Increments the counter stored under "countPenguinApply" once per subscription. The review
     * dialog branch runs only when the incremented value is negative; otherwise the count is
     * logged as an Apply event. The new value is stored in both cases.
     */
    private void maybeShowReview() {
        int countThrough = prefs.getInt("countPenguinApply", 0) + 1;

        if (countThrough < 0) {
            DialogInterface.OnClickListener applyListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String packageName = getPackageName();
                    try {
                        // The market scheme opens the store app. When no activity handles it, the
                        // exception falls through to the web page for the same package.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + packageName)));
                    }
                    logEvent("Unliminet", "Review", "Apply" + countThrough);
                }
            };

            new AlertDialog.Builder(this).setMessage(getString(R.string.review_detail))
                    .setIcon(R.drawable.ic_provider).setTitle(getString(R.string.review_title))
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            logEvent("Unliminet", "Review", "Cancel" + countThrough);
                        }
                    }).setPositiveButton(android.R.string.yes, applyListener).show();
        } else {
            logEvent("Unliminet", "Apply", "" + countThrough);
        }
        prefs.edit().putInt("countPenguinApply", countThrough).apply();
    }

    /**
     * Opens the system contact editor pre-filled with the product title as the name and the
     * region-adjusted code as the phone number. It does not insert the contact directly.
     */
    private void saveContact() {
        String code = getRegionDialCode();

        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, productTitle());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, code);
        startActivity(intent);
    }

    private void logPurchase() {
        String productId = product.getRawCode();
        double productPrice = product.getPrice();
        String productCategory = getString(product.getTypeRes());
        // The id is the raw code followed by the current epoch milliseconds, cut to 10 characters.
        // For example, raw code "12" gives "12" plus the first 8 digits of the time. A raw code of
        // 10 or more characters yields only its own prefix, so repeated purchases share one id.
        String txId = (productId + System.currentTimeMillis()).substring(0, 10);

        // The model string joins the type name, the price text and the raw code, for example
        // "<type>99-<code>".
        String productModel = getString(product.getTypeRes()) + product.getPriceText() + "-" + productId;
        analytics.trackPurchase(productId, productModel, productCategory, "AIS", productId, productPrice, 1, txId);
    }

    private void showDescription() {
        TextView descriptionText = binding.descriptionText;
        String descriptionFormat;
        String descriptionValue;

        // An empty low-speed text selects the format that takes two arguments; the other format
        // also takes the low speed as a third argument.
        if (product.getLowSpeedText().length() < 1) {
            descriptionFormat = getString(R.string.internet_description_no_low);
            descriptionValue = String.format(descriptionFormat, product.getDataFullAmountText(),
                    product.getHighSpeedText());
        } else {
            descriptionFormat = getString(R.string.internet_description);
            descriptionValue = String.format(descriptionFormat, product.getDataFullAmountText(),
                    product.getHighSpeedText(), product.getLowSpeedText());
        }

        // The description formats contain markup, so they are rendered as styled text.
        descriptionText.setText(Html.fromHtml(descriptionValue));
    }

    public void openLineContact() {
        logEvent("Contact", "line", "");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.me/ti/p/@example")));
    }

    public void logEvent(String category, String action, String label) {
        logEventWithValue(category, action, label, 0);
    }

    public void logEventWithValue(String category, String action, String label, long value) {
        analytics.sendEvent(category, action, label, value);
    }

    /**
     * One listener serves every clickable view and dispatches by view identity. Only views
     * registered in onCreate ever reach it.
     */
    @Override
    public void onClick(View v) {
        if (v == binding.codeText) {
            quickActions.show(v);
        } else if (v == binding.conditionText) {
            onToggleCondition(v);
        } else if (v == binding.notesText) {
            onHideNotes(v);
        } else if (v == binding.applyButton) {
            confirmSubscribe();
        } else if (v == binding.reportProblemText) {
            reportPackage();
        } else if (v == binding.inquiryText) {
            openLineContact();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applying the stored language before inflating makes the layout and every getString below
        // use that locale.
        LanguageManager languageManager = new LanguageManager(this);
        languageManager.applyStoredLanguage();

        binding = BoosterDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        title = getString(R.string.app_name);
        setTitle(title);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_provider);
        }

        // This preferences file, named after the package, holds both the saved region code and the
        // subscription counter.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // The intent action carries the promotion code that is used as the database lookup key.
        String action = getIntent().getAction();
        log("action " + action);

        // Analytics
        initAnalytics();

        // Analytics is initialized above so that the missing-row path below can report an
        // exception.
        PromotionDatabase database = new PromotionDatabase(this, 0);
        Cursor cursor = database.queryByCode(action);

        // With no row, the activity finishes, reopens the splash screen and returns before product
        // is assigned.
        if (cursor == null) {
            finish();
            startActivity(new Intent(this, SplashActivity.class));
            analytics.sendException("No code: " + action);
            log("no cursor");
            return;
        }

        // The values are read without a move call, so queryByCode must return the cursor already
        // positioned on the matching row. getColumnIndexOrThrow throws if any named column is
        // missing.
        product = new PlanDetail(this,
                cursor.getString(cursor.getColumnIndexOrThrow("code")),
                cursor.getString(cursor.getColumnIndexOrThrow("type")),
                cursor.getString(cursor.getColumnIndexOrThrow("data")),
                cursor.getString(cursor.getColumnIndexOrThrow("day")),
                cursor.getString(cursor.getColumnIndexOrThrow("high")),
                cursor.getString(cursor.getColumnIndexOrThrow("low")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("price")),
                cursor.getString(cursor.getColumnIndexOrThrow("remark")),
                cursor.getString(cursor.getColumnIndexOrThrow("social")));

        // Closing here is possible because every field has already been copied into the
        // PlanDetail.
        cursor.close();

        String priceFormat = getString(R.string.price_with_vat_detail);
        Spanned priceText = Html.fromHtml(String.format(priceFormat, product.getPriceText(),
                product.getPriceWithVat()));

        String durationText = getString(product.getPeriodRes());
        // Content descriptions use the plain string form of the styled price, so screen readers
        // get no markup.
        String cdPrice = getString(R.string.price_label) + " " + priceText.toString();
        String cdDuration = getString(R.string.duration_label) + " " + durationText;

        binding.priceTable.priceRow.setContentDescription(cdPrice);
        binding.priceTable.dayRow.setContentDescription(cdDuration);
        binding.priceTable.price.setText(priceText);
        binding.priceTable.day.setText(durationText);

        // Initially shows the formatted base dial code; the region spinner handler may later
        // overwrite it with plain text.
        binding.codeText.setText(Html.fromHtml(String.format(getString(R.string.dial_code), product.getDialCode())));
        binding.codeText.setOnClickListener(this);

        // Description Text
        showDescription();

        ProductLabels labels = new ProductLabels(this, product, true);

        binding.dataTable.highSpeedRow.setContentDescription(labels.getDataSummary());
        binding.dataTable.lowSpeedRow.setContentDescription(labels.getExcessText());

        binding.dataTable.dataFullAmountText.setText(labels.getDataAmount());
        binding.dataTable.highSpeedText.setText(labels.getHighSpeed());

        binding.dataTable.lowSpeedText.setText(labels.getLowSpeed());
        binding.dataTable.lowSpeedText.setTypeface(null, Typeface.BOLD);

        // Notes are wired up only when there is at least one note. Otherwise both the toggle and
        // the notes are hidden and get no listener.
        ConditionInfo conditionInfo = new ConditionInfo(this, product);
        if (conditionInfo.getNoteCount() > 0) {
            binding.conditionText.setOnClickListener(this);
            binding.notesText.setOnClickListener(this);

            binding.notesText.setText(conditionInfo.formatNotes());
        } else {
            binding.conditionText.setVisibility(View.GONE);
            binding.notesText.setVisibility(View.GONE);
        }

        {
            // Only the two store_name values listed here make the report link visible and
            // clickable.
            String storeName = getString(R.string.store_name);
            if (storeName.equals("Samsung") || storeName.equals("Amazon")) {
                binding.reportProblemText.setVisibility(View.VISIBLE);
                binding.reportProblemText.setOnClickListener(this);
            }
        }

        binding.applyButton.setOnClickListener(this);

        binding.inquiryText.setOnClickListener(this);

        // Only this action gets the region spinner. For every other product selectedCode stays
        // null, so region-adjusted codes equal the base code.
        if (action != null && action.equals("777_7026")) {
            setupRegionSpinner();
        }

        setupQuickActions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.detail, menu);

        // Add and Remove Favorites
        this.favorites = new FavoritesManager(this, 0);
        // Favorites are keyed by the base dial code. invalidateOptionsMenu after a toggle rebuilds
        // the menu, so this star icon follows the current state.
        if (favorites.isFavorite(product.getDialCode())) {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.star);
        }
        return true;
    }

    /**
     * Tapping the expanded notes collapses them and resets conditionIcon, so the next tap on the
     * condition toggle expands them again.
     */
    public void onHideNotes(View v) {
        ViewAnimator.collapse(v);
        this.conditionIcon = R.drawable.condition_expand;
        binding.conditionText.setBackgroundResource(R.drawable.condition_expand);
        // Moves focus back to the toggle once the notes collapse.
        binding.conditionText.requestFocusFromTouch();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                String code = product.getDialCode();
                String action;
                long addValue;
                // Toggles membership; the event value is 1 for an add and 0 for a remove.
                if (favorites.isFavorite(code)) {
                    favorites.removeFavorite(code);
                    action = "Remove";
                    addValue = 0;
                } else {
                    favorites.addFavorite(code);
                    action = "Add";
                    addValue = 1;
                }

                logEventWithValue("Favorite", action, code, addValue);
                invalidateOptionsMenu();
                break;
            case R.id.action_check_balance:
                logEvent("Detail Check", "Apply", item.getTitle().toString());
                // Both check actions use the same permission pattern and differ only in their
                // request codes, 1105 and 1106, which pick the call to resume.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1105);
                } else {
                    callBalance();
                }
                break;
            case R.id.action_check_current_package:
                logEvent("Detail Check", "Apply", item.getTitle().toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1106);
                } else {
                    callCurrentPackage();
                }
                break;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case checks the permission again instead of reading grantResults, so a request that
        // returns with a denial only shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // This resumes a subscription confirmed before the permission was granted. It dials
            // and logs Subscribe with the base dial code, but unlike the direct path it logs no
            // Income or purchase and does not update the review counter.
            case 1103:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_CALL, getSubscribeUri());
                    startActivity(intent);
                    logEventWithValue("Product", "Subscribe", product.getDialCode(), 1);

                } else {
                    showToast(R.string.cannot_make_call);
                }
                break;
            case 1105:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    callBalance();
                } else {
                    showToast(R.string.cannot_make_call);
                }
                break;
            case 1106:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    callCurrentPackage();
                } else {
                    showToast(R.string.cannot_make_call);
                }
                break;
            case 1144:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    saveContact();
                    logEvent("Quick Action", "Apply", "Save");
                } else {
                    showToast(R.string.cannot_save_contact);
                }
                break;
        }
    }

    /**
     * conditionIcon decides the direction: expand shows the notes and logs a view event; otherwise
     * the notes collapse. The toggle's background is then set to the new state.
     */
    public void onToggleCondition(View v) {

        if (conditionIcon == R.drawable.condition_expand) {
            ViewAnimator.expand(binding.notesText);
            conditionIcon = R.drawable.condition_hide;
            logEvent("Product", "View Condition", product.getDialCode());
        } else {
            ViewAnimator.collapse(binding.notesText);
            conditionIcon = R.drawable.condition_expand;
        }

        v.setBackgroundResource(conditionIcon);
    }

    /**
     * Returns before creating carrierInfo when the application supplies no tracker. Otherwise it
     * records the screen view and logs the carrier when the network is valid.
     */
    public void initAnalytics() {
        analytics = ((UApplication) getApplication()).getAnalytics();

        if (analytics == null) {
            return;
        }

        analytics.setScreenName("Detail Screen");
        analytics.sendScreenView();

        carrierInfo = new CarrierInfo(this);
        if (carrierInfo.isValidNetwork()) {
            logEvent("Network", carrierInfo.toString(), carrierInfo.getSimOperatorName());
        }
    }

    // The chosen region's code replaces "7026" in the dial code; with no region, the dial code.
    private String getRegionDialCode() {
        // String.replace swaps every "7026" in the code. For example, dial code "*7026#" with
        // region "R1" gives "*R1#".
        String code = product.getDialCode();
        return selectedCode != null ? code.replace("7026", selectedCode) : code;
    }

    // With a region, the last character of the region's code is dropped, whatever it is, and an
    // encoded "#" (%23) is appended. A raw "#" in a tel: URI would be parsed as a fragment and cut
    // from the number. With no region, the base code's dial URI.
    private Uri getSubscribeUri() {
        if (product.getDialCode().contains("7026") && selectedCode != null) {
            String productCode = getRegionDialCode();
            // For example, "*R1#" drops its last character and becomes "tel:*R1%23".
            return Uri.parse("tel:" + productCode.substring(0, productCode.length() - 1) + Uri.encode("#"));
        }
        // This also covers a chosen region whose product code lacks "7026".
        return product.getDialUri();
    }

    /**
     * An unsupported operator on a valid network is only logged as Prohibit; the confirmation
     * dialog is still shown.
     */
    public void confirmSubscribe() {
        if (carrierInfo.isValidNetwork() && !carrierInfo.isSupportedOperator()) {
            logEvent("Product", "Prohibit", carrierInfo.toString());
        }

        String productPrice = product.getPriceWithVat();
        String productName = getString(product.getTypeRes());
        String dayText = getString(product.getPeriodRes());

        String dialogTitle = productName + " " + dayText;
        String dialogText = String.format(getString(R.string.confirm_promotion), productName, dayText, productPrice);

        DialogInterface.OnClickListener applyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Without CALL_PHONE the call is deferred to onRequestPermissionsResult under code
                // 1103.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(BoosterDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    BoosterDetailActivity.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1103);
                } else {
                    // The order is: dial, log Subscribe with the region-adjusted code, log Income,
                    // log the purchase, then update the review counter.
                    String productCode = getRegionDialCode();
                    Uri callUri = getSubscribeUri();

                    Intent intent = new Intent(Intent.ACTION_CALL, callUri);
                    startActivity(intent);
                    logEventWithValue("Product", "Subscribe", productCode, 1);
                    int promotionType = product.getTypeRes();
                    // The cast truncates the price; 19.5 is logged as 19.
                    long promotionPrice = (long) product.getPrice();

                    logEventWithValue("Income", getString(promotionType), productCode, promotionPrice);

                    logPurchase();

                    maybeShowReview();
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling logs the base dial code with value 0.
                logEventWithValue("Product", "Cancel", product.getDialCode(), 0);
            }
        };

        new AlertDialog.Builder(this).setMessage(dialogText).setTitle(dialogTitle)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setPositiveButton(android.R.string.ok, applyListener).show();
    }

    /**
     * Asks for confirmation first. The yes button opens an email chooser whose subject names the
     * product and whose body holds product and device details.
     */
    public void reportPackage() {

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            private String buildMailUri() {
                String emailOwner = "report@mail.example";
                String reportSubject = getString(R.string.report_package) + ": "
                        + product.getDialCode();

                // The subject is URI-encoded so spaces and symbols stay inside the query
                // parameter.
                return "mailto:" + emailOwner + "?subject=" + Uri.encode(reportSubject);
            }

            private String buildReportBody() {

                // If the package lookup throws, the body reports this "0.0" default instead of the
                // app version.
                String versionName = "0.0";
                try {
                    PackageInfo versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = versionInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // could not determine versionName
                }

                String productCode = product.getDialCode();
                String productPrice = product.getPriceWithVat();
                String productDay = getString(product.getPeriodRes());

                // The body is HTML, which Html.fromHtml converts to styled text before it is put
                // in EXTRA_TEXT.
                String hardwareInfo = "<small><font color=\"#BFBFBF\">|| " + productCode + " || Price: " + productPrice
                        + " || Day: " + productDay + " || Data: " + product.getDataFullAmountText() + " || Max: "
                        + product.getHighSpeedText() + " || Min: " + product.getLowSpeedText() + " || Unliminet: " + versionName
                        + " || OS: " + Build.VERSION.RELEASE + " || Device: " + Build.MODEL
                        + " ||</font></small>";

                // The trailing breaks and spaces leave room below the details for the user's own
                // message.
                return hardwareInfo + "<br><br>&nbsp;&nbsp;";
            }

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse(buildMailUri()));
                sendTo.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildReportBody()));
                startActivity(Intent.createChooser(sendTo, getString(R.string.report_package)));
            }
        };

        // The no button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.report_package_confirmation))
                .setIcon(R.drawable.ic_provider).setTitle(getString(R.string.report_package))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, positiveListener).show();
    }
}
