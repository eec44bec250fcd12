package th.lanvifen.unliminet.favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.utils.KeyValueItem

/**
 * Rows are read from mCallServices, not from ArrayAdapter's own list, which stays empty; getItem
 * and getCount are overridden to match, so add() or clear() on the adapter do not change the rows.
 */
class FavoriteServiceAdapter(context: Context, private val layoutResId: Int, private val mCallServices: ArrayList<KeyValueItem>) : ArrayAdapter<KeyValueItem>(context, layoutResId) {

  private inner class ViewHolder {
    var icon: ImageView? = null
      private set
    var title: TextView? = null
      private set
    var subtitle: TextView? = null
      private set

    fun setIcon(icon: ImageView?) {
      this.icon = icon
    }

    fun setTitle(title: TextView?) {
      this.title = title
    }

    fun setSubtitle(subtitle: TextView?) {
      this.subtitle = subtitle
    }
  }

  override fun getItem(position: Int): KeyValueItem? {
    return mCallServices[position]
  }

  override fun getCount(): Int {
    return mCallServices.size
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // A ViewHolder keeps references to children views to avoid unnecessary calls
    // to findViewById() on each row.
    val holder: ViewHolder
    val view: View
    // When convertView is not null, we can reuse it directly, there is no need
    // to re-inflate it. We only inflate a new View when the view supplied by convertView
    // is null.
    if (convertView == null) {
      // Inflate a new view
      holder = ViewHolder()
      val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
      // attachToRoot is false because the list attaches the row itself.
      view = inflater.inflate(layoutResId, parent, false)
      holder.setIcon(view.findViewById(R.id.icon))
      holder.setTitle(view.findViewById(R.id.text1))
      holder.setSubtitle(view.findViewById(R.id.text2))
      view.tag = holder
    } else {
      // View is being recycled, retrieve the viewholder from the tag
      view = convertView
      // This cast holds only because every row view is inflated in this method and tagged at
      // creation.
      holder = view.tag as ViewHolder
    }

    val item = getItem(position)
    if (item != null) {
      // Bind the data efficiently with the holder
      holder.icon?.setImageResource(R.drawable.star)
      // The layout must contain text1 and text2; the icon alone may be absent.
      holder.title!!.text = item.value
      holder.subtitle!!.text = item.key
    }
    // Alternate row backgrounds
    view.setBackgroundResource(if (position % 2 == 1) R.color.list_item_background else android.R.color.transparent)

    return view
  }
}
