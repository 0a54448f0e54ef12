/*
 * Shows one page of the first-run guide, using as background the image resource passed through
 * setType. Only the page whose resource is R.mipmap.loading3 shows the start button. Tapping it
 * stores isNotFirstInstall = true in shared data, opens MainActivity and finishes the hosting
 * activity.
 */
package com.dorsarex.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorsarex.music.R;
import com.dorsarex.music.ui.activity.MainActivity;
import com.dorsarex.music.utils.SharedDataTool;

public class GuideFragment extends Fragment{


    /**
     * Holds a drawable resource id, even though it is stored under the argument key "type". It is
     * used directly as the page background.
     */
    private int imageId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_guide,container,false);

        imageId = getArguments().getInt("type");
        Button toStartBtn = (Button) layout.findViewById(R.id.toStartBtn);

        layout.setBackgroundResource(imageId);
        // The start button is made visible and wired only on this page. On every other page it
        // keeps the visibility the layout gives it.
        if(imageId ==  R.mipmap.loading3){
            toStartBtn.setVisibility(View.VISIBLE);
            toStartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written before MainActivity starts.
                    SharedDataTool.setBoolean(getActivity(), "isNotFirstInstall",true);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    // finish() removes the guide activity, so pressing Back in MainActivity does
                    // not return to it.
                    getActivity().finish();
                }
            });
        }
        return layout;
    }

    public static GuideFragment setType(int type) {

        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
