package com.mellavio.citytransit.fragment;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.transitprediction.api.ApiHeaders;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class ImageFragment extends StopFragment {
    /**
     * Set by newInstance and restored from "mFilename"; it names both the cached file and the
     * download request.
     */
    private String fileName;

    private SubsamplingScaleImageView imageView;
    private Picasso picasso;
    private String imageDirectory;
    /**
     * The same code is passed to requestPermissions and checked in onRequestPermissionsResult.
     */
    int storageRequestCode = 100;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the download finishes.
     */
    private Target downloadCallback = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File image = new File(imageDirectory + fileName);

                    try {
                        // The file is created empty first; a failed compress throws below, so the
                        // catch deletes it.
                        image.createNewFile();

                        FileOutputStream ostream = new FileOutputStream(image);
                        // Encodes as JPEG at quality 80; compress returns false when it could not
                        // write the bitmap.
                        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                        ostream.close();
                        if (!written)
                            throw new IOException("image not written");

                        // The view is pointed at the file only after a complete write, and the
                        // update is skipped when imageView was cleared by onDestroyView.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (imageView != null) {
                                        imageView.setImage(ImageSource.uri(imageDirectory + fileName));
                                        imageView.setVisibility(View.VISIBLE);

                                        getView().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                                        getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A partial file would count as cached, so it goes.
                        image.delete();
                    } finally {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Spinner is hidden in every case; after a failed write
                                        // the button offers the download again.
                                        getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                                        if (!isImageCached())
                                            getView().findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            try {
                getView().findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            try {
                getView().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        }
    };

    private void downloadImage() {
        try {
            // The Picasso instance is built once, reused by later downloads and shut down in
            // onDestroy.
            if (picasso == null)
                picasso = createPicasso();
            // The file name is URL-encoded into the query string so names with spaces or symbols
            // reach the server intact.
            picasso.load("https://api.transitmaps.example/v1/transitMap/download?name=" + URLEncoder.encode(fileName)).into(downloadCallback);
        } catch (Exception ignored) {
        }
    }

    private Picasso createPicasso() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().addHeader("X-Pragma", ApiHeaders.PRAGMA).build());
            }
        }).build();

        return new Picasso.Builder(getContext()).downloader(new OkHttp3Downloader(client)).build();
    }

    /**
     * Existence alone counts as cached, which is why a failed write deletes its partial file.
     */
    private Boolean isImageCached() {
        try {
            return new File(imageDirectory + fileName).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static ImageFragment newInstance(String fileName) {
        ImageFragment fragmentMap = new ImageFragment();
        // Stored in a field, so after recreation it comes back only through the "mFilename" entry
        // that onSaveInstanceState writes.
        fragmentMap.fileName = fileName;
        return fragmentMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == storageRequestCode) {
            // Only a single granted result counts; a denial or an empty result array shows a toast
            // instead.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadImage();
            } else {
                UiUtils.showToast(getContext(), R.string.require_access_image);
            }
        }
    }

    public void requestDownload() {
        // When the permission is already granted, the download starts at once without a prompt.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        } else {
            downloadImage();
        }
    }

    public void loadImage(Bundle savedInstanceState) {
        try {
            // The trailing slash lets imageDirectory + fileName form a full file path.
            imageDirectory = getActivity().getExternalFilesDir("images").getPath() + "/";
            ImageViewState state = null;

            // The saved state restores the previous zoom and center when the cached image is shown
            // again.
            if (savedInstanceState != null && savedInstanceState.containsKey("ImageViewState")) {
                state = (ImageViewState) savedInstanceState.getSerializable("ImageViewState");
            }

            imageView = (SubsamplingScaleImageView) getView().findViewById(R.id.imageView);
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);

            // Without a cached file the image view is hidden and the button is wired to
            // requestDownload.
            if (isImageCached()) {
                imageView.setImage(ImageSource.uri(imageDirectory + fileName), state);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                Button button = (Button) getView().findViewById(R.id.btnDownload);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestDownload();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (savedInstanceState != null) {
                // Restored before loadImage, which needs fileName to find the cached file.
                fileName = savedInstanceState.getString("mFilename");
            }

            loadImage(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Picasso instance lives with the fragment rather than its view, so it is shut down
        // here and not in onDestroyView.
        if (picasso != null)
            picasso.shutdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (imageView != null) {
                imageView.destroyDrawingCache();
                // recycle releases the bitmap tiles, and clearing imageView makes pending download
                // callbacks skip their view update.
                imageView.recycle();
                imageView = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("mFilename", fileName);

            // The zoom state is saved only while a view exists to read it from.
            if (getView() != null && imageView.getState() != null) {
                outState.putSerializable("ImageViewState", imageView.getState());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Reapplied on every resume.
            setToolbarTitleRes(R.string.offline_maps);
        } catch (Exception ignored) {
        }
    }
}
