/*
 * Shows the signed-in user's card: nickname, avatar, a QR code built from the user's uid, and a
 * scan button. onCreate reads the cached user and closes the screen when there is none. Otherwise
 * it renders the QR content into a bitmap through createTwoDCode. The scan button opens a capture
 * screen. onActivityResult passes a successful result with the CAPTURE request code to
 * CodeUtils.scanFriend, together with the loading view.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.utils.CodeUtils;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyCardActivity extends BaseActivity {

    /**
     * Cached signed-in user, set in onCreate; the header views and the QR content are built from
     * it.
     */
    private User me;

    @ViewInject(R.id.qrcodeRl)
    private RelativeLayout qrcodeRl;
    @ViewInject(R.id.avatarIv)
    private RoundedImageView avatarIv;
    @ViewInject(R.id.nicknameTv)
    private TextView nicknameTv;
    @ViewInject(R.id.qrcodeIv)
    private ImageView qrcodeIv;
    @ViewInject(R.id.scanBt)
    private Button scanBt;
    @ViewInject(R.id.loadingView)
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_card_act);

        me = Cache.getMe();
        // Without a cached user there is nothing to show, so the screen closes before any view is
        // filled.
        if (me == null) {
            finish();

        } else {
            EmojiUtils.setEmojiText(nicknameTv, me.getNickname());
            BackgroudUtils.setImageView(avatarIv, me.getFaceUrl(), R.drawable.default_avatar);

            // Any failure while building the code, including a WriterException from encoding, is
            // only printed, and the QR view is left without an image.
            try {
                // 要转换的地址或字符串,可以是中文
                String content = CodeUtils.userScanPrex + CodeUtils.code("user%" + me.getUid());

                // 测量控件并获取二维码长宽
                ViewUtils.measureView(qrcodeIv);
                int dimension = getIntDimension(R.dimen.d610);

                // 生成二维码
                qrcodeIv.setImageBitmap(createTwoDCode(dimension, content));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 生产二维码图片
     *
     * @param width
     * @param content
     * @return
     * @throws WriterException
     */
    public Bitmap createTwoDCode(int width, String content) throws WriterException {
        // The encoded side is the requested width divided by 0.75, so it is one third larger: a
        // width of 600 gives an 800 by 800 matrix and bitmap. The cast truncates, so 610 gives
        // 813.
        int codeWidth = (int) (width / 0.75);
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, codeWidth, codeWidth);

        // Java zero-fills the array, and 0 in ARGB_8888 is fully transparent, so only set modules
        // need writing, as opaque black.
        int[] pixels = new int[codeWidth * codeWidth];
        int start = 0;
        // start is 0, so the offsets cancel and each pixel index is y * codeWidth + x.
        for (int y = start; y < codeWidth + start; y++) {
            for (int x = start; x < codeWidth + start; x++) {
                if (matrix.get(x, y)) {
                    pixels[(y - start) * codeWidth + x - start] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(codeWidth, codeWidth, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeWidth);

        // 返回二维码
        return bitmap;
    }


    @OnClick({R.id.backIv})
    private void clickBack(View view) {
        finish();
    }

    /**
     * 扫一扫
     *
     * @param view
     */
    @OnClick({R.id.scanBt})
    private void clickScan(View view) {
        getIntents().captureAct();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; any other result code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case KRequestCode.CAPTURE:
                    CodeUtils.scanFriend(getThisActivity(), data, loadingView);
                    break;

                default:
                    break;
            }
        }
    }

}
