/*
 * Keeps one picture URL in its arguments and loads it into the image view through the bitmap
 * utilities. When the load ends, either way, the spinner hides, and a gray background takes the
 * place of a missing bitmap. A tap on the picture finishes the hosting activity, so the whole
 * pager closes, not just this page.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.image.ImageCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * One picture of a picture pager; a tap closes the pager.
 */
public class ImageDetailFragment extends BaseFragment {

    @ViewInject(R.id.image)
    private ImageView image;

    @ViewInject(R.id.loading)
    private ProgressBar loading;

    /**
     * The URL goes into the arguments Bundle, which the system keeps when it recreates the
     * fragment. A fragment itself must keep an empty constructor.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(R.layout.image_detail_fragment, inflater, container);
        getBitmapUtils().display(image, getArguments().getString("url"), new ImageCallBack() {
            @Override
            public void setImage(ImageView iv, Bitmap bp) {
                // The spinner hides whether or not a bitmap arrived.
                viewHidden(loading);
                if (bp == null) {
                    // With no bitmap, the gray drawable fills the space so the page is not left
                    // blank.
                    iv.setImageResource(R.drawable.bg_gray);
                } else {
                    iv.setImageBitmap(bp);
                }
            }
        });
        return view;
    }

    @OnClick(R.id.image)
    private void clickImage(View view) {
        getActivity().finish();
    }
}
