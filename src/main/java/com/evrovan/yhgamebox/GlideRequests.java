/*
 * Extends Glide's RequestManager so that requests started through it come back as the app's
 * GlideRequest builder, and options passed in reach the superclass as GlideOptions. The overridden
 * load, download, as* and option-setting methods hand off to separately named helpers. Those
 * helpers call the superclass version directly and cast its result; going through super is what
 * keeps an override from calling itself. as(Class) is where builders are created, so the other
 * casts depend on the superclass building its requests through it.
 */
package com.evrovan.yhgamebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * The casts in asBitmap, asGif, asDrawable and the load helpers assume the superclass builders
     * come from here.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder as(@NonNull Class cls){
        return asType(cls);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Bitmap bitmap){
        return loadFromBitmap(bitmap);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Drawable drawable){
        return loadFromDrawable(drawable);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Uri uri){
        return loadFromUri(uri);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable File file){
        return loadFromFile(file);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer i){
        return loadFromResourceId(i);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Object obj){
        return loadFromObject(obj);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String str){
        return loadFromString(str);
    }
    @Override
    @Deprecated
    @CheckResult
    public RequestBuilder load(@Nullable URL ur){
        return loadFromUrl(ur);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable byte[] i){
        return loadFromBytes(i);
    }
    /**
     * The override and applyDefaultOptions share one path, so callers may use either; only the
     * helper's return type is GlideRequests.
     */
    @Override
    @NonNull
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions i){
        return applyDefaultOptions(i);
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder download(@Nullable Object obj){
        return downloadOnly(obj);
    }
    /**
     * The helper names cross over: setDefaultRequestOptions goes to applyOptions, while
     * applyDefaultRequestOptions goes to applyDefaultOptions; keep this pairing when renaming.
     */
    @Override
    @NonNull
    public RequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        return applyOptions(options);
    }
    /**
     * downloadOnly() with no argument maps to asFileRequest, while download(Object) maps to the
     * one-argument downloadOnly helper, so the two downloadOnly names do different jobs.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder downloadOnly(){
        return asFileRequest();
    }
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder asFile(){
        return asFileDefault();
    }
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestTracker, @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * An object that already is a GlideOptions is passed on as is; any other RequestOptions is
     * first merged into a fresh GlideOptions.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            // apply copies the given settings onto the new GlideOptions, so the caller's own
            // object is not the one handed to the superclass.
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }

    /**
     * Builds the GlideRequest from the shared Glide instance, this manager and the context, typed
     * to the requested class; for example asType(File.class) gives a GlideRequest<File>.
     */
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @NonNull
    public GlideRequests applyDefaultOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @NonNull
    public GlideRequests applyOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    /**
     * Unchecked cast; it relies on super.asBitmap() having built its builder through the as(Class)
     * override.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Each load helper types its result as GlideRequest<Drawable>, because load on the superclass
     * decodes to a Drawable.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromString(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromFile(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromResourceId(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> loadFromUrl(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromBytes(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromObject(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Unlike load, these three helpers return File builders, since the resource is a downloaded
     * file rather than a decoded image.
     */
    @CheckResult
    @NonNull
    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnly(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> asFileDefault() {
        return (GlideRequest<File>) super.asFile();
    }
}
