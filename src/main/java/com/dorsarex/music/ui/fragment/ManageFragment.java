/*
 * Shows the music management page with four rows: collected rings, current ring, downloads and
 * local music. Collected rings and downloads need a logged-in user. If readLoginUser returns null,
 * the click shows a toast and opens LoginActivity for a result, tagged 888 or 887.
 * onActivityResult then opens the intended screen once a user can be read. Every onResume
 * broadcasts a media scan request for the external storage root.
 */
package com.dorsarex.music.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.ui.activity.LocalMusicActivity;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.activity.MyCollectRingActivity;
import com.dorsarex.music.ui.activity.MyCurrentRingActivity;
import com.dorsarex.music.ui.activity.MyDownloadActivity;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

public class ManageFragment extends BaseFragment {

    private TextView Top_Tv_title;
    private RelativeLayout Top_Rl_back;
    private RelativeLayout rl_ringcollect;
    private RelativeLayout rl_currentring;
    private RelativeLayout rl_downloadring;
    private RelativeLayout rl_local_music;

    @Override
    protected void initData() {

    }

    public static ManageFragment newInstance() {

        // A new instance on every call, so no fragment outlives the activity that hosts it.
        return new ManageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manage,container,false);

        initView(view);


        return view;
    }


    private void initView(View view) {

        Top_Tv_title = Utils.findViewsById(view, R.id.top_tv_title);
        Top_Rl_back = Utils.findViewsById(view, R.id.top_rl_back);

        // The back control is hidden, as in the Bluetooth screen's top bar.
        Top_Tv_title.setText("音乐管理");
        Top_Rl_back.setVisibility(View.GONE);

        rl_ringcollect = Utils.findViewsById(view, R.id.manage_rl_ringcollect);
        rl_currentring = Utils.findViewsById(view, R.id.manage_rl_currentring);
        rl_downloadring = Utils.findViewsById(view, R.id.manage_rl_downloadring);
        rl_local_music = Utils.findViewsById(view, R.id.manage_rl_local_music);


        rl_ringcollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // loginuser is an inherited field. It is read again on every click, so a login or
                // logout since the last click is picked up.
                loginuser = MyApplication.getInstance().readLoginUser();

                if (loginuser ==null){

                    ToastUtils.shortToast(getActivity(), "请先登录~");
                    // Request code 888 marks the collected-rings flow, so onActivityResult knows
                    // which screen to open after login.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),888);
                }else {
                    startActivity(new Intent(getActivity(),MyCollectRingActivity.class));
                }
            }
        });

        rl_currentring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(),MyCurrentRingActivity.class));
            }
        });

        rl_downloadring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same check as for collected rings, tagged 887 for the downloads flow.
                loginuser = MyApplication.getInstance().readLoginUser();

                if (loginuser ==null){

                    ToastUtils.shortToast(getActivity(), "请先登录~");
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),887);
                }else {
                    startActivity(new Intent(getActivity(),MyDownloadActivity.class));
                }
            }
        });

        rl_local_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(),LocalMusicActivity.class));
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Matches when either the request code or the result code is 888, and this branch is
        // tested first. For example, request 887 with result code 888 opens MyCollectRingActivity,
        // not downloads.
        if (requestCode == 888 || resultCode == 888){

            loginuser = MyApplication.getInstance().readLoginUser();

            // If login was left without a user, readLoginUser still returns null and no screen
            // opens.
            if (loginuser !=null){
                startActivity(new Intent(getActivity(),MyCollectRingActivity.class));

            }

        }else if (requestCode == 887 || resultCode == 887){

            // Same re-check for the downloads flow, reached only when neither code is 888.
            loginuser = MyApplication.getInstance().readLoginUser();

            if (loginuser !=null){
                startActivity(new Intent(getActivity(),MyDownloadActivity.class));
            }
        }
    }
}
