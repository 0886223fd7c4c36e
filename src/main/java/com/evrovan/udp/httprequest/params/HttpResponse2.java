package com.evrovan.udp.httprequest.params;

import java.util.LinkedHashMap;

/**
 * Request parameters: the query of a GET, the form body of a POST.
 */
public class HttpResponse2 extends LinkedHashMap<String, String> {
}
