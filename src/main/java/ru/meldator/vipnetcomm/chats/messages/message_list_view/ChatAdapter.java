/*
 * Shows a chat's UiItemList in a RecyclerView. setItems swaps in a new list and lets DiffUtil work
 * out insertions, removals and rebinds by comparing event ids and per-id modification stamps. View
 * holders are created from the item type's ordinal and bound with the latest citation click
 * listener. The getters index straight into the list, so they assume setItems has run at least
 * once; only getItemCount tolerates a null list.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItem;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.UiItemList;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ListItemViewHolder;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewHolderFactory;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class ChatAdapter extends RecyclerView.Adapter<ListItemViewHolder> {

    private CitationClickListener citationClickListener;
    private ViewHolderFactory factory = new ViewHolderFactory();
    private UiItemList items;

    ChatAdapter() {
    }

    /**
     * The event id doubles as the item id; rows without an event all report -1.
     */
    @Override
    public long getItemId(int position) {
        ListItem item = items.get(position);
        if (item.event != null) {
            return item.event.getId();
        }
        return -1;
    }

    /**
     * The listener replaces the previous one for every later bind, including the rebinds this diff
     * causes.
     */
    void setItems(final UiItemList newItems, CitationClickListener citationClickListener) {
        this.citationClickListener = citationClickListener;

        final UiItemList oldItems = items;
        DiffUtil.Callback diffCallback = new DiffUtil.Callback() {

            @Override
            public int getOldListSize() {
                // A null old list counts as empty, so the first call reports only insertions and
                // the comparison methods never touch oldItems.
                return oldItems == null ? 0 : oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows without an event all have id -1, so any two of them are matched as the same
                // row and then rebound by the content check.
                return idOf(oldItems.get(oldItemPosition)) == idOf(newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                long oldItemId = idOf(oldItems.get(oldItemPosition));
                long newItemId = idOf(newItems.get(newItemPosition));
                if (oldItemId == -1) {
                    // Items without an event have no stamp to compare, so they are always rebound.
                    return false;
                }
                // Same id with equal stamps means unchanged; a stamp bump, such as when a citation
                // is marked removed, forces a rebind.
                return oldItemId == newItemId && oldItems.getModificationStamp(oldItemId) == newItems.getModificationStamp(newItemId);
            }
        };
        // The field must hold the new list before dispatch, because the notify calls make
        // RecyclerView read the adapter's current count and items.
        this.items = newItems;
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
    }

    private static long idOf(ListItem item) {
        return item.event != null ? item.event.getId() : -1;
    }

    EventInfo getEventByPosition(int position) {
        return items.get(position).event;
    }

    ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, and onCreateViewHolder turns it back with
        // ViewType.values(), so both rely on the same enum order.
        return items.get(position).type.ordinal();
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.newInstance(parent, ViewType.values()[viewType]);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        try {
            holder.bind(items.get(position), position, citationClickListener);
        } catch (ClassCastException ignore) {
            // несовпадение типа холдера и элемента списка игнорируется
        }
    }

    @Override
    public void onViewAttachedToWindow(ListItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, including holders reused from the pool, not only after a fresh
        // bind.
        holder.onScaleChanged();
    }
}
