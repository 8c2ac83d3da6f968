/*
 * Turns resource ids and URL strings into Drawables and engine textures, keeping each result in an
 * in-memory map. loadDrawable runs on the main thread and tries, in order: the cache, an
 * android.resource URI, an android_asset file, a file under the bundle root, and finally an
 * asynchronous HTTP fetch. loadTexture wraps loadDrawable: it PNG-encodes the bitmap into a binary
 * buffer and creates the texture through the engine's texture manager. That manager comes from
 * MapLoaded, so texture creation and getDefaultTexture need that signal first. loadResourceTexture
 * also tints the resource bitmap by channel mixing before encoding it.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgITextureManager;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.visiomoveessential.internal.signals.BundleReadySignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextureCache manages the creation, download and caching of textures and Drawables.
 *
 */
@Component
public class TextureCache extends VgAfComponent {

  private Context context;
  private VgITextureManager textureManager;
  private String           bundleRootPath;
  /**
   * Keyed by the exact string given to loadDrawable. It is read and written inside main-looper
   * runnables and in AsyncTask's onPostExecute.
   */
  private HashMap<String, Drawable>  drawableCache;
  /**
   * Holds loadTexture results keyed by URL and loadResourceTexture results keyed by resource URI
   * plus the three colour ints.
   */
  private HashMap<String, VgITextureRefPtr> textureCache;
  /**
   * Created lazily by getDefaultTexture and created again whenever the held ref is no longer
   * valid.
   */
  private VgITextureRefPtr defaultTexture;

  public TextureCache(VgAfStateMachine stateMachine, JSONObject description) throws JSONException {
    super(stateMachine, description);
    drawableCache = new HashMap<>();
    textureCache = new HashMap<>();

    context = mStateMachine.getContext();
  }


  // Format: android.resource://[package]/[resourceType]/[resourceEntryName]
  public static Uri resourceUri(Context context, int resourceId) {
    Resources resources = context.getResources();

    return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
            "://" + resources.getResourcePackageName(resourceId)
            + '/' + resources.getResourceTypeName(resourceId)
            + '/' + resources.getResourceEntryName(resourceId) );
  }


  // asynchronously retrieve and decode a drawable
  // then add to the cache
  private void  loadRemoteDrawable(String urlString, DrawableCallback completion) {

    // A non-http string reaches here only after every local source has failed; it then returns
    // without calling completion.
    if (isHttpUrl(urlString)) {

      try {
        URL url = new URL(urlString);
        // The multi-argument URI constructor quotes characters illegal in a URI; for example, a
        // space in the path becomes %20 before the fetch.
        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        // The task receives the original string as well, so the fetched result is cached under the
        // unencoded URL that the caller used.
        new BitmapFetchTask(completion, urlString).execute(new String[]{uri.toString()});
      } catch (Exception ex ) {
        // A malformed URL ends the load silently, and completion is never called.
        return;
      }
    }
  }

  private boolean isNotEmpty(String urlString) {
    return urlString != null && urlString.length() > 0;
  }

  // check to see if we reference an android asset
  private Drawable loadAssetDrawable(String urlString) {


    // The prefix check ignores case, but the substring keeps the original case, so the asset path
    // is looked up exactly as written.
    if (urlString.toLowerCase().startsWith("file:///android_asset/")) {

      try {
        String path = urlString.substring("file:///android_asset/".length());

        AssetManager assets = mStateMachine.getContext().getAssets();

        InputStream ims = assets.open(path);
        Drawable d = Drawable.createFromStream(ims, "");
        ims.close();
        return d;
      } catch (IOException e) {
      }
    }
    return null;
  }


  // check if the theme folder contains this asset
  private Drawable loadFileDrawable(String urlString) {

    // The string is resolved relative to the root path from BundleReadySignal; if that signal has
    // not arrived, the prefix is the text "null".
    File file = new File(bundleRootPath+"/"+urlString);

    if (file.exists()) {
      return Drawable.createFromPath(file.getPath());
    } else {
      return null;
    }
  }

  private boolean isHttpUrl(String urlString) {
    // The plain prefix check also accepts https URLs.
    return urlString.toLowerCase().startsWith("http");
  }

  /**
   * Mixes three colours using each pixel's channels as weights: red weights middleColor, green
   * weights endColor and blue weights startColor, and alpha is kept. For example, pixel (255,0,0)
   * has total 255, so it is divided by 255 and becomes exactly middleColor. Pixel (255,255,0) has
   * total 510, so it becomes the average of middleColor and endColor. Pixel (128,0,0) becomes
   * about half of middleColor.
   */
  public Bitmap tintBitmap(Bitmap bitmap, int startColor, int middleColor, int endColor) {

    if (bitmap == null) {
      return null;
    }

    int width, height, size;
    int alpha, red, green, blue;

    width = bitmap.getWidth();
    height = bitmap.getHeight();
    size = width * height;

    int[] pixArray = new int[size];
    bitmap.getPixels(pixArray, 0, width, 0, 0, width, height);

    for (int i= 0; i < pixArray.length; i++) {

      red = Color.red(pixArray[i]);
      green = Color.green(pixArray[i]);
      blue = Color.blue(pixArray[i]);
      alpha = Color.alpha(pixArray[i]);

      int total = red + green + blue;

      int outred = Color.red(middleColor) * red + Color.red(endColor) * green + Color.red(startColor) * blue;
      int outgreen = Color.green(middleColor) * red + Color.green(endColor) * green + Color.green(startColor) * blue;
      int outblue = Color.blue(middleColor) * red + Color.blue(endColor) * green + Color.blue(startColor) * blue;

      // Dividing by the channel total when it exceeds 255 keeps each output channel at 255 or
      // below; darker pixels are divided by 255 so they stay proportionally darker.
      if (total > 255) {
        outred /= total;
        outgreen /= total;
        outblue /= total;
      } else {
        outred /= 255;
        outgreen /= 255;
        outblue /= 255;
      }

      pixArray[i] = Color.argb(alpha, outred, outgreen, outblue);
    }

    // The result is a new bitmap with the source's config; the input bitmap is left as it was.
    Bitmap tintedBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
    tintedBitmap.setPixels(pixArray, 0, width, 0, 0, width, height);

    return tintedBitmap;

  }

  public Bitmap tintDrawable(Drawable drawable, int startColor, int middleColor, int endColor) {
    // The cast throws ClassCastException for any Drawable that is not a BitmapDrawable.
    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
    Bitmap bitmap = bitmapDrawable.getBitmap();
    return tintBitmap(bitmap, startColor, middleColor, endColor);
  }


  public Drawable loadResourceDrawable(String urlString) {

    // Unlike the asset and http checks, this prefix check is case-sensitive.
    if (urlString.startsWith("android.resource")) {
      Uri uri = Uri.parse(urlString);
      try {
        return Drawable.createFromStream(mStateMachine.getContext().getContentResolver().openInputStream(uri), "");
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

    return null;

  }

  public VgITextureRefPtr getDefaultTexture() {

    // A fully transparent uniform-colour texture; it needs textureManager, which is set by
    // MapLoaded.
    if (defaultTexture == null || !defaultTexture.isValid()) {
      VgColor color = new VgColor(0.0F,0.0F,0.0F,0.0F);
      defaultTexture = textureManager.createTextureWithUniformColor(color);
    }

    return defaultTexture;
  }

  public void loadResourceTexture(int resourceId, int startColor, int middleColor, int endColor, TextureCallback completion) {

    // The key is the resource URI string followed by the decimal text of the three colours, so
    // each tint of one resource gets its own cache entry.
    String cacheKey = resourceUri(context, resourceId).toString() + startColor + middleColor + endColor;

    if (cacheKey.length() == 0) {
      return;
    }

    VgITextureRefPtr t = textureCache.get(cacheKey);

    // On a cache hit, completion runs at once on the caller's thread.
    if (t != null) {
      completion.onTextureReady(t);
      return;
    }

    Drawable drawable = ContextCompat.getDrawable(context, resourceId);

    if (drawable != null) {

      try {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        // The first two colours are passed in swapped order, so for this method red weights
        // startColor, green weights endColor and blue weights middleColor.
        Bitmap tintedBitmap = tintBitmap(bitmap, middleColor, startColor, endColor);
        tintedBitmap.setDensity(bitmap.getDensity());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        // PNG is lossless and keeps the alpha channel; the quality argument has no effect for PNG.
        tintedBitmap.compress(compressFormat, 100, stream);
        byte[] byteArray = stream.toByteArray();

        VgBinaryBufferConstRefPtr imgbin = new VgBinaryBufferConstRefPtr();
        VgBinaryBuffer buffer = new VgBinaryBuffer(byteArray, false);
        imgbin.set(buffer);

        // An invalid buffer produces no texture and no cache entry, and completion is not called.
        if (imgbin.isValid()) {
          t = textureManager.createTexture(imgbin);
          textureCache.put(cacheKey,t);
          completion.onTextureReady(t);
        }
        // Only the tinted copy is recycled; the source bitmap still belongs to the resource
        // Drawable.
        tintedBitmap.recycle();

      } catch (Exception e) {
        e.printStackTrace();
      }
    }


  }


  public interface DrawableCallback {
    void onDrawableReady(Drawable d);
  }

  // Looks the Drawable up in the cache, then in resources, assets and the theme folder,
  // and finally downloads it if it is an http(s) URL.
  public void loadDrawable(final String urlString, final DrawableCallback completion) {

    // A null or empty string returns without calling completion.
    if (!isNotEmpty(urlString)) {
      return;
    }

    // Posting to the main looper keeps every cache lookup, local load and synchronous callback on
    // the main thread, whatever thread the caller is on.
    Handler mainHandler = new Handler(Looper.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {

        Drawable existing = drawableCache.get(urlString);

        if (existing == null) {
          existing = loadResourceDrawable(urlString);
          if (existing == null) {
            existing = loadAssetDrawable(urlString);
          }
          if (existing == null) {
            existing = loadFileDrawable(urlString);
          }
          if (existing == null) {
            // The remote path fills the cache and calls completion later, from BitmapFetchTask.
            loadRemoteDrawable(urlString, completion);
            return;
          } else {
            // Only local hits are cached here; remote results are cached in onBitmapDecoded.
            drawableCache.put(urlString, existing);
          }
        }
        completion.onDrawableReady(existing);
      }
    });
  }


  public interface TextureCallback {
    void onTextureReady(VgITextureRefPtr d);
  }

  public void loadTexture(final String urlString, final TextureCallback completion) {

    if (urlString == null || urlString.length() == 0) {
      return;
    }

    // The texture cache is checked on the caller's thread before any main-thread work. Two calls
    // for one URL made before the first finishes will each create a texture, and the later one
    // overwrites the cache entry.
    VgITextureRefPtr existing = textureCache.get(urlString);

    if (existing != null) {
      completion.onTextureReady(existing);
      return;
    }
    loadDrawable(urlString, new DrawableCallback() {
      @Override
      public void onDrawableReady(Drawable d) {
        // Assumes the loaded Drawable is a BitmapDrawable; other kinds throw here, inside the
        // main-thread callback.
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); //100 is the best quality possible
        byte[] byteArray = stream.toByteArray();

        VgBinaryBufferConstRefPtr imgbin = new VgBinaryBufferConstRefPtr();
        VgBinaryBuffer buffer = new VgBinaryBuffer(byteArray, false);
        imgbin.set(buffer);

        if (imgbin.isValid()) {
          VgITextureRefPtr t = textureManager.createTexture(imgbin);
          textureCache.put(urlString,t);
          completion.onTextureReady(t);
        }
      }
    });
  }




  /**
   * A raw AsyncTask: doInBackground runs on a worker thread, and onPostExecute runs on the main
   * thread, where the cache is written.
   */
  private class BitmapFetchTask extends AsyncTask {

    DrawableCallback callback;
    String url;
    public BitmapFetchTask(DrawableCallback completion, String urlString) {
      super();
      callback = completion;
      url = urlString;
    }

    protected Bitmap decodeUrl(String[] urls) {

      Bitmap bitmap = null;
      // Only the first URL in the array is fetched.
      String url = urls[0];

      try {
        URL aURL = new URL(url);
        java.io.InputStream stream = aURL.openStream();
        bitmap = BitmapFactory.decodeStream(stream);
      } catch (Exception ex) {
      }
      return bitmap;
    }

    protected void onBitmapDecoded(Bitmap result) {
      if (result != null) {
        BitmapDrawable newBitmapDrawable = new BitmapDrawable(mStateMachine.getContext().getResources(), result);
        // The callback runs before the cache write, so code inside the callback that loads the
        // same URL again will miss the cache.
        callback.onDrawableReady(newBitmapDrawable);
        drawableCache.put(url, newBitmapDrawable);
      }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      return decodeUrl((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
      onBitmapDecoded((Bitmap) o);
    }
  }

  @SignalHandler(signal = BundleReadySignal.class)
  public class ThemeSignalHandler extends VgAfSignalHandler {
    public void applyTheme(BundleReadySignal sig) {
      // Sets the root that loadFileDrawable resolves relative paths against.
      bundleRootPath = sig.getBundle().getRootPath();
    }

    @Override
    public void handleSignal(Object signal) {
      applyTheme((BundleReadySignal) signal);
    }
  }

  @SignalHandler(signal = MapLoaded.class)
  public class TextureManagerSignalHandler extends VgAfSignalHandler {

    public void applyTextureManager(MapLoaded sig) {
      // Only the engine's texture manager is kept from MapLoaded; it is required by
      // getDefaultTexture, loadTexture and loadResourceTexture.
      VgIEngine engine = sig.application.editEngine();
      textureManager = engine.editTextureManager();
    }

    @Override
    public void handleSignal(Object signal) {
      applyTextureManager((MapLoaded) signal);
    }
  }

}
