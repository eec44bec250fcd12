/*
 * Main screen of the app: it builds a tabbed pager of package lists, a booster list and a
 * call-service tab, and turns service selections from those fragments into confirmed phone calls.
 * A service request from a fragment stores the chosen service in shared preferences, asks for
 * READ_CONTACTS if needed, and opens the contact picker. The picked number comes back through
 * onActivityResult, is checked, optionally combined with an amount chosen from a list, and shown
 * in a confirmation dialog that dials a code built from the service key. Menu actions switch
 * between prepaid and postpaid mode or language by resetting data and restarting the activity.
 * Analytics events go through a tracker shared by all instances.
 */
package th.lanvifen.unliminet.favorites;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsTracker;
import app.tabs.TabPagerController;
import app.utils.CarrierInfo;
import app.utils.KeyValueItem;
import app.utils.LanguageManager;
import app.utils.PhoneNumber;
import app.utils.PromotionDatabase;
import th.lanvifen.unliminet.ais.binding.MainBinding;
import th.lanvifen.unliminet.ais.booster.BoosterListFragment;
import th.lanvifen.unliminet.ais.model.CodeFormatter;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity
		implements
			PackageFragment.OnPackageSelectedListener,
			BoosterListFragment.BoosterSelectionListener,
			CallServiceFragment.ServiceActionListener {

	/**
	 * Request codes are used both for permission requests and for the contact picker, so
	 * onRequestPermissionsResult can relaunch the picker with the same code and onActivityResult
	 * routes it to the right flow; the four values must stay distinct.
	 */
	private static final int REQUEST_CONTACT_CALL_BACK = 23;
	private static final int REQUEST_CONTACT_BALANCE_TRANSFER = 24;
	private static final int REQUEST_CONTACT_TRANSFER_VALIDITY = 25;
	private static final int REQUEST_CALL_PERMISSION = 26;

	/**
	 * Static, so it is shared by every instance; it is null until initTracker runs in onCreate,
	 * and every trackEvent call dereferences it.
	 */
	private static AnalyticsTracker tracker;

	private SharedPreferences prefs;
	private boolean postpaid;
	/**
	 * Starts at -1 so the first ++tabIndex in onCreate yields 0; after onCreate it holds the index
	 * of the last tab added (the service tab), 4 in postpaid mode and 5 otherwise.
	 */
	private int tabIndex = -1;
	/**
	 * Filled from PackageInfo in onCreate and shown by showAboutDialog; they keep these defaults
	 * if the package lookup fails.
	 */
	private String versionName = "";
	private int versionCode = 0;
	private CarrierInfo carrierInfo;
	private TabPagerController tabManager;
	private MainBinding binding;

	/**
	 * Tabs 0 to 2 fit at the left of the strip, so they scroll it to the start; any later tab
	 * scrolls it to its right edge, e.g. tab 4 calls scrollTo(getRight(), 0).
	 */
	private void scrollToTab(int tab) {
		if (tab > 2) {
			binding.tabScroll.scrollTo(binding.tabScroll.getRight(), 0);
		} else {
			binding.tabScroll.scrollTo(0, 0);
		}
	}

	/**
	 * Builds the dial code from the service key, the phone number and a trailing '#', so key K and
	 * phone P give K + P + "#", and dials it only after the user confirms.
	 */
	private void confirmCall(KeyValueItem item, String phone) {
		// A valid network whose SIM operator is not supported is logged through analytics with the
		// carrier details.
		if (carrierInfo.isValidNetwork() && !carrierInfo.isSupportedOperator()) {
			trackEvent("Free Service", carrierInfo.toString(), carrierInfo.getSimOperatorName());
		}
		final String code = item.getKey() + phone + "#";
		String msg = String.format(getString(R.string.call_confirm), code);
		new AlertDialog.Builder(this).setMessage(msg).setTitle(item.getValue())
				.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// Without CALL_PHONE on API 23 and above the call is not placed; the permission is
				// requested and the user has to confirm again once the result toast appears.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri(code));
				startActivity(intent);
			}
		}).show();
	}

	/**
	 * The dial code comes straight from the validity code array; the stored call service only
	 * supplies the dialog title and the tracked label, and the method returns without a dialog
	 * when none is stored.
	 */
	private void confirmValidityPurchase(final String code, final String pts, final String days) {
		KeyValueItem item = getCallService();
		if (item == null) {
			logDebug("no callService");
			return;
		}
		trackEvent("Free Service", code, item.getValue(), 1);

		String msg = getString(R.string.call_aispoints_validity_confirm, days, pts);
		new AlertDialog.Builder(this).setMessage(msg).setTitle(item.getValue())
				.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
								&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri(code));
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * The dial code appends the amount after a '*', so key K, phone P and 20 give K + P + "*20#";
	 * only the message differs when the stored key equals the postpaid balance-transfer service
	 * string.
	 */
	private void confirmTransfer(String phone, int money) {
		if (carrierInfo.isValidNetwork() && !carrierInfo.isSupportedOperator()) {
			trackEvent("Free Service", carrierInfo.toString(), carrierInfo.getSimOperatorName());
		}
		final KeyValueItem item = getCallService();
		if (item == null) {
			logDebug("no callService");
			return;
		}
		String postpaidService = getString(R.string.call_balance_transfer_postpaid_service);
		String msg;
		String code;
		if (item.getKey().equals(postpaidService)) {
			msg = String.format(getString(R.string.call_transfer_postpaid_confirm), phone, money);

		} else {
			msg = String.format(getString(R.string.call_transfer_money_confirm), phone, money);
		}

		code = item.getKey() + phone + "*" + money + "#";

		new AlertDialog.Builder(this).setMessage(msg).setTitle(item.getValue())
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
								&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri(code));
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Same code layout as confirmTransfer, with the amount being the validity value picked in
	 * onActivityResult, e.g. 10 gives K + P + "*10#".
	 */
	private void confirmTransferValidity(String phone, int amount) {
		if (carrierInfo.isValidNetwork() && !carrierInfo.isSupportedOperator()) {
			trackEvent("Free Service", carrierInfo.toString(), carrierInfo.getSimOperatorName());
		}
		KeyValueItem item = getCallService();
		if (item == null) {
			logDebug("no callService");
			return;
		}
		String code = item.getKey() + phone + "*" + amount + "#";
		String msg = String.format(getString(R.string.call_transfer_validity_confirm), phone, amount);

		new AlertDialog.Builder(this).setMessage(msg).setTitle(item.getValue())
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
								&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_CALL, CodeFormatter.toTelUri(code));
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Returns null when no code is stored or it is empty, which every caller treats as an aborted
	 * flow; the name can still be null if only the code was saved.
	 */
	private KeyValueItem getCallService() {
		String code = prefs.getString("callServiceCode", null);
		if (TextUtils.isEmpty(code))
			return null;
		String value = prefs.getString("callServiceName", null);
		return new KeyValueItem(code, value);
	}

	/**
	 * Returns the normalized number of the first row at the picked URI, or null in each failure
	 * case; a missing URI, a null cursor and an invalid number also show a toast, while an empty
	 * number returns null silently.
	 */
	private String readContactNumber(Intent contactPicked) {
		Uri uri = contactPicked.getData();
		if (uri == null) {
			showToast(getString(R.string.contact_not_available));
			return null;
		}
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			showToast(getString(R.string.contact_not_available));
			return null;
		}
		String num = null;
		if (cursor.moveToFirst()) {
			// Throws if the picked row has no phone number column, which the Phone content URI
			// used for picking provides.
			int col = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
			num = cursor.getString(col);
		}
		cursor.close();
		if (TextUtils.isEmpty(num))
			return null;

		// Parsing and normalization are left to PhoneNumber; on failure its error message is
		// passed to the no-op logger.
		final PhoneNumber phoneNumber = new PhoneNumber(num);
		if (phoneNumber.isValid()) {
			return phoneNumber.getNormalizedNumber();
		} else {
			showToast(getString(R.string.invalid_number));
			logDebug("PhoneNumber " + phoneNumber.getErrorMessage());
			return null;
		}
	}

	private void logDebug(String msg) {
		// Intentionally does nothing.
	}

	/**
	 * Restarts with the current intent, so any lastTab extra it carries is read again by onCreate.
	 */
	private void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * A null item writes null for both keys, which SharedPreferences treats as removal, so
	 * getCallService then returns null.
	 */
	private void saveCallService(KeyValueItem item) {
		SharedPreferences.Editor editor;
		if (item != null) {
			editor = prefs.edit().putString("callServiceCode", item.getKey()).putString("callServiceName", item.getValue());
		} else {
			editor = prefs.edit().putString("callServiceCode", null).putString("callServiceName", null);
		}
		editor.apply();
	}

	/**
	 * Must be called right after the matching addTab, because it looks up the tab view by index;
	 * it hides the default icon and shows the given drawable left of the centered title instead.
	 */
	private void styleTab(TabHost tabHost, int tabIndex, int icon) {
		ImageView iv = tabHost.getTabWidget().getChildTabViewAt(tabIndex).findViewById(android.R.id.icon);
		iv.setVisibility(View.GONE);

		TextView tv = tabHost.getTabWidget().getChildTabViewAt(tabIndex).findViewById(android.R.id.title);
		tv.setTextColor(getResources().getColor(R.color.title_text_color));
		tv.setCompoundDrawablePadding(12);
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		tv.setGravity(Gravity.CENTER);
	}

	private void showAboutDialog() {
		// Opens the promotion database built from the raw resource only to read its version for
		// the dialog text.
		PromotionDatabase helper = new PromotionDatabase(this, R.raw.pro);
		String dbv = "Database version: " + helper.getVersion();
		String info = "App version: " + versionName + " (" + versionCode + ")\n" + dbv;
		new AlertDialog.Builder(this).setTitle(R.string.about).setMessage(info).setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fails with a NullPointerException if called before initTracker has set the static tracker.
	 */
	public void trackEvent(String category, String action, String label, long value) {
		tracker.sendEvent(category, action, label, value);
	}

	/**
	 * Assumes the application object is a UApplication; the tracker it returns replaces the static
	 * one for all instances.
	 */
	public void initTracker() {
		UApplication application = (UApplication) getApplication();
		tracker = application.getAnalytics();
	}

	@Override
	public void checkValidityTransfer(KeyValueItem item) {
		// The service is saved before picking so it can be read back in onActivityResult after the
		// picker returns.
		saveCallService(item);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_TRANSFER_VALIDITY);
			return;
		}
		// Returns the picked contact to onActivityResult under REQUEST_CONTACT_TRANSFER_VALIDITY,
		// where the validity amount list is shown.
		Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(cIntent, REQUEST_CONTACT_TRANSFER_VALIDITY);
	}

	@Override
	public void logServiceSelected(KeyValueItem item) {
		trackEvent("Free Service", item.getKey(), item.getValue(), 1);
	}

	@Override
	public void onBoosterSelected(String boosterName) {
		trackEvent("Product", "View Detail", boosterName);
	}

	@Override
	public void onPackageSelected(String code) {
		trackEvent("Product", "View Detail", code);
	}

	@Override
	public void requestAisPointsValidity(KeyValueItem item) {
		saveCallService(item);

		// The three arrays are parallel: the index chosen in the day list picks the matching
		// points value and code, so they must keep the same length and order.
		final String[] code = getResources().getStringArray(R.array.aispoints_validity_codes);
		final String[] dayArray = getResources().getStringArray(R.array.aispoints_validity_days);
		final String[] ptsArray = getResources().getStringArray(R.array.aispoints_validity_pts);

		new AlertDialog.Builder(this).setItems(dayArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String pts = ptsArray[which];
				String days = dayArray[which];
				String usedCode = code[which];
				confirmValidityPurchase(usedCode, pts, days);
			}
		}).show();
	}

	@Override
	public void requestBalanceTransfer(KeyValueItem item) {
		// Same flow as checkValidityTransfer, but the result arrives under
		// REQUEST_CONTACT_BALANCE_TRANSFER and leads to the money amount list.
		saveCallService(item);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_BALANCE_TRANSFER);
			return;
		}
		Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(cIntent, REQUEST_CONTACT_BALANCE_TRANSFER);
	}

	@Override
	public void requestCallBack(KeyValueItem item) {
		saveCallService(item);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_CALL_BACK);
			return;
		}
		// Unlike the other picker flows, this one starts the picker 450 ms later on the main
		// thread and turns a missing picker activity into a toast.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					startActivityForResult(intent, REQUEST_CONTACT_CALL_BACK);
				} catch (ActivityNotFoundException e) {
					showToast(getString(R.string.cannot_get_contact));
				}
			}
		}, 450);
	}

	@Override
	public void requestEmergencyService(KeyValueItem item) {
		trackEvent("Emergency Service", item.getKey(), item.getValue(), 1);
	}

	@Override
	public void requestSpecialService(KeyValueItem item) {
		trackEvent("Special Service", item.getKey(), item.getValue(), 1);
	}

	@Override
	public void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, 0);
	}

	@Override
	public void logItemClick(KeyValueItem item) {
		trackEvent("Charge Service", item.getKey(), item.getValue(), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Concatenates the codes into a string for the no-op logger.
		logDebug("onActivityResult " + requestCode + " // "
				+ resultCode);
		KeyValueItem callService;
		switch (requestCode) {
			// A cancelled pick does nothing; a missing stored service shows the
			// contact-not-available toast before the number is read.
			case REQUEST_CONTACT_CALL_BACK :
				if (resultCode == RESULT_OK) {
					callService = getCallService();
					if (callService == null) {
						logDebug("no callService");
						showToast(getString(R.string.contact_not_available));
						break;
					}
					String phone = readContactNumber(data);
					if (phone != null)
						confirmCall(callService, phone);
				}
				break;
			// Both transfer flows share the service and number checks, then differ only in the
			// amount list and which confirm method gets the choice.
			case REQUEST_CONTACT_BALANCE_TRANSFER :
			case REQUEST_CONTACT_TRANSFER_VALIDITY :
				if(resultCode != RESULT_OK)
					break;
				callService = getCallService();
				if(callService == null) {
					logDebug("no callService");
					break;
				}
				String number = readContactNumber(data);
				if (number == null)
					break;

				AlertDialog.Builder dlg;
				if (requestCode == REQUEST_CONTACT_BALANCE_TRANSFER) {
					String[] list = getResources().getStringArray(R.array.transfer_money);
					dlg = new AlertDialog.Builder(this).setItems(list, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							int money;

							// List positions map to amounts 0 to 10, 1 to 20, 2 to 50 and 3 to
							// 100; any further entry in the transfer_money array is ignored, so
							// the array order must match this switch.
							switch (which) {
								case 0 :
									money = 10;
									break;
								case 1 :
									money = 20;
									break;
								case 2 :
									money = 50;
									break;
								case 3 :
									money = 100;
									break;
								default :
									logDebug("select "	+ which);
									return;
							}
							confirmTransfer(number, money);
						}
					});
				} else {
					String[] list = getResources().getStringArray(R.array.transfer_validity);
					dlg = new AlertDialog.Builder(this).setItems(list, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							int money;

							// List positions map to 0 to 5, 1 to 10 and 2 to 20; any other
							// position returns without a confirmation.
							switch (which) {
								case 0 :
									money = 5;
									break;
								case 1 :
									money = 10;
									break;
								case 2 :
									money = 20;
									break;
								default :
									logDebug("select " + which);
									return;
							}
							confirmTransferValidity(number, money);
						}
					});
				}
				dlg.show();
				break;
		}
	}

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and.
	 * 
	 * @param savedInstanceState
	 *            the saved instance
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the stored language before inflating, so the views are created with its strings.
		new LanguageManager(this).applyStoredLanguage();
		binding = MainBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setIcon(R.drawable.ic_provider);
		}
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		postpaid = prefs.getBoolean("postpaid", false);
		
		binding.tabHost.setup();

		ViewPager viewPager = findViewById(R.id.pager);
		// The page count must match the tabs added below: five when the 30-day tab is left out in
		// postpaid mode, six otherwise.
		tabManager = new TabPagerController(this, binding.tabHost, viewPager, postpaid ? 5 : 6);

		Bundle bDay1 = new Bundle();
		// Each package tab receives its day filter as the "day" argument; the booster tab below is
		// also given "30d".
		bDay1.putString("day", "1d");
		tabManager.addTab(binding.tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.tab_name_day1), null), PackageFragment.class, bDay1);
		styleTab(binding.tabHost, ++tabIndex, R.drawable.ic_d1);

		Bundle bDay2 = new Bundle();
		bDay2.putString("day", "2d");
		tabManager.addTab(binding.tabHost.newTabSpec("tab11")
				.setIndicator(getString(R.string.tab_name_day2), null), PackageFragment.class, bDay2);
		styleTab(binding.tabHost, ++tabIndex, R.drawable.ic_d2);

		Bundle bDay7 = new Bundle();
		bDay7.putString("day", "7d");
		tabManager.addTab(binding.tabHost.newTabSpec("tab2")
				.setIndicator(getString(R.string.tab_name_day7), null), PackageFragment.class, bDay7);
		styleTab(binding.tabHost, ++tabIndex, R.drawable.ic_d7);
		
		if (!postpaid) {
			Bundle bDay30 = new Bundle();
			bDay30.putString("day", "30d");
			tabManager.addTab(binding.tabHost.newTabSpec("tab3")
					.setIndicator(getString(R.string.tab_name_day30), null), PackageFragment.class, bDay30);
			styleTab(binding.tabHost, ++tabIndex, R.drawable.ic_d30);
		}

		Bundle bBooster = new Bundle();
		bBooster.putString("day", "30d");
		tabManager.addTab(binding.tabHost.newTabSpec("tab5")
				.setIndicator(getString(R.string.tab_name_booster), null), BoosterListFragment.class, bBooster);
		styleTab(binding.tabHost, ++tabIndex, R.drawable.ic_white_time);

		tabManager.addTab(binding.tabHost.newTabSpec("tab6")
				.setIndicator(getString(R.string.tab_name_service), null), CallServiceFragment.class, null);
		styleTab(binding.tabHost, ++tabIndex, R.drawable.ic_serv);

		tabManager.setOnTabSelectedListener(new TabPagerController.TabChangeListener() {
			@Override
			public void onTabSelected(int tabPosition) {
				// Each selection is saved as lastTab in preferences and scrolls the tab strip to
				// show it.
				prefs.edit().putInt("lastTab", tabPosition).apply();
				scrollToTab(tabPosition);

				// Guards selections that arrive before initTracker has set the tracker.
				if (tracker == null)
					return;
				// tabIndex is the last tab, the service tab, so its selection reports the service
				// screen and every other tab the package screen.
				if (tabPosition == tabIndex) {
					tracker.setScreenName("Service Screen");
				} else {
					tracker.setScreenName("Package Screen");
				}
				tracker.sendScreenView();

				trackEvent("Screen", "Last tab", "Tab index: "
						+ tabPosition);
			}
		});
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
			String title = getString(R.string.app_name);
			setTitle(title);
		} catch (PackageManager.NameNotFoundException e) {
			logDebug(e.toString());
		}
		// Must precede the dial confirmations, which read carrierInfo; initTracker must precede
		// the tracker calls just below.
		carrierInfo = new CarrierInfo(this);
		initTracker();
		tracker.setScreenName("Package Screen");

		// A lastTab extra above the last tab is clamped to it, e.g. 5 becomes 4 in postpaid mode;
		// without the extra, lastTab is reset to 0 and a first-open event is sent.
		int last = getIntent().getIntExtra("lastTab", -1);
		if (last >= 0) {
			if (last > tabIndex)
				last = tabIndex;
			tabManager.selectTab(last);
			if (last == tabIndex) {
				tracker.setScreenName("Service Screen");
			}
		} else {
			prefs.edit().putInt("lastTab", 0).apply();
			trackEvent("Store", "First Open", getString(R.string.store_name));
		}
		tracker.sendScreenView();
	}

	/**
	 * Initialize the contents of the Activity's standard options menu. You
	 * should place your menu items in to <var>menu</var>.
	 * 
	 * @param menu
	 *            menu items
	 * @return allow menu on screen
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.action_prepaid);
		// Only the mode the app is not in can be chosen: prepaid is enabled in postpaid mode,
		// postpaid in prepaid mode.
		item.setEnabled(postpaid);

		item = menu.findItem(R.id.action_postpaid);
		item.setEnabled(!postpaid);
		
		// The about item is hidden when the store name resource equals "Google".
		if(getString(R.string.store_name).equals("Google")) {
			item = menu.findItem(R.id.action_about);
			item.setVisible(false);
		}
		return true;
	}

	/**
	 * This hook is called whenever an item in a menu is selected.
	 * 
	 * @return Return false to allow normal menu processing to proceed, true to
	 *         consume it here.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// A helper is created on every menu selection, though only the mode switches use it to
		// reset data before restarting.
		final PromotionDatabase helper = new PromotionDatabase(getApplicationContext(), 0);
		switch (item.getItemId()) {
			case R.id.action_about :
				showAboutDialog();
				return true;
			case R.id.action_prepaid :
				prefs.edit().putBoolean("postpaid", false).apply();
				helper.reset();
				restartActivity();
				trackEvent("Postpaid", "Switch", getString(R.string.prepaid));
				return true;
			case R.id.action_postpaid :
				// The postpaid_alert flag records a past confirmation, so the warning dialog is
				// shown until the user accepts it once; cancelling leaves the mode unchanged.
				if (prefs.getBoolean("postpaid_alert", false)) {
					prefs.edit().putBoolean("postpaid", true).apply();
					helper.reset();
					restartActivity();
					trackEvent("Postpaid", "Switch", getString(R.string.postpaid));
				} else {
					new AlertDialog.Builder(this)
							.setMessage(R.string.postpaid_alert)
							.setNegativeButton(android.R.string.cancel, new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									trackEvent("Postpaid", "Confirmation",
											"Cancel");
								}
							}).setPositiveButton(android.R.string.ok, new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									prefs.edit().putBoolean("postpaid_alert", true).putBoolean("postpaid", true).apply();
									helper.reset();
									restartActivity();
									trackEvent("Postpaid", "Confirmation",
											"Apply");
								}
							}).show();
				}
				return true;
			case R.id.action_language :
				// The new intent carries no lastTab extra, so the restarted activity takes the
				// first-open branch of onCreate and resets lastTab to 0.
				String language = new LanguageManager(this).toggleLanguage();
				trackEvent("Language", language, "");
				Intent intent = new Intent(this, MainActivity.class);
				finish();
				startActivity(intent);
				return true;
			default :
				return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int msg = 0;
		boolean readContact;
		switch (requestCode) {
			case REQUEST_CONTACT_CALL_BACK :
			case REQUEST_CONTACT_TRANSFER_VALIDITY :
			case REQUEST_CONTACT_BALANCE_TRANSFER :
				// The permission is re-checked rather than read from grantResults; if granted, the
				// picker is launched with the original code so onActivityResult continues that
				// flow.
				readContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
						== PackageManager.PERMISSION_GRANTED;
				if (readContact) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					startActivityForResult(intent, requestCode);
					return;
				} else {
					msg = R.string.cannot_get_contact;
				}

				break;
			case REQUEST_CALL_PERMISSION :
				readContact = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED;
				// A granted call permission does not redial; a toast asks the user to repeat the
				// request, since the pending code is not kept.
				if (readContact) {
					msg = R.string.permission_granted_request_again;
				} else {
					msg = R.string.cannot_make_call;
				}
				break;
		}

		// A zero message id means no toast, which covers a launched picker and any unknown request
		// code.
		if (msg != 0) {
			showToast(getString(msg));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After a one-second delay the tab strip is scrolled to the current tab.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int tab = tabManager.getCurrentTab();
				scrollToTab(tab);
			}
		}, 1000);
	}

}
