package com.evrovan.upd.alex.httprequest.params;

import org.apache.http.entity.BasicHttpEntity;

/**
 * The request body RequestParams hands out instead of the form entity once it is enabled.
 */
public class RequestOptions extends BasicHttpEntity {
}
