/*
 * Loads a map bundle named by an asset: or file: URI in two steps, each run on a new thread with
 * its result posted back to the main looper. checkDescriptor reads descriptor.json and sets state
 * according to whether a map descriptor was found. startUpdate, which needs that descriptor,
 * unpacks or locates the bundle directory and opens it as a VenueStore. The worker threads write
 * descriptor, archive and archiveError, and the main-thread callbacks then read them.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.bundle.BundleSource;
import com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleDownloadListener;
import com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleListener;
import com.renlevex.visiomoveessential.internal.state.BundleState;
import com.renlevex.visiomoveessential.internal.utils.TextFileReader;
import com.renlevex.visiomoveessential.internal.utils.ZipExtractor;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundle dataSource for files
 */
public class BundleLoader implements BundleSource  {
    private static final String LOG_TAG = "VisioMoveEssential";
    private String bundleUri;
    private Context context;
    private VMEMapDescriptor descriptor;
	private VenueStore archive;

    private BundleState state = BundleState.BUNDLE_NOT_READY;
    private BundleDownloadListener updateListener;
    private int version;
    /**
     * Directory the asset zip is extracted into; for file: bundles, extractArchive replaces it
     * with the URI's own path.
     */
    private String localPath;
    private String descriptorError;
    private String archiveError;

    public BundleLoader(Context ctx, String bundleUri, String localPath, int version) {
		this.bundleUri = bundleUri;
		this.context = ctx;
		this.version = version;
		this.localPath = localPath;
	}

    /**
     * Leaves descriptor null on any failure. An unknown or missing scheme, or an asset that cannot
     * be read, keeps contents empty, and parsing the empty string throws a JSONException that is
     * caught below.
     */
    private void parseDescriptor() {
        try {
            String contents = "";

            URI uri = new URI(this.bundleUri);
            if (uri.getScheme() != null) {
                if (uri.getScheme().equals("asset")) {
                    try {
                        String zipPath = uri.getAuthority() + uri.getPath();
                        AssetManager assets = this.context.getAssets();

                        InputStream assetStream = assets.open(zipPath);
                        ZipInputStream zipStream = new ZipInputStream(assetStream);
                        contents = TextFileReader.readZipEntry("descriptor.json", zipStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (uri.getScheme().equals("file")) {
                    String descriptorPath = (uri.getAuthority() != null ? uri.getAuthority() : "") + uri.getPath() + "descriptor.json";
                    contents = TextFileReader.readFile(descriptorPath);
                }
            }

            JSONObject json = new JSONObject(contents);
            this.descriptor = new MapDescriptorIndex(json).findValidMap();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An asset bundle is unzipped into localPath before the store is opened there; a file: bundle
     * is opened in place. A URI with no scheme throws on getScheme().equals, which is caught below
     * and leaves archive and archiveError null.
     */
    private void extractArchive() {
        try {
            URI uri = new URI(this.bundleUri);
            if (uri.getScheme().equals("asset")) {
                try {
                    String zipPath = uri.getAuthority() + uri.getPath();
                    InputStream assetStream = this.context.getAssets().open(zipPath);
                    try (ZipInputStream zipStream= new ZipInputStream(assetStream)) {
                        ZipExtractor.extract(zipStream, this.localPath);
                    }
                    this.archive = VenueStore.fromDirectory(this.localPath, this.version);

                } catch (IOException e) {
                    // An I/O failure while opening or unpacking the zip lands here; archive stays
                    // null, so the callback reports this text.
                    this.archiveError = "No manifest available";
                }
            } else if (uri.getScheme().equals("file")) {
                String filePath = (uri.getAuthority() != null ? uri.getAuthority() : "") + uri.getPath();
                this.localPath = filePath;
                this.archive = VenueStore.fromDirectory(this.localPath, this.version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
	public String getBundleName() {
		return this.bundleUri;
	}

	/**
	 * The listener is called on the main thread after parsing, with an empty message on success.
	 * state moves to BUNDLE_READY or BUNDLE_FAIL only there, so it reads BUNDLE_NOT_READY until
	 * then.
	 */
	@Override
	public void checkDescriptor(final BundleListener listener) {

		Runnable callback = new Runnable() {

	        @Override
	        public void run() {
	         // Call parseDescriptor() from another thread
	         BundleLoader.this.parseDescriptor();

	         // Send the callback
                Handler viewHandler = new Handler(Looper.getMainLooper());
                viewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                     if (BundleLoader.this.descriptor != null) {
                         BundleLoader.this.state = BundleState.BUNDLE_READY;
                         listener.onDescriptorResult(BundleLoader.this, "");
                    } else {
                         BundleLoader.this.state = BundleState.BUNDLE_FAIL;
                         BundleLoader.this.descriptorError = "Descriptor.json not found";
                         listener.onDescriptorResult(BundleLoader.this, BundleLoader.this.descriptorError);
                    }
                    }
                });
               }
	    };
	    new Thread(callback).start();
	}

	/**
	 * Must follow a successful checkDescriptor. Without a descriptor, the listener is called at
	 * once on the caller's thread with a localized message, and no thread starts.
	 */
	@Override
	public void startUpdate(final BundleDownloadListener listener) {
		this.updateListener = listener;
		if (this.descriptor != null) {
			Runnable callback = new Runnable() {

		        @Override
		        public void run() {
		         // Call extractArchive() from another thread
		         BundleLoader.this.extractArchive();

		         // Send the call back
                Handler viewHandler = new Handler(Looper.getMainLooper());
                viewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BundleLoader.this.archive != null) {
                            // The listener is read from the field when this runs, so after a later
                            // startUpdate call this result goes to the newer listener.
                            BundleLoader.this.updateListener.onDownloadResult(BundleLoader.this, true, "");
					    } else {
						    BundleLoader.this.updateListener.onDownloadResult(BundleLoader.this, false, BundleLoader.this.archiveError);
					    }
		            }
		        });
				}
		    };
		    new Thread(callback).start();
		} else {
			listener.onDownloadResult(this, false, this.context.getString(R.string.BundleUpdater_NoHashNoAsset));
		}
	}

	@Override
	public VMEMapDescriptor getMapDescriptor() {
		return this.descriptor;
	}

	@Override
	public VenueStore getBundle() {
		return this.archive;
	}

	@Override
	public BundleState getState() {
		return this.state;
	}

}
