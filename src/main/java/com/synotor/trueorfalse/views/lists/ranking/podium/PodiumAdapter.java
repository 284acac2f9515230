/*
 * Backs a list of podium rows, each showing a week number and up to three placed players. The
 * constructor copies the non-null items into its own list. getView inflates a row or reuses one
 * through a ViewHolder, colours it from the selected theme and stores each player on its
 * container's tag. onClick reads that tag and forwards the player to the RankingAdapter listener.
 */
package com.synotor.trueorfalse.views.lists.ranking.podium;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.podium.PodiumItem;
import com.synotor.trueorfalse.api.ranking.RankingSimpleUser;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.views.lists.ranking.RankingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the podium list: one row per week with its three placed players.
 */
public class PodiumAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Parallel arrays indexed 0 to 2 for first, second and third place. getView relies on them
     * following the same order as its places array.
     */
    private static final int[] CONTAINER_IDS = {R.id.podiumFirstContainer, R.id.podiumSecondContainer, R.id.podiumThirdContainer};
    private static final int[] NAME_IDS = {R.id.podiumFirstNameTextView, R.id.podiumSecondNameTextView, R.id.podiumThirdNameTextView};
    private static final int[] SCORE_IDS = {R.id.podiumFirstScoreTextView, R.id.podiumSecondScoreTextView, R.id.podiumThirdScoreTextView};

    private final ArrayList<PodiumItem> items;
    private final RankingAdapter.AdapterListener listener;

    /**
     * A null list shows no rows.
     */
    public PodiumAdapter(RankingAdapter.AdapterListener listener, List<PodiumItem> podiums) {
        super();
        this.listener = listener;
        // The adapter keeps its own list with null entries dropped, so getItem never returns null
        // and later changes to the caller's list are not seen.
        this.items = new ArrayList<>();
        if (podiums != null) {
            for (PodiumItem podium : podiums) {
                if (podium != null) {
                    items.add(podium);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PodiumItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is reused only when its tag is a ViewHolder; any other recycled view is replaced
        // by a fresh inflate.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podium, parent, false);
            holder = new ViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.podiumWeekTextView);
            for (int i = 0; i < 3; i++) {
                holder.containers[i] = convertView.findViewById(CONTAINER_IDS[i]);
                holder.names[i] = (TextView) convertView.findViewById(NAME_IDS[i]);
                holder.scores[i] = (TextView) convertView.findViewById(SCORE_IDS[i]);
                // The click listener is attached once per inflated row. Which player a tap reports
                // depends on the tag set at each bind below.
                holder.containers[i].setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PodiumItem item = getItem(position);
        int textColor = ThemeManager.getSelectedTheme().getTextColor();
        holder.week.setTextColor(textColor);
        // A null week gives empty text; week 12 shows as "#12".
        holder.week.setText(item.getWeek() == null ? "" : "#" + item.getWeek());

        RankingSimpleUser[] places = {item.getFirstPlace(), item.getSecondPlace(), item.getThirdPlace()};
        for (int i = 0; i < 3; i++) {
            RankingSimpleUser user = places[i];
            // The tag is what a tap reports; an empty place shows nothing and reports nothing.
            holder.containers[i].setTag(user);
            // INVISIBLE rather than GONE keeps the slot's space in the layout when a place is
            // empty.
            holder.containers[i].setVisibility(user == null ? View.INVISIBLE : View.VISIBLE);
            if (user == null) {
                continue;
            }
            holder.names[i].setTextColor(textColor);
            holder.scores[i].setTextColor(ThemeManager.getSelectedTheme().getAccentColor(false));
            // Prefixes the rank. With a null name, the second place shows "2. ". A null score
            // shows "0", and 12345 shows in the locale's grouping, such as "12,345".
            StringUtils.setUsernameText(holder.names[i], (i + 1) + ". " + (user.getName() == null ? "" : user.getName()));
            holder.scores[i].setText(StringUtils.formatNumber(user.getScore() == null ? 0 : user.getScore()));
        }
        return convertView;
    }

    /**
     * Forwards taps on a placed player to the listener.
     */
    @Override
    public void onClick(View view) {
        if (listener != null && view != null && view.getTag() instanceof RankingSimpleUser) {
            listener.onUserSelected((RankingSimpleUser) view.getTag());
        }
    }

    /**
     * Holds exactly three slots per array, matching the three place-id arrays.
     */
    private static class ViewHolder {
        TextView week;
        final View[] containers = new View[3];
        final TextView[] names = new TextView[3];
        final TextView[] scores = new TextView[3];
    }
}
