/*
 * Renders the notice that the current user changed a group chat's subject: the localized prefix, a
 * space, then the new subject in bold. bind reads the subject from the item's
 * GroupSubjectMessageInfo event. It builds the text in a SpannableStringBuilder so that only the
 * subject carries the bold style.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatYouChangedSubject;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;

class GroupChatYouChangedSubjectViewHolder extends ListItemViewHolder<LIGroupChatYouChangedSubject> {

    @BindView(R.id.msg_text)
    TextView textView;

    @BindString(R.string.you_subject_changed)
    String youChangedSubject;

    GroupChatYouChangedSubjectViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatYouChangedSubject msg, int position, CitationClickListener citationClickListener) {
        GroupSubjectMessageInfo info = msg.event;

        SpannableStringBuilder s = new SpannableStringBuilder();

        s.append(youChangedSubject);
        s.append(' ');

        // Wrapping the subject in its own SpannableString lets the bold span match its length
        // exactly. On append, the span shifts past the prefix and space, so a 10-character prefix
        // puts it at index 11 to the end.
        SpannableString subject = new SpannableString(info.getSubject());

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // A span from 0 to length covers the whole subject; INCLUSIVE_INCLUSIVE only matters if
        // text is later inserted at either edge.
        subject.setSpan(styleSpan, 0, subject.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        s.append(subject);

        textView.setText(s);
    }
}
