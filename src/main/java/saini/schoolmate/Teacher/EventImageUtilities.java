/*
 * Shrinks a picture file in place to fit within 600 by 600 pixels, turns it upright from its EXIF
 * orientation and rewrites it as JPEG, alongside small helpers that hide the soft keyboard and
 * copy a file. compressImage reads the bounds first, works out target dimensions, and uses
 * calculateInSampleSize to decode a reduced bitmap. It then scales that bitmap onto a canvas of
 * exactly the target size before rotating and saving it.
 */
package saini.schoolmate.Teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.inputmethod.InputMethodManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EventImageUtilities {
    /**
     * Bounding box for compressImage; the aspect ratio is kept, so only the longer side reaches
     * 600 unless the image is square.
     */
    private static final float maxHeight = 600.0f;
    private static final float maxWidth = 600.0f;


    /**
     * Picks the decode step from the smaller of the two rounded side ratios, then raises it until
     * the decoded pixel count is at most twice the requested area. For a 4000 by 3000 image with
     * 600 by 450 requested, both ratios round to 7, and 12,000,000 / 49 is about 245,000, below
     * the 540,000 cap, so 7 is returned. An image already within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Returns filePath in every case; the file is overwritten only when both the decoded and the
     * target bitmaps could be made.
     */
    public static String compressImage(String filePath) {

        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: no pixels are loaded, bmp is null, and only outWidth and outHeight
        // are filled in.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // The longer side is scaled to 600 and the other side by the same factor. A 4000 by 3000
        // image has ratio 1.33, above 1, so the factor is 0.15, giving 600 by 450. Square images
        // become exactly 600 by 600, and images already inside the box keep their size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try{
            bmp = BitmapFactory.decodeFile(filePath, options);
        }
        catch(OutOfMemoryError exception){
            exception.printStackTrace();

        }
        // a file that is no picture, or too large to decode, is left as it is
        if (bmp == null)
            return filePath;
        try{
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        }
        catch(OutOfMemoryError exception){
            exception.printStackTrace();
        }
        if (scaledBitmap == null)
            return filePath;

        // After the full decode, options.outWidth and outHeight hold the decoded bitmap's size, so
        // these ratios stretch it onto the exact target size; scaling about the centre and drawing
        // it centred makes it fill the canvas.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        if(bmp != null)
            bmp.recycle();

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // Only the 90, 180 and 270 degree orientations are undone; any other value leaves the
            // identity matrix, and if the EXIF data cannot be read the unrotated bitmap is saved.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        String imgFilePath = filePath;
        FileOutputStream out = null;
        try {
            // Overwrites the source file with a quality-80 JPEG; the returned path is the same as
            // the input either way.
            out = new FileOutputStream(imgFilePath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        return imgFilePath;
    }

    /**
     * Does nothing for a null activity; when no view has focus, the resulting exception is
     * swallowed, as is any other.
     */
    public static void hideKeyboard(Activity act)
    {
        if(act ==null)
            return;
        try {
            InputMethodManager ipmm = (InputMethodManager) act.getSystemService(act.INPUT_METHOD_SERVICE);
            ipmm.hideSoftInputFromWindow(act.getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Copies in 1 KB chunks until read reports no more bytes; the output file is created, or
     * truncated if it exists.
     */
    public static void copyFile(String inputFile, String outputFile) throws IOException{
        InputStream in = new FileInputStream(inputFile);
        OutputStream out = new FileOutputStream(outputFile);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
