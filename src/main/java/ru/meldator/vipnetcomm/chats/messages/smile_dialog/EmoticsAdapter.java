/*
 * Feeds a grid with a fixed, ordered set of emoticons, one image cell per entry. Cell views are
 * reused through a ViewHolder kept in the view tag, and that holder also stores the emoticon
 * shown, so a click listener can recover the emoticon from the clicked view alone.
 */
package ru.meldator.vipnetcomm.chats.messages.smile_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.custom_smiles.EmoticItem;

class EmoticsAdapter extends BaseAdapter {

    /**
     * Row height in pixels, read once from the emotic_icon dimension and applied to every new
     * cell.
     */
    private int itemHeight;

    EmoticsAdapter(Context context) {
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.emotic_icon);
    }

    /**
     * The tag of each cell view; emoticItem is rewritten on every bind, so after reuse it always
     * matches the image shown.
     */
    static class ViewHolder {
        ImageView image;
        EmoticItem emoticItem;
    }

    /**
     * Array order is grid order: position 0 is SMILEY and position i maps to element i, so
     * reordering here reorders the grid.
     */
    private EmoticItem[] sortedEmoticItems = new EmoticItem[]{
            EmoticItem.SMILEY,
            EmoticItem.OPEN_MOUTH,
            EmoticItem.BLUSH,
            EmoticItem.ANGUISHED,
            EmoticItem.COLD_SWEAT,
            EmoticItem.CONFOUNDED,
            EmoticItem.CONFUSED,
            EmoticItem.CRYP,
            EmoticItem.DISAPPOINTED,
            EmoticItem.DISAPPOINTED_RELIEVED,
            EmoticItem.FLUSHED,
            EmoticItem.FROWNING,
            EmoticItem.GRINNING,
            EmoticItem.HUSHED,
            EmoticItem.INNOCENT,
            EmoticItem.JOY,
            EmoticItem.LAUGHING,
            EmoticItem.NEUTRAL_FACE,
            EmoticItem.OK_HAND,
            EmoticItem.CLAP,
            EmoticItem.POINT_UP,
            EmoticItem.PRAY,
            EmoticItem.PLUSH,
            EmoticItem.POINT_RIGHT,
            EmoticItem.PENSIVE,
            EmoticItem.PERSEVERE,
            EmoticItem.RELAXED,
            EmoticItem.SLEEPING,
            EmoticItem.ANGRY,
            EmoticItem.SMILE,
            EmoticItem.SMIRK,
            EmoticItem.STUCK_OUT_TONGUE_CLOSED_EYES,
            EmoticItem.SUNGLASSES,
            EmoticItem.TIRED_FACE,
            EmoticItem.UNAMUSED,
            EmoticItem.WINK,
            EmoticItem.WORRIED,
    };

    @Override
    public int getCount() {
        return sortedEmoticItems.length;
    }

    @Override
    public EmoticItem getItem(int position) {
        return sortedEmoticItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list is fixed and never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        ViewHolder viewHolder;
        // A null convertView means no recycled cell, so a new one is inflated and its holder is
        // attached as the tag; otherwise the tag from the earlier inflation is reused.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root's own layout params are dropped, and the next
            // lines set them.
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.emotion_item, null);
            viewHolder.image = result.findViewById(R.id.emotic_image);
            result.setTag(viewHolder);
            // Full width and the fixed itemHeight; without this, cells would lack grid layout
            // params.
            result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Set before returning so the click listener in EmotionsDialog reads the emoticon at this
        // position from the tag.
        viewHolder.emoticItem = getItem(position);
        viewHolder.image.setImageResource(getItem(position).getResId());
        return result;
    }
}
