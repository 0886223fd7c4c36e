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

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.resource.d.c;
import com.bumptech.glide.request.f;

import java.io.File;
import java.net.URL;

public class GlideRequests extends l {
    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull Class cls){
        return asType(cls);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Bitmap bitmap){
        return loadFromBitmap(bitmap);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Drawable drawable){
        return loadFromDrawable(drawable);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Uri uri){
        return loadFromUri(uri);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable File file){
        return loadFromFile(file);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@DrawableRes @Nullable @RawRes Integer i){
        return loadFromResourceId(i);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable Object obj){
        return loadFromObject(obj);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable String str){
        return loadFromString(str);
    }
    @Override
    @Deprecated
    @CheckResult
    public Object a(@Nullable URL ur){
        return loadFromUrl(ur);
    }
    @Override
    @CheckResult
    @NonNull
    public Object a(@Nullable byte[] i){
        return loadFromBytes(i);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable Bitmap bitmap){
        return loadFromBitmap(bitmap);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable Drawable drawable){
        return loadFromDrawable(drawable);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable Uri uri){
        return loadFromUri(uri);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable File file){
        return loadFromFile(file);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@DrawableRes @Nullable @RawRes Integer i){
        return loadFromResourceId(i);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable Object obj){
        return loadFromObject(obj);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable String str){
        return loadFromString(str);
    }
    @Override
    @Deprecated
    @CheckResult
    public k b(@Nullable URL ur){
        return loadFromUrl(ur);
    }
    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable byte[] i){
        return loadFromBytes(i);
    }
    @Override
    @NonNull
    public l b(@NonNull f i){
        return applyDefaultOptions(i);
    }
    @Override
    @CheckResult
    @NonNull
    public k c(@Nullable Object obj){
        return downloadOnly(obj);
    }
    @Override
    @NonNull
    public l c(@NonNull f options) {
        return applyOptions(options);
    }
    @Override
    @CheckResult
    @NonNull
    public k g(){
        return asBitmap();
    }
    @Override
    @CheckResult
    @NonNull
    public k h(){
        return asGif();
    }
    @Override
    @CheckResult
    @NonNull
    public k i(){
        return asDrawable();
    }
    @Override
    @CheckResult
    @NonNull
    public k j(){
        return asFileRequest();
    }
    @Override
    @CheckResult
    @NonNull
    public k k(){
        return asFileDefault();
    }
    public GlideRequests(@NonNull com.bumptech.glide.f_2 glide, @NonNull h lifecycle, @NonNull m requestTracker, @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    protected void a(@NonNull f options) {
        if (options instanceof GlideOptions) {
            super.a(options);
        } else {
            super.a(new GlideOptions().b(options));
        }
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<ResourceType>(a, this, resourceClass, b);
    }

    @NonNull
    public GlideRequests applyDefaultOptions(@NonNull f options) {
        return (GlideRequests) super.b(options);
    }

    @NonNull
    public GlideRequests applyOptions(@NonNull f options) {
        return (GlideRequests) super.c(options);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequest<c> asGif() {
        return (GlideRequest<c>) super.h();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.i();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.b(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.b(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromString(@Nullable String string) {
        return (GlideRequest<Drawable>) super.b(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.b(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromFile(@Nullable File file) {
        return (GlideRequest<Drawable>) super.b(file);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromResourceId(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.b(resourceId);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> loadFromUrl(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.b(url);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromBytes(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFromObject(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.j();
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnly(@Nullable Object model) {
        return (GlideRequest<File>) super.c(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> asFileDefault() {
        return (GlideRequest<File>) super.k();
    }
}
