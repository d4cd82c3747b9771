package ru.meldator.vipnetcomm.chats.messages.message_list_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIEventGroup;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItem;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ChatScaleListenerViewHolder;
import ru.meldator.vipnetcomm.chats.messages.scale.ChatScaleTouchListener;
import ru.meldator.vipnetcomm.chats.messages.search.SearchState;
import ru.meldator.vipnetcomm.databinding.MessageListViewBinding;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.view.swipe_items.SwipeHelperCallback;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

/**
 * The message list of a chat: the list (message_list_view: list, scrollToBottomButton,
 * scrollToMentionButton) over an EventListPresenter's window of events. It pages the window as the
 * list nears a loaded end, marks the incoming events it shows as read, jumps to quoted, searched and
 * mentioned messages (highlighting them), draws date headers and, in group chats, sender avatars,
 * scales the text on pinch and cites on swipe once enableSwipeToCite is called.
 */
public class MessageListView extends FrameLayout implements EventListView, CitationClickListener,
        GroupAvatarDecoration.AvatarClickListener {

    private static final Logger L = LoggerFactory.getLogger(MessageListView.class.getSimpleName());
    /**
     * A page is requested once the list shows an item this close to a loaded end.
     */
    private static final int LOAD_THRESHOLD = 10;
    private static final long STICKY_DATE_HIDE_DELAY = 1000;
    private static final long STICKY_DATE_FADE = 300;
    private static final int HIGHLIGHT_DURATION = 300;
    private static final long HIGHLIGHT_HOLD = 1000;

    /**
     * What the list showed when it was popped: the chat, the event at the top of the screen and how
     * far its top was from the list top. topEventId is -1 when the list was at the chat's newest
     * event, which a new list reaches by itself.
     */
    public static final class State {
        private final long chatId;
        private final long topEventId;
        private final int topOffset;

        State(long chatId, long topEventId, int topOffset) {
            this.chatId = chatId;
            this.topEventId = topEventId;
            this.topOffset = topOffset;
        }

        public long getChatId() {
            return chatId;
        }

        public long getTopEventId() {
            return topEventId;
        }
    }

    private final MessageListViewBinding binding;
    private final RecyclerView list;
    private final LinearLayoutManager layoutManager;
    private final ChatAdapter adapter = new ChatAdapter();
    private final StickyDateDecoration stickyDateDecoration;
    private final ChatScaleTouchListener scaleTouchListener;
    private View.OnTouchListener avatarTouchListener;
    private ValueAnimator stickyDateAnimator;
    private final Runnable hideStickyDate = () -> animateStickyDate(0f);

    private EventListPresenter presenter;
    private boolean subscribed;
    private long chatId = -1;
    private boolean isGroupChat;
    /**
     * The restored top event and its offset, applied to the first list the presenter shows.
     */
    private long restoreEventId = -1;
    private int restoreOffset;
    /**
     * The message whose quote was clicked: the scroll-to-bottom button first returns to it.
     */
    private long returnToCitationEventId = -1;
    private final Set<Long> readRequestedIds = new HashSet<>();

    public MessageListView(Context context) {
        this(context, null);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = MessageListViewBinding.inflate(LayoutInflater.from(context), this);
        list = binding.list;
        layoutManager = new LinearLayoutManager(context);
        // A short history sits at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        adapter.setHasStableIds(true);
        list.setAdapter(adapter);

        stickyDateDecoration = new StickyDateDecoration(context);
        list.addItemDecoration(stickyDateDecoration);

        scaleTouchListener = new ChatScaleTouchListener(context, () -> {
            onTextScaleChanged();
            return Unit.INSTANCE;
        });
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return dispatchListTouch(rv, e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                dispatchListTouch(rv, e);
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    postDelayed(hideStickyDate, STICKY_DATE_HIDE_DELAY);
                } else {
                    removeCallbacks(hideStickyDate);
                    animateStickyDate(1f);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                onListChanged();
            }
        });

        int margin = dp(16);
        placeButton(binding.scrollToBottomButton, margin);
        placeButton(binding.scrollToMentionButton, margin + dp(56) + margin);
        binding.scrollToBottomButton.setImageResource(android.R.drawable.arrow_down_float);
        binding.scrollToBottomButton.setVisibility(GONE);
        binding.scrollToMentionButton.setVisibility(GONE);
        binding.scrollToBottomButton.setOnClickListener(v -> onScrollToBottomClick());
        binding.scrollToMentionButton.setOnClickListener(v -> {
            if (presenter != null) presenter.jumpToNextUnreadMentionEvent();
        });
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The layout leaves the buttons unplaced: both go to the bottom end corner, one above the other.
     */
    private void placeButton(View button, int bottomMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.setMarginEnd(dp(16));
        params.bottomMargin = bottomMargin;
        button.setLayoutParams(params);
    }

    /**
     * Shows the chat's events, starting at focusEventId (-1: the first unread event, or the newest
     * one). A state of the same chat, taken from another list by popSavedState, brings back where
     * that list was.
     */
    public void init(long chatId, boolean isGroupChat, long focusEventId, State state) {
        L.debug("init chat {}, group: {}, focus: {}, state: {}", chatId, isGroupChat, focusEventId, state != null);
        releasePresenter();
        this.chatId = chatId;
        this.isGroupChat = isGroupChat;
        long startFromId = focusEventId;
        restoreEventId = -1;
        if (state != null && state.chatId == chatId && state.topEventId != -1) {
            startFromId = state.topEventId;
            restoreEventId = state.topEventId;
            restoreOffset = state.topOffset;
        }
        if (isGroupChat && avatarTouchListener == null) {
            GroupAvatarDecoration avatarDecoration = new GroupAvatarDecoration(getContext(), this);
            avatarTouchListener = avatarDecoration.getAvatarTouchListener();
            list.addItemDecoration(avatarDecoration);
        }
        presenter = new EventListPresenter(getContext(), chatId, isGroupChat, startFromId);
        if (isAttachedToWindow()) {
            subscribe();
        }
    }

    public void enableSwipeToCite() {
        new SwipeHelperCallback().attach(list);
    }

    public void addItemDecoration(@NonNull RecyclerView.ItemDecoration decoration, int index) {
        list.addItemDecoration(decoration, index);
    }

    /**
     * Rebinds every row, e.g. after the message selection changed.
     */
    public void invalidateList() {
        adapter.notifyDataSetChanged();
        list.invalidateItemDecorations();
    }

    public void notifyAllEventsDeleted() {
        returnToCitationEventId = -1;
        readRequestedIds.clear();
        if (presenter != null) presenter.onAllEventsDeleted();
    }

    /**
     * Jumps to the state's active search result; an empty state moves nothing.
     */
    public void setSearchState(SearchState searchState) {
        long eventId = searchState.getActiveId();
        if (eventId != -1 && presenter != null) {
            presenter.loadAndFocusEvent(eventId, EventListPresenter.FocusReason.JUMP_TO_SEARCH_RESULT);
        }
    }

    /**
     * Takes where the list is, for a list of the same chat to start from (see init).
     */
    public State popSavedState() {
        long topEventId = -1;
        int topOffset = 0;
        boolean atNewest = !list.canScrollVertically(1) && (presenter == null || presenter.isAllBottomLoaded());
        int first = layoutManager.findFirstVisibleItemPosition();
        if (!atNewest && first != RecyclerView.NO_POSITION && first < adapter.getItemCount()) {
            topEventId = adapter.getEventByPosition(first).getId();
            View firstView = layoutManager.findViewByPosition(first);
            topOffset = firstView == null ? 0 : firstView.getTop() - list.getPaddingTop();
        }
        return new State(chatId, topEventId, topOffset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presenter == null && chatId != -1) {
            presenter = new EventListPresenter(getContext(), chatId, isGroupChat, -1);
        }
        subscribe();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideStickyDate);
        releasePresenter();
        super.onDetachedFromWindow();
    }

    /**
     * The screen the list is on, or null when the context has no lifecycle.
     */
    private LifecycleOwner lifecycleOwner() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof LifecycleOwner)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof LifecycleOwner ? (LifecycleOwner) context : null;
    }

    private final LifecycleEventObserver resumeObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) markVisibleEventsAsRead();
    };

    private void subscribe() {
        LifecycleOwner owner = lifecycleOwner();
        if (owner != null) owner.getLifecycle().addObserver(resumeObserver);
        if (presenter != null && !subscribed) {
            presenter.subscribe(this);
            subscribed = true;
        }
    }

    private void releasePresenter() {
        LifecycleOwner owner = lifecycleOwner();
        if (owner != null) owner.getLifecycle().removeObserver(resumeObserver);
        if (presenter != null) {
            if (subscribed) presenter.unsubscribe();
            presenter.destroy();
        }
        subscribed = false;
        presenter = null;
    }

    // region EventListView

    @Override
    public void setUnreadEventCount(int unreadEventCount) {
        binding.scrollToBottomButton.setCount(unreadEventCount);
    }

    @Override
    public void setUnreadMentionAndReplyCount(int count) {
        binding.scrollToMentionButton.setCount(count);
        if (count > 0) {
            binding.scrollToMentionButton.show();
        } else {
            binding.scrollToMentionButton.hide();
        }
    }

    @Override
    public void showFirstItemList(EventListPresenter.DisplayableItemList itemList) {
        L.debug("first list: {} items, focus {} ({})", itemList.list.size(), itemList.position, itemList.focusReason);
        adapter.setItems(itemList.list, this);
        if (itemList.position != -1 && restoreEventId != -1
                && adapter.getEventByPosition(itemList.position).getId() == restoreEventId) {
            layoutManager.scrollToPositionWithOffset(itemList.position, restoreOffset);
        } else if (itemList.position != -1) {
            focusPosition(itemList.position, itemList.focusReason);
        } else if (adapter.getItemCount() > 0) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
        restoreEventId = -1;
        post(this::onListChanged);
    }

    @Override
    public void showUpdatedItemList(EventListPresenter.DisplayableItemList itemList) {
        boolean wasAtEnd = !list.canScrollVertically(1);
        adapter.setItems(itemList.list, this);
        if (itemList.position != -1) {
            focusPosition(itemList.position, itemList.focusReason);
        } else if (presenter != null && (itemList.isOutgoingEventSent || wasAtEnd)) {
            // A sent message, or news while the newest message was on screen, keeps the list at its
            // end. A sent message far back in the history brings the end in first.
            if (presenter.isAllBottomLoaded()) {
                if (adapter.getItemCount() > 0) list.scrollToPosition(adapter.getItemCount() - 1);
            } else if (itemList.isOutgoingEventSent) {
                presenter.focusLast();
            }
        }
        post(this::onListChanged);
    }

    // endregion

    /**
     * citedEventId is the quoted message, citingEventId the message holding the quote (the order
     * the view holders pass them in).
     */
    @Override
    public void onCitationClick(long citedEventId, long citingEventId) {
        if (presenter == null) return;
        returnToCitationEventId = citingEventId;
        presenter.loadAndFocusEvent(citedEventId, EventListPresenter.FocusReason.JUMP_TO_CITED_EVENT);
        updateScrollToBottomButton();
    }

    @Override
    public void onClick(long userId) {
        UserProfileActivity.intent(getContext()).id(userId).start();
    }

    private void onScrollToBottomClick() {
        if (presenter == null) return;
        if (returnToCitationEventId != -1) {
            long eventId = returnToCitationEventId;
            returnToCitationEventId = -1;
            presenter.loadAndFocusEvent(eventId, EventListPresenter.FocusReason.JUMP_BACK_TO_CITATION);
            return;
        }
        // Going to the end skips the messages between, so all of them count as read.
        presenter.markAllEventsAsRead();
        if (presenter.isAllBottomLoaded()) {
            if (adapter.getItemCount() > 0) list.smoothScrollToPosition(adapter.getItemCount() - 1);
        } else {
            presenter.focusLast();
        }
    }

    private void focusPosition(int position, EventListPresenter.FocusReason reason) {
        switch (reason) {
            case UNDEFINED:
                list.scrollToPosition(position);
                break;
            case JUMP_TO_FIRST_UNREAD:
                // The first unread message goes to the top, under a third of the list kept for the
                // messages before it.
                layoutManager.scrollToPositionWithOffset(position, list.getHeight() / 3);
                break;
            default:
                layoutManager.scrollToPositionWithOffset(position, list.getHeight() / 3);
                long eventId = adapter.getEventByPosition(position).getId();
                list.post(() -> highlight(eventId));
                break;
        }
    }

    /**
     * Fades the row of the event to the highlight colour and back. HighlightableViewHolder resets
     * the transition when the row is reused for another event.
     */
    private void highlight(long eventId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForItemId(eventId);
        if (holder == null) return;
        View row = holder.itemView;
        Drawable current = row.getBackground();
        TransitionDrawable transition;
        if (current instanceof TransitionDrawable) {
            transition = (TransitionDrawable) current;
        } else {
            int color = ContextCompat.getColor(getContext(), R.color.c_search_highlight);
            transition = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(color)});
            transition.setCrossFadeEnabled(true);
            row.setBackground(transition);
        }
        transition.startTransition(HIGHLIGHT_DURATION);
        row.postDelayed(() -> {
            if (row.getBackground() == transition) transition.reverseTransition(HIGHLIGHT_DURATION);
        }, HIGHLIGHT_HOLD);
    }

    /**
     * After a scroll or a new list: pages in more events, marks what is shown as read and updates
     * the scroll-to-bottom button.
     */
    private void onListChanged() {
        if (presenter == null) return;
        loadPagesIfNeeded();
        markVisibleEventsAsRead();
        updateScrollToBottomButton();
    }

    private void loadPagesIfNeeded() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || presenter.isEventPageOnLoading()) return;
        if (first < LOAD_THRESHOLD && !presenter.isAllTopLoaded()) {
            presenter.loadNextEventPage(-1, () -> { });
        } else if (adapter.getItemCount() - 1 - last < LOAD_THRESHOLD && !presenter.isAllBottomLoaded()) {
            presenter.loadNextEventPage(1, () -> { });
        }
    }

    private void markVisibleEventsAsRead() {
        // Only what the user sees counts: the list on a resumed screen.
        LifecycleOwner owner = lifecycleOwner();
        if (presenter == null || !isShown()
                || owner != null && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return;
        List<Long> unread = new ArrayList<>();
        for (int i = first; i <= last && i < adapter.getItemCount(); i++) {
            ListItem<?> item = adapter.getItem(i);
            List<? extends EventInfo> events = item instanceof LIEventGroup
                    ? ((LIEventGroup<?>) item).getEvents()
                    : Collections.singletonList(item.event);
            for (EventInfo event : events) {
                if (event.getDirection() == EventInfo.Direction.INCOMING
                        && event.getInState() == EventInfo.IncomingEventState.UNREAD
                        && readRequestedIds.add(event.getId())) {
                    unread.add(event.getId());
                }
            }
        }
        if (!unread.isEmpty()) {
            presenter.markEventsAsRead(unread);
        }
    }

    private void updateScrollToBottomButton() {
        boolean atEnd = !list.canScrollVertically(1) && (presenter == null || presenter.isAllBottomLoaded());
        if (!atEnd || returnToCitationEventId != -1) {
            binding.scrollToBottomButton.show();
        } else {
            binding.scrollToBottomButton.hide();
        }
    }

    private boolean dispatchListTouch(RecyclerView rv, MotionEvent e) {
        boolean consumed = scaleTouchListener.onTouch(rv, e);
        if (avatarTouchListener != null) {
            consumed |= avatarTouchListener.onTouch(rv, e);
        }
        return consumed;
    }

    private void onTextScaleChanged() {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ChatScaleListenerViewHolder) {
                ((ChatScaleListenerViewHolder) holder).onScaleChanged();
            }
        }
    }

    private void animateStickyDate(float target) {
        if (stickyDateAnimator != null) stickyDateAnimator.cancel();
        float from = currentStickyAlpha;
        if (from == target) return;
        stickyDateAnimator = ValueAnimator.ofFloat(from, target).setDuration(target > from ? 0 : STICKY_DATE_FADE);
        stickyDateAnimator.addUpdateListener(animation -> {
            currentStickyAlpha = (float) animation.getAnimatedValue();
            stickyDateDecoration.setStickyAlpha(currentStickyAlpha);
            list.invalidate();
        });
        stickyDateAnimator.start();
    }

    private float currentStickyAlpha = 0f;
}
