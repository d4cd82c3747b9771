/*
 * Renders a chat row that groups several calls of one kind (missed, incoming or outgoing) under a
 * title with a count, and expands or collapses a nested list of the individual calls when tapped.
 * bind sets the header, padding and listeners, then hands the calls to the inner adapter, whose
 * rows pass their taps back to the header. The expanded state survives only the rebind this holder
 * asks for itself; binding a different item collapses the list. Subclasses supply each call's
 * description and whether its duration is shown.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.transition.ChangeBounds
import android.transition.Fade
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LICallGroup
import ru.meldator.vipnetcomm.databinding.ChatListCallGroupBaseBinding
import ru.meldator.vipnetcomm.databinding.ChatListCallGroupDetailedItemBinding
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

abstract class CallGroupViewHolder(
  view: View,
  private val binding: ChatListCallGroupBaseBinding
) : ListItemViewHolder<LICallGroup>(view) {

  /**
   * Id of the group last bound here; a different id means the holder now shows another row, so the
   * expanded state is reset.
   */
  private var lastItemId: Long? = null
  /**
   * Set right after this holder asks the adapter to rebind it, so the next bind of the same item
   * returns early instead of redrawing.
   */
  private var notifiedChangedForAnimation = false

  /**
   * Moves bounds and fades views together when the call list is shown or hidden, over the
   * platform's short animation time.
   */
  private val transition: TransitionSet = TransitionSet().apply {
    addTransition(ChangeBounds())
    addTransition(Fade(Fade.IN))
    addTransition(Fade(Fade.OUT))
    ordering = TransitionSet.ORDERING_TOGETHER
    duration = itemView.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
  }

  private val minutes: String = view.context.getString(R.string.call_in_chat_duration_minutes)
  private val seconds: String = view.context.getString(R.string.call_in_chat_duration_seconds)

  private val verticalPadding: Int
  private val verticalPaddingGrouped: Int

  init {
    val resources = itemView.context.resources
    verticalPadding = resources.getDimensionPixelOffset(R.dimen.msg_vertical_padding)
    verticalPaddingGrouped = resources.getDimensionPixelOffset(R.dimen.msg_vertical_padding_grouped)
    declareScalableTexts(binding.callsTitle)
  }

  override fun bind(
    item: LICallGroup,
    position: Int,
    citationClickListener: CitationClickListener
  ) {
    // A new item starts collapsed with the arrow unrotated, and any rotation still running from
    // the previous item is cancelled; the same item without the flag falls through, redrawing
    // while keeping the current visibility.
    if (lastItemId == null || lastItemId != item.event.id) {
      lastItemId = item.event.id
      binding.callList.visibility = View.GONE
      binding.expandArrow.animate().cancel()
      binding.expandArrow.rotation = 0f
    } else if (notifiedChangedForAnimation) {
      // Rebind triggered by our own notifyItemChanged: keep the current expanded state
      notifiedChangedForAnimation = false
      return
    }

    val (icon, title) = when (item.groupType) {
      LICallGroup.GroupType.MISSED -> R.drawable.ic_call_miss to R.string.call_group_missed
      LICallGroup.GroupType.INCOMING -> R.drawable.ic_call_in to R.string.call_group_incoming
      LICallGroup.GroupType.OUTGOING -> R.drawable.ic_call_out to R.string.call_group_outgoing
    }
    binding.callIcon.setImageResource(icon)
    // For example, three missed calls give the missed-group string followed by " (3)".
    binding.callsTitle.text = itemView.context.getString(title) + " (" + item.events.size + ")"

    // Only the first row of a run gets full top padding and only the last gets full bottom
    // padding; rows in between use the grouped value on that side.
    itemView.setPadding(
      itemView.paddingLeft,
      if (item.isGroupHeader()) verticalPadding else verticalPaddingGrouped,
      itemView.paddingRight,
      if (item.isGroupFooter()) verticalPadding else verticalPaddingGrouped
    )

    binding.root.setOnClickListener {
      when {
        // While selection is active, a tap goes to itemView, whose selection listener is set
        // below, instead of toggling the list.
        isSelectionActive() -> {
          itemView.performClick()
        }
        else -> {
          // The transition must start before visibility changes so that the layout change is
          // animated.
          TransitionManager.beginDelayedTransition(binding.root, transition)

          if (binding.callList.visibility == View.GONE) {
            binding.expandArrow.animate().rotation(180f)
            binding.callList.visibility = View.VISIBLE
          } else {
            binding.expandArrow.animate().rotation(0f)
            binding.callList.visibility = View.GONE
          }
          val position = adapterPosition
          if (position != RecyclerView.NO_POSITION) {
            (itemView.parent as? RecyclerView)?.also { list ->
              list.smoothScrollToPosition(position)
              list.adapter?.also { adapter ->
                // With a payload the item animator rebinds this same holder; without one its change
                // animation binds a new holder, which starts collapsed.
                adapter.notifyItemChanged(position, Unit)
                // notifyItemChanged only posts the rebind, so the flag is already true when bind
                // runs again; it stays false if the list has no adapter.
                notifiedChangedForAnimation = true
              }
            }
          }
        }
      }
    }

    // The selection listeners get the ids of all calls in the group, not a single message id.
    val listOnClickListener = getSelectionOnClickListener(item.events.map { it.id })
    val listOnLongClickListener = getSelectionOnLongClickListener(item.events.map { it.id })
    itemView.setOnClickListener(listOnClickListener)
    itemView.setOnLongClickListener(listOnLongClickListener)

    // Long presses on the header are forwarded to itemView so they reach the selection listener.
    binding.root.setOnLongClickListener {
      itemView.performLongClick()
    }

    setupDetailedCalls(item)
  }

  private fun setupDetailedCalls(item: LICallGroup) {
    binding.callList.apply {
      // The holder is reused across items, so the layout manager and adapter are attached only on
      // the first bind; later binds just swap the items.
      if (layoutManager == null) {
        layoutManager = LinearLayoutManager(context)
      }
      if (adapter == null) {
        adapter = callsAdapter
      }
    }
    callsAdapter.items = item.events
  }

  private fun getDurationText(duration: Long): String {
    // duration is in milliseconds: 125000 gives 2, the minutes unit, 5, the seconds unit; 45000
    // gives only 45 and the seconds unit. Minutes are never wrapped into hours.
    val seconds = duration / 1000 % 60
    val minutes = duration / 1000 / 60
    return if (minutes > 0)
      String.format(Locale.getDefault(), "%d %s %d %s", minutes, this.minutes, seconds, this.seconds)
    else
      String.format(Locale.getDefault(), "%d %s", seconds, this.seconds)
  }

  /**
   * Implemented per group type: the text shown for one call and whether its duration is appended
   * after a comma.
   */
  protected abstract fun CallMessageInfo.getDescription(): String
  protected abstract fun CallMessageInfo.isDurationVisible(): Boolean

  private inner class DetailedCallViewHolder(
    val binding: ChatListCallGroupDetailedItemBinding
  ): RecyclerView.ViewHolder(binding.root) {

    fun bind(item: CallMessageInfo) = with(binding) {
      val durationString = if (item.isDurationVisible()) ", " + getDurationText(item.duration) else ""
      description.text = item.getDescription() + durationString
      // item.time is shown as 24-hour hours and minutes in the default locale, for example 09:05.
      time.text = String.format(Locale.getDefault(), "%1\$tH:%1\$tM", item.time)

      // Taps and long presses on a call row go to the group header, so they toggle the list or
      // drive selection just as the header does.
      itemView.setOnClickListener {
        this@CallGroupViewHolder.binding.root.performClick()
      }
      itemView.setOnLongClickListener {
        this@CallGroupViewHolder.binding.root.performLongClick()
      }
    }
  }

  /**
   * The one adapter for this holder's nested list; its items are replaced on every bind of the
   * outer holder.
   */
  private val callsAdapter =
    object : RecyclerView.Adapter<DetailedCallViewHolder>() {

      var items: List<CallMessageInfo> = emptyList()
        set(value) {
          field = value
          // Each assignment redraws every row, since the whole list of calls is replaced at once.
          notifyDataSetChanged()
        }

      override fun getItemCount(): Int = items.size

      override fun onBindViewHolder(holder: DetailedCallViewHolder, position: Int) {
        holder.bind(items[position])
      }

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailedCallViewHolder {
        return DetailedCallViewHolder(ChatListCallGroupDetailedItemBinding.inflate(
          LayoutInflater.from(parent.context), parent, false))
      }
    }
}
