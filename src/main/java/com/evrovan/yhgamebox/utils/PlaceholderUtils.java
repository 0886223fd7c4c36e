/*
 * Declares an empty utility class in the utils package, with no members.
 */
package com.evrovan.yhgamebox.utils;

public class PlaceholderUtils {

}
