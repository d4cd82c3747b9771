/*
 * A view that starts hidden and shows a quoted event. start records the event id and loads its
 * CitationInfo off the main thread. Back on the main thread it either shows the result through a
 * CitationViewHolder or hides itself when the event is marked removed or loading fails. The id
 * outlives detaching: the load is disposed on detach and restarted on the next attach, while stop
 * clears the id and hides the view.
 */
package ru.meldator.vipnetcomm.chats.citation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.ui_common.view.ViewUtilsKt;

public class CitationView extends FrameLayout {
    private static final Logger L = LoggerFactory.getLogger(CitationView.class.getSimpleName());
    private final RxEventManager rxEventManager;
    private final ContactCache contactCache;
    private Long eventId;
    private Disposable loadDisposable;
    private CitationViewHolder citationViewHolder;

    public CitationView(Context context) {
        this(context, null);
    }

    public CitationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CitationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CitationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setVisibility(GONE);
        citationViewHolder = new CitationViewHolder(this.inflate(context, R.layout.citation_progress, this));
        ButterKnife.bind(this);

        RxCore rxCore = RxCore.getInstance(context);
        this.rxEventManager = rxCore.getRxEventManager();
        contactCache = ContactCache.getInstance(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The id is cleared before calling start because start returns early when asked for the id
        // it already holds.
        if (eventId != null) {
            long id = eventId;
            this.eventId = null;
            start(id);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    public Long getCitedEventId() {
        return eventId;
    }

    /**
     * Returns the current id, which may be null, and then clears and hides the citation through
     * stop.
     */
    public Long popCitedEventId() {
        Long eventId = this.eventId;
        stop();
        return eventId;
    }

    public void start(long eventId) {
        // Repeated starts for the same id are ignored, so an existing or pending display is not
        // reloaded.
        if (this.eventId != null && this.eventId == eventId) {
            return;
        }
        this.eventId = eventId;
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = CitationInfo.create(eventId, rxEventManager, contactCache)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(citationInfo -> {
                    // REMOVED_FROM_HISTORY is not marked removed, so it is shown with its own
                    // placeholder rather than hidden.
                    if (citationInfo.isRemovedMarked) {
                        stop();
                    } else {
                        this.show(citationInfo);
                    }
                }, e -> {
                    L.error(e.toString(), e);
                    stop();
                });
    }

    /**
     * Also bound to the stop_citation button by ButterKnife. Disposing the load here keeps a late
     * result from showing the view again.
     */
    @OnClick(R.id.stop_citation)
    public void stop() {
        eventId = null;
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        this.beginDelayedTransition();
        this.setVisibility(GONE);

    }

    private void show(CitationInfo info) {
        beginDelayedTransition();
        this.setVisibility(VISIBLE);
        citationViewHolder.bind(info);
    }

    private void beginDelayedTransition() {
        ViewUtilsKt.beginDelayedTransition(this, 100);
    }

}
