package com.cyveria.game;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Encapsulates a GL texture for drawing, with reload support.
 * Supports textures from an asset, from a BitmapProvider, or from an
 * existing Bitmap.
 * Supports RGB565 and ARGB8888 bitmaps.
 * Provides some stats (total bytes, etc.).
 * Supports "managed" mode: a managed texture is uploaded, an unmanaged one
 * is deleted.
 */
public class Texture {
    // all textures created, for reloading and for the stats overlay
    private static Vector allTextures = new Vector();

    /**
     * Only a SOURCE_TYPE_BITMAP texture sets this field; upload() reads it again on every upload
     * and never recycles it.
     */
    private Bitmap bitmap;
    private int sourceType;
    private static final int SOURCE_TYPE_RESOURCE = 1;
    private static final int SOURCE_TYPE_PROVIDER = 2;
    private static final int SOURCE_TYPE_BITMAP = 3;

    private String assetName;
    private BitmapProvider provider;

    private String name;
    /**
     * Zero means no GL texture is held, so deleteTexture() does nothing when called a second time.
     */
    private int glId;
    /**
     * sizeBytes is width*height times bytes per pixel, and it is added to the static bytes total.
     */
    private int sizeBytes, width, height;
    private Bitmap.Config config;
    private boolean managed;

    private boolean hasPreferredConfig;
    private Bitmap.Config preferredConfig;

    /**
     * Constructs a texture from an asset image.
     * The texture is created managed, i.e. uploaded immediately.
     * @param overlayName name of the texture in the overlay
     * @param assetName filename of the texture bitmap
     */
    public Texture(String overlayName, String assetName) {
        this(overlayName, assetName, true);
    }

    /**
     * Constructs a texture from an asset image, with the option of keeping
     * it "managed".
     * @param overlayName name of the texture in the overlay
     * @param assetName filename of the texture bitmap
     * @param managed if true, the texture is uploaded immediately
     */
    public Texture(String overlayName, String assetName, boolean managed) {
        this.name = overlayName;
        this.sourceType = SOURCE_TYPE_RESOURCE;
        this.assetName = assetName;
        this.managed = managed;

        // An unmanaged texture gets no GL name until setManaged(true). It is still registered, so
        // reloadAll() and the stats list can see it.
        if (managed)
            upload();
        allTextures.add(this);
    }

    /**
     * Constructs a texture from any BitmapProvider.
     * @param overlayName name of the texture in the overlay
     * @param provider a BitmapProvider that should be called to create the
     * bitmap.
     * @param managed if true, the texture is uploaded immediately
     */
    public Texture(String overlayName, BitmapProvider provider, boolean managed) {
        this.name = overlayName;
        this.sourceType = SOURCE_TYPE_PROVIDER;
        this.provider = provider;
        this.managed = managed;

        if (managed)
            upload();
        allTextures.add(this);
    }

    /**
     * Constructs a managed texture from an existing bitmap.
     * The bitmap is kept (not recycled), so reload() uploads its current
     * contents again.
     * @param overlayName name of the texture in the overlay
     * @param bitmap bitmap whose pixels are to be used to initialize the
     * texture.
     */
    public Texture(String overlayName, Bitmap bitmap) {
        this.name = overlayName;
        this.sourceType = SOURCE_TYPE_BITMAP;
        this.bitmap = bitmap;
        this.managed = true;  // always managed

        upload();
        allTextures.add(this);
    }

    /**
     * Changes the texture asset to a new value.
     */
    public void setAssetName(String assetName) {
        // Reloads only when the source or the name really changes. An unmanaged texture keeps the
        // new name and uses it at its next upload.
        if (sourceType != SOURCE_TYPE_RESOURCE
                || !this.assetName.equals(assetName)) {
            // change it
            sourceType = SOURCE_TYPE_RESOURCE;
            this.assetName = assetName;

            reload();
        }
    }

    /**
     * Sets a Bitmap.Config for use when the texture is loaded.
     * Be sure to call reload() if the texture is already created.
     */
    public void setPreferredConfig(Bitmap.Config preferredConfig) {
        // Once set, this is never cleared. Every later asset decode must produce exactly this
        // config, or upload() throws.
        this.hasPreferredConfig = true;
        this.preferredConfig = preferredConfig;
    }

    /**
     * Creates the texture.
     */
    private void upload() {
        // The texture is generated and bound first because texImage2D and glTexParameterf below
        // act on the bound texture.
        GL10 g = GameRenderer.getGl();

        int[] textureName = new int[1];
        g.glGenTextures(1, textureName, 0);
        glId = textureName[0];
        g.glBindTexture(GL10.GL_TEXTURE_2D, glId);

        Bitmap bitmap = null;

        // Only the asset path checks preferredConfig. Provider and bitmap sources are uploaded in
        // whatever config they have.
        if (sourceType == SOURCE_TYPE_PROVIDER) {
            bitmap = provider.createBitmap();
        } else if (sourceType == SOURCE_TYPE_BITMAP) {
            bitmap = this.bitmap;
        } else {
            try {
                AssetManager assets = AppContext.getContext().getAssets();
                InputStream is = assets.open(assetName);

                if (hasPreferredConfig) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = preferredConfig;
                    bitmap = BitmapFactory.decodeStream(is, null, opts);
                } else {
                    bitmap = BitmapFactory.decodeStream(is);
                }
                is.close();
            } catch (IOException e) {
                throw new RuntimeException("IO " + assetName);
            }

            if (null==bitmap) {
                throw new RuntimeException("bitmap=null " + assetName);
            } else if (hasPreferredConfig && bitmap.getConfig() != preferredConfig) {
                throw new RuntimeException("preferredConfig " + assetName);
            } 
        }

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // clear any pending GL error before the upload
        g.glGetError();

        config = bitmap.getConfig();
        if (config == Bitmap.Config.RGB_565) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,
                    GL10.GL_RGB
                    , bitmap,
                    GL10.GL_UNSIGNED_SHORT_5_6_5, 0);
            // For example, 256x128 RGB_565 is 32768 pixels << 1 = 65536 bytes, and ARGB_8888 is <<
            // 2 = 131072 bytes.
            sizeBytes = (width*height)<<1;
        } else if (config == Bitmap.Config.ARGB_8888) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,
                    GL10.GL_RGBA, 
                     bitmap,
                    GL10.GL_UNSIGNED_BYTE, 0);
            sizeBytes = (width*height)<<2;
        } else {
            // not yet implemented for other types
            throw new RuntimeException("unsupported bitmap config: "
                    + config + " " + assetName);
        }

        // Any GL error here is fatal. The earlier glGetError() call makes sure it is not a stale
        // error from before the upload.
        int c = g.glGetError();
        if (c != 0)
            throw new RuntimeException("glError=" + Integer.toString(c));

        // Asset and provider bitmaps are made for each upload and freed here. A bitmap passed in
        // by the caller is kept for later reloads.
        if (sourceType != SOURCE_TYPE_BITMAP) {
            bitmap.recycle();
        }

        // Filtering and wrap mode are stored per texture. setFilter() can change them afterwards
        // on whichever texture is bound.
        g.glTexParameterf(GL10.GL_TEXTURE_2D
                , GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        g.glTexParameterf(GL10.GL_TEXTURE_2D
                , GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        g.glTexParameterf(GL10.GL_TEXTURE_2D
                , GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        g.glTexParameterf(GL10.GL_TEXTURE_2D
                , GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        // the overlay is excluded from the stats
        if (this!=TextureStats.getOverlay()) {
            // count and bytes track textures that are uploaded now. maxCount and maxBytes are
            // high-water marks and are never reset.
            count++;
            bytes += sizeBytes;

            if (count > maxCount)
                maxCount = count;
            if (bytes > maxBytes)
                maxBytes = bytes;

            // This makes TextureStats.updateIfDirty() redraw the overlay.
            statsDirty = true;
        }
    }

    /**
     * Deletes the texture.
     */
    private void deleteTexture() {
        if (glId != 0) {
            int[] textureName = new int[1];
            textureName[0] = glId;
            GameRenderer.getGl().glDeleteTextures(1, textureName, 0);
            glId = 0;

            // the overlay is excluded from the stats
            if (this != TextureStats.getOverlay()) {
                count--;
                bytes -= sizeBytes;

                statsDirty = true;
            }
        }

    }

    /**
     * Binds the texture.
     * Relies on the texture filters set by upload().
     */
    public void bind() {
        GameRenderer.getGl().glBindTexture(GL10.GL_TEXTURE_2D, glId);
    }

    /**
     * Returns the width, in pixels.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height, in pixels.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the size in bytes.
     */
    public int getSizeBytes() {
        return sizeBytes;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public boolean isManaged() {
        return managed;
    }

    /**
     * Sets Managed mode. Enabling it uploads the texture, disabling it
     * deletes the texture. It is always on for the overlay.
     * @param managed specify true to enable Managed mode, false to disable.
     */
    public void setManaged(boolean managed) {
        // Nothing happens when the mode is unchanged, so no second upload or delete occurs and the
        // stats are not counted twice.
        if (managed != this.managed) {
            this.managed = managed;
            if (this.managed)
                upload();
            else
                deleteTexture();
        }
    }

    /**
     * Forces a reload, deleting it first if necessary.
     * Does nothing in Unmanaged mode.
     */
    public void reload() {

        // The texture is deleted before it is uploaded, so the stats hold only the new copy.
        if (managed) {
            deleteTexture();
            upload();
        }
    }

    /**
     * Uploads every managed texture again without deleting the old GL names. count and bytes
     * restart at zero and are rebuilt by upload(); the max values are kept.
     */
    public static void reloadAll() {
        // resets the stats and uploads every managed texture again
        count = 0;
        bytes = 0;
        Iterator it = allTextures.iterator();
        while (it.hasNext()) {
            Texture t = (Texture)it.next();
            if (t.managed)
                t.upload();
        }
    }

    private static int count, maxCount, bytes, maxBytes;

    public static int getCount() {
        return count;
    }

    public static int getMaxCount() {
        return maxCount;
    }

    public static int getBytes() {
        return bytes;
    }

    public static int getMaxBytes() {
        return maxBytes;
    }

    private static boolean statsDirty;

    static boolean isStatsDirty() {
        return statsDirty;
    }

    static void clearStatsDirty() {
        statsDirty = false;
    }

    // used by TextureStatsBitmap
    static Iterator iterator() {
        return allTextures.iterator();
    }

    /**
     * Acts on the texture bound at the time, so the caller must bind first.
     */
    public static void setFilter(GL10 g, boolean nearest) {
        if (nearest) {
            g.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            g.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        } else {
            g.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            g.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        }
    }
}
