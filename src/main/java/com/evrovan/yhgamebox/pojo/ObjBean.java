/*
 * A Serializable class with no fields or methods of its own.
 */
package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

public class ObjBean implements Serializable {



}
