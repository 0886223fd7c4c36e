package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * Payload of topic/detail/{id}. No code reads its fields yet.
 */
public class TopicDetail implements Serializable {
}
