/*
 * Shows the favourite subset of plan records in a list. The constructor turns every row of the
 * plan, add and fav cursors into PlanDetail objects in allItems and creates a single
 * FavoritesManager. That manager is keyed on the first plan row's period days, or on 0 when only
 * fav rows exist. refreshList reloads the store and copies into favList the items whose dial code
 * it marks as favourite; getCount, getItem and getView all read favList instead of SimpleAdapter's
 * own data, which is passed as null. Call refreshList again after favourites change to update the
 * list.
 */
package th.lanvifen.unliminet.favorites

import android.content.Context
import android.database.Cursor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SimpleAdapter
import android.widget.TextView
import app.utils.FavoritesManager
import th.lanvifen.unliminet.ais.model.PlanDetail

/**
 * Precondition: plan or fav must contain at least one row. Otherwise favoriteStore stays null, and
 * the !! in refreshList, called from init, throws NullPointerException.
 */
class FavoriteAdapter(
        private val context: Context
        , plan: Cursor?
        , add: Cursor?
        , fav: Cursor?) : SimpleAdapter(context, null, 0, null, null)
{
    /**
     * Holds every row from all three cursors, in the order plan, add, fav; it is never filtered.
     */
    private val allItems : MutableList<PlanDetail> = arrayListOf()
    /**
     * Holds the rows currently shown, indexed by list position and rebuilt by each refreshList.
     */
    private val favList : MutableList<PlanDetail> = arrayListOf()
    /**
     * Assigned at most once, in init, and only read afterwards.
     */
    private var favoriteStore : FavoritesManager? = null

    /**
     * An amount equal to the unlimited string is replaced by the net_speed text built from the
     * high speed, with ☏ appended to the speed when the item has calls. Any other amount only
     * gains ☏, so "3 GB" with calls becomes "3 GB☏".
     */
    private fun dataLabel(item: PlanDetail) : String {
        val voiceAvailable = item.hasCalls()
        var label = item.getDataFullAmountText()
        if (label == context.getString(R.string.unlimited)) {
            label = if (voiceAvailable)
                context.getString(R.string.net_speed, item.getHighSpeedText() + "☏")
            else
                context.getString(R.string.net_speed, item.getHighSpeedText())
        } else if (voiceAvailable) {
            label += "☏"
        }
        return label
    }

    init {
        if (plan != null && plan.moveToFirst()) {
            // stops after the last row, otherwise advances the cursor
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so
                // each cursor must carry all nine columns.
                val item = PlanDetail(
                        context,
                        plan.getString(plan.getColumnIndexOrThrow("code")),
                        plan.getString(plan.getColumnIndexOrThrow("type")),
                        plan.getString(plan.getColumnIndexOrThrow("data")),
                        plan.getString(plan.getColumnIndexOrThrow("day")),
                        plan.getString(plan.getColumnIndexOrThrow("high")),
                        plan.getString(plan.getColumnIndexOrThrow("low")),
                        plan.getDouble(plan.getColumnIndexOrThrow("price")),
                        plan.getString(plan.getColumnIndexOrThrow("remark")),
                        plan.getString(plan.getColumnIndexOrThrow("social")))
                // Only the first plan row creates the store, so that row's period days choose the
                // key used to filter every item.
                if (null === this.favoriteStore) {
                    this.favoriteStore = FavoritesManager(context, item.getPeriodDays())
                }
                this.allItems.add(item)
                log("add ${item.getPeriodDays()}: ${item.getDataFullAmountText()} ${item.getHighSpeedText()} / ${item.getPriceText()}")
            } while(!plan.isLast.also { if (!it) plan.moveToNext() })
        }

        if (add != null && add.moveToFirst()) {
            do {
                // Add rows join allItems but never create the store.
                val item = PlanDetail(
                        context,
                        add.getString(add.getColumnIndexOrThrow("code")),
                        add.getString(add.getColumnIndexOrThrow("type")),
                        add.getString(add.getColumnIndexOrThrow("data")),
                        add.getString(add.getColumnIndexOrThrow("day")),
                        add.getString(add.getColumnIndexOrThrow("high")),
                        add.getString(add.getColumnIndexOrThrow("low")),
                        add.getDouble(add.getColumnIndexOrThrow("price")),
                        add.getString(add.getColumnIndexOrThrow("remark")),
                        add.getString(add.getColumnIndexOrThrow("social")))
                this.allItems.add(item)
                log("add ${item.getPeriodDays()}: ${item.getPriceText()}")
            } while(!add.isLast.also { if (!it) add.moveToNext() })
        }

        if (fav != null && fav.moveToFirst()) {
            do {
                val item = PlanDetail(
                        context,
                        fav.getString(fav.getColumnIndexOrThrow("code")),
                        fav.getString(fav.getColumnIndexOrThrow("type")),
                        fav.getString(fav.getColumnIndexOrThrow("data")),
                        fav.getString(fav.getColumnIndexOrThrow("day")),
                        fav.getString(fav.getColumnIndexOrThrow("high")),
                        fav.getString(fav.getColumnIndexOrThrow("low")),
                        fav.getDouble(fav.getColumnIndexOrThrow("price")),
                        fav.getString(fav.getColumnIndexOrThrow("remark")),
                        fav.getString(fav.getColumnIndexOrThrow("social")))
                // Falls back to key 0 only when no plan row created the store first.
                if (null === this.favoriteStore) {
                    this.favoriteStore = FavoritesManager(context, 0)
                }
                this.allItems.add(item)
                log("add ${item.getPeriodDays()}: ${item.getDialCode()} ${item.getPriceText()}")
            } while(!fav.isLast.also { if (!it) fav.moveToNext() })
        }

        // Runs after all three cursors are read, so the first filter sees every item.
        this.refreshList()
    }

    private fun log(msg: String) {
        Log.i("FavAdapter", msg)
    }

    /**
     * Returns the raw code string rather than the PlanDetail; position indexes favList, matching
     * the rows drawn by getView.
     */
    override fun getItem(position: Int): String {
        return favList[position].getRawCode()
    }

    fun refreshList() {
        // load runs on every call, so favourites changed elsewhere are picked up.
        this.favoriteStore!!.load()
        favList.clear()
        // Keeps allItems order, and items sharing a favourite dial code all appear.
        this.favList.addAll(this.allItems.filter { this.favoriteStore!!.isFavorite(it.getDialCode()) })
        log("update list ${this.favoriteStore?.getKey()} => ${favList.size} / ${this.allItems.size}")
        // Makes the attached list view query getCount and getView again.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return favList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row: View
        val holder: ViewHolder
        // A new row stores its holder as the view tag, and a recycled row reads it back, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            row = LayoutInflater.from(parent?.context).inflate(R.layout.favorite_item, parent, false)
            holder = ViewHolder()
            holder.setIcon(row.findViewById(R.id.icon))
            holder.setText1(row.findViewById(R.id.text1))
            holder.setText2(row.findViewById(R.id.text2))
            row.setTag(holder)
        } else {
            row = convertView
            holder = convertView.tag as ViewHolder
        }

        val item: PlanDetail = favList[position]
        // Internet and booster items show the dataLabel text and price in red violet; every other
        // type is drawn as a social item.
        if (item.getTypeRes() == R.string.internet || item.getTypeRes() == R.string.internet_booster) {
            // Internet items use a separate icon when is5g128kbps is true.
            if (item.is5g128kbps()) {
                holder.getIcon()?.setImageResource(R.drawable.ic_ais5g)
            } else {
                holder.getIcon()?.setImageResource(R.drawable.ic_internet)
            }
            holder.getText1()?.text = parent?.context?.getString(R.string.social_item_title, this.dataLabel(item), item.getPriceText())
            holder.getText1()?.setTextColor(parent?.context!!.resources.getColor(R.color.red_violet))
        } else {
            // Keeps the generic social title and the ic_flw icon when getSocialRes matches none of
            // the three named apps; title also supplies the icon's content description.
            var title = R.string.social
            when(item.getSocialRes()) {
                R.string.facebook -> {
                    title = R.string.facebook
                    holder.getIcon()?.setImageResource(R.drawable.ic_facebook)
                    holder.getIcon()?.contentDescription = parent?.context!!.resources.getString(title)
                }
                R.string.line -> {
                    title = R.string.line
                    holder.getIcon()?.setImageResource(R.drawable.ic_line)
                    holder.getIcon()?.contentDescription = parent?.context!!.resources.getString(title)
                }
                R.string.whatsapp -> {
                    title = R.string.whatsapp
                    holder.getIcon()?.setImageResource(R.drawable.ic_whatsapp)
                    holder.getIcon()?.contentDescription = parent?.context!!.resources.getString(title)
                }
                else -> {
                    holder.getIcon()?.setImageResource(R.drawable.ic_flw)
                    holder.getIcon()?.contentDescription = parent?.context!!.resources.getString(title)
                }
            }

            // Social rows show the full data amount text without dataLabel's unlimited or ☏
            // handling.
            holder.getText1()?.text = parent!!.context?.getString(R.string.social_item_title, item.getDataFullAmountText(), item.getPriceText())
            holder.getText1()?.setTextColor(parent!!.context!!.resources.getColor(R.color.colorPrimary))
        }

        // The second line shows the plain code, while getItem returns getRawCode.
        holder.getText2()?.text = item.getDialCode()

        // Sets a background on every row because recycled rows keep their old one; position 3 gets
        // list_item_background and position 4 gets transparent.
        row.setBackgroundResource(if (position % 2 == 1) R.color.list_item_background else android.R.color.transparent)

        return row
    }

    /**
     * Caches a row's three views. The fields are nullable because the findViewById results arrive
     * typed as nullable, so getView reaches them through ?..
     */
    class ViewHolder {
        private var icon : ImageView? = null
        private var text1 : TextView? = null
        private var text2 : TextView? = null

        fun getIcon(): ImageView? = this.icon
        fun getText1(): TextView? = this.text1
        fun getText2(): TextView? = this.text2

        fun setIcon(icon: ImageView?) { this.icon = icon }
        fun setText1(text: TextView?) { this.text1 = text }
        fun setText2(text: TextView?) { this.text2 = text }
    }
}
