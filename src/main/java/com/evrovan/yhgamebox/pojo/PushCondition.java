package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * Payload of push/condition. No code reads its fields yet.
 */
public class PushCondition implements Serializable {
}
