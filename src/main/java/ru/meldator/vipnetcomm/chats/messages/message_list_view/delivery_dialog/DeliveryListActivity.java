/*
 * Hosts DeliveryListFragment under a toolbar with a search field. IntentBuilder requires both chat
 * and event ids as extras. onCreate hands them to a new fragment only on a fresh start, because
 * after recreation the fragment manager restores it. Each change to the query is stored and passed
 * to the fragment. The stored text survives recreation and is put back into the reopened search
 * view.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;

public class DeliveryListActivity extends BaseActivity {
    /**
     * Extra keys that IntentBuilder.get checks; a missing key makes start throw
     * IllegalArgumentException.
     */
    private static final String CHAT_ID = "CHAT_ID";
    private static final String EVENT_ID = "EVENT_ID";

    /**
     * An empty string means there is no query to restore when the menu is rebuilt.
     */
    private String searchText;

    @BindString(R.string.search) String searchHint;
    @BindView(com.vipnet.connect.R.id.toolbar) Toolbar toolbar;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_list);
        ButterKnife.bind(this);

        initToolbar(toolbar);

        // Only the search text is restored here; adding a fragment again on recreation would stack
        // a second copy over the restored one.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("searchText");
        } else {
            searchText = "";
            // The -1 defaults are reached only for an intent built without IntentBuilder, since
            // get refuses to launch without both extras.
            DeliveryListFragment fragment = DeliveryListFragment.getInstance(
                    getIntent().getLongExtra(CHAT_ID, -1),
                    getIntent().getLongExtra(EVENT_ID, -1));

            getSupportFragmentManager().beginTransaction().add(com.vipnet.connect.R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("searchText", searchText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setId(com.vipnet.connect.R.id.search_field);
        searchView.setQueryHint(searchHint);
        // Widens the search view to the toolbar's full width whenever its layout changes; once the
        // width is MATCH_PARENT, later calls return without changes.
        searchView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if (layoutParams == null || layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
                 return;

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        });

        // Looked up once per menu creation and captured by the listener below; the null check
        // there covers the case where no fragment is in the container.
        DeliveryListFragment deliveryListFragment =
                (DeliveryListFragment) getSupportFragmentManager().findFragmentById(com.vipnet.connect.R.id.container);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Returning false leaves a submit to the SearchView's default handling; filtering
                // is already done on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored before forwarding, so that recreation restores the latest text.
                searchText = newText;
                if (deliveryListFragment != null) {
                    deliveryListFragment.onSearchContact(newText);
                }

                return true;
            }
        });

        if (!TextUtils.isEmpty(searchText)) {
            String finalSearchText = searchText;
            // Expands the search field first, then posts setQuery so it runs after the expansion.
            // The text change sends the query to the fragment again, and false means it is not
            // submitted.
            searchMenuItem.expandActionView();
            searchView.post(() -> searchView.setQuery(finalSearchText, false));
        }

        return true;
    }

    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, DeliveryListActivity.class);
        }

        public IntentBuilder chatId(long chatId) {
            intent.putExtra(CHAT_ID, chatId);
            return this;
        }

        public IntentBuilder evenrId(long eventId) {
            intent.putExtra(EVENT_ID, eventId);
            return this;
        }

        /**
         * Checks both extras, so a builder missing chatId or evenrId fails with
         * IllegalArgumentException before any activity starts.
         */
        private Intent get() {
            if (!intent.hasExtra(CHAT_ID))
                throw new IllegalArgumentException("{chat_id} is null");

            if (!intent.hasExtra(EVENT_ID))
                throw new IllegalArgumentException("{event_id} is null");

            return intent;
        }

        public void start() {
            Intent intent = get();
            context.startActivity(intent);
        }
    }
}
