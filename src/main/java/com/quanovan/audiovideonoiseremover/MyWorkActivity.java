/*
 * Lists the files saved by the app's four tools and lets the user open, share or delete them, with
 * optional banner and interstitial ads. A tool button sets the static selectedMode (1 remove
 * noise, 2 recorder, 3 converter, 4 cutter) and calls refreshList. refreshList picks that tool's
 * folder under the first external media directory, shows the tool's marker image and passes the
 * path to loadFileList. loadFileList reads the folder, orders the files newest first and binds
 * them through the inner FileListAdapter, whose delete action calls refreshList again. The isVideo
 * field, set by refreshList, decides how rows are drawn and which MIME type is sent.
 */
package com.quanovan.audiovideonoiseremover;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import utils.AdsHelper;

public class MyWorkActivity extends AppCompatActivity {

    private FrameLayout adContainer;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    RadioGroup removeNoiseRadiog;
    RadioButton audioRadio, videoRadio;
    RelativeLayout removeNoiseBtn, audioRecordBtn, audioConverterBtn, audioCutterBtn,removeNoiseLayout;

    ImageView removeNoiseImg, audioRecordImg, audioConverterImg, audioCutterImg, deleteAllImg;
    /**
     * Static, so the chosen tool and media type outlive this activity and carry into the next
     * instance. onCreate only applies defaultMediaType when selectedMode is 1: a value of 1 checks
     * audio, and any other value checks video.
     */
    public static int selectedMode = 1, defaultMediaType = 1;
    RecyclerView fileList;
    TextView infoText;
    /**
     * Paths in the folder currently shown, newest first. refreshList replaces this with a new list
     * on every call, and delete-all walks this list.
     */
    ArrayList<String> files;
    FileListAdapter fileAdapter;
    boolean isVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        // When ads are off, interstitialAd stays null, so showInterstitialAd does nothing, and
        // bannerAd is never created.
        if (AdsHelper.shouldShowAds(this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);

            loadInterstitialAd();
            adContainer = findViewById(R.id.ad_view_container);

            // Create an AdView and set the ad unit ID on it.
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.pbe_banner_id));
            adContainer.addView(bannerAd);
            loadBannerAd();
        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }


        // Back shows the interstitial if one has loaded, then finishes right away. Without a
        // loaded ad this is a plain finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showInterstitialAd();
                finish();
            }
        });



        removeNoiseLayout = findViewById(R.id.removenoise_radio);
        removeNoiseRadiog = findViewById(R.id.removenoise_radiog);
        removeNoiseRadiog.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(checkedId);
            // Any button whose text isn't exactly "Audio" counts as video. refreshList then resets
            // isVideo anyway: from videoRadio in mode 1, and to false in other modes.
            isVideo = !radioButton.getText().toString().equals("Audio");
            refreshList();
        });
        audioRadio = findViewById(R.id.audio_radio);
        videoRadio = findViewById(R.id.video_radio);
        fileList = findViewById(R.id.file_list);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        infoText = findViewById(R.id.info_txt);
        findViewById(R.id.imageViewBack).setOnClickListener(view -> {
            getOnBackPressedDispatcher().onBackPressed();
        });
        deleteAllImg = findViewById(R.id.delete_all);
        deleteAllImg.setOnClickListener(view -> {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(MyWorkActivity.this, R.style.DimAlertDialog);
            builder2.setMessage("Do you want to delete all files?");
            builder2.setPositiveButton("Yes", (dialog, id) -> {
                // Deletes every path in the shown list and ignores each delete result. The
                // refreshList below rereads the folder, so any file that could not be removed
                // shows up again.
                for (int i = 0; i < files.size(); i++) {
                    new File(files.get(i)).delete();
                }
                Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                refreshList();
            });
            builder2.setNegativeButton("No", (dialog, id) -> dialog.cancel());
            builder2.show();
        });
        removeNoiseImg = findViewById(R.id.remove_noise_img);
        audioRecordImg = findViewById(R.id.audio_record_img);
        audioConverterImg = findViewById(R.id.audio_converter_img);
        audioCutterImg = findViewById(R.id.audio_cutter_img);
        removeNoiseBtn = findViewById(R.id.remove_noise_btn);
        removeNoiseBtn.setOnClickListener(view -> {
            selectedMode = 1;
            refreshList();
        });
        audioRecordBtn = findViewById(R.id.audio_record_btn);
        audioRecordBtn.setOnClickListener(view -> {
            selectedMode = 2;
            refreshList();
        });
        audioConverterBtn = findViewById(R.id.audio_converter_btn);
        audioConverterBtn.setOnClickListener(view -> {
            selectedMode = 3;
            refreshList();
        });
        audioCutterBtn = findViewById(R.id.audio_cutter_btn);
        audioCutterBtn.setOnClickListener(view -> {
            selectedMode = 4;
            refreshList();
        });
        // Checking a radio fires the group listener above, which calls refreshList, so this must
        // come after every view is looked up. The refreshList below covers the other modes, where
        // no radio is set here.
        if (selectedMode == 1) {
            if (defaultMediaType == 1) {
                audioRadio.setChecked(true);
            } else {
                videoRadio.setChecked(true);
            }
        }
        refreshList();
    }

    /**
     * The AdView must already exist, since the size is set on it before loading.
     */
    private void loadBannerAd() {
        // Create an ad request and load the adaptive banner ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    private AdSize buildAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp. For example, a 1080-pixel-wide screen at density 2.75 gives
        // 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Stores the loaded ad, or clears it with null. Both the load callbacks and the show callback
     * use it.
     */
    static void setInterstitialAd(MyWorkActivity mainActivity, InterstitialAd interstitialAd) {
        mainActivity.interstitialAd = interstitialAd;
    }

    void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous. interstitialAd stays null until onAdLoaded, and a failure sets
        // it to null, so a back press before then shows no ad.
        InterstitialAd.load(this, getString(R.string.pbe_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError insertionAd) {
                setInterstitialAd(MyWorkActivity.this, null);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                setInterstitialAd(MyWorkActivity.this, interstitialAd);
            }
        });
    }

    /**
     * Builds the folder for selectedMode from the first external media directory plus the app
     * name, and shows only that mode's marker image. A selectedMode outside 1 to 4 returns without
     * touching the list. In mode 1 the video radio picks between the Remove Noise Video and Remove
     * Noise Audio subfolders.
     */
    public void refreshList() {
        String path = "";
        if (selectedMode == 1) {
            removeNoiseImg.setVisibility(View.VISIBLE);
            audioRecordImg.setVisibility(View.GONE);
            audioConverterImg.setVisibility(View.GONE);
            audioCutterImg.setVisibility(View.GONE);
            files = new ArrayList<>();
            if (videoRadio.isChecked()) {
                isVideo = true;
                path = getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/Remove Noise/Remove Noise Video/";
            } else {
                isVideo = false;
                path = getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/Remove Noise/Remove Noise Audio/";
            }
        } else if (selectedMode == 2) {
            isVideo = false;
            removeNoiseImg.setVisibility(View.GONE);
            audioRecordImg.setVisibility(View.VISIBLE);
            audioConverterImg.setVisibility(View.GONE);
            audioCutterImg.setVisibility(View.GONE);
            files = new ArrayList<>();
            path = getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/" + "Audio Recorder";
        } else if (selectedMode == 3) {
            isVideo = false;
            removeNoiseImg.setVisibility(View.GONE);
            audioRecordImg.setVisibility(View.GONE);
            audioConverterImg.setVisibility(View.VISIBLE);
            audioCutterImg.setVisibility(View.GONE);
            files = new ArrayList<>();
            path = getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/" + "Audio Converter";
        } else if (selectedMode == 4) {
            isVideo = false;
            removeNoiseImg.setVisibility(View.GONE);
            audioRecordImg.setVisibility(View.GONE);
            audioConverterImg.setVisibility(View.GONE);
            audioCutterImg.setVisibility(View.VISIBLE);
            files = new ArrayList<>();
            path = getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/" + "Audio Cutter";
        } else return;

        loadFileList(path);
    }

    /**
     * Expects files to be non-null, which holds because refreshList sets it just before calling
     * here.
     */
    private void loadFileList(String path) {
        if (!files.isEmpty()) {
            files.clear();
        }
        try {
            File file = new File(path);

            ArrayList<File> filesArrayList = new ArrayList<>();
            try {
                // listFiles returns null for a missing path or a non-directory. requireNonNull
                // then throws, and the catch below leaves the list empty.
                Collections.addAll(filesArrayList, Objects.requireNonNull(file.listFiles()));

                // Sorts oldest first by modification time.
                Collections.sort(filesArrayList, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
            } catch (Exception e) {
                // A missing or unreadable folder leaves the list empty.
            }
            if (filesArrayList.size() > 0) {
                for (int i = 0; i < filesArrayList.size(); i++) {
                    files.add(filesArrayList.get(i).getPath());
                }
            }

            // Reversing the ascending sort gives newest first. For example, times 100, 300, 200
            // sort to 100, 200, 300 and reverse to 300, 200, 100.
            files = reverseList(files);
            // A fresh adapter is set each time there are files. When the list is empty the old
            // adapter stays attached, but the list is hidden behind the info text and delete-all
            // is hidden.
            if (files.size() > 0) {
                fileList.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.GONE);
                deleteAllImg.setVisibility(View.VISIBLE);
                fileAdapter = new FileListAdapter(files);
                fileList.setAdapter(fileAdapter);

            } else {
                fileList.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                deleteAllImg.setVisibility(View.GONE);
            }
            // The audio/video choice only applies to the remove-noise folders.
            if (selectedMode == 1) {
                removeNoiseLayout.setVisibility(View.VISIBLE);
            } else {
                removeNoiseLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverses in place and returns the same list. For example, [a,b,c] becomes [c,a,b] and then
     * [c,b,a]. Empty and one-element lists are returned untouched.
     */
    public ArrayList<String> reverseList(ArrayList<String> list) {

        int i = list.size() - 1;

        // Repeatedly moves the last element to the front part, reversing the list in place.
        for (int j = 0; j < i; j++) {
            list.add(j, list.remove(i));
        }
        return list;
    }


    /**
     * Binds the path list to rows and keeps the list it was given. refreshList always builds a new
     * list and a new adapter rather than changing this one.
     */
    public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

        private final ArrayList<String> files;

        public FileListAdapter(ArrayList<String> files) {
            this.files = files;
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mywork_item, parent, false);

            return new FileViewHolder(listItemView);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, final int position) {
            // Reads the activity's isVideo at bind time. Video rows get a Glide thumbnail from the
            // file with disk and memory caches off, so each bind decodes the file again. Audio
            // rows get a fixed, padded icon.
            if (isVideo) {
                holder.tagIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.tagIcon.setPadding(2, 2, 2, 2);
                Glide.with(getBaseContext()).load(files.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.tagIcon);
            } else {
                holder.tagIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.tagIcon.setPadding(25, 25, 25, 25);
                holder.tagIcon.setImageResource(R.drawable.ic_audio_thumb);
            }
            holder.nameText.setText(new File(files.get(position)).getName());
            holder.mainLayout.setOnClickListener(view -> {
                Uri path = Uri.fromFile(new File(files.get(position)));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(path, isVideo ? "video/*" : "audio/*");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MyWorkActivity.this, "No app found to open this file", Toast.LENGTH_SHORT).show();
                }
            });
            holder.shareButton.setOnClickListener(view -> {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String audioPath = files.get(position);
                shareIntent.setType(isVideo ? "video/*" : "audio/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I created this file using " + getResources().getString(R.string.app_name) + " click on below link to download app now : \n\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyWorkActivity.this, getPackageName() + ".provider", new File(audioPath)));
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            });
            holder.deleteButton.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyWorkActivity.this, R.style.DimAlertDialog);
                builder.setMessage("Do you want to delete this file?");
                // After deleting, refreshList rebuilds the whole list and adapter instead of
                // removing one row.
                builder.setPositiveButton("Yes", (dialog, id) -> {
                    new File(files.get(position)).delete();
                    Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                    refreshList();
                });
                builder.setNegativeButton("No", (dialog, id) -> dialog.cancel());
                builder.show();
            });
            // Selecting the name view lets a marquee ellipsize, if the row layout sets one, scroll
            // long names.
            holder.nameText.setSelected(true);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Looks up the row's subviews from mywork_item once, so binding only sets their contents.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder {
            ImageView tagIcon;
            RelativeLayout mainLayout;
            TextView nameText;
            ImageView shareButton;
            ImageView deleteButton;

            public FileViewHolder(View itemView) {
                super(itemView);
                tagIcon = itemView.findViewById(R.id.tagicon);
                mainLayout = itemView.findViewById(R.id.mainlayout);
                shareButton = itemView.findViewById(R.id.share_img);
                deleteButton = itemView.findViewById(R.id.delete_img);
                nameText = itemView.findViewById(R.id.audio_name);
            }
        }
    }

    /**
     * Shows the ad at most once per load. When the ad appears the reference is cleared, so later
     * calls return early. This class only starts a new load in onCreate.
     */
    void showInterstitialAd() {
        // If Interstitial Ads aren't ready yet, do nothing.
        if (interstitialAd == null) return;

        // Display the ad.
        interstitialAd.show(this);

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // A shown ad can't be shown again, so drop the reference.
                setInterstitialAd(MyWorkActivity.this, null);
            }
        });
    }
}
