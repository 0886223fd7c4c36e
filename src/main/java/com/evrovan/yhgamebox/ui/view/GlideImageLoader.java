/*
 * Banner image loader that fetches each image through Glide, center-crops it and then rounds its
 * corners, and supplies padded image views for the banner to fill.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    /**
     * One transform instance, built with the argument 8, is shared by every load from this loader.
     */
    private RoundedCornersTransform transform = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Transformations apply in array order, so rounding runs on the output of CenterCrop.
        RequestOptions requestOptions = new RequestOptions().transforms(new Transformation[]{new CenterCrop(), transform});
        // The application context ties the load to the app's lifetime rather than to the calling
        // screen.
        Glide.with(context.getApplicationContext())
                .load(path).apply(requestOptions).into(imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        int dimen = context.getResources().getDimensionPixelSize(R.dimen.banner_pic_padding_left);
        // Left, top and right padding come from one dimension; the bottom gets a single pixel.
        imageView.setPadding(dimen, dimen, dimen, 1);
        return imageView;
    }
}
