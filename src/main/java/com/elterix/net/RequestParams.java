package com.elterix.net;

import com.elterix.net.parser.IResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A request: its URL, tag, form params, headers and the parser of its response.
 */
public class RequestParams<T> {
    private String url;
    private String tag;
    private HashMap<String, String> params;
    private HashMap<String, String> headers;
    private IResponseParser<T> parser;

    public RequestParams(String url, String tag, HashMap<String, String> params, IResponseParser parser) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.parser = parser;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public IResponseParser<T> getParser() {
        return parser;
    }

    public void setParser(IResponseParser<T> parser) {
        this.parser = parser;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        return "RequestParams{url=" + url + ", tag=" + tag + ", params=" + params + ", headers=" + headers + "}";
    }

    public static class Builder {
        private String url;
        private String tag;
        private HashMap<String, String> params;
        private IResponseParser parser;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setParams(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setParser(IResponseParser parser) {
            this.parser = parser;
            return this;
        }

        public RequestParams build() {
            return new RequestParams(url, tag, params, parser);
        }
    }
}
