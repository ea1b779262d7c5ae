/*
 * Shows the support network people list in the activity's header. The list and the senior reach it
 * only through the arguments bundle built by newInstance. onCreate reads them back, and
 * onCreateView inflates the layout and attaches a horizontal RecyclerView with
 * SupportNetworkPeopleAdapter.
 */
package com.caltara.ora.main.dashboard.supportnetwork;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltara.ora.R;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.utils.RecyclerDecorations;

import java.util.ArrayList;
import java.util.List;

public class SupportNetworkPeopleFragment extends Fragment {

    /**
     * Argument keys used by newInstance and read back in onCreate; both must match.
     */
    private static final String EXTRA_SUPPORT_NETWORK = "extra.supportNetwork";
    private static final String EXTRA_SENIOR = "extra.senior";

    private List<LovedOne> supportNetwork;
    private PodUser senior;

    private RecyclerView rvPeople;
    private RecyclerView.Adapter adapter;

    /**
     * Both values are parcelled into the arguments, so the fragment can be recreated by the
     * framework without the activity passing them again.
     */
    public static SupportNetworkPeopleFragment newInstance(ArrayList<LovedOne> supportNetwork, PodUser senior) {
        SupportNetworkPeopleFragment fragment = new SupportNetworkPeopleFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_SUPPORT_NETWORK, supportNetwork);
        args.putParcelable(EXTRA_SENIOR, senior);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments come from newInstance; a fragment made any other way has none and fails here.
        supportNetwork = getArguments().getParcelableArrayList(EXTRA_SUPPORT_NETWORK);
        senior = getArguments().getParcelable(EXTRA_SENIOR);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_network_people, container, false);
        rvPeople = (RecyclerView) view.findViewById(R.id.fsnp_rv_people);
        setupPeopleList();
        return view;
    }

    private void setupPeopleList() {
        // Fixed size lets the list skip re-measuring itself when its items change.
        rvPeople.setHasFixedSize(true);
        // Horizontal and not reversed, so the senior at position 0 appears at the start.
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvPeople.setLayoutManager(lm);
        // The padding dimension is truncated to whole pixels and applied to the left and right of
        // each cell.
        int padding = (int) getResources().getDimension(R.dimen.support_network_divider_padding);
        rvPeople.addItemDecoration(new RecyclerDecorations.LeftAndRightPadding(padding));
        adapter = new SupportNetworkPeopleAdapter(supportNetwork, senior);
        rvPeople.setAdapter(adapter);
    }
}
