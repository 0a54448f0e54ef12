/*
 * Shows the Bluetooth playback screen with its title set and the back control hidden, plus a "next
 * step" button that opens BluetoothActivity. When Constants.HomePage_PlayLocation is not -1, the
 * click also posts Constants.ChangeHomePageUI on the default EventBus so that subscribers can
 * update the home page.
 */
package com.dorsarex.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.ui.activity.BluetoothActivity;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.EmptyView;

import de.greenrobot.event.EventBus;

public class BluetoothFragment extends BaseFragment implements View.OnClickListener{

    private EmptyView emptyView;
    private TextView Top_Tv_title, Top_Tv_right;
    private RelativeLayout Top_Rl_back;
    private TextView nextStep;


    @Override
    protected void initData() {

    }

    /**
     * Returns a new instance on every call, so no fragment outlives the activity that hosts it.
     */
    public static BluetoothFragment newInstance() {

        return new BluetoothFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bluetooth,container,false);

        initView(view);

        return view;
    }


    private void initView(View view) {

        emptyView = new EmptyView(view);

        Top_Tv_title = Utils.findViewsById(view, R.id.top_tv_title);
        Top_Rl_back = Utils.findViewsById(view, R.id.top_rl_back);

        // The shared top bar is set up in code: this screen gives it its own title and hides the
        // back control, so the bar has no way back.
        Top_Tv_title.setText("蓝牙播放");
        Top_Rl_back.setVisibility(View.GONE);

        nextStep = Utils.findViewsById(view, R.id.nextStep);

        // The fragment is its own click listener, and onClick tells buttons apart by view id.
        nextStep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nextStep:
                // The activity is started first. The event below is posted only when the home page
                // holds a play location.
                startActivity(new Intent(getActivity(), BluetoothActivity.class));

                // -1 is the value that means no home tab holds a play location. HomepageFragment
                // uses any other value as an index into its tab list, so the UI change is
                // announced only when such an index exists.
                if (Constants.HomePage_PlayLocation!=-1) {
                    EventBus.getDefault().post(Constants.ChangeHomePageUI);
                }
                break;
        }
    }


}
