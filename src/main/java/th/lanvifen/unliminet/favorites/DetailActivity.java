/*
 * Shows one promotion's details, looked up by the code carried in the launching intent's action,
 * and lets the user subscribe by phone call, share or save the dial code, toggle a favorite, run
 * check calls and report the package. onCreate reads the matching database row into a PlanDetail
 * that every later handler reads. onCreate also wires views to onClick, which dispatches to the
 * dialogs and handlers below. On API 23 and up, each call or contact action first checks its
 * permission and, if it is missing, requests it under its own request code;
 * onRequestPermissionsResult then re-checks and runs the deferred action. Analytics events go
 * through logEvent and logEventWithValue to a tracker held in a static field.
 */
package th.lanvifen.unliminet.favorites;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import app.lib.core.utils.quickaction.QuickActionPopup;
import th.lanvifen.unliminet.ais.binding.DetailBinding;
import th.lanvifen.unliminet.ais.model.CodeFormatter;
import th.lanvifen.unliminet.ais.model.ConditionInfo;
import th.lanvifen.unliminet.ais.model.PlanDetail;
import th.lanvifen.unliminet.ais.model.ProductLabels;

/**
 * Acts as the click listener for its own views; onClick tells them apart by comparing the clicked
 * view by identity against binding fields.
 */
public class DetailActivity extends Activity implements View.OnClickListener
{
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * pick the deferred action, so each value must stay distinct from the others.
     */
    private static final int PERMISSION_REQUEST_CALL_FOR_SUBSCRIPTION = 1103;
    private static final int PERMISSION_REQUEST_CALL_FOR_AUTO_RENEW_CANCELLATION = 1104;
    private static final int PERMISSION_REQUEST_CALL_FOR_BALANCE_CHECK = 1105;
    private static final int PERMISSION_REQUEST_CALL_FOR_TOP_CURRENT_PACKAGE = 1106;
    private static final int PERMISSION_REQUEST_FOR_ADDING_CONTACT = 1144;
    /**
     * Static, so the tracker assigned in initAnalytics is shared by every instance of this screen;
     * it is null when the application returns no tracker.
     */
    private static AnalyticsTracker analytics;
    private QuickActionMenu quickActionMenu;
    private DetailBinding binding;
    private FavoritesManager favorites;
    /**
     * Filled in onCreate from the database row and read by the display code, the dialogs, the menu
     * and the permission callbacks below.
     */
    private PlanDetail productData;
    private CarrierInfo carrierInfo;
    /**
     * Holds the notes state: condition_expand means collapsed and condition_hide means expanded;
     * onToggleCondition and onHideNotes flip it and reuse it as the condition view's background.
     */
    private int conditionIconRes = R.drawable.condition_expand;

    /**
     * Calls directly; the lint warning is suppressed because the menu path checks CALL_PHONE
     * before calling and onRequestPermissionsResult re-checks it before calling.
     */
    @SuppressLint("MissingPermission")
    private void checkBalance()
    {
        Intent call = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri(getString(R.string.call_check_balance)));
        startActivity(call);
    }

    @SuppressLint("MissingPermission")
    private void checkCurrentPackage()
    {
        Intent call = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri(getString(R.string.call_check_internet_package)));
        startActivity(call);
    }

    /**
     * Dials the same fixed code that the auto-renewal confirmation message shows to the user.
     */
    @SuppressLint("MissingPermission")
    private void dialStar777()
    {
        Intent call = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri("*777"));
        startActivity(call);
    }

    /**
     * onItemSelected maps positions to the order of addAction calls: 0 is share, 1 is save
     * contact.
     */
    private void setupQuickActions()
    {
        QuickAction shareAction = new QuickAction();
        shareAction.setTitle(getString(R.string.quick_code_share));
        shareAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_share));

        QuickAction saveAction = new QuickAction();
        saveAction.setTitle(getString(R.string.quick_code_save));
        saveAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_save));

        quickActionMenu = new QuickActionMenu(this);
        quickActionMenu.addAction(shareAction);
        quickActionMenu.addAction(saveAction);
        quickActionMenu.setOnActionListener(new QuickActionPopup.QuickActionListener()
        {
            @Override
            public void onItemSelected(int position)
            {
                switch (position) {
                    case 0:
                        share();
                        logEvent("Quick Action", "Apply", "Share");
                        logEvent("Product", "Share code", productData.getDialCode());
                        break;

                    case 1:
                        // On API 23 and up without WRITE_CONTACTS this only requests the
                        // permission; saveContact and its Save event then run from
                        // onRequestPermissionsResult under PERMISSION_REQUEST_FOR_ADDING_CONTACT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, PERMISSION_REQUEST_FOR_ADDING_CONTACT);
                        } else {
                            saveContact();
                            logEvent("Quick Action", "Apply", "Save");
                        }
                        break;
                }
            }

            // Sends plain text through a chooser: the share title as subject, and as body the
            // title, the dial code and the app's store page.
            private void share()
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, buildShareTitle());
                intent.putExtra(Intent.EXTRA_TEXT, buildShareTitle() + ": " + productData.getDialCode() + "\n\nhttps://play.google.com/store/apps/details?id=th.lanvifen.unliminet.ais&hl=th");
                intent.setType("text/*");
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            }

            @Override
            public void onCancel()
            {
                logEvent("Quick Action", "Cancel", "");
            }
        });
    }

    private void logDebug(String msg)
    {
        // Debug logging is disabled.
    }

    /**
     * Starts from the plan type's string; for social plans it swaps in the app name only when it
     * is one of the three single-app values, so a combined or other social value keeps the generic
     * social label. Example: type social with social facebook gives the facebook string, then the
     * period string, then the price text, joined by single spaces.
     */
    private String buildShareTitle()
    {
        int resid = productData.getTypeRes();
        if (resid == R.string.social) {
            int social = productData.getSocialRes();
            if (social == R.string.facebook || social == R.string.line || social == R.string.whatsapp) {
                resid = social;
            }
        }

        return getString(resid) + " " + getString(productData.getPeriodRes()) + " " + productData.getPriceText();
    }

    /**
     * Counts confirmed subscriptions in the package-named preferences under countPenguinApply,
     * sends the new count as an event label and stores it.
     */
    private void recordApply()
    {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int count = preferences.getInt("countPenguinApply", 0) + 1;

        // The review dialog is built only when the incremented count is negative; its buttons log
        // the choice with the count appended to Cancel or Apply.
        if (count < 0) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.review_detail))
                    .setIcon(R.drawable.ic_provider)
                    .setTitle(getString(R.string.review_title))
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            logEvent("Unliminet", "Review", "Cancel" + count);
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Intent review = new Intent(Intent.ACTION_VIEW);
                            String packageName = getPackageName();
                            try {
                                // Tries the market scheme first; if no app handles it, the
                                // ActivityNotFoundException branch opens the web store page for
                                // the same package instead.
                                review.setData(Uri.parse("market://details?id=" + packageName));
                                startActivity(review);
                            } catch (ActivityNotFoundException e) {
                                review.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                startActivity(review);
                            }

                            logEvent("Unliminet", "Review", "Apply" + count);
                        }
                    })
                    .show();
        }
        // The count is logged and saved whether or not the dialog was shown, and show does not
        // block, so this runs before any button is pressed.
        logEvent("Unliminet", "Apply", count + "");

        preferences.edit().putInt("countPenguinApply", count).apply();
    }

    /**
     * Opens the contacts insert screen prefilled with the share title as name and the dial code as
     * phone; the user finishes the save there.
     */
    private void saveContact()
    {
        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, buildShareTitle());
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, productData.getDialCode());
        startActivity(contactIntent);
    }

    /**
     * Reports one purchase of quantity 1 at the plan price, using the raw code as both product id
     * and SKU argument.
     */
    private void recordIncome()
    {
        String code = productData.getRawCode();
        double price = productData.getPrice();
        String category = getString(productData.getTypeRes());
        // The transaction id is the first 10 characters of the raw code followed by the current
        // millisecond time; the 13-digit time keeps the string at least 10 long. Example: code 123
        // and time 1234567890123 give 1231234567.
        String transactionId = (code + System.currentTimeMillis()).substring(0, 10);
        // The product name joins the type string, the period days, a dash and the raw code; for a
        // 30-day plan with code 123 it ends in 30-123.
        String name = getString(productData.getTypeRes()) + productData.getPeriodDays() + "-" + code;

        analytics.trackPurchase(code, name, category, "AIS", code, price, 1, transactionId);
    }

    /**
     * Fills the logo and description by plan type: internet plans get the internet logo, hide the
     * social logo and describe data amount and speeds; every other type picks a social logo and
     * describes the app, price and period.
     */
    private void bindProductInfo()
    {
        String message;

        if (productData.getTypeRes() == R.string.internet) {
            binding.promotionLogo.setImageResource(R.drawable.internet_logo);
            binding.socialLogo.setVisibility(View.GONE);

            // An empty low-speed text selects the template with two arguments, without the reduced
            // speed; any non-empty text selects the three-argument template.
            if (productData.getLowSpeedText().length() < 1) {
                message = String.format(getString(R.string.internet_description_no_low), productData.getDataFullAmountText(), productData.getHighSpeedText());
            } else {
                message = String.format(getString(R.string.internet_description), productData.getDataFullAmountText(), productData.getHighSpeedText(), productData.getLowSpeedText());
            }

            binding.description.setText(Html.fromHtml(message));
        } else {
            // A social value other than the three named apps keeps the generic social logo.
            int social = productData.getSocialRes();
            int socialLogoRes = R.drawable.social_logo;

            if (social == R.string.facebook) {
                socialLogoRes = R.drawable.facebook_logo;
            } else if (social == R.string.line) {
                socialLogoRes = R.drawable.line_logo;
            } else if (social == R.string.whatsapp) {
                socialLogoRes = R.drawable.whatsapp_logo;
            }

            binding.socialLogo.setImageResource(socialLogoRes);
            message = String.format(getString(R.string.social_description),
                    getString(social),
                    productData.getPriceText(),
                    getString(productData.getPeriodRes()));

            binding.description.setText(Html.fromHtml(message));

            // Only social plans whose data amount equals the unlimited string lose the data table;
            // this method leaves the table visible for internet plans.
            if (productData.getDataFullAmountText().equals(getString(R.string.unlimited))) {
                binding.dataTable.getRoot().setVisibility(View.GONE);
            }
        }
    }

    private void showToast(int resid)
    {
        Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs the contact event first, then opens the chat page through ACTION_VIEW.
     */
    public void openLineChat()
    {
        logEvent("Contact", "line", "");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.me/ti/p/@example")));
    }

    /**
     * Sends the event with value 0; callers use the valued form when the number matters, such as 1
     * for adding and 0 for removing a favorite.
     */
    public void logEvent(String category, String action, String label)
    {
        logEventWithValue(category, action, label, 0L);
    }

    public void logEventWithValue(String category, String action, String label, long v)
    {
        analytics.sendEvent(category, action, label, v);
    }

    /**
     * This reads carrierInfo, so CarrierInfo must be constructed before it is called, as onCreate
     * does. It returns early when the application has no tracker.
     */
    public void initAnalytics()
    {
        UApplication app = (UApplication) getApplication();
        analytics = app.getAnalytics();
        if (analytics == null) {
            return;
        }

        analytics.setScreenName("Detail Screen");
        analytics.sendScreenView();

        if (carrierInfo.isValidNetwork()) {
            logEvent("Network", carrierInfo.toString(), carrierInfo.getSimOperatorName());
        }
    }

    /**
     * Cancel just closes the dialog; OK either dials at once or requests CALL_PHONE, after which
     * onRequestPermissionsResult dials if the permission was granted.
     */
    public void onAutoRenewalCancellation(View v)
    {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_autorenewal_cancellation, "*777"))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_FOR_AUTO_RENEW_CANCELLATION);
                        } else {
                            dialStar777();
                        }
                    }
                })
                .show();
    }

    /**
     * Only views given this listener in onCreate reach here, so the cancel warning arrives only
     * when a cancel code exists and the report button only for the two listed store names.
     */
    @Override
    public void onClick(View view)
    {
        if (view == binding.code) {
            quickActionMenu.show(view);
        } else if (view == binding.warningAutoTopUp) {
            onAutoRenewalCancellation(view);
        } else if (view == binding.condition) {
            onToggleCondition(view);
        } else if (view == binding.notes) {
            onHideNotes(view);
        } else if (view == binding.applyButton) {
            confirmPromotion();
        } else if (view == binding.reportProblem) {
            reportPackage();
        } else if (view == binding.inquiry) {
            openLineChat();
        }
    }

    /**
     * Order matters here: the initiation gate runs before anything is inflated, the stored
     * language is applied before the layout is inflated, and carrierInfo is built before
     * initAnalytics reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Unless the initiation flag is true in the package-named preferences, the screen hands
        // over to SplashActivity and finishes without building any view.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean initiation = sharedPreferences.getBoolean("initiation", false);
        if (!initiation) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        new LanguageManager(this).applyStoredLanguage();

        binding = DetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setTitle(getString(R.string.app_name));

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_provider);
        }

        // The promotion code arrives as the intent's action string, not as an extra; a missing
        // action or ACTION_MAIN, as from a launcher, falls back to the fixed code 777_738.
        String rawCode = getIntent().getAction();
        logDebug("action " + rawCode);

        if (rawCode == null || rawCode.equals(Intent.ACTION_MAIN)) {
            rawCode = "777_738";
        }

        carrierInfo = new CarrierInfo(this);
        initAnalytics();

        PromotionDatabase promotion = new PromotionDatabase(this, 0);
        // A null cursor means no row for this code: the screen finishes, reopens the splash screen
        // and reports the code through sendException, returning before productData is set.
        Cursor cursor = promotion.queryByCode(rawCode);
        if (cursor == null) {
            finish();
            startActivity(new Intent(this, SplashActivity.class));
            analytics.sendException("No code: " + rawCode);
            logDebug("no cursor");

            return;
        } else {
            // Columns are read by name with getColumnIndexOrThrow, so a missing column throws
            // IllegalArgumentException; the cursor is closed once PlanDetail holds the values.
            productData = new PlanDetail(
                    this,
                    cursor.getString(cursor.getColumnIndexOrThrow("code")),
                    cursor.getString(cursor.getColumnIndexOrThrow("type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("data")),
                    cursor.getString(cursor.getColumnIndexOrThrow("day")),
                    cursor.getString(cursor.getColumnIndexOrThrow("high")),
                    cursor.getString(cursor.getColumnIndexOrThrow("low")),
                    cursor.getDouble(cursor.getColumnIndexOrThrow("price")),
                    cursor.getString(cursor.getColumnIndexOrThrow("remark")),
                    cursor.getString(cursor.getColumnIndexOrThrow("social"))
            );

            cursor.close();
        }

        // Plans longer than 30 days show the plain price in bold; plans of 30 days or less use the
        // template showing both the price and the price with VAT. A 7-day plan shows both prices,
        // a 90-day plan only one.
        if (productData.getPeriodDays() > 30) {
            binding.priceTable.price.setText(productData.getPriceText());
            binding.priceTable.price.setTypeface(null, Typeface.BOLD);
        } else {
            binding.priceTable.price.setText(Html.fromHtml(String.format(getString(R.string.price_with_vat_detail), productData.getPriceText(), productData.getPriceWithVat())));
        }

        binding.priceTable.day.setText(getString(productData.getPeriodRes()));
        // The dial code is shown through the dial_code template, and tapping it opens the quick
        // action menu for sharing or saving.
        binding.code.setText(Html.fromHtml(String.format(getString(R.string.dial_code), productData.getDialCode())));
        binding.code.setOnClickListener(this);

        if (productData.isWifi()) {
            binding.freeWifi.setVisibility(View.VISIBLE);
        }

        // A positive minute count sets the minutes text; otherwise, unless isCombo144 is true, the
        // first matching call flag picks a fixed string, and with no match the label keeps its
        // layout text.
        if (productData.hasCalls()) {
            binding.freeCall.setVisibility(View.VISIBLE);

            if (productData.getCallMinutes() > 0) {
                binding.freeCall.setText(String.format(getString(R.string.call_x_minutes), productData.getCallMinutes()));
            } else if (!productData.isCombo144()) {
                if (productData.isCallAis5pm()) {
                    binding.freeCall.setText(R.string.call_ais5pm);
                } else if (productData.isCallAis5pmNight()) {
                    binding.freeCall.setText(R.string.call_ais5pmnight);
                } else if (productData.isCallAll5pmNight()) {
                    binding.freeCall.setText(R.string.call_all5pmnight);
                } else if (productData.isCallAis6pmNight()) {
                    binding.freeCall.setText(R.string.call_ais6pmnight);
                } else if (productData.isCallAis24()) {
                    binding.freeCall.setText(R.string.call_ais24);
                } else if (productData.isCallAll24()) {
                    binding.freeCall.setText(R.string.call_all24);
                }
            }
        }

        bindProductInfo();

        // The labels come from the same PlanDetail; the two rows get content descriptions for
        // accessibility and the three text views fill the data table.
        ProductLabels labels = new ProductLabels(this, productData, false);
        binding.dataTable.highSpeedRow.setContentDescription(labels.getDataSummary());
        binding.dataTable.lowSpeedRow.setContentDescription(labels.getExcessText());
        binding.dataTable.dataFullAmountText.setText(labels.getDataAmount());
        binding.dataTable.highSpeedText.setText(labels.getHighSpeed());
        binding.dataTable.lowSpeedText.setText(labels.getLowSpeed());
        binding.dataTable.lowSpeedText.setTypeface(null, Typeface.BOLD);

        // A non-empty cancel code shows the cancel button with that code and wires the
        // click. When there is none and isAutoRenewal is true, the button stays visible
        // with its layout text and no listener set here. Otherwise it is hidden.
        String cancelCode = productData.getCancelCode();
        if (cancelCode != null && cancelCode.length() > 0) {
            binding.warningAutoTopUp.setText(String.format(getString(R.string.warning_auto_top_up_cancel), cancelCode));
            binding.warningAutoTopUp.setOnClickListener(this);
        } else if (!productData.isAutoRenewal()) {
            binding.warningAutoTopUp.setVisibility(View.GONE);
        }

        // With no notes, the condition toggle and the notes are hidden and get no listener, so
        // onToggleCondition and onHideNotes cannot be reached.
        ConditionInfo conditions = new ConditionInfo(this, productData);
        if (conditions.getNoteCount() > 0) {
            binding.condition.setOnClickListener(this);
            binding.notes.setOnClickListener(this);
            binding.notes.setText(conditions.formatNotes());
        } else {
            binding.condition.setVisibility(View.GONE);
            binding.notes.setVisibility(View.GONE);
        }

        // The report button is shown and wired only when store_name equals one of two exact names;
        // otherwise it keeps its layout visibility and has no listener.
        String store = getString(R.string.store_name);
        if (store.equals("Samsung") || store.equals("Amazon")) {
            binding.reportProblem.setVisibility(View.VISIBLE);
            binding.reportProblem.setOnClickListener(this);
        }

        binding.applyButton.setOnClickListener(this);
        binding.inquiry.setOnClickListener(this);

        prepareUi();
        setupQuickActions();
    }

    private void prepareUi()
    {
    }

    /**
     * Builds the FavoritesManager keyed by period days that onMenuItemSelected reuses;
     * invalidateOptionsMenu there re-runs this method, so the star icon follows the new favorite
     * state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.detail, menu);

        favorites = new FavoritesManager(this, productData.getPeriodDays());
        if (favorites.isFavorite(productData.getDialCode())) {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.star);
        }

        return true;
    }

    /**
     * Runs for clicks on the notes view itself, so it collapses that view, resets the toggle to
     * the collapsed state and returns focus to the condition view.
     */
    public void onHideNotes(View view)
    {
        ViewAnimator.collapse(view);

        conditionIconRes = R.drawable.condition_expand;
        binding.condition.setBackgroundResource(R.drawable.condition_expand);
        binding.condition.requestFocusFromTouch();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                String code = productData.getDialCode();
                String action;
                long v;

                // Flips membership for the dial code and logs Add with value 1 or Remove with
                // value 0, with the code as the label.
                if (favorites.isFavorite(code)) {
                    favorites.removeFavorite(code);
                    action = "Remove";
                    v = 0L;
                } else {
                    favorites.addFavorite(code);
                    action = "Add";
                    v = 1L;
                }

                logEventWithValue("Favorite", action, code, v);
                DetailActivity.this.invalidateOptionsMenu();
                return true;

            case R.id.action_check_balance:
                logEvent("Detail Check", "Apply", item.getTitle().toString());

                // Both check items log first, then either call at once or request CALL_PHONE under
                // their own code so onRequestPermissionsResult can finish the call; either way the
                // item counts as handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_FOR_BALANCE_CHECK);
                    return true;
                }
                checkBalance();
                return true;

            case R.id.action_check_current_package:
                logEvent("Detail Check", "Apply", item.getTitle().toString());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_FOR_TOP_CURRENT_PACKAGE);
                    return true;
                }
                checkCurrentPackage();
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Each branch re-checks with checkSelfPermission rather than reading grantResults, and on
     * denial shows a toast instead of acting; an unknown request code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logDebug("onRequestPermissionsResult " + requestCode);

        switch (requestCode) {
            case PERMISSION_REQUEST_CALL_FOR_SUBSCRIPTION:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.cannot_make_call);
                } else {
                    // The deferred subscription dials the plan's code and logs Subscribe; unlike
                    // the immediate path in confirmPromotion, it sends no Income event and calls
                    // neither recordIncome nor recordApply.
                    startActivity(new Intent(Intent.ACTION_CALL, productData.getDialUri()));
                    logEventWithValue("Product", "Subscribe", productData.getDialCode(), 1L);
                }
                break;

            case PERMISSION_REQUEST_CALL_FOR_AUTO_RENEW_CANCELLATION:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.cannot_make_call);
                } else {
                    dialStar777();
                }
                break;

            case PERMISSION_REQUEST_CALL_FOR_BALANCE_CHECK:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.cannot_make_call);
                } else {
                    checkBalance();
                }
                break;

            case PERMISSION_REQUEST_CALL_FOR_TOP_CURRENT_PACKAGE:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.cannot_make_call);
                } else {
                    checkCurrentPackage();
                }
                break;

            case PERMISSION_REQUEST_FOR_ADDING_CONTACT:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.cannot_save_contact);
                } else {
                    saveContact();
                    logEvent("Quick Action", "Apply", "Save");
                }
                break;
        }
    }

    /**
     * Expands or collapses based on conditionIconRes and logs View Condition only when expanding;
     * the clicked view's background then shows the icon for the new state.
     */
    public void onToggleCondition(View view)
    {
        if (conditionIconRes == R.drawable.condition_expand) {
            ViewAnimator.expand(binding.notes);

            conditionIconRes = R.drawable.condition_hide;
            logEvent("Product", "View Condition", productData.getDialCode());
        } else {
            ViewAnimator.collapse(binding.notes);
            conditionIconRes = R.drawable.condition_expand;
        }

        view.setBackgroundResource(conditionIconRes);
    }

    /**
     * Builds the confirmation from type, period and fee; on OK it calls the plan's dial URI and,
     * when the call starts at once, logs the subscription and income and counts the apply.
     */
    public void confirmPromotion()
    {
        // A valid network with an unsupported operator only adds a Prohibit event; the dialog
        // still opens.
        if (carrierInfo.isValidNetwork() && !carrierInfo.isSupportedOperator()) {
            logEvent("Product", "Prohibit", carrierInfo.toString());
        }

        // Unlike buildShareTitle, every social value except the combined one replaces the generic
        // social label here.
        int resid = productData.getTypeRes();
        if (resid == R.string.social) {
            int social = productData.getSocialRes();
            if (social != R.string.facebook_line_whatsapp) {
                resid = social;
            }
        }

        String type = getString(resid);
        String name = getString(productData.getPeriodRes());
        String title = type + " " + name;
        // The fee follows the same 30-day rule as the price display: over 30 days it uses the
        // plain price text, otherwise the price with VAT.
        String fee = productData.getPeriodDays() > 30 ? productData.getPriceText() : productData.getPriceWithVat();
        String message = String.format(getString(R.string.confirm_promotion), type, name, fee);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        logEventWithValue("Product", "Cancel", productData.getDialCode(), 0L);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent call = new Intent(Intent.ACTION_CALL, productData.getDialUri());

                        // Without CALL_PHONE on API 23 and up it requests the permission and
                        // returns, so the income and apply steps below are skipped for this tap.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                                ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_FOR_SUBSCRIPTION);
                            logEventWithValue("Product", "No permission", productData.getDialCode(), 1L);
                            return;
                        } else {
                            startActivity(call);
                            logEventWithValue("Product", "Subscribe", productData.getDialCode(), 1L);
                        }

                        int resid = productData.getTypeRes();
                        // The price is truncated to whole units for the event value, so 49.5 is
                        // sent as 49.
                        long price = (long) productData.getPrice();

                        // Income events use the type label for internet plans and the social app
                        // name for social plans; other types send none, though recordIncome still
                        // runs.
                        if (resid == R.string.internet) {
                            logEventWithValue("Income", getString(resid), productData.getDialCode(), price);
                        } else if (resid == R.string.social) {
                            resid = productData.getSocialRes();
                            logEventWithValue("Income", getString(resid), productData.getDialCode(), price);
                        }

                        recordIncome();
                        recordApply();
                    }
                })
                .show();
    }

    /**
     * Confirms first, then opens a mail chooser whose subject holds the dial code and whose body
     * lists the plan fields and device details.
     */
    public void reportPackage()
    {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.report_package_confirmation))
                .setIcon(R.drawable.ic_provider)
                .setTitle(getString(R.string.report_package))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(buildMailUri()));
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildBody()));
                        startActivity(Intent.createChooser(intent, getString(R.string.report_package)));
                    }

                    // The version name falls back to 0.0 when the package info lookup throws
                    // NameNotFoundException.
                    private String buildBody()
                    {
                        String version;
                        try {
                            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            version = "0.0";
                        }

                        // The body is HTML in small grey text with fields separated by double
                        // bars, followed by line breaks and spaces so the user types below it.
                        return
                                "<small><font color=\"#BFBFBF\">|| " +
                                productData.getDialCode() +
                                " || Price: " +
                                productData.getPriceWithVat() +
                                " || Day: " +
                                getString(productData.getPeriodRes()) +
                                " || Data: " +
                                productData.getDataFullAmountText() +
                                " || Max: " +
                                productData.getHighSpeedText() +
                                " || Min: " +
                                productData.getLowSpeedText() +
                                " || Unliminet: " +
                                version +
                                " || OS: " +
                                Build.VERSION.RELEASE +
                                " || Device: " +
                                Build.MODEL +
                                " ||</font></small><br><br>&nbsp;&nbsp;";
                    }

                    // Only the subject part is URI-encoded, so its spaces and colon stay valid
                    // inside the mailto query.
                    private String buildMailUri()
                    {
                        return "mailto:feedback@mail.example" +
                                "?subject=" +
                                Uri.encode(getString(R.string.report_package) +
                                ": " +
                                productData.getDialCode());
                    }
                })
                .show();
    }
}
