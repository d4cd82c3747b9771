/*
 * Shows a dialog listing build and component versions, one "label : value" line each with the
 * label in bold. onCreateView inflates the layout and binds the message view. It then fills the
 * view with text from getVersionItemsText, which joins the styled lines built by getVersionItems.
 * Those lines are four fixed entries followed by one entry per pair in the build configuration
 * map.
 */
package ru.meldator.vipnetcomm.about;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetconnectwrapper.BuildConfig;

public class VersionFragment extends DialogFragment {

    /**
     * Set by ButterKnife.bind in onCreateView; it is null before that call.
     */
    @BindView(R.id.message)
    TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_version, container);
        // Must run before message is used on the next line, or setText would hit a null field.
        ButterKnife.bind(this, view);
        message.setText(getVersionItemsText());
        return view;
    }

    /**
     * Separates items with newlines but adds none after the last one. For example, three items
     * give "a\nb\nc" with two breaks, and an empty list gives empty text. Spans are kept because
     * each item is appended as a styled CharSequence.
     */
    private CharSequence getVersionItemsText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<CharSequence> versionItems = getVersionItems();
        for (int i = 0; i < versionItems.size(); i++) {
            builder.append(versionItems.get(i));
            if (i != versionItems.size() - 1)
                builder.append('\n');
        }
        return builder;
    }

    // Each item is "label : value" with the label part in bold
    private List<CharSequence> getVersionItems() {
        // Each key and value of this map becomes one extra line after the fixed entries.
        Map<String, String> versions = BuildConfig.CORE_ARTIFACTS;
        List<CharSequence> fullInfo = new ArrayList<>();

        SpannableString ss = new SpannableString("Package : com.vipnet.connect");
        // The span end 9 covers "Package :", so the colon is bold as well. The next two entries
        // use 8 and 12 for "Flavor :" and "Connect UI :".
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullInfo.add(ss);
        ss = new SpannableString("Flavor : eu");
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullInfo.add(ss);

        ss = new SpannableString("Connect UI : 2.10.1.2569");
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullInfo.add(ss);

        CharSequence version = "Core Wrapper : 2.10.0.2084";
        ss = new SpannableString(version);
        // This span covers only "Core Wrapper", so its colon stays regular weight, unlike the
        // three lines above.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ("Core Wrapper").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullInfo.add(ss);

        // Each entry becomes "key : value" with only the key bolded (span end equals key length).
        // The lines follow the map's iteration order.
        Stream.of(versions).map(s -> {
            CharSequence messageCore = String.format("%s : %s", s.getKey(),
                    s.getValue());
            SpannableString ssCore = new SpannableString(messageCore);
            ssCore.setSpan(new StyleSpan(Typeface.BOLD), 0, s.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssCore;
        }).forEach(fullInfo::add);

        return fullInfo;
    }
}
