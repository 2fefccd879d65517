/*
 * Lets the user adjust an image held by a DraggingView through a strip of option panels (opacity,
 * zoom, rotate, effects, background), showing at most one panel at a time. The three seek bars
 * feed DraggingView setters directly through onProgressChanged. Effects decode a PNG from external
 * storage, copy it, run the named BitmapProcessing filter on an AsyncTask and hand the result to
 * the view. Backgrounds come either from a preset name or from a gallery picker whose result
 * returns through onActivityResult. A banner and an interstitial ad load on creation.
 */
package com.pribevik.drawer.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pribevik.drawer.BitmapLib.BitmapProcessing;
import com.pribevik.drawer.DrawView.DraggingView;
import com.pribevik.drawer.Lib.LoadingDialog;
import com.pribevik.drawer.Lib.Toaster;
import com.pribevik.drawer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class MergeActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private DraggingView draggingView;
    /**
     * Request code that links the gallery picker started in changeBackground to its result in
     * onActivityResult.
     */
    private static final int PICK_BACKGROUND = 1889;
    /**
     * Panels inflated once in onCreate and reused; onClick only moves them in and out of
     * linearOptions.
     */
    private View opacityView,zoomView,rotateView,effectView,backgroundView;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    /**
     * Track which panel is open so a second tap on the same button closes it; after any click at
     * most one flag is true.
     */
    private boolean opacityVisibility = false, zoomVisibility = false, rotateVisibility = false, effectVisibility = false, backgroundVisibility = false;
    private ImageButton opacityBtn, zoomBtn, rotateBtn, effectBtn, backgroundBtn, saveBtn;
    private LinearLayout linearOptions;
    private Intent galleryIntent;
    private SeekBar opacitySeek, zoomSeek, rotateSeek;
    private LoadingDialog loading_dialog;
    private LayoutInflater inflater;
    /**
     * Effect key taken from the content description of the tapped effect view.
     */
    private String effect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        getSupportActionBar().hide();
        loading_dialog = new LoadingDialog(this);
        draggingView = findViewById(R.id.dragging);
        linearOptions = findViewById(R.id.options);
        backgroundBtn = findViewById(R.id.bckg);
        opacityBtn = findViewById(R.id.opacity);
        zoomBtn = findViewById(R.id.zoom);
        rotateBtn = findViewById(R.id.rotate);
        effectBtn = findViewById(R.id.effect);
        saveBtn = findViewById(R.id.save);

        opacityBtn.setOnClickListener(this);
        backgroundBtn.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        effectBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        inflater = getLayoutInflater();
        // Inflated without a parent so each panel can be added to linearOptions later and removed
        // again.
        backgroundView = inflater.inflate(R.layout.background,null);
        opacityView = inflater.inflate(R.layout.opacity,null);
        zoomView = inflater.inflate(R.layout.zoom,null);
        rotateView = inflater.inflate(R.layout.rotate,null);
        effectView = inflater.inflate(R.layout.effects,null);

        // The seek bars live inside the detached panels, so their listeners stay set while the
        // panels are off screen.
        opacitySeek = opacityView.findViewById(R.id.opacity_seek);
        zoomSeek = zoomView.findViewById(R.id.zoom_seek);
        rotateSeek = rotateView.findViewById(R.id.rotate_seek);

        // All three bars share this activity's onProgressChanged, which tells them apart by id.
        opacitySeek.setOnSeekBarChangeListener(this);
        zoomSeek.setOnSeekBarChangeListener(this);
        rotateSeek.setOnSeekBarChangeListener(this);


        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }
    /**
     * Shows the interstitial only when one is loaded; otherwise nothing happens.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * Decodes "sign.png" under external storage, at the path given by the photo_path string, as
     * ARGB_8888. Returns null when the file is missing or anything else throws, since both cases
     * are caught.
     */
    private Bitmap bitmap(){
        Bitmap b = null;
        try{
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            File sdCard = Environment.getExternalStorageDirectory();
            String fileName = "sign.png";
            File file = new File(sdCard,getString(R.string.photo_path)+fileName);
            try {
                FileInputStream fis=new FileInputStream(file);
                // decodeStream also yields null when the content is not a decodable image.
                b = BitmapFactory.decodeStream(fis,null,opt);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }catch (Exception e){


        }
        return b;
        }
    /**
     * Called from the effect panel's views; the content description is the key matched in
     * doInBackground, for example "sepia". Each call decodes the file afresh instead of taking the
     * view's current bitmap.
     */
    public void chooseEffect(View v){
        effect = v.getContentDescription().toString();
        new ApplyEffects(bitmap()).execute(effect);
    }
    @Override
    public void onClick(View v) {
        // Clearing first means a toggle-off leaves the strip empty and a toggle-on leaves only the
        // chosen panel.
        linearOptions.removeAllViews();
        if(v.getId() == R.id.opacity){
            if(opacityVisibility == false){
                rotateVisibility = zoomVisibility = backgroundVisibility = effectVisibility = false;
                // Seeds the bar from the view's current value before showing it; if that changes
                // the progress, onProgressChanged fires and writes the same value back to the
                // view.
                opacitySeek.setProgress(draggingView.getOpacity());
                opacityVisibility = true;
                linearOptions.addView(opacityView);
            }
            else{
                opacityVisibility = false;
            }
        }
        else if(v.getId() == R.id.zoom){
            if(zoomVisibility == false){
                opacityVisibility = backgroundVisibility = rotateVisibility = effectVisibility = false;
                // Zoom uses the same seed-then-show order as opacity, so the bar never starts at a
                // stale position.
                zoomSeek.setProgress(draggingView.getZoom());
                zoomVisibility = true;
                linearOptions.addView(zoomView);
            }
            else{
                zoomVisibility = false;
            }
        }
        else if(v.getId() == R.id.rotate){
            if(rotateVisibility == false){
                zoomVisibility = backgroundVisibility = opacityVisibility = effectVisibility = false;
                // The angle is read from the view so the bar reflects earlier rotations.
                rotateSeek.setProgress(draggingView.getAngle());
                rotateVisibility = true;
                linearOptions.addView(rotateView);
            }
            else{
                rotateVisibility = false;
            }
        }

        else if(v.getId() == R.id.effect){
            // The effects and background buttons call show on every tap, whether the panel is
            // opening or closing.
            mInterstitialAd.show();
            if(effectVisibility == false){
                // Opening any panel clears every other flag.
                zoomVisibility = backgroundVisibility = opacityVisibility = rotateVisibility = false;
                effectVisibility = true;
                linearOptions.addView(effectView);
            }
            else{
                effectVisibility = false;
            }

        }
        else if(v.getId() == R.id.bckg){
            mInterstitialAd.show();
            if(backgroundVisibility == false){
                zoomVisibility = opacityVisibility = rotateVisibility = effectVisibility = false;
                backgroundVisibility = true;
                // Background presets and the gallery entry live in this panel and are handled by
                // changeBackground.
                linearOptions.addView(backgroundView);
            }
            else{
                backgroundVisibility = false;
            }

        }
        else if(v.getId() == R.id.save){
            // Save is handled by the view; the panel strip has already been cleared above.
            draggingView.onClickSave();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress values pass through unscaled, so each bar's range in its layout is the
            // range the view receives.
            if(seekBar.getId() == R.id.opacity_seek){
                draggingView.setOpacity(progress);
            }
            else if(seekBar.getId() == R.id.zoom_seek){
                draggingView.setZoom(progress);
            }
            else if(seekBar.getId() == R.id.rotate_seek){
                draggingView.setAngle(progress);
            }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the background request is handled; a cancelled pick or
        // another request code is ignored.
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // Opening the returned content URI can fail with FileNotFoundException, which
                    // is reported with a toast instead of changing the background.
                    InputStream in= getContentResolver().openInputStream(data.getData());
                    draggingView.setTheBackground(in);
                } catch (FileNotFoundException e) {
                    Toaster.make(getApplicationContext(),getString(R.string.something_wrong));
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * A content description of "bgs" opens the system picker for any image type; every other
     * description goes to the view as a preset background name.
     */
    public void changeBackground(View v){
        String bg = v.getContentDescription().toString();
        if(bg.equals("bgs")){
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent,PICK_BACKGROUND);
        }
        else {
            draggingView.setTheBackground(bg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * The constructor runs on the caller's thread, shows the loading dialog and makes a mutable
     * copy; doInBackground filters that copy off the main thread, and onPostExecute hides the
     * dialog and passes the result to the view.
     */
    private class ApplyEffects extends AsyncTask<String, String, Bitmap>{
        Bitmap bitmap;
            public ApplyEffects(Bitmap input_bitmap){
                if(!loading_dialog.isShowing()){
                    loading_dialog.show();
                }
                // The copy keeps the source config and is mutable; a null input stays null.
                bitmap = input_bitmap==null ? null : input_bitmap.copy(input_bitmap.getConfig(),true);
                // The garbage collection request is made only when a live input bitmap was given.
                if(input_bitmap!=null && !input_bitmap.isRecycled()){
                    System.gc();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(String... strings) {
                // A key that matches no branch returns the copy unchanged.
                String effect = strings[0];
                if(effect.equals("brightness")){
                    try{
                        // Each filter result replaces the field; if a call throws, the field keeps
                        // its previous bitmap and publishProgress sends the failure to the main
                        // thread for a toast.
                        bitmap = BitmapProcessing.brightness(bitmap,125);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("contrast")){
                    try{
                        bitmap = BitmapProcessing.contrast(bitmap,50);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("noise")){
                    try{
                        bitmap = BitmapProcessing.noise(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("flip")){
                    try{
                        // Flip runs first, then a rotation by 0 degrees on the flipped result.
                        bitmap = BitmapProcessing.flip(bitmap,false,true);
                        bitmap = BitmapProcessing.rotate(bitmap,0);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("hue")){
                    try{
                        bitmap = BitmapProcessing.hue(bitmap,180);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("tint")){
                    // Logs when the tint branch is reached, before the filter runs.
                    Log.d("Tint","reached");
                    try{
                        // The colour is built with alpha 1 and red, green and blue 239, 72, 54.
                        bitmap = BitmapProcessing.tint(bitmap,Color.argb(1,239,72,54));
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("gamma")){
                    try{
                        bitmap = BitmapProcessing.gamma(bitmap,24,24,24);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("invert")){
                    try{
                        bitmap = BitmapProcessing.invert(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("grayscale")){
                    try{
                        bitmap = BitmapProcessing.grayscale(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("sepia")){
                    try{
                        bitmap = BitmapProcessing.sepia(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("sharpen")){
                    try{
                        bitmap = BitmapProcessing.sharpen(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("gaussian")){
                    try{
                        bitmap = BitmapProcessing.gaussian(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("cbalance")){
                    try{
                        bitmap = BitmapProcessing.cfilter(bitmap,125,125,125);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("cdepth")){
                    try{
                        bitmap = BitmapProcessing.cdepth(bitmap,32);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("emboss")){
                    try{
                        bitmap = BitmapProcessing.emboss(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("boost")){
                    try{
                        bitmap = BitmapProcessing.boost(bitmap,1,75.0f);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("sketch")){
                    try{
                        // Sketch runs on a grayscale version, so the two calls must stay in this
                        // order; if the first throws, the second is skipped.
                        bitmap = BitmapProcessing.grayscale(bitmap);
                        bitmap = BitmapProcessing.sketch(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("vignette")){
                    try{
                        bitmap = BitmapProcessing.vignette(bitmap);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                else if(effect.equals("saturation")){
                    try{
                        bitmap = BitmapProcessing.saturation(bitmap,150);
                    }catch (Exception e){
                        publishProgress("toast");
                    }
                }
                // The same field is returned whether or not a filter succeeded.
                return bitmap;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // Runs on the main thread and shows the same message whatever values were
                // published.
                Toaster.make(getApplicationContext(),getString(R.string.something_wrong));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Hides the dialog that the constructor opened.
                if(loading_dialog.isShowing()){
                    loading_dialog.hide();
                }
                // The result replaces the image even after a failure, in which case the unmodified
                // copy, or none, is shown.
                draggingView.setBitmap(bitmap);
            }
        }
    }
