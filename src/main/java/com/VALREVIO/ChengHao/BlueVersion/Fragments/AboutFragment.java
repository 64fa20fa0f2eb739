/*
 * Shows a fragment whose only content is a list filled by AboutAdapter, which is built with the
 * context inherited from BaseFragment.
 */
package com.VALREVIO.ChengHao.BlueVersion.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.AboutAdapter;
import com.VALREVIO.ChengHao.R;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters of the XML root are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_about, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(R.id.about_list);
        listView.setAdapter(new AboutAdapter(context));
    }
}
