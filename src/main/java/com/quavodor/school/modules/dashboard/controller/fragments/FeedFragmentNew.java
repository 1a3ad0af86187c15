/*
 * Hosts six feed pages in a ViewPager under a TabLayout and passes app-wide broadcasts to
 * whichever pages currently exist. The pager adapter records each page it instantiates in pages
 * and clears the slot when it destroys one, so the receiver and openBadgeDetail only reach live
 * pages. The receiver is registered in onCreate and unregistered in onDestroy, so it also runs
 * while no view exists; the page slots are then null and are skipped. A broadcast either toggles
 * each page's loader or edits the cards in each page's FeedAdapter and then redraws that adapter.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.feed.controller.FeedAdapter;
import com.quavodor.school.modules.feed.controller.SystemCardHandleNew;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The Feed tab: a pager of feed pages (main feed, friends, my section, my class, my school, my
 * posts). It passes profile-card taps to SystemCardHandleNew, and applies the broadcasts of the
 * post service, verification and sharing to the pages' cards.
 */
public class FeedFragmentNew extends Fragment implements BottomTabParentActivity.BadgesCallbackListener {

    /**
     * Indexed by pager position; a slot holds a page only between the adapter's instantiateItem
     * and destroyItem, and is null otherwise.
     */
    private final FeedPagerFragment[] pages = new FeedPagerFragment[6];
    private ViewPager pager;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Built fresh for each broadcast and shared by all pages: it compares cards by
            // reference, so one card object held by several pages gets its share count raised
            // once, while equal but separate objects are each counted.
            Set<FeedCardData> counted = Collections.newSetFromMap(new IdentityHashMap<FeedCardData, Boolean>());
            for (int i = 0; i < pages.length; i++) {
                if (pages[i] == null) {
                    continue;
                }
                // Loader actions reach every live page, even one whose adapter is not ready yet;
                // the card actions below need an adapter.
                if ("com.quavodor.school.SHOW_POST_LOADER".equals(action)) {
                    pages[i].showLoader();
                } else if ("com.quavodor.school.HIDE_POST_LOADER".equals(action)) {
                    pages[i].hideLoader();
                } else if (pages[i].getFeedAdapter() != null) {
                    FeedAdapter adapter = pages[i].getFeedAdapter();
                    if ("com.quavodor.school.CARD_POSTED".equals(action)) {
                        // A school post belongs to the main feed, my class, my school and my posts.
                        if (i != 1 && i != 2) {
                            addPostedCard(adapter, (FeedData) intent.getSerializableExtra("FeedData"));
                        }
                    } else {
                        // Every other registered action, which is CARD_ACTIONS, goes to
                        // updateCards with the set shared across pages.
                        updateCards(adapter, intent, counted);
                    }
                    // Runs for every page with an adapter, including pages 1 and 2, which a posted
                    // card skips.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The host must be a BottomTabParentActivity or the cast throws; registering here routes its
     * badge taps to openBadgeDetail until onDetach clears the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((BottomTabParentActivity) context).setBadgesCallbackListener(this);
    }

    @Override
    public void onDetach() {
        ((BottomTabParentActivity) getActivity()).setBadgesCallbackListener(null);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_fragment_new, container, false);
        final String[] titles = getResources().getStringArray(R.array.feed_tab_titles);
        pager = (ViewPager) view.findViewById(R.id.feedPager);
        // FragmentStatePagerAdapter may destroy off-screen pages and restore them later, so the
        // overrides below keep pages in step with the pages that exist.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FeedPagerFragment.create(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may return a page restored from saved state rather than a new one from
                // getItem, so the slot is filled here and not in getItem.
                pages[position] = (FeedPagerFragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                pages[position] = null;
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                // The page count follows the title array, so its length has to stay within the six
                // slots of pages.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.feedTabs)).setupWithViewPager(pager);
        return view;
    }

    /**
     * Registered for the fragment's whole life: the post screen announces its upload while this
     * screen is stopped beneath it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavodor.school.SHOW_POST_LOADER");
        filter.addAction("com.quavodor.school.HIDE_POST_LOADER");
        filter.addAction("com.quavodor.school.CARD_POSTED");
        filter.addAction("com.quavodor.school.CARD_ACTIONS");
        // From API 33 the flag keeps the receiver from taking broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Such a receiver is exported: the permission that this app alone holds (see the
            // manifest) keeps other apps' broadcasts out.
            getActivity().registerReceiver(receiver, filter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stays live while the view is
        // recreated.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** The new post goes first, under the write-a-post header, replacing an empty-feed card. */
    private void addPostedCard(FeedAdapter adapter, FeedData posted) {
        // A missing extra or a post with no cards leaves the page unchanged.
        if (posted == null || posted.getCards().isEmpty()) {
            return;
        }
        // The post's user and post-detail entries are merged into this page's maps before the card
        // is added, and an entry with an equal key is overwritten.
        adapter.getFeedData().getUserData().putAll(posted.getUserData());
        adapter.getFeedData().getPostDetailData().putAll(posted.getPostDetailData());
        List<FeedCardData> cards = adapter.getCards();
        // at is 1 when the first card has type 9 and 0 otherwise. Example: cards of types [9, 10,
        // 0] give at = 1; the type 10 card there is removed, leaving [9, 0], and the new card goes
        // in at 1, giving [9, 8, 0].
        int at = !cards.isEmpty() && cards.get(0) != null && cards.get(0).getCardType() == 9 ? 1 : 0;
        if (cards.size() > at && cards.get(at) != null && cards.get(at).getCardType() == 10) {
            cards.remove(at);
        }
        // Only the first posted card is inserted, and it is retyped to 8, one of the two types
        // whose share count updateCards raises.
        FeedCardData card = posted.getCards().get(0);
        card.setCardType(8);
        cards.add(at, card);
    }

    /**
     * A verified profile card goes away; a card shared with friends counts one share more (once,
     * though a posted card sits on several pages).
     */
    private void updateCards(FeedAdapter adapter, Intent intent, Set<FeedCardData> counted) {
        // With systemCard absent nothing is removed; the -1 defaults only match cards whose type
        // or id is -1.
        boolean systemCard = intent.getBooleanExtra("systemCard", false);
        int cardType = intent.getIntExtra("cardType", -1);
        int itemId = intent.getIntExtra("itemId", -1);
        List<FeedCardData> cards = adapter.getCards();
        // Walking from the end lets cards.remove(i) run without shifting the cards still to be
        // visited.
        for (int i = cards.size() - 1; i >= 0; i--) {
            FeedCardData card = cards.get(i);
            if (card == null) {
                continue;
            }
            if (systemCard && card.getCardType() == cardType) {
                // Every card of the given type is removed, not just the first.
                cards.remove(i);
            } else if (intent.getBooleanExtra("shareDetails", false) && card.getItemId() == itemId
                    && (card.getCardType() == 0 || card.getCardType() == 8) && counted.add(card)) {
                // counted.add returns false for a card already raised on an earlier page during
                // this broadcast, so it is not counted twice.
                card.setShareCounts(card.getShareCounts() + 1);
            }
        }
    }

    @Override
    public void openBadgeDetail(int badgeId) {
        // Only the page on screen receives the badge, and nothing happens if that page has not
        // been instantiated.
        FeedPagerFragment page = pages[pager.getCurrentItem()];
        if (page != null) {
            page.openBadgeDetail(badgeId);
        }
    }

    public void OnClickUpdateProfileCard(View view) {
        new SystemCardHandleNew(getActivity()).OnClickUpdateProfileCard(view);
    }

    /** The pencil beside the email on the verify-email card. */
    public void editEmail(View view) {
        // The EditText is looked up among the views under the pencil's parent, so the pencil and
        // the field must share that parent in the card layout.
        new SystemCardHandleNew(getActivity()).editEmail(
                (EditText) ((View) view.getParent()).findViewById(R.id.etSystemCardEmail));
    }

    /** The pencil beside the number on the verify-mobile card. */
    public void openEditProfileActivity(View view) {
        // Same lookup as editEmail, for the mobile number field.
        new SystemCardHandleNew(getActivity()).openEditProfileActivity(
                (EditText) ((View) view.getParent()).findViewById(R.id.etSystemCardMobile));
    }
}
