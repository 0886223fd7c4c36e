package com.evrovan.yhgamebox.pojo;

/**
 * A search keyword and when it was last used, stored through SearchHisDao.
 */
public class SearchHis {
    private Long id;
    private String key;
    private long insert_time;

    public SearchHis() {
    }

    public SearchHis(Long id, String key, long insert_time) {
        this.id = id;
        this.key = key;
        this.insert_time = insert_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }
}
