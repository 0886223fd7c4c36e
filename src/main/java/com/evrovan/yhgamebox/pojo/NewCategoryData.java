/*
 * A Serializable container of public lists: three of CategoryItemData, one of Topic and one of Ad.
 */
package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

public class NewCategoryData implements Serializable {
    public List<CategoryItemData> collectionList;
    public List<CategoryItemData> classifyList;
    public List<CategoryItemData> styleList;
    public List<Topic> topicList;
    public List<Ad> adList;
}
