package com.mellavio.citytransit.fragment;

import a.s;
import a.u;
import a.z;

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

import com.b.a.ac;
import com.b.a.t;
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

/**
 * Shows one offline map image stored under the app's external images directory, downloading it on
 * demand.
 */
public class ImageFragment extends StopFragment {
    private String fileName;

    private SubsamplingScaleImageView imageView;
    private String imageDirectory;
    /**
     * Request code that onRequestPermissionsResult matches to retry the download.
     */
    int storageRequestCode = 100;

    private ac downloadCallback = new ac() {
        @Override
        public void a(final Bitmap bitmap, t.d from) {
            // Writing the bitmap to disk runs off the UI thread; the view is updated back on the
            // UI thread once the file exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File image = new File(imageDirectory + fileName);

                    try {
                        image.createNewFile();

                        FileOutputStream ostream = new FileOutputStream(image);
                        // Saved as JPEG at quality 80 under the original fileName.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                        ostream.close();

                        i().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The fragment may have been destroyed during the write,
                                    // nulling imageView.
                                    if (imageView != null) {
                                        imageView.setImage(ImageSource.uri(imageDirectory + fileName));
                                        imageView.setVisibility(View.VISIBLE);

                                        p().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                                        p().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Spinner is hidden in every case, including write failure; this runs
                            // on the worker thread.
                            p().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }).start();
        }

        @Override
        public void a(Drawable errorDrawable) {
            try {
                // On download failure the button is shown again so the user can retry.
                p().findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                p().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void b(Drawable placeHolderDrawable) {
            try {
                p().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                p().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        }
    };

    private void pauseAd() {
        try {
            t picasso = resumeAd();
            // File name is URL-encoded as the query value of the download request.
            picasso.a("https://api.transitmaps.example/v1/transitMap/download?name=" + URLEncoder.encode(fileName)).a(downloadCallback);
        } catch (Exception ignored) {
        }
    }

    private t resumeAd() {
        u client = new u.a_2().a(new s() {
            @Override
            public z a(s.a_2 chain) throws IOException {
                return chain.a(chain.a().e().b("X-Pragma", ApiHeaders.PRAGMA).a());
            }
        }).a();

        return new t.a_2(h()).a(new com.a.a.a_2(client)).a();
    }

    private Boolean destroyAd() {
        try {
            // A cached file means no download is needed; any error counts as not cached.
            return new File(imageDirectory + fileName).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static ImageFragment newInstance(String fileName) {
        ImageFragment fragmentMap = new ImageFragment();
        // Set directly rather than through arguments, so it survives recreation only through the
        // "mFilename" saved-state key.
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
            // Only a single granted result triggers the download; denial shows a toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pauseAd();
            } else {
                UiUtils.showToast(h(), R.string.require_access_image);
            }
        }
    }

    public void loadAd() {
        // Storage permission is requested before downloading; the result arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        } else {
            pauseAd();
        }
    }

    public void loadImage(Bundle savedInstanceState) {
        try {
            // Trailing slash is required because paths are built by plain concatenation with
            // fileName.
            imageDirectory = i().getExternalFilesDir("images").getPath() + "/";
            ImageViewState state = null;

            // Restores zoom and position when a saved state exists.
            if (savedInstanceState != null && savedInstanceState.containsKey("ImageViewState")) {
                state = (ImageViewState) savedInstanceState.getSerializable("ImageViewState");
            }

            imageView = (SubsamplingScaleImageView) p().findViewById(R.id.imageView);
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);

            if (destroyAd()) {
                imageView.setImage(ImageSource.uri(imageDirectory + fileName), state);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                Button button = (Button) p().findViewById(R.id.btnDownload);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAd();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        try {
            if (savedInstanceState != null) {
                // Restored before loadImage, which builds the file path from it.
                fileName = savedInstanceState.getString("mFilename");
            }

            loadImage(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void e() {
        super.e();

        try {
            if (imageView != null) {
                imageView.destroyDrawingCache();
                // Releases the image view's bitmap memory before dropping the reference.
                imageView.recycle();
                imageView = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void e(Bundle outState) {
        try {
            outState.putString("mFilename", fileName);

            // Only the zoom state is saved when present; an exception here is swallowed, so the
            // file name is still kept.
            if (p() != null && imageView.getState() != null) {
                outState.putSerializable("ImageViewState", imageView.getState());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void q() {
        super.q();

        try {
            setToolbarTitleRes(R.string.offline_maps);
        } catch (Exception ignored) {
        }
    }
}
