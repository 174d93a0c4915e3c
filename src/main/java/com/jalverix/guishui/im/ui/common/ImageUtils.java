/*
 * Static helpers that prepare images as bitmaps and bytes. decodeFile reads the EXIF rotation,
 * decodes only the bounds to choose a sample size for a 400x600 target, and decodes the file again
 * downsampled. It then rotates the result and re-encodes it as JPEG until it fits 128 KB.
 * toPngBytes encodes a bitmap to PNG bytes. Failures are logged and give null instead of an
 * exception.
 */
package com.jalverix.guishui.im.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.jalverix.guishui.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
    private static ImageUtils instance = null;
    /**
     * PNG is lossless, so the quality argument 0 is ignored and the whole image is kept; null is
     * returned only when compress throws.
     */
    public static byte[] toPngBytes(Bitmap bitmap){
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.getLogger(ImageUtils.class).error(e.getMessage());
        }finally {
            if (bos!=null){
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    Logger.getLogger(ImageUtils.class).error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Each ratio is rounded, and the smaller one wins: 1200x1800 against 400x600 gives 3 and 3, so
     * 3; 1000x1000 gives round(1.67)=2 and round(2.5)=3, so 2. An image within both limits keeps
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会等于或大于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeFile(String filePath) throws IOException {

        // A null, empty or missing path returns null before any stream is opened.
        if(filePath==null || TextUtils.isEmpty(filePath)){
            return null;
        }
        if(!new File(filePath).exists()){
            return null;
        }
        Bitmap bitmap = null;
        BufferedInputStream in = null;

        try{
            int degree = readRotationDegree(filePath);
            in = new BufferedInputStream(new FileInputStream(new File(filePath)));
            // 获得图片的宽高，并不把图片加载到内存中
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight; the stream is closed and reopened
            // because that pass has consumed it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            options.inSampleSize = calculateInSampleSize(options, 400, 600);
            in.close();
            in = new BufferedInputStream(new FileInputStream(new File(filePath)));
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            // 处理图片旋转，再按大小上限压缩
            bitmap = compressToMaxSize(rotateBitmap(degree, decoded), 128);
        }catch (Exception e) {
            Logger.getLogger(ImageUtils.class).error(e.getMessage());
        }finally{
            if(in!=null){
                in.close();
            }
       }
        return bitmap;
    }

    /**
     * Only the three plain rotation tags map to 90, 180 or 270 degrees; every other orientation, a
     * missing tag or a read error gives 0.
     */
    public static int readRotationDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            Logger.getLogger(ImageUtils.class).error(e.getMessage());
        }
        return degree;
    }

    public static Bitmap rotateBitmap(int rotate, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The filtered createBitmap sizes the result to the rotated bounds, so a 90 degree turn
        // swaps width and height.
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                matrix, true);
    }

    /**
     * Quality drops by 10 per pass while the JPEG's size in whole kilobytes exceeds maxKb; integer
     * division lets 131,071 bytes count as 127 KB. For example, 200 KB at 100 and 120 KB at 90
     * stops at 90 with a limit of 128.
     */
    public static Bitmap compressToMaxSize(Bitmap bm, int maxKb){
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);    //100表示不压缩
        while ( baos.toByteArray().length / 1024>maxKb) {
            baos.reset();       //重置baos即清空baos
            quality -= 10;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Returns the bitmap passed in when it already fits, else the one decoded from the compressed bytes.
        return quality == 100 ? bm : BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }

}
