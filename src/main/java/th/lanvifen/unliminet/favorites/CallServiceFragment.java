/*
 * Shows dialable service codes in categorized lists (free, charge, special, emergency) plus a
 * favorites list built from them, and turns each tap into a call, a prompt or a request to the
 * host activity. A tap goes through onItemClick to a handler for its category, then to
 * dispatchService or a confirmation dialog. The dialog dials through an ACTION_CALL intent once
 * the CALL_PHONE permission is granted. A long click stores the touched item in pendingItem and
 * opens a quick action menu; its favorite action makes refreshServiceLists toggle that item and
 * rebuild visibleItems, the list the favorites adapter shows. onAttach stores the host activity as
 * a ServiceActionListener along with the shared preferences, and the later lifecycle calls rely on
 * both.
 */
package th.lanvifen.unliminet.favorites;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.utils.IdCardValidator;
import app.utils.KeyValueItem;
import app.utils.FavoritesManager;
import app.utils.ListViewHelper;
import app.lib.core.utils.quickaction.QuickAction;
import app.lib.core.utils.quickaction.QuickActionPopup.QuickActionListener;
import app.lib.core.utils.quickaction.QuickActionMenu;
import th.lanvifen.unliminet.ais.binding.CallServiceBinding;
import th.lanvifen.unliminet.ais.model.CodeFormatter;

import java.util.ArrayList;

public class CallServiceFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds the favorite items shown by favoriteAdapter. The same list object is handed to that
     * adapter, so refreshServiceLists clears and refills it in place rather than replacing it.
     */
    private ArrayList<KeyValueItem> visibleItems;
    private FavoritesManager favorites;

    /**
     * One adapter per service category, each built from a pair of code and name arrays.
     * refreshServiceLists walks them in this order to collect favorites.
     */
    private IconTextAdapter freeServiceAdapter, chargeServiceAdapter, specialServiceAdapter, emergencyServiceAdapter;
    private FavoriteServiceAdapter favoriteAdapter;
    /**
     * quickActionMenu offers share and favorite; favoriteQuickActionMenu offers only favorite and
     * is used for keys ending in "*".
     */
    private QuickActionMenu quickActionMenu, favoriteQuickActionMenu;
    /**
     * The item last long-clicked. The quick action callbacks read it, and it is set back to null
     * after a share, a cancel or a favorite toggle.
     */
    private KeyValueItem pendingItem;
    private CallServiceBinding binding;
    private ServiceActionListener serviceListener;
    private SharedPreferences preferences;
    /**
     * Read from the "postpaid" preference in onAttach. onCreateView uses it to pick the free and
     * charge arrays and the number passed to FavoritesManager.
     */
    private boolean isPostpaid;

    /**
     * Shows a confirmation dialog if necessary. If the user has selected not to be asked again,
     * the call is made immediately.
     */
    private void showConfirmation(final KeyValueItem kvItem, boolean hasPowerUser, boolean isCancelable) {
        showConfirmDialog(kvItem, hasPowerUser, isCancelable, null);
    }

    /**
     * hasPowerUser shows the do-not-ask checkbox and lets a stored choice skip the dialog. When
     * isCancelable is false, back and outside touches cannot dismiss it. A non-null disclaimer is
     * placed on the lines above the confirm text.
     */
    private void showConfirmDialog(final KeyValueItem kvItem, boolean hasPowerUser, boolean isCancelable, String disclaimer) {
        // The skip flag is stored per code, so for a key of "*121#" the preference is
        // "SaveConfirmation*121#" and each service remembers its own choice.
        final String powerUser = "SaveConfirmation" + kvItem.getKey();
        boolean powerUserEnabled = preferences.getBoolean(powerUser, false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View messageLayout = inflater.inflate(R.layout.message_checkbox_layout, null);
        TextView message = messageLayout.findViewById(R.id.message);
        final CheckBox doNotAskCheckBox = messageLayout.findViewById(R.id.do_not_ask);

        // Without power-user support the checkbox is hidden and the dialog is shown every time.
        // With it and a stored true, the dialog is skipped entirely.
        if (!hasPowerUser) {
            doNotAskCheckBox.setVisibility(View.GONE);
        } else if (powerUserEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // If CALL_PHONE is not granted on API 23+, only the permission request is made and
                // this call dials nothing; 26 is the request code passed with it.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 26);
            } else {
                dialPhoneNumber(kvItem.getKey());
                // The toast stands in for the skipped dialog, since the user sees no prompt before
                // the call starts.
                Toast.makeText(getActivity(), getString(R.string.calling_code, kvItem.getKey()), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        final String code = kvItem.getKey();
        String confirmMessage = String.format(getString(R.string.call_confirm), code);
        if (disclaimer != null) {
            confirmMessage = disclaimer + "\n" + confirmMessage;
        }
        message.setText(confirmMessage);
        alertBuilder.setTitle(kvItem.getValue())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The checkbox state is saved only when OK is pressed, so Cancel leaves
                        // the stored choice as it was.
                        if (hasPowerUser) {
                            // Save setting in preferences
                            preferences.edit().putBoolean(powerUser, doNotAskCheckBox.isChecked()).apply();
                        }
                        // The permission is checked again at click time; if it is still missing,
                        // the request is made instead of dialing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 26);
                        } else {
                            dialPhoneNumber(code);
                        }
                    }
                });
        // A non-cancelable dialog closes only through its Cancel or OK button.
        if (!isCancelable) {
            alertBuilder.setCancelable(false);
        }
        alertBuilder.setView(messageLayout);
        alertBuilder.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent action is handled only on a fresh creation; a fragment recreated from saved
        // state skips it.
        if (savedInstanceState == null) {
            // Get intent and action
            Intent intent = getActivity().getIntent();
            String action = intent.getAction();

            // Clear action so we don't handle it again next time
            intent.setAction("");

            // Check Intent for any action
            String code = "";
            String name = "";
            // Only the two known actions set a code. Any other action leaves code empty, and
            // nothing is dispatched.
            if (action != null) {
                switch (action) {
                    case "check_balance":
                        code = getString(R.string.call_check_balance);
                        name = getString(R.string.check_balance);
                        break;

                    case "check_internet_package":
                        code = getString(R.string.call_check_internet_package);
                        name = getString(R.string.check_internet_package);
                        break;
                }
                // actionHandled keeps this instance from dispatching twice. dispatchService needs
                // serviceListener and preferences, which onAttach has already set because it runs
                // before onCreate.
                if (!actionHandled && code.length() > 0) {
                    // Handle the requested service immediately
                    dispatchService(new KeyValueItem(code, name));
                    actionHandled = true;
                }
            }
        }
    }

    // Tell the activity to dial the Phone app with the specified phone number.
    private void dialPhoneNumber(final String phone) {
        // ACTION_CALL needs CALL_PHONE on API 23+. Without it, a toast is shown and no activity is
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), getString(R.string.sorry_no_permission),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // CodeFormatter.toTelUri turns the service code into the Uri the call intent dials.
        Intent intent = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri(phone));
        startActivity(intent);
    }

    // Handle a charge service
    private void handleChargeServiceClick(AdapterView<?> adapterView, int position) {
        // onItemClick also routes taps on favorites here, passing the favorites ListView and a
        // position in visibleItems. That is why the list is compared before the adapter is chosen.
        KeyValueItem kvItem;
        // Items of the favorites list are taken from its own adapter
        if (adapterView.equals(binding.listFavorite)) {
            kvItem = favoriteAdapter.getItem(position);
        } else {
            kvItem = (KeyValueItem) (adapterView.getAdapter()).getItem(position);
        }
        if (kvItem == null) {
            return;
        }

        String code = kvItem.getKey();
        serviceListener.logItemClick(kvItem);
        // Transfer codes go to the activity instead of being dialed. The prepaid and postpaid
        // balance transfer codes share one request.
        if (code.equals(getString(R.string.call_validity_transfer_service))) {
            serviceListener.checkValidityTransfer(kvItem);
        } else if (code.equals(getString(R.string.call_balance_transfer_service))
                || code.equals(getString(R.string.call_balance_transfer_postpaid_service))) {
            serviceListener.requestBalanceTransfer(kvItem);
        } else {
            // questionId stays 0 for codes without notes, so no array is read and the disclaimer
            // is an empty string.
            int questionId = 0;
            if (code.equals(getString(R.string.call_ais_wifi_monthly_69baht_service))) {
                questionId = R.array.wifi_69baht_notes;
            } else if (code.equals(getString(R.string.call_ais_wifi_monthly_99baht_service))) {
                questionId = R.array.wifi_99baht_notes;
            }
            StringBuilder stringBuilder = new StringBuilder();
            if (questionId > 0) {
                String[] questions = getResources().getStringArray(questionId);
                for (String question : questions
                ) {
                    // Each note becomes its own starred line, so notes "a" and "b" give "★ a\n★
                    // b\n" ahead of the confirm text.
                    stringBuilder.append("★ ").append(question).append("\n");
                }
            }
            // Charge services get no do-not-ask option and a dialog that back or outside touches
            // cannot dismiss, so each paid call needs an explicit OK.
            showConfirmDialog(kvItem, false, false, stringBuilder.toString());
        }
    }

    // Call free service
    private void handleFreeServiceClick(AdapterView<?> adapterView, int position) {
        KeyValueItem kvItem;
        // Items of the favorites list are taken from its own adapter
        if (adapterView.equals(binding.listFavorite)) {
            kvItem = favoriteAdapter.getItem(position);
        } else {
            kvItem = (KeyValueItem) (adapterView.getAdapter()).getItem(position);
        }
        if (kvItem == null) {
            return;
        }

        // Free services go through dispatchService, which may open a prompt or hand the item to
        // the activity instead of dialing.
        dispatchService(kvItem);
    }

    // Call special service
    private void handleSpecialServiceClick(AdapterView<?> adapterView, int position) {
        // Reads through the adapterView's own adapter. When reached from a favorite, that adapter
        // is favoriteAdapter, so the same position works for both lists.
        KeyValueItem kvItem = (KeyValueItem) (adapterView.getAdapter()).getItem(position);
        // The activity is told of the request before the confirmation opens. The confirmation has
        // no skip option and can be dismissed.
        serviceListener.requestSpecialService(kvItem);
        showConfirmation(kvItem, false, true);
    }

    // Call emergency service
    private void handleEmergencyClick(AdapterView<?> adapterView, int position) {
        KeyValueItem kvItem = (KeyValueItem) (adapterView.getAdapter()).getItem(position);
        // Follows the same order as special services: notify first, then confirm without a skip
        // option.
        serviceListener.requestEmergencyService(kvItem);
        showConfirmation(kvItem, false, true);
    }

    // Toggle the pending favorite, rebuild the favorites list and refresh all lists
    private void refreshServiceLists() {
        // The list is rebuilt from scratch on each call. Favorites therefore follow the category
        // order free, charge, special, emergency, then each adapter's own item order.
        visibleItems.clear();

        // Loop through our service lists one at a time
        IconTextAdapter[] adapters = {
                freeServiceAdapter, chargeServiceAdapter, specialServiceAdapter, emergencyServiceAdapter
        };
        for (IconTextAdapter adapter : adapters) {
            for (int i = 0, n = adapter.getCount(); i < n; i++) {
                // Filter favorites from list and add to our array
                KeyValueItem kvItem = adapter.getItem(i);
                if (kvItem == null) {
                    continue;
                }
                // pendingItem is cleared on its first match, so an item that appears in several
                // adapters is toggled only once. Later equal items just follow the new favorite
                // state.
                if (kvItem.equals(pendingItem)) {
                    pendingItem = null;
                    // A key that is a favorite is removed, and any other key is added. When
                    // pendingItem is null, no toggle happens and the list is only rebuilt.
                    if (favorites.isFavorite(kvItem.getKey())) {
                        // Remove from favorite
                        favorites.removeFavorite(kvItem.getKey());
                    } else {
                        // Save to favorite
                        favorites.addFavorite(kvItem.getKey());
                    }
                }
                // A removed favorite is left out like any other non-favorite.
                if (!favorites.isFavorite(kvItem.getKey())) {
                    continue;
                }
                visibleItems.add(kvItem);
            }
        }

        // Show/hide Favorites category (and its ListView) if we have favorites at all
        if (visibleItems.size() > 0) {
            binding.titleFavorite.setVisibility(View.VISIBLE);
            binding.listFavorite.setVisibility(View.VISIBLE);
        } else {
            binding.titleFavorite.setVisibility(View.GONE);
            binding.listFavorite.setVisibility(View.GONE);
        }

        // Tell adapters to refresh themselves
        favoriteAdapter.notifyDataSetChanged();
        // The category adapters were built with the same FavoritesManager, so they are notified as
        // well after a toggle.
        freeServiceAdapter.notifyDataSetChanged();
        chargeServiceAdapter.notifyDataSetChanged();
        specialServiceAdapter.notifyDataSetChanged();
        emergencyServiceAdapter.notifyDataSetChanged();

        // Called again here because the number of favorites can change on each refresh.
        ListViewHelper.setListViewHeight(binding.listFavorite);
    }

    // Call a generic service
    private void dispatchService(KeyValueItem kvItem) {
        // Codes are matched against string resources, so the routing works whichever arrays were
        // loaded. The first match wins, and unmatched codes fall through to the confirmation
        // dialog.
        String code = kvItem.getKey();
        serviceListener.logServiceSelected(kvItem);
        if (code.equals(getString(R.string.call_destination_service))) {
            // Show a dialog requesting a phone number
            promptPhoneNumber(kvItem);
        } else if (code.equals(getString(R.string.call_back_service))) {
            // Request a call back
            serviceListener.requestCallBack(kvItem);
        } else if (code.equals(getString(R.string.call_register_freecall_100min))) {
            // Request Thai ID
            promptThaiId(kvItem);
        } else if (code.equals(getString(R.string.call_aispoints_validity_service))) {
            serviceListener.requestAisPointsValidity(kvItem);
        } else {
            int questionId = 0;
            if (code.equals(getString(R.string.call_aispoints_ais24call_service))) {
                questionId = R.array.aispoints_call24ais_notes;
            } else if (code.equals(getString(R.string.call_aispoints_amazon10baht_service))) {
                questionId = R.array.aispoints_amazon_10baht_discount_notes;
            }
            StringBuilder stringBuilder = new StringBuilder();
            if (questionId > 0) {
                String[] questions = getResources().getStringArray(questionId);
                for (String question : questions
                ) {
                    stringBuilder.append("★ ").append(question).append("\n");
                }
            }
            // Generic services allow do-not-ask and a cancelable dialog. Once the stored choice is
            // set, showConfirmDialog dials without showing anything.
            showConfirmDialog(kvItem, true, true, stringBuilder.toString());
        }
    }

    /**
     * Asks for a destination number in a dialog that closes only through Cancel, the contact
     * button, or entry of a complete number.
     */
    private void promptPhoneNumber(final KeyValueItem kvItem) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View promptLayout = inflater.inflate(R.layout.phone_number_layout, null);
        final EditText phoneNumber = promptLayout.findViewById(R.id.phone_number);
        Button contact = promptLayout.findViewById(R.id.contact);
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(getString(R.string.set_phone_number));
        alertBuilder.setView(promptLayout);
        alertBuilder.setNegativeButton(getString(android.R.string.cancel), null);
        alertBuilder.setCancelable(false);
        // The dialog is created instead of shown from the builder so the watcher and button below
        // can dismiss this exact instance.
        final AlertDialog alertDialog = alertBuilder.create();
        Window w = alertDialog.getWindow();
        if (w != null) {
            // Set before show so the keyboard opens together with the dialog.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        alertDialog.show();
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching exactly 10 characters submits at once, with no OK button; the check
                // runs after every edit.
                if (s.length() == 10) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
                    }
                    alertDialog.dismiss();
                    // The entered number is appended to the service code and closed with "#": key
                    // "*1*" and input "0123456789" give "*1*0123456789#".
                    String destinationNumber = kvItem.getKey() + s.toString() + "#";
                    KeyValueItem keyValueItem = new KeyValueItem(destinationNumber, kvItem.getValue());
                    // The combined code is confirmed with no skip option in a non-cancelable
                    // dialog, so each destination needs an explicit OK.
                    showConfirmation(keyValueItem, false, false);
                }
            }
        });
        // The contact button abandons number entry and asks the activity for a call back for the
        // original item.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Request a call back
                serviceListener.requestCallBack(kvItem);
            }
        });
    }

    /**
     * Collects a 13-character ID, checks it with IdCardValidator on submit, and builds a
     * registration code from it.
     */
    private void promptThaiId(final KeyValueItem kvItem) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View promptLayout = inflater.inflate(R.layout.thai_id_layout, null);
        final EditText thaiId = promptLayout.findViewById(R.id.te_thai_id);
        final Button submit = promptLayout.findViewById(R.id.bt_submit);
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(kvItem.getValue());
        alertBuilder.setView(promptLayout);
        alertBuilder.setNegativeButton(getString(android.R.string.cancel), null);
        alertBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertBuilder.create();
        Window w = alertDialog.getWindow();
        if (w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        alertDialog.show();
        thaiId.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the text has exactly 13 characters; the
                // validator runs only on click.
                submit.setEnabled(s.length() == 13);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String idString = thaiId.getText().toString();
                // An invalid ID keeps the input dialog open and shows an error over it, so the
                // user can correct the number.
                if (IdCardValidator.INSTANCE.isValid(idString)) {
                    alertDialog.dismiss();
                    // As with phone numbers, the ID is appended to the service code and closed
                    // with "#".
                    String destinationNumber = kvItem.getKey() + idString + "#";
                    KeyValueItem keyValueItem = new KeyValueItem(destinationNumber, kvItem.getValue());
                    StringBuilder stringBuilder = new StringBuilder();
                    String[] questions = getResources().getStringArray(R.array.register_freecall_100min);
                    for (String question : questions
                    ) {
                        stringBuilder.append("★ ").append(question).append("\n");
                    }
                    // The register_freecall_100min notes become the disclaimer, with no skip
                    // option and no dismissal by back or outside touch.
                    showConfirmDialog(keyValueItem, false, false, stringBuilder.toString());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.thai_id_is_wrong)
                            .setPositiveButton(android.R.string.ok, null);
                    // Create the AlertDialog object and show it
                    builder.create().show();
                }
            }
        });
    }

    // Build the quick action menus shown on long click of a service.
    private void setupQuickActions() {
        QuickAction shareAction = new QuickAction();
        shareAction.setTitle(getString(R.string.quick_code_share));
        shareAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_share));
        QuickAction saveAction = new QuickAction();
        saveAction.setTitle(getString(R.string.quick_code_save));
        saveAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_save));
        // This same action object is added to both menus.
        QuickAction favoriteAction = new QuickAction();
        favoriteAction.setTitle(getString(R.string.favorite));
        favoriteAction.setIcon(getResources().getDrawable(R.drawable.unstar));

        // Share is added first and favorite second, giving the indexes 0 and 1 that onItemSelected
        // switches on.
        quickActionMenu = new QuickActionMenu(getActivity());
        quickActionMenu.addAction(shareAction);
        quickActionMenu.addAction(favoriteAction);
        quickActionMenu.setOnActionListener(new QuickActionListener() {
            // Invoke a share dialog for the selected service listing.
            private void shareItem() {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Reads pendingItem, so it has to run before onItemSelected sets that field to
                // null.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, pendingItem.getValue());
                shareIntent.putExtra(Intent.EXTRA_TEXT, pendingItem.getValue() + ": " + pendingItem.getKey()
                        + "\n\nhttps://play.google.com/store/apps/details?id=com.example.callservice&hl=th");
                shareIntent.setType("text/*");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }

            @Override
            public void onItemSelected(int menuItem) {
                String action = null;
                // Any index other than 0 counts as favorite. refreshServiceLists performs the
                // toggle and also clears pendingItem.
                switch (menuItem) {
                    case 0:
                        // Share
                        shareItem();
                        pendingItem = null;
                        action = "Share";
                        break;
                    default:
                        // Fave
                        refreshServiceLists();
                        action = "Favorite";
                        break;
                }
                // Track user action
                serviceListener.trackEvent("Quick Action", "Apply", action);
            }

            @Override
            public void onCancel() {
                // Dropping the pending item means a later refresh, such as from onResume, does not
                // toggle it.
                pendingItem = null;
                serviceListener.trackEvent("Quick Action", "Cancel", "");
            }
        });

        // Holds only the favorite action, so any selection toggles the pending item.
        favoriteQuickActionMenu = new QuickActionMenu(getActivity());
        favoriteQuickActionMenu.addAction(favoriteAction);
        favoriteQuickActionMenu.setOnActionListener(new QuickActionListener() {
            @Override
            public void onItemSelected(int menuItem) {
                refreshServiceLists();
                // Track user action
                serviceListener.trackEvent("Quick Action", "Apply", "Favorite");
            }

            @Override
            public void onCancel() {
                pendingItem = null;
                serviceListener.trackEvent("Quick Action", "Cancel", "");
            }
        });
    }

    /**
     * Only the two store names in the switch keep the check-update text; its links are made
     * clickable and an event is logged. Any other store_name hides the view.
     */
    private void setupStoreLink() {
        String storeName = getString(R.string.store_name);
        switch (storeName) {
            case "Huawei":
            case "Google":
                serviceListener.trackEvent("Ads", "check_update", storeName);
                binding.checkUpdate.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            default:
                binding.checkUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * Set once the launch intent's action has been dispatched in onCreate.
     */
    private boolean actionHandled = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ServiceActionListener, or this cast throws
        // ClassCastException.
        serviceListener = (ServiceActionListener) activity;
        // This preferences file is named after the package and holds both the postpaid flag and
        // the per-code skip flags.
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        isPostpaid = preferences.getBoolean("postpaid", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        binding = CallServiceBinding.inflate(inflater, container, false);

        // Attach adapters to their ListViews.  Each adapter gets the layout of a service
        // entry and the arrays holding the service codes and names.
        final FragmentActivity activity = getActivity();
        // With no activity, no adapters or listeners are set up and only the inflated root is
        // returned.
        if (activity != null) {
            if (isPostpaid) {
                // Postpaid and prepaid pass different numbers to FavoritesManager and load
                // different free and charge arrays. The special and emergency arrays are the same
                // for both.
                favorites = new FavoritesManager(activity, 1812);
                freeServiceAdapter = new IconTextAdapter(activity, favorites, R.layout.service_item, R.array.postpaid_free_service_code, R.array.postpaid_free_service_name);
                chargeServiceAdapter = new IconTextAdapter(activity, favorites, R.layout.service_item, R.array.postpaid_charge_service_code, R.array.postpaid_charge_service_name);
            } else {
                favorites = new FavoritesManager(activity, 1811);
                freeServiceAdapter = new IconTextAdapter(activity, favorites, R.layout.service_item, R.array.free_service_code, R.array.free_service_name);
                chargeServiceAdapter = new IconTextAdapter(activity, favorites, R.layout.service_item, R.array.charge_service_code, R.array.charge_service_name);
            }
            specialServiceAdapter = new IconTextAdapter(activity, favorites, R.layout.service_item, R.array.special_service_code, R.array.special_service_name);
            emergencyServiceAdapter = new IconTextAdapter(activity, favorites, R.layout.service_item, R.array.emergency_code, R.array.emergency_name);
            visibleItems = new ArrayList<>();
            // The favorites adapter gets visibleItems itself. The list starts empty and is filled
            // by refreshServiceLists when onResume runs.
            favoriteAdapter = new FavoriteServiceAdapter(activity, R.layout.service_item, visibleItems);
            binding.listFavorite.setAdapter(favoriteAdapter);
            // The fragment is the click listener for all five lists and tells them apart in
            // onItemClick by comparing the AdapterView.
            binding.listFavorite.setOnItemClickListener(this);
            binding.listFavorite.setOnItemLongClickListener(this);
            ListViewHelper.setListViewHeight(binding.listFavorite);

            binding.listFree.setAdapter(freeServiceAdapter);
            binding.listFree.setOnItemClickListener(this);
            binding.listFree.setOnItemLongClickListener(this);
            ListViewHelper.setListViewHeight(binding.listFree);

            binding.listCharge.setAdapter(chargeServiceAdapter);
            binding.listCharge.setOnItemClickListener(this);
            binding.listCharge.setOnItemLongClickListener(this);
            ListViewHelper.setListViewHeight(binding.listCharge);

            binding.listSpecial.setOnItemClickListener(this);
            binding.listSpecial.setOnItemLongClickListener(this);
            binding.listSpecial.setAdapter(specialServiceAdapter);
            ListViewHelper.setListViewHeight(binding.listSpecial);

            binding.listEmergency.setOnItemClickListener(this);
            binding.listEmergency.setOnItemLongClickListener(this);
            binding.listEmergency.setAdapter(emergencyServiceAdapter);
            ListViewHelper.setListViewHeight(binding.listEmergency);

            setupQuickActions();
            setupStoreLink();
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity when the fragment detaches.
        serviceListener = null;
    }

    // Handle a click on an item of a service list or of the favorites list.
    @Override
    public void onItemClick(AdapterView<?> adapterView, @NonNull View view, int position, long id) {
        // The four category lists map straight to their handlers; any other AdapterView is the
        // favorites list.
        if (adapterView.equals(binding.listFree)) {
            handleFreeServiceClick(adapterView, position);
        } else if (adapterView.equals(binding.listCharge)) {
            handleChargeServiceClick(adapterView, position);
        } else if (adapterView.equals(binding.listSpecial)) {
            handleSpecialServiceClick(adapterView, position);
        } else if (adapterView.equals(binding.listEmergency)) {
            handleEmergencyClick(adapterView, position);
        } else {
            // A favorite's category is found by searching each adapter for an equal item. The
            // matching handler is then called with the favorites list and the same position.
            KeyValueItem kvItem = visibleItems.get(position);

            int i, n;
            for (i = 0, n = freeServiceAdapter.getCount(); i < n; i++) {
                KeyValueItem item = freeServiceAdapter.getItem(i);
                // A null item in an adapter ends the whole search, leaving the click unhandled.
                if (item == null) {
                    return;
                }
                if (item.equals(kvItem)) {
                    // Free service found
                    handleFreeServiceClick(adapterView, position);
                }
            }

            for (i = 0, n = chargeServiceAdapter.getCount(); i < n; i++) {
                KeyValueItem item = chargeServiceAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                if (item.equals(kvItem)) {
                    // Charge service found
                    handleChargeServiceClick(adapterView, position);
                }
            }

            for (i = 0, n = specialServiceAdapter.getCount(); i < n; i++) {
                KeyValueItem item = specialServiceAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                if (item.equals(kvItem)) {
                    // Special service found
                    handleSpecialServiceClick(adapterView, position);
                    // A special match returns right after its handler, so the emergency search is
                    // not run.
                    return;
                }
            }

            for (i = 0, n = emergencyServiceAdapter.getCount(); i < n; i++) {
                KeyValueItem item = emergencyServiceAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                if (item.equals(kvItem)) {
                    // Emergency service found
                    handleEmergencyClick(adapterView, position);
                    return;
                }
            }
        }
    }

    // Show quick actions on long click of a service ListView item.
    @Override
    public boolean onItemLongClick(@NonNull AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes the long click, so no item click follows it.
        QuickActionMenu menu;
        // This item is kept until the favorite action runs refreshServiceLists, which toggles it
        // and clears it; share and cancel clear it too.
        pendingItem = (KeyValueItem) (adapterView.getAdapter()).getItem(position);
        // Keys ending in "*" get the menu without the share action.
        if (pendingItem.getKey().endsWith("*")) menu = favoriteQuickActionMenu;
        else menu = quickActionMenu;
        // Display the pop up
        menu.show(adapterView.getChildAt(position));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume fills visibleItems the first time after onCreateView, and
        // afterwards picks up any change in stored favorites.
        refreshServiceLists();
    }

    /**
     * Callbacks the host activity provides for services that are not dialed directly, and for
     * logging and event tracking; onAttach requires the host to implement it.
     */
    public interface ServiceActionListener {

        void requestAisPointsValidity(KeyValueItem kvItem);

        void requestEmergencyService(KeyValueItem kvItem);

        void logServiceSelected(KeyValueItem code);

        void requestSpecialService(KeyValueItem kvItem);

        void checkValidityTransfer(KeyValueItem kvItem);

        void trackEvent(String category, String action, String label);

        void logItemClick(KeyValueItem kvItem);

        void requestCallBack(KeyValueItem kvItem);

        void requestBalanceTransfer(KeyValueItem kvItem);
    }
}
