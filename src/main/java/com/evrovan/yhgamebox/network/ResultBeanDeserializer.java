/*
 * A Gson deserializer that turns one home-feed JSON object into a ResultsBean by reading its
 * numeric "type" and parsing "obj" into the class that type selects. Type 1 gives a BigPicBean and
 * type 2 a GameListBean; any other type, including -1 when "type" is absent, leaves obj unset.
 * Input that is not an object yields null, while a parse failure is printed and yields a bean with
 * whatever fields were set before it.
 */
package com.evrovan.yhgamebox.network;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evrovan.yhgamebox.pojo.BigPicBean;
import com.evrovan.yhgamebox.pojo.GameListBean;
import com.evrovan.yhgamebox.pojo.ResultsBean;

import java.lang.reflect.Type;

/**
 * 展示首页ResultsBean的gson解析器
 */
public class ResultBeanDeserializer implements JsonDeserializer {
    private final static String TAG = "ResultBeanDeserializer";

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parse(json, typeOfT, context);
    }

    public ResultsBean parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(json == null || !json.isJsonObject())
            return null;

        ResultsBean resultsBean = new ResultsBean();
        try {
            JsonObject jsonObject = json.getAsJsonObject();
            // If "type" is not a number, getAsInt throws, the catch below handles it, and the bean
            // keeps its default type.
            int type = jsonObject.get("type") == null ? -1 : jsonObject.get("type").getAsInt();
            JsonObject obj = jsonObject.get("obj") == null ? null : jsonObject.get("obj").getAsJsonObject();

            resultsBean.type = type;
            switch (type) {
                case 1:
                    // A fresh Gson is used here, so adapters registered on the caller's Gson are
                    // not applied to the nested object.
                    resultsBean.obj = new Gson().fromJson(obj, BigPicBean.class);
                    break;

                case 2:
                    resultsBean.obj = new Gson().fromJson(obj, GameListBean.class);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultsBean;
    }
}
