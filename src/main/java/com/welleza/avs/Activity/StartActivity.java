/*
 * Runs the app's start screen. It binds four tap areas, asks for storage, audio and camera
 * permissions, loads a banner and two interstitial ads, and, with a network, checks for an update.
 * Taps go to video capture, MainActivity, FoldersActivity or IntroActivity. The Split and
 * Creations taps count themselves in preferences and show an interstitial once the count reaches
 * one and an ad is loaded, and that ad's close callback then does the navigation. A captured
 * video's path is resolved from its content Uri and passed to VideoPreview.
 */
package com.welleza.avs.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welleza.avs.R;
import com.welleza.avs.Utils.AppPreferences;
import com.welleza.avs.Utils.FontStyle;
import com.welleza.avs.Utils.AppUtils;
import com.welleza.avs.Utils.PermissionHelper;

import java.io.File;

@SuppressWarnings("ALL")
public class StartActivity extends AppCompatActivity implements OnClickListener,UpdateChecker.UpdateListener{
    /**
     * Tap areas handled by onClick; they are found in bindViews and registered in
     * setClickListeners.
     */
    LinearLayout infoLayout,recordLayout,splitLayout,creationLayout;
    TextView recordText,galleryText,infoText,splitText,appNameText;
    boolean ready=false;
    PermissionHelper permissionChecker;
    AppPreferences preferences;
    /**
     * pendingTarget picks where interstitialInfo's close callback goes: 0 opens MainActivity and
     * finishes this screen, any other value opens IntroActivity and keeps it; splitCount and
     * creationCount hold the last counts written to preferences.
     */
    int splitCount,pendingTarget,creationCount;
    ComponentName component=null;
    /**
     * Two separate instances let the Split/Info taps and the Creations tap each keep their own
     * loaded ad and their own close behaviour.
     */
    private InterstitialAd interstitialInfo,interstitialCreation;
    private AdView adView;

    /**
     * Called from the update dialog's positive button with the link passed to onUpdateAvailable;
     * the link is handed to whatever app handles ACTION_VIEW for it.
     */
    private void openUrl(String updateLink) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);

    }
    /**
     * Must run after setContentView, otherwise findViewById finds no views here and initialize
     * would fail when it sets fonts and loads the banner.
     */
    private void bindViews() {
        recordText=findViewById(R.id.tvrecord);
        galleryText=findViewById(R.id.tvGallery);
        infoText=findViewById(R.id.tvInfo);
        splitText=findViewById(R.id.tvsplit);
        appNameText=findViewById(R.id.tvAppname);
        creationLayout=findViewById(R.id.llCreation);
        infoLayout=findViewById(R.id.llInfo);
        recordLayout=findViewById(R.id.llRecord);
        splitLayout=findViewById(R.id.llSplit);
        adView = findViewById (R.id.adView);
    }

    /**
     * The permission check comes first, so the permission dialog can appear before any ad or
     * update work starts.
     */
    private void initialize() {
        permissionChecker=new PermissionHelper(this);
        if(permissionChecker.needsStoragePermission())
            showPermissionDialog();
        preferences=new AppPreferences(this,getString(R.string.EPREF_NAME),0);
        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");
        interstitialInfo=new InterstitialAd(this);
        interstitialCreation=new InterstitialAd(this);
        interstitialInfo.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_1");
        interstitialCreation.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
        // Both ad listeners are set before any load, so a close callback exists whenever an ad is
        // shown from onClick.
        interstitialInfo.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next info ad starts loading as soon as this one closes, so a later tap can
                // show one.
                loadInfoInterstitial();
                if (pendingTarget == 0) {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(StartActivity.this, IntroActivity.class);
                    startActivity(intent);
                }
            }
        });
        interstitialCreation.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the creations ad closes, its replacement starts loading and
                // FoldersActivity opens in place of this screen.
                loadCreationInterstitial();
                Intent intent = new Intent(StartActivity.this, FoldersActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Offline, neither interstitial is requested, so isLoaded() stays false and every onClick
        // branch navigates directly.
        if(AppUtils.isNetworkConnected(StartActivity.this)) {
            UpdateChecker.getInstance(this).setListener(this).check();
            loadInfoInterstitial();
            loadCreationInterstitial();
        }
        recordText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        galleryText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        appNameText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        splitText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        infoText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        // The banner is requested whether or not a network was found.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setClickListeners() {
        splitLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        creationLayout.setOnClickListener(this);
    }
    // The settings button is offered from the second time the dialog is shown
    private boolean settingsShown=false;
    /**
     * Builds a dialog that cannot be cancelled. Its OK button requests four permissions under
     * request code 922, and onRequestPermissionsResult can call this method again while any of
     * them is still missing.
     */
    private void showPermissionDialog() {
        final Typeface typeface = Typeface.createFromAsset(StartActivity.this.getAssets(), "fonts/exo2medium.ttf");
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        TextView phoneText=dialog.findViewById(R.id.tvPhone);
        TextView appPermissionText=dialog.findViewById(R.id.tvgrantpermission);
        TextView storageText=dialog.findViewById(R.id.tvstorage);
        TextView permissionTips=dialog.findViewById(R.id.tvpermissiontips);
        appPermissionText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        storageText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        permissionTips.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        phoneText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        dialog.setTitle(getResources().getString(R.string.permission));
        dialog.setCancelable(false);
        Button yes =  dialog.findViewById(R.id.ok);
        yes.setTypeface(typeface);
        yes.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {

            // Below API level M no runtime request is made, so OK only closes the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 922);
            dialog.dismiss();

        } });
        // The settings button opens this app's details page under request code 101;
        // onActivityResult acts only on request code 1, so nothing runs there when the user comes
        // back.
        if(settingsShown){
            Button settings=dialog.findViewById(R.id.settings);
            settings.setTypeface(typeface);
            settings.setVisibility(View.VISIBLE);
            settings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 101);
                    dialog.dismiss();
                }
            });
        }else settingsShown=true;

        dialog.show();
    }

    private void loadInfoInterstitial() {
        // A new request goes out only when both isLoading() and isLoaded() are false, so repeated calls from the
        // callbacks and show methods don't send duplicate requests.
        if (!interstitialInfo.isLoading() && !interstitialInfo.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialInfo.loadAd(adRequest);
        }
    }
    /**
     * Uses the same guard as loadInfoInterstitial, applied to the creations ad.
     */
    private void loadCreationInterstitial() {
        if (!interstitialCreation.isLoading() && !interstitialCreation.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialCreation.loadAd(adRequest);
        }
    }

    /**
     * When no ad is loaded, this only starts a load: nothing is shown and no navigation happens,
     * because navigation lives in onAdClosed.
     */
    private void showInfoInterstitial() {
        if (interstitialInfo != null && interstitialInfo.isLoaded()) {
            interstitialInfo.show();
        } else {
            loadInfoInterstitial();
        }
    }
    private void showCreationInterstitial() {
        if (interstitialCreation != null && interstitialCreation.isLoaded()) {
            interstitialCreation.show();
        } else {
            loadCreationInterstitial();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.finish, menu);
        return true;
    }
    /**
     * The show methods check for null, so clearing the references stops them from showing an ad
     * after destroy; adView.destroy releases the banner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        interstitialInfo=null;
        interstitialCreation=null;
        adView.destroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llRecord:
                if(permissionChecker.needsStoragePermission()){
                    showPermissionDialog();
                }
                else{
                    // Request code 1 is the only code that onActivityResult handles.
                    Intent intentRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(intentRecord, 1);
                }
                break;
            case R.id.llSplit:
                if(permissionChecker.needsStoragePermission()){
                    showPermissionDialog();
                }
                else {
                    // Set before any ad is shown, so interstitialInfo's close callback opens
                    // MainActivity and finishes this screen.
                    pendingTarget = 0;
                    // total_split counts Split taps across launches and goes back to 0 only when
                    // the ad is actually shown. For example, with 0 stored a tap stores 1 and
                    // shows the ad if interstitialInfo.isLoaded() is true, then stores 0. If isLoaded() is false
                    // the 1 stays, and the next tap stores 2.
                    splitCount=preferences.getInt("total_split",0);
                    splitCount++;
                    preferences.putInt("total_split",splitCount);
                    // Offline, the count has already been incremented and is not reset, so it
                    // keeps growing until a later online tap shows an ad.
                    if (!AppUtils.isNetworkConnected(this)) {
                        Intent intent2 = new Intent(this, MainActivity.class);
                        startActivity(intent2); finish();

                    } else if (preferences.getInt("total_split", 0) < 1) {

                        Intent intent2 = new Intent(this, MainActivity.class);
                        startActivity(intent2); finish();

                    } else if (preferences.getInt("total_split", 0) >= 1) {
                        // On this path navigation happens later, in the onAdClosed() callback set up in
                        // initialize, not here.
                        if (interstitialInfo.isLoaded()) {
                            showInfoInterstitial();
                            // The reset happens right after show() returns, before the ad is
                            // closed, so a tap that shows an ad always leaves 0 stored.
                            preferences.putInt("total_split", 0);
                        }
                        else{
                            // With no ad loaded the user goes straight on, and the count stays
                            // stored for the next tap.
                            Intent intent2 = new Intent(this, MainActivity.class);
                            startActivity(intent2); finish();

                        }
                    }
                    // Debug log of the count after this tap, either 0 after an ad or the
                    // incremented value.
                    Log.d("PREFTEST", ""+preferences.getInt("total_split",0));
                }
                break;

            case R.id.llCreation:
                if(permissionChecker.needsStoragePermission()){
                    showPermissionDialog();
                }
                else {
                    // Counts Creations taps under total_mycre with the same rules as total_split:
                    // for example, with 0 stored a tap stores 1, and if the ad is loaded it is
                    // shown and 0 is stored, with FoldersActivity opened later in onAdClosed.
                    creationCount=preferences.getInt("total_mycre",0);
                    creationCount++;
                    preferences.putInt("total_mycre",creationCount);
                    if (!AppUtils.isNetworkConnected(this)) {
                        Intent intent2 = new Intent(this, FoldersActivity.class);
                        startActivity(intent2); finish();
                        // Returning here ends onClick just as the break below would.
                        return;
                    }
                    else if((preferences.getInt("total_mycre",0)<1)){
                        Intent intent2 = new Intent(this, FoldersActivity.class);
                        startActivity(intent2); finish();
                        return;
                    }else if(preferences.getInt("total_mycre",0)>=1){
                        if(interstitialCreation.isLoaded()){
                            showCreationInterstitial();
                            preferences.putInt("total_mycre",0);
                        }else {
                            Intent intent2 = new Intent(this, FoldersActivity.class);
                            startActivity(intent2); finish();
                        }
                    }
                }
                break;

            case R.id.llInfo:
                if(permissionChecker.needsStoragePermission()){
                    showPermissionDialog();
                }
                else {
                    // With 1 set, the close callback opens IntroActivity without finishing, so
                    // Back from it returns here; Info keeps no counter and shows the ad on every
                    // tap that finds one loaded.
                    pendingTarget = 1;
                    if (!AppUtils.isNetworkConnected(this)) {
                        Intent intent2 = new Intent(this, IntroActivity.class);
                        // No finish() here, so this screen stays beneath IntroActivity.
                        startActivity(intent2);
                        return;
                    } else if (interstitialInfo.isLoaded()) {
                        showInfoInterstitial();
                    }
                    else{
                        Intent intent2 = new Intent(this, IntroActivity.class);
                        startActivity(intent2);
                    }
                }
                break;

        }
    }
    /**
     * Reads the "_data" column for the Uri and returns null when the query gives no cursor or the
     * cursor has no rows. getColumnIndexOrThrow throws IllegalArgumentException when that column
     * is absent.
     */
    public String getPathFromUri(Uri contentUri){
        String[] proj={"_data"};
        Cursor cursor=getContentResolver().query(contentUri, proj, null, null,null);
        if(cursor==null){
            return null;
        }
        int columnIndex=cursor.getColumnIndexOrThrow("_data");
        String path=cursor.moveToFirst()?cursor.getString(columnIndex):null;
        cursor.close();
        return path;
    }
    @Override
    public void onUpdateAvailable(final String updateLink) {
        new AlertDialog.Builder(this)
                .setTitle("Update available")
                .setMessage("Please, update app to new version")

                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openUrl(updateLink);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1){
            if(resultCode==RESULT_OK){
                // RESULT_OK can still come without data or with a Uri that gives no path; both
                // cases end in the failure toast and keep the user on this screen.
                Uri uri=data==null?null:data.getData();
                String path=uri==null?null:getPathFromUri(uri);
                if(path==null){
                    Toast.makeText(this,"Failed to record video",Toast.LENGTH_LONG).show();
                    return;
                }
                // The name is the last path segment: for a path ending in "/Movies/clip.mp4" it is
                // "clip.mp4".
                File file=new File(path).getAbsoluteFile();
                String name=file.getName();
                Intent i=new Intent(this, VideoPreview.class);
                i.putExtra("name",name);
                i.putExtra("path",path);
                startActivity(i);
                // Finishing means Back from the preview does not return to this screen.
                finish();

                // The recorded video's name and path are passed to VideoPreview
            }
            else if(resultCode==RESULT_CANCELED){
                Toast.makeText(this,"Video recording cancelled.",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this,"Failed to record video",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before initialize uses them, and listeners go on
        // last, once the preferences and permission helper used by onClick exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        bindViews();
        initialize();
        setClickListeners();

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content root is passed only so the layout's parameters resolve; attachToRoot is
        // false, so the view goes into the dialog rather than the activity.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        Button yes=dialogView.findViewById(R.id.buttonYes);
        Button no=dialogView.findViewById(R.id.buttonNo);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only Yes or No closes the dialog.
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog exitDialog = builder.create();
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // -----------------------------------------
        // Respond to action bar button presses
        // -----------------------------------------

        // get the current item id
        int id = item.getItemId();
        // Share sends a plain-text message that ends with a store listing link built from this
        // app's package name. Rate opens the store app by its market scheme, and if no app handles
        // that scheme the web listing opens instead.
        String shareText;
        // check if share app button pressed
        if (id == R.id.shareApp) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Auto Video Splitter");
                shareText =  "\nWant to split videos for status stories ? Here is the solution for you. Download Now\n\n";
                //content you want to share along with text
                shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName();
                share.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(share, "choose one"));
            } catch (Exception e) {}

            // check if rate app button is pressed
        } else if (id == R.id.rateApp) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the store as a separate document task that is not kept in history.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())
                ));
            }
        }
        // Every item, handled or not, is then passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 922:
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){

                    }else if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED){

                    }else{
                        // Example: storage is granted but camera is denied, so the first result
                        // passes and the all-four check fails, and the dialog opens again, now
                        // with the settings button.
                        showPermissionDialog();
                    }
                }else {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

                    }else{
                        if(!((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED)))
                        {
                            // Even when the first result was denied, the dialog reopens only if
                            // one of the four is still missing when checked here; below API level
                            // M both branches do nothing.
                            showPermissionDialog();

                        }

                    }
                }
                break;
        }

    }
}
