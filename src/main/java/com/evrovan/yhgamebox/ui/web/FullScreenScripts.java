/*
 * Builds javascript: URL strings for video pages. buildFullScreenScript asks
 * findFullScreenButtonClass for the CSS class of the site's fullscreen button, which it picks by
 * matching keywords in the page URL. It then adds a click listener to the first element with that
 * class, and the listener calls local_obj.changeScreenOrientation. getExitFullScreenScript leaves
 * fullscreen and then requests it again for the whole document.
 */
package com.evrovan.yhgamebox.ui.web;

public class FullScreenScripts {
    public static String buildFullScreenScript(String url){
        String classname = findFullScreenButtonClass(url);
        String resultScript = "javascript:";
        // When no site matches, the result is the bare "javascript:" prefix, which runs nothing.
        if(classname !=  null) {
            String buttonInject1 = "document.getElementsByClassName('";
            String buttonInject2 = "')[0].addEventListener('click',function(){local_obj.changeScreenOrientation();return false;});";
            resultScript = resultScript
                    + buttonInject1
                    + classname
                    + buttonInject2;
        }
        return resultScript;
    }

    public static String findFullScreenButtonClass(String url){
        // The checks run in this order, so a URL containing several keywords gets the first match.
        // url must not be null.
        if(url.contains("letv")){
            return "hv_ico_screen";
        }else  if(url.contains("youku")){
            return "x-zoomin";
        }else  if(url.contains("bilibili")){
            return "icon-widescreen";
        }else  if(url.contains("qq")){
            return "tvp_fullscreen_button";
        }else  if(url.contains("iqiyi")){
            return "public-screen";
        }else{
            return null;
        }
    }

    public static String getExitFullScreenScript(){
        // The 10 ms timeout lets the exit finish before documentElement asks for fullscreen again.
        return "javascript:document.webkitExitFullscreen();\n setTimeout(function(){document.documentElement.webkitRequestFullScreen()}, 10);";
    }
}
