/*
 * Makes each contact mention in a Spannable clickable. Over the range of every ConnectMentionSpan
 * it lays a ClickableSpan that opens the personal profile when the mention's contact id is the
 * user's own, and that contact's user profile otherwise.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.annimon.stream.Stream;

import ru.meldator.vipnetcomm.markup_text.ConnectMentionSpan;
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;

public class ClickableMentionSetter {
    public static void makeMentionsClickable(Context context, final Spannable spannable) {
        // blockingGet waits on the calling thread until the own id is known; it is read once and
        // shared by all click handlers.
        long ownId = RxCore.getInstance(context).getRxContactManager()
                .ownId().blockingGet();
        Stream.of(spannable.getSpans(0, spannable.length(), ConnectMentionSpan.class))
                .forEach(span -> {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (span.getContactId() == ownId) {
                                PersonalProfileActivity.intent(widget.getContext()).start();
                            } else {
                                UserProfileActivity.intent(widget.getContext()).id(span.getContactId()).start();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {

                        }
                    };
                    // Exclusive on both ends: text inserted at either edge is not added to the
                    // click range.
                    spannable.setSpan(clickableSpan,
                            spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                });
    }
}
