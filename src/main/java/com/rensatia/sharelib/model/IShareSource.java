package com.rensatia.sharelib.model;

import java.io.Serializable;

/**
 * Something that can be shared: its title, text, image and the link for each platform.
 */
public interface IShareSource extends Serializable {
    String getTitleSS();

    String getSubTitleSS();

    String getShareUrlSS(ShareType shareType);

    String getImgUrlSS();
}
