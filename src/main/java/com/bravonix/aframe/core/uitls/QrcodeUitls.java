/*
 * Encodes text as a QR code at four thirds of the requested size and keeps only the centred square
 * of the requested width, trimming most of the margin around the symbol.
 */
package com.bravonix.aframe.core.uitls;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrcodeUitls {


    public static Bitmap createTwoDCode(int width, String content) throws WriterException {

        int qrWidth = width;
        // For width 300, createWidth is 400 and start is 50, so the loops copy pixels 50 to 349 of
        // the matrix into a 300 by 300 image.
        int createWidth = (int) (qrWidth / 0.75);
        int start = (createWidth - qrWidth) / 2;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // 参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度
        BitMatrix bm = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, createWidth, createWidth);
        // 生成二维矩阵,编码时指定大小,只取中间 qrWidth 大小的区域
        int[] pixels = new int[qrWidth * qrWidth];
        for (int y = start; y < start+ qrWidth; y++) {
            for (int x = start; x < start+ qrWidth; x++) {
                if (bm.get(x, y)) {
                    // Only dark modules are written, as opaque black; every other pixel stays 0,
                    // which is fully transparent in ARGB_8888.
                    pixels[(y-start) * qrWidth + x-start] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrWidth, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrWidth);
        return bitmap;
    }

}
