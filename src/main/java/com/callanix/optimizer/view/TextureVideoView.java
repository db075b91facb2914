package com.callanix.optimizer.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video from a Uri on a TextureView with MediaPlayer. The player is opened once both the
 * source and the surface exist; play() before that starts playback as soon as it is prepared.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    public enum ScaleType {
        /** The video is stretched to the view's bounds. */
        DEFAULT,
        /** The video keeps its aspect ratio and covers the view, cropping what overflows. */
        CENTER_CROP
    }

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private Uri mUri;
    private ScaleType mScaleType = ScaleType.DEFAULT;
    private boolean mLooping;
    private boolean mPrepared;
    private boolean mPlayRequested;
    private int mVideoWidth;
    private int mVideoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTransform();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setDataSource(Uri uri) {
        release();
        mUri = uri;
        openVideo();
    }

    public void play() {
        mPlayRequested = true;
        if (mMediaPlayer == null) {
            openVideo();
        } else if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        mPlayRequested = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        mPlayRequested = false;
        release();
    }

    private void openVideo() {
        if (mUri == null || mSurface == null || mMediaPlayer != null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setOnPreparedListener(mp -> {
                mPrepared = true;
                if (mPlayRequested) {
                    mp.start();
                }
            });
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                mVideoWidth = width;
                mVideoHeight = height;
                updateTransform();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                Log.w(TAG, "playback error " + what + "/" + extra);
                release();
                return true;
            });
            player.setDataSource(getContext(), mUri);
            player.setSurface(mSurface);
            player.setLooping(mLooping);
            player.prepareAsync();
        } catch (Exception e) {
            // An unreadable source leaves the view empty.
            Log.w(TAG, "cannot open " + mUri, e);
            release();
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    private void updateTransform() {
        Matrix matrix = new Matrix();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (mScaleType == ScaleType.CENTER_CROP && mVideoWidth > 0 && mVideoHeight > 0
                && viewWidth > 0 && viewHeight > 0) {
            // The texture is first stretched to the view; undo that and scale to cover.
            float scale = Math.max(viewWidth / mVideoWidth, viewHeight / mVideoHeight);
            matrix.setScale(mVideoWidth * scale / viewWidth, mVideoHeight * scale / viewHeight,
                    viewWidth / 2, viewHeight / 2);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        updateTransform();
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
