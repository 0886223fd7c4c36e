package com.evrovan.yhgamebox;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's generated RequestOptions type: GlideRequests keeps its default options as one.
 */
public final class GlideOptions extends RequestOptions {
}
