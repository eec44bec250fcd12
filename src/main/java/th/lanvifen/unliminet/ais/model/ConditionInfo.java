/*
 * Builds the numbered list of conditions shown for a plan from string resources, chosen by the
 * plan's type, period, speeds and flags. The constructor assembles the whole list once;
 * formatNotes renders it and getNoteCount reports its size.
 */
package th.lanvifen.unliminet.ais.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import th.lanvifen.unliminet.favorites.R;

public class ConditionInfo {

	private final ArrayList<String> notes;
	
	public ConditionInfo(Context context, PlanDetail detail) {
		// Social plans start from the social note array; every other type, boosters included,
		// starts from the internet array.
		int basicNotesRes = detail.getTypeRes() == R.string.social ?
				R.array.note_basic_social :
				R.array.note_basic_internet;

		String basicNotes[] = context.getResources().getStringArray(basicNotesRes);
		notes = new ArrayList<>();
		notes.addAll(Arrays.asList(basicNotes));

		if (detail.getTypeRes() == R.string.internet) {
			String supportedSpeed;

			// PlanDetail stores the unlimited string when no data amount is given, so this
			// equality marks unlimited plans.
			if (detail.getDataFullAmountText().equals(context.getString(R.string.unlimited))) {
				if (!TextUtils.isEmpty(detail.getFourGSpeed())) {
					// A 4G speed replaces all basic notes with a single max-speed note, and the 3G
					// note, if any, follows it.
					notes.clear();
					notes.add(context.getString(R.string.note_xg_max_speed, "4G", detail.getFourGSpeed()));
				}

				if (!TextUtils.isEmpty(detail.getThreeGSpeed())) {
					supportedSpeed = context.getString(R.string.note_xg_max_speed, "3G", detail.getThreeGSpeed());
					notes.add(supportedSpeed);
				}
			} else if (detail.getPeriodRes() == R.string.type_1day) {
				supportedSpeed = context.getString(R.string.note_internet_1day_excess);
				notes.add(supportedSpeed);
			}

			if (detail.isOldSim2019())
				notes.add(context.getString(R.string.for_sim_before_1feb2019));

			if (detail.isWifi())
				notes.add(context.getString(R.string.note_internet_wifi));

			// Show 5G or 4G note. (Use 5G if satisfied)
			notes.add(context.getString(detail.is5g128kbps() ? R.string.note_5g_128kbps : R.string.note_4g_sim));
		} else if (detail.getTypeRes() == R.string.internet_booster) {
			// Drops the second basic note, if present, before the booster notes are appended.
			if (notes.size() > 1) {
				notes.remove(1);
			}

			Collections.addAll(notes, context.getResources().getStringArray(R.array.booster_notes));
		}
	}

	public String formatNotes() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < notes.size(); i++) {
			// Numbering starts at 1 and every note ends with a newline, e.g. two notes give "1.
			// A\n2. B\n"; an empty list gives "".
			builder.append(i + 1).append(". ").append(notes.get(i)).append("\n");
		}

		return builder.toString();
	}

	public int getNoteCount() {
		return notes.size();
	}
}
