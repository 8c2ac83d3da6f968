/*
 * Fetches a map bundle's descriptor and, when asked, its zip archive over HTTP, then extracts the
 * archive and loads it as a VenueStore. checkDescriptor starts a worker thread that downloads
 * descriptor.json and keeps the first valid map entry, then posts to the main looper to set the
 * state and call the descriptor listener. startUpdate either asks the user through a dialog or
 * goes straight to a second worker. That worker downloads the zip named by the entry, extracts it
 * to extractPath, opens it with the entry's secret code and posts the outcome to the download
 * listener. Worker threads write mapDescriptor, bundle and the error strings that the main-thread
 * callbacks later read, so startUpdate relies on an earlier successful checkDescriptor.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.renlevex.visiomoveessential.internal.bundle.BundleSource;
import com.renlevex.visiomoveessential.internal.state.BundleState;
import com.renlevex.visiomoveessential.internal.utils.ZipExtractor;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class BundleUpdater implements BundleSource
{
    private static final String TAG = "VisioMoveEssential";
    private VMEMapDescriptor mapDescriptor;
    private VenueStore bundle;
    private com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleDownloadListener downloadListener;
    private com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleListener descriptorListener;

    private Context context;
    /**
     * Used only as the connect timeout of both the descriptor request and the zip request.
     */
    private int timeoutMillis = 5000;
    /**
     * Starts as not ready and changes only in notifyDescriptorResult, to ready or to fail. The
     * download path never updates it.
     */
    private BundleState state = BundleState.BUNDLE_NOT_READY;

    private String baseUrl;
    private String bundleName;

    private String extractPath;
    private String connectionError;
    private String updateError;

    /**
     * Prefix of a cache-busting query. Combined with timestamp() it gives "?t=" followed by the
     * current Unix seconds, so the URL changes every second and an HTTP cache keyed on the URL
     * cannot return an older copy.
     */
    private String urlQuery = "?t=";
    /**
     * Only selects which confirmation message showUpdateDialog shows, so set it before calling
     * startUpdate.
     */
    private boolean downloadMode = false;
    /**
     * When true, startUpdate waits for the user to accept a dialog before it downloads anything.
     */
    private boolean confirmRequired;

    public BundleUpdater(Context context, String baseUrl, String bundleName, String extractPath, boolean confirmRequired)
    {
        this.context = context;
        this.baseUrl = baseUrl;
        this.confirmRequired = confirmRequired;
        this.bundleName = bundleName;
        this.extractPath = extractPath;
    }

    /**
     * Gives whole seconds since the Unix epoch, not milliseconds, as a decimal string.
     */
    private String timestamp()
    {
        long unix = System.currentTimeMillis() / 1000L;
        return Long.toString(unix);
    }

    private void startDescriptorFetch()
    {
        // Load the descriptor in a background thread, then report the result on the main thread
        new Thread(new Runnable()
        {
            public void run()
            {
                // Both steps run in order on the same worker, so the listener is called only after
                // the fetch has finished or failed.
                fetchDescriptor();

                notifyDescriptorResult();
            }
        }).start();
    }

    private void fetchDescriptor()
    {
        try
        {
            // If either name is null, nothing is fetched, mapDescriptor stays null and the result
            // is reported as a failure.
            if (bundleName != null && baseUrl != null)
            {
                //get descriptor file from the server
                String descriptorUrl = baseUrl + bundleName + File.separator + "descriptor.json" + urlQuery + timestamp();

                URL url = new URL(descriptorUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(timeoutMillis);
                urlConnection.connect();
                // The status code is not checked here. For error statuses, getInputStream below
                // throws and control lands in the catch.
                urlConnection.getResponseCode();

                //read stream
                BufferedReader jsonReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder jsonBuilder = new StringBuilder();
                String line;

                while ((line = jsonReader.readLine()) != null)
                {
                    jsonBuilder.append(line + "\n");
                }

                jsonReader.close();

                //create descriptor file
                MapDescriptorIndex descriptor = new MapDescriptorIndex(new JSONObject(jsonBuilder.toString()));

                //get first valid version found
                mapDescriptor = descriptor.findValidMap();
            }
        }
        catch (Exception e)
        {
            // Every failure, whether from the network, an HTTP error status or JSON parsing, is
            // reported with this same message.
            connectionError = "No internet connection";
        }
    }

    private void notifyDescriptorResult()
    {
        // Posting to the main looper lets the listener touch the UI. The state is set before the
        // call, so the listener already sees the new value.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mapDescriptor != null)
                {
                    state = BundleState.BUNDLE_READY;
                    descriptorListener.onDescriptorResult(BundleUpdater.this, "");
                }
                else
                {
                    state = BundleState.BUNDLE_FAIL;
                    // Reached both when the fetch threw and when the descriptor held no valid map.
                    // Only the first case sets connectionError.
                    descriptorListener.onDescriptorResult(BundleUpdater.this, connectionError);

                }
            }
        });
    }

    private void showUpdateDialog()
    {
        String message;
        if (downloadMode)
        {
            message = context.getString(com.renlevex.visiomoveessential.R.string.BundleUpdater_DownloadConfirm);
        }
        else
        {
            message = context.getString(com.renlevex.visiomoveessential.R.string.BundleUpdater_UpdateConfirm);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // Not cancelable, so the dialog closes only through one of its two buttons, and one of the
        // two outcomes always follows.
        alert.setCancelable(false);
        alert.setTitle(context.getString(com.renlevex.visiomoveessential.R.string.BundleUpdater_DownloadMap));
        alert.setMessage(message);

        alert.setPositiveButton(context.getString(com.renlevex.visiomoveessential.R.string.Alert_Ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        startBundleDownload();
                    }
                });

        alert.setNegativeButton(context.getString(com.renlevex.visiomoveessential.R.string.Alert_Cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Declining reports failure at once, without any network request.
                        updateError = "User refused to download the map";
                        downloadListener.onDownloadResult(BundleUpdater.this, false, updateError);
                    }
                });

        alert.create().show();
    }

    private void startBundleDownload()
    {
        // Load the bundle in a background thread
        new Thread(new Runnable()
        {
            public void run()
            {
                downloadBundle();
                notifyDownloadResult();
            }
        }).start();
    }

    private void notifyDownloadResult()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Success is judged only by whether bundle has been set. downloadBundle sets
                    // it only after extraction and loading have both returned.
                    if (bundle != null)
                    {
                        downloadListener.onDownloadResult(BundleUpdater.this, true, "");
                    }
                    else
                    {
                        downloadListener.onDownloadResult(BundleUpdater.this, false, updateError);
                    }
                }
            });
    }

    private void downloadBundle()
    {
        try
        {
            //download the zip file of the map bundle
            String zipFileUrl = baseUrl + bundleName + File.separator + mapDescriptor.getZipFile() + urlQuery + timestamp();

            URL getUrl = new URL(zipFileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) getUrl.openConnection();
            urlConnection.setConnectTimeout(timeoutMillis);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();

            // Only status 200 is treated as a bundle. Any other code produces an error message
            // that includes the code.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                // try-with-resources closes the zip stream, and with it the connection's input,
                // whether extraction succeeds or throws.
                try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(urlConnection.getInputStream())))
                {
                    ZipExtractor.extract(zis, extractPath);
                    bundle = VenueStore.fromDirectory(extractPath, mapDescriptor.getSecretCode());
                }
                catch (IOException e)
                {
                    // An IOException thrown while extracting or opening the bundle is reported
                    // with this message.
                    updateError = "Download path is valid, but doesn't contain a valid map bundle";
                }
            }
            else
            {
                updateError = "Could not download bundle.\nGot response code: " + urlConnection.getResponseCode();
            }
            // Reached when no exception escapes the inner block. A non-IO exception skips it and
            // goes to the outer catch.
            urlConnection.disconnect();
        }
        catch (Exception e)
        {
            updateError = "Exception occurred while updating the map bundle.\n" +
                    e.getLocalizedMessage();
        }
    }

    @Override
    public String getBundleName()
    {
        return bundleName;
    }

    @Override
    public void checkDescriptor(com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleListener listener)
    {
        // The listener is stored before the thread starts, so it is already set when the result is
        // posted.
        this.descriptorListener = listener;

        startDescriptorFetch();
    }

    @Override
    public void startUpdate(com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleDownloadListener listener)
    {
        this.downloadListener = listener;
        if (this.confirmRequired)
            showUpdateDialog();
        else
            startBundleDownload();
    }

    public void setDownloadMode(boolean value)
    {
        this.downloadMode = value;
    }

    @Override
    public VMEMapDescriptor getMapDescriptor()
    {
        return mapDescriptor;
    }

    @Override
    public VenueStore getBundle()
    {
        return bundle;
    }

    @Override
    public BundleState getState()
    {
        return this.state;
    }
}
