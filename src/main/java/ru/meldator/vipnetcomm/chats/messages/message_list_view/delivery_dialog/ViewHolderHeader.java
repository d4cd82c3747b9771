/*
 * Shows a group header. The icon and label come from the state's resource ids. A "(shown/total)"
 * count appears only when the total is non-zero.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;

class ViewHolderHeader extends ViewHolderBase<DeliveryListHeaderModel> {

    @BindView(R.id.count_text)
    TextView countText;

    @BindView(R.id.status_icon)
    ImageView icon;

    @BindView(R.id.status_text)
    TextView statusText;

    ViewHolderHeader(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    void bind(DeliveryListHeaderModel header) {
        icon.setImageResource(header.getState().iconId);
        statusText.setText(header.getState().labelId);
        int allContactsCount = header.getAllContactsCount();
        // A total of 0 hides the count. Otherwise, for example, 3 of 10 shows "(3/10)".
        if (allContactsCount == 0) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText("(" + header.getContactsCount() + "/" + allContactsCount + ")");
        }
    }
}
