/*
 * Lists the finished videos in the output directory and opens a chosen one in an external player.
 * On create, the paths are loaded into the static VideoFileRegistry.videoPaths list if read
 * permission is held (always true below API 23); otherwise the permission is requested. The
 * adapter is given that same list, so a load after the grant only needs notifyDataSetChanged.
 * Either the no-video text or the list is shown, depending on whether the list is empty.
 */
package com.dream.videomakerwithmusic.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.FfmpegFiles;
import com.FontHelper;
import com.VideoFileRegistry;
import com.VideoListAdapter;
import com.dream.videomakerwithmusic.R;

import java.io.File;

public class MyCreationActivity extends BaseActivity implements VideoListAdapter.VideoItemClickListener{

    /**
     * Set each time playVideo launches a player; nothing in this class clears it.
     */
    public static boolean launchingVideo = false;
    private ListView videoList;
    private RelativeLayout toolbar;
    private TextView noVideoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        TextView toolBarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText(getString(R.string.my_creation));
        FontHelper.applyFont(this,toolBarTitle );

        ImageView back = (ImageView)findViewById(R.id.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCreationActivity.this.finish();
            }
        });

        noVideoText = (TextView)findViewById(R.id.txtNoVideo);
        videoList = (ListView)findViewById(R.id.rv_videolist);
        //Load the videos from the storage
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
        else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
            // Request code 5 is the one matched in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }

        // Decided here from the list's size at this point, and again after a grant.
        if (VideoFileRegistry.videoPaths.size() <=  0){
            noVideoText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        }else{
            Log.e("size",""+VideoFileRegistry.videoPaths.size());
            noVideoText.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
        }
        // The adapter holds the registry's own list, so clearing and rescanning it in loadVideos
        // changes the adapter's data in place.
        VideoListAdapter videoListAdapter = new VideoListAdapter(this,VideoFileRegistry.videoPaths,this);
        videoList.setAdapter(videoListAdapter);
    }

    /**
     * Clears the list before scanning, so repeated loads (on create and after a grant) do not
     * duplicate paths.
     */
    private static void loadVideos() {
        VideoFileRegistry.videoPaths.clear();
        VideoFileRegistry.scanDirectory(new File(FfmpegFiles.outputDirectory.getAbsolutePath()));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Only the first result is checked, which matches the single permission requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadVideos();
                    noVideoText.setVisibility(VideoFileRegistry.videoPaths.size() <= 0 ? View.VISIBLE : View.GONE);
                    videoList.setVisibility(VideoFileRegistry.videoPaths.size() <= 0 ? View.GONE : View.VISIBLE);
                    ((VideoListAdapter) videoList.getAdapter()).notifyDataSetChanged();
                } else {
                    // A denial asks again while the system still lets the app ask, so "don't ask
                    // again" ends the requests.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                    }
                }
                break;
        }
    }

    @Override
    public void playVideo(int position) {
        launchingVideo = true;
        // The data URI given here is replaced by setDataAndType with a FileProvider content URI
        // under the authority packageName + ".provider"; the read-grant flag lets the chosen
        // player open it. The position indexes videoPaths directly, so it must be in range.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(new File(VideoFileRegistry.videoPaths.get(position)))));
        intent.setDataAndType( FileProvider.getUriForFile(
                this,
                this.getPackageName() + ".provider",
                new File(VideoFileRegistry.videoPaths.get(position))),    "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Play video"));
    }
}
