/*
 * Maps each supported emoticon to its text code, two drawable resources and a unicode string, and
 * holds a precompiled literal pattern for the code. EmoticParser finds a code by comparing
 * candidate substrings with getCode(), and EmoticSpan draws the item with getResId(). Each
 * constant's data is fixed when the enum class loads, so every getter is a plain read.
 */
package ru.meldator.vipnetcomm.custom_smiles;

import java.util.regex.Pattern;

import androidx.annotation.DrawableRes;

import ru.meldator.vipnetcomm.R;

public enum EmoticItem {
    /**
     * Arguments run in the order code, full-size drawable, small drawable, unicode string; keep
     * this order when adding a constant.
     */
    ANGRY("(angry)",R.drawable.emo_angry_80, R.drawable.emo_angry_40,"\uD83D\uDE20"),
    ANGUISHED("(anguished)",R.drawable.emo_anguished_80, R.drawable.emo_anguished_40,"\uD83D\uDE27"),
    /**
     * BLUSH and RELAXED carry the same unicode string, so a lookup from unicode back to an item
     * cannot tell these two apart.
     */
    BLUSH("(blush)",R.drawable.emo_blush_80, R.drawable.emo_blush_40,"☺"),
    CLAP("(clap)",R.drawable.emo_clap_80, R.drawable.emo_clap_40,"\uD83D\uDC4F"),
    COLD_SWEAT("(cold_sweat)",R.drawable.emo_cold_sweat_80, R.drawable.emo_cold_sweat_40,"\uD83D\uDE13"),
    CONFOUNDED("(confounded)",R.drawable.emo_confounded_80, R.drawable.emo_confounded_40,"\uD83D\uDE16"),
    CONFUSED("(confused)",R.drawable.emo_confused_80, R.drawable.emo_confused_40,"\uD83D\uDE15"),
    CRYP("(cry)",R.drawable.emo_cry_80, R.drawable.emo_cry_40,"\uD83D\uDE22"),
    DISAPPOINTED("(disappointed)",R.drawable.emo_disappointed_80, R.drawable.emo_disappointed_40,"\uD83D\uDE1E"),
    DISAPPOINTED_RELIEVED("(disappointed_relieved)", R.drawable.emo_disappointed_relieved_80, R.drawable.emo_disappointed_relieved_40,"\uD83D\uDE25"),
    FLUSHED("(flushed)",R.drawable.emo_flushed_80, R.drawable.emo_flushed_40,"\uD83D\uDE33"),
    FROWNING("(frowning)",R.drawable.emo_frowning_80, R.drawable.emo_frowning_40,"\uD83D\uDE26"),
    GRINNING("(grinning)",R.drawable.emo_grinning_80, R.drawable.emo_grinning_40,"\uD83D\uDE00"),
    HUSHED("(hushed)",R.drawable.emo_hushed_80, R.drawable.emo_hushed_40,"\uD83D\uDE2F"),
    INNOCENT("(innocent)",R.drawable.emo_innocent_80, R.drawable.emo_innocent_40,"\uD83D\uDE07"),
    JOY("(joy)",R.drawable.emo_joy_80, R.drawable.emo_joy_40,"\uD83D\uDE02"),
    LAUGHING("(laughing)",R.drawable.emo_laughing_80, R.drawable.emo_laughing_40,"\uD83D\uDE06"),
    NEUTRAL_FACE("(neutral_face)",R.drawable.emo_neutral_face_80, R.drawable.emo_neutral_face_40,"\uD83D\uDE10"),
    OK_HAND("(ok_hand)",R.drawable.emo_ok_hand_80, R.drawable.emo_ok_hand_40,"\uD83D\uDC4C"),
    OPEN_MOUTH("(open_mouth)",R.drawable.emo_open_mouth_80, R.drawable.emo_open_mouth_40,"\uD83D\uDE2E"),
    PENSIVE("(pensive)",R.drawable.emo_pensive_80, R.drawable.emo_pensive_40,"\uD83D\uDE14"),
    PERSEVERE("(persevere)",R.drawable.emo_persevere_80, R.drawable.emo_persevere_40,"\uD83D\uDE23"),
    PLUSH("(plus)",R.drawable.emo_plus_80, R.drawable.emo_plus_40,"\uD83D\uDC4D"),
    POINT_RIGHT("(point_right)",R.drawable.emo_point_right_80, R.drawable.emo_point_right_40,"\uD83D\uDC49"),
    POINT_UP("(point_up)",R.drawable.emo_point_up_80, R.drawable.emo_point_up_40,"☝"),
    PRAY("(pray)",R.drawable.emo_pray_80, R.drawable.emo_pray_40,"\uD83D\uDE4F"),
    RELAXED("(relaxed)",R.drawable.emo_relaxed_80, R.drawable.emo_relaxed_40,"☺"),
    SLEEPING("(sleeping)",R.drawable.emo_sleeping_80, R.drawable.emo_sleeping_40,"\uD83D\uDE34"),
    SMILE("(smile)",R.drawable.emo_smile_80, R.drawable.emo_smile_40,"\uD83D\uDE04"),
    SMILEY("(smiley)",R.drawable.emo_smiley_80, R.drawable.emo_smiley_40,"\uD83D\uDE03"),
    SMIRK("(smirk)",R.drawable.emo_smirk_80, R.drawable.emo_smirk_40,"\uD83D\uDE0F"),
    STUCK_OUT_TONGUE_CLOSED_EYES("(stuck_out_tongue_closed_eyes)", R.drawable.emo_stuck_out_tongue_closed_eyes_80, R.drawable.emo_stuck_out_tongue_closed_eyes_40,"\uD83D\uDE1D"),
    SUNGLASSES("(sunglasses)",R.drawable.emo_sunglasses_80, R.drawable.emo_sunglasses_40,"\uD83D\uDE0E"),
    TIRED_FACE("(tired_face)",R.drawable.emo_tired_face_80, R.drawable.emo_tired_face_40,"\uD83D\uDE2B"),
    UNAMUSED("(unamused)",R.drawable.emo_unamused_80, R.drawable.emo_unamused_40,"\uD83D\uDE12"),
    WINK("(wink)",R.drawable.emo_wink_80, R.drawable.emo_wink_40,"\uD83D\uDE09"),
    WORRIED("(worried)",R.drawable.emo_worried_80, R.drawable.emo_worried_40,"\uD83D\uDE1F");
    /**
     * EmoticParser only finds a code that is an opening parenthesis, 3 to 30 word characters
     * ([A-Za-z0-9_]) and a closing parenthesis. "(cry)" is the shortest existing code at three
     * letters, and a code such as "(a-b)" would never be found.
     */
    private final String code;
    /**
     * The drawable that EmoticSpan renders inline.
     */
    private final int resId;
    /**
     * A second drawable for the same emoticon; the shown code never reads it.
     */
    private final int smallResId;
    private final String unicode;
    private final Pattern pattern;

    EmoticItem(String code, int resId, int smallResId, String unicode) {
        this.code = code;
        this.resId = resId;
        this.smallResId = smallResId;
        this.unicode = unicode;
        // Pattern.quote makes the parentheses match literally, so "(smile)" matches only that
        // exact text and is not treated as a group around "smile".
        this.pattern = Pattern.compile(Pattern.quote(code));
    }

    public String getCode() {
        return code;
    }

    public @DrawableRes
    int getResId() {
        return resId;
    }

    public @DrawableRes int getSmallResId() {
        return smallResId;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getUnicode() {
        return unicode;
    }
}
