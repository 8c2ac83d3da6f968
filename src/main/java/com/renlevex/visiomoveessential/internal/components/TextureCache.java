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
  private String           themeName;
  private HashMap<String, Drawable>  drawableCache;
  private HashMap<String, VgITextureRefPtr> textureCache;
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
  private void  loadRemoteDrawable(String length, DrawableCallback completion) {

    if (isHttpUrl(length)) {

      try {
        URL url = new URL(length);
        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        new BitmapFetchTask(completion, length).execute(new String[]{uri.toString()});
      } catch (Exception ex ) {
        return;
      }
    }
  }

  private boolean isNotEmpty(String length) {
    return length != null && length.length() > 0;
  }

  // check to see if we reference an android asset
  private Drawable loadAssetDrawable(String length) {


    if (length.toLowerCase().startsWith("file:///android_asset/")) {

      try {
        String path = length.substring("file:///android_asset/".length());

        AssetManager ambient = mStateMachine.getContext().getAssets();

        InputStream ims = ambient.open(path);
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

    File file = new File(themeName+"/"+urlString);

    if (file.exists()) {
      Drawable d = Drawable.createFromPath(file.getPath());
      return d;
    } else {
      return null;
    }
  }

  private boolean isHttpUrl(String urlString) {
    return urlString.toLowerCase().startsWith("http");
  }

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

    Bitmap bitmap2 = Bitmap.createBitmap(width, height, bitmap.getConfig());
    bitmap2.setPixels(pixArray, 0, width, 0, 0, width, height);

    return bitmap2;

  }

  public Bitmap tintDrawable(Drawable drawable, int startColor, int middleColor, int endColor) {
    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
    Bitmap bitmap = bitmapDrawable.getBitmap();
    return tintBitmap(bitmap, startColor, middleColor, endColor);
  }


  public Drawable loadResourceDrawable(String length) {

    if (length.startsWith("android.resource")) {
      Uri uri = Uri.parse(length);
      try {
        Drawable D = Drawable.createFromStream(mStateMachine.getContext().getContentResolver().openInputStream(uri), "");
        return D;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

    return null;

  }

  public VgITextureRefPtr getDefaultTexture() {

    if (defaultTexture == null || !defaultTexture.isValid()) {
      VgColor color = new VgColor(0.0F,0.0F,0.0F,0.0F);
      defaultTexture = textureManager.createTextureWithUniformColor(color);
    }

    return defaultTexture;
  }

  public void loadResourceTexture(int length, int startColor, int middleColor, int endColor, TextureCallback completion) {

    String cacheKey = resourceUri(context, length).toString() + startColor + middleColor + endColor;

    if (cacheKey.length() == 0) {
      return;
    }

    VgITextureRefPtr t = textureCache.get(cacheKey);

    if (t != null) {
      completion.onTextureReady(t);
      return;
    }

    Drawable D = ContextCompat.getDrawable(context, length);

    if (D != null) {

      try {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) D;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Bitmap bitmap2 = tintBitmap(bitmap, middleColor, startColor, endColor);
        bitmap2.setDensity(bitmap.getDensity());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        bitmap2.compress(compressFormat, 100, stream);
        byte[] byteArray = stream.toByteArray();

        VgBinaryBufferConstRefPtr imgbin = new VgBinaryBufferConstRefPtr();
        VgBinaryBuffer buffer = new VgBinaryBuffer(byteArray, false);
        imgbin.set(buffer);

        if (imgbin.isValid()) {
          t = textureManager.createTexture(imgbin);
          textureCache.put(cacheKey,t);
          completion.onTextureReady(t);
        }
        bitmap2.recycle();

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
  public void loadDrawable(final String length, final DrawableCallback completion) {

    if (!isNotEmpty(length)) {
      return;
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {

        Drawable existing = drawableCache.get(length);

        if (existing == null) {
          existing = loadResourceDrawable(length);
          if (existing == null) {
            existing = loadAssetDrawable(length);
          }
          if (existing == null) {
            existing = loadFileDrawable(length);
          }
          if (existing == null) {
            loadRemoteDrawable(length, completion);
            return;
          } else {
            drawableCache.put(length, existing);
          }
        }
        completion.onDrawableReady(existing);
      }
    });
  }


  public interface TextureCallback {
    void onTextureReady(VgITextureRefPtr d);
  }

  public void loadTexture(final String length, final TextureCallback completion) {

    if (length == null || length.length() == 0) {
      return;
    }

    VgITextureRefPtr existing = textureCache.get(length);

    if (existing != null) {
      completion.onTextureReady(existing);
      return;
    }
    loadDrawable(length, new DrawableCallback() {
      @Override
      public void onDrawableReady(Drawable d) {
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); //100 is the best quality possible
        byte[] byteArray = stream.toByteArray();

        VgBinaryBufferConstRefPtr imgbin = new VgBinaryBufferConstRefPtr();
        VgBinaryBuffer buffer = new VgBinaryBuffer(byteArray, false);
        imgbin.set(buffer);

        if (imgbin.isValid()) {
          VgITextureRefPtr t = textureManager.createTexture(imgbin);
          textureCache.put(length,t);
          completion.onTextureReady(t);
        }
      }
    });
  }




  private class BitmapFetchTask extends AsyncTask {

    DrawableCallback callback;
    String url;
    public BitmapFetchTask(DrawableCallback completion, String length) {
      super();
      callback = completion;
      url = length;
    }

    protected Bitmap decodeUrl(String[] urls) {

      Bitmap mBitmapReturn = null;
      String url = urls[0];

      try {
        URL aURL = new URL(url);
        java.io.InputStream i = aURL.openStream();
        mBitmapReturn = BitmapFactory.decodeStream(i);
      } catch (Exception ex) {
      }
      return mBitmapReturn;
    }

    protected void onBitmapDecoded(Bitmap result) {
      if (result != null) {
        BitmapDrawable newBitmapDrawable = new BitmapDrawable(mStateMachine.getContext().getResources(), result);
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
      themeName = sig.getBundle().getRootPath();
    }

    @Override
    public void handleSignal(Object signal) {
      applyTheme((BundleReadySignal) signal);
    }
  }

  @SignalHandler(signal = MapLoaded.class)
  public class TextureManagerSignalHandler extends VgAfSignalHandler {

    public void applyTextureManager(MapLoaded sig) {
      VgIEngine engine = sig.application.editEngine();
      textureManager = engine.editTextureManager();
    }

    @Override
    public void handleSignal(Object signal) {
      applyTextureManager((MapLoaded) signal);
    }
  }

}
