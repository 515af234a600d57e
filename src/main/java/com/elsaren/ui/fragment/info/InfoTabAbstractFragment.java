package com.elsaren.ui.fragment.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsaren.R;
import com.elsaren.model.info.InfoItem;
import com.elsaren.ui.adapter.info.InfoAdapter;

import java.util.List;

/**
 * One page of the info screen: a list of info cards that the subclass composes, each with its
 * title, text and link buttons.
 */
public abstract class InfoTabAbstractFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_info_tab, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The items are composed here, once the fragment is attached, because they read strings
        // and the host catalog's links.
        list.setAdapter(new InfoAdapter(getActivity(), composeItems()));
        return list;
    }

    /**
     * The cards of this page, in display order.
     */
    protected abstract List<InfoItem> composeItems();
}
