/*
 * Hosts a DrawingView used as an eraser and wires five toolbar buttons to its undo, redo, reset
 * and save calls, plus a dialog that sets the eraser radius. The radius starts at 20, and the size
 * dialog maps each seek bar step to 8 units of radius. A banner ad loads on creation, and an
 * interstitial is shown as soon as it finishes loading and again on reset if one is loaded at that
 * moment.
 */
package com.pribevik.drawer.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.pribevik.drawer.DrawView.DrawingView;
import com.pribevik.drawer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class EraseActivity extends AppCompatActivity implements View.OnClickListener {
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    private DrawingView drawView;
    private ImageButton undoBtn,resetBtn,redoBtn,sizeBtn,okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        getSupportActionBar().hide();
        drawView = findViewById(R.id.drawing);
        // Starting radius; the size dialog reads it back, so this value also decides where its
        // seek bar starts.
        drawView.setRadius(20);
        undoBtn = findViewById(R.id.undo);
        undoBtn.setOnClickListener(this);
        redoBtn = findViewById(R.id.redo);
        redoBtn.setOnClickListener(this);
        resetBtn = findViewById(R.id.reset);
        resetBtn.setOnClickListener(this);
        sizeBtn = findViewById(R.id.brush_size);
        sizeBtn.setOnClickListener(this);
        okBtn = findViewById(R.id.ok);
        okBtn.setOnClickListener(this);
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Showing from onAdLoaded means the interstitial appears on its own once loading
        // completes, without any tap.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

    }



    /**
     * Does nothing when no ad is loaded, so callers can invoke it at any time.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    public void onClick(View view){
        if(view.getId() == R.id.redo) {
            drawView.onClickRedo();
        }else if(view.getId() == R.id.undo) {
            drawView.onClickUndo();
        }
        else if(view.getId() == R.id.reset){
            // The ad is requested before the canvas is cleared, so reset always proceeds whether
            // or not an ad shows.
            showInterstitial();
            drawView.onClickReset();
        }
        else if(view.getId() == R.id.brush_size){
            final Dialog brushDialog = new Dialog(this);
            brushDialog.setTitle("Eraser size:");
            brushDialog.setContentView(R.layout.size);
            SeekBar seekBar = brushDialog.findViewById(R.id.seekBar);
            // Integer division. The default radius of 20 starts the bar at 20/8 = 2.
            seekBar.setProgress(drawView.getRadius()/8);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each step is 8 units of radius: progress 3 gives 24, and progress 0 gives a
                    // radius of 0.
                    drawView.setRadius(progress*8);
                }
                public void onStartTrackingTouch(SeekBar seekBar) { }
                // Releasing the thumb closes the dialog, so each opening allows one drag.
                public void onStopTrackingTouch(SeekBar seekBar) {brushDialog.dismiss();}
            });
            brushDialog.show();
        }
        else if(view.getId() == R.id.ok){
            drawView.onClickSave();
        }
    }
}
