/*
 * Turns one category payload into the ordered module list that the grid adapter renders. The order
 * is: topic block, union title and items, first ad, classification title and items, second ad,
 * style title and items, third ad. A section whose list is null or empty is skipped entirely, but
 * the ad slot after it is still filled. Ads come from a sorted copy and are used up from the
 * front, so at most three appear.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.app.Activity;

import com.evrovan.yhgamebox.pojo.Ad;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.pojo.NewCategoryData;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.ui.modules.ItemModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CategoryModuleBuilder {

    private Activity activity;
    /**
     * The same list instance is cleared and returned on every build, so a caller still holding an
     * earlier result sees it change.
     */
    private List<ItemModule> modules = new ArrayList<>();
    private static final String TAG = "c";

    public CategoryModuleBuilder(Activity activity) {
        this.activity = activity;
    }

    public List<ItemModule> buildModules(NewCategoryData data) {
        modules.clear();

        List<Topic> topicList = data.topicList;
        List<CategoryItemData> classifyList = data.classifyList;
        List<CategoryItemData> collectionList = data.collectionList;
        List<CategoryItemData> styleList = data.styleList;
        List<Ad> adList = data.adList;
        // Sorting a copy leaves data.adList in its original order; the sort uses Ad's natural
        // ordering.
        LinkedList<Ad> copyAdList = null;
        if (adList != null && adList.size() > 0) {
            copyAdList = new LinkedList<Ad>(adList);
            Collections.sort(copyAdList);
        }

        if (topicList != null && topicList.size() > 0) {
            CategoryTopicAdapter topicAdapter = new CategoryTopicAdapter(activity, topicList);
            modules.add(topicAdapter);
        }

        // union
        if (collectionList != null && collectionList.size() > 0) {
            CategoryTitleModule unionTitle = new CategoryTitleModule(activity, CategoryTitleModule.TYPE_UNION);
            modules.add(unionTitle);
            for(CategoryItemData item : collectionList) {
                UnionAdapter unionAdapter = new UnionAdapter(activity, item);
                modules.add(unionAdapter);
            }
        }

        // pollFirst returns null once the copy is empty. For example, with two ads the first goes
        // after the unions, the second after the classifications, and the last slot gets none.
        if (copyAdList != null) {
            Ad ad = copyAdList.pollFirst();
            if (ad != null) {
                CategoryAdModule adModule = new CategoryAdModule(activity, ad, 1);
                modules.add(adModule);
            }
        }

        // Ad placement does not depend on the preceding section. With no collections, the first ad
        // sits directly after the topics.
        if (classifyList != null && classifyList.size() > 0) {
            CategoryTitleModule categoryTitle = new CategoryTitleModule(activity, CategoryTitleModule.TYPE_CLASSIFY);
            modules.add(categoryTitle);
            for (CategoryItemData item : classifyList) {
                CategoryCateModule cateAdapter = new CategoryCateModule(activity, item);
                modules.add(cateAdapter);
            }
        }

        if (copyAdList != null) {
            Ad ad = copyAdList.pollFirst();
            if (ad != null) {
                CategoryAdModule adModule = new CategoryAdModule(activity, ad, 2);
                modules.add(adModule);
            }
        }

        // style
        if (styleList != null && styleList.size() > 0) {
            CategoryTitleModule styleTitle = new CategoryTitleModule(activity, CategoryTitleModule.TYPE_STYLE);
            modules.add(styleTitle);
            for(CategoryItemData item : styleList) {
                CategoryStyleModule styleAdapter = new CategoryStyleModule(activity, item);
                modules.add(styleAdapter);
            }
        }

        if (copyAdList != null) {
            Ad ad = copyAdList.pollFirst();
            if (ad != null) {
                CategoryAdModule adModule = new CategoryAdModule(activity, ad, 2);
                modules.add(adModule);
            }
        }

        return modules;
    }
}
