/*
 * Plays a finished video, whose path arrives as EXTRA_TEXT, and offers ways to share it. A single
 * onClick handles all six buttons by view id: back, home to MyCreationActivity, three sends aimed
 * at fixed app packages, and a general chooser. Every share builds an ACTION_SEND with a
 * FileProvider content URI under packageName + ".provider" and grants read access to that URI.
 */
package com.dream.videomakerwithmusic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.BaseActivity;
import com.dream.videomakerwithmusic.R;

import java.io.File;

public class ShareActivity extends BaseActivity implements View.OnClickListener{

    public VideoView videoView;

    private String videoPath;
    private File videoFile;

    private ImageView backButton ;
    private ImageView homeButton ;
    private ImageView whatsappButton ;
    private ImageView instagramButton ;
    private ImageView facebookButton ;
    private ImageView moreButton ;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Built once per click but used only by the share cases.
        Intent intent = new Intent(Intent.ACTION_SEND);

        switch (v.getId()) {

            case R.id.ic_back:
                onBackPressed();
                applyTransition();
                break;

            case R.id.home:
                Intent home = new Intent(this, MyCreationActivity.class);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.putExtra("ToHome", true);
                startActivity(home);
                // Finishes after starting MyCreationActivity, so this share screen is not left on
                // the back stack.
                finish();
                applyTransition();
                break;

            case R.id.iv_whatsapp:
                // setPackage limits the send to one app. If nothing can handle it, or the URI
                // cannot be built, the exception is caught and a toast is shown instead.
                try {
                    intent.setPackage("com.whatsapp");
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            this,
                            this.getPackageName() + ".provider",
                            videoFile));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                catch (Exception u){
                    Toast.makeText(this, "WhatsApp doesn't installed",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_instagram:
                try {
                    intent.setPackage("com.instagram.android");
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            this,
                            this.getPackageName() + ".provider",
                            videoFile));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                catch (Exception u){
                    Toast.makeText(this, "Instagram doesn't installed",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_facebook:
                try {
                    intent.setPackage("com.facebook.katana");
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            this,
                            this.getPackageName() + ".provider",
                            videoFile));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                catch (Exception u){
                    Toast.makeText(this, "Facebook doesn't installed",Toast.LENGTH_LONG).show();
                }
                break;


                case R.id.iv_Share_More:
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            this,
                            this.getPackageName() + ".provider",
                            videoFile));
                    intent.setDataAndType(FileProvider.getUriForFile(
                                    this,
                                    this.getPackageName() + ".provider",
                                    videoFile),
                            "video/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share Video"));
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);


        videoView = (VideoView)findViewById(R.id.vvVideoView);

        // The extra must be present, because new File throws NullPointerException for a null path.
        videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        videoFile = new File(videoPath);
        videoView.setVideoPath(videoPath);
        // Starts playback as soon as the screen is created.
        videoView.start();

        backButton = (ImageView)findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);
        homeButton = (ImageView)findViewById(R.id.home);
        homeButton.setOnClickListener(this);
        whatsappButton = (ImageView)findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);
        instagramButton = (ImageView)findViewById(R.id.iv_instagram);
        instagramButton.setOnClickListener(this);
        facebookButton = (ImageView)findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);
        moreButton = (ImageView)findViewById(R.id.iv_Share_More);
        moreButton.setOnClickListener(this);


    }
}
