/*
 * Wraps image content as a script-visible object and offers scaling, compression, cropping,
 * rotation, tiling and gallery reads and writes on it. Every constructor except the two
 * widget-capture ones calls normalize, which decodes the content into a bitmap (or throws), so
 * later operations start from decoded pixels. decodeBitmap is the single decode point: it reads
 * the holder according to its content type and refreshes the cached width, height and MIME type on
 * every call, which the dimension getters use lazily. Gallery writes validate an options table,
 * check permission, free space and mount state, then hand off to a GalleryWriter thread. Results
 * reach script callbacks as messages posted to the main handler, and crop-style operations all go
 * through cropRegions.
 */
package app.segment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlockingTask;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class KonyImage extends KonyJSObject {

    /**
     * Cached dimensions, where -1 means not known yet and getWidth/getHeight then trigger a
     * bounds-only decode. Every decodeBitmap call overwrites them, and compress resets them to -1
     * because its output is encoded bytes.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * MIME type reported by the last byte-array or stream decode; it stays null when the content
     * was already a Bitmap or decoding failed. toRawBytes reads it to decide whether re-encoding
     * is needed.
     */
    private String mimeType;

    private ContentHolder imageData;

    /**
     * Starts from the same holder reference as the source image; normalize then replaces this
     * object's field with a new holder around the decoded bitmap.
     */
    public KonyImage(final KonyImage image, final long rowID) {
        this.imageData = image.imageData;
        this.jsHandle = rowID;
        this.normalize();
    }

    /**
     * The holder is taken as given and normalize decodes it, throwing LuaError 1000 if it cannot.
     */
    public KonyImage(final ContentHolder data, final long rowID) {
        this.imageData = data;
        this.jsHandle = rowID;
        this.normalize();
    }

    /**
     * If the loaded drawable is not a BitmapDrawable or has no bitmap, imageData stays null and
     * normalize throws.
     */
    public KonyImage(final String path, final long rowID) {
        Drawable d = DrawableSource.loadDrawable(path);
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            if (bd.getBitmap() != null) {
                this.imageData = new ContentHolder(bd.getBitmap(), 0L);
            }
        }
        this.jsHandle = rowID;
        this.normalize();
    }

    public KonyImage(final Bitmap bmp, final long rowID) {
        this.imageData = new ContentHolder(bmp, 0L);
        this.jsHandle = rowID;
        this.normalize();
    }

    /**
     * Captures the widget's own view. Unlike the other constructors this does not call normalize:
     * a failed capture is only logged, imageData stays null and jsHandle is not set.
     */
    public KonyImage(final LuaWidget widget, final long rowID) {
        if (widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP) {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
        View view = widget.getWidget();
        Bitmap bitmap = null;
        try {
            // Views of this type are captured from their drawing cache, enabled only while the
            // bitmap is created. Every other view is drawn into a new ARGB_8888 bitmap of its
            // current size, where a zero width or height makes createBitmap throw and lands in the
            // Exception handler.
            if (view instanceof WidgetViews.CachedDrawingView) {
                view.setDrawingCacheEnabled(true);
                bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);
            } else {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(bitmap);
                view.draw(canvas);
            }
        } catch (OutOfMemoryError e) {
            KonyApplication.getLogger().log(2, "Image", "OutOfMemoryError");
            bitmap = null;
        } catch (Exception e2) {
            KonyApplication.getLogger().log(2, "Image", e2.getMessage());
            bitmap = null;
        }
        if (bitmap != null) {
            this.imageData = new ContentHolder(bitmap, 0L);
            this.jsHandle = rowID;
        }
    }

    /**
     * Captures what is on screen over the widget's visible area rather than the view alone, so
     * overlapping content is included. getGlobalVisibleRect returns false when no part of the view
     * is visible, and the constructor then logs and returns with no image data.
     */
    public KonyImage(final LuaWidget widget, final long rowID, final byte createScreenWidget) {
        if (widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP) {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }

        View view = widget.getWidget();
        final Bitmap[] out = new Bitmap[1];
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            KonyApplication.getLogger().log(2, "Image", "Cannot create image from widget that is out of bounds");
            return;
        }

        // The runnable passes its result back through the one-slot array. out[0] is read only
        // after task.waitForCompletion() has returned.
        BlockingTask task = new BlockingTask(new ScreenCaptureTask(this, rect, out));

        // View drawing happens on the main thread, so the capture is posted there and this thread
        // blocks until it has finished.
        KonyMain.runOnMainThread((Runnable) task);
        task.waitForCompletion();

        if (out[0] != null) {
            this.imageData = new ContentHolder(out[0], 0L);
            this.jsHandle = rowID;
        }

    }

    /**
     * Validates an optional options table, then saves the decoded bitmap to the gallery on a
     * background thread. A nil entry keeps its default (null names, no overwrite, null extension),
     * and a present entry of the wrong type throws LuaError 100 synchronously. Failures after
     * validation are reported through onFailure instead.
     */
    public final void writeToMediaGallery2(final Object data) {

        String albumName = null;
        String imageName = null;
        boolean overWrite = false;
        String extensionType = null;
        Object onSuccess = LuaNil.nil;
        Object onFailure = LuaNil.nil;

        if (data != null && data instanceof LuaTable) {
            final LuaTable writeMediaLuaTable = (LuaTable) data;

            //Handled AlbumName
            Object tempObject = writeMediaLuaTable.getTable("albumName");
            if (tempObject != LuaNil.nil) {
                if (tempObject instanceof String) {
                    albumName = (String) tempObject;
                } else {
                    throw new LuaError(100,
                            "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
            }

            //Handled ImageName
            tempObject = writeMediaLuaTable.getTable("imageName");
            if (tempObject != LuaNil.nil) {
                if (tempObject instanceof String) {
                    imageName = (String) tempObject;
                } else {
                    throw new LuaError(100,
                            "Error", "Invalid imageName  passed to writeToMediaGallery()");
                }
            }

            //Handled overWrite
            tempObject = writeMediaLuaTable.getTable("overwrite");
            if (tempObject != LuaNil.nil) {
                // toBoolean returns null for values it cannot read as a boolean, and that is
                // reported as an invalid type.
                tempObject = CommonUtil.toBoolean(tempObject);
                if (tempObject == null) {
                    throw new LuaError(100,
                            "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
                overWrite = ((Boolean) tempObject).booleanValue();
            }

            //Handled extensionType
            tempObject = writeMediaLuaTable.getTable("extensionType");
            if (tempObject != LuaNil.nil) {
                tempObject = (Double) CommonUtil.convertType(tempObject, 1);
                if (tempObject == null) {
                    throw new LuaError(100,
                            "Error", "Invalid extension  passed to writeToMediaGallery()");
                }
                // The number is truncated before the switch, so 1.9 selects jpg and 0.4 selects
                // png; any other integer part throws.
                int nTempObject = (int) ((Double) tempObject).doubleValue();
                switch (nTempObject) {
                    case 0:
                        extensionType = "png";
                        break;
                    case 1:
                        extensionType = "jpg";
                        break;
                    default:
                        throw new LuaError(100,
                                "Error", "Invalid extensionType  passed to writeToMediaGallery()");
                }
            }

            //Handled onSuccess
            onSuccess = writeMediaLuaTable.getTable("onSuccess");
            if (onSuccess != LuaNil.nil) {
                if (!(onSuccess instanceof Function)) {
                    throw new LuaError(100,
                            "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
                }
            }

            //Handled onFailure
            onFailure = writeMediaLuaTable.getTable("onFailure");
            if (onFailure != LuaNil.nil) {
                if (!(onFailure instanceof Function)) {
                    throw new LuaError(100,
                            "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
                }
            }
        }

        // A full decode is needed here because the pixels themselves are handed to the writer
        // thread.
        final Bitmap bitmap = this.decodeBitmap(false);
        if (bitmap == null) {
            KonyImage.postError(onFailure, 3, "INVALID IMAGE OBJECT");
        } else {

            int requestStatus = 0;
            try {

                // Any exception from the permission check is reported as code 50001. Only a
                // returned status of 50002 continues; any other status returns without calling
                // either callback.
                requestStatus = RuntimePermissions.ensurePermission(1536, "denied");

            } catch (final Exception e) {
                KonyApplication.getLogger().log(0, "Image", "handlePermissionsSync Permission Denied");
                KonyImage.postError(onFailure, 50001, "Insufficient permissions");
                return;
            }

            if (requestStatus == 50002) {

                final String exDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                final File statDir = new File(exDir);
                final long spaceAvailable = statDir.getUsableSpace();

                // Requires more than twice the bitmap's in-memory size to be free. For example, a
                // 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, so more than 8,000,000 usable
                // bytes are needed, and a zero reading fails outright.
                final boolean isSpaceAvailable = spaceAvailable != 0L
                        && spaceAvailable > bitmap.getByteCount() * 2;

                if (isSpaceAvailable) {

                    // Writing also requires the external storage state to be MEDIA_MOUNTED;
                    // otherwise onFailure gets code 3.
                    final boolean bFlag = Environment.MEDIA_MOUNTED
                            .equals(Environment.getExternalStorageState());

                    if (bFlag) {
                        // The writer reports back through postSuccess/postError, so this method
                        // returns before the save completes.
                        final GalleryWriter mediaWriter = new GalleryWriter(bitmap,
                                albumName, imageName, overWrite, extensionType, onSuccess, onFailure);
                        mediaWriter.start();
                    } else {
                        KonyImage.postError(onFailure, 3,
                                "EXTERNAL STORAGE IS NOT WRITABLE");
                    }
                } else {
                    KonyImage.postError(onFailure, 2, "Insufficient external storage memory");
                }
            }
        }
    }

    /**
     * Returns the image as a RawBytes object built from the holder's data, re-encoding first when
     * the requested format differs from the decoded MIME type. imageType -1 keeps the current
     * data, 0 asks for PNG and 1 for JPEG at full quality.
     */
    public final ContentHolder toRawBytes(final int imageType) {
        // A bounds-only decode refreshes mimeType without allocating pixels.
        this.decodeBitmap(true);
        // Re-encode unless the source is already in the requested format
        if ((imageType != -1 && this.mimeType == null)
                || (imageType == 1 && !this.mimeType.equalsIgnoreCase("image/jpeg") && !this.mimeType.equalsIgnoreCase("image/jpg"))
                || (imageType == 0 && !this.mimeType.equalsIgnoreCase("image/png"))) {
            this.compress(imageType, 1.0f);
        }
        return (ContentHolder) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{this.imageData.getData()});
    }

    /**
     * Replaces the image with a copy resized by the same factor on both axes using filtered
     * sampling; for example, 0.5 turns 200x100 into 100x50. A decode failure throws LuaError 1000,
     * and the cached size follows the new bitmap.
     */
    public final void scale(final float scale) {

        final Bitmap bitmap = this.decodeBitmap(false);

        if (bitmap == null) {
            throw new LuaError(1000, "Error",
                    "Failed to scale image. Unable to decode source bitmap");
        }

        Matrix m = new Matrix();
        m.setScale(scale, scale);
        Bitmap createdBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);

        if (createdBitmap == null) {
            throw new LuaError(1000, "Error",
                    "Failed to scale image.");
        }

        this.imageData = new ContentHolder(createdBitmap, 0L);
        this.mWidth = createdBitmap.getWidth();
        this.mHeight = createdBitmap.getHeight();
    }

    /**
     * Re-encodes the decoded bitmap and stores the encoded bytes as the new content. Quality is
     * clamped to 0–1 and scaled to the 0–100 range Bitmap.compress expects, so 0.5 becomes 50 and
     * 1.7 becomes 100. Extension 0 selects PNG, and any other value selects JPEG.
     */
    public final void compress(final int extension, final float quality) {
        final Bitmap bitmap = this.decodeBitmap(false);
        if (bitmap == null) {
            throw new LuaError(1000, "Error",
                    "Failed to compress image. Unable to decode source bitmap");
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        float mQuality;
        if (quality > 1.0f) {
            mQuality = 1.0f;
        } else if (quality < 0.0f) {
            mQuality = 0.0f;
        } else {
            mQuality = quality;
        }
        if (extension == 0) {
            format = Bitmap.CompressFormat.PNG;
        }
        if (!bitmap.compress(format, (int) (100.0f * mQuality), stream)) {
            throw new LuaError(1000, "Error",
                    "Failed to compress image.");
        }
        this.imageData = new ContentHolder(stream.toByteArray(), 0L);
        // Dimensions are reset so the next getWidth/getHeight decodes bounds from the new bytes.
        this.mWidth = -1;
        this.mHeight = -1;
    }

    /**
     * The third and fourth arguments go into the rect's right and bottom, which cropRegions reads
     * as width and height. So crop(10, 20, 30, 40) keeps a 30x40 region whose top-left corner is
     * at (10, 20).
     */
    public final void crop(final int x1, final int y1, final int x2, final int y2) {

        Bitmap[] bitmaps = KonyImage.cropRegions(imageData, new Rect[]{
                new Rect(x1, y1, x2, y2)});
        Bitmap cropped = bitmaps[0];

        if (cropped == null) {
            throw new LuaError(1000, "Error",
                    "Failed to crop image");
        }
        this.imageData = new ContentHolder(cropped, 0L);
        this.mWidth = cropped.getWidth();
        this.mHeight = cropped.getHeight();
    }


    /**
     * param[1] holds the angle in degrees; fewer than two entries throws LuaError 100, and an
     * angle that is not convertible to a number throws LuaError 101. Angles of 0 or ±360 leave the
     * image untouched. Decode or rotation errors are logged rather than thrown, so on failure the
     * image stays unchanged.
     */
    public final void rotate2(final Object[] param) {

        float angle = 0.0f;
        if (param.length <= 1) {
            throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
        }
        Object temp = null;
        if (param[1] != null && param[1] != LuaNil.nil && (temp = CommonUtil.convertType(param[1], 1)) != null) {
            angle = ((Double) temp).floatValue();
        }

        // temp is still null when param[1] was missing, nil or not convertible.
        if (temp == null) {
            throw new LuaError(101, "Error", "Invalid angle type  passed to rotate,Expected:Type-Double");
        }
        KonyApplication.getLogger().log(0, "Image", "Rotation Angle" + angle);

        if (Math.abs(angle) == 0.0f || Math.abs(angle) == 360.0f) {
            return;
        }
        try {
            final Bitmap bitmap = this.decodeBitmap(false);
            if (bitmap == null) {
                KonyApplication.getLogger().log(0, "Image", "Unable to decode bitmap");
                return;
            }

            Matrix m = new Matrix();
            m.setRotate(angle);
            Bitmap createdBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, false);

            if (createdBitmap != null) {
                // createBitmap may return the source itself when the matrix changes nothing. Only
                // a new bitmap replaces the content, after which the old one is recycled to free
                // its pixels.
                if (createdBitmap != bitmap) {
                    this.imageData = new ContentHolder(createdBitmap, 0L);
                    this.mWidth = createdBitmap.getWidth();
                    this.mHeight = createdBitmap.getHeight();
                    bitmap.recycle();
                }
            }
        } catch (OutOfMemoryError oome) {
            KonyApplication.getLogger().log(0, "Image", oome.getMessage());
        } catch (final Exception e) {
            KonyApplication.getLogger().log(0, "Image", e.getMessage());
        }
    }

    /**
     * Lazily fills the cached height with a bounds-only decode; if that decode fails the result
     * stays -1.
     */
    public final int getHeight() {
        if (this.mHeight == -1) {
            this.decodeBitmap(true);
        }
        return this.mHeight;
    }

    /**
     * For byte-array or stream content this decodes a fresh bitmap on each call; for bitmap
     * content it returns the held bitmap.
     */
    public final Bitmap getBitmap() {
        Bitmap bitmap = this.decodeBitmap(false);
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    /**
     * Same lazy bounds-only decode as getHeight.
     */
    public final int getWidth() {
        if (this.mWidth == -1) {
            this.decodeBitmap(true);
        }
        return this.mWidth;
    }


    /**
     * Turns whatever the holder contains into a holder around a decoded bitmap, so later
     * operations start from pixels. For content types 1003 and 1005, the raw data and the decoded
     * bitmap go through ImageUtil.adjustForSource, and its result supplies the final bitmap and
     * size. A missing holder or a failed decode throws LuaError 1000.
     */
    private void normalize() {

        boolean result = false;
        if (this.imageData != null) {
            final Bitmap bitmap = this.decodeBitmap(false);
            if (bitmap != null) {
                final int contentType = this.imageData.getContentType();
                if (contentType == 1003
                        || contentType == 1005) {
                    Bitmap finalizedBitmap = ImageUtil.adjustForSource(this.imageData.getData(),
                            bitmap);
                    this.mWidth = finalizedBitmap.getWidth();
                    this.mHeight = finalizedBitmap.getHeight();
                    this.imageData = new ContentHolder(finalizedBitmap, 0L);
                } else {
                    this.imageData = new ContentHolder(bitmap, 0L);
                }
                result = true;
            }
        }

        if (!result) {
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Decode point for all content types, chosen by the holder's content type: 1004 holds a Bitmap
     * used as is, 1005 holds a byte array, and anything else is read from the holder's input
     * stream. With justDecodeBounds true, BitmapFactory returns null but still fills width, height
     * and MIME type, which lets the dimension getters avoid allocating pixels. Every call
     * overwrites the cached size and MIME type, resetting them to -1 and null when there is no
     * holder or the stream fails.
     */
    private Bitmap decodeBitmap(final boolean justDecodeBounds) {
        Bitmap bitmap = null;
        InputStream stream = null;
        int width = -1;
        int height = -1;
        String type = null;
        if (this.imageData != null) {
            final int contentType = this.imageData.getContentType();
            if (contentType == 1004) {
                bitmap = (Bitmap) this.imageData.getData();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else if (contentType == 1005) {
                byte[] bytes = (byte[]) this.imageData.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = justDecodeBounds;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                width = options.outWidth;
                height = options.outHeight;
                type = options.outMimeType;
            } else {
                try {
                    stream = this.imageData.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = justDecodeBounds;
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    type = options.outMimeType;
                } catch (IOException e) {
                    KonyApplication.getLogger().log(0, "Image", "Unable to decode bitmap bounds: " + e);
                } finally {
                    // The stream is closed in every case, including after an IOException.
                    CommonUtil.closeQuietly(stream);
                }
            }
        }
        this.mWidth = width;
        this.mHeight = height;
        this.mimeType = type;
        return bitmap;
    }

    /**
     * Delivers a failure to a script callback by posting a message to the main handler, with the
     * callback as obj and the code and message under key0 and key1. A nil callback sends nothing.
     */
    public static void postError(final Object onFailure, final int code, final String message) {
        if (onFailure != LuaNil.nil) {

            final Message failureMessage = Message.obtain();
            failureMessage.what = 1;
            failureMessage.obj = onFailure;
            final Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", code);
            bundle.putSerializable("key1", message);
            failureMessage.setData(bundle);

            KonyMain.getActivityContext();
            KonyMain.getMainHandler().sendMessage(failureMessage);
        }
    }

    /**
     * Same message shape as postError, but it carries only the saved path under key0.
     */
    public static void postSuccess(final Object onSuccess, final String src) {
        if (onSuccess != LuaNil.nil) {
            final Message successMessage = Message.obtain();
            successMessage.what = 1;
            successMessage.obj = onSuccess;
            final Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", src);
            successMessage.setData(bundle);

            KonyMain.getActivityContext();
            KonyMain.getMainHandler().sendMessage(successMessage);
        }
    }

    // Each rect holds left/top, with the width in right and the height in bottom
    private static Bitmap[] cropRegions(ContentHolder data, Rect[] rects) {
        // Crops every rect from one source. Bitmap content is cut directly, while byte-array and
        // stream content go through a BitmapRegionDecoder, so only the requested regions are
        // decoded. The result is all or nothing: an IOException, an unusable source or any null
        // region throws LuaError 1000.
        Bitmap bitmap = null;
        BitmapRegionDecoder decoder = null;
        InputStream stream = null;
        int contentType = data.getContentType();
        if (contentType == 1004) {
            bitmap = (Bitmap) data.getData();
        } else if (contentType == 1005) {
            byte[] bytes = (byte[]) data.getData();
            try {
                decoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, true);
            } catch (IOException e) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
        } else {
            try {
                stream = data.getInputStream();
                decoder = BitmapRegionDecoder.newInstance(stream, true);
            } catch (IOException e) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } finally {
                CommonUtil.closeQuietly(stream);
            }
        }

        if (bitmap != null || decoder != null) {
            final int length = rects.length;
            final Bitmap[] bitmaps = new Bitmap[length];
            Bitmap cropped;
            for (int i = 0; i < length; ++i) {
                cropped = null;
                Rect rect = rects[i];
                if (bitmap != null) {
                    cropped = Bitmap.createBitmap(bitmap,
                            rect.left, rect.top, rect.right, rect.bottom);
                } else if (decoder != null) {
                    // The decoder takes corner coordinates, so width and height are added back:
                    // left 10, top 20, right 30, bottom 40 becomes (10, 20)-(40, 60).
                    cropped = decoder.decodeRegion(new Rect(rect.left, rect.top,
                            rect.left + rect.right, rect.top + rect.bottom), null);
                }
                if (cropped == null) {
                    throw new LuaError(1000, "Error", "Failed to crop iamge");
                }
                bitmaps[i] = cropped;
            }
            return bitmaps;
        } else {
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }
    }

    /**
     * Splits the image into a grid of equal tiles, and counts of zero or less become 1. Tile size
     * uses integer division, so leftover pixels at the right and bottom edges are left out: 101
     * pixels in 2 columns gives two 50-pixel tiles at x 0 and 50, dropping column 100.
     */
    public static KonyImage[] splitIntoTiles(final KonyImage image, final int numCols, final int numRows) {

        int actualWidth;
        int actualHeight;

        if (numCols <= 0) {
            actualWidth = 1;
        } else actualWidth = numCols;

        if (numRows <= 0) {
            actualHeight = 1;
        } else actualHeight = numRows;

        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        int widthOfTile = imageWidth / actualWidth;
        int heightOfTile = imageHeight / actualHeight;

        final Rect[] rects = new Rect[actualWidth * actualHeight];
        int index = 0;
        // Tiles are ordered column by column, top to bottom within each column, so tile (i, j)
        // lands at index i * rows + j.
        for (int i = 0; i < actualWidth; ++i) {
            for (int j = 0; j < actualHeight; ++j) {
                Rect r = new Rect();
                r.left = i * widthOfTile;
                r.top = j * heightOfTile;
                r.right = widthOfTile;
                r.bottom = heightOfTile;
                rects[index++] = r;
            }
        }

        KonyImage[] images = KonyImage.cropImages(image, rects);
        return images;
    }

    /**
     * Crops each rect from src and wraps every bitmap as a new script Image built from RawBytes. A
     * null src or an empty rect array returns null rather than an empty array.
     */
    public static KonyImage[] cropImages(final KonyImage src, final Rect[] rects) {

        Bitmap[] bitmaps;
        KonyImage[] images;
        if (src == null || rects.length == 0) {
            return null;
        }

        bitmaps = KonyImage.cropRegions(src.imageData, rects);
        images = new KonyImage[bitmaps.length];
        for (int i = 0; i < bitmaps.length; ++i) {
            images[i] = (KonyImage) KonyJSVM.createJSObject("kony.image.Image",
                    new Object[]{KonyJSVM.createJSObject("kony.types.RawBytes",
                            new Object[]{bitmaps[i]})});
        }
        return images;
    }

    /**
     * Looks up a gallery image by a required name and an optional album, and returns it as
     * RawBytes wrapping the found Uri. A missing or non-string imageName, or a non-string
     * albumName, throws LuaError 100. A permission status other than 50002, or no match, returns
     * null.
     */
    public static Object findImageInGallery(final Object data) {

        String imageName;
        String albumName = null;
        final LuaTable t = (LuaTable) data;
        Object tempObject = t.getTable("imageName");
        if (tempObject != LuaNil.nil) {
            if (tempObject instanceof String) {
                imageName = (String) tempObject;
            } else {
                throw new LuaError(100,
                        "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
            }
        } else {
            throw new LuaError(100,
                    "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }

        tempObject = t.getTable("albumName");
        if (tempObject != LuaNil.nil) {
            if (tempObject instanceof String) {
                albumName = (String) tempObject;
            } else {
                throw new LuaError(100,
                        "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
            }
        }

        final int requestStatus = RuntimePermissions.ensurePermission(
                512, "permissionsDenied");
        if (requestStatus == 50002) {

            final Uri fileURI = ImageUtil.findInGallery(albumName, imageName);
            if (fileURI != null) {
                Object[] args = new Object[]{fileURI};
                return KonyJSVM.createJSObject("kony.types.RawBytes", args);
            }
        }
        return null;
    }

    /**
     * Background thread that performs the gallery save with the options gathered by
     * writeToMediaGallery2. A non-null path from ImageUtil.saveToGallery goes to onSuccess, and a
     * null path or any exception goes to onFailure with code 3 and the exception message.
     */
    final class GalleryWriter extends Thread {
        private String albumName;
        private String imageName;
        private String extension;
        private Boolean overwrite;
        private Bitmap bitmap;
        private Object onFailure;
        private Object onSuccess;

        public GalleryWriter(final Bitmap bm, final String albumName, final String imageName, boolean overWrite, final String extensionType, final Object onSuccess, final Object onFailure) {
            this.bitmap = bm;
            this.onFailure = onFailure;
            this.onSuccess = onSuccess;
            this.albumName = albumName;
            this.imageName = imageName;
            this.overwrite = overWrite;
            this.extension = extensionType;
        }

        @Override
        public final void run() {
            try {
                String path = ImageUtil.saveToGallery(this.bitmap, albumName, imageName, overwrite.booleanValue(), this.extension);

                if (path != null) {
                    KonyImage.postSuccess(this.onSuccess,
                            path);
                } else {
                    KonyImage.postError(this.onFailure, 3,
                            "Failed to insert/update the image");
                }
            } catch (FileNotFoundException e) {
                KonyImage.postError(this.onFailure, 3, e.getMessage());
            } catch (IOException e) {
                KonyImage.postError(this.onFailure, 3, e.getMessage());
            } catch (Exception e) {
                KonyImage.postError(this.onFailure, 3, e.getMessage());
            }
        }
    }
}
