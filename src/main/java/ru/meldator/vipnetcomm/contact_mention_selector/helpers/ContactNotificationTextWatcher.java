/*
 * Watches edits for a mention being typed, which is a word that starts with '@' at the start of
 * the text or after whitespace, a comma or a period. On each change it scans back from the end of
 * the changed range to the '@', then forward to the next whitespace. It then reports the '@'
 * position and the word after it to the listener, or reports that no search applies. A mention
 * already marked by a ConnectMentionSpan is not reopened.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.helpers;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import com.annimon.stream.Optional;

import ru.meldator.vipnetcomm.markup_text.ConnectMentionSpan;

public class ContactNotificationTextWatcher implements TextWatcher {
    private final static char INIT_SYMBOL = '@';
    private SearchListener searchListener;

    public ContactNotificationTextWatcher(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Gives the index just past the inserted text; for a pure deletion (count 0) this is the
        // edit point itself.
        int changeEnd = count != 0 ? start + count : start;
        StringBuilder beforeWord = new StringBuilder();
        StringBuilder afterWord = new StringBuilder();
        int init = -1;
        // Walks left until whitespace (no mention) or '@'; for example, "hi @an" edited at its end
        // gives changeEnd 6, then init 3 and beforeWord "an".
        for (int i = changeEnd - 1; i >= 0; i--) {
            char currentSymbol = s.charAt(i);
            if (Character.isWhitespace(currentSymbol)) {
                break;
            } else if (currentSymbol == INIT_SYMBOL) {
                init = i;
                break;
            }
            beforeWord.insert(0, currentSymbol);
        }
        // '@' counts only when it opens the text or follows a terminator, so "a@b" does not start
        // a search.
        if (init != -1 && (init == 0 || isTerminateSymbol(s.charAt(init - 1)))) {
            // A span at the '@' means the mention is already completed, so search is closed.
            if (s instanceof Spannable && ((Spannable) s).getSpans(init, init, ConnectMentionSpan.class).length != 0) {
                searchNotAvailable();
                return;
            }
            // Adds the rest of the word to the right of the edit, so editing inside "@anna" still
            // reports "anna", which never includes the '@'.
            for (int i = changeEnd; i < s.length(); i++) {
                char currentSymbol = s.charAt(i);
                if (Character.isWhitespace(currentSymbol)) break;
                afterWord.append(currentSymbol);
            }
            searchAvailable(init, beforeWord.append(afterWord).toString());
        } else searchNotAvailable();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void searchAvailable(int symbolInitPosition, String currentWord) {
        Optional.ofNullable(searchListener).ifPresent(l -> l.onSearchAvailable(symbolInitPosition, currentWord));
    }

    private void searchNotAvailable() {
        Optional.ofNullable(searchListener).ifPresent(SearchListener::onSearchNotAvailable);
    }

    private boolean isTerminateSymbol(char symbol) {
        return Character.isWhitespace(symbol) || symbol == ',' || symbol == '.';
    }

    public interface SearchListener {
        void onSearchAvailable(int symbolInitPosition, String currentWord);

        void onSearchNotAvailable();
    }
}
