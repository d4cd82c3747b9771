/*
 * Runs a chat search and emits the resulting SearchState as a Single. The query is trimmed and
 * lowercased with the default locale, and an empty query yields EMPTY at once. Otherwise
 * RxEventManager's matching event ids are collected, reversed and wrapped in a state whose index
 * keeps lastState's active match if it is still found, or else points at the last item.
 */
package ru.meldator.vipnetcomm.chats.messages.search

import io.reactivex.Single
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import java.util.Locale

class Searcher(
    private val rxEventManager: RxEventManager,
    private val chatId: Long
) {

    fun search(userText: CharSequence, lastState: SearchState): Single<SearchState> {

        val searchText = userText.toString().trim().lowercase(Locale.getDefault())

        return if (searchText.isEmpty()) {

            Single.fromCallable {
                SearchState.EMPTY
            }

        } else {

            rxEventManager.findEvents(chatId, searchText).collect({
                arrayListOf<Long>()
            }, { long, it ->
                long.add(it)
            }).doOnSuccess {
                L.debug("on search found {} events", it.size)
            }.onErrorReturn {
                L.error("$it", it)
                arrayListOf()
            }.map { long ->
                val map = long.asReversed()
                arrayListOf<Long>().apply {
                    addAll(map)
                }
            }.map { eventIds ->
                when {
                    eventIds.isEmpty() -> {
                        SearchState(eventIds, searchText, 0)
                    }
                    lastState == SearchState.EMPTY -> {
                        // A fresh search starts at the last index, e.g. five ids give index 4.
                        SearchState(eventIds, searchText, eventIds.lastIndex)
                    }
                    else -> eventIds.indexOf(lastState.activeId).let {
                        when (it) {
                            -1 -> {
                                SearchState(eventIds, searchText, eventIds.lastIndex)
                            }
                            else -> {
                                SearchState(eventIds, searchText, it)
                            }
                        }
                    }
                }
            }

        }

    }

    companion object {
        val L: Logger = LoggerFactory.getLogger(Searcher::class.java.simpleName)
    }
}
