package com.evrovan.pay.sdk.net.params;

import org.apache.http.entity.BasicHttpEntity;

/**
 * The request body UrlBuilder hands out instead of the form entity once it is sealed.
 */
public class RequestConfig extends BasicHttpEntity {
}
