package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * Payload of share/get. No code reads its fields yet.
 */
public class ShareData implements Serializable {
}
