package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of topic/detail/{id}: the topic's games.
 */
public class TopicDetail implements Serializable {
    private List<GameInfo> h5gameVOList;

    public List<GameInfo> getH5gameVOList() {
        return h5gameVOList;
    }
}
