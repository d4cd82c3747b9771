/*
 * Builds the system line announcing a new group chat subject: the changer's name, or the
 * unknown-contact string when the contact is null, then the subject-changed text, then the new
 * subject in bold. Everything goes into one SpannableStringBuilder, so only the subject carries
 * the bold style.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatUserChangedSubject;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;

class GroupChatUserChangedSubjectViewHolder extends ListItemViewHolder<LIGroupChatUserChangedSubject> {
    @BindView(R.id.msg_text) TextView textView;
    @BindString(R.string.unknown_contact) String unknownContact;
    @BindString(R.string.subject_changed) String subjectChanged;

    GroupChatUserChangedSubjectViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatUserChangedSubject model, int modelPosition, CitationClickListener listener) {
        String userName;

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        ContactData data = model.getContact();
        if (data != null) {
            userName = data.displayName;
        } else {
            userName = unknownContact;
        }

        // Spaces are added on both sides of the fixed text, giving "<name> <subject_changed>
        // <subject>".
        ssBuilder.append(userName)
            .append(" ")
            .append(subjectChanged)
            .append(" ");

        GroupSubjectMessageInfo event = model.event;
        // The subject comes from the event rather than the list item's contact.
        SpannableString bold = new SpannableString(event.getSubject());
        // The bold span covers the whole subject, 0 to its length; an empty subject gives an empty
        // span.
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssBuilder.append(bold);

        // The builder keeps its spans, so the subject alone is bold when set on the TextView.
        textView.setText(ssBuilder);
    }
}
