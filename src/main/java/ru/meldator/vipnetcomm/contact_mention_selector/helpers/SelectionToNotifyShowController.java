/*
 * Links the mention watcher to a message EditText and shows a contact picker fragment in the given
 * container. While the watcher reports an open mention, the controller keeps the '@' position and
 * shows the picker filtered by the typed word, creating the picker if none exists. Otherwise it
 * hides the picker. When a contact is picked, contactToNotifySelected swaps the '@' word for the
 * mention text, marks it with a ConnectMentionSpan and moves the cursor past it. Nothing happens
 * on selection until connect has supplied an EditText.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.helpers;

import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.annimon.stream.Stream;

import ru.meldator.vipnetcomm.contact_mention_selector.base.SelectContactToNotifyFragment;
import ru.meldator.vipnetcomm.markup_text.ConnectMentionSpan;
import ru.meldator.vipnetcomm.markup_text.MentionSpanConstructInfo;

public class SelectionToNotifyShowController {
    private ContactNotificationTextWatcher textWatcher;
    private int containerToShowId;
    /**
     * Holds the '@' position of the open mention, or -1 when there is none; only the watcher
     * callbacks set it.
     */
    private int initSymbolIndex = -1;
    private FragmentManager fragmentManager;
    private long chatId;
    private EditText editText;
    private MentionSpanConstructInfo mentionSpanConstructInfo;

    public SelectionToNotifyShowController(int containerToShowId, FragmentManager fragmentManager, MentionSpanConstructInfo mentionSpanConstructInfo) {
        this.containerToShowId = containerToShowId;
        this.fragmentManager = fragmentManager;
        this.mentionSpanConstructInfo = mentionSpanConstructInfo;
        this.textWatcher = new ContactNotificationTextWatcher(new ContactNotificationTextWatcher.SearchListener() {
            @Override
            public void onSearchAvailable(int symbolInitPosition, String currentWord) {
                SelectionToNotifyShowController.this.initSymbolIndex = symbolInitPosition;
                postSearchText(currentWord);
            }

            @Override
            public void onSearchNotAvailable() {
                SelectionToNotifyShowController.this.initSymbolIndex = -1;
                postStopSearch();
            }
        });
    }

    public void connect(long chatId, EditText editText) {
        // chatId is used only when a new picker fragment has to be created.
        this.chatId = chatId;
        this.editText = editText;
        this.editText.addTextChangedListener(textWatcher);
    }

    public void contactToNotifySelected(long contactId) {
        if (editText == null) return;
        // The watcher is detached so that the replacement below does not trigger it and reset
        // initSymbolIndex partway through the edit; it is added back at the end.
        editText.removeTextChangedListener(textWatcher);
        postStopSearch();
        Editable currentText = editText.getText();
        // Scans from the '@' to the first whitespace or the end of the text to find the range to
        // replace; for "hi @an x" with initSymbolIndex 3, the scan stops at 6.
        int wordEndIndex = initSymbolIndex;
        while (wordEndIndex < currentText.length() && !Character.isWhitespace(currentText.charAt(wordEndIndex))) {
            wordEndIndex++;
        }
        String connectString = mentionSpanConstructInfo.getMentionTextProvider().invoke(contactId);
        // Continuing the example, with mention text "Anna" the text becomes "hi Anna  x".
        currentText.replace(initSymbolIndex, wordEndIndex, connectString + " ");
        ConnectMentionSpan connectMentionSpan = new ConnectMentionSpan(contactId, mentionSpanConstructInfo.getMentionColor());
        // The span covers only the mention text and not the added space; EXCLUSIVE_EXCLUSIVE keeps
        // text typed at either edge outside the span.
        currentText.setSpan(connectMentionSpan, initSymbolIndex, initSymbolIndex + connectString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Places the cursor after the added space, here 3 + 4 + 1 = 8.
        editText.setSelection(initSymbolIndex + connectString.length() + 1);
        editText.addTextChangedListener(textWatcher);
    }

    private void postSearchText(String text) {
        Stream.of(fragmentManager.getFragments()).select(SelectContactToNotifyFragment.class).findSingle()
                .ifPresentOrElse(f -> {
                            fragmentManager.beginTransaction()
                                    .show(f)
                                    .commit();
                            // The filter is passed straight after commit, which applies the
                            // transaction later rather than at once.
                            f.setNameFilter(text);
                        }, () -> {
                            // A new picker replaces whatever the container currently holds.
                            SelectContactToNotifyFragment f = SelectContactToNotifyFragment.create(chatId);
                            fragmentManager.beginTransaction()
                                    .replace(containerToShowId, f)
                                    .commit();
                            f.setNameFilter(text);
                        }
                );
    }

    private void postStopSearch() {
        // The picker is hidden rather than removed, so postSearchText finds and reuses the same
        // instance next time.
        Stream.of(fragmentManager.getFragments()).select(SelectContactToNotifyFragment.class).findSingle()
                .ifPresent(f ->
                        fragmentManager.beginTransaction()
                                .hide(f)
                                .commit()
                );
    }
}
