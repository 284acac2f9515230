/*
 * Adapter that flattens the top users, an optional expand separator and the remaining users into
 * one ListView sequence, and inflates a separator row or a user row for each entry. The
 * constructor numbers every entry and flags the remaining users with isInRest. getView binds user
 * rows through RankingListItem and compares each user's position with the self user's global
 * position to highlight the current player. Clicks on user rows come back to onClick, which
 * forwards them to the listener based on the type stored in each row's ViewHolder tag.
 */
package com.synotor.trueorfalse.views.lists.ranking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.ranking.RankingSelfUser;
import com.synotor.trueorfalse.api.ranking.RankingSimpleUser;
import com.synotor.trueorfalse.supers.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list view
 */

public class RankingAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The items to show in the ListView.
     */
    private final ArrayList<RankingItem> items;
    private final RankingSelfUser selfUser;
    private final AdapterListener listener;
    /**
     * Passed to every bound row, except that mode 1 becomes 2 for users in the rest list.
     */
    private final int mode;

    /**
     * Callbacks and listener
     */
    public interface AdapterListener {
        Activity getActivity();

        void onUserSelected(RankingSimpleUser user);

        void onItemClick(RankingListItem item);

    }

    public RankingAdapter(AdapterListener listener, RankingSelfUser selfUser, List<RankingSimpleUser> users, List<RankingSimpleUser> restUsers, int mode) {
        super();
        this.selfUser = selfUser;
        this.listener = listener;
        this.mode = mode;
        this.items = new ArrayList<>();
        // All entries share section 2. Positions count from 0 in the top list, the expand item
        // takes the next number, and counting restarts at 0 for the rest. For example, 3 top users
        // and 2 rest users give positions 0, 1, 2, then 3 for the expand item, then 0, 1.
        int section = 2;
        int position = 0;
        // With no top users nothing is added, even if restUsers has entries.
        if (users != null) {
            for (RankingSimpleUser user : users) {
                user.setSection(section);
                user.setListPosition(position++);
                items.add(user);
            }
            // expand item followed by the remaining users, if any
            if (restUsers != null && restUsers.size() > 0) {
                ExpandItem expandItem = new ExpandItem();
                expandItem.setListPosition(position);
                expandItem.setSection(section);
                items.add(expandItem);
                position = 0;
                for (RankingSimpleUser user : restUsers) {
                    user.setSection(section);
                    user.setListPosition(position++);
                    // getUserView reads this flag to change mode 1 to 2 for this user.
                    user.isInRest=true;
                    items.add(user);
                }
            }
        }
    }

    private View getSeparatorView(RankingItem item, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only when its holder type matches the item. Otherwise a fresh
        // separator layout is inflated and tagged.
        if (convertView == null || convertView.getTag() == null || ((ViewHolder) convertView.getTag()).type != item.getType()) {
            convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.item_ranking_separator, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.type = item.getType();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = item;
        return convertView;
    }

    private View getUserView(RankingSimpleUser item, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null || ((ViewHolder) convertView.getTag()).type != item.getType()) {
            convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.item_ranking, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.type = item.getType();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = item;
        RankingListItem rankingItem = (RankingListItem) convertView;

        // A null position counts as 1, so that user gets the gold star and is marked as the player
        // when the self user's global position is also 1. The same value is computed again for
        // setItsMe below.
        rankingItem.bind(item, item.getPosition() == null ? 1 : item.getPosition().intValue(), (mode == 1&&item.isInRest) ? 2 : mode, (item.getPosition() == null ? 1 : item.getPosition().intValue()) == selfUser.getGlobalPosition());
        // The adapter handles the click itself and reads the ViewHolder tag set above.
        rankingItem.setOnClickListener(this);
        rankingItem.setItsMe((item.getPosition() == null ? 1 : item.getPosition().intValue()) == selfUser.getGlobalPosition());
        return convertView;
    }

    @Override
    public RankingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the index into items.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum code, 0 to 4, serves as the view type, which keeps it below the count of 5 from
        // getViewTypeCount.
        return getItem(position).getType().getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RankingItem item = getItem(position);
        // Anything that is not an ExpandItem is cast to RankingSimpleUser. The constructor adds
        // only these two kinds.
        if (item instanceof ExpandItem) {
            return getSeparatorView(item, convertView, parent);
        } else {
            return getUserView((RankingSimpleUser) item, convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return RankingItem.ItemType.count();
    }

    /**
     * Forwards clicks on user rows to the listener.
     */
    @Override
    public void onClick(View view) {

        // Only USER rows reach the listener, and other types fall through the switch.
        if (listener != null && view != null && view.getTag() != null) {
            ViewHolder tag = (ViewHolder) view.getTag();
            switch (tag.type) {
                case USER:
                    listener.onItemClick((RankingListItem) view);
                    break;
            }
        }
    }

    private class ViewHolder {
        RankingItem.ItemType type;
        public RankingItem item;
    }
}
