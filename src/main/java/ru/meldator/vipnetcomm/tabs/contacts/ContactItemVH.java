package ru.meldator.vipnetcomm.tabs.contacts;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;
import ru.meldator.vipnetcomm.view.swipe_items.SwipeableItemVH;

/**
 * Shows one ContactItem as a swipeable contact row. bind fills the avatar, the name with an
 * optional highlight, and the favourite icons. It also sets the click listeners and stores two
 * swipe callbacks for this contact. computeSwipe shifts the foreground by the drag offset and
 * reveals one action behind it. The size getters scale with the row width, and onLeftAction and
 * onRightAction run the callbacks stored by bind, so bind must run before either.
 */
class ContactItemVH extends RecyclerView.ViewHolder implements SwipeableItemVH {

    /**
     * Share of the row width used for both the left and right swipe sizes; a 1080 px row gives 270
     * px.
     */
    private static final float SWIPE_SIZE_FACTOR = 0.25f;
    /**
     * Share of the row width for the cancel size; a 1080 px row gives 27 px after the int cast
     * truncates.
     */
    private static final float CANCEL_SWIPE_FACTOR = 0.025f;

    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.foreground)
    View foreground;
    @BindView(R.id.action_call)
    View actionCall;
    @BindView(R.id.action_favorite)
    View actionFavorite;
    @BindView(R.id.action_favorite_icon)
    View actionFavoriteIcon;
    @BindView(com.vipnet.connect.R.id.avatar)
    Avatar avatar;
    @BindView(com.vipnet.connect.R.id.name)
    TextView name;
    @BindView(R.id.favorite_icon)
    View favoriteIcon;

    @BindColor(R.color.c_search_highlight)
    int highlightItemColor;

    /**
     * These are replaced on each bind, so a recycled holder acts on its current contact; they stay
     * null until the first bind.
     */
    private Runnable onSwipeLeft;
    private Runnable onSwipeRight;

    ContactItemVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void bind(ContactItem contactListItem, ContactActionListener listener) {
        avatar.loadForInitials(contactListItem.avatarPath, contactListItem.name, contactListItem.id);

        int start = contactListItem.getHighlightingStart();

        if (start != -1) {
            int end = contactListItem.getHighlightingEnd();
            Spannable raw = new SpannableString(contactListItem.name);
            // The span covers start inclusive to end exclusive, e.g. "Maria" with 0..3 highlights
            // "Mar"; a range outside the name makes setSpan throw.
            raw.setSpan(new BackgroundColorSpan(highlightItemColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(raw);
        } else {
            // Setting plain text also drops any span left from the holder's previous contact.
            name.setText(contactListItem.name);
        }

        favoriteIcon.setVisibility(contactListItem.favorite ? View.VISIBLE : View.GONE);
        actionFavoriteIcon.setBackgroundResource(
                contactListItem.favorite ? R.drawable.ic_favorite_star_on : R.drawable.ic_favorite_star_off
        );

        // Listeners are replaced on every bind, each capturing this contact's id.
        avatar.setOnClickListener(view -> listener.onAvatarClick(contactListItem.id));
        foreground.setOnClickListener(view -> listener.onClick(contactListItem.id));
        foreground.setOnLongClickListener(view -> {
            listener.onLongClick(contactListItem.id);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });


        // swipe actions
        onSwipeLeft = () -> listener.onCall(contactListItem.id);
        onSwipeRight = () -> listener.onChangeFavorite(contactListItem.id);
    }

    void setDivider(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void computeSwipe(float dX) {
        foreground.setTranslationX(dX);

        // A dX above zero shows the call action, and zero or below shows the favourite action;
        // only one is visible at a time.
        if (dX > 0) {
            actionCall.setVisibility(View.VISIBLE);
            actionFavorite.setVisibility(View.GONE);
        } else {
            actionCall.setVisibility(View.GONE);
            actionFavorite.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLeftSwipeSize() {
        return (int) (itemView.getWidth() * SWIPE_SIZE_FACTOR);
    }

    @Override
    public int getRightSwipeSize() {
        return (int) (itemView.getWidth() * SWIPE_SIZE_FACTOR);
    }

    @Override
    public int getCancelSwipeSize() {
        return (int) (itemView.getWidth() * CANCEL_SWIPE_FACTOR);
    }

    @Override
    public void onLeftAction() {
        // Throws NullPointerException if this is reached before any bind.
        onSwipeLeft.run();
    }

    @Override
    public void onRightAction() {
        onSwipeRight.run();
    }
}
