/*
 * Base for list holders whose background may be a TransitionDrawable, used for a highlight. It
 * resets that transition when a recycled holder is rebound to a different event. It keeps the last
 * bound event id so that rebinding the same event leaves a running highlight alone.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import androidx.annotation.CallSuper;

import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItem;

public abstract class HighlightableViewHolder<T extends ListItem> extends ListItemViewHolder<T> {

    /**
     * Starts at -1, so the first bind resets a transition unless the event id is also -1.
     */
    private long lastEventId = -1;

    public HighlightableViewHolder(View v) {
        super(v);
    }

    /**
     * Сброс анимации "подсвечивания сообщения" перед повторным использованиям.
     */
    @CallSuper
    @Override
    public void bind(T msg, int position, CitationClickListener citationClickListener) {
        Drawable background = itemView.getBackground();
        if (background instanceof TransitionDrawable && lastEventId != msg.event.getId()) {
            ((TransitionDrawable) background).resetTransition();
        }
        this.lastEventId = msg.event.getId();
    }
}
