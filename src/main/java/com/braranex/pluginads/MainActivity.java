/*
 * Shows two buttons and sends their taps to the shared AdsController. On creation it gives the
 * controller the activity and placement ids, then starts FAN and Unity loading; each tap asks the
 * controller for an interstitial or a rewarded video.
 */
package com.braranex.pluginads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.braranex.pluginads.controller.AdsController;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "NINHDZ-" + MainActivity.class.getSimpleName();

    private Button btnInter, btnVideo;
    public AdsController adsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnInter = findViewById(R.id.btn_inter);
        btnVideo = findViewById(R.id.btn_video);

        btnVideo.setOnClickListener(this);
        btnInter.setOnClickListener(this);

        adsController = AdsController.getInstance();
        adsController.initAds(this,"YOUR_FAN_INTER_PLACEMENT_ID",
                "YOUR_FAN_VIDEO_PLACEMENT_ID",
                "YOUR_UNITY_GAME_ID",
                "YOUR_ADMOB_INTER_UNIT_ID",
                "YOUR_ADMOB_VIDEO_UNIT_ID");
        // These calls must come after initAds, because they read the activity, ids and managers it
        // stores. AdMob is not started here; the controller starts it only when a FAN load fails.
        adsController.initInterFAN();
        adsController.initVideoFAN();
        adsController.initUnityAds();

    }

    @Override
    public void onClick(View v) {
        // Any view id other than the two buttons matches no case and is ignored.
        switch (v.getId()){
            case R.id.btn_inter:
                adsController.callShowInter();
                break;
            case R.id.btn_video:
                adsController.callShowVideo();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
